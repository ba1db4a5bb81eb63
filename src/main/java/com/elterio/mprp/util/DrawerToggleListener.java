/*
 * Click listener that flips the start drawer of the given DrawerLayout between open and closed.
 */
package com.elterio.mprp.util;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * The toolbar's navigation click: opens the start drawer, or closes it when it is open.
 */
public class DrawerToggleListener implements View.OnClickListener {
    private final DrawerLayout drawer;

    public DrawerToggleListener(DrawerLayout drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onClick(View v) {
        // The state is checked on every click, so a drawer opened by a swipe is closed by the next
        // tap.
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            drawer.openDrawer(GravityCompat.START);
    }
}
