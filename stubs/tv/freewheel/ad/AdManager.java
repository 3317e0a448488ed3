// Stand-in for the FreeWheel ad SDK's AdManager (tv.freewheel.ad), an outside ad service that is
// not served here. It asks no ad server: each ad context answers its request with no ad. The
// request-complete event still fires, on the main looper as the SDK's events do, with success
// "true" and no slots, so the callers go on to their content.
package tv.freewheel.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

/**
 * getInstance hands out one shared manager whose contexts keep their listeners by event type;
 * submitRequest posts a requestComplete event to a copy of that type's listeners, and the slot
 * queries return empty lists or null, unlike the SDK, which fills its slots from the ad server's
 * answer.
 */
public class AdManager implements IAdManager {

    private static final int VERSION = 1;

    private static AdManager instance;

    public static synchronized IAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * No ad server is asked, so the server URL and network are not used.
     */
    @Override
    public void setServer(String url) {
    }

    @Override
    public void setNetwork(int networkId) {
    }

    @Override
    public IAdContext newContext() {
        return new AdContext();
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    private static final class Constants implements IConstants {
        static final Constants INSTANCE = new Constants();

        public String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }
        public String EVENT_SLOT_ENDED() { return "slotEnded"; }
        public String EVENT_AD_IMPRESSION() { return "adImpression"; }
        public String EVENT_AD_CLICK() { return "adClick"; }
        public String ERROR_INVALID_SLOT() { return "invalidSlot"; }
        public String INFO_KEY_SUCCESS() { return "success"; }
        public String INFO_KEY_CUSTOM_ID() { return "customId"; }
        public int ID_TYPE_CUSTOM() { return 1; }
        public int TIME_POSITION_CLASS_PREROLL() { return 1; }
        public int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED() { return 1; }
        public int VIDEO_ASSET_AUTO_PLAY_TYPE_UNATTENDED() { return 2; }
        public int VIDEO_ASSET_AUTO_PLAY_TYPE_NONE() { return 0; }
        public int VIDEO_ASSET_DURATION_TYPE_EXACT() { return 0; }
        public int VIDEO_ASSET_DURATION_TYPE_VARIABLE() { return 1; }
        public int VIDEO_STATE_PLAYING() { return 1; }
        public int VIDEO_STATE_PAUSED() { return 2; }
        public int VIDEO_STATE_STOPPED() { return 3; }
        public int VIDEO_STATE_COMPLETED() { return 4; }
    }

    private static final class Event implements IEvent {
        private final String type;
        private final Map<String, Object> data;

        Event(String type, Map<String, Object> data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public Map<String, Object> getData() {
            return data;
        }
    }

    /**
     * Keeps the listeners of one ad request. The request parameters only shape what an ad server
     * would answer; none is asked, so they are not kept.
     */
    private static final class AdContext implements IAdContext {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Map<String, List<IEventListener>> listeners = new HashMap<>();

        @Override
        public IConstants getConstants() {
            return Constants.INSTANCE;
        }

        @Override
        public void setProfile(String profile, String defaultTemporalSlotProfile, String defaultVideoPlayerSlotProfile,
                               String defaultSiteSectionSlotProfile) {
        }

        @Override
        public void setSiteSection(String id, int pageViewRandom, int networkId, int idType, int fallbackId) {
        }

        @Override
        public void setVideoAsset(String id, double duration, String location, int autoPlayType, int videoPlayRandom,
                                  int networkId, int idType, int fallbackId, int durationType) {
        }

        @Override
        public void addKeyValue(String key, String value) {
        }

        @Override
        public void addSiteSectionNonTemporalSlot(String customId, String adUnit, int width, int height,
                                                  String slotProfile, boolean acceptCompanion, String initialAdOption,
                                                  String acceptPrimaryContentType, int compatibleDimensionsType,
                                                  String compatibleDimensions) {
        }

        @Override
        public void setActivity(Activity activity) {
        }

        @Override
        public void registerVideoDisplayBase(FrameLayout base) {
        }

        @Override
        public void setVideoState(int videoState) {
        }

        @Override
        public synchronized void addEventListener(String eventType, IEventListener listener) {
            List<IEventListener> list = listeners.get(eventType);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(eventType, list);
            }
            list.add(listener);
        }

        @Override
        public synchronized void removeEventListener(String eventType, IEventListener listener) {
            List<IEventListener> list = listeners.get(eventType);
            if (list != null) {
                list.remove(listener);
            }
        }

        /**
         * The timeout argument is ignored and the event is posted at once, whereas the SDK waits
         * up to that many seconds for its ad server's answer.
         */
        @Override
        public void submitRequest(double timeoutSeconds) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> data = new HashMap<>();
                    data.put(Constants.INSTANCE.INFO_KEY_SUCCESS(), "true");
                    dispatch(new Event(Constants.INSTANCE.EVENT_REQUEST_COMPLETE(), data));
                }
            });
        }

        private void dispatch(IEvent event) {
            List<IEventListener> targets;
            synchronized (this) {
                List<IEventListener> list = listeners.get(event.getType());
                targets = list == null ? new ArrayList<IEventListener>() : new ArrayList<>(list);
            }
            for (IEventListener listener : targets) {
                listener.run(event);
            }
        }

        @Override
        public List<ISlot> getSlotsByTimePositionClass(int timePositionClass) {
            return new ArrayList<>();
        }

        @Override
        public ISlot getSlotByCustomId(String customId) {
            return null;
        }

        @Override
        public List<ISlot> getSiteSectionNonTemporalSlots() {
            return new ArrayList<>();
        }
    }
}
