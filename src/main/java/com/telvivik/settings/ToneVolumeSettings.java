/*
 * Sliders for the ring, voice call, alarm and media streams, plus a mute box, write straight to
 * AudioManager volumes and ringer mode as they move, and each slider plays a preview tone on its
 * own stream while it is held. onCreateView sets up the audio manager, the preview tones and the
 * slider ranges. onResume registers a ringer mode receiver, records the current volumes, loads
 * them into the controls and then attaches the listeners. onPause unregisters the receiver. A save
 * click compares the live volumes with the recorded ones, shows a short saving dialog if any
 * differ, and records them again.
 */
package com.telvivik.settings;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.telvivik.settings.screen.SettingsActivity;

public class ToneVolumeSettings extends Fragment implements View.OnClickListener {
    private static final String TAG = "ToneVolumeSettings";

    /**
     * Created by showPorogress and set back to null by mSavedTask, so a non-null showing dialog
     * means a save is in progress.
     */
    private ProgressDialog mSavingDialog;
    private Handler mHandler = new Handler();

    /**
     * Milliseconds the saving dialog stays up before mSavedTask dismisses it.
     */
    private static final long CONFIG_TIME_TO_SAVE = 800;
    private boolean isShowProgressDialog;

    private AudioManager mAudioManager;
    /**
     * Preview tones, one per slider; RingtoneManager can return null, so every play and stop
     * checks first.
     */
    private Ringtone mRingtone;
    private Ringtone mVoiceCalltone;
    private Ringtone mAlarmTone;
    private Ringtone mMediaTone;

    private SeekBar mRingConfig;
    private SeekBar mVoiceCallConfig;
    private SeekBar mAlarmConfig;
    private SeekBar mMediaConfig;

    private CheckBox mSilentConfig;

    /**
     * Volumes recorded in onResume and after each save, which onClick compares against; the voice
     * call value is the raw stream index, not the slider position.
     */
    private int mRingVolume;
    private int mVoiceCallVolume;
    private int mAlarmVolume;
    private int mMediaVolume;

    /**
     * Runs CONFIG_TIME_TO_SAVE after showPorogress, and only acts if the dialog is still up;
     * clearing the field lets the next save show a new dialog.
     */
    private Runnable mSavedTask = new Runnable() {
        @Override
        public void run() {
            if (mSavingDialog != null && mSavingDialog.isShowing()) {
                mSavingDialog.dismiss();
                mSavingDialog = null;

                Toast.makeText(getActivity(), R.string.settings_fragment_message_saved,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Keeps the ring slider and mute box in step when the ringer mode changes, including changes
     * made by this fragment's own listeners. Setting the slider here runs its change listener when
     * the value differs.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
                mRingConfig.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_RING));
                int ringerMode = mAudioManager.getRingerMode();
                // Both silent and vibrate check the box.
                if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    mSilentConfig.setChecked(false);
                } else {
                    mSilentConfig.setChecked(true);
                }
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hide the save button
        SettingsActivity activity = (SettingsActivity) getActivity();
        // The cast requires the host activity to be a SettingsActivity.
        activity.setSaveButtonShown(false);

        View view = inflater.inflate(R.layout.tone_volume_settings, container, false);

        // Initialize the audio manager
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Get the preview tones
        mRingtone = RingtoneManager.getRingtone(getActivity(), Settings.System.DEFAULT_RINGTONE_URI);
        // The voice call preview reuses the default ringtone but is routed to the voice call
        // stream below, so it sounds at that stream's volume.
        mVoiceCalltone = RingtoneManager.getRingtone(getActivity(), Settings.System.DEFAULT_RINGTONE_URI);
        mAlarmTone = RingtoneManager.getRingtone(getActivity(), Settings.System.DEFAULT_ALARM_ALERT_URI);
        // The media preview is a raw resource bundled with this app, see getMediaToneUri.
        mMediaTone = RingtoneManager.getRingtone(getActivity(), getMediaToneUri());
        // The stream type makes each preview play at the volume of the stream its slider controls.
        if (mRingtone != null) {
            mRingtone.setStreamType(AudioManager.STREAM_RING);
        }
        if (mVoiceCalltone != null) {
            mVoiceCalltone.setStreamType(AudioManager.STREAM_VOICE_CALL);
        }
        if (mAlarmTone != null) {
            mAlarmTone.setStreamType(AudioManager.STREAM_ALARM);
        }
        if (mMediaTone != null) {
            mMediaTone.setStreamType(AudioManager.STREAM_MUSIC);
        }

        mRingConfig = (SeekBar) view.findViewById(R.id.ring_volume);
        mVoiceCallConfig = (SeekBar) view.findViewById(R.id.voice_call_volume);
        mAlarmConfig = (SeekBar) view.findViewById(R.id.alarm_volume);
        mMediaConfig = (SeekBar) view.findViewById(R.id.media_volume);

        mSilentConfig = (CheckBox) view.findViewById(R.id.mute_ringing);


        // Slider progress maps one to one onto the stream volume index for ring, alarm and media;
        // voice call is offset by one.
        mRingConfig.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
        // Minimum is 1 but SeekBar not support
        mVoiceCallConfig.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) + 1);
        mAlarmConfig.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
        mMediaConfig.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        getActivity().registerReceiver(mReceiver, filter);

        // Taken before the controls are filled, so this is the baseline for the next save.
        mRingVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        mVoiceCallVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        mAlarmVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        mMediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        int ringerMode = mAudioManager.getRingerMode();
        // When the ringer is not normal, the ring slider is left untouched and only the mute box
        // is checked. A normal ringer clears the box.
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            mRingConfig.setProgress(mRingVolume);
            mSilentConfig.setChecked(false);
        } else {
            mSilentConfig.setChecked(true);
        }
        // Minimum is 1 but SeekBar not support
        mVoiceCallConfig.setProgress(mVoiceCallVolume + 1);
        mAlarmConfig.setProgress(mAlarmVolume);
        mMediaConfig.setProgress(mMediaVolume);
        // Listeners are attached only after the controls are filled, so on the first resume
        // loading them writes nothing back. Each resume replaces the listeners with new ones.
        initComponent();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the registration in onResume. While paused, ringer changes are missed, but
        // the next onResume reloads every control.
        getActivity().unregisterReceiver(mReceiver);
    }

    private void initComponent() {
        // Checking the box forces silent only from normal. Unchecking always forces normal, even
        // from vibrate.
        mSilentConfig.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Vibrate, set elsewhere, already counts as muted and is kept.
                    if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                } else {
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
            }
        });

        mRingConfig.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The preview plays only while a finger is on the slider: touch start plays it,
                // touch end stops it.
                if (mRingtone != null) {
                    mRingtone.stop();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mRingtone != null) {
                    mRingtone.play();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                int ringerMode = AudioManager.RINGER_MODE_SILENT;
                // Zero is never written as a ring volume; muting is done through the ringer mode
                // instead. Dragging from 4 to 0 writes 3, 2 and 1, then only switches the ringer
                // to silent, so the stream keeps index 1.
                if (progress > 0) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
                }

                boolean isRingerMuted = (progress == 0);

                ringerMode = !isRingerMuted ? AudioManager.RINGER_MODE_NORMAL
                        : AudioManager.RINGER_MODE_SILENT;
                // As for the mute box, a vibrate set elsewhere is kept at 0.
                if (!isRingerMuted || mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    mAudioManager.setRingerMode(ringerMode);
                }

            }
        });
        mVoiceCallConfig.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mVoiceCalltone != null) {
                    mVoiceCalltone.stop();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mVoiceCalltone != null) {
                    mVoiceCalltone.play();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Snapping to 1 runs this listener again with progress 1, which writes volume 0.
                // With a stream maximum of 5, the slider runs from 0 to 6: position 6 writes 5,
                // and position 0 is pushed to 1 and writes 0.
                if (progress < 1) {
                    mVoiceCallConfig.setProgress(1); //Minimum is 1
                } else {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress - 1, 0);
                }
            }
        });

        mAlarmConfig.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mAlarmTone != null) {
                    mAlarmTone.stop();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mAlarmTone != null) {
                    mAlarmTone.play();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Alarm and media map one to one, and every change including 0 is written at once.
                mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
            }
        });


        mMediaConfig.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mMediaTone != null) {
                    mMediaTone.stop();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mMediaTone != null) {
                    mMediaTone.play();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the save button id is handled; other clicks do nothing.
        switch (v.getId()) {
            case R.id.settings_button_save:
                // Only the four stream volumes are compared, not the ringer mode, so toggling the
                // mute box alone shows no dialog.
                if ((mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != mMediaVolume)
                        || mAudioManager.getStreamVolume(AudioManager.STREAM_RING) != mRingVolume
                        || mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) != mVoiceCallVolume
                        || mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM) != mAlarmVolume) {
                    showPorogress();
                }
                // Recorded whether or not anything changed, so a second save with no new moves
                // shows nothing.
                mRingVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
                mVoiceCallVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                mAlarmVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                mMediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                break;
        }
    }


    private void showPorogress() {
        // This guard stops a second dialog and a second delayed task while one save is still
        // showing. The dialog is indeterminate and cannot be cancelled.
        if (mSavingDialog == null || !mSavingDialog.isShowing()) {
            mSavingDialog = ProgressDialog.show(getActivity(),
                    null, getString(R.string.settings_progress_dialog_save), true, false);

            mHandler.postDelayed(mSavedTask, CONFIG_TIME_TO_SAVE);
        }
    }

    private Uri getMediaToneUri() {
        // Builds an android.resource URI from this app's package name and the raw resource id.
        return Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.media_volume);
    }
}
