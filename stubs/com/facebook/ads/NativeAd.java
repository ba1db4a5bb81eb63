// Stand-in for the Facebook Audience Network SDK; serves no ads.
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

public class NativeAd {

    // Shows an ad image in the view.
    public static void a(String image, ImageView view) {
    }

    // Whether the ad is loaded.
    public boolean c() {
        return false;
    }

    // Called once on each ad before it is shown; does nothing here.
    public void t() {
    }

    // Title.
    public String f() {
        return null;
    }

    // Call-to-action text.
    public String h() {
        return null;
    }

    // Icon image.
    public String d() {
        return null;
    }

    // Attaches the ad to a clickable view.
    public void a(View view) {
    }
}
