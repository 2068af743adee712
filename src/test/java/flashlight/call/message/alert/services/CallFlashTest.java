/*
 * Robolectric tests of the call flash: the timings screen, the path from a phone-state broadcast
 * to rsn_ManServce lighting the torch and later stopping, and the settings in the "Settings"
 * preferences that block a start. setUp gives every test camera "0" with a flash and a battery at
 * 50 %. phoneState sends the broadcast, drains the main looper so receivers run, and returns the
 * next service start, or null if there is none. The static helpers awaitTasks, awaitTorch and
 * running are shared with SmsFlashTest.
 */
package flashlight.call.message.alert.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;
import android.widget.TextView;

import flashlight.call.message.alert.R;
import flashlight.call.message.alert.ui.FlashLihtActivtyTest;
import flashlight.call.message.alert.ui.rsn_FlshCallSettingsActvity;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CallFlashTest {
    private Application app;
    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE; the settings screen tests read this same file.
        settings = app.getSharedPreferences("Settings", 0);
        FlashLihtActivtyTest.addCamera(app, true);
        battery(50);
    }

    private void battery(int level) {
        // Sent as sticky, so a later registration for battery changes gets this value at once;
        // level over scale gives the percentage, for example 50 / 100 = 50 %.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
    }

    private Intent phoneState(String state) {
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", state));
        // Broadcast receivers run on the main looper, so it is idled before the started service is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    /** Waits until every AsyncTask queued so far has finished. */
    static void awaitTasks() throws InterruptedException {
        // The serial executor runs tasks one at a time in queue order, so the countdown runs only
        // after every task queued before it. A task that is still running after 10 s fails the
        // assert.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** Waits until the torch is lit. */
    static void awaitTorch(Context context) throws InterruptedException {
        // The torch is switched from a background task, so this polls every 5 ms for up to 5 s;
        // the final assert fails if the torch never lights.
        long end = System.currentTimeMillis() + 5000;
        while (!FlashLihtActivtyTest.torch(context) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue(FlashLihtActivtyTest.torch(context));
    }

    /** Makes the system report the service as running. */
    static void running(Context context, Class<?> service) {
        // Replaces the whole running-services list with this one entry, so a check for whether the
        // service runs finds it and nothing else.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, service);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    @Test
    public void timingsScreenSavesItsBars() {
        rsn_FlshCallSettingsActvity activity = Robolectric.buildActivity(rsn_FlshCallSettingsActvity.class).setup().get();
        TextView onLabel = activity.findViewById(R.id.on_time_interval);
        // 132 is the default 11 times 12.
        assertEquals("132", onLabel.getText().toString());
        SeekBar on = activity.findViewById(R.id.seekBar_on);
        SeekBar off = activity.findViewById(R.id.seekBar_off);
        on.setProgress(20);
        // setProgress alone runs only the change handler, so the release is called by hand to save
        // the value.
        shadowOf(on).getOnSeekBarChangeListener().onStopTrackingTouch(on);
        off.setProgress(40);
        shadowOf(off).getOnSeekBarChangeListener().onStopTrackingTouch(off);

        // 20 × 12 = 240 and 40 × 12 = 480, while the preferences hold the raw 20 and 40.
        assertEquals("240", onLabel.getText().toString());
        assertEquals("480", ((TextView) activity.findViewById(R.id.off_time_interval)).getText().toString());
        SharedPreferences timings = app.getSharedPreferences("FlashOnCallFun", 0);
        assertEquals(20, timings.getInt("onTime", -1));
        assertEquals(40, timings.getInt("offTime", -1));
    }

    @Test
    public void ringingBlinksTheTorchUntilTheCallEnds() throws Exception {
        // Lit for 12 s, longer than awaitTasks waits, so only "Turn Off" ending this task passes.
        app.getSharedPreferences("FlashOnCallFun", 0).edit().putInt("onTime", 1000).putInt("offTime", 1).commit();
        Intent start = phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(rsn_ManServce.class.getName(), start.getComponent().getClassName());
        assertEquals("Turn On", start.getAction());
        // Only the foreground start sends this extra.
        assertEquals(1, start.getIntExtra("onTime", 0));

        // Flags 0 and start id 1; the broadcast's intent is delivered as if the system had started
        // the service with it.
        ServiceController<rsn_ManServce> controller = Robolectric.buildService(rsn_ManServce.class, start).create().startCommand(0, 1);
        rsn_ManServce service = controller.get();
        // Notification id 3 shows that the service went to the foreground.
        assertEquals(3, shadowOf(service).getLastForegroundNotificationId());
        awaitTorch(app);

        // The service is reported as running before the idle state is sent, and the test then
        // expects a "Turn Off" start.
        running(app, rsn_ManServce.class);
        Intent stop = phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals("Turn Off", stop.getAction());
        controller.withIntent(stop).startCommand(0, 2);
        // The "Turn Off" command must make the service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        // Waits for the blink task to end, after which the torch must be off.
        awaitTasks();
        assertFalse(FlashLihtActivtyTest.torch(app));
    }

    @Test
    public void batteryAtTheThresholdStartsNothing() {
        // The threshold and the battery are both 30 %, and nothing may start, so a battery level
        // equal to the threshold counts as too low.
        settings.edit().putInt("battery_interval", 30).commit();
        battery(30);
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
    }

    @Test
    public void ringerModeLeftOutStartsNothing() {
        // The mode string lacks S and the ringer is silent, so a ringing call must start nothing.
        settings.edit().putString("sms_mode", "NV").commit();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
    }

    @Test
    public void onlyWhenLockedFlashesOnlyWhileTheKeyguardShows() {
        // FnLock 0 turns on the locked-only rule, and with the keyguard not showing nothing
        // starts.
        settings.edit().putInt("FnLock", 0).commit();
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        // Restricted input mode is how the shadow keyguard reports that the lock screen is
        // showing.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        settings.edit().putInt("Fncall", 0).commit();
        // Fncall 0 blocks the start even while the screen is locked; setting it back to 1 lets the
        // service start.
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        settings.edit().putInt("Fncall", 1).commit();
        assertEquals(rsn_ManServce.class.getName(), phoneState(TelephonyManager.EXTRA_STATE_RINGING).getComponent().getClassName());
    }
}
