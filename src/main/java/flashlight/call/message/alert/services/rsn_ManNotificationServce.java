/*
 * Watches posted notifications and starts rsn_MainServceSms with "Turn On" when one comes from the
 * default SMS app and the "Settings" preferences allow a flash. Each post reloads the preferences
 * and looks up the default SMS package. It then checks the lock-screen setting and sms_mode
 * against the current ringer mode. flashes() starts the blink service only when it is not already
 * running, so messages arriving during a sequence do not start another. Removing a notification
 * sends a "list" command broadcast.
 */
package flashlight.call.message.alert.services;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class rsn_ManNotificationServce extends NotificationListenerService {
    SharedPreferences mpref;
    private Context mContext;
    String smsPackage = null;
    private AudioManager audioManager;

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept for the preference, system-service and startService calls made from the listener
        // callbacks.
        mContext = getApplicationContext();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Read on every notification, so changed settings apply to the next message without
        // restarting the listener.
        mpref = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        String packagename = sbn.getPackageName();
        try {
            // From KitKat the platform reports the default SMS app directly; older releases fall
            // back to getDefaultSmsPackage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                smsPackage =Telephony.Sms.getDefaultSmsPackage(this);
            }
            else{
               smsPackage= getDefaultSmsPackage(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If the lookup failed, smsPackage is null and equals returns false, so no flash
            // starts; nor does it while "Flash on SMS" (Fnsms) is off.
            if (packagename.equals(smsPackage) && mpref.getInt("Fnsms", 0) == 1) {

                KeyguardManager myKM = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
                int fnLock = mpref.getInt("FnLock", 1);
                // sms_mode lists, by letter, the ringer modes in which a flash is allowed: N
                // normal, V vibrate, S silent. For example "NS" flashes in normal or silent mode
                // but not in vibrate, and the stored text "null" turns SMS flashing off.
                String mode = mpref.getString("sms_mode", "NVS");
                audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                // With no AudioManager the ringer mode is taken as silent, so only modes
                // containing S can flash.
                int audiomode = AudioManager.RINGER_MODE_SILENT;
                if (audioManager != null) {
                    audiomode = audioManager.getRingerMode();
                }
                int FScreen = mpref.getInt("Fscreen", 1);
                String onOff = mpref.getString("on_off", "ON");
                // FnLock 0 with Fscreen 1 or 2 means flash only while the keyguard is showing;
                // every other combination is decided by on_off and the ringer mode.
                if (fnLock == 0 && (FScreen == 1 || FScreen == 2)) {
                    if (myKM != null) {
                        // Flashes only while the keyguard is showing; with the screen unlocked,
                        // nothing happens in this branch.
                        if (myKM.inKeyguardRestrictedInputMode()) {
                            if (mode.equals("null"))
                                return;
                            if (mode.equals("N") && audiomode == AudioManager.RINGER_MODE_NORMAL)
                                flashes();
                            else {
                                if (mode.equals("V") && audiomode == AudioManager.RINGER_MODE_VIBRATE) {
                                    flashes();
                                } else if (mode.equals("S") && audiomode == AudioManager.RINGER_MODE_SILENT) {
                                    flashes();
                                } else if (mode.equals("NV") && (audiomode == AudioManager.RINGER_MODE_NORMAL || audiomode == AudioManager.RINGER_MODE_VIBRATE)) {
                                    flashes();
                                } else if (mode.equals("NS") && (audiomode == AudioManager.RINGER_MODE_NORMAL || audiomode == AudioManager.RINGER_MODE_SILENT)) {
                                    flashes();
                                } else if (mode.equals("VS") && (audiomode == AudioManager.RINGER_MODE_VIBRATE || audiomode == AudioManager.RINGER_MODE_SILENT)) {
                                    flashes();
                                } else if (mode.equals("NVS") && (audiomode == AudioManager.RINGER_MODE_SILENT | audiomode == AudioManager.RINGER_MODE_VIBRATE | audiomode == AudioManager.RINGER_MODE_NORMAL)) {
                                    flashes();
                                }
                            }
                        }
                    }
                } else {
                    // on_off defaults to "ON"; any other stored value disables the flash in this
                    // branch.
                    if (onOff.equals("ON")) {
                        if (mode.equals("null"))
                            return;
                        if (mode.equals("N") && audiomode == AudioManager.RINGER_MODE_NORMAL)
                            flashes();
                        else {
                            if (mode.equals("V") && audiomode == AudioManager.RINGER_MODE_VIBRATE) {
                                flashes();
                            } else if (mode.equals("S") && audiomode == AudioManager.RINGER_MODE_SILENT) {
                                flashes();
                            } else if (mode.equals("NV") && (audiomode == AudioManager.RINGER_MODE_NORMAL || audiomode == AudioManager.RINGER_MODE_VIBRATE)) {
                                flashes();
                            } else if (mode.equals("NS") && (audiomode == AudioManager.RINGER_MODE_NORMAL || audiomode == AudioManager.RINGER_MODE_SILENT)) {
                                flashes();
                            } else if (mode.equals("VS") && (audiomode == AudioManager.RINGER_MODE_SILENT || audiomode == AudioManager.RINGER_MODE_VIBRATE)) {
                                flashes();
                            } else if (mode.equals("NVS") && (audiomode == AudioManager.RINGER_MODE_SILENT | audiomode == AudioManager.RINGER_MODE_VIBRATE | audiomode == AudioManager.RINGER_MODE_NORMAL)) {
                                flashes();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the blink service with "Turn On" and no extras, which makes it read its SMS timings
     * from preferences.
     */
    private void flashes() {
        if (!isMyServiceRunning()) {
            mContext.startService(new Intent(mContext, rsn_MainServceSms.class).setAction("Turn On"));
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Broadcast on each removal with command "list", for any receiver registered for this
        // action.
        Intent i = new Intent("com.noti.NOTIFICATION_LISTENER_SERVICE");
        i.putExtra("command", "list");
        sendBroadcast(i);
        super.onNotificationRemoved(sbn);
    }

    /**
     * Reads the default SMS app from the secure settings, looks up that package's launch activity
     * and returns the activity's package name. When the package has no launch activity,
     * resolveInfo is null and the call throws; onNotificationPosted catches it.
     */
    public static String getDefaultSmsPackage(Context context) {
        String ret = Settings.Secure.getString(context.getContentResolver(), "sms_default_application");
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(ret);
        android.content.pm.ResolveInfo resolveInfo = intent != null ? packageManager.resolveActivity(intent, 0) : null;
        return resolveInfo.activityInfo.packageName;
    }

    /**
     * Stops the blink service that flashes() starts; exceptions from stopService are logged.
     */
    public void stopFlashBlinkService(Context context) {
        try {
            context.stopService(new Intent(context, rsn_MainServceSms.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the blink service among the running services by comparing class names; returns false
     * when the ActivityManager is unavailable.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (rsn_MainServceSms.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onDestroy() {
        // Only logs; no torch or service state is released here.
        Log.i("music", "onDestroy: c");
        super.onDestroy();
    }
}
