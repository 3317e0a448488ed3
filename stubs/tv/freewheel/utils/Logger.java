// Stand-in for the FreeWheel ad SDK (tv.freewheel), an outside ad service that is not served here.
// The stand-in answers every ad request with no ad; see tv.freewheel.ad.AdManager.
package tv.freewheel.utils;

public class Logger {

    /**
     * The stand-in writes no SDK log of its own, so the level changes nothing.
     */
    public static void setLogLevel(int level) {
    }
}
