/*
 * Robolectric tests of the settings screen rsn_SetingsActivity. Its switches, ringer-mode rows and
 * battery dialog write the "Settings" preferences and show what they wrote. The SMS switch sends
 * the user to the system notification-access screen when access is missing. Two rows open the
 * timings screens. open() grants the camera and phone-state permissions before setup, so the
 * screen starts without asking for them.
 */
package flashlight.call.message.alert.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import flashlight.call.message.alert.R;
import flashlight.call.message.alert.services.rsn_ManNotificationServce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SetingsActivityTest {

    private rsn_SetingsActivity open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(rsn_SetingsActivity.class).setup().get();
    }

    private SharedPreferences settings(Activity activity) {
        // Mode 0 is MODE_PRIVATE; the call flash tests write this same file.
        return activity.getSharedPreferences("Settings", 0);
    }

    @Test
    public void userChoicesAreStoredAndShown() {
        rsn_SetingsActivity activity = open();
        SwitchButton call = activity.findViewById(R.id.switchCall);
        // The call switch starts on; one click turns it off and stores Fncall 0.
        assertTrue(call.isChecked());
        call.performClick();
        assertFalse(call.isChecked());
        assertEquals(0, settings(activity).getInt("Fncall", -1));

        // The default mode string is "NVS"; clicking the vibrate row drops V, stores "NS" and
        // shows the unchecked image.
        assertEquals("NVS", settings(activity).getString("sms_mode", null));
        activity.findViewById(R.id.rel_vibrate).performClick();
        assertEquals("NS", settings(activity).getString("sms_mode", null));
        ImageView vibrate = activity.findViewById(R.id.chk_vibrate);
        assertEquals(R.drawable.uncheck, shadowOf(vibrate.getDrawable()).getCreatedFromResId());

        TextView label = activity.findViewById(R.id.txt_battery_threshold);
        // The default threshold is 5, shown with a space before the % sign.
        assertEquals("5 %", label.getText().toString());
        activity.findViewById(R.id.rel_top3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(40);
        dialog.findViewById(R.id.ok_setting).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(40, settings(activity).getInt("battery_interval", -1));
        assertEquals("40 %", label.getText().toString());
    }

    @Test
    public void smsFlashWithoutAccessOpensSystemScreenAndSavesOffOnReturn() {
        rsn_SetingsActivity activity = open();
        SwitchButton sms = activity.findViewById(R.id.switchSMS);
        assertFalse(sms.isChecked());
        // Without listener access, the click opens the notification-listener settings for a result
        // with request code 444 instead of saving.
        sms.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", request.intent.getAction());
        assertEquals(444, request.requestCode);

        // Coming back cancelled, still without access, leaves the switch off and stores Fnsms 0.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(sms.isChecked());
        assertEquals(0, settings(activity).getInt("Fnsms", -1));
    }

    @Test
    public void smsFlashWithAccessIsSavedStraightAway() {
        rsn_SetingsActivity activity = open();
        // Lists the app's listener in the secure setting for enabled notification listeners, which
        // the screen takes as access being granted.
        Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(activity, rsn_ManNotificationServce.class).flattenToString());
        SwitchButton sms = activity.findViewById(R.id.switchSMS);
        sms.performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(sms.isChecked());
        assertEquals(1, settings(activity).getInt("Fnsms", -1));
    }

    @Test
    public void lockedSwitchShowsWhatWasSavedWhenReopened() {
        rsn_SetingsActivity activity = open();
        SwitchButton locked = activity.findViewById(R.id.switch_locked);
        assertFalse(locked.isChecked());
        // The locked switch starts off, and a click stores FnLock 0; a screen opened later shows
        // the switch on, so 0 means on for this key.
        locked.performClick();
        assertEquals(0, settings(activity).getInt("FnLock", -1));

        SwitchButton reopened = open().findViewById(R.id.switch_locked);
        assertTrue(reopened.isChecked());
    }

    @Test
    public void timingRowsOpenTheirScreens() {
        rsn_SetingsActivity activity = open();
        // The calls row opens the call timings screen, and the sms row opens the SMS one.
        activity.findViewById(R.id.txt_calls).performClick();
        assertEquals(rsn_FlshCallSettingsActvity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.txt_sms).performClick();
        assertEquals(rsn_FlashSmsSetingsActivty.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
