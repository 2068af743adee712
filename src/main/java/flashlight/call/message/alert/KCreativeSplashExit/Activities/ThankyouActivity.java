/*
 * Shows a thank-you screen whose ok button and back key both call finishAffinity, which closes
 * this activity and the activities below it that share its affinity.
 */
package flashlight.call.message.alert.KCreativeSplashExit.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import flashlight.call.message.alert.R;

public class ThankyouActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thankyoudia);
        ImageView ok=findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the same full close as the ok button.
        finishAffinity();
    }
}
