/*
 * Shows a fullscreen splash layout for three seconds while an interstitial loads, then opens
 * Splashactivity, offers the ad, and finishes. onCreate sets the window flags and calls setView.
 * setView sets the content, creates the ad, starts its load, and posts a delayed call to
 * HomeScreen. The ad appears only if its load has finished within those three seconds. The ad
 * listener reloads it after each close.
 */
package flashlight.call.message.alert.KCreativeSplashExit.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import flashlight.call.message.alert.R;

public class SplashScreen extends AppCompatActivity {
    private InterstitialAd mInterstitialAdMob;
    int i=0;
    private SharedPreferences sp;
    static SharedPreferences.Editor editor;
    private String gm;

    /**
     * Starts the next screen, then shows the ad if one is ready, then finishes the splash. Because
     * of finish, back from the next screen does not return to this splash.
     */
    public void HomeScreen() {
        Intent iHome = new Intent(this, Splashactivity.class);
        startActivity(iHome);
        showAdmobInterstitial();
        finish();
    }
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
                // Requests another ad after a close, so the interstitial object is loading again
                // once the user moves on.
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
        AdRequest mAdRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(mAdRequest);
    }

    private void showAdmobInterstitial()
    {
        // With the three-second delay, a load that is still running or has failed at that moment
        // means no ad is shown and navigation goes ahead.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded())
        {
            mInterstitialAdMob.show();
        }
    }
    private void setView()
    {
        setContentView(R.layout.activity_splash_screen);
        // The ad must be created before loadAdmobAd, which dereferences the field.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();
        // move on to the next screen after the splash delay
        new Handler().postDelayed(new Runnable() {
            public void run() {
                HomeScreen();
            }
        }, 3000);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // no title bar, fullscreen
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window calls must come before setView(), because a window feature cannot be
        // requested after content is set.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setView();

    }

    /**
     * Returns true when an active network exists and is connected or connecting, and false when
     * there is no active network.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }
}
