/*
 * Robolectric tests of the message flash. The notification listener starts rsn_MainServceSms only
 * for the default SMS app. The service blinks a set number of times or stops early on "Turn Off".
 * The SMS timings screen saves its bars, starts a test run and reacts to the service's "Destroyed"
 * event. Timings are kept in "FlashOnCallFun" under the SMS-suffixed keys next to "flashCount".
 * setUp adds a camera with a flash and clears sticky EventBus events, so a "Destroyed" event left
 * by one test is not read by the next.
 */
package flashlight.call.message.alert.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.SeekBar;
import android.widget.TextView;

import flashlight.call.message.alert.R;
import flashlight.call.message.alert.model.rsn_MessageEventMain1;
import flashlight.call.message.alert.ui.FlashLihtActivtyTest;
import flashlight.call.message.alert.ui.rsn_FlashSmsSetingsActivty;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
public class SmsFlashTest {
    private Application app;
    private SharedPreferences timings;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        timings = app.getSharedPreferences("FlashOnCallFun", 0);
        FlashLihtActivtyTest.addCamera(app, true);
        EventBus.getDefault().removeAllStickyEvents();
    }

    private StatusBarNotification notification(String pkg) {
        // A posted notification from pkg, with pkg also as its op package, id 1, an empty
        // Notification and the current user; the other fields are null or zero.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, new Notification(), Process.myUserHandle(), null, 0);
    }

    @Test
    public void onlyTheDefaultSmsAppStartsTheFlash() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        rsn_ManNotificationServce listener = Robolectric.setupService(rsn_ManNotificationServce.class);
        SharedPreferences settings = app.getSharedPreferences("Settings", 0);
        // With Fnsms at 0, even the default SMS app starts nothing.
        settings.edit().putInt("Fnsms", 0).commit();
        listener.onNotificationPosted(notification("com.example.sms"));
        assertNull(shadowOf(app).getNextStartedService());

        settings.edit().putInt("Fnsms", 1).commit();
        // With Fnsms on, a package other than the default SMS app still starts nothing.
        listener.onNotificationPosted(notification("com.example.chat"));
        assertNull(shadowOf(app).getNextStartedService());

        listener.onNotificationPosted(notification("com.example.sms"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(rsn_MainServceSms.class.getName(), start.getComponent().getClassName());
        assertEquals("Turn On", start.getAction());
    }

    @Test
    public void serviceBlinksItsCountThenStopsAndSaysDestroyed() throws Exception {
        // Lit for 300 ms, dark for 12 ms, twice.
        timings.edit().putInt("onTimeSMS", 25).putInt("offTimeSMS", 1).putInt("flashCount", 2).commit();
        // Built with a "Turn On" intent, so the service starts blinking right away.
        ServiceController<rsn_MainServceSms> controller = Robolectric.buildService(rsn_MainServceSms.class,
                new Intent().setAction("Turn On")).create().startCommand(0, 1);
        // The torch is seen lit at least once; then awaitTasks waits for both blinks, about 2 ×
        // (300 + 12) ms.
        CallFlashTest.awaitTorch(app);
        CallFlashTest.awaitTasks();
        // Once the count runs out, the service stops itself without any "Turn Off".
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        controller.destroy();
        // Destroying the service posts a sticky rsn_MessageEventMain1 with "Destroyed", which is
        // read here, and leaves the torch off.
        assertEquals("Destroyed", EventBus.getDefault().getStickyEvent(rsn_MessageEventMain1.class).message);
        assertFalse(FlashLihtActivtyTest.torch(app));
    }

    @Test
    public void turnOffEndsTheBlinkingAtOnce() throws Exception {
        // Lit for 12 s, longer than awaitTasks waits, so only "Turn Off" ending this task passes.
        timings.edit().putInt("onTimeSMS", 1000).commit();
        ServiceController<rsn_MainServceSms> controller = Robolectric.buildService(rsn_MainServceSms.class,
                new Intent().setAction("Turn On")).create().startCommand(0, 1);
        CallFlashTest.awaitTorch(app);
        // Sent while the 12 s lit phase is still running; the service must stop itself.
        controller.withIntent(new Intent().setAction("Turn Off")).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // awaitTasks passing within its 10 s shows that the blink task ended early.
        CallFlashTest.awaitTasks();
        assertFalse(FlashLihtActivtyTest.torch(app));
    }

    @Test
    public void timingsScreenTestsAndSavesItsSettings() {
        ActivityController<rsn_FlashSmsSetingsActivty> controller = Robolectric.buildActivity(rsn_FlashSmsSetingsActivty.class).setup();
        rsn_FlashSmsSetingsActivty activity = controller.get();
        TextView onLabel = activity.findViewById(R.id.on_time_interval);
        // Both labels show 132, the default 11 × 12.
        assertEquals("132", onLabel.getText().toString());
        assertEquals("132", ((TextView) activity.findViewById(R.id.off_time_interval)).getText().toString());

        SeekBar on = activity.findViewById(R.id.seekBar_on);
        on.setProgress(20);
        // Releasing saves 20 under onTimeSMS, and the label reads 240.
        shadowOf(on).getOnSeekBarChangeListener().onStopTrackingTouch(on);
        assertEquals("240", onLabel.getText().toString());
        assertEquals(20, timings.getInt("onTimeSMS", -1));

        TextView button = activity.findViewById(R.id.tv_test_setting);
        // The test button starts the service with the screen's values in milliseconds: on 20 × 12
        // = 240, off the default 132, and a flash count of 5. The button text switches to its stop
        // wording.
        activity.findViewById(R.id.testingSms).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("Turn On", start.getAction());
        assertEquals(240, start.getIntExtra("onTime", 0));
        assertEquals(132, start.getIntExtra("offTime", 0));
        assertEquals(5, start.getIntExtra("flashCount", 0));
        assertEquals("STOP TESTING", button.getText().toString());

        // Posting "Destroyed" the way the service does resets the button text, so the screen must
        // be subscribed to this event while it is shown.
        EventBus.getDefault().post(new rsn_MessageEventMain1("Destroyed"));
        assertEquals("TEST SETTINGS", button.getText().toString());

        CallFlashTest.running(app, rsn_MainServceSms.class);
        // With the service reported as running, pausing and stopping the screen must stop the
        // service.
        controller.pause().stop();
        assertEquals(rsn_MainServceSms.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
