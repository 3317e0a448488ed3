/*
 * Sets up and drives Chromecast support. At application creation it initialises the cast manager
 * from cast settings saved earlier. It also registers a dynamic configuration listener that saves
 * fresh settings on every change, and initialises the manager from them only when nothing was
 * saved at startup. Player code then adds a cast button to a video controller, builds
 * NLCastProvider objects describing channel, EPG or program content to cast, and opens the cast
 * controller screen. The nested CastManager subclass holds the static instance that
 * initCastManager replaces, and supplies the app's own activities and showcase layout.
 */
package com.garlavo.etn.application.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v7.app.MediaRouteDialogFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.garlavo.util.ValueParser;
import com.garlavo.android.chromecast.CastConfig;
import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.a.CastControllerClickable;
import com.garlavo.android.chromecast.ui.activity.NLVideoCastControllerActivity;
import com.garlavo.android.chromecast.ui.widget.NLCommonCastControlBar;
import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.garlavo.app.core.application.managers.ApiManager;
import com.garlavo.app.core.application.managers.ImageManager;
import com.garlavo.app.core.helper.SessionHelper;
import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.config.ConfigTree;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.engine.application.configuration.LogManager;
import com.garlavo.etn.R;
import com.garlavo.etn.bean.VideoResuest;
import com.garlavo.etn.bean.channels.Channel;
import com.garlavo.etn.bean.epg.Program;
import com.garlavo.etn.cast.AppQueueListViewActivity;
import com.garlavo.etn.cast.CastProviderFactory;
import com.garlavo.etn.cast.VideoCastControllerActivity;
import com.garlavo.etn.player.APPVideoController;
import com.garlavo.media.control.impl.CommonControlBar;
import com.garlavo.services.request.PublishPointRequest;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.response.NLSDeviceLinkResponse;

import java.util.Date;

public class AppCastManager extends ApplicationManager{

    /**
     * Id of the content currently being cast; only stored and returned here.
     */
    private String castingContentId;
    /**
     * Cached reference to CastManager's static instance, refreshed by getCastManager whenever that
     * instance changes.
     */
    private static CastManager sCastManager;
    public static AppCastManager getDefault(){
        return (AppCastManager)ManagerRegistry.getManager("nl.service.chromecast");
    }

    public static CastManager getCastManager(){
        // Reference comparison, so after createInstance installs a new instance the cache follows
        // it and callers always receive the current object.
        if(sCastManager != CastManager.getInstance()){
            sCastManager = CastManager.getInstance();
        }

        return sCastManager;
    }

    @Override
    protected void onPostCreate(Application application) {
        super.onPostCreate(application);
    }

    @Override
    protected void onCreate(final Application application) {
        super.onCreate(application);
        // Values persisted by a previous configuration change; a null app id means none was stored
        // yet, so initialisation waits for the dynamic configuration instead.
        final String savedAppId = ShareDataManager.NLShareData.getCastId();
        final boolean savedIsEnabled = ShareDataManager.NLShareData.getIsCastEnabled();
        final boolean savedIsSupportQueue = ShareDataManager.NLShareData.getIsCastSupportQueue();
        if(savedAppId != null){
            initCastManager(application,savedAppId,savedIsEnabled,savedIsSupportQueue);
        }
        // Runs on each configuration change, including the first.
        ConfigurationManager.getInstance().addDynamicListener(new ConfigurationManager.DynamicConfigurationListener() {
            @Override
            public void onDynamicConfigurationChanged(ConfigurationManager manager, ConfigTree configuration, boolean first) {
                // Reads the cast app id, the feature flag and the "enablePlayList" string parsed
                // as a boolean, then persists them so the next launch can initialise at startup.
                String castAppId = manager.getStringForKey("nl.service.chromecast", "appId");
                boolean isCastEnabled = manager.isFeatureEnabled("nl.service.chromecast");
                boolean isChromecastQueue = ValueParser.parseBoolean(manager.getStringForKey("nl.service.chromecast", "enablePlayList"));
                ShareDataManager.NLShareData.setCastConfig(castAppId, isCastEnabled, isChromecastQueue);
                // Only initialize here when no saved configuration was used at startup
                if(savedAppId == null){
                    initCastManager(application,castAppId,isCastEnabled,isChromecastQueue);
                }
            }
        });
    }

    private void initCastManager(Context context, String castId, boolean castEnabled, boolean isSupportQueue) {
        // A null or empty configured id falls back to the fixed string "YOUR_CAST_APP_ID".
        String appID = TextUtils.isEmpty(castId) ? "YOUR_CAST_APP_ID" : castId;
        CastConfig castConfig = new CastConfig(appID, isSupportQueue);
        castConfig.setEnableChromeCast(castEnabled);
        castConfig.setCastControllerImmersive(false);
        castConfig.setShowCaseViewTitle(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.player.chromecasttour"));
        // Cast debugging follows the app's debug-log switch.
        boolean isDebug = LogManager.getInstance().isDebugLogEnabled();
        castConfig.setEnableDebugging(isDebug);
        // Replaces the static instance with a newly initialised one, which getCastManager then
        // picks up.
        CastManager.createInstance(context,castConfig);
        // The controller is always reported as clickable.
        CastManager.getInstance().setCastCtrlListener(new CastControllerClickable() {
            @Override
            public boolean isCastControllerClickable() {
                return true;
            }
        });
    }

    public String getCastingContentId() {
        return castingContentId;
    }

    public void setCastingContentId(String castingContentId) {
        this.castingContentId = castingContentId;
    }

    public void addCastView(APPVideoController controller, Context context){
        CastManager castManager = getCastManager();
        // The button is added only when a controller exists and casting is available; otherwise
        // the controller is left unchanged.
        if(controller != null && castManager != null && castManager.isAvailable()){
            ViewGroup contentView = (ViewGroup) controller.findViewById(R.id.m_controller_fit_system_windows_panel);
            // Inflated against the panel for layout params but not attached, then added explicitly
            // below.
            CommonControlBar controlBar = (CommonControlBar) LayoutInflater.from(context).inflate(R.layout.m_controller_cast_button,contentView,false);
            NLCommonCastControlBar castControlBar = (NLCommonCastControlBar) controlBar.findViewById(R.id.cast_button);
            // The button uses the cast manager's route dialog factory and selector, so device
            // picking follows the manager's configuration.
            castControlBar.setDialogFactory(castManager.getMediaRouteDialogFactory());
            castControlBar.setRouteSelector(castManager.getMediaRouteSelector());
            contentView.addView(controlBar);
        }
    }

    /**
     * EPG builder CastProvider.
     */
    public NLCastProvider builderCastProvider(Context context, Program selectedEpg, Channel curChannel, int cc_id) {
        VideoResuest request = new VideoResuest();
        // Takes the DVR path only when an EPG entry is given and is not live at the current time
        // passed through getEpgDelayDate; a null or live entry falls to the channel path.
        boolean isNeedSetDvrParams = selectedEpg!=null && !selectedEpg.isLive(ShareDataManager.getDefault().getEpgDelayDate(new Date()));
        if (isNeedSetDvrParams){
            request.setDvr(true);
            request.setName(selectedEpg.getE());
            // The duration value is multiplied as minutes into milliseconds: 30 gives 30 × 60 ×
            // 1000 = 1,800,000.
            request.setDuration(selectedEpg.getD() * 60 * 1000);
            if (selectedEpg.getStartDate() != null){
                long epgSt = selectedEpg.getStartDate().getTime();
                int delastTime = 0;
                try {
                    // channelvodDelayTime is multiplied as seconds into milliseconds: "5" gives
                    // 5000, so a start of 1000 ms becomes 6000. A missing or non-numeric value
                    // leaves the shift at 0.
                    delastTime = Integer.parseInt(ConfigurationManager.ConfigurationAccess.resolveKey("channelvodDelayTime"))*1000;
                }catch (Exception e){
                }

                epgSt += delastTime;
                request.setSt(epgSt);
            }
            request.setEpgShowName(selectedEpg.getE());
            request.setEpgShowTime(selectedEpg.getEpgShowTime());
            request.setDescription(selectedEpg.getEd());
            // Uses the unshifted start time, e.g. channel "12" starting at 1000 ms gives
            // "12_1000". Without a start time the channel id alone is used.
            request.setContentId(selectedEpg.getStartDate() == null ? curChannel.getId() : curChannel.getId() + "_" + String.valueOf(selectedEpg.getStartDate().getTime()));
        }else {
            // Channel path: the name is the EPG title when an entry exists, otherwise the channel
            // name, and the content id is just the channel id.
            request.setName(selectedEpg==null? curChannel.getName() : selectedEpg.getE());
            request.setDescription("");
            request.setContentId(curChannel.getId());
        }

        // The EPG image wins unless there is no EPG entry or its image is empty; then the channel
        // image is used.
        request.setImage(selectedEpg == null || TextUtils.isEmpty(selectedEpg.getImage())? curChannel.getChannelImageUrl(): selectedEpg.getImage());
        request.setPid(curChannel.getId());
        request.setUrl("");
        request.setType("channel");
        // Any non-zero caption id turns the CC608 flag on; 0 leaves it off.
        request.setCc608(cc_id != 0);

        return CastProviderFactory.create(context, request);
    }

    /**
     * NLS Program builder CastProvider.
     */
    public NLCastProvider buildCastProvider(Context context, NLSProgram currentProgram, PublishPointRequest pptRequest, int cc_id){

        // Returns null when either input is null, so callers must handle a missing provider.
        if(currentProgram == null || pptRequest == null){
            return null;
        }
        NLCastProvider.ProviderBuilder builder = new NLCastProvider.ProviderBuilder(context,currentProgram.getId());
        builder.withName(currentProgram.getName());
        builder.withDescription(currentProgram.getDescription());

        // Fills the "nl.image.path.program" URL template with the program's image name, the
        // device's image type and size "es"; the same URL serves as both the custom and the big
        // image.
        String imagePath = ConfigurationManager.ConfigurationAccess.getUrl("nl.image.path.program",
                ConfigurationManager.ConfigurationAccess.ParamsFactory.create("imgName",
                        ShareDataManager.NLShareData.getShowImageName(currentProgram.getImage()))
                .putOverride("deviceName", DeviceManager.NLDevices.getImageUrlTpye())
                .putOverride("imgSize", "es"));
        builder.withCustomImage(imagePath);
        builder.withBigImage(imagePath);
        builder.withPptParams(pptRequest.getDefaultParams());

        NLCastProvider provider = builder.build();
        // Live here means getLiveState equals 1.
        provider.setLive(isLive(currentProgram));
        provider.setCc608(cc_id != 0);
        provider.setDateTimeGmt(currentProgram.getBeginDateTimeGMT());
        provider.setJsessionId(SessionHelper.getSessionId());

        // Session polling is turned on whenever a device link exists; user and track usernames are
        // added only when the link response itself is non-null.
        if(ApiManager.getInstance().hasDeviceLink()){
            provider.setSessionPoll(true);
            NLSDeviceLinkResponse deviceLink = ApiManager.getInstance().getDeviceLink();
            if(deviceLink != null) {
                provider.setUid(deviceLink.getUsername());
                provider.setTuid(deviceLink.getTrackUsername());
            }
        }
        return provider;
    }


    /**
     * On-demand path: always DVR, type "video", and the program id serves as both pid and content
     * id. The program is dereferenced at once, so it must not be null.
     */
    public NLCastProvider buildCastProvider(Context context, NLSProgram nlsProgram){
        VideoResuest request = new VideoResuest();
        request.setDvr(true);
        request.setName(nlsProgram.getName());
        request.setDescription(nlsProgram.getDescription());
        request.setPid(nlsProgram.getId());
        request.setType("video");
        request.setUrl("");
        request.setImage(ImageManager.getInstance().getImageUrl(nlsProgram.getImage()));
        request.setContentId(nlsProgram.getId());
        return CastProviderFactory.create(context,request);
    }

    /**
     * check live video.
     */
    public boolean isLive(NLSProgram nlsProgram){
        // A null program, or any live state other than 1, counts as not live.
        return nlsProgram != null && 1 == nlsProgram.getLiveState();
    }

    public void showTargetActivity(Context context){
        VideoCastManager cm = VideoCastManager.getInstance();
        // Opens the controller screen only when the companion library has a target activity set; a
        // transient disconnect or a missing connection is ignored, leaving the call with no
        // effect.
        if(cm != null && cm.getTargetActivity() != null){
            try {
                cm.onTargetActivityInvoked(context);
            } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            }
        }
    }

    /**
     * App-specific cast manager with a single static instance, created through createInstance.
     */
    public static class CastManager extends NLCastManager{
        private static CastManager sInstance;

        /**
         * Each call discards the previous instance and initialises a new one with the given
         * config.
         */
        public static void createInstance(Context appContext,CastConfig configuration){
            sInstance = new CastManager();
            sInstance.init(appContext,configuration);
        }

        public static CastManager getInstance(){
            // Creates an instance without calling init when createInstance has not run yet; a
            // later createInstance replaces it.
            if(sInstance == null){
                sInstance = new CastManager();
            }
            return sInstance;
        }

        protected CastManager() {
            super();
        }

        @Override
        protected boolean showCaseView(Activity mainActivity, MenuItem item, String title, RelativeLayout.LayoutParams lps) {
            // Ignores the supplied layout params and anchors the showcase bottom-centre, with
            // left, top, right and bottom margins of 80, 50, 80 and 200.
            RelativeLayout.LayoutParams lps1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lps1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lps1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lps1.setMargins(80,50,80,200);
            return super.showCaseView(mainActivity, item, title, lps1);
        }

        @Override
        protected Class<? extends Activity> getQueueListActivityClass() {
            return AppQueueListViewActivity.class;
        }

        @Override
        protected Class<? extends NLVideoCastControllerActivity> getTargetActivityClass() {
            return VideoCastControllerActivity.class;
        }

        @Override
        public MediaRouteDialogFactory getMediaRouteDialogFactory() {
            return super.getMediaRouteDialogFactory();
        }
    }
}
