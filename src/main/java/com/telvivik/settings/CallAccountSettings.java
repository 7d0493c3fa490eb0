/*
 * Maps three settings of one account between single components and several stored items in the
 * "EUI CONFIG MODULE" "SIP Line List": forwarding type, forward number and line ringtone. onLoaded
 * and onSetted handle only these three and return false for other components. Every key is
 * prefixed with the fragment's tag through getItemKey, so the same class serves whichever account
 * the tag names. The ringtone comes from the system ringtone picker; its URI is kept in
 * mLineToneUri until a save stores it as a string.
 */
package com.telvivik.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.component.Button;
import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.SettingsFragment;

public class CallAccountSettings extends SettingsFragment implements ComponentManager.OnConfigLoadAndSaveListener {

    /**
     * Request code that onActivityResult matches to route the picker's result to the ringtone
     * button.
     */
    private static final int REQUEST_LINE_TONE = 0;

    /**
     * Positions in the "FWD Type" spinner, read and written by onLoaded and onSetted.
     */
    private static final int FWD_ALWAYS = 0;
    private static final int FWD_NO_ANS = 1;
    private static final int FWD_BUSY = 2;
    private static final int FWD_DISABLE = 3;

    // config items
    private static final String ITEM_FWD_TYPE = "FWD Type";
    private static final String ITEM_FWD_NUMBER = "FWD Number";

    /**
     * The hosting activity, set in onCreate; getLineToneName uses it for strings and for the
     * content resolver.
     */
    private Context mContext;
    private Button mSelectLineTone;
    /**
     * The current ringtone, where null means none or silent. onLoaded loads it, a picker result
     * replaces it, and onSetted writes it.
     */
    private Uri mLineToneUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadConfigResource(R.xml.call_account_settings);
        getComponentManager().setOnConfigLoadAndSaveListener(this);
        mContext = getActivity();
        // The "Ring Type" row is a Button, and onLoaded recognises it by reference rather than by
        // key.
        mSelectLineTone = (Button)getComponentManager().findComponentByItemKey("Ring Type");

        initComponent();
    }

    private void initComponent() {
        mSelectLineTone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                        getString(R.string.call_account_select_line_tone));
                // The default entry is hidden but silent is offered; picking silent returns a null
                // URI, which is shown as tone_phone_none and stored as "".
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                // Preselects the current tone so the picker opens on it.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, mLineToneUri);
                startActivityForResult(intent, REQUEST_LINE_TONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves both the URI and the label unchanged.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            switch (requestCode) {
                case REQUEST_LINE_TONE:
                    // Only the in-memory URI and the label change here; the config is written when
                    // onSetted handles "Ring Type".
                    mLineToneUri = uri;
                    if (uri == null) {
                        mSelectLineTone.setValue(getString(R.string.tone_phone_none));
                    } else {
                        mSelectLineTone.setValue(getLineToneName(mLineToneUri));
                    }
                    break;
            }
        }
    }

    /**
     * Reads the TITLE column of the URI. It falls back to tone_phone_none for a null URI, a null
     * or empty cursor, or an SQLiteException.
     */
    private String getLineToneName(Uri ringToneUri) {
        String ringtoneName = mContext.getString(R.string.tone_phone_none);
        if (ringToneUri != null) {
            try {
                Cursor cursor = mContext.getContentResolver().query(ringToneUri,
                        new String[] { MediaStore.Audio.Media.TITLE }, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        ringtoneName = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (SQLiteException sqle) {
                // Return default ringtone name
                sqle.printStackTrace();
            }
        }
        return ringtoneName;
    }

    @Override
    public boolean onLoaded(Component component) {
        boolean handled = true;
        String item = component.getItemKey();
        if (ITEM_FWD_TYPE.equals(item)) {
            // Always wins over No Answer, which wins over Busy. For example, flags 0, 1, 1 give
            // FWD_NO_ANS, and no flag equal to 1 gives FWD_DISABLE.
            int value = FWD_DISABLE;
            boolean alwaysFwd = getFwdIntConfig("Always FWD") == 1 ? true : false;
            boolean noAnswFwd = getFwdIntConfig("No Answer FWD") == 1 ? true : false;
            boolean busyFwd = getFwdIntConfig("Busy FWD") == 1 ? true : false;

            if (alwaysFwd) {
                value = FWD_ALWAYS;
            } else if (noAnswFwd) {
                value = FWD_NO_ANS;
            } else if (busyFwd) {
                value = FWD_BUSY;
            }
            component.setValue(value);
        } else if (ITEM_FWD_NUMBER.equals(item)) {
            // Only the Always number is read back, which works because onSetted writes the same
            // number to all three items.
            String number = getFwdStringConfig("Always FWD Num");
            component.setValue(number);
        } else if (component == mSelectLineTone) {
            mLineToneUri = getLineToneStringConfig("Ring Type");
            String line_tone_name = getLineToneName(mLineToneUri);
            mSelectLineTone.setValue(line_tone_name);
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public boolean onSetted(Component component) {
        String item = component.getItemKey();
        boolean handled = true;

        if (ITEM_FWD_TYPE.equals(item)) {
            int value = component.getIntValue();
            // Each choice writes all three flags so that at most one is "1", matching onLoaded's
            // single pick. A value outside 0–3 writes nothing but still reports handled.
            switch (value) {
                case FWD_ALWAYS:
                    setFwdConfig("Always FWD", "1");
                    setFwdConfig("Busy FWD", "0");
                    setFwdConfig("No Answer FWD", "0");
                    break;
                case FWD_BUSY:
                    setFwdConfig("Always FWD", "0");
                    setFwdConfig("Busy FWD", "1");
                    setFwdConfig("No Answer FWD", "0");
                    break;
                case FWD_NO_ANS:
                    setFwdConfig("Always FWD", "0");
                    setFwdConfig("Busy FWD", "0");
                    setFwdConfig("No Answer FWD", "1");
                    break;
                case FWD_DISABLE:
                    setFwdConfig("Always FWD", "0");
                    setFwdConfig("Busy FWD", "0");
                    setFwdConfig("No Answer FWD", "0");
                    break;
            }
        } else if (ITEM_FWD_NUMBER.equals(item)) {
            // One number serves every forwarding type, so the field shows the right number
            // whichever type is chosen.
            setFwdConfig("Always FWD Num", component.getStringValue());
            setFwdConfig("Busy FWD Num", component.getStringValue());
            setFwdConfig("NoAns FWD Num", component.getStringValue());
        } else if ("Ring Type".equals(item)) {
            ConfigManager cm = ConfigManager.getInstance();
            // A null URI is stored as "", which getLineToneStringConfig reads back as null.
            cm.setConfig("EUI CONFIG MODULE", "SIP Line List", getItemKey(item),
                    mLineToneUri == null ? "" : mLineToneUri.toString());
        } else {
            handled = false;
        }

        return handled;
    }

    private Uri getLineToneStringConfig(String itemKey) {
        String fullKey = getItemKey(itemKey);
        String uri = getComponentManager().getStringConfig("EUI CONFIG MODULE", "SIP Line List",
                fullKey);
        // An empty stored value means no tone and gives null; anything else is parsed as a URI.
        return !"".equals(uri) ? Uri.parse(uri) : null;
    }

    private String getFwdStringConfig(String itemKey) {
        String fullKey = getItemKey(itemKey);
        return getComponentManager().getStringConfig("EUI CONFIG MODULE", "SIP Line List", fullKey);
    }

    private int getFwdIntConfig(String itemKey) {
        String fullKey = getItemKey(itemKey);
        return getComponentManager().getIntConfig("EUI CONFIG MODULE", "SIP Line List", fullKey);
    }

    private void setFwdConfig(String itemKey, String value) {
        String fullKey = getItemKey(itemKey);
        getComponentManager().setConfig("EUI CONFIG MODULE", "SIP Line List", fullKey, value);
    }

    private String getItemKey(String itemKey) {
        String tag = getTag();
        if (!TextUtils.isEmpty(tag)) {
            tag = tag + " " + itemKey;
        } else {
            tag = itemKey;
        }
        return tag;
    }
}
