// Stand-in for the FreeWheel ad SDK (tv.freewheel), an outside ad service that is not served here.
// The stand-in answers every ad request with no ad; see tv.freewheel.ad.AdManager.
package tv.freewheel.ad.interfaces;

public interface IConstants {
    String EVENT_REQUEST_COMPLETE();

    String EVENT_SLOT_ENDED();

    String EVENT_AD_IMPRESSION();

    String EVENT_AD_CLICK();

    String ERROR_INVALID_SLOT();

    String INFO_KEY_SUCCESS();

    String INFO_KEY_CUSTOM_ID();

    int ID_TYPE_CUSTOM();

    int TIME_POSITION_CLASS_PREROLL();

    int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED();

    int VIDEO_ASSET_AUTO_PLAY_TYPE_UNATTENDED();

    int VIDEO_ASSET_AUTO_PLAY_TYPE_NONE();

    int VIDEO_ASSET_DURATION_TYPE_EXACT();

    int VIDEO_ASSET_DURATION_TYPE_VARIABLE();

    int VIDEO_STATE_PLAYING();

    int VIDEO_STATE_PAUSED();

    int VIDEO_STATE_STOPPED();

    int VIDEO_STATE_COMPLETED();
}
