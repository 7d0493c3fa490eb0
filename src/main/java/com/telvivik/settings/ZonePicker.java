/*
 * Builds the time zone choice list from the timezones XML resource: loadZones turns each timezone
 * tag into a row map holding the id, the display name, a formatted GMT offset and the raw offset,
 * all taken at the current instant. setSorting sorts that one list in place and binds a new
 * SimpleAdapter over it, so list positions and mZones indexes agree when a row is clicked. The
 * options menu shows only the order not in use, read from mSortedByTimezone.
 */
package com.telvivik.settings;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The list of ZonePickerActivity: the zones of R.xml.timezones with their GMT offsets, sorted by
 * offset or by name from the options menu. A click returns the zone as RESULT_OK with the extra
 * "timeZoneId" and finishes the activity.
 */
public class ZonePicker extends ListFragment {
    private static final String TAG = "ZonePicker";

    public static final String EXTRA_TIME_ZONE_ID = "timeZoneId";

    static final int MENU_ALPHABETICAL = Menu.FIRST;
    static final int MENU_TIMEZONE = Menu.FIRST + 1;

    private static final String KEY_ID = "id";
    private static final String KEY_DISPLAYNAME = "name";
    private static final String KEY_GMT = "gmt";
    private static final String KEY_OFFSET = "offset";

    /**
     * Row maps keyed by KEY_ID, KEY_DISPLAYNAME, KEY_GMT and KEY_OFFSET; KEY_OFFSET holds an
     * Integer, which the comparator casts. Null until onActivityCreated runs.
     */
    private List<Map<String, Object>> mZones;
    private boolean mSortedByTimezone = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.choose_timezone);
        // Zones must be loaded before setSorting, which sorts mZones and would fail on null.
        mZones = loadZones();
        setSorting(true);
        setHasOptionsMenu(true);
    }

    private List<Map<String, Object>> loadZones() {
        List<Map<String, Object>> zones = new ArrayList<Map<String, Object>>();
        // One instant for every zone, so offsets that depend on daylight saving all reflect the
        // same moment.
        long now = System.currentTimeMillis();
        XmlResourceParser xrp = getResources().getXml(R.xml.timezones);
        try {
            int type;
            // Walks every parser event; only timezone start tags are read, and other tags and text
            // are passed over.
            while ((type = xrp.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && "timezone".equals(xrp.getName())) {
                    String id = xrp.getAttributeValue(null, KEY_ID);
                    // nextText reads the tag's text and moves the parser to its end tag.
                    String name = xrp.nextText();
                    // Offset in milliseconds at now, daylight saving included; an id that TimeZone
                    // does not know yields GMT, so offset 0.
                    int offset = TimeZone.getTimeZone(id).getOffset(now);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put(KEY_ID, id);
                    map.put(KEY_DISPLAYNAME, name);
                    map.put(KEY_GMT, formatOffset(offset));
                    map.put(KEY_OFFSET, offset);
                    zones.add(map);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to read timezones.xml", e);
        } finally {
            xrp.close();
        }
        return zones;
    }

    /** As TimeZoneButton shows it: -330 minutes give "GMT-05:30". */
    static String formatOffset(int offsetMillis) {
        // Example: -19800000 ms is 330 minutes, so 330 / 60 = 5 hours and 330 % 60 = 30, giving
        // "GMT-05:30"; zero gives "GMT+00:00", since only negatives take the minus.
        int minutes = Math.abs(offsetMillis) / 60000;
        return String.format(Locale.ROOT, "GMT%c%02d:%02d", offsetMillis < 0 ? '-' : '+', minutes / 60, minutes % 60);
    }

    /** By offset then name, or by name. */
    private void setSorting(final boolean byTimezone) {
        mSortedByTimezone = byTimezone;
        Collections.sort(mZones, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                // When sorting by name the offset step returns 0, so both orders end in the name
                // comparison, which also breaks ties between zones sharing an offset.
                int c = byTimezone ? Integer.compare((Integer) a.get(KEY_OFFSET), (Integer) b.get(KEY_OFFSET)) : 0;
                return c != 0 ? c : ((String) a.get(KEY_DISPLAYNAME)).compareTo((String) b.get(KEY_DISPLAYNAME));
            }
        });
        // A new adapter over the same list makes the view show the new order.
        setListAdapter(new SimpleAdapter(getActivity(), mZones, R.layout.date_time_setup_custom_list_item_2,
                new String[] { KEY_DISPLAYNAME, KEY_GMT }, new int[] { android.R.id.text1, android.R.id.text2 }));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(0, MENU_ALPHABETICAL, 0, R.string.zone_list_menu_sort_alphabetically);
        menu.add(0, MENU_TIMEZONE, 0, R.string.zone_list_menu_sort_by_timezone);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Offers only the order that is not on show.
        menu.findItem(MENU_TIMEZONE).setVisible(!mSortedByTimezone);
        menu.findItem(MENU_ALPHABETICAL).setVisible(mSortedByTimezone);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves other menu items to other handlers.
        switch (item.getItemId()) {
            case MENU_TIMEZONE:
                setSorting(true);
                return true;
            case MENU_ALPHABETICAL:
                setSorting(false);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Activity activity = getActivity();
        // position indexes mZones directly, which holds because the adapter shows this same sorted
        // list.
        activity.setResult(Activity.RESULT_OK,
                new Intent().putExtra(EXTRA_TIME_ZONE_ID, (String) mZones.get(position).get(KEY_ID)));
        activity.finish();
    }
}
