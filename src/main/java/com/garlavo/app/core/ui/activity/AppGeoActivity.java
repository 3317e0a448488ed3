/*
 * Shows a screen with a localized failure message. When the launching intent carries location
 * info, it appends city, state and country to that message and loads a map image for the place.
 * onCreateActivity locks orientation, inflates the layout and installs the toolbar before
 * loadGeoInfo runs. The order matters because loadGeoInfo looks up the message and map views from
 * that layout, and loadMap needs mapView already assigned.
 */
package com.garlavo.app.core.ui.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garlavo.app.core.R;
import com.garlavo.app.core.application.managers.DeviceManager;
import com.garlavo.app.core.ui.widget.NLImageView;
import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess;
import com.garlavo.engine.ui.activity.BaseActionBarActivity;
import com.garlavo.services.bean.NLSFailedgeoInfo;

import java.net.URLEncoder;

public class AppGeoActivity extends BaseActionBarActivity {

    private TextView messageView;
    private NLImageView mapView;

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);

        DeviceManager.getInstance().lockOrientation(this);

        setContentView(R.layout.activity_appgeo);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.app_geo_toolbar);
        // View elevation exists only from Lollipop (API 21) onward, so older devices keep a flat
        // toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            myToolbar.setElevation(getResources().getDimension(R.dimen.app_bars_elevation));
        }
        setSupportActionBar(myToolbar);

        loadGeoInfo();
    }

    private void loadGeoInfo() {
        messageView = (TextView) findViewById(R.id.geo_message);
        mapView = (NLImageView) findViewById(R.id.geo_map);

        StringBuilder msg = new StringBuilder(ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.message.failedgeo"));
        NLSFailedgeoInfo info = (NLSFailedgeoInfo) getIntent().getSerializableExtra("com.garlavo.app.core.ui.activity.EXTRAS_APP_GEO_INFO");
        // Without the extra, only the bare localized message is shown and no map is requested.
        if (info != null) {
            msg.append("\n");
            msg.append(info.getCity());
            msg.append(", ");
            msg.append(info.getState());
            msg.append(", ");
            msg.append(info.getCountry());
            // Each value is URL-encoded so spaces or commas in a place name cannot break the
            // query; the URL uses getCountryName while the text above uses getCountry.
            String mapUrl = ConfigurationAccess.getUrl("nl.service.app.blackout", ConfigurationAccess.ParamsFactory.create("city", URLEncoder.encode(info.getCity())).putOverride("state", URLEncoder.encode(info.getState())).putOverride("countryName", URLEncoder.encode(info.getCountryName())));
            loadMap(mapUrl);
        }
        messageView.setText(msg.toString());
        msg.setLength(0);
    }

    private void loadMap(String mapUrl) {
        // A null URL leaves the map view untouched; otherwise the old controller is handed over so
        // Fresco can reuse or release the previous request when the new one is set.
        if (mapUrl != null){
            Uri uri = Uri.parse(mapUrl);
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setProgressiveRenderingEnabled(true)
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(mapView.getController())
                    .build();
            mapView.setController(controller);
        }
    }
}
