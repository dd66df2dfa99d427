/*
 * Shows the reader's past loans in a list of title, date and fine, and offers logout. The list
 * comes in as a serializable extra under "anotherBookList", and the inner adapter reads it through
 * the activity field. Confirming logout sets the autologin and remember flags to false and the
 * stored user id and password to "" in the "login" preferences. It then opens LoginActivity and
 * finishes this screen. Cancelling only closes the dialog.
 */
package vellario.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import vellario.libsys.R;

//历史借阅：借阅数量达到上限时登录后显示
public class AnotherBookActivity extends Activity {
	private Button btn_logout = null;
	private ListView lv = null;// 历史借阅listview
	private ArrayList<BorrowBook> anotherBooks;// 历史借阅数组
	private AlertDialog.Builder logoutDialog = null;// 注销提醒

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.another_book);

		// The extra must be present: the adapter's getCount calls size() on this list without a
		// null check.
		anotherBooks = (ArrayList<BorrowBook>) getIntent().getSerializableExtra("anotherBookList");

		lv = (ListView) findViewById(R.id.anotherbook_listview);
		lv.setAdapter(new AnotherAdapter());

		btn_logout = (Button) findViewById(R.id.anotherbook_logout_btn);
		btn_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// logoutDialog is assigned further down in onCreate, and clicks are handled only
				// after onCreate returns, so the builder exists by the time this runs.
				logoutDialog.show();
			}
		});

		// 注销提醒
		logoutDialog = new AlertDialog.Builder(this);
		// Each show() on the builder creates a new dialog, so the confirmation can be opened again
		// after it was dismissed.
		logoutDialog.setTitle("提示");
		logoutDialog.setMessage("您确定要注销账户吗？");
		logoutDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 注销账户
				SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
				editor.putBoolean("autologin", false);
				editor.putBoolean("remember", false);
				editor.putString("userId", "");
				editor.putString("password", "");
				// commit writes synchronously, so the cleared values are stored before the login
				// screen is started below.
				editor.commit();

				dialog.dismiss();
				// 跳转到登录界面
				startActivity(new Intent(AnotherBookActivity.this, LoginActivity.class));
				// Finishing removes this screen from the back stack, so Back from the login screen
				// does not return to the logged-out account.
				AnotherBookActivity.this.finish();
			}
		});
		logoutDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	// 友盟API
	@Override
	protected void onPause() {
		super.onPause();
		// Reports pause and resume of this screen to the Umeng analytics session; the two calls
		// are paired in onPause and onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 历史借阅列表：书名、日期、欠费
	class AnotherAdapter extends BaseAdapter {
		public int getCount() {
			return anotherBooks.size();
		}

		public Object getItem(int position) {
			return anotherBooks.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; every text field is set again below, so no text from
			// its previous book remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(AnotherBookActivity.this).inflate(R.layout.another_item, null);
			}
			BorrowBook book = anotherBooks.get(position);
			((TextView) convertView.findViewById(R.id.another_item_title_text)).setText(book.getTitle());
			((TextView) convertView.findViewById(R.id.another_item_date_text)).setText("日期：" + book.getDate());
			String money = book.getMoney();
			// A null or empty fine shows as 无 instead of an empty value after the label.
			if (money == null || money.equals("")) {
				money = "无";
			}
			((TextView) convertView.findViewById(R.id.another_item_money_text)).setText("欠费：" + money);
			return convertView;
		}
	}
}
