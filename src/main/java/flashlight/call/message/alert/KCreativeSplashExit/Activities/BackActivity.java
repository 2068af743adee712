/*
 * Turns the back key into an exit confirmation that ends with an interstitial ad. onCreate builds
 * the interstitial and starts loading it, and the ad's listener reloads it after each close so a
 * fresh ad is ready next time. Pressing back opens a dialog. Its yes button dismisses the dialog,
 * starts ThankyouActivity, and then shows the ad, but only if a load has finished.
 */
package flashlight.call.message.alert.KCreativeSplashExit.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import flashlight.call.message.alert.R;

public class BackActivity extends AppCompatActivity {
    public boolean isAlreadyCall=false;
    public Dialog dialog;
    private int totalHours=0;
    private InterstitialAd mInterstitialAdMob;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // no title bar, full-size window
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The field must be assigned before loadAdmobAd runs, because loadAdmobAd calls loadAd on
        // it directly.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();
    }
    /**
     * Returns true only when an active network exists and is connected or connecting. It returns
     * false when there is no active network.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never leaves this screen directly. Each press
        // builds and shows a new exit dialog instead.
        opendialogexit();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void opendialogexit() {
        // A new Dialog is created on every call, and the field now points to the latest one, which
        // the yes button's listener dismisses.
        dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.customdailog2);
        // Back, like a touch outside, closes the dialog and leaves the screen as it was.
        dialog.setCancelable(true);
        ImageView btn_yes = dialog.findViewById(R.id.btn_yes);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The thank-you screen is requested first and the ad show second. If no ad has
                // loaded, the user simply reaches the thank-you screen.
                startActivity(new Intent(BackActivity.this, ThankyouActivity.class));
                showAdmobInterstitial();
            }
        });
        dialog.show();
    }
    /**
     * Builds and configures the interstitial; closing an ad triggers a reload so a later show() has
     * one ready.
     */
    private InterstitialAd createAdmobFullAd()
    {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.AdMob_InterstitialAd));
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
            }
            @Override
            public void onAdClosed()
            {
                // Starts the next load as soon as an ad is closed, so a later
                // showAdmobInterstitial can find a loaded ad.
                loadAdmobAd();
            }
            @Override
            public void onAdOpened() {
            }
        });
        return interstitialAd;
    }
    @SuppressLint("MissingPermission")
    public void loadAdmobAd()
    {
        // The request is built with default settings and no extra targeting.
        AdRequest mAdRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(mAdRequest);
    }

    public void showAdmobInterstitial()
    {
        // The show is skipped when the ad object is missing or its load has not completed or has
        // failed, so an exit never waits for an ad.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded())
        {
            mInterstitialAdMob.show();
        }
    }





}
