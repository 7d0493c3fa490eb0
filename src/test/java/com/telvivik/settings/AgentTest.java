/*
 * Checks the agent page against the config store: logging on writes the chosen line's account
 * under the SIP module, logging off turns that line's registration off and resets the page, and
 * the hotel guest type stores its state under the agent section on save. The last test opens the
 * call log and contacts pages, checking that a seeded value shows and that typed values are saved.
 * TestHost helpers pick spinner positions and type into rows by their labels.
 */
package com.telvivik.settings;

import static com.telvivik.settings.TestHost.select;
import static com.telvivik.settings.TestHost.type;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.component.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The agent page (logon to a line's account, hotel guest) and the BroadSoft pages. */
@RunWith(RobolectricTestRunner.class)
public class AgentTest {
    private static final String SIP = "SIP CONFIG MODULE";
    private static final String LINES = "SIP Line List";
    private static final String AGENT = "BROADSOFT CONFIG MODULE";
    private final ConfigManager cm = ConfigManager.getInstance();

    /**
     * Visibility of a view in the activity: View.VISIBLE, INVISIBLE or GONE.
     */
    private static int shown(Settings activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void logonWritesTheLinesAccount() {
        Settings activity = TestHost.start("AGENT", null, null);
        // Logon is done by the action button, so the save button is hidden.
        assertEquals(View.GONE, shown(activity, R.id.settings_button_save));
        // Spinner position 1 picks the second line, so the writes below go to the SIP2 keys.
        select(activity, "Line", 1);
        type(activity, "User", "agent7");
        type(activity, "Number", "2007");
        type(activity, "Password", "secret");
        activity.findViewById(R.id.settings_button_action1).performClick();
        TestHost.idle();

        assertEquals("agent7", cm.getStringConfig(SIP, LINES, "SIP2 Register User"));
        assertEquals("2007", cm.getStringConfig(SIP, LINES, "SIP2 Phone Number"));
        assertEquals("secret", cm.getStringConfig(SIP, LINES, "SIP2 Register Pswd"));
        assertEquals("1", cm.getStringConfig(SIP, LINES, "SIP2 Enable Reg"));
        // Only the chosen line is registered; SIP1's key stays empty.
        assertEquals("", cm.getStringConfig(SIP, LINES, "SIP1 Enable Reg"));
    }

    @Test
    public void logoffTurnsTheLinesRegistrationOff() {
        TestHost.seed(SIP, LINES, "SIP3 Phone Number", "300", "SIP3 Enable Reg", "1");
        TestHost.seed(AGENT, "Agent", "Logon Type", "1", "Line", "3", "Status", "available");
        Settings activity = TestHost.start("AGENT", null, null);
        // The number comes from the line's account, and the password row is hidden while logged
        // on.
        assertEquals("300", TestHost.component(activity, "Number").getStringValue());
        assertEquals(View.GONE, TestHost.component(activity, "Password").getVisibility());

        activity.findViewById(R.id.settings_button_action1).performClick();
        TestHost.idle();
        // Logging off writes "0" to the line's registration flag instead of clearing it.
        assertEquals("0", cm.getStringConfig(SIP, LINES, "SIP3 Enable Reg"));
        assertEquals(View.VISIBLE, TestHost.component(activity, "Password").getVisibility());
        // The page is as it opens with no agent: its button logs on.
        Button action = activity.findViewById(R.id.settings_button_action1);
        assertEquals(activity.getString(R.string.agent_label_logon), action.getText().toString());
        type(activity, "Password", "pw");
        action.performClick();
        TestHost.idle();
        // Logging on again with the new password sets the flag back to "1".
        assertEquals("1", cm.getStringConfig(SIP, LINES, "SIP3 Enable Reg"));
    }

    @Test
    public void hotelGuestActionSentOnSave() {
        Settings activity = TestHost.start("AGENT", null, null);
        // Type position 1 is the hotel guest: it has no user row and no action button, and it acts
        // on save instead.
        select(activity, "Type", 1);
        assertEquals(View.GONE, TestHost.component(activity, "User").getVisibility());
        assertEquals(View.GONE, shown(activity, R.id.settings_button_action1));
        select(activity, "Line", 3);
        type(activity, "Number", "401");
        type(activity, "Password", "pw");
        TestHost.save(activity);

        // Stored values count from 1: type position 1 saves "2" and line position 3 saves "4".
        assertEquals("2", cm.getStringConfig(AGENT, "Agent", "Logon Type"));
        assertEquals("4", cm.getStringConfig(AGENT, "Agent", "Line"));
        assertEquals("401", cm.getStringConfig(AGENT, "Agent", "Number"));
        // Saving sets the status to "sign-in".
        assertEquals("sign-in", cm.getStringConfig(AGENT, "Agent", "Status"));
        // The guest's answer comes back: the status row shows it and the line is locked.
        Component status = TestHost.component(activity, "Status");
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(false, TestHost.component(activity, "Line").getView().isEnabled());
    }

    @Test
    public void broadsoftPagesShowAndSaveTheirRows() {
        TestHost.seed("EUI CONFIG MODULE", "Broadsoft Calllogs", "Calllogs URL", "http://xsi/logs");
        Settings activity = TestHost.start("BROADSOFT_CALLLOGS", null, null);
        assertEquals("http://xsi/logs", TestHost.component(activity, "Calllogs URL").getStringValue());
        type(activity, "Calllogs User", "bob");
        TestHost.save(activity);
        assertEquals("bob", cm.getStringConfig("EUI CONFIG MODULE", "Broadsoft Calllogs", "Calllogs User"));

        // start gives a fresh activity for the next page.
        activity = TestHost.start("BROADSOFT_CONTACTS", null, null);
        type(activity, "Contacts Password", "pw");
        TestHost.save(activity);
        assertEquals("pw", cm.getStringConfig("EUI CONFIG MODULE", "Broadsoft Contacts", "Contacts Password"));
    }
}
