/*
 * Runs a settings screen for the phone ringtone, notification tone, dialpad touch tones, selection
 * sounds and ten alert-info ring tones. onCreate builds the components from an XML resource, looks
 * each one up by its item key and registers the fragment as the component manager's load and save
 * listener. onLoaded fills each component from system settings or the config store. The click
 * handlers open the system ringtone picker, and onActivityResult puts the picked Uri in the
 * matching field and label. onSetted marks changed components in pending fields, and save writes
 * back only the marked ones and then clears them.
 */
package com.telvivik.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.component.Button;
import com.telvivik.settings.component.CheckBox;
import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.SettingsFragment;

/**
 * Implementing the listener lets the component manager call onLoaded and onSetted back into this
 * fragment once it is registered in onCreate.
 */
public class ToneSettings extends SettingsFragment implements
        ComponentManager.OnConfigLoadAndSaveListener {

    private static final String TAG = "ToneSettings";

    /**
     * Item keys used by findComponentByItemKey; they must match the keys declared in the loaded
     * XML resource. The alert keys double as config keys in onLoaded.
     */
    private static final String KEY_RING_TONE = "Ring Tone";
    private static final String KEY_NOTI_TONE = "Notification Tone";
    private static final String KEY_TOUCH_TONE = "Touch Tone";
    private static final String KEY_SELECTION_TONE = "Selection Tone";
    /**
     * Module and submodule passed with each alert key to ConfigManager.getStringConfig; save and
     * onSetted use the same module with a different submodule for the headset ringtone path.
     */
    private static final String ALERT_INFO_MODULE = "EUI CONFIG MODULE";
    private static final String ALERT_INFO_SUBMODULE = "Alert Info Ring";
    private static final String KEY_ALERT_1_RING_NAME = "Alert1 Ring Name";
    private static final String KEY_ALERT_2_RING_NAME = "Alert2 Ring Name";
    private static final String KEY_ALERT_3_RING_NAME = "Alert3 Ring Name";
    private static final String KEY_ALERT_4_RING_NAME = "Alert4 Ring Name";
    private static final String KEY_ALERT_5_RING_NAME = "Alert5 Ring Name";
    private static final String KEY_ALERT_6_RING_NAME = "Alert6 Ring Name";
    private static final String KEY_ALERT_7_RING_NAME = "Alert7 Ring Name";
    private static final String KEY_ALERT_8_RING_NAME = "Alert8 Ring Name";
    private static final String KEY_ALERT_9_RING_NAME = "Alert9 Ring Name";
    private static final String KEY_ALERT_10_RING_NAME = "Alert10 Ring Name";
    private static final long CONFIG_TIME_TO_SAVE = 800;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult, so
     * each picker needs its own distinct value or its result would land in the wrong field.
     */
    private static final int REQUEST_RING_TONE = 0;
    private static final int REQUEST_NOTI_TONE = 1;
    private static final int REQUEST_ALERT_RING_TONE_1 = 3;
    private static final int REQUEST_ALERT_RING_TONE_2 = 4;
    private static final int REQUEST_ALERT_RING_TONE_3 = 5;
    private static final int REQUEST_ALERT_RING_TONE_4 = 6;
    private static final int REQUEST_ALERT_RING_TONE_5 = 7;
    private static final int REQUEST_ALERT_RING_TONE_6 = 8;
    private static final int REQUEST_ALERT_RING_TONE_7 = 9;
    private static final int REQUEST_ALERT_RING_TONE_8 = 10;
    private static final int REQUEST_ALERT_RING_TONE_9 = 11;
    private static final int REQUEST_ALERT_RING_TONE_10 = 12;

    /**
     * Pending-change markers: onSetted sets one to the component that changed, and save acts only
     * on non-null markers and then resets them to null, so settings that have not changed since
     * the last save are not written again.
     */
    private Component mPhoneRingTone, mNotiRingTone;
    private Component mAudibleTouchTones, mAudibleSelection;
    /**
     * Set by save whenever at least one setting was written; it triggers one dialog cancel and one
     * toast per save and is then cleared.
     */
    public boolean mViewIsChanged = false;

    private Context mContext;
    /**
     * Typed views of the components found by key; the casts in onCreate require the XML to declare
     * these items as Button or CheckBox, otherwise they throw ClassCastException.
     */
    private Button mRingConfig, mNotiConfig;
    private CheckBox mTouchConfig, mSelectionConfig;
    private Button mAlertRingName1, mAlertRingName2, mAlertRingName3, mAlertRingName4;
    private Button mAlertRingName5, mAlertRingName6, mAlertRingName7, mAlertRingName8;
    private Button mAlertRingName9, mAlertRingName10;
    private AudioManager mAudioManager;
    /**
     * Current selections, filled in onLoaded, replaced by picker results and passed back to the
     * picker as the existing Uri; null stands for no tone.
     */
    private Uri mRingToneUri, mNotiToneUri;
    /**
     * Alert ring selections, taken either from a title lookup of the configured name or from a
     * picker result.
     */
    private Uri mAlertRingToneUri1, mAlertRingToneUri2, mAlertRingToneUri3, mAlertRingToneUri4;
    private Uri mAlertRingToneUri5, mAlertRingToneUri6, mAlertRingToneUri7, mAlertRingToneUri8;
    private Uri mAlertRingToneUri9, mAlertRingToneUri10;
    private ProgressDialog mSavingDialog;
    private int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the components from the resource; it must run before the findComponentByItemKey
        // lookups below, which search the components it creates.
        loadConfigResource(R.xml.tone_settings);
        // Every content query and system settings call in this fragment goes through this context,
        // so the fragment must already be attached to an activity when onCreate runs.
        mContext = getActivity();
        // Registering here routes the component manager's load and change callbacks for every
        // component to onLoaded and onSetted.
        getComponentManager().setOnConfigLoadAndSaveListener(this);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        mRingConfig = (Button) getComponentManager().findComponentByItemKey(KEY_RING_TONE);
        mNotiConfig = (Button) getComponentManager().findComponentByItemKey(KEY_NOTI_TONE);
        mTouchConfig = (CheckBox) getComponentManager().findComponentByItemKey(KEY_TOUCH_TONE);
        mSelectionConfig = (CheckBox) getComponentManager()
                .findComponentByItemKey(KEY_SELECTION_TONE);

        mAlertRingName1 = (Button) getComponentManager()
                .findComponentByItemKey(KEY_ALERT_1_RING_NAME);
        mAlertRingName2 = (Button) getComponentManager()
                .findComponentByItemKey(KEY_ALERT_2_RING_NAME);
        mAlertRingName3 = (Button) getComponentManager()
                .findComponentByItemKey(KEY_ALERT_3_RING_NAME);
        mAlertRingName4 = (Button) getComponentManager()
                .findComponentByItemKey(KEY_ALERT_4_RING_NAME);
        mAlertRingName5 = (Button) getComponentManager()
                .findComponentByItemKey(KEY_ALERT_5_RING_NAME);
        mAlertRingName6 = (Button) getComponentManager()
                .findComponentByItemKey(KEY_ALERT_6_RING_NAME);
        mAlertRingName7 = (Button) getComponentManager()
                .findComponentByItemKey(KEY_ALERT_7_RING_NAME);
        mAlertRingName8 = (Button) getComponentManager()
                .findComponentByItemKey(KEY_ALERT_8_RING_NAME);
        mAlertRingName9 = (Button) getComponentManager()
                .findComponentByItemKey(KEY_ALERT_9_RING_NAME);
        mAlertRingName10 = (Button) getComponentManager()
                .findComponentByItemKey(KEY_ALERT_10_RING_NAME);

        // Runs last because it calls setOnClickListener on each button field assigned above.
        initComponent();
    }

    /**
     * Finds an audio file in internal storage by exact title: it queries the internal media table
     * for rows whose TITLE equals the name, then appends the first row's _ID to the internal
     * content Uri. For example, a match on row id 42 gives that Uri with /42 appended. It returns
     * null when there is no match or the query gives no cursor. External storage is not searched.
     */
    public Uri getRingtoneUriByName(String filename) {
        Uri resourceUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        String title = filename;
        // The placeholder, bound to the title through selection args, keeps quotes or other SQL
        // characters in a tone name from altering the query.
        final String whereClause = MediaStore.Audio.Media.TITLE + "=?";
        final String columnName[] = new String[]{
                MediaStore.Audio.Media._ID,
        };

        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(resourceUri,
                columnName, whereClause,
                new String[]{title},
                null);
        if (cursor != null) {
            Uri soundUri = null;
            // With no matching row, moveToFirst fails and soundUri stays null; when several rows
            // share the title, the first row returned wins, since no sort order is given.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                soundUri = ContentUris.withAppendedId(resourceUri, id);
            }
            // The cursor is closed on both the match and no-match paths before returning.
            cursor.close();
            return soundUri;
        }
        return null;
    }

    /**
     * Opens the system picker for ringtone-type sounds with the given title. The current Uri is
     * passed as preselected, the default entry is hidden and a silent entry is offered. The choice
     * comes back to onActivityResult under the given request code. The phone ringtone and all ten
     * alert buttons go through here.
     */
    public void openSystemRingtoneSetting(Uri tone, String title, int id) {
        Log.v(TAG, "ToneSettings  openSystemRingtoneSetting: uri = " + tone +"; title = "+title +"; requestCode = "+id);
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, title);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
        // Because silent is offered, the picker can return a null picked Uri, which
        // onActivityResult shows as the none label.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, tone);
        startActivityForResult(intent, id);
    }

    /**
     * Each click handler reads its Uri field at click time rather than capturing it now, so the
     * picker always preselects the latest loaded or picked tone.
     */
    private void initComponent() {
        mRingConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemRingtoneSetting(mRingToneUri,
                        getString(R.string.tone_phone_ringtone),
                        REQUEST_RING_TONE);
            }
        });

        // Alert buttons one to ten pair each Uri field with its own title string and request code;
        // the three must line up so the result updates the same slot.
        mAlertRingName1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemRingtoneSetting(mAlertRingToneUri1,
                        getString(R.string.tone_setting_alert_info_1_ring_tone),
                        REQUEST_ALERT_RING_TONE_1);
            }
        });

        mAlertRingName2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemRingtoneSetting(mAlertRingToneUri2,
                        getString(R.string.tone_setting_alert_info_2_ring_tone),
                        REQUEST_ALERT_RING_TONE_2);
            }
        });

        mAlertRingName3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemRingtoneSetting(mAlertRingToneUri3,
                        getString(R.string.tone_setting_alert_info_3_ring_tone),
                        REQUEST_ALERT_RING_TONE_3);
            }
        });

        mAlertRingName4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemRingtoneSetting(mAlertRingToneUri4,
                        getString(R.string.tone_setting_alert_info_4_ring_tone),
                        REQUEST_ALERT_RING_TONE_4);
            }
        });

        mAlertRingName5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemRingtoneSetting(mAlertRingToneUri5,
                        getString(R.string.tone_setting_alert_info_5_ring_tone),
                        REQUEST_ALERT_RING_TONE_5);
            }
        });

        mAlertRingName6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemRingtoneSetting(mAlertRingToneUri6,
                        getString(R.string.tone_setting_alert_info_6_ring_tone),
                        REQUEST_ALERT_RING_TONE_6);
            }
        });

        mAlertRingName7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemRingtoneSetting(mAlertRingToneUri7,
                        getString(R.string.tone_setting_alert_info_7_ring_tone),
                        REQUEST_ALERT_RING_TONE_7);
            }
        });

        mAlertRingName8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemRingtoneSetting(mAlertRingToneUri8,
                        getString(R.string.tone_setting_alert_info_8_ring_tone),
                        REQUEST_ALERT_RING_TONE_8);
            }
        });

        mAlertRingName9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemRingtoneSetting(mAlertRingToneUri9,
                        getString(R.string.tone_setting_alert_info_9_ring_tone),
                        REQUEST_ALERT_RING_TONE_9);
            }
        });

        mAlertRingName10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemRingtoneSetting(mAlertRingToneUri10,
                        getString(R.string.tone_setting_alert_info_10_ring_tone),
                        REQUEST_ALERT_RING_TONE_10);
            }
        });

        // Builds its own picker intent instead of calling openSystemRingtoneSetting, because it
        // needs the notification type so the picker lists notification sounds.
        mNotiConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                        getString(R.string.tone_notification_ringtone));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, mNotiToneUri);
                startActivityForResult(intent, REQUEST_NOTI_TONE);
            }
        });
    }


    /**
     * Fills a component's displayed value from its source. It returns true after setting that
     * value. For an alert ring whose configured name is a real title, it stores the looked-up Uri
     * but returns false without setting a value here. Components not handled also give false.
     */
    @Override
    public boolean onLoaded(Component component) {
        if (component == mRingConfig) {
            // Reads the system's current default ringtone; getRingToneName then turns it into a
            // title, or the none label when the default is null.
            mRingToneUri = RingtoneManager.getActualDefaultRingtoneUri(mContext,
                    RingtoneManager.TYPE_RINGTONE);
            mRingConfig.setValue(getRingToneName(mRingToneUri));
            return true;
        } else if (component == mNotiConfig) {
            mNotiToneUri = RingtoneManager.getActualDefaultRingtoneUri(mContext,
                    RingtoneManager.TYPE_NOTIFICATION);
            updateNotiTone(mNotiToneUri);
            return true;
        } else if (component == mTouchConfig) {
            // An absent DTMF setting defaults to 1, so the checkbox shows checked, while an absent
            // sound-effects setting below defaults to 0 and shows unchecked.
            mTouchConfig.setValue(Settings.System.getInt(
                    mContext.getContentResolver(),
                    Settings.System.DTMF_TONE_WHEN_DIALING,
                    1));
            return true;
        } else if (component == mSelectionConfig) {
            mSelectionConfig.setValue(Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SOUND_EFFECTS_ENABLED, 0));
            return true;
        } else if (component == mAlertRingName1) {
            // The configured name is looked up as a media title first. The empty string or "None"
            // then overrides the result, forcing the Uri to null and the label to none. For
            // example, "None" gives a null Uri, the none label and true, while a matching title
            // gives that row's Uri and false.
            String alertRing1 = ConfigManager.getInstance().getStringConfig(ALERT_INFO_MODULE,
                    ALERT_INFO_SUBMODULE, KEY_ALERT_1_RING_NAME);
            mAlertRingToneUri1 = getRingtoneUriByName(alertRing1);
            if ("".equals(alertRing1) || "None".equals(alertRing1)) {
                mAlertRingToneUri1 = null;
                mAlertRingName1.setValue(getString(R.string.tone_phone_none));
                return true;
            }
            return false;
        } else if (component == mAlertRingName2) {
            String alertRing2 = ConfigManager.getInstance().getStringConfig(ALERT_INFO_MODULE,
                    ALERT_INFO_SUBMODULE, KEY_ALERT_2_RING_NAME);
            mAlertRingToneUri2 = getRingtoneUriByName(alertRing2);
            if ("".equals(alertRing2) || "None".equals(alertRing2)) {
                mAlertRingToneUri2 = null;
                mAlertRingName2.setValue(getString(R.string.tone_phone_none));
                return true;
            }
            return false;
        } else if (component == mAlertRingName3) {
            String alertRing3 = ConfigManager.getInstance().getStringConfig(ALERT_INFO_MODULE,
                    ALERT_INFO_SUBMODULE, KEY_ALERT_3_RING_NAME);
            mAlertRingToneUri3 = getRingtoneUriByName(alertRing3);
            if ("".equals(alertRing3) || "None".equals(alertRing3)) {
                mAlertRingToneUri3 = null;
                mAlertRingName3.setValue(getString(R.string.tone_phone_none));
                return true;
            }
            return false;
        } else if (component == mAlertRingName4) {
            String alertRing4 = ConfigManager.getInstance().getStringConfig(ALERT_INFO_MODULE,
                    ALERT_INFO_SUBMODULE, KEY_ALERT_4_RING_NAME);
            mAlertRingToneUri4 = getRingtoneUriByName(alertRing4);
            if ("".equals(alertRing4) || "None".equals(alertRing4)) {
                mAlertRingToneUri4 = null;
                mAlertRingName4.setValue(getString(R.string.tone_phone_none));
                return true;
            }
            return false;
        } else if (component == mAlertRingName5) {
            String alertRing5 = ConfigManager.getInstance().getStringConfig(ALERT_INFO_MODULE,
                    ALERT_INFO_SUBMODULE, KEY_ALERT_5_RING_NAME);
            mAlertRingToneUri5 = getRingtoneUriByName(alertRing5);
            if ("".equals(alertRing5) || "None".equals(alertRing5)) {
                mAlertRingToneUri5 = null;
                mAlertRingName5.setValue(getString(R.string.tone_phone_none));
                return true;
            }
            return false;
        } else if (component == mAlertRingName6) {
            String alertRing6 = ConfigManager.getInstance().getStringConfig(ALERT_INFO_MODULE,
                    ALERT_INFO_SUBMODULE, KEY_ALERT_6_RING_NAME);
            mAlertRingToneUri6 = getRingtoneUriByName(alertRing6);
            if ("".equals(alertRing6) || "None".equals(alertRing6)) {
                mAlertRingToneUri6 = null;
                mAlertRingName6.setValue(getString(R.string.tone_phone_none));
                return true;
            }
            return false;
        } else if (component == mAlertRingName7) {
            String alertRing7 = ConfigManager.getInstance().getStringConfig(ALERT_INFO_MODULE,
                    ALERT_INFO_SUBMODULE, KEY_ALERT_7_RING_NAME);
            mAlertRingToneUri7 = getRingtoneUriByName(alertRing7);
            if ("".equals(alertRing7) || "None".equals(alertRing7)) {
                mAlertRingToneUri7 = null;
                mAlertRingName7.setValue(getString(R.string.tone_phone_none));
                return true;
            }
            return false;
        } else if (component == mAlertRingName8) {
            String alertRing8 = ConfigManager.getInstance().getStringConfig(ALERT_INFO_MODULE,
                    ALERT_INFO_SUBMODULE, KEY_ALERT_8_RING_NAME);
            mAlertRingToneUri8 = getRingtoneUriByName(alertRing8);
            if ("".equals(alertRing8) || "None".equals(alertRing8)) {
                mAlertRingToneUri8 = null;
                mAlertRingName8.setValue(getString(R.string.tone_phone_none));
                return true;
            }
            return false;
        } else if (component == mAlertRingName9) {
            String alertRing9 = ConfigManager.getInstance().getStringConfig(ALERT_INFO_MODULE,
                    ALERT_INFO_SUBMODULE, KEY_ALERT_9_RING_NAME);
            mAlertRingToneUri9 = getRingtoneUriByName(alertRing9);
            if ("".equals(alertRing9) || "None".equals(alertRing9)) {
                mAlertRingToneUri9 = null;
                mAlertRingName9.setValue(getString(R.string.tone_phone_none));
                return true;
            }
            return false;
        } else if (component == mAlertRingName10) {
            String alertRingName10 = ConfigManager.getInstance().getStringConfig(ALERT_INFO_MODULE,
                    ALERT_INFO_SUBMODULE, KEY_ALERT_10_RING_NAME);
            mAlertRingToneUri10 = getRingtoneUriByName(alertRingName10);
            if ("".equals(alertRingName10) || "None".equals(alertRingName10)) {
                mAlertRingToneUri10 = null;
                mAlertRingName10.setValue(getString(R.string.tone_phone_none));
                return true;
            }
            return false;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns early, leaving the Uri fields and labels as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A null picked Uri means the user chose silent; each branch below then shows the none
        // label instead of querying a title.
        final Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        // Only the field and label change here; the system default is written later in save, and
        // only for components that onSetted has marked.
        if (requestCode == REQUEST_RING_TONE) {
            mRingToneUri = uri;
            if (mRingToneUri == null) {
                mRingConfig.setValue(getString(R.string.tone_phone_none));
            } else {
                mRingConfig.setValue(getRingToneName(mRingToneUri));
            }
        } else if (requestCode == REQUEST_NOTI_TONE) {
            mNotiToneUri = uri;
            if (mNotiToneUri == null) {
                mNotiConfig.setValue(getString(R.string.tone_phone_none));
            } else {
                // The notification label goes through updateNotiTone, which reads the title from a
                // Ringtone object instead of a media query.
                updateNotiTone(mNotiToneUri);
            }
        } else if (requestCode == REQUEST_ALERT_RING_TONE_1) {
            // Alert picks update only the alert Uri field and the button label; save has no branch
            // that writes alert Uris.
            mAlertRingToneUri1 = uri;
            if (mAlertRingToneUri1 == null) {
                mAlertRingName1.setValue(getString(R.string.tone_phone_none));
            } else {
                mAlertRingName1.setValue(getRingToneName(mAlertRingToneUri1));
            }
        } else if (requestCode == REQUEST_ALERT_RING_TONE_2) {
            mAlertRingToneUri2 = uri;
            if (mAlertRingToneUri2 == null) {
                mAlertRingName2.setValue(getString(R.string.tone_phone_none));
            } else {
                mAlertRingName2.setValue(getRingToneName(mAlertRingToneUri2));
            }
        } else if (requestCode == REQUEST_ALERT_RING_TONE_3) {
            mAlertRingToneUri3 = uri;
            if (mAlertRingToneUri3 == null) {
                mAlertRingName3.setValue(getString(R.string.tone_phone_none));
            } else {
                mAlertRingName3.setValue(getRingToneName(mAlertRingToneUri3));
            }
        } else if (requestCode == REQUEST_ALERT_RING_TONE_4) {
            mAlertRingToneUri4 = uri;
            if (mAlertRingToneUri4 == null) {
                mAlertRingName4.setValue(getString(R.string.tone_phone_none));
            } else {
                mAlertRingName4.setValue(getRingToneName(mAlertRingToneUri4));
            }
        } else if (requestCode == REQUEST_ALERT_RING_TONE_5) {
            mAlertRingToneUri5 = uri;
            if (mAlertRingToneUri5 == null) {
                mAlertRingName5.setValue(getString(R.string.tone_phone_none));
            } else {
                mAlertRingName5.setValue(getRingToneName(mAlertRingToneUri5));
            }
        } else if (requestCode == REQUEST_ALERT_RING_TONE_6) {
            mAlertRingToneUri6 = uri;
            if (mAlertRingToneUri6 == null) {
                mAlertRingName6.setValue(getString(R.string.tone_phone_none));
            } else {
                mAlertRingName6.setValue(getRingToneName(mAlertRingToneUri6));
            }
        } else if (requestCode == REQUEST_ALERT_RING_TONE_7) {
            mAlertRingToneUri7 = uri;
            if (mAlertRingToneUri7 == null) {
                mAlertRingName7.setValue(getString(R.string.tone_phone_none));
            } else {
                mAlertRingName7.setValue(getRingToneName(mAlertRingToneUri7));
            }
        } else if (requestCode == REQUEST_ALERT_RING_TONE_8) {
            mAlertRingToneUri8 = uri;
            if (mAlertRingToneUri8 == null) {
                mAlertRingName8.setValue(getString(R.string.tone_phone_none));
            } else {
                mAlertRingName8.setValue(getRingToneName(mAlertRingToneUri8));
            }
        } else if (requestCode == REQUEST_ALERT_RING_TONE_9) {
            mAlertRingToneUri9 = uri;
            if (mAlertRingToneUri9 == null) {
                mAlertRingName9.setValue(getString(R.string.tone_phone_none));
            } else {
                mAlertRingName9.setValue(getRingToneName(mAlertRingToneUri9));
            }
        } else if (requestCode == REQUEST_ALERT_RING_TONE_10) {
            mAlertRingToneUri10 = uri;
            if (mAlertRingToneUri10 == null) {
                mAlertRingName10.setValue(getString(R.string.tone_phone_none));
            } else {
                mAlertRingName10.setValue(getRingToneName(mAlertRingToneUri10));
            }
        }
    }

    @Override
    public void save() {
        // The superclass save runs first, before the marked settings are written below.
        super.save();
        if (mPhoneRingTone != null) {
            // Writes the system default ringtone. It then stores the tone's file path under the
            // headset ringtone key in the config store, as an empty string when the Uri is null or
            // has no path.
            RingtoneManager.setActualDefaultRingtoneUri(mContext,
                    RingtoneManager.TYPE_RINGTONE, mRingToneUri);
            mPhoneRingTone = null;
            mViewIsChanged = true;
            getComponentManager().setConfig("EUI CONFIG MODULE","BT Config","Bt Headset RingTone",
                    getRingTonePath(mRingToneUri));
        }

        if (mNotiRingTone != null) {
            // Writes the system default notification sound, which may be null when silent was
            // picked.
            RingtoneManager.setActualDefaultRingtoneUri(mContext,
                    RingtoneManager.TYPE_NOTIFICATION, mNotiToneUri);
            mNotiRingTone = null;
            mViewIsChanged = true;
        }
        if (mAudibleTouchTones != null) {
            // Stores the checkbox value, 1 for checked and 0 for unchecked, as the dialpad tone
            // setting.
            Settings.System.putInt(mContext.getContentResolver(),
                    Settings.System.DTMF_TONE_WHEN_DIALING,
                    mTouchConfig.getIntValue());
            mAudibleTouchTones = null;
            mViewIsChanged = true;
        }
        if (mAudibleSelection != null) {
            // Sound effects are loaded or unloaded to match before the setting is written; 1 loads
            // and any other value unloads. For example, an unchecked box gives 0, so effects are
            // unloaded and 0 is stored.
            int soundEnabled = mSelectionConfig.getIntValue();
            if (soundEnabled == 1) {
                mAudioManager.loadSoundEffects();
            } else {
                mAudioManager.unloadSoundEffects();
            }
            Settings.System.putInt(mContext.getContentResolver(),
                    Settings.System.SOUND_EFFECTS_ENABLED,
                    soundEnabled);
            mAudibleSelection = null;
            mViewIsChanged = true;
        }
        // However many settings were written, the user sees one toast; clearing the flag means a
        // later save with no changes shows nothing.
        if (mViewIsChanged) {
            cancelDialog();
            Toast.makeText(mContext, R.string.settings_fragment_message_saved,
                    Toast.LENGTH_SHORT).show();
            mViewIsChanged = false;
        }
    }

    @Override
    public boolean onSetted(Component component) {
        if (component == mRingConfig) {
            mPhoneRingTone = component;
            if (mPhoneRingTone != null) {
                // The headset path is written here right away from the current ringtone Uri, and
                // then again in save.
                getComponentManager().setConfig("EUI CONFIG MODULE","BT Config","Bt Headset RingTone",
                        getRingTonePath(mRingToneUri));
            }
            return true;
        } else if (component == mNotiConfig) {
            mNotiRingTone = component;
            return true;
        } else if (component == mTouchConfig) {
            mAudibleTouchTones = component;
            return true;
        } else if (component == mSelectionConfig) {
            mAudibleSelection = component;
            return true;
        }
        return false;
    }


    /**
     * Gives one of three labels. A null Uri gives the none label, and a query row gives its TITLE.
     * A null cursor, no row or an SQLiteException leave the unknown label set on the next line.
     */
    public String getRingToneName(Uri ringToneUri) {
        String ringtoneName = mContext.getString(R.string.tone_phone_none);
        if (ringToneUri != null) {
            ringtoneName = mContext.getString(R.string.tone_unknown_ringtone);
            Cursor cursor = null;
            String[] proj = {MediaStore.Audio.Media.TITLE};
            // Only SQLiteException is caught; other failures from the query propagate to the
            // caller.
            try {
                cursor = mContext.getContentResolver().query(ringToneUri, proj, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        ringtoneName = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (SQLiteException sqle) {
                sqle.printStackTrace();
            }
        }
        return ringtoneName;
    }

    /**
     * Reads the DATA column, the stored file path, for the Uri. It returns an empty string for a
     * null Uri, a null cursor, no row or an SQLiteException, and logs the Uri and result either
     * way.
     */
    public String getRingTonePath(Uri ringToneUri){
        String ringtonePath = "";
        if (ringToneUri != null) {
            Cursor cursor = null;
            String[] proj = {MediaStore.Audio.Media.DATA};
            try {
                cursor = mContext.getContentResolver().query(ringToneUri, proj, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        ringtonePath = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (SQLiteException sqle) {
                sqle.printStackTrace();
            }
        }
        Log.v(TAG, "ToneSettings  getRingTonePath: ringToneUri = " + ringToneUri +"; ringtonePath = "+ringtonePath);
        return ringtonePath;
    }

    /**
     * Sets the notification label from the Ringtone title. A null Uri keeps the none label without
     * building a Ringtone.
     */
    private void updateNotiTone(Uri uri) {
        String tonename = mContext.getString(R.string.tone_phone_none);
        if (uri != null){
            final Ringtone tone = RingtoneManager.getRingtone(mContext, uri);
            // A sound that cannot be opened gives no Ringtone and shows the unknown label.
            tonename = tone != null ? tone.getTitle(mContext) : mContext.getString(R.string.tone_unknown_ringtone);
        }
        mNotiConfig.setValue(tonename);
    }
}
