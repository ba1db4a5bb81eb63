// Stand-in for the MobVista SDK; serves no ads.
package com.mobvista.msdk.out;

public class Frame {
}
