/*
 * Settings screen that turns flash alerts for calls, SMS and the locked state on or off, picks
 * which of three modes (normal, vibrate, silent) apply to SMS, and sets a battery percentage
 * threshold. Everything is kept in the private "Settings" preferences. onCreate first reads the
 * stored values into fields and switch states, then attaches the listeners, so loading never
 * writes anything back. Each switch change, mode tap and seekbar move saves its value at once with
 * apply(). Turning SMS on needs notification access for rsn_ManNotificationServce; if access is
 * missing, the system listener settings open and onActivityResult decides the final SMS value.
 */
package flashlight.call.message.alert.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.kyleduo.switchbutton.SwitchButton;

import flashlight.call.message.alert.R;
import flashlight.call.message.alert.services.rsn_ManNotificationServce;

public class rsn_SetingsActivity extends AppCompatActivity {
    /**
     * Three on/off switches. initGerneralSettings sets their checked state from preferences before
     * initSwitches adds their listeners.
     */
    SwitchButton switchButtonCall, switchButtonSms, switchButtonLocked;
    /**
     * The "Settings" preferences file. Every write makes a fresh editor and calls apply(), so each
     * change is saved asynchronously on its own.
     */
    SharedPreferences mpref;
    SharedPreferences.Editor mSharedEditor;
    /**
     * Check-mark images for the three modes. They only show state; the taps are handled by the
     * surrounding rel_* rows.
     */
    ImageView sw_normal, sw_vibrate, sw_silent;
    /**
     * Current mode code, a combination of N, V and S in that order, or an empty string when no
     * mode is chosen.
     */
    String mode;
    /**
     * Battery threshold in percent. The 15 here is replaced by initFlashSettings, which reads
     * "battery_interval" with a default of 5.
     */
    int batteryprogress = 15;
    TextView txtBatteryPercent;
    /**
     * Holds the most recently created seekbar dialog so the OK button can dismiss it.
     */
    AlertDialog alertDialogSeekbar;
    RelativeLayout nativeAdContainer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Asks for phone-state and camera access together if either one is missing.
        // requestPermissions does not wait for the answer, so the rest of the screen loads either
        // way.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA}, 20);
        }

        // Must be opened before initGerneralSettings, which reads from it to set the switches.
        mpref = getSharedPreferences("Settings", MODE_PRIVATE);
        switchButtonCall = findViewById(R.id.switchCall);
        switchButtonSms = findViewById(R.id.switchSMS);
        switchButtonLocked = findViewById(R.id.switch_locked);
        txtBatteryPercent = findViewById(R.id.txt_battery_threshold);


        // Runs before any checked-change listener exists, so the setChecked calls inside only
        // restore saved state and save nothing.
        initGerneralSettings();
        sw_normal = findViewById(R.id.chk_normal);
        sw_vibrate = findViewById(R.id.chk_vibrate);
        sw_silent = findViewById(R.id.chk_silent);
        findViewById(R.id.rel_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                normalMode();
            }
        });

        findViewById(R.id.rel_silent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                silentMode();
            }
        });

        findViewById(R.id.rel_vibrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateMode();
            }
        });
        findViewById(R.id.txt_calls).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(rsn_SetingsActivity.this, rsn_FlshCallSettingsActvity.class));
            }
        });
        findViewById(R.id.txt_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(rsn_SetingsActivity.this, rsn_FlashSmsSetingsActivty.class));
            }
        });
        // The battery row opens the threshold dialog.
        findViewById(R.id.rel_top3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekBarDialogue();
            }
        });

        // Order matters. initSwitches colours the switches from the state just restored, and
        // initModeSettings needs sw_normal, sw_vibrate and sw_silent, which are found above.
        initSwitches(); //it will init switches button
        initFlashSettings();
        initModeSettings();
    }

    /**
     * Colours each switch green with a white thumb when on and red when off. It does this first
     * from the current state, then again on every change, where the listeners also save the new
     * value.
     */
    private void initSwitches() {
        if (switchButtonCall.isChecked()) {
            switchButtonCall.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.green)));
            switchButtonCall.setThumbColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));

        } else {
            switchButtonCall.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.red)));
        }

        if (switchButtonSms.isChecked()) {
            switchButtonSms.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.green)));
            switchButtonSms.setThumbColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));


        } else {
            switchButtonSms.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.red)));
        }


        if (switchButtonLocked.isChecked()) {
            switchButtonLocked.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.green)));
            switchButtonLocked.setThumbColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        } else {
            switchButtonLocked.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.red)));
        }


        switchButtonCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // flashcall flips the saved call value using the field rather than b. This only
                // stays correct because initGerneralSettings set the switch and call to match.
                flashcall(); //  WHEN CLICK ON SWITCHES WE CALLING flash call Fucntion
                if (b) {
                    switchButtonCall.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.green)));
                    switchButtonCall.setThumbColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));


                } else {
                    switchButtonCall.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.red)));
                }
            }
        });



        switchButtonSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Android keeps the enabled notification listeners as one string of flattened
                // component names, and this check is a plain substring search for this app's
                // service.
                String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
                boolean enabled = flat != null && flat
                        .contains(new ComponentName(rsn_SetingsActivity.this, rsn_ManNotificationServce.class).flattenToString());

                clickCount++;
                if (b) {
                    switchButtonSms.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.green)));
                    switchButtonSms.setThumbColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));

                    if (!enabled) {
                        // ask the user to grant notification access first
                        Intent localIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        // Nothing is saved yet. The switch shows on, but "Fnsms" is written in
                        // onActivityResult once the access state is known.
                        startActivityForResult(localIntent, 444);
                    } else {
                        sms = 1;
                        switchButtonSms.setChecked(true);
                        mSharedEditor = mpref.edit();
                        mSharedEditor.putInt("Fnsms", sms);
                        mSharedEditor.apply();
                    }

                } else {
                    // Turning off needs no access check; 0 is saved right away.
                    sms = 0;
                    switchButtonSms.setChecked(false);
                    mSharedEditor = mpref.edit();
                    mSharedEditor.putInt("Fnsms", sms);
                    mSharedEditor.apply();
                    switchButtonSms.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.red)));
                }
            }
        });


        switchButtonLocked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    switchButtonLocked.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.green)));
                    switchButtonLocked.setThumbColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                    // Stored the other way round: on saves 0 and off saves 1, which matches how
                    // initGerneralSettings reads "FnLock".
                    lock = 0;
                    switchButtonLocked.setChecked(true);
                    mSharedEditor = mpref.edit();
                    mSharedEditor.putInt("FnLock", lock);
                    mSharedEditor.apply();
                } else {
                    lock = 1;
                    switchButtonLocked.setChecked(false);
                    mSharedEditor = mpref.edit();
                    mSharedEditor.putInt("FnLock", lock);
                    mSharedEditor.apply();
                    switchButtonLocked.setBackColor(ColorStateList.valueOf(getResources().getColor(R.color.red)));

                }
            }
        });

    }


    /**
     * In-memory copies of the saved flags. call and sms use 1 for on, lock uses 0 for on.
     */
    int call = 0, sms = 0, not = 0, lock = 0, clickCount = 0;
    Boolean isNormal = false, isVibrate = false, isSilent = false;   //declare and intilization of boolean

    /**
     * Toggles from the field, not from the switch. With call at 1 it saves 0 and unchecks the
     * switch; with call at 0 it saves 1 and checks it.
     */
    public void flashcall() {
        clickCount++;
        if (call == 0) {
            call = 1;
            switchButtonCall.setChecked(true);
            mSharedEditor = mpref.edit();
            mSharedEditor.putInt("Fncall", call);
            mSharedEditor.apply();
        } else {
            call = 0;
            switchButtonCall.setChecked(false);
            mSharedEditor = mpref.edit();
            mSharedEditor.putInt("Fncall", call);
            mSharedEditor.apply();
        }
    }

    /**
     * Each mode method flips its flag, swaps the check image and then saves the combined code
     * through updateModes; the vibrate and silent methods work the same way.
     */
    public void normalMode() { //this has the code for normal mode
        clickCount++;
        if (isNormal) {
            sw_normal.setImageResource(R.drawable.uncheck);
            isNormal = false;
        } else {
            sw_normal.setImageResource(R.drawable.check);
            isNormal = true;
        }
        updateModes();
    }

    public void vibrateMode() { //vibrate code

        clickCount++;
        if (isVibrate) {
            sw_vibrate.setImageResource(R.drawable.uncheck);
            isVibrate = false;
        } else {
            sw_vibrate.setImageResource(R.drawable.check);
            isVibrate = true;
        }
        updateModes();
    }

    public void silentMode() { //silent code here
        clickCount++;
        if (isSilent) {
            sw_silent.setImageResource(R.drawable.uncheck);
            isSilent = false;
        } else {
            sw_silent.setImageResource(R.drawable.check);
            isSilent = true;
        }
        updateModes();

    }


    /**
     * Later checks overwrite earlier ones, so the most specific match wins. Example: with normal
     * and silent on, mode becomes "N", then "S", then "NS". The VS pair and the triple check don't
     * match, so "NS" is saved. With all three off it ends as an empty string.
     */
    public void updateModes() {     //builds the mode string from the selected modes and saves it
        if (isNormal) {
            mode = "N";
        }
        if (isVibrate) {
            mode = "V";
        }
        if (isSilent) {
            mode = "S";
        }
        if (isNormal && isVibrate) {
            mode = "NV";
        }
        if (isNormal && isSilent) {
            mode = "NS";
        }
        if (isVibrate && isSilent) {
            mode = "VS";
        }
        if (isNormal && isVibrate && isSilent) {
            mode = "NVS";
        }
        if (isNormal == false && isVibrate == false && isSilent == false) {
            mode = "";
        }
        mSharedEditor = mpref.edit();
        mSharedEditor.putString("sms_mode", mode);
        mSharedEditor.apply();

    }

    public void initGerneralSettings() {
        // Defaults are call 1, sms 0 and lock 1, so with nothing saved the call switch starts on
        // and the SMS and locked switches start off.
        call = mpref.getInt("Fncall", 1);
        sms = mpref.getInt("Fnsms", 0);
        not = mpref.getInt("Fnot", 0);
        // A missing "FnLock" reads as 1, which leaves the locked switch off; a stored 0 means it
        // was switched on.
        lock = mpref.getInt("FnLock", 1);
        Log.d("initGerneralSettings", "initGerneralSettings: " + call + "       " + sms + "         " + not + "     " + lock);
        if (call == 0) {
            switchButtonCall.setChecked(false);
        } else {
            switchButtonCall.setChecked(true);
        }
        if (sms == 0) {
            switchButtonSms.setChecked(false);
        } else {
            switchButtonSms.setChecked(true);
        }

        if (lock == 0) {
            switchButtonLocked.setChecked(true);
        } else {
            switchButtonLocked.setChecked(false);
        }

    }

    /**
     * Builds a new view and dialog on every call. The seekbar starts at the current
     * batteryprogress.
     */
    public void seekBarDialogue() { // shows a dialog to choose the battery threshold
        View view = getLayoutInflater().inflate(R.layout.seekbar_dialogue, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(view);

        SeekBar seekBar = view.findViewById(R.id.seekBar);
        TextView textView = view.findViewById(R.id.seekBarTxt);     //when we want to get text on seekbar
        // setProgress runs before the listener is attached, so opening the dialog writes nothing.
        seekBar.setProgress(batteryprogress);
        textView.setText(batteryprogress + "  %");

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Saves on every progress step while dragging, so the value is stored even if the
                // dialog is closed without pressing OK.
                clickCount++;
                batteryprogress = i;
                textView.setText(i + " %");
                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("battery_interval", batteryprogress);
                mSharedEditor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // If creating the dialog throws, the exception is only printed and the field is not given
        // a new dialog.
        try
        {
            alertDialogSeekbar = alertDialogBuilder.create();
            if (alertDialogSeekbar.getWindow() != null) {
                alertDialogSeekbar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        Button okButton = view.findViewById(R.id.ok_setting);     //closes the dialog and shows the chosen percentage
        // The dialog was just created, so it is normally not showing and the else branch shows it.
        if (alertDialogSeekbar != null && alertDialogSeekbar.isShowing()) {
            alertDialogSeekbar.dismiss();
        } else {
            if (alertDialogSeekbar != null)
                alertDialogSeekbar.show();
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the label changes here; the value was already saved while dragging.
                txtBatteryPercent.setText(batteryprogress + " %");
                alertDialogSeekbar.dismiss();
            }
        });
    }

    /**
     * Restores the mode flags and check images from "sms_mode". The literal string "null" is the
     * default for a missing key: all three modes are switched on and "NVS" is saved, and the "NVS"
     * branch below then runs again on the same value. A stored empty string matches no branch, so
     * all flags stay false and no image is set.
     */
    public void initModeSettings() {
        mode = mpref.getString("sms_mode", "null");
        if (mode.equals("null")) {
            sw_normal.setImageResource(R.drawable.check);
            sw_vibrate.setImageResource(R.drawable.check);
            sw_silent.setImageResource(R.drawable.check);
            isNormal = true;
            isVibrate = true;
            isSilent = true;
            mode = "NVS";
            mSharedEditor = mpref.edit();
            mSharedEditor.putString("sms_mode", mode);
            mSharedEditor.apply();

        }
        // Each branch sets all three images and all three flags, so the screen matches the stored
        // code exactly.
        if (mode.equals("N")) {
            sw_normal.setImageResource(R.drawable.check);
            sw_vibrate.setImageResource(R.drawable.uncheck);
            sw_silent.setImageResource(R.drawable.uncheck);
            isNormal = true;
            isVibrate = false;
            isSilent = false;
        }
        if (mode.equals("V")) {
            sw_normal.setImageResource(R.drawable.uncheck);
            sw_vibrate.setImageResource(R.drawable.check);
            sw_silent.setImageResource(R.drawable.uncheck);
            isNormal = false;
            isVibrate = true;
            isSilent = false;
        }
        if (mode.equals("S")) {
            sw_normal.setImageResource(R.drawable.uncheck);
            sw_vibrate.setImageResource(R.drawable.uncheck);
            sw_silent.setImageResource(R.drawable.check);
            isNormal = false;
            isVibrate = false;
            isSilent = true;
        }
        if (mode.equals("NV")) {
            sw_normal.setImageResource(R.drawable.check);
            sw_vibrate.setImageResource(R.drawable.check);
            sw_silent.setImageResource(R.drawable.uncheck);
            isNormal = true;
            isVibrate = true;
            isSilent = false;
        }
        if (mode.equals("NS")) {
            sw_normal.setImageResource(R.drawable.check);
            sw_vibrate.setImageResource(R.drawable.uncheck);
            sw_silent.setImageResource(R.drawable.check);
            isNormal = true;
            isVibrate = false;
            isSilent = true;
        }
        if (mode.equals("VS")) {
            sw_normal.setImageResource(R.drawable.uncheck);
            sw_vibrate.setImageResource(R.drawable.check);
            sw_silent.setImageResource(R.drawable.check);
            isNormal = false;
            isVibrate = true;
            isSilent = true;

        }
        if (mode.equals("NVS")) {
            sw_normal.setImageResource(R.drawable.check);
            sw_vibrate.setImageResource(R.drawable.check);
            sw_silent.setImageResource(R.drawable.check);
            isNormal = true;
            isVibrate = true;
            isSilent = true;
        }
    }

    /**
     * Must run after txtBatteryPercent is found in onCreate. A missing value shows "5 %".
     */
    public void initFlashSettings() {
        batteryprogress = mpref.getInt("battery_interval", 5);
        txtBatteryPercent.setText(batteryprogress + " %");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", "onActivityResult:        " + requestCode + "            " + resultCode);
        // 444: back from the notification listener settings screen
        if (requestCode == 444) {
            // Decides from the current listener list, not from resultCode. If access was granted,
            // SMS is turned on and 1 is saved; otherwise the switch goes off and 0 is saved.
            String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
            if (flat != null && flat
                    .contains(new ComponentName(this, rsn_ManNotificationServce.class).flattenToString())) {
                sms = 1;
                switchButtonSms.setChecked(true);
                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("Fnsms", sms);
                mSharedEditor.apply();
            } else {
                sms = 0;
                switchButtonSms.setChecked(false);
                mSharedEditor = mpref.edit();
                mSharedEditor.putInt("Fnsms", sms);
                mSharedEditor.apply();
            }
            // Only request 444 reaches the superclass; other request codes are not passed on.
            super.onActivityResult(requestCode, resultCode, data);
        }


    }
}
