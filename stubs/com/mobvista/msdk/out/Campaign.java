// Stand-in for the MobVista SDK; serves no ads.
package com.mobvista.msdk.out;

public class Campaign {

    public String getIconUrl() {
        return null;
    }

    public String getAppName() {
        return null;
    }
}
