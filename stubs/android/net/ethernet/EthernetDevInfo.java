// Stand-in for the vendor framework's ethernet configuration record, as EthernetManager
// returns it.
package android.net.ethernet;

public class EthernetDevInfo {
    private final String mConnectMode;
    private final String mNetMask;
    private final String mRouteAddr;

    EthernetDevInfo(String connectMode, String netMask, String routeAddr) {
        mConnectMode = connectMode;
        mNetMask = netMask;
        mRouteAddr = routeAddr;
    }

    /** "dhcp" or "manual". */
    public String getConnectMode() {
        return mConnectMode;
    }

    public String getNetMask() {
        return mNetMask;
    }

    public String getRouteAddr() {
        return mRouteAddr;
    }
}
