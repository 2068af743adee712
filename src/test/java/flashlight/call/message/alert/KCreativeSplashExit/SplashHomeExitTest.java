/*
 * Robolectric tests of the launch path. The splash screen hands over to the home screen after
 * three seconds. The home screen's buttons and app grid start the expected screens. The back
 * button's exit dialog can be dismissed, or confirmed through to the thank-you screen. Each test
 * builds its activity fresh and reads started intents from the activity's shadow, which hands them
 * out one per call in start order.
 */
package flashlight.call.message.alert.KCreativeSplashExit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import flashlight.call.message.alert.KCreativeSplashExit.Activities.SplashScreen;
import flashlight.call.message.alert.KCreativeSplashExit.Activities.Splashactivity;
import flashlight.call.message.alert.KCreativeSplashExit.Activities.ThankyouActivity;
import flashlight.call.message.alert.R;
import flashlight.call.message.alert.ui.rsn_FlashLihtActivty;
import flashlight.call.message.alert.ui.rsn_SetingsActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashHomeExitTest {

    /**
     * Takes the next intent the activity started and returns its target class name; it throws a
     * NullPointerException if nothing was started.
     */
    private String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensTheHomeScreenAfterThreeSeconds() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The main looper's clock moves 2.9 s and then 0.1 s more, which pins the hand-off to the
        // 3 s mark: nothing has happened before it, and the start and finish have happened at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Splashactivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeScreenOpensTheFeaturesAndListsApps() {
        // setup() runs create, start and resume, so the click listeners set in onCreate are live.
        Splashactivity home = Robolectric.buildActivity(Splashactivity.class).setup().get();
        home.findViewById(R.id.btn_flashlight).performClick();
        assertEquals(rsn_FlashLihtActivty.class.getName(), started(home));
        home.findViewById(R.id.btn_settings).performClick();
        // The first click's intent was already taken by started, so this assertion sees the
        // settings intent.
        assertEquals(rsn_SetingsActivity.class.getName(), started(home));

        GridView grid = home.findViewById(R.id.grid_apps);
        // The count, names, colours and link checked here come from the test build's resources:
        // two apps, "Torch" and "Alerts".
        assertEquals(2, grid.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh item view for each position.
        View first = grid.getAdapter().getView(0, null, grid);
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("Torch", ((TextView) first.findViewById(R.id.txtname)).getText().toString());
        assertEquals("Alerts", ((TextView) second.findViewById(R.id.txtname)).getText().toString());
        assertEquals(Color.parseColor("#4D4ADD"), ((ColorDrawable) first.findViewById(R.id.setcolor).getBackground()).getColor());
        assertEquals(Color.parseColor("#F9661F"), ((ColorDrawable) second.findViewById(R.id.setcolor).getBackground()).getColor());

        // Clicking position 1 makes the listener open link.get(1), the second app_links entry.
        grid.performItemClick(second, 1, 1);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/apps/alerts", view.getDataString());
    }

    @Test
    public void backAsksThenYesThanksAndOkClosesTheApp() {
        Splashactivity home = Robolectric.buildActivity(Splashactivity.class).setup().get();
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Backing out of the dialog only dismisses it: the activity neither finishes nor starts a
        // screen.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());

        // The dialog is opened again and the newest one is fetched, because the first was
        // dismissed.
        home.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_yes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(ThankyouActivity.class.getName(), started(home));

        // Robolectric does not launch the started intent, so the thank-you screen is built
        // separately; its ok button must finish it.
        ThankyouActivity thanks = Robolectric.buildActivity(ThankyouActivity.class).setup().get();
        thanks.findViewById(R.id.ok).performClick();
        assertTrue(thanks.isFinishing());
    }
}
