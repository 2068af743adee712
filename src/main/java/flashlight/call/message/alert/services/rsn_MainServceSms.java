/*
 * Blinks the torch a set number of times on a background AsyncTask and then stops itself.
 * onStartCommand takes the timings from intent extras when present, and otherwise from the
 * "FlashOnCallFun" preferences. It then builds a fresh torch helper and launches flashTask, whose
 * background call runs flashRunnable, which repeats blinkFlash flashCount times. onTime, offTime,
 * flashCount and flashTask are set on the main thread and read on the task's thread. onDestroy
 * posts a sticky "Destroyed" event, switches the torch off and cancels the task.
 */
package flashlight.call.message.alert.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import flashlight.call.message.alert.model.rsn_MessageEventMain1;
import flashlight.call.message.alert.utils.rsn_MainLntern;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class rsn_MainServceSms extends Service {
    boolean flag = true;
    int flashCount;
    flashTask flashTask;
    int offTime;
    int onTime;
    rsn_MainLntern rsnMainLntern;
    private SharedPreferences sharedPref;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            this.sharedPref = getSharedPreferences("FlashOnCallFun", MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override /* android.app.Service */
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Any action other than "Turn Off" goes on to read timings and start blinking; "Turn
            // Off" releases the torch helper and stops without starting a task.
            if (!intent.getAction().equals("Turn On")) {
                if (intent.getAction().equals("Turn Off")) {
                    this.rsnMainLntern.cleanup();
                    stopSelf();
                    return START_STICKY;
                }
            }
            if (intent.getExtras() == null) {
                // Without extras the stored times are scaled by 12 and used as milliseconds, so
                // the default 11 gives 132 ms lit and 132 ms dark; flashCount is used unscaled, 5
                // by default.
                this.onTime = this.sharedPref.getInt("onTimeSMS", 11) * 12;
                this.offTime = this.sharedPref.getInt("offTimeSMS", 11) * 12;
                this.flashCount = this.sharedPref.getInt("flashCount", 5);
                Log.d("FlashThreadsad", "FlashTsharedPrefhread: " + this.offTime + "         " + this.onTime + "      " + this.flashCount);
            } else {
                // Extras are used as they are, with no scaling; missing keys give 0 ms lit, 1 ms
                // dark and 5 blinks.
                this.onTime = intent.getIntExtra("onTime", 0);
                this.offTime = intent.getIntExtra("offTime", 1);
                this.flashCount = intent.getIntExtra("flashCount", 5);
                Log.d("FlashThreadsad", "FlashThreadsadgetExtras: " + this.offTime + "         " + this.onTime + "      " + this.flashCount);
            }
            // Created after the timings are read and before the task starts, because blinkFlash
            // switches the torch through it from the first blink.
            this.rsnMainLntern = new rsn_MainLntern(this);
            try {
                this.flashTask =new flashTask(this);
                this.flashTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Sticky, so the system may restart the service after killing it.
        return START_STICKY;
    }

    @Override /* android.app.Service */
    public void onDestroy() {
        try {
            // Posted sticky so that a subscriber registering after the service is gone still
            // receives the last event.
            EventBus.getDefault().postSticky(new rsn_MessageEventMain1("Destroyed"));
            this.rsnMainLntern.enableTorchMode(false);
            this.rsnMainLntern.cleanup();
            this.flag = false;
            if (this.flashTask != null) {
                // cancel(true) also interrupts the task's thread, so a blink asleep in onTime or
                // offTime wakes at once instead of finishing its wait.
                this.flashTask.cancel(true);
                this.flashTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Runs on the task's background thread; after the last blink it stops the service, and
     * onDestroy then switches the torch off.
     */
    public void flashRunnable() {
        try {
            Log.d("flashRunnable", "flashRunnable:      " + flashCount);
            // The task is checked before each blink, so a cancel from onDestroy, which also clears
            // the field, stops the loop between blinks.
            for (int i = 0; i < flashCount && flashTask != null && !flashTask.isCancelled(); i++) {
                Log.e("loop ", "" + i);
                blinkFlash();
            }
            stopSelf();
        } catch (Exception e) {
            // Any failure in the loop, such as the torch being unavailable, ends the sequence with
            // a toast, posted to the main thread because this one has no looper, and stops the
            // service.
            try {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(rsn_MainServceSms.this, "Camera is used by another app flash will not Blink", Toast.LENGTH_LONG).show();
                    }
                });
                stopSelf();
            } catch (Exception ex) {
                stopSelf();
            }
        }
    }

    /**
     * One blink is torch on, sleep onTime, torch off, sleep offTime. A thread reading its own
     * state sees RUNNABLE, so both state tests pass and both sleeps run.
     */
    public void blinkFlash() {
        rsnMainLntern.enableTorchMode(true);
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
                // interrupt flag, which the sleep cleared when it threw, is set again.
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
            // Interrupted while lit, or the switch-off failed: the same cleanup runs so the light
            // is not left on.
            if (rsnMainLntern != null) {
                rsnMainLntern.enableTorchMode(false);
                rsnMainLntern.cleanup();
            }
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Static and holding the service only weakly, so the running task keeps no strong reference to
     * the service.
     */
    public static class flashTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<rsn_MainServceSms> mainServiceWeakReference;

        flashTask(rsn_MainServceSms service) {
            mainServiceWeakReference = new WeakReference<>(service);
        }

        @Override
        public Void doInBackground(Void... aVoid) {
            mainServiceWeakReference.get().flashRunnable();
            return null;
        }
    }


}
