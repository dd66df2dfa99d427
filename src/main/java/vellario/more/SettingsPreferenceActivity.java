/*
 * Shows the app's preference screen built from the settings XML and keeps its dependent options in
 * step with the switches above them. onCreate finds each preference by key and reads the stored
 * values from the default SharedPreferences to set starting summaries and enabled states. It then
 * attaches change listeners that do the same work as the user edits. Turning on the due-date
 * reminder is allowed only when the separate "login" preferences record auto-login; otherwise a
 * dialog offers to open LoginActivity. Static getters read the same keys and defaults, so other
 * code can query the settings without this screen.
 */
package vellario.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;

import com.umeng.analytics.MobclickAgent;

import vellario.account.LoginActivity;
import vellario.imageLoader.FileUtil;
import vellario.libsys.R;

public class SettingsPreferenceActivity extends PreferenceActivity {
    private CheckBoxPreference start_book_remind = null;// 是否开启图书到期提醒
    private ListPreference set_day = null;// 设置提醒的提前天数
    private CheckBoxPreference open_ring = null;// 是否开启提醒铃声
    private RingtonePreference set_ring=null;//设置提醒的铃声
    private CheckBoxPreference open_vibrator = null;// 是否开启提醒时震动
    private CheckBoxPreference start_update_remind = null;// 是否开启版本升级提醒
    private CheckBoxPreference update_only_wifi = null;// 版本升级是否只在wifi连接下进行

    /**
     * sp holds the values this screen edits; sp_login is the separate "login" file, read only for
     * its "autologin" flag.
     */
    private SharedPreferences sp;
    SharedPreferences sp_login;

    private AlertDialog.Builder dialog;

    /**
     * Re-read on every attempt to switch reminders on, so a login completed after the dialog takes
     * effect on the next try.
     */
    private boolean isAutoLogin;    //是否自动登录

    private boolean isStartBookRemind; //是否开启图书到期提醒
    private boolean isOpenRing;//是否开启提醒铃声
    private boolean isStartUpdateRemind;//是否开启新版本提醒

    private String str_days = null;
    private String str_ring=null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before the findPreference calls below, which would
        // otherwise find nothing and return null.
        addPreferencesFromResource(R.xml.settings);

        //登录信息
        sp_login = getSharedPreferences("login", MODE_PRIVATE);

        start_book_remind = (CheckBoxPreference) findPreference("start_book_remind");
        set_day = (ListPreference) findPreference("set_day");
        open_ring = (CheckBoxPreference) findPreference("open_ring");
        set_ring=(RingtonePreference)findPreference("set_ring");
        open_vibrator = (CheckBoxPreference) findPreference("open_vibrator");
        start_update_remind = (CheckBoxPreference) findPreference("start_update_remind");
        update_only_wifi = (CheckBoxPreference) findPreference("update_only_wifi");

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // A snapshot of the switch states stored when the screen opens; these decide which
        // dependent options start disabled.
        isStartBookRemind = sp.getBoolean("start_book_remind", false);
        isOpenRing = sp.getBoolean("open_ring", false);
        isStartUpdateRemind = sp.getBoolean("start_update_remind", false);

        // Built once here and shown each time reminders are switched on without auto-login.
        dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示");
        dialog.setMessage("开启提醒需要设置自动登录并验证账户，是否现在去设置？");
        dialog.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent i = new Intent(SettingsPreferenceActivity.this, LoginActivity.class);
                startActivity(i);
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // An empty stored ringtone value, which is also the default when none was chosen, shows
        // the summary 默认; any other value is shown through FileUtil.getFileName.
        String temp1=sp.getString("set_ring","");
        if(temp1.equals("")){
            set_ring.setSummary("默认");
        }else{
            str_ring=FileUtil.getFileName(temp1);
            set_ring.setSummary(str_ring);
        }

        // Day values 7 and 14 get week wording; any other value, such as the default "1" or a
        // stored "3", gives 提前1天 or 提前3天 with the number inserted as is.
        String temp = sp.getString("set_day", "1");
        if (temp.equals("7")) {
            str_days = "提前一周";
        } else if (temp.equals("14")) {
            str_days = "提前两周";
        } else {
            str_days = "提前" + temp + "天";
        }
        set_day.setSummary("当前设置:" + str_days);

        // Reminders off disables all four reminder options. The ringtone picker is also disabled
        // when the ring switch is off, even if reminders are on.
        if (!isStartBookRemind) {
            setDisable();
        }
        if (!isOpenRing) {
            set_ring.setEnabled(false);
            set_ring.setSelectable(false);
        }
        if (!isStartUpdateRemind) {
            update_only_wifi.setEnabled(false);
            update_only_wifi.setSelectable(false);
        }

        // newValue arrives before the new state is saved, and returning false rejects the change.
        // So without auto-login the checkbox stays unchecked and the stored value stays false.
        start_book_remind.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.toString().equals("false")) {
                    setDisable();
                } else {
                    isAutoLogin = sp_login.getBoolean("autologin", false);
                    if (!isAutoLogin) {
                        dialog.show();
                        return false;
                    } else {
                        setEnable();
                    }
                }
                return true;
            }
        });

        // Same mapping as in onCreate, applied to the incoming value so the summary matches before
        // it is saved; for example "14" shows 当前设置:提前两周.
        set_day.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.toString().equals("7")) {
                    str_days = "提前一周";
                } else if (newValue.toString().equals("14")) {
                    str_days = "提前两周";
                } else {
                    str_days = "提前" + newValue + "天";
                }
                set_day.setSummary("当前设置:" + str_days);
                return true;
            }
        });

        // Only the ringtone picker depends on this switch, and its enabled state mirrors the new
        // checkbox value.
        open_ring.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.toString().equals("false")) {
                    set_ring.setEnabled(false);
                    set_ring.setSelectable(false);
                } else {
                    set_ring.setEnabled(true);
                    set_ring.setSelectable(true);
                }
                return true;
            }
        });

        // Returning true lets the new ringtone value be stored after the summary shows its
        // FileUtil.getFileName form.
        set_ring.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                set_ring.setSummary(FileUtil.getFileName(newValue.toString()));
                return true;
            }
        });

        // The Wi-Fi-only option is usable only while update reminders are switched on.
        start_update_remind.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.toString().equals("false")) {
                    update_only_wifi.setEnabled(false);
                    update_only_wifi.setSelectable(false);
                } else {
                    update_only_wifi.setEnabled(true);
                    update_only_wifi.setSelectable(true);
                }
                return true;
            }
        });
    }

    /**
     * Each pause and resume is reported to the Umeng analytics agent, so the two calls stay paired
     * with the activity lifecycle.
     */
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

    // 判断是否开启图书到期提醒
    public static boolean IsStartBookRemind(Context context) {
        // These static getters open the default SharedPreferences from any Context and use the
        // same keys and defaults as onCreate. They return the stored value even when this screen
        // has never been opened.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("start_book_remind", false);
    }

    // 获得提示设置提前天数
    public static String getDays(Context context) {
        // Returns the raw stored string, such as "7", not the formatted summary text.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("set_day", "1");
    }

    // 是否开启提醒铃声
    public static boolean IsOpenRing(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("open_ring", false);
    }

    //获取设置的的提示音地址
    public static  String getSoundUri(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("set_ring","");
    }

    // 是否开启提醒震动
    public static boolean IsOpenVibrator(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("open_vibrator", false);
    }

    // 是否定时检测版本更新
    public static boolean IsStartUpdateRemind(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("start_update_remind", false);
    }

    // 版本升级是否wifi环境下
    public static boolean IsUpdateOnlyWifi(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("update_only_wifi", false);
    }

    //当关闭提醒时将所有选项禁用
    public void setDisable() {
        // The ringtone picker is disabled here along with the rest, whatever the ring switch says.
        set_day.setEnabled(false);
        open_ring.setEnabled(false);
        set_ring.setEnabled(false);
        open_vibrator.setEnabled(false);

        set_day.setSelectable(false);
        open_ring.setSelectable(false);
        set_ring.setSelectable(false);
        open_vibrator.setSelectable(false);
    }

    //当开启提醒时将所有选项恢复可用
    public void setEnable() {
        set_day.setEnabled(true);
        open_ring.setEnabled(true);
        open_vibrator.setEnabled(true);

        set_day.setSelectable(true);
        open_ring.setSelectable(true);
        open_vibrator.setSelectable(true);

        // The ring switch is re-read from storage rather than taken from the field, because the
        // field only reflects the value when the screen opened. The picker is re-enabled only if
        // that switch is on.
        isOpenRing = sp.getBoolean("open_ring", false);
        if (isOpenRing) {
            set_ring.setEnabled(true);
            set_ring.setSelectable(true);
        }
    }

    /**
     * Only delegates to the framework, which handles the click itself.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
