// Stand-in for the phone's config helpers: value checks and list access that work on
// ConfigManager's store.
package com.telvivik.config;

import java.util.Locale;

public class Config {
    private Config() {
    }

    /**
     * A custom DHCP option is a site-specific one (128 to 254) that the other module does not use
     * already; 0 means no option.
     */
    private static boolean isFreeCustomOption(int option, int otherModuleOption) {
        return option == 0 || (option >= 128 && option <= 254 && option != otherModuleOption);
    }

    /** The DHCP VLAN option of "QOS CONFIG MODULE". */
    public static class QosConfig {
        public static boolean checkCustomDhcpOption(int option) {
            return isFreeCustomOption(option,
                    ConfigManager.getInstance().getIntConfig("AUTOUPDATE CONFIG MODULE", "", "DHCP Option"));
        }
    }

    /** The auto-provisioning DHCP option of "AUTOUPDATE CONFIG MODULE". */
    public static class AutoUpdateConfig {
        public static boolean checkCustomDhcpOption(int option) {
            return isFreeCustomOption(option,
                    ConfigManager.getInstance().getIntConfig("QOS CONFIG MODULE", "", "DHCP VLAN Option"));
        }
    }

    /**
     * The action plan list, "EUI CONFIG MODULE"/"Action Plan": entry n has the items
     * "Action<n> <field>", and "Action1 Entry Num" counts the entries. A format such as
     * "Action%d URL" takes the 1-based entry index.
     */
    public static class ActionPlanConfig {
        private static final String MODULE = "EUI CONFIG MODULE";
        private static final String SUBMODULE = "Action Plan";

        public static int getEntryNumber() {
            return ConfigManager.getInstance().getIntConfig(MODULE, SUBMODULE, "Action1 Entry Num");
        }

        public static int getIntConfig(String format, int index) {
            return ConfigManager.getInstance().getIntConfig(MODULE, SUBMODULE, item(format, index));
        }

        public static String getStringConfig(String format, int index) {
            return ConfigManager.getInstance().getStringConfig(MODULE, SUBMODULE, item(format, index));
        }

        /** Staged like ConfigManager.setConfig, until saveConfig. */
        public static void setConfig(String format, int index, Object value) {
            ConfigManager.getInstance().setConfig(MODULE, SUBMODULE, item(format, index), value);
        }

        /** Deletes the entry at once; the later entries move up. */
        public static void deleteItem(int index) {
            ConfigManager.getInstance().deleteConfig(MODULE, SUBMODULE, index);
        }

        private static String item(String format, int index) {
            return String.format(Locale.ROOT, format, index);
        }
    }

    public static class NetConfig {
        /**
         * The date order of a date pattern such as "dd/MM/yyyy": 0 year-month-day, 1
         * day-month-year, 2 month-day-year. A pattern without day and month (or null) gives 0.
         */
        public static int getDateFormatValue(String pattern) {
            if (pattern == null) {
                return 0;
            }
            String p = pattern.toLowerCase(Locale.ROOT);
            int year = p.indexOf('y');
            int month = p.indexOf('m');
            int day = p.indexOf('d');
            if (month < 0 || day < 0 || (year >= 0 && year < month && year < day)) {
                return 0;
            }
            return day < month ? 1 : 2;
        }
    }

    public static class BluetoothConfig {
        /**
         * The value of "BT Config"/"Bt Headset Info" for a saved headset: "<name>,<address>" (the
         * address has no comma, so the last comma splits the two).
         */
        public static String getBluetoothHeadsetInfo(String name, String address) {
            return (name != null ? name : "") + "," + (address != null ? address : "");
        }
    }
}
