// Stand-in for the Evlara ad SDK; serves no ads.
package com.evlara.android;

public class AdError {
}
