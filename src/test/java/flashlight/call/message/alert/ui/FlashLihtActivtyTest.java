/*
 * Robolectric tests of the flashlight screen rsn_FlashLihtActivty. Taps toggle the torch, the
 * background drawable and a click sound, and leaving the screen turns the torch off. A missing
 * camera permission is asked for first, and a device without a flash shows an error dialog. The
 * static helpers addCamera and torch also set up and read the fake camera for the service tests.
 * setUp registers the click sound's raw resource with the shadow media player so the player can
 * load it.
 */
package flashlight.call.message.alert.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;

import flashlight.call.message.alert.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FlashLihtActivtyTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // MediaInfo(300, 0) describes a 300 ms sound with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.click),
                new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Adds camera "0", its torch off, with or without a flash, and says whether the device has one. */
    public static void addCamera(Context context, boolean flash) throws Exception {
        // Flash availability is set both on the camera characteristics and as a package-manager
        // feature, so either way of checking gives the same answer.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", characteristics);
        // The torch starts off, so torch() reads false until something lights it.
        cameraManager.setTorchMode("0", false);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
    }

    public static boolean torch(Context context) {
        // Reads the shadow's torch state for camera "0", the only id addCamera adds.
        return shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).getTorchMode("0");
    }

    private int background(rsn_FlashLihtActivty activity) {
        // Gives the resource id the background drawable was made from: flash1 while off, flash2
        // while lit.
        return shadowOf(activity.findViewById(R.id.flashchange).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tapsSwitchTheTorchAndLeavingTurnsItOff() throws Exception {
        addCamera(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<rsn_FlashLihtActivty> controller = Robolectric.buildActivity(rsn_FlashLihtActivty.class).setup();
        rsn_FlashLihtActivty activity = controller.get();
        View flash = activity.findViewById(R.id.img_flash);

        // The first tap lights the torch, shows flash2 and plays the sound; the second tap turns
        // it off and shows flash1.
        flash.performClick();
        assertTrue(torch(app));
        assertEquals(R.drawable.flash2, background(activity));
        assertTrue(activity.mp.isPlaying());

        flash.performClick();
        assertFalse(torch(app));
        assertEquals(R.drawable.flash1, background(activity));

        // The torch is lit again, and the full teardown must switch it off.
        flash.performClick();
        controller.pause().stop().destroy();
        assertFalse(torch(app));
    }

    @Test
    public void withoutPermissionATapAsksAndGrantingLightsTheTorch() throws Exception {
        addCamera(app, true);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        rsn_FlashLihtActivty activity = Robolectric.buildActivity(rsn_FlashLihtActivty.class).setup().get();
        // Request code 20 is asked on opening; a tap without the permission asks again with 30 and
        // lights nothing.
        assertEquals(20, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.findViewById(R.id.img_flash).performClick();
        assertEquals(30, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(torch(app));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Answering request 30 with a grant lights the torch, just as the tap would have.
        activity.onRequestPermissionsResult(30, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(torch(app));
        assertEquals(R.drawable.flash2, background(activity));
    }

    @Test
    public void withoutFlashATapShowsTheErrorAndLightsNothing() throws Exception {
        addCamera(app, false);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        rsn_FlashLihtActivty activity = Robolectric.buildActivity(rsn_FlashLihtActivty.class).setup().get();

        activity.findViewById(R.id.img_flash).performClick();
        // Without a flash the tap opens an error dialog, and the background stays flash1.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(torch(app));
        assertEquals(R.drawable.flash1, background(activity));
    }

    @Test
    public void leavingWithoutTheClickSoundStillWorks() throws Exception {
        // Resetting drops the media info added in setUp, so the click sound has nothing to load;
        // the torch must still light and go off at teardown.
        ShadowMediaPlayer.resetStaticState();
        addCamera(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<rsn_FlashLihtActivty> controller = Robolectric.buildActivity(rsn_FlashLihtActivty.class).setup();
        controller.get().findViewById(R.id.img_flash).performClick();
        assertTrue(torch(app));
        controller.pause().stop().destroy();
        assertFalse(torch(app));
    }
}
