/*
 * Gson target for the rating JSON; only average is read, other keys are ignored.
 */
package vellario.isbn;

/**
 * The book service's rating object, e.g. {"max":10,"numRaters":12,"average":"8.5","min":0}; an
 * average of "0.0" means nobody has rated the book.
 */
public class Rating {

	private String average = "";

	public String getAverage() {
		return average;
	}
}
