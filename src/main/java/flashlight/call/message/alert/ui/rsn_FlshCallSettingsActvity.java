/*
 * Lets the user set how long the call flash stays lit and how long it stays dark, with two seek
 * bars. onCreate reads the stored bar positions from the "FlashOnCallFun" preferences, places the
 * bars and labels, and then attaches listeners. Dragging a bar updates its field and label at
 * once, and releasing it writes the field through the editor kept in prefEditor. The fields carry
 * the latest position from onProgressChanged to onStopTrackingTouch.
 */
package flashlight.call.message.alert.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import flashlight.call.message.alert.R;

/**
 * Call flash timings, read by rsn_ManServce from "FlashOnCallFun" as "onTime" and "offTime".
 */
public class rsn_FlshCallSettingsActvity extends AppCompatActivity {
    /**
     * Last bar positions; onCreate overwrites them from preferences, so the initial 11 holds only
     * until then.
     */
    int offTime = 11;
    int onTime = 11;

    /**
     * Opened once in onCreate and shared by both release handlers; each release puts one key and
     * applies it.
     */
    public SharedPreferences.Editor prefEditor;
    SeekBar seekBarIn;
    SeekBar seekBarOff;
    TextView offTimeInterval;
    TextView onTimeInterval;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_flsh_call_sett);
        SharedPreferences _sharedPreferences = getSharedPreferences("FlashOnCallFun", MODE_PRIVATE);
        this.prefEditor = _sharedPreferences.edit();

        seekBarIn = findViewById(R.id.seekBar_on);
        seekBarOff = findViewById(R.id.seekBar_off);
        offTimeInterval = findViewById(R.id.off_time_interval);
        onTimeInterval = findViewById(R.id.on_time_interval);

        // The same default 11 as the service, which multiplies by 12 to get milliseconds.
        this.onTime = _sharedPreferences.getInt("onTime", 11);
        this.offTime = _sharedPreferences.getInt("offTime", 11);
        // The bars are set before their listeners are attached, so this does not run the change
        // handlers. A stored value above a bar's max is clamped on the bar, but the field and the
        // label keep the stored number.
        this.seekBarIn.setProgress(this.onTime);
        this.seekBarOff.setProgress(this.offTime);
        // Labels show the milliseconds the flash uses: progress × 12.
        this.onTimeInterval.setText(String.valueOf(this.onTime * 12));
        this.offTimeInterval.setText(String.valueOf(this.offTime * 12));

        this.seekBarIn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so a setProgress from code also updates the field and
                // label.
                rsn_FlshCallSettingsActvity.this.onTime = progress;
                rsn_FlshCallSettingsActvity.this.onTimeInterval.setText(String.valueOf(progress * 12));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // A setProgress with no release afterwards changes the label but leaves the preference
            // as it was.
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The raw progress is saved when the thumb is released.
                rsn_FlshCallSettingsActvity.this.prefEditor.putInt("onTime", rsn_FlshCallSettingsActvity.this.onTime).apply();
            }
        });
        this.seekBarOff.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress_off, boolean fromUser) {
                rsn_FlshCallSettingsActvity.this.offTime = progress_off;
                rsn_FlshCallSettingsActvity.this.offTimeInterval.setText(String.valueOf(progress_off * 12));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // As with the on bar: for example, releasing at 40 stores 40 under "offTime" while
                // the label reads 480.
                rsn_FlshCallSettingsActvity.this.prefEditor.putInt("offTime", rsn_FlshCallSettingsActvity.this.offTime).apply();
            }
        });
    }
}
