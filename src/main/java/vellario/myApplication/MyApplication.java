/*
 * Keeps a static exit flag that activities set and read through the application instance.
 */
package vellario.myApplication;

import android.app.Application;

public class MyApplication extends Application{
	public static boolean isProgramExit = false;

    @Override
	public void onCreate() {
        super.onCreate();
    }

    public void setExit(boolean isexit){
        isProgramExit = isexit;
    }

    public boolean isExit(){
        return isProgramExit;
    }
}
