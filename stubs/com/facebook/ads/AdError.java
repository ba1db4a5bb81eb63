// Stand-in for the Facebook Audience Network SDK; serves no ads.
package com.facebook.ads;

/**
 * Empty here; the SDK's AdError carries an error code and a message.
 */
public class AdError {
}
