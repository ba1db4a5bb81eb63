/*
 * Static native bindings for the ripple renderer; the GLRipple library loads when the class
 * initializes, before any native call.
 */
package com.elterio.mprp;

import android.graphics.Bitmap;

public class GLRippleLib {
    static {
        System.loadLibrary("GLRipple");
    }

    public native static int drawFrame();
    public native static void init(int w, int h, float rippleSize, int elements, Bitmap texture);
    public native static void initiateRippleAtLocation(float x, float y);
}
