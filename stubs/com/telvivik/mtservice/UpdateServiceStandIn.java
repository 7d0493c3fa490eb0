// Stands in for the phone's update service (mtservice), which answers the firmware requests of the settings app.
package com.telvivik.mtservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.telvivik.mtservice.manager.ASUpdateInfo;

/**
 * Answers "...REQUEST_UPDATE" (extra "updateInfo") with "...EVT_UPDATE": a check (subtype 4, event
 * 5) answers with the server's firmware version when it differs from the current one, else with no
 * version and no status ("no new firmware"); an upgrade (event 4) answers OK when it asks for the
 * server's version (which then becomes the current one), else error. The host installs it with
 * {@link #install} and gives the server's version; null or empty means the server holds none.
 */
public class UpdateServiceStandIn extends BroadcastReceiver {
    public static final String ACTION_REQUEST = "com.telvivik.mtservice.intent.action.REQUEST_UPDATE";
    private static final String ACTION_EVENT = "com.telvivik.mtservice.intent.action.EVT_UPDATE";
    private static final String EXTRA_UPDATE_INFO = "updateInfo";

    private String mCurrentVersion;
    private String mServerVersion;

    private UpdateServiceStandIn(String currentVersion, String serverVersion) {
        mCurrentVersion = currentVersion;
        mServerVersion = serverVersion;
    }

    /** Registers a stand-in on the application context, as the phone's service would be running. */
    public static UpdateServiceStandIn install(Context context, String currentVersion, String serverVersion) {
        UpdateServiceStandIn service = new UpdateServiceStandIn(currentVersion, serverVersion);
        context.getApplicationContext().registerReceiver(service, new IntentFilter(ACTION_REQUEST),
                Context.RECEIVER_EXPORTED);
        return service;
    }

    public void setServerVersion(String version) {
        mServerVersion = version;
    }

    public String getCurrentVersion() {
        return mCurrentVersion;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ASUpdateInfo request = intent.getParcelableExtra(EXTRA_UPDATE_INFO);
        if (!ACTION_REQUEST.equals(intent.getAction()) || request == null) {
            return;
        }
        ASUpdateInfo answer = new ASUpdateInfo(request);
        boolean newer = !TextUtils.isEmpty(mServerVersion) && !mServerVersion.equals(mCurrentVersion);
        if (request.getEvent() == ASUpdateInfo.UPDATE_EVENT_CHECK) {
            answer.setSubType(ASUpdateInfo.UPDATE_SUBTYPE_BY_CHECK);
            answer.setStatus(newer ? ASUpdateInfo.UPDATE_STATUS_OK : ASUpdateInfo.UPDATE_STATUS_NONE);
            answer.setVersion(newer ? mServerVersion : "");
        } else if (request.getEvent() == ASUpdateInfo.UPDATE_EVENT_UPGRADE) {
            boolean ok = newer && mServerVersion.equals(request.getVersion());
            answer.setStatus(ok ? ASUpdateInfo.UPDATE_STATUS_OK : ASUpdateInfo.UPDATE_STATUS_ERROR);
            if (ok) {
                mCurrentVersion = mServerVersion;
            }
        } else {
            return;
        }
        Intent event = new Intent(ACTION_EVENT);
        event.putExtra(EXTRA_UPDATE_INFO, answer);
        context.getApplicationContext().sendBroadcast(event);
    }
}
