// Stand-in for the Appnext SDK; serves no ads.
package com.appnext.appnextsdk.API;

public class AppnextAd {

    public String getImageURL() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }
}
