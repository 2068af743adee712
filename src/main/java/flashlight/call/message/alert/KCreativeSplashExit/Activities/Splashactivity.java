/*
 * Builds the home screen: two buttons start the flashlight and settings screens, and a grid lists
 * other apps from three string-array resources. Tapping a grid item opens that app's link with a
 * view intent, so the three arrays must line up by position.
 */
package flashlight.call.message.alert.KCreativeSplashExit.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import flashlight.call.message.alert.KCreativeSplashExit.Adapter.AppList_Adapter_splash;
import flashlight.call.message.alert.R;
import flashlight.call.message.alert.ui.rsn_FlashLihtActivty;
import flashlight.call.message.alert.ui.rsn_SetingsActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Home screen: opens the flashlight and the flash alert settings, and lists other apps. Back opens
 * the exit dialog of BackActivity.
 */
public class Splashactivity extends BackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById, or the lookups below return null.
        setContentView(R.layout.activity_splashactivity);
        findViewById(R.id.btn_flashlight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Splashactivity.this, rsn_FlashLihtActivty.class));
            }
        });
        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Splashactivity.this, rsn_SetingsActivity.class));
            }
        });

        // The three arrays are read by the same position.
        ArrayList<String> link = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.app_links)));
        ArrayList<String> icon = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.app_icons)));
        ArrayList<String> name = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.app_names)));
        // The adapter gets all three lists; the listener below reads only link, at the position
        // the grid reports.
        GridView gridApps = findViewById(R.id.grid_apps);
        gridApps.setAdapter(new AppList_Adapter_splash(this, link, icon, name));
        gridApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // For example, tapping position 1 opens the second entry of app_links, so link
                // must have an entry for every item the grid shows.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.get(position))));
            }
        });
    }
}
