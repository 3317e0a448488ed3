// Stand-in for the FreeWheel ad SDK (tv.freewheel), an outside ad service that is not served here.
// The stand-in answers every ad request with no ad; see tv.freewheel.ad.AdManager.
package tv.freewheel.ad.interfaces;

public interface IAdManager {
    void setServer(String url);

    void setNetwork(int networkId);

    IAdContext newContext();

    int getVersion();
}
