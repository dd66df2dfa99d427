/*
 * Pairs one image view with one text view in a single plain holder object.
 */
package vellario.main;

import android.widget.ImageView;
import android.widget.TextView;

class ImgTextWrapper {

	ImageView imageView;
	TextView textView;
}
