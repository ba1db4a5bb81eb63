// Stand-in for the MobVista SDK; serves no ads.
package com.mobvista.msdk.out;

import com.mobvista.msdk.MobVistaSDK;

public class MobVistaSDKFactory {

    public static MobVistaSDK getMobVistaSDK() {
        return new MobVistaSDK();
    }
}
