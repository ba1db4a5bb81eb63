// Stand-in for the Evlara ad SDK; serves no ads.
package com.evlara.android;

import android.content.Context;

public class EvlaraSdk {

    public static void init(Context context, String appId, String appSecret) {
    }
}
