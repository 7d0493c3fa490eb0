// Stand-in for the phone's SIP line service: the six account lines as they stand in
// ConfigManager's store ("SIP CONFIG MODULE"/"SIP Line List", items "SIP<n> <field>").
package com.telvivik.config;

public class SipManager {
    private static final String MODULE = "SIP CONFIG MODULE";
    private static final String SUBMODULE = "SIP Line List";
    private static final int LINE_COUNT = 6;

    private static final SipManager sInstance = new SipManager();

    private SipManager() {
    }

    public static SipManager getInstance() {
        return sInstance;
    }

    public int getSipLineCount() {
        return LINE_COUNT;
    }

    /** "SIP1" to "SIP6" for lines 1 to 6 (the accounts' tags and item prefixes); "" otherwise. */
    public String getProtocolFromLine(int line) {
        return line >= 1 && line <= LINE_COUNT ? "SIP" + line : "";
    }

    /** The line's "Display Name", else its "Phone Number"; "" for a line not configured. */
    public String getSipShowName(int line) {
        String name = getLineConfig(line, "Display Name");
        return !name.isEmpty() ? name : getLineConfig(line, "Phone Number");
    }

    /**
     * The line's "Register Status" as the SIP stack reports it: 0 not applied, 200 registered,
     * 100 to 199 trying, 400 and up failed with that code, negative a local error.
     */
    public int getRegisterStatus(int line) {
        return ConfigManager.toInt(getLineConfig(line, "Register Status"));
    }

    private String getLineConfig(int line, String field) {
        String protocol = getProtocolFromLine(line);
        return protocol.isEmpty() ? ""
                : ConfigManager.getInstance().getStringConfig(MODULE, SUBMODULE, protocol + " " + field).trim();
    }
}
