/*
 * Collects a search request from two spinners and a text box and opens ListPageActivity with it.
 * The spinner listeners store the chosen search way and library in fields. The submit listener
 * reads those fields together with the keywords and passes them as Intent extras. The activity
 * also uses the application-wide exit flag: it clears the flag on creation and finishes itself on
 * start if the flag has been set. The options menu opens favorites, about, or the exit dialog
 * built from ExitMessage.
 */
package vellario.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import vellario.about.About;
import vellario.favorites.FavoritesActivity;
import vellario.libsys.R;
import vellario.list.ListPageActivity;
import vellario.myApplication.MyApplication;
import vellario.widget.ExitMessage;

public class SearchActivity extends Activity{
	private Spinner sp_way=null;  //用于存放检索途径选择Spinner
	private Spinner sp_lib=null;  //用于存放文献类型选择Spinner
	private Button btn_submit=null;	//用于存放提交按钮
    private Button btn_back = null;
	private EditText et_search=null;  //用于存放检索词输入框
	/**
	 * Way and Lib stay null until their spinner reports a selection, and they are sent with the
	 * search as they are.
	 */
	private String Way=null;
	private String Lib=null;
    /**
     * The intent that launched this screen, handed back unchanged as the result when the back
     * button is pressed.
     */
    private Intent backIntent = null;
    /**
     * The display text of the chosen search way, sent as the Selected extra beside the coded Way
     * string.
     */
    private String selected=null;
    ExitMessage exitMessage = null;
    private AlertDialog.Builder builder = null;
    MyApplication mApp=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
        backIntent = getIntent();

        // Creating this screen resets the shared exit flag, so an exit requested earlier does not
        // close it right away.
        mApp = (MyApplication)getApplication();
        //初始为false
        mApp.setExit(false);

        sp_way=(Spinner)findViewById(R.id.sp_way);
        sp_lib=(Spinner)findViewById(R.id.sp_lib);
        btn_submit=(Button)findViewById(R.id.submit);
        btn_back = (Button) findViewById(R.id.search_back);
        et_search=(EditText)findViewById(R.id.at_search_edit);
		
        // Spinner entries come from string arrays; the way spinner's positions must line up with
        // the switch in WayOnItemSelectedListener.
        ArrayAdapter<CharSequence> adapter_way=ArrayAdapter.createFromResource(this, R.array.way_array, android.R.layout.simple_spinner_item);
        adapter_way.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<CharSequence> adapter_lib=ArrayAdapter.createFromResource(this, R.array.lib_array, android.R.layout.simple_spinner_item);
        adapter_lib.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp_way.setAdapter(adapter_way);
        sp_lib.setAdapter(adapter_lib);

        sp_way.setOnItemSelectedListener(new WayOnItemSelectedListener());
        sp_lib.setOnItemSelectedListener(new LibOnItemSelectedListener());
        btn_submit.setOnClickListener(new SubmitOnClickListener());
        btn_back.setOnClickListener(new BackOnClickListener());

        // The builder returned by ExitMessage is kept here and shown only from the exit menu item.
        exitMessage = new ExitMessage(this,mApp);
        builder = exitMessage.showExitMessage();
    }

    @Override
    protected void onStart() {
        // If the shared flag was set while this activity was in the background, it finishes as
        // soon as it starts again.
        if (mApp.isExit()) {
            finish();
        }
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public class WayOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            //调用getItemAtPosition()获得指定项
            selected=parent.getItemAtPosition(pos).toString();
            // The position picks a fixed query string; positions 0 to 5 are mapped, and any other
            // position leaves Way as it was.
            switch (pos){
                case 0:
                    Way="GENERAL^SUBJECT^GENERAL^^词组短语";
                    break;
                case 1:
                    Way="AU^AUTHOR^AUTHORS^Author Processing^著者";
                    break;
                case 2:
                    Way="TI^TITLE^SERIES^Title Processing^题名";
                    break;
                case 3:
                    Way="SU^SUBJECT^SUBJECTS^^主题";
                    break;
                case 4:
                    Way="SER^SERIES^SERIES^Title Processing^丛书";
                    break;
                case 5:
                    Way="PER^PERTITLE^SERIES^Title Processing^期刊题名";
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            System.out.println("do nothing");
        }
    }

    public class LibOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The library is sent as the spinner's display text, with no mapping.
            Lib=parent.getItemAtPosition(pos).toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            System.out.println("do nothing");
        }
    }

    public class SubmitOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only an exactly empty box is refused; a box holding just spaces passes on to the
            // search.
            if(et_search.getText().toString().equals("")){
                Toast.makeText(SearchActivity.this, R.string.warning, Toast.LENGTH_LONG).show();
            }else{
                // The soft keyboard is hidden using the window token of the view that currently
                // has focus.
                InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                  // Keywords are sent as typed, without trimming.
                  Intent intent = new Intent();
                  intent.putExtra("Way", Way);
                  intent.putExtra("Lib", Lib);
                  intent.putExtra("KeyWords", et_search.getText().toString());
                  intent.putExtra("Selected",selected);
    			  intent.setClass(SearchActivity.this,ListPageActivity.class);
    			  startActivity(intent);
            }
        }
    }

    public class BackOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // RESULT_OK goes back to the caller together with the launching intent, then this
            // screen closes.
            setResult(RESULT_OK, backIntent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent f_intent,a_intent;
        // Each item opens its screen or the exit dialog, and the call still falls through to the
        // superclass for its return value.
        switch (item.getItemId()) {
            case R.id.search_menu_myfavorites:
                f_intent=new Intent();
                f_intent.setClass(SearchActivity.this, FavoritesActivity.class);
                startActivity(f_intent);
                break;
            case R.id.search_menu_about:
                a_intent=new Intent();
                a_intent.setClass(SearchActivity.this, About.class);
                startActivity(a_intent);
                break;
            case R.id.search_menu_exit:
                    builder.create().show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
