/*
 * Handles phone-state broadcasts to drive the call flash service rsn_ManServce. On a ringing call
 * it writes CALL_ON, then checks the "Settings" preferences and the current ringer mode to decide
 * whether flashes() starts the service. On idle or off-hook it stops the service through
 * stopFlashBlinkService and clears CALL_STATUS. Starting depends on batteryLevel compared with
 * battery_interval, on the FnLock, Fscreen, Fncall and on_off values, and on the sms_mode code
 * matched against the ringer mode. The start path and the stop path both check isMyServiceRunning
 * first, so a repeated ringing broadcast sends no second start, and a stop is sent only while the
 * service runs.
 */
package flashlight.call.message.alert.services;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public class rsn_PhoneStatReciver extends BroadcastReceiver {
    AudioManager audioManager;
    /**
     * Set at the start of every onReceive; flashes and isMyServiceRunning read it, so they work
     * only after that assignment.
     */
    Context mContext;
    SharedPreferences.Editor mSharedEditor;
    SharedPreferences mpref;

    public void onReceive(Context context, Intent intent) {
        // Preferences are reread on each broadcast, so a changed setting applies to the next call.
        mpref = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        mContext = context;
        // The "state" extra holds one of the TelephonyManager EXTRA_STATE values: ringing, idle or
        // off-hook.
        String state = intent.getStringExtra("state");
        int minmumLevel = mpref.getInt("battery_interval", 5);
        Log.d("bettarylevel", "onReceive:        " +minmumLevel+"       "+batteryLevel(mContext));
        // Ringing starts nothing unless the battery percentage is strictly above "battery_interval"
        // (default 5); the idle/offhook stop below runs at any level.
        if (minmumLevel < batteryLevel(mContext) || !TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // Broadcasts with another action or with no state do nothing, even when the battery
            // check passed.
            if (intent.getAction().equals("android.intent.action.PHONE_STATE") && state != null) {
                try {
                    if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        // CALL_ON is written as soon as ringing passes the battery check and
                        // before any flash filter, so it is set even when no flash follows.
                        mSharedEditor = mpref.edit();
                        mSharedEditor.putBoolean("CALL_ON", true);
                        mSharedEditor.apply();
                        if (getCallStatus(context)) {
                            setCallStatus(true, context);
                        }
                        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        // Defaults when unset are Fncall 1, FnLock 1, on_off "ON" and Fscreen 1.
                        // These take the first branch below, which flashes when sms_mode matches.
                        int fnCall = mpref.getInt("Fncall", 1);
                        int fLock = mpref.getInt("FnLock", 1);
                        String onOff = mpref.getString("on_off", "ON");
                        int fScreen = mpref.getInt("Fscreen", 1);
                        // The first branch ignores the lock state; the second runs only when
                        // FnLock is 0 and Fscreen is 1 or 2. For example, FnLock 0 with Fscreen 2
                        // needs a locked screen, while FnLock 0 with Fscreen 3 takes the first
                        // branch.
                        if (fLock != 0 || (fScreen != 1 && fScreen != 2)) {
                            // This branch needs both Fncall 1 and on_off "ON"; the locked-screen
                            // branch below checks Fncall but not on_off.
                            if (fnCall == 1 && onOff.equals("ON")) {
                                String smsMode = mpref.getString("sms_mode", "NVS");
                                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                // Without an AudioManager the mode stays silent, so "S", "NS",
                                // "VS" and "NVS" can still match.
                                int currentMode = AudioManager.RINGER_MODE_SILENT;
                                if (audioManager != null) {
                                    currentMode = audioManager.getRingerMode();
                                }
                                // The text "null" as sms_mode turns flashing off and returns at
                                // the end of this block.
                                if (!smsMode.equals("null")) {
                                    // Mode "N" with a normal ringer skips the chain and flashes
                                    // below. Every other pair is matched in the chain, and "N"
                                    // with any other ringer mode falls to the final return.
                                    if (!smsMode.equals("N") || currentMode != AudioManager.RINGER_MODE_NORMAL) {
                                        if (smsMode.equals("V") && currentMode == AudioManager.RINGER_MODE_VIBRATE) {
                                            flashes();
                                            return;
                                        } else if (smsMode.equals("S") && currentMode == AudioManager.RINGER_MODE_SILENT) {
                                            flashes();
                                            return;
                                        } else if (smsMode.equals("NV") && (currentMode == AudioManager.RINGER_MODE_NORMAL || currentMode == AudioManager.RINGER_MODE_VIBRATE)) {
                                            flashes();
                                            return;
                                        } else if (smsMode.equals("NS") && (currentMode == AudioManager.RINGER_MODE_NORMAL || currentMode == AudioManager.RINGER_MODE_SILENT)) {
                                            flashes();
                                            return;
                                        } else if (smsMode.equals("VS") && (currentMode == AudioManager.RINGER_MODE_VIBRATE || currentMode == AudioManager.RINGER_MODE_SILENT)) {
                                            flashes();
                                            return;
                                        } else if (((currentMode == AudioManager.RINGER_MODE_SILENT) | (currentMode == AudioManager.RINGER_MODE_VIBRATE) || currentMode == AudioManager.RINGER_MODE_NORMAL) && smsMode.equals("NVS")) {
                                            flashes();
                                            return;
                                        } else {
                                            return;
                                        }
                                    }
                                    flashes();
                                    return;
                                }
                                return;
                            }
                            return;
                        } else if (fnCall != 1 || myKM == null || !myKM.inKeyguardRestrictedInputMode()) {
                            return;
                        } else {
                            String smsMode = mpref.getString("sms_mode", "NVS");
                            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                            int currentMode = AudioManager.RINGER_MODE_SILENT;
                            if (audioManager != null) {
                                currentMode = audioManager.getRingerMode();
                            }
                            // Same sms_mode matching as the first branch, but here "N" is tested
                            // directly in the chain.
                            if (smsMode.equals("null")) {
                                return;
                            }
                            if (smsMode.equals("N") && currentMode == AudioManager.RINGER_MODE_NORMAL) {
                                flashes();
                                return;
                            } else if (smsMode.equals("V") && currentMode == AudioManager.RINGER_MODE_VIBRATE) {
                                flashes();
                                return;
                            } else if (smsMode.equals("S") && currentMode == AudioManager.RINGER_MODE_SILENT) {
                                flashes();
                                return;
                            } else if (smsMode.equals("NV") && (currentMode == AudioManager.RINGER_MODE_NORMAL || currentMode == AudioManager.RINGER_MODE_VIBRATE)) {
                                flashes();
                                return;
                            } else if (smsMode.equals("NS") && (currentMode == AudioManager.RINGER_MODE_NORMAL || currentMode == AudioManager.RINGER_MODE_SILENT)) {
                                flashes();
                                return;
                            } else if (smsMode.equals("VS") && (currentMode == AudioManager.RINGER_MODE_VIBRATE || currentMode == AudioManager.RINGER_MODE_SILENT)) {
                                flashes();
                                return;
                            } else if (((currentMode == AudioManager.RINGER_MODE_SILENT) | (currentMode == AudioManager.RINGER_MODE_VIBRATE) || currentMode == AudioManager.RINGER_MODE_NORMAL) && smsMode.equals("NVS")) {
                                flashes();
                                return;
                            } else {
                                return;
                            }
                        }
                    } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) || state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        // Answering a call (off-hook) stops the flash just as hanging up does, and
                        // CALL_STATUS goes back to false.
                        try {
                            stopFlashBlinkService(context);
                            setCallStatus(false, context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts rsn_ManServce with the "Turn On" action unless it already runs. From Android O it
     * uses startForegroundService, and only that path adds the onTime extra of 1.
     */
    private void flashes() {
        if (!isMyServiceRunning()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(new Intent(mContext, rsn_ManServce.class).setAction("Turn On").putExtra("onTime", 1));
            } else {
                mContext.startService(new Intent(mContext, rsn_ManServce.class).setAction("Turn On"));
            }
        }
    }

    /**
     * Finds rsn_ManServce by class name in the ActivityManager running-service list; a missing
     * manager or any exception counts as not running.
     */
    private boolean isMyServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (rsn_ManServce.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Also reassigns mpref to the same "Settings" file, and returns false when CALL_STATUS was
     * never written.
     */
    private boolean getCallStatus(Context context) {
        mpref = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return mpref.getBoolean("CALL_STATUS", false);
    }


    /**
     * Returns the battery charge as a whole percent, or 0 on any error.
     */
    public static int batteryLevel(Context context) {
        try {
            // A null receiver registers nothing; the call just returns the last sticky
            // ACTION_BATTERY_CHANGED intent, or null.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = 0;
            int scale = 0;
            if (batteryIntent != null) {
                level = batteryIntent.getIntExtra("level", 0);
                scale = batteryIntent.getIntExtra("scale", 100);
            }
            // Integer division truncates: level 45 of scale 100 gives 45, and level 150 of scale
            // 200 gives 75. With no intent, scale stays 0, the division throws and the catch
            // returns 0, so with battery_interval 5 a ringing call is then ignored.
            return (level * 100) / scale;
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Writes CALL_STATUS asynchronously with apply and keeps the editor in mSharedEditor.
     */
    private void setCallStatus(boolean callStatus, Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        this.mSharedEditor = edit;
        edit.putBoolean("CALL_STATUS", callStatus);
        this.mSharedEditor.apply();
    }

    /**
     * Before Android O the service is stopped with stopService; from O the "Turn Off" action is
     * sent with startService instead. Either way nothing is sent unless isMyServiceRunning finds
     * the service.
     */
    public void stopFlashBlinkService(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (isMyServiceRunning()) {
                    context.startService(new Intent(context, rsn_ManServce.class).setAction("Turn Off"));
                }
            } else if (isMyServiceRunning()) {
                context.stopService(new Intent(context, rsn_ManServce.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
