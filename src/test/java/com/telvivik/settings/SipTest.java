/*
 * Tests the SIP account page started with the tag "SIP3", whose rows read and write keys prefixed
 * with that tag in the SIP Line List section. A proxy address or user equal to its register value
 * loads blank, while a differing proxy password is shown. Saving writes only the prefixed keys, so
 * the SIP1 key stays untouched.
 */
package com.telvivik.settings;

import static com.telvivik.settings.TestHost.type;
import static org.junit.Assert.assertEquals;

import com.telvivik.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SIP account pages: each entry's tag picks the line whose values it shows and saves. */
@RunWith(RobolectricTestRunner.class)
public class SipTest {
    private static final String MODULE = "SIP CONFIG MODULE";
    private static final String LINES = "SIP Line List";
    private final ConfigManager cm = ConfigManager.getInstance();

    @Test
    public void accountShowsAndSavesItsLineWithProxyRowsBlankWhenEqual() {
        TestHost.seed(MODULE, LINES, "SIP3 Register Addr", "pbx.example.com", "SIP3 Register User", "301",
                "SIP3 Register Pswd", "pw", "SIP3 Phone Number", "301",
                "SIP3 Proxy Addr", "pbx.example.com", "SIP3 Proxy User", "301",
                "SIP3 Proxy Pswd", "other", "SIP1 Register Addr", "one.example.com");
        Settings activity = TestHost.start("SIP_ACCOUNT", "SIP3", "Register Addr");

        assertEquals("pbx.example.com", TestHost.component(activity, "Register Addr").getStringValue());
        // Proxy Addr and Proxy User equal their register values and load blank, while Proxy Pswd
        // differs and shows "other".
        assertEquals("", TestHost.component(activity, "Proxy Addr").getStringValue());
        assertEquals("", TestHost.component(activity, "Proxy User").getStringValue());
        assertEquals("other", TestHost.component(activity, "Proxy Pswd").getStringValue());

        type(activity, "Register Addr", "new.example.com");
        type(activity, "Phone Number", "302");
        type(activity, "Proxy User", "proxy-user");
        TestHost.save(activity);

        assertEquals("new.example.com", cm.getStringConfig(MODULE, LINES, "SIP3 Register Addr"));
        assertEquals("302", cm.getStringConfig(MODULE, LINES, "SIP3 Phone Number"));
        // A blanked proxy row that the user fills in is saved too.
        assertEquals("proxy-user", cm.getStringConfig(MODULE, LINES, "SIP3 Proxy User"));
        // The blank proxy address, left untyped, keeps its stored value rather than taking on the
        // new register address.
        assertEquals("pbx.example.com", cm.getStringConfig(MODULE, LINES, "SIP3 Proxy Addr"));
        // Keys with another line's prefix are not written by this page.
        assertEquals("one.example.com", cm.getStringConfig(MODULE, LINES, "SIP1 Register Addr"));
    }
}
