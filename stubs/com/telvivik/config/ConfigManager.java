// Stand-in for the phone's config daemon client: one in-memory store of module/submodule/item
// values. setConfig stages a value, saveConfig(true) commits the staged values (or rejects the
// whole save for a bad value) and reports to the registered callbacks on the main looper.
package com.telvivik.config;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigManager {
    public static final int RESET_MASK_KEEP_SIP_ACCOUNT = 0x1;
    public static final int RESET_MASK_KEEP_DIAL_PLAN = 0x2;
    public static final int RESET_MASK_KEEP_DSS_KEYS = 0x4;

    /** getErrorCode after a save that was rejected for a value out of range. */
    static final int ERROR_INVALID_VALUE = -1;

    /**
     * List submodules and the word their entries start with: "Item2 Number" is field "Number" of
     * entry 2, and "Item1 Entry Num" holds the number of entries.
     */
    private static final Map<String, String> LIST_PREFIXES =
            Map.of("Dial Plan List", "Item", "Action Plan", "Action");
    private static final String ENTRY_NUM = " Entry Num";

    public interface ConfigCallback {
        void onUpdate(String module, String submodule, String item);
    }

    public interface ModuleCallback {
        void onUpdated(String module, String submodule);
    }

    public interface ErrorCallback {
        void onError(String module, String submodule, String item);
    }

    public interface OnSaveFinishedListener {
        void onSaveFinished();
    }

    private record Key(String module, String submodule, String item) {
        Key {
            module = module == null ? "" : module;
            submodule = submodule == null ? "" : submodule;
            item = item == null ? "" : item;
        }
    }

    private static final ConfigManager sInstance = new ConfigManager();

    private final Map<Key, String> mValues = new LinkedHashMap<>();
    private final Map<Key, String> mStaged = new LinkedHashMap<>();
    private int mErrorCode;

    private final CopyOnWriteArrayList<ConfigCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ModuleCallback> mModuleCallbacks = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ErrorCallback> mErrorCallbacks = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnSaveFinishedListener> mSaveFinishedListeners =
            new CopyOnWriteArrayList<>();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return sInstance;
    }

    /** The committed value; "" when unset. Staged values are not seen before they are saved. */
    public synchronized String getStringConfig(String module, String submodule, String item) {
        String value = mValues.get(new Key(module, submodule, item));
        return value != null ? value : "";
    }

    /** The committed value as a number; 0 when unset or not a number. */
    public int getIntConfig(String module, String submodule, String item) {
        return toInt(getStringConfig(module, submodule, item));
    }

    /** Stages a value (kept as text) until saveConfig. */
    public synchronized void setConfig(String module, String submodule, String item, Object value) {
        mStaged.put(new Key(module, submodule, item), value != null ? String.valueOf(value) : "");
    }

    /**
     * true commits what is staged and then reports each changed item and submodule and the end of
     * the save; a rejected value commits nothing and is reported through ErrorCallback instead.
     * false drops what is staged.
     */
    public void saveConfig(boolean save) {
        Key rejected = null;
        Set<Key> changed = null;
        synchronized (this) {
            Map<Key, String> batch = new LinkedHashMap<>(mStaged);
            mStaged.clear();
            if (!save) {
                return;
            }
            for (Map.Entry<Key, String> e : batch.entrySet()) {
                if (!isAccepted(e.getKey(), e.getValue())) {
                    rejected = e.getKey();
                    break;
                }
            }
            if (rejected != null) {
                mErrorCode = ERROR_INVALID_VALUE;
            } else {
                mErrorCode = 0;
                Map<Key, String> before = new LinkedHashMap<>(mValues);
                mValues.putAll(batch);
                countEntries(batch.keySet());
                changed = changedSince(before);
            }
        }
        if (rejected != null) {
            final Key key = rejected;
            post(() -> {
                for (ErrorCallback callback : mErrorCallbacks) {
                    callback.onError(key.module(), key.submodule(), key.item());
                }
            });
        } else {
            report(changed, true);
        }
    }

    /** Removes entry index (1-based) of a list submodule now, moving the later entries up. */
    public void deleteConfig(String module, String submodule, int index) {
        String prefix = LIST_PREFIXES.get(submodule != null ? submodule : "");
        if (prefix == null) {
            return;
        }
        Set<Key> changed;
        synchronized (this) {
            Key countKey = new Key(module, submodule, prefix + 1 + ENTRY_NUM);
            int count = toInt(mValues.get(countKey));
            if (index < 1 || index > count) {
                return;
            }
            Map<Key, String> before = new LinkedHashMap<>(mValues);
            Map<Key, String> moved = new LinkedHashMap<>();
            mValues.entrySet().removeIf(e -> {
                Key key = e.getKey();
                int n = key.module().equals(countKey.module())
                        && key.submodule().equals(countKey.submodule())
                        ? entryIndex(prefix, key.item()) : 0;
                if (n > index) {
                    String field = key.item().substring((prefix + n).length());
                    moved.put(new Key(key.module(), key.submodule(), prefix + (n - 1) + field), e.getValue());
                }
                return n >= index;
            });
            mValues.putAll(moved);
            mValues.put(countKey, String.valueOf(count - 1));
            changed = changedSince(before);
        }
        report(changed, false);
    }

    /**
     * Factory reset: clears the store (and what is staged) except the SIP accounts, the dial plan
     * and the DSS keys, as the mask says.
     */
    public void selectModuleReset(int mask) {
        Set<Key> changed;
        synchronized (this) {
            Map<Key, String> before = new LinkedHashMap<>(mValues);
            mStaged.clear();
            mErrorCode = 0;
            mValues.keySet().removeIf(key -> !keptByReset(mask, key));
            changed = changedSince(before);
        }
        report(changed, false);
    }

    /** The committed values as {module, submodule, item, value} rows: what a backup holds. */
    public synchronized List<String[]> exportConfig() {
        List<String[]> rows = new ArrayList<>();
        mValues.forEach((key, value) -> rows.add(new String[] {key.module(), key.submodule(), key.item(), value}));
        return rows;
    }

    /** Replaces the committed values (dropping what is staged) with such rows: a restored backup. */
    public void importConfig(List<String[]> rows) {
        Set<Key> changed;
        synchronized (this) {
            Map<Key, String> before = new LinkedHashMap<>(mValues);
            mStaged.clear();
            mValues.clear();
            for (String[] row : rows) {
                mValues.put(new Key(row[0], row[1], row[2]), row[3]);
            }
            changed = changedSince(before);
        }
        report(changed, false);
    }

    /** The error code of the last save: 0, or negative when it was rejected. */
    public synchronized int getErrorCode() {
        return mErrorCode;
    }

    public void addCallback(ConfigCallback callback) {
        mCallbacks.addIfAbsent(callback);
    }

    public void removeCallback(ConfigCallback callback) {
        mCallbacks.remove(callback);
    }

    public void addModuleCallback(ModuleCallback callback) {
        mModuleCallbacks.addIfAbsent(callback);
    }

    public void removeModuleCallback(ModuleCallback callback) {
        mModuleCallbacks.remove(callback);
    }

    public void addErrorCallback(ErrorCallback callback) {
        mErrorCallbacks.addIfAbsent(callback);
    }

    public void removeErrorCallback(ErrorCallback callback) {
        mErrorCallbacks.remove(callback);
    }

    public void addSaveFinishedListener(OnSaveFinishedListener listener) {
        mSaveFinishedListeners.addIfAbsent(listener);
    }

    public void removeSaveFinishedListener(OnSaveFinishedListener listener) {
        mSaveFinishedListeners.remove(listener);
    }

    /** Commits values that the daemon itself produces (no staging, no check), then reports them. */
    void update(String module, String submodule, Map<String, ?> items) {
        Set<Key> changed;
        synchronized (this) {
            Map<Key, String> before = new LinkedHashMap<>(mValues);
            items.forEach((item, value) -> mValues.put(new Key(module, submodule, item), String.valueOf(value)));
            changed = changedSince(before);
        }
        report(changed, false);
    }

    /**
     * Runs r on the main looper, as the daemon's answers arrive there; the caller's own work (such
     * as the activity's save) is done by then. Without a main looper it runs at once.
     */
    static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main != null) {
            new Handler(main).post(r);
        } else {
            r.run();
        }
    }

    static int toInt(String value) {
        try {
            return value != null ? Integer.parseInt(value.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The daemon checks the custom DHCP options; every other value is taken as it is. */
    private static boolean isAccepted(Key key, String value) {
        if (!"Custom Option".equals(key.item())) {
            return true;
        }
        int option;
        try {
            option = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return false;
        }
        switch (key.module()) {
        case "QOS CONFIG MODULE":
            return Config.QosConfig.checkCustomDhcpOption(option);
        case "AUTOUPDATE CONFIG MODULE":
            return Config.AutoUpdateConfig.checkCustomDhcpOption(option);
        default:
            return true;
        }
    }

    private static boolean keptByReset(int mask, Key key) {
        return ((mask & RESET_MASK_KEEP_SIP_ACCOUNT) != 0
                        && key.module().equals("SIP CONFIG MODULE") && key.submodule().equals("SIP Line List"))
                || ((mask & RESET_MASK_KEEP_DIAL_PLAN) != 0 && key.submodule().equals("Dial Plan List"))
                || ((mask & RESET_MASK_KEEP_DSS_KEYS) != 0 && key.submodule().contains("DSS"));
    }

    /** n for "<prefix><n> <field>", 0 for anything else, including the entry count itself. */
    private static int entryIndex(String prefix, String item) {
        if (!item.startsWith(prefix) || item.endsWith(ENTRY_NUM)) {
            return 0;
        }
        int end = prefix.length();
        while (end < item.length() && Character.isDigit(item.charAt(end))) {
            end++;
        }
        if (end == prefix.length() || end >= item.length() || item.charAt(end) != ' ') {
            return 0;
        }
        return toInt(item.substring(prefix.length(), end));
    }

    /** A list's entry count grows to cover the entries that were just written. */
    private void countEntries(Set<Key> written) {
        for (Key key : written) {
            String prefix = LIST_PREFIXES.get(key.submodule());
            int n = prefix != null ? entryIndex(prefix, key.item()) : 0;
            if (n > 0) {
                Key countKey = new Key(key.module(), key.submodule(), prefix + 1 + ENTRY_NUM);
                if (n > toInt(mValues.get(countKey))) {
                    mValues.put(countKey, String.valueOf(n));
                }
            }
        }
    }

    private Set<Key> changedSince(Map<Key, String> before) {
        Set<Key> changed = new LinkedHashSet<>();
        mValues.forEach((key, value) -> {
            if (!value.equals(before.getOrDefault(key, ""))) {
                changed.add(key);
            }
        });
        before.forEach((key, value) -> {
            if (!mValues.containsKey(key) && !value.isEmpty()) {
                changed.add(key);
            }
        });
        return changed;
    }

    private void report(Set<Key> changed, boolean saveFinished) {
        if (changed.isEmpty() && !saveFinished) {
            return;
        }
        post(() -> {
            Set<Key> submodules = new LinkedHashSet<>();
            for (Key key : changed) {
                for (ConfigCallback callback : mCallbacks) {
                    callback.onUpdate(key.module(), key.submodule(), key.item());
                }
                submodules.add(new Key(key.module(), key.submodule(), ""));
            }
            for (Key submodule : submodules) {
                for (ModuleCallback callback : mModuleCallbacks) {
                    callback.onUpdated(submodule.module(), submodule.submodule());
                }
            }
            if (saveFinished) {
                for (OnSaveFinishedListener listener : mSaveFinishedListeners) {
                    listener.onSaveFinished();
                }
            }
        });
    }
}
