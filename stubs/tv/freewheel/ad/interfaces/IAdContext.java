// Stand-in for the FreeWheel ad SDK (tv.freewheel), an outside ad service that is not served here.
// The stand-in answers every ad request with no ad; see tv.freewheel.ad.AdManager.
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.List;

public interface IAdContext {
    IConstants getConstants();

    void setProfile(String profile, String defaultTemporalSlotProfile, String defaultVideoPlayerSlotProfile,
                    String defaultSiteSectionSlotProfile);

    void setSiteSection(String id, int pageViewRandom, int networkId, int idType, int fallbackId);

    void setVideoAsset(String id, double duration, String location, int autoPlayType, int videoPlayRandom,
                       int networkId, int idType, int fallbackId, int durationType);

    void addKeyValue(String key, String value);

    void addSiteSectionNonTemporalSlot(String customId, String adUnit, int width, int height, String slotProfile,
                                       boolean acceptCompanion, String initialAdOption, String acceptPrimaryContentType,
                                       int compatibleDimensionsType, String compatibleDimensions);

    void setActivity(Activity activity);

    void registerVideoDisplayBase(FrameLayout base);

    void addEventListener(String eventType, IEventListener listener);

    void removeEventListener(String eventType, IEventListener listener);

    void submitRequest(double timeoutSeconds);

    void setVideoState(int videoState);

    List<ISlot> getSlotsByTimePositionClass(int timePositionClass);

    ISlot getSlotByCustomId(String customId);

    List<ISlot> getSiteSectionNonTemporalSlots();
}
