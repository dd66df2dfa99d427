/*
 * Logs a library user in by reading an ID and password, running the network check on a daemon
 * thread, and turning the result into a Handler message that the UI thread acts on. The worker
 * stores bookList or anotherBookList and then posts one of four codes. The handler dismisses the
 * progress dialog, saves the checkbox choices and credentials to the "login" preferences, and
 * opens the next screen with the matching list. A static flag on StreamTool is reset to 0 before
 * each attempt and set to 1 when Back is pressed on the dialog, which only silences the error
 * toasts. Saved preferences can start the same login from onCreate.
 */
package vellario.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import vellario.libdata.StreamTool;
import vellario.libdata.renewInfo;
import vellario.libsys.R;

public class LoginActivity extends Activity {
	/**
	 * Codes sent from loginRunnable to handler; they must stay distinct because handleMessage
	 * switches on msg.what.
	 */
	private static final int FAIL_TO_LOGIN = 1;
	private static final int SUCCESS_TO_LOGIN = 2;
	private static final int NETWORK_ERROR = 3;
	private static final int CANNOT_BORROW = 4;
	private EditText et_UserID;
	private EditText et_Password;
	/**
	 * Set from the text fields or from preferences before the worker starts; the worker reads them
	 * on its thread, and the handler reads them again when saving and forwarding.
	 */
	private String UserId = null;
	private String Password = null;
	private Button btn_back;
	private Button btn_Login;
	private CheckBox cb_remember;//记住密码
	private CheckBox cb_autologin;//自动登陆
	private Handler handler;
	private Intent backIntent = null;
	private ProgressDialog Dialog = null;
	/**
	 * Written by the worker thread before it posts its message, so the handler sees the list from
	 * the latest attempt.
	 */
	private ArrayList<BorrowBook> bookList;//借阅书籍信息
	private ArrayList<BorrowBook> anotherBookList;//历史借阅信息
	private Thread loginThread= null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		backIntent = getIntent();//获取启动当前页面的intent
		
		cb_remember = (CheckBox)findViewById(R.id.login_remember_checkbox);
		cb_autologin = (CheckBox)findViewById(R.id.login_autologin_checkbox);
		et_UserID = (EditText)findViewById(R.id.login_edit_account);
		et_Password = (EditText)findViewById(R.id.login_edit_password);
		
		et_Password.setOnEditorActionListener(new TextView.OnEditorActionListener() {   
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {   
				boolean handled = false;   
	            if (actionId == EditorInfo.IME_ACTION_GO) {   
	                doLogin();
	                handled = true;   
	            }   
	            return handled;   
			}
		});  
		btn_Login = (Button)findViewById(R.id.login_bt_login);
		btn_Login.setOnClickListener(new LoginOnClickListener());
		
		btn_back = (Button)findViewById(R.id.login_back);
		btn_back.setOnClickListener(new BackOnClickListener());
		
		// Built in onCreate with no Looper argument, so handleMessage runs on the UI thread, where
		// dialogs, toasts and activity starts are done.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
				case FAIL_TO_LOGIN://登陆失败，提示错误
					Dialog.dismiss();
					// threadCancel is 1 only after Back was pressed on the dialog, so a cancelled
					// attempt ends without an error toast.
					if(StreamTool.threadCancel != 1){//当前线程正常运行	
						Toast.makeText(getApplicationContext(), "用户名or密码不正确，登录失败", Toast.LENGTH_SHORT).show();		        
					}
					break;
				case SUCCESS_TO_LOGIN://登陆成功，跳转页面
					Dialog.dismiss();
					// Both flags are written on every login; when remember is off, the stored ID
					// and password are overwritten with empty strings rather than removed.
					SharedPreferences.Editor sp_login = getSharedPreferences("login", MODE_PRIVATE).edit();//更新登录信息缓存
					if(cb_autologin.isChecked()){
						sp_login.putBoolean("autologin", true);
					}
					else{
						sp_login.putBoolean("autologin", false);
					}
					if(cb_remember.isChecked()){
						sp_login.putBoolean("remember", true);
						sp_login.putString("userId", UserId);
						sp_login.putString("password", Password);
					}					
					else{
						sp_login.putBoolean("remember", false);
						sp_login.putString("userId", "");
						sp_login.putString("password", "");
					}
					// commit writes synchronously, so the new flags are on disk before the next
					// activity starts.
					sp_login.commit();
					Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();					
					Intent intent = new Intent(LoginActivity.this, BorrowBookActivity.class);
					Bundle mBundle = new Bundle();//将信息传入下一个Activity
					// Only the current-loans list and the credentials go forward; anotherBookList
					// is not passed on this path.
					mBundle.putSerializable("bookList", bookList);	
					mBundle.putString("userId", UserId);	
					mBundle.putString("password", Password);	
					intent.putExtras(mBundle);		
					startActivity(intent);
					finish();
					break;
				case NETWORK_ERROR://网络连接异常，告知用户
					Dialog.dismiss();
					if(StreamTool.threadCancel != 1){//当前线程正常运行	
						Toast.makeText(getApplicationContext(), "网络异常，请检查网络环境", Toast.LENGTH_SHORT).show();	        
					}
					break;
				// Same preference handling as the success case, but the next screen gets
				// anotherBookList and no credentials.
				case CANNOT_BORROW://用户借阅数量达到上限,跳转到历史借阅记录页面
					Dialog.dismiss();
					SharedPreferences.Editor anotherSP_login = getSharedPreferences("login", MODE_PRIVATE).edit();//更新登录信息缓存
					if(cb_autologin.isChecked()){
						anotherSP_login.putBoolean("autologin", true);
					}
					else{
						anotherSP_login.putBoolean("autologin", false);
					}
					if(cb_remember.isChecked()){
						anotherSP_login.putBoolean("remember", true);
						anotherSP_login.putString("userId", UserId);
						anotherSP_login.putString("password", Password);
					}					
					else{
						anotherSP_login.putBoolean("remember", false);
						anotherSP_login.putString("userId", "");
						anotherSP_login.putString("password", "");
					}
					anotherSP_login.commit();
					Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();					
					Intent anotherIntent = new Intent(LoginActivity.this, AnotherBookActivity.class);
					Bundle anotherBundle = new Bundle();//将信息传入下一个Activity
					anotherBundle.putSerializable("anotherBookList", anotherBookList);
					anotherIntent.putExtras(anotherBundle);		
					startActivity(anotherIntent);
					finish();
					break;
				}
			}
		};
		
		Dialog = new ProgressDialog(this);//设置进度条
		Dialog.setTitle("吉大掌上图书馆");
		Dialog.setMessage("正在登录，请稍候...");
		// Back is handled below so that closing the dialog also raises the cancel flag; the worker
		// thread itself keeps running.
		Dialog.setCanceledOnTouchOutside(false);//设置点击进度对话框外的区域对话框不消失
		Dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {//监听back按钮
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
			boolean handled = false;   
		    // A repeat count of 0 limits this to the first event of a press, so a held key sets
		    // the flag once.
		    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
		    	StreamTool.threadCancel = 1;//设置线程取消标志	    	
			    dialog.dismiss();
			    handled = true;   
		    }   
		    return handled;  			
			}
		});
		
		// Must run after Dialog is built, because an autologin here calls Dialog.show().
		loadSharedPreferences();//加载登录信息缓存
	}
	@Override
	protected void onStart(){
		super.onStart();
	}
	@Override
	protected void onPause(){//友盟
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume(){//友盟
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * Restores the checkboxes and fields from the "login" preferences. When remember and autologin
	 * are both stored true, it shows the dialog and starts a worker with the saved credentials at
	 * once.
	 */
	public void loadSharedPreferences(){
		SharedPreferences sp_login = getSharedPreferences("login", MODE_PRIVATE); 
		boolean remember = sp_login.getBoolean("remember", false);
		boolean autologin = sp_login.getBoolean("autologin", false);
		if(remember){
			cb_remember.setChecked(true);
			UserId = sp_login.getString("userId", "");
			Password = sp_login.getString("password", "");
			et_UserID.setText(UserId);
			et_Password.setText(Password);
			// Reset before each new attempt so that an earlier cancel does not hide this attempt's
			// errors.
			StreamTool.threadCancel = 0;//线程允许取消标志
			if(autologin){
				cb_autologin.setChecked(true);
				Dialog.show();
				//由于网络操作不能在UI线程进行，因此，需要另起线程来处理网络操作并在handler中处理结果
				loginRunnable runnable = new loginRunnable();
		    	loginThread = new Thread(runnable);
		    	// Marked as a daemon thread, so it never by itself keeps the VM alive.
		    	loginThread.setDaemon(true);
		    	loginThread.start();
			}
		}
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		Dialog.dismiss();
	}
	/**
	 * Shared entry point for the Login button and the keyboard's Go action. Autologin without
	 * remember is refused first, because autologin later relies on the stored password. An empty
	 * ID or password shows a warning. Otherwise the keyboard is hidden, the dialog shown and a new
	 * worker started, overwriting loginThread.
	 */
	public void doLogin(){
		if(cb_autologin.isChecked() && !cb_remember.isChecked()){
			Toast.makeText(this, "自动登录功能需要记住密码,请勾选记住密码", Toast.LENGTH_SHORT).show();
		}
		else{
			StreamTool.threadCancel = 0;//线程允许取消标志
			UserId = et_UserID.getText().toString();
			Password = et_Password.getText().toString();
			if(UserId.equals("") || Password.equals("")){
				Toast.makeText(this, R.string.login_warning, Toast.LENGTH_LONG).show();
			}		
			else{
				//将虚拟键盘隐藏
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// Closes the soft keyboard using the focused view's window token before the dialog
				// covers the screen.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);		
				Dialog.show();
				//由于网络操作不能在UI线程进行，因此，需要另起线程来处理网络操作并在handler中处理结果
				loginRunnable runnable = new loginRunnable();
		    	loginThread = new Thread(runnable);
		    	loginThread.setDaemon(true);
		    	loginThread.start();
			}
		}
	}
	/**
	 * Runs on the worker thread. A null result from getBooksList is read as wrong credentials. A
	 * list whose first item is titled "cannot_borrow" is read as the loan limit, which triggers a
	 * second fetch for the history list. Any exception, including one from that second fetch, is
	 * posted as NETWORK_ERROR. For example, an empty list skips the title check and counts as a
	 * successful login.
	 */
	public class loginRunnable implements Runnable{
		@Override
		public void run() {
			try {
				bookList = renewInfo.getBooksList(UserId, Password);
				if(bookList == null){
					Message msg = new Message();					
					msg.what = FAIL_TO_LOGIN;
					handler.sendMessage(msg);
				}
				else{
					// isEmpty is checked first so get(0) is never called on an empty list.
					if( !bookList.isEmpty() && bookList.get(0).getTitle().equals("cannot_borrow") ){//用户借阅数量达到上限
						anotherBookList = renewInfo.getAnotherBooks(UserId, Password);
						Message msg = new Message();					
						msg.what = CANNOT_BORROW;
						handler.sendMessage(msg);
					}
					else{//成功登陆
						Message msg = new Message();					
						msg.what = SUCCESS_TO_LOGIN;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();	
				Message msg1 = new Message();					
				msg1.what= NETWORK_ERROR;
				handler.sendMessage(msg1);
			}
		}		
	}
	public class LoginOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {//登陆
			doLogin();
		}	
	}
	public class BackOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {//返回上一个Activity
			// Hands the launching intent back unchanged as the result, with RESULT_OK.
			LoginActivity.this.setResult(RESULT_OK, backIntent);
			LoginActivity.this.finish();	
		}
	}

}
