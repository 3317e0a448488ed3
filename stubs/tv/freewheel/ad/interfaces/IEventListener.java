// Stand-in for the FreeWheel ad SDK (tv.freewheel), an outside ad service that is not served here.
// The stand-in answers every ad request with no ad; see tv.freewheel.ad.AdManager.
package tv.freewheel.ad.interfaces;

public interface IEventListener {
    void run(IEvent event);
}
