/*
 * Settings screen for the SMS flash pattern. Three seek bars set the on time, off time and flash
 * count; the on and off values are shown multiplied by 12. Each value is saved to the
 * "FlashOnCallFun" preferences (onTimeSMS, offTimeSMS, flashCount) when the user lifts the finger.
 * The test button starts rsn_MainServceSms with the current values, and a second tap or leaving
 * the screen stops it. testRun and the button label track whether a test runs; an EventBus
 * "Destroyed" message received between onStart and onStop resets both.
 */
package flashlight.call.message.alert.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import flashlight.call.message.alert.R;
import flashlight.call.message.alert.model.rsn_MessageEventMain1;
import flashlight.call.message.alert.services.rsn_MainServceSms;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class rsn_FlashSmsSetingsActivty extends AppCompatActivity {
    public int adcounter=0;
    int flashCount = 5;
    int offTime = 100;
    int onTime = 100;

    /**
     * One editor is shared by the three bar listeners; each release applies only the key it just
     * put.
     */
    public SharedPreferences.Editor prefEditor;
    SeekBar seekBarFlashes;
    SeekBar seekBarIn;
    SeekBar seekBarOff;
    TextView offTimeInterval;
    TextView onTimeInterval;
    TextView sms_flash_txt;
    TextView textViewTesting;



    /**
     * Set to 1 after this screen starts a test and 0 otherwise; it decides whether the next test
     * tap starts or stops.
     */
    public int testRun = 0;



    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_flsh_sms_sett);
        SharedPreferences _sharedPreferences = getSharedPreferences("FlashOnCallFun", MODE_PRIVATE);
        this.prefEditor = _sharedPreferences.edit();

        seekBarIn = findViewById(R.id.seekBar_on);
        seekBarOff = findViewById(R.id.seekBar_off);
        seekBarFlashes = findViewById(R.id.seekBarFlashes);
        textViewTesting = findViewById(R.id.tv_test_setting);

        offTimeInterval = findViewById(R.id.off_time_interval);
        onTimeInterval = findViewById(R.id.on_time_interval);
        sms_flash_txt = findViewById(R.id.sms_flash_txt);

        // The same defaults as rsn_MainServceSms (11, 11 and 5) replace the field initializers as
        // soon as the screen opens.
        this.onTime = _sharedPreferences.getInt("onTimeSMS", 11);
        this.offTime = _sharedPreferences.getInt("offTimeSMS", 11);
        this.flashCount = _sharedPreferences.getInt("flashCount", 5);
        // Progress is set before the listeners are attached, so no listener fires and the labels
        // are filled in by hand just below.
        this.seekBarIn.setProgress(this.onTime);
        this.seekBarOff.setProgress(this.offTime);
        this.seekBarFlashes.setProgress(this.flashCount);
        // Labels show the milliseconds the flash uses, progress × 12; for example, 30 shows as 360.
        this.onTimeInterval.setText(String.valueOf(this.onTime * 12));
        this.offTimeInterval.setText(String.valueOf(this.offTime * 12));
        this.sms_flash_txt.setText(String.valueOf(this.flashCount));

        this.seekBarIn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                rsn_FlashSmsSetingsActivty.this.onTime = progress;
                // While dragging, the label shows progress × 12 too; for example, 20 shows as 240.
                rsn_FlashSmsSetingsActivty.this.onTimeInterval.setText(String.valueOf(progress * 12));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                adcounter=adcounter+1;
            }

            // Only the release saves, and it stores the raw progress, not milliseconds: a bar left
            // at 20 is stored as 20 and shown as 240.
            public void onStopTrackingTouch(SeekBar seekBar) {
                rsn_FlashSmsSetingsActivty.this.prefEditor.putInt("onTimeSMS", rsn_FlashSmsSetingsActivty.this.onTime).apply();
            }
        });
        this.seekBarOff.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress_off, boolean fromUser) {
                rsn_FlashSmsSetingsActivty.this.offTime = progress_off;
                rsn_FlashSmsSetingsActivty.this.offTimeInterval.setText(String.valueOf(progress_off * 12));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                rsn_FlashSmsSetingsActivty.this.prefEditor.putInt("offTimeSMS", rsn_FlashSmsSetingsActivty.this.offTime).apply();
            }
        });
        this.seekBarFlashes.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress_flashC, boolean fromUser) {
                rsn_FlashSmsSetingsActivty.this.flashCount = progress_flashC;
                rsn_FlashSmsSetingsActivty.this.sms_flash_txt.setText(String.valueOf(progress_flashC));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Flash count is stored and sent as the raw progress, with no factor.
            public void onStopTrackingTouch(SeekBar seekBar) {
                rsn_FlashSmsSetingsActivty.this.prefEditor.putInt("flashCount", rsn_FlashSmsSetingsActivty.this.flashCount).apply();
            }
        });

        findViewById(R.id.testingSms).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A nonzero testRun means this tap stops the test. The label resets first, but
                // testRun goes back to 0 only when the service is found running.
                if (rsn_FlashSmsSetingsActivty.this.testRun != 0) {
                    try {
                        rsn_FlashSmsSetingsActivty.this.textViewTesting.setText("TEST SETTINGS");
                        if (rsn_FlashSmsSetingsActivty.this.isMyServiceRunning()) {
                            rsn_FlashSmsSetingsActivty.this.testRun = 0;
                            rsn_FlashSmsSetingsActivty.this.stopService(new Intent(rsn_FlashSmsSetingsActivty.this, rsn_MainServceSms.class).putExtra("onTime", rsn_FlashSmsSetingsActivty.this.onTime).putExtra("offTime", rsn_FlashSmsSetingsActivty.this.offTime).putExtra("flashCount", rsn_FlashSmsSetingsActivty.this.flashCount));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!rsn_FlashSmsSetingsActivty.this.isMyServiceRunning()) {
                    rsn_FlashSmsSetingsActivty.this.testRun = 1;
                    rsn_FlashSmsSetingsActivty.this.textViewTesting.setText("STOP TESTING");
                    // The service gets milliseconds: with the defaults 11, 11 and 5 it receives
                    // onTime 132, offTime 132 and flashCount 5.
                    rsn_FlashSmsSetingsActivty.this.startService(new Intent(rsn_FlashSmsSetingsActivty.this, rsn_MainServceSms.class).putExtra("onTime", rsn_FlashSmsSetingsActivty.this.onTime * 12).putExtra("offTime", rsn_FlashSmsSetingsActivty.this.offTime * 12).putExtra("flashCount", rsn_FlashSmsSetingsActivty.this.flashCount).setAction("Turn On"));
                }
            }
        });
    }

    /**
     * Same running check as the phone-state receiver, here for rsn_MainServceSms; no manager or an
     * exception counts as not running.
     */
    public boolean isMyServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (rsn_MainServceSms.class.getName().equals(service.service.getClassName())) {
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
     * Delivered on the main thread because it updates the label; any message other than
     * "Destroyed" is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(rsn_MessageEventMain1 event) {
        Log.d("onMessageEvent", "onMessageEvent: " + event.message);
        if (event.message.equals("Destroyed")) {
            this.testRun = 0;
            this.textViewTesting.setText("TEST SETTINGS");
        }
    }

    /**
     * Registration lasts only while the screen is started, so events sent while it is stopped are
     * lost; onPause has already reset the test state by then.
     */
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Leaving the screen always resets the label and testRun, and stops the service if it is
     * running.
     */
    public void onPause() {
        try {
            this.textViewTesting.setText("TEST SETTINGS");
            this.testRun = 0;
            if (isMyServiceRunning()) {
                stopService(new Intent(this, rsn_MainServceSms.class).putExtra("onTime", this.onTime).putExtra("offTime", this.offTime).putExtra("flashCount", this.flashCount));
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        super.onPause();
    }
}
