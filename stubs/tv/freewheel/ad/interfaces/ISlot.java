// Stand-in for the FreeWheel ad SDK (tv.freewheel), an outside ad service that is not served here.
// The stand-in answers every ad request with no ad; see tv.freewheel.ad.AdManager.
// No slot is ever answered, so nothing implements this here.
package tv.freewheel.ad.interfaces;

import android.view.View;

public interface ISlot {
    View getBase();

    String getCustomId();

    int getTimePositionClass();

    double getTimePosition();

    double getTotalDuration();

    double getPlayheadTime();

    void play();

    void pause();

    void resume();

    void stop();
}
