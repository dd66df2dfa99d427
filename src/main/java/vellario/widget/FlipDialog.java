/*
 * Lets the user type a page number between 1 and the total page count, and reports a valid choice
 * to the caller through OnPageChangedListener. The constructor loads the layout, shows the range
 * and the current page, and registers this dialog as the click listener. On Ok, onClick checks the
 * text, calls pageChanged and then closes the dialog; Cancel just closes it.
 */
package vellario.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import vellario.libsys.R;

public class FlipDialog extends Dialog implements View.OnClickListener {
	private TextView tV;
	private EditText eT;
	private Button btnMinus, btnPlus, btnOk, btnCancel;
	private String title = "请输入跳转的页面";
	private int totalPages;

	private OnPageChangedListener mListener;

	/**
	 * Total_Pages sets the upper bound checked on Ok; Now_Page is shown only as starting text and
	 * is not checked against the range.
	 */
	public FlipDialog(Context context, OnPageChangedListener plistener,
			int Now_Page, int Total_Pages) {
		super(context, R.style.CustomDialog);
		mListener = plistener;
		totalPages = Total_Pages;

		// 保存当前Activity传来的OnPageChangedListener接口，注册监听
		// 先加载布局，才能找到其中的控件
		setContentView(R.layout.flip_dialog);
		// The views exist only after setContentView, so these lookups must follow it.
		tV = (TextView) findViewById(R.id.flip_dialog_text);
		eT = (EditText) findViewById(R.id.flip_dialog_edit);
		btnMinus = (Button) findViewById(R.id.flip_dialog_btnMinus);
		btnPlus = (Button) findViewById(R.id.flip_dialog_btnPlus);
		btnOk = (Button) findViewById(R.id.flip_dialog_btnOk);
		btnCancel = (Button) findViewById(R.id.flip_dialog_btnCancel);
		// 绑定界面元素
		tV.setText("输入范围：1~" + Total_Pages);
		// The field starts with the current page; Ok passes on only a page in the range.
		eT.setText(Now_Page + "");

		// 添加按钮的监听器

		btnMinus.setOnClickListener(this);
		btnPlus.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		eT.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

	}

	/**
	 * 接口监听器管理者 功能： 1、当前接口变量 mListener 的创建-----通过构造方法。 2、在执行点击操作时，
	 * 使用OnPageChangedListener接口所创建的mListener变量 实现回调。
	 */
	public interface OnPageChangedListener {
		/**
		 * Receives the chosen page number, already within 1 to the total.
		 */
		void pageChanged(int pageNumber);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flip_dialog_btnOk:
			String eText = eT.getText().toString();
			// Whitespace-only text counts as empty and gets its own prompt.
			if (eText == null || eText.trim().equals("")) {
				Toast.makeText(getContext(), "请输入", Toast.LENGTH_SHORT).show();
			} else {
				// Text that is no number, or too long for an int, counts as out of range, which
				// shows the range and keeps the dialog open.
				int key_page;
				try {
					key_page = Integer.parseInt(eText.trim());
				} catch (NumberFormatException e) {
					key_page = 0;
				}
				if (key_page < 1 || key_page > totalPages) {
					// The range label doubles as the error text: with 10 pages, "0", "11" or "abc"
					// all show "输入范围：1~10" and the dialog stays open.
					Toast.makeText(getContext(), tV.getText(), Toast.LENGTH_SHORT).show();
				} else {
					// The listener is called before dismissal; with 10 pages, " 7 " is trimmed and
					// passes 7.
					mListener.pageChanged(key_page);
					// 在确定被点击时，通过已经注册的mListener，回调持有此Dialog的Activity的方法。
					dismissDialog();
				}
			}
			break;

		case R.id.flip_dialog_btnCancel:
			dismissDialog();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is applied in onCreate, after the constructor has already set the content
		// view.
		setTitle(title);
	}

	/**
	 * 使Dialog消失
	 */
	public void dismissDialog() {
		dismiss();
	}

}
