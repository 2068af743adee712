/*
 * Full-screen torch screen: each tap on the flash image toggles the torch through rsn_MainLntern,
 * swaps the background between flash1 (off) and flash2 (on) and plays a click. Camera permission
 * is tracked in grantedPerms. It is requested at creation with request code 20 and again from a
 * tap with code 30, and a grant under code 30 turns the torch on at once. onDestroy switches the
 * torch off and frees the torch helper and the player.
 */
package flashlight.call.message.alert.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import flashlight.call.message.alert.R;
import flashlight.call.message.alert.utils.rsn_MainLntern;

public class rsn_FlashLihtActivty extends AppCompatActivity {

    public LinearLayout flashchange;
    public boolean hasFlash;
    public boolean isFlashOn;
    ImageView imageViewFlash;
    MediaPlayer mp;
    rsn_MainLntern rsnMainLntern;
    /**
     * Camera permission state: 0 before any answer, 1 granted, 2 refused. Taps toggle the torch
     * only at 1 and otherwise ask again.
     */
    int grantedPerms = 0;




    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both must be set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_flash_light);
        rsnMainLntern = new rsn_MainLntern(this);
        // Devices without a camera flash get an error dialog on every tap instead of a toggle.
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.camera.flash");
        flashchange = findViewById(R.id.flashchange);
        imageViewFlash = findViewById(R.id.img_flash);
        // MediaPlayer.create returns null when the sound cannot be prepared, hence the null checks
        // before each use.
        mp = MediaPlayer.create(this, R.raw.click);


        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},20);
        }else {
            grantedPerms=1;
        }

        findViewById(R.id.img_flash).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without a flash the dialog ends the tap, so the torch steps below never run.
                if (!hasFlash) {
                    showAlertDialog();
                    return;
                }

                if (grantedPerms==1) {

                    if (mp!=null && mp.isPlaying()) {
                        mp.stop();
                    }

                    if (mp != null) {
                        mp.start();
                    }

                    // isFlashOn is the only record of the torch state, so it must change together
                    // with each enableTorchMode call and background swap.
                    if (!isFlashOn) {
                        rsnMainLntern.enableTorchMode(true);
                        isFlashOn = true;
                        flashchange.setBackgroundResource(R.drawable.flash2);
                        return;
                    }
                    rsnMainLntern.enableTorchMode(false);
                    isFlashOn = false;
                    flashchange.setBackgroundResource(R.drawable.flash1);
                }


                else{
                    // Code 30 marks a request made from a tap, so a grant turns the torch on
                    // without a second tap.
                    ActivityCompat.requestPermissions(rsn_FlashLihtActivty.this,new String[]{Manifest.permission.CAMERA},30);

                }

            }
        });
    }





    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("Sorry, your device does not support flash light");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result is read back with checkSelfPermission instead of grantResults, so a request
        // that ends without a grant counts as refused.
        if (requestCode==20){
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                grantedPerms=2;
            }else {
                grantedPerms=1;
            }
        }else if (requestCode==30){
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                grantedPerms=2;
            }else {
                grantedPerms=1;
                flashchange.setBackgroundResource(R.drawable.flash2);
                rsnMainLntern.enableTorchMode(true);
                isFlashOn = true;

            }

        }
    }




    /**
     * Exceptions here are caught so the player is still released and super.onDestroy always runs.
     */
    public void onDestroy() {
        try {
            rsnMainLntern.enableTorchMode(false);
            rsnMainLntern.cleanup();
            flashchange.setBackgroundResource(R.drawable.flash1);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
        }
        super.onDestroy();
    }
}
