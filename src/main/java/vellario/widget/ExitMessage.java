/*
 * Builds a confirm-exit dialog whose positive button marks the application as exiting and finishes
 * the activity it was built for. The caller must show the returned builder.
 */
package vellario.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import vellario.myApplication.MyApplication;

public class ExitMessage {
	private Context context;
	private MyApplication myApplication;
	private Activity activity = null;
	private AlertDialog.Builder builder = null;

	public ExitMessage(Context context, MyApplication myApplication) {
		this.context = context;
		this.myApplication = myApplication;
	}

	/**
	 * 显示系统退出时的提示信息
	 * @return  系统退出的提示信息对话框
	 */
	public AlertDialog.Builder showExitMessage() {
		builder = new AlertDialog.Builder(context);
		builder.setTitle("吉大图书馆");
		builder.setMessage("确认退出吗？");
		// Cancel has no action of its own; the dialog simply closes.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton("确定 ", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				myApplication.setExit(true);
				// The context given to the constructor must be an Activity, or this cast throws
				// when the user confirms.
				activity = (Activity) context;
				activity.finish();
			}
		});
		return builder;
	}
}
