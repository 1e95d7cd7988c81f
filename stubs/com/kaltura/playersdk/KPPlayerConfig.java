// Stand-in for the Kaltura player SDK's KPPlayerConfig: a plain holder of the player's settings.
package com.kaltura.playersdk;

import java.util.HashMap;
import java.util.Map;

public class KPPlayerConfig {
    private String mServerURL;
    private String mUiConfId;
    private String mPartnerId;
    private String mEntryId;
    private String mKS;
    private Map<String, String> mConfigValues = new HashMap<String, String>();

    public KPPlayerConfig(String serverURL, String uiConfId, String partnerId) {
        mServerURL = serverURL;
        mUiConfId = uiConfId;
        mPartnerId = partnerId;
    }

    public KPPlayerConfig setEntryId(String entryId) {
        mEntryId = entryId;
        return this;
    }

    public KPPlayerConfig setKS(String ks) {
        mKS = ks;
        return this;
    }

    public void addConfig(String key, String value) {
        mConfigValues.put(key, value);
    }

    public String getServerURL() {
        return mServerURL;
    }

    public String getUiConfId() {
        return mUiConfId;
    }

    public String getPartnerId() {
        return mPartnerId;
    }

    public String getEntryId() {
        return mEntryId;
    }

    public String getKS() {
        return mKS;
    }

    public String getConfigValue(String key) {
        return mConfigValues.get(key);
    }
}
