/*
 * Builds a list of settings-style rows, each sending its click to one switch keyed on view id.
 * onCreate prepares the objects those clicks use later: a social service limited to three share
 * platforms, two database managers, and a confirmation dialog builder for clearing stored data. It
 * also registers an update listener, and the update check itself runs only when its row is tapped.
 * Auto-popup and wifi-only are both turned off for that check. Rows lead to settings, account
 * binding, sharing, about, help, feedback and cache clearing. The pause and resume hooks report
 * sessions to the analytics agent.
 */
package vellario.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import vellario.about.About;
import vellario.db.BookDetailDBManager;
import vellario.db.DBManager;
import vellario.help.HelpActivity;
import vellario.isbn.CacheClearHelper;
import vellario.libsys.R;

public class MoreActivity extends Activity implements View.OnClickListener{
   
   /**
    * Every row registers this activity as its click listener, so adding a row also needs a case in
    * onClick.
    */
   private RelativeLayout rl_remind,rl_binding,rl_share,rl_recommend,
                  rl_about,rl_help,rl_checkUpdate,rl_feedback,
                  rl_clearCache;
   /**
    * Configured in onCreate and used by the binding row to open the user center.
    */
   private UMSocialService controller;
   private SocializeConfig socializeConfig;
   /**
    * Book detail records; cleared together with the manager below when clearing is confirmed.
    */
   private BookDetailDBManager dbManager;
   private DBManager manager;
   /**
    * Built once in onCreate and shown again on every clear-cache tap.
    */
   private AlertDialog.Builder builder;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.more);
      rl_remind = (RelativeLayout) findViewById(R.id.more_remind);
      rl_binding = (RelativeLayout) findViewById(R.id.more_binding);
      rl_share = (RelativeLayout) findViewById(R.id.more_share);
      rl_recommend = (RelativeLayout) findViewById(R.id.more_recommend);
      rl_about = (RelativeLayout) findViewById(R.id.more_about);
      rl_help = (RelativeLayout) findViewById(R.id.more_help);
      rl_checkUpdate = (RelativeLayout) findViewById(R.id.more_checkUpdate);
      rl_feedback = (RelativeLayout) findViewById(R.id.more_feedback);
      rl_clearCache = (RelativeLayout) findViewById(R.id.more_clearCache);
      
      rl_remind.setOnClickListener(this);
      rl_binding.setOnClickListener(this);
      rl_share.setOnClickListener(this);
      rl_recommend.setOnClickListener(this);
      rl_about.setOnClickListener(this);
      rl_help.setOnClickListener(this);
      rl_checkUpdate.setOnClickListener(this);
      rl_feedback.setOnClickListener(this);
      rl_clearCache.setOnClickListener(this);
      
      ActionBar actionBar = (ActionBar) findViewById(R.id.more_actionbar);
      // The home action finishes this screen, returning to whatever is beneath it, rather than
      // starting a new activity.
      actionBar.setHomeAction(new ActionBar.Action() {
            @Override
            public void performAction(View view) {
               finish();
            }
            @Override
            public int getDrawable() {
                return R.drawable.ic_title_home_default;
            }
        });
      
      actionBar.setTitle("更多");
      //友盟分享
      controller = UMServiceFactory.getUMSocialService("MoreAcitiviy",RequestType.SOCIAL);
      socializeConfig = new SocializeConfig();
      // Restricts the share and binding targets to these three platforms.
      socializeConfig.setPlatforms(SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,SHARE_MEDIA.RENREN);
      controller.setConfig(socializeConfig);
      
      dbManager = new BookDetailDBManager(this);
      manager = new DBManager(this);
      
      builder = new AlertDialog.Builder(this);
      builder.setTitle("清空缓存");
      builder.setMessage("您将清除收藏和扫码记录的所有内容，确定继续吗？");
      // Confirming dismisses the dialog, deletes both databases, then clears the SD card cache and
      // reports it. Nothing is removed before this button is pressed.
      builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            dbManager.deleteAll();
            manager.deleteAll();
            CacheClearHelper.clearSdCache(MoreActivity.this);
            Toast.makeText(getApplicationContext(), "已清空缓存", Toast.LENGTH_SHORT).show();
         }
      });
      // Cancelling only closes the dialog; no data is touched.
      builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      });
      
      // These are static calls on the update agent, so they are not tied to this screen alone. The
      // home screen makes the same kind of calls. With auto-popup off, results reach only the
      // listener below.
      UmengUpdateAgent.setUpdateAutoPopup(false);
      UmengUpdateAgent.setUpdateOnlyWifi(false);
      UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
         @Override
         public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
             // Status 0 opens the agent's update dialog; 1, 2 and 3 each show a toast, and other
             // statuses are ignored.
             switch (updateStatus) {
            case 0: // has update
               UmengUpdateAgent.showUpdateDialog(MoreActivity.this, updateInfo);
               break;
            case 1: // has no update
               Toast.makeText(MoreActivity.this, "没有更新", Toast.LENGTH_SHORT).show();
               break;
            case 2: // none wifi
               Toast.makeText(MoreActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
               break;
            case 3: // time out
               Toast.makeText(MoreActivity.this, "检查更新超时，请检查网络", Toast.LENGTH_SHORT).show();
               break;
            default:
               break;
            }
          }
      });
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


   @Override
   public void onClick(View v) {
      // Dispatches on the id of the tapped row, matching the ids looked up in onCreate.
      switch (v.getId()) {
      
      case R.id.more_remind:
         Intent settingsIntent = new Intent(MoreActivity.this,SettingsPreferenceActivity.class);
         startActivity(settingsIntent);
         break;
      
      case R.id.more_binding:
          // Opens the social user center configured with the three platforms set in onCreate.
          controller.openUserCenter(MoreActivity.this);
         break;

      case R.id.more_share:
         Intent shareIntent = new Intent(Intent.ACTION_SEND);
         shareIntent.setType("text/plain");
         // The text embeds getVersion(); if that returns null, string concatenation puts the word
         // null in the message.
         shareIntent.putExtra(Intent.EXTRA_TEXT,
                 "我正在使用 “示例书房" + getVersion() + "版” ，新增帐号查询续借和条形码扫描等功能非常给力，下载地址：http://library.example/mobile.html");
         // The chooser lets the user pick any app that accepts plain text.
         startActivity(Intent.createChooser(shareIntent, "把软件告诉朋友"));
         break;
      
      case R.id.more_recommend:
         Toast.makeText(MoreActivity.this, "功能正在开发中。。。", Toast.LENGTH_SHORT).show();
         break;
      
      case R.id.more_about:
         Intent aboutIntent = new Intent(MoreActivity.this,About.class);
         startActivity(aboutIntent);
         break;
      
      case R.id.more_help:
         Intent helpIntent = new Intent(MoreActivity.this,HelpActivity.class);
         // Tells the help screen it was opened from this screen.
         helpIntent.putExtra("isFromMore", true);
         startActivity(helpIntent);
         break;
      
      case R.id.more_checkUpdate:
         // A manual check whose result goes to the listener registered in onCreate.
         UmengUpdateAgent.update(this);
         break;
      
      case R.id.more_feedback:
         UMFeedbackService.openUmengFeedbackSDK(this);
         break;
      
      case R.id.more_clearCache:
         // Only shows the confirmation; deletion waits for the positive button.
         builder.show();
         break;
      default:
         break;
      }
   }
   
   /**
    * 获取版本号
    * 
    * @return 当前应用的版本号
    */
   public String getVersion() {
       // Looks up this package with flags 0 and returns its versionName. Any exception is printed
       // and null is returned instead of being thrown.
       try {
           PackageManager manager = this.getPackageManager();
           PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
           return info.versionName;
       } catch (Exception e) {
           e.printStackTrace();
           return null;
       }
   }

}
