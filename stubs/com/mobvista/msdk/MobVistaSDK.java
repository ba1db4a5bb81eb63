// Stand-in for the MobVista SDK; serves no ads.
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {

    public Map<String, String> getMVConfigurationMap(String appId, String apiKey) {
        return new HashMap<String, String>();
    }

    public void init(Map<String, String> configuration, Context context) {
    }
}
