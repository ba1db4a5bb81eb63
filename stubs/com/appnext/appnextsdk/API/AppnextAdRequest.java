// Stand-in for the Appnext SDK; serves no ads.
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {

    public AppnextAdRequest setCount(int count) {
        return this;
    }
}
