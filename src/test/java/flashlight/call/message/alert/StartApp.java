/*
 * Drives a launch the way the launcher would and prints the visible text of each screen instead of
 * asserting. The splash screen is set up and the main looper is advanced three seconds. The intent
 * it then started is used to build the next activity by class name, so the printout follows
 * whichever screen the splash chose.
 */
package flashlight.call.message.alert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flashlight.call.message.alert.KCreativeSplashExit.Activities.SplashScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher would, under Robolectric, and prints the screens it shows.
 * Run by the README's start command; the plain test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        print(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Passing the intent to buildActivity keeps its extras; asSubclass throws a
        // ClassCastException if the named class is not an Activity.
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs anything the new screen posted during setup before it is printed.
        shadowOf(Looper.getMainLooper()).idle();
        print(home);
    }

    private static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first from the decor view: shown TextViews are printed in child order, buttons
     * included as TextView subclasses, and every ViewGroup is descended into.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
