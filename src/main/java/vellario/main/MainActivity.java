/*
 * Builds the home screen: a six-position grid that starts prepared activities, an action bar with
 * a search shortcut, an exit dialog builder, a feedback reply notification and an optional update
 * check. Intents are created once in prepareIntent before the grid listener can fire. The
 * application object carries a shared exit flag. It is cleared in onCreate and checked in onStart,
 * so this screen finishes itself whenever the flag is already set when it starts again. Pressing
 * back twice within two seconds ends the process. The pause and resume hooks report sessions to
 * the analytics agent.
 */
package vellario.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import vellario.account.LoginActivity;
import vellario.favorites.FavoritesActivity;
import vellario.history.HistoryActivity;
import vellario.isbn.CaptureActivity;
import vellario.libsys.R;
import vellario.more.MoreActivity;
import vellario.more.SettingsPreferenceActivity;
import vellario.myApplication.MyApplication;
import vellario.search.SearchActivity;
import vellario.widget.ExitMessage;

public class MainActivity extends Activity {
   
   private GridView gridView;   
   /**
    * Shared application object whose exit flag decides in onStart whether this screen closes.
    */
   MyApplication mApp = null; 
   ExitMessage exitMessage = null; 
   private AlertDialog.Builder builder = null;
   /**
    * Time in milliseconds of the last back press that showed the hint; at 0 the first press always
    * only shows the hint.
    */
   private long exitTime = 0;

   /**
    * Built once in prepareIntent and reused on every grid click, so each tap starts a fresh
    * activity from the same intent.
    */
   private Intent accountIntent,searchIntent,favoritesIntent,
                        captureIntent,historyIntent,moreIntent;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.mainview);
      // Must run before the grid listener is attached, or a tap would pass a null intent to
      // startActivity.
      prepareIntent();
      
      mApp = (MyApplication)getApplication();
      // Resets the flag so a fresh launch is not finished straight away by the check in onStart.
      mApp.setExit(false);
      
      ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
      actionBar.setHomeAction(new ActionBar.IntentAction(this, null, R.drawable.ic_title_home_default));
      actionBar.setTitle("首页");
      
      // Opens the same search screen as grid position 1.
      ActionBar.Action otherAction = new ActionBar.IntentAction(this, new Intent(this,SearchActivity.class),R.drawable.ic_title_export_default);
      actionBar.addAction(otherAction);
      
      gridView = (GridView) findViewById(R.id.main_gridview);
      gridView.setAdapter(new ImageAdapter(this));  
      gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            // Positions follow the adapter's tile order: 0 login, 1 search, 2 favorites, 3 barcode
            // capture, 4 history, 5 more; any other position is ignored.
            switch (position) {
            case 0:
               startActivity(accountIntent);
               break;
            case 1:
               startActivity(searchIntent);
               break;
            case 2:
               startActivity(favoritesIntent);
               break;
            case 3:
               startActivity(captureIntent);            
               break;
            case 4:
               startActivity(historyIntent);
                break;
            case 5:
               startActivity(moreIntent);
               break;
            default:
               break;
                     }
             }
        });
      
      exitMessage = new ExitMessage(MainActivity.this,(MyApplication)getApplication());
      builder  = exitMessage.showExitMessage();
      
    //启用友盟新回复通知栏提醒功能
      UMFeedbackService.enableNewReplyNotification(this, NotificationType.NotificationBar);
      
    //友盟检查更新
      boolean isStartUpdateRemind = SettingsPreferenceActivity.IsStartUpdateRemind(MainActivity.this);
      // Both settings are read once per creation, so changes take effect the next time this screen
      // is created.
      boolean isUpdateOnlyWifi = SettingsPreferenceActivity.IsUpdateOnlyWifi(MainActivity.this);
      
      // Only statuses 0, 1 and 3 get a response; any other status, such as 2, shows nothing from
      // this screen.
      UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
         
         @Override
         public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
             switch (updateStatus) {
            case 0: // has update
               UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
               break;
            case 1: // has no update
               Toast.makeText(MainActivity.this, "没有更新", Toast.LENGTH_SHORT).show();
               break;
            case 3: // time out
               Toast.makeText(MainActivity.this, "检查更新超时，请检查网络", Toast.LENGTH_SHORT).show();
               break;
                     }
             }
      });
      
      // With the reminder setting off, no check runs at start. Auto-popup is turned off so that an
      // available update is shown only through case 0 of the listener above.
      if (isStartUpdateRemind) {
         UmengUpdateAgent.setUpdateAutoPopup(false);
         if (isUpdateOnlyWifi) {
            UmengUpdateAgent.setUpdateOnlyWifi(true);
         }else{
            UmengUpdateAgent.setUpdateOnlyWifi(false);
         }
         UmengUpdateAgent.update(MainActivity.this);   
      }
   
   }

   @Override
   protected void onStart() {
       super.onStart();
           // Lets another screen close the home screen by setting the flag before this one starts
           // again.
           if (mApp.isExit()) {
            finish();
           }
   }
   
   @Override 
   protected void onPause() {
      super.onPause(); 
      // Paired with onResume so the analytics agent can measure each visible session.
      MobclickAgent.onPause(this);
   }
   
   @Override
   protected void onResume() {
      super.onResume();
      MobclickAgent.onResume(this);
   }


   public static Intent createIntent(Context context) {
      Intent intent = new Intent(context, MainActivity.class);
      // With CLEAR_TOP, activities stacked above an existing home screen are closed instead of a
      // second home screen being stacked on top.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      return intent;
   }
   
   private void prepareIntent(){
      accountIntent = new Intent(this,LoginActivity.class);
      searchIntent = new Intent(this, SearchActivity.class);
      favoritesIntent = new Intent(this,FavoritesActivity.class);
      captureIntent = new Intent(this,CaptureActivity.class);
      historyIntent = new Intent(this, HistoryActivity.class);
      moreIntent = new Intent(this, MoreActivity.class);
   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK
            && event.getAction() == KeyEvent.ACTION_DOWN) {
          // Example: exitTime 0, press at 10000 gives 10000 > 2000, so the hint shows and exitTime
          // becomes 10000. A press at 11500 gives 1500, which exits. A press at 12500 instead
          // gives 2500 and shows the hint again.
          if ((System.currentTimeMillis() - exitTime) > 2000) {
              Toast.makeText(getApplicationContext(), "再按一次退出程序",
                      Toast.LENGTH_SHORT).show();
              exitTime = System.currentTimeMillis();
          } else {
              finish();
              // Ends the whole process, not just this screen, once it has finished.
              System.exit(0);
          }
          // Consuming the key keeps the default back handling from closing the screen on the first
          // press.
          return true;
      }
      return super.onKeyDown(keyCode, event);
  }

}
