/*
 * Blinks the torch in a repeating on/off pattern on a background AsyncTask, for up to 500 cycles.
 * Each start command except "Turn Off" reads "onTime" and "offTime" from the "FlashOnCallFun"
 * preferences. It then creates a fresh torch helper and launches flashTask, whose background call
 * runs flashRunnable and through it blinkFlash. When the start intent carries extras on Android O
 * or later, the service first goes to the foreground with an ongoing notification. onDestroy
 * switches the torch off and cancels the task, which the loop checks before every cycle.
 */
package flashlight.call.message.alert.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import flashlight.call.message.alert.R;
import flashlight.call.message.alert.utils.rsn_MainLntern;

import java.lang.ref.WeakReference;

public class rsn_ManServce extends Service {


    boolean flag = true;
    int offTime;
    int onTime;
    flashTask flashTask;
    rsn_MainLntern rsnMainLntern;
    private SharedPreferences sharedPref;

    public void onCreate() {
        sharedPref = getSharedPreferences("FlashOnCallFun", Context.MODE_PRIVATE);
        super.onCreate();
    }

    /**
     * On a sticky restart the intent is null, so both checks are skipped and blinking restarts
     * from the stored timings.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getAction() != null) {
                try {
                    // "Turn On" needs no branch of its own, because every other start goes on to
                    // read the timings and launch a task. "Turn Off" turns the torch off and stops
                    // the service without launching one.
                    if (intent.getAction().equals("Turn On")) {
                    } else if (intent.getAction().equals("Turn Off")) {
                        try {
                            rsnMainLntern.enableTorchMode(false);
                            rsnMainLntern.cleanup();
                            stopSelf();
                            return START_STICKY;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (intent.getExtras() != null) {
                try {
                    // Foreground promotion here needs a notification channel, which only exists
                    // from Android O.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startMyOwnForeground();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("FlashThreadsad", "FlashThreadsadgetExtras: " + offTime + "         " + onTime);
            }
        }
        // Stored values are scaled by 12 and used as milliseconds, so the default 11 gives 132 ms
        // lit and 132 ms dark. These keys are separate from the "onTimeSMS" and "offTimeSMS" keys
        // that the SMS blink service reads.
        onTime = sharedPref.getInt("onTime", 11) * 12;
        offTime = sharedPref.getInt("offTime", 11) * 12;
        // Created before the task starts, because blinkFlash switches the torch through it from
        // the first cycle.
        rsnMainLntern = new rsn_MainLntern(this);
        try {
            flashTask = new flashTask(rsn_ManServce.this);
            flashTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // The helper exists only after a start command, so a service destroyed before any
            // start skips the torch calls.
            if (rsnMainLntern != null) {
                rsnMainLntern.enableTorchMode(false);
                rsnMainLntern.cleanup();
                flag = false;
            }
            if (flashTask != null) {
                // cancel(true) also interrupts the task's thread, cutting short any sleep in
                // blinkFlash.
                flashTask.cancel(true);
                flashTask = null;
            }
        } catch (Exception e) {
            // If the shutdown above throws part-way, the torch helper is still released here.
            try {
                if (rsnMainLntern != null) {
                    rsnMainLntern.cleanup();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        try {
            // The channel id is the app's package name; creating a channel with an existing id
            // does not add another, so repeated starts reuse it.
            String NOTIFICATION_CHANNEL_ID = getApplicationContext().getPackageName();
            String channelName = "Flash Service ";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.mipmap.icon_test_black)
                    .setContentTitle(getResources().getString(R.string.app_name) + " Flash Service")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            // Notification id 3 keeps this ongoing notification shown while the service runs in
            // the foreground.
            startForeground(3, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each cycle lasts onTime plus offTime, so with the defaults 500 cycles take 500 × 264 ms,
     * about 132 seconds, after which the loop returns.
     */
    public void flashRunnable() {
        for (int i = 0; i < 500; i++) {
            try {
                // onDestroy cancels the task and clears the field, and either ends the loop.
                if (flashTask != null && !flashTask.isCancelled()) {
                    Log.e("loop ", "" + i);
                    blinkFlash();
                } else {
                    return;
                }
            } catch (Exception e) {
                // An exception ends the loop with a toast, posted to the main thread because this
                // one has no looper, and stops the service.
                try {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(rsn_ManServce.this, "Camera is used by another app flash will not Blink", Toast.LENGTH_LONG).show();
                        }
                    });
                    stopSelf();
                } catch (Exception ex) {
                    stopSelf();
                }
                return;
            }
        }

    }

    /**
     * One cycle is torch on, sleep onTime, torch off, sleep offTime. A thread reading its own
     * state sees RUNNABLE, so both sleeps run.
     */
    public void blinkFlash() {
        try {
            // A failure to switch on is logged and passed on to flashRunnable, which ends the loop.
            rsnMainLntern.enableTorchMode(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        try {
            if (Thread.currentThread().getState() != Thread.State.TIMED_WAITING) {
                // The torch stays lit for onTime and then stays dark for offTime.
                Thread.sleep(onTime);
                rsnMainLntern.enableTorchMode(false);
            }

            try {
                if (Thread.currentThread().getState() != Thread.State.TIMED_WAITING) {
                    Thread.sleep(offTime);
                }
            } catch (Exception e) {
                // Interrupted while dark: the torch is switched off and released, and the
                // interrupt flag, cleared when the sleep threw, is set again.
                e.printStackTrace();

                if (rsnMainLntern != null) {
                    rsnMainLntern.enableTorchMode(false);
                    rsnMainLntern.cleanup();
                }
                Log.e("Interrupt 2", e.toString());
                Thread.currentThread().interrupt();
                e.printStackTrace();

            }

        } catch (Exception e) {
            // Interrupted while lit: the same cleanup, wrapped so that a failure in it cannot
            // escape blinkFlash.
            try {
                if (rsnMainLntern != null) {
                    rsnMainLntern.enableTorchMode(false);
                    rsnMainLntern.cleanup();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    /**
     * Static and holding the service only weakly, so the running task keeps no strong reference to
     * the service.
     */
    public static class flashTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<rsn_ManServce> mainServiceWeakReference;

        flashTask(rsn_ManServce service) {
            mainServiceWeakReference = new WeakReference<>(service);
        }

        @Override
        public Void doInBackground(Void... aVoid) {
            mainServiceWeakReference.get().flashRunnable();
            return null;
        }
    }
}
