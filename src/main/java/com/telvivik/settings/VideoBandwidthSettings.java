/*
 * A settings screen loaded from XML on which the chosen video bit rate limits which resolutions
 * can be picked. initComponent finds the bit rate spinner and the resolution radio group by item
 * key, listens for bit rate changes and runs updateResolutions either right away or once the radio
 * group's view exists. updateResolutions hides the resolutions above the current bit rate's tier
 * and moves a selection that falls outside it. The CPU core count is read at creation into
 * mCpuInfo.
 */
package com.telvivik.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.RadioGroup;
import com.telvivik.settings.component.SettingsFragment;
import com.telvivik.settings.component.Spinner;

public class VideoBandwidthSettings extends SettingsFragment
        implements AdapterView.OnItemSelectedListener {
    private static final String TAG = "VideoBandwidthSettings";

    /**
     * Indexes of the radio items, used by setItemVisibility and check, whereas the VALUE_
     * constants below are what the result of getChecked is compared against.
     */
    private static final int POSITION_RES_QCIF = 0;
    private static final int POSITION_RES_CIF = 1;
    private static final int POSITION_RES_VGA = 2;
    private static final int POSITION_RES_4CIF = 3;
    private static final int POSITION_RES_720P = 4;

    private static final int VALUE_RES_CIF = 2;
    private static final int VALUE_RES_VGA = 3;
    private static final int VALUE_RES_4CIF = 4;
    private static final int VALUE_RES_720P = 5;

    private static final int CPU_INFO_TWO = 2;
    private static final int CPU_INFO_FOUR = 4;
    private int mCpuInfo;

    private RadioGroup mResolutionConfig;
    private Spinner mBitrateConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadConfigResource(R.xml.video_bandwidth_settings);

        getCpuInfo();

        initComponent();
    }

    /**
     * Stores CPU_INFO_FOUR when SystemInfo reports a four-core CPU, and CPU_INFO_TWO for any other
     * CPU.
     */
    private void getCpuInfo() {
        if (SystemInfo.getInstance(getActivity()).is4CoreCpu()) {
            mCpuInfo = CPU_INFO_FOUR;
        } else {
            mCpuInfo = CPU_INFO_TWO;
        }

        Log.i(TAG, "***mCpuInfo = " + mCpuInfo);
    }

    private void initComponent() {
        mBitrateConfig = (Spinner) getComponentManager().findComponentByItemKey("Video Bit Rate");
        mBitrateConfig.setOnItemSelectedListener(this);
        mResolutionConfig = (RadioGroup) getComponentManager().findComponentByItemKey(
                "Video Resolution");

        // If the radio group has not built its view yet, the update waits for its view-created
        // callback instead of running now.
        if (mResolutionConfig.getView() != null) {
            updateResolutions();
        } else {
            mResolutionConfig.setOnViewCreatedListener(new Component.OnViewCreatedListener() {
                @Override
                public void onViewCreated(View view) {
                    updateResolutions();
                }
            });
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        updateResolutions();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Sets the visible resolutions by bit rate tier. Below 192000 only QCIF shows and it is
     * checked. From 192000 to 511999, QCIF and CIF show and QCIF is checked. From 512000 to
     * 767999, QCIF up to VGA show and a value above CIF is moved to CIF. From 768000 up, all five
     * show.
     */
    private void updateResolutions() {
        int bitrate = mBitrateConfig.getIntValue();

        // Read before any visibility change or check, so every comparison below uses the selection
        // as it was when the call began.
        int resolution = mResolutionConfig.getChecked();

        if (bitrate < 192 * 1000) {
            mResolutionConfig.setItemVisibility(POSITION_RES_QCIF, View.VISIBLE);
            mResolutionConfig.setItemVisibility(POSITION_RES_CIF, View.GONE);
            mResolutionConfig.setItemVisibility(POSITION_RES_VGA, View.GONE);
            mResolutionConfig.setItemVisibility(POSITION_RES_4CIF, View.GONE);
            mResolutionConfig.setItemVisibility(POSITION_RES_720P, View.GONE);

            mResolutionConfig.check(POSITION_RES_QCIF);
        } else if (bitrate < 512 * 1000) {
            mResolutionConfig.setItemVisibility(POSITION_RES_QCIF, View.VISIBLE);
            mResolutionConfig.setItemVisibility(POSITION_RES_CIF, View.VISIBLE);
            mResolutionConfig.setItemVisibility(POSITION_RES_VGA, View.GONE);
            mResolutionConfig.setItemVisibility(POSITION_RES_4CIF, View.GONE);
            mResolutionConfig.setItemVisibility(POSITION_RES_720P, View.GONE);

            mResolutionConfig.check(POSITION_RES_QCIF);
        } else if (bitrate < 768 * 1000) {
            mResolutionConfig.setItemVisibility(POSITION_RES_QCIF, View.VISIBLE);
            mResolutionConfig.setItemVisibility(POSITION_RES_CIF, View.VISIBLE);
            mResolutionConfig.setItemVisibility(POSITION_RES_VGA, View.VISIBLE);
            mResolutionConfig.setItemVisibility(POSITION_RES_4CIF, View.GONE);
            mResolutionConfig.setItemVisibility(POSITION_RES_720P, View.GONE);

            if (resolution > VALUE_RES_CIF) {
                mResolutionConfig.check(POSITION_RES_CIF);
            }
        } else {
            mResolutionConfig.setItemVisibility(POSITION_RES_QCIF, View.VISIBLE);
            mResolutionConfig.setItemVisibility(POSITION_RES_CIF, View.VISIBLE);
            mResolutionConfig.setItemVisibility(POSITION_RES_VGA, View.VISIBLE);
            mResolutionConfig.setItemVisibility(POSITION_RES_4CIF, View.VISIBLE);
            mResolutionConfig.setItemVisibility(POSITION_RES_720P, View.VISIBLE);
        }

        // Applies only strictly between 512000 and 2000000: a checked value above 4CIF, such as
        // 720P (5), moves to 4CIF. For example, 1000000 with 720P checked ends on 4CIF, while
        // exactly 512000 skips this step.
        if (bitrate > 512 * 1000 && bitrate < 2000 * 1000) {
            if (resolution > VALUE_RES_4CIF) {
                mResolutionConfig.check(POSITION_RES_4CIF);
            }
        } else {
            if (mCpuInfo  == CPU_INFO_FOUR) {
            }
        }

    }

}
