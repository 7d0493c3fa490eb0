package com.telvivik.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

    @Test
    public void startsWithGroupsAndFirstPage() {
        Settings activity = TestHost.start(null, null, null);
        ListView groups = activity.findViewById(R.id.group_list);
        assertTrue(groups.getAdapter().getCount() > 10);
        assertTrue(activity.getCurrentSettings() instanceof StatusSettings);
    }
}
