// Stand-in for the vendor framework's ethernet manager: its saved configuration is the WAN
// config in com.telvivik.config's store ("EUI CONFIG MODULE"/"Net Config"). The host registers
// an instance as the system service "ethernet".
package android.net.ethernet;

import com.telvivik.config.ConfigManager;

public class EthernetManager {
    private static final String MODULE = "EUI CONFIG MODULE";
    private static final String SUBMODULE = "Net Config";

    public EthernetManager() {
    }

    /** "dhcp" when "Enable DHCP" is 1, else "manual" with the static mask and gateway. */
    public EthernetDevInfo getSavedConfig() {
        ConfigManager cm = ConfigManager.getInstance();
        String mode = cm.getIntConfig(MODULE, SUBMODULE, "Enable DHCP") == 1 ? "dhcp" : "manual";
        return new EthernetDevInfo(mode,
                cm.getStringConfig(MODULE, SUBMODULE, "WAN Subnet Mask"),
                cm.getStringConfig(MODULE, SUBMODULE, "WAN Gateway"));
    }
}
