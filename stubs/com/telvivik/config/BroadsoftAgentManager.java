// Stand-in for the phone's BroadSoft call-center agent service. The agent's state is kept in
// ConfigManager's store ("BROADSOFT CONFIG MODULE"/"Agent"), where a host can also put a
// logged-on agent; the answers reach the listener on the main looper.
package com.telvivik.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class BroadsoftAgentManager {
    static final String MODULE = "BROADSOFT CONFIG MODULE";
    static final String SUBMODULE = "Agent";
    /** Item "Logon Type": 0 no agent, 1 normal agent, 2 hotel guest. */
    private static final int LOGON_NORMAL = 1;
    private static final int LOGON_HOTEL_GUEST = 2;

    public interface AgentUpdateListener {
        void normalUpdate(int line, String status, String reason);

        void hotelGuestUpdate(int line, String number, String result);
    }

    private static final BroadsoftAgentManager sInstance = new BroadsoftAgentManager();

    private volatile AgentUpdateListener mListener;

    private BroadsoftAgentManager() {
    }

    public static BroadsoftAgentManager getInstance() {
        return sInstance;
    }

    public void setUpdateListener(AgentUpdateListener listener) {
        mListener = listener;
    }

    /** 0 when no agent is logged on, else the logon type (1 normal, 2 hotel guest). */
    public int getAgentStatus() {
        return ConfigManager.getInstance().getIntConfig(MODULE, SUBMODULE, "Logon Type");
    }

    /** Sends the current agent state to the listener, if an agent is logged on. */
    public void notifyUpdate() {
        ConfigManager.post(() -> {
            AgentUpdateListener listener = mListener;
            ConfigManager cm = ConfigManager.getInstance();
            int type = getAgentStatus();
            int line = cm.getIntConfig(MODULE, SUBMODULE, "Line");
            String status = cm.getStringConfig(MODULE, SUBMODULE, "Status");
            if (listener == null) {
                return;
            }
            if (type == LOGON_NORMAL) {
                listener.normalUpdate(line, status, cm.getStringConfig(MODULE, SUBMODULE, "Reason"));
            } else if (type == LOGON_HOTEL_GUEST) {
                listener.hotelGuestUpdate(line, cm.getStringConfig(MODULE, SUBMODULE, "Number"), status);
            }
        });
    }

    /**
     * Applies a hotel-guest action for the line: the guest session takes the action as its status
     * and the listener gets it back as the result. The password goes to the server only.
     */
    public void setHotelGuestAction(int line, String number, String password, String action) {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("Logon Type", LOGON_HOTEL_GUEST);
        state.put("Line", line);
        state.put("Number", number != null ? number : "");
        state.put("Status", action != null ? action : "");
        state.put("Reason", "");
        ConfigManager.getInstance().update(MODULE, SUBMODULE, state);
        notifyUpdate();
    }
}
