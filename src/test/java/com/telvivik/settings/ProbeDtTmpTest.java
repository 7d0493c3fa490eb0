package com.telvivik.settings;
import com.telvivik.settings.component.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class ProbeDtTmpTest {
    @Test public void probe() {
        Settings a = TestHost.start("DATE_TIME", null, null);
        SettingsFragment p = (SettingsFragment) a.getCurrentSettings();
        TestHost.component(a, "Enable NTP");
        ComponentScreen s = p.getComponentManager().getComponentScreen();
        for (int i = 0; i < s.getComponentCount(); i++) System.out.println("PROBE " + s.getComponent(i).getItemKey() + " " + s.getComponent(i));
        System.out.println("PROBE cfg TF=" + com.telvivik.config.ConfigManager.getInstance().getStringConfig("EUI CONFIG MODULE","Net Config","Time Format"));
    }
}
