/*
 * Drawer toggle that swaps the action bar background as the drawer moves: opening sets a new black
 * drawable each time, and closing restores the drawable given to the constructor rather than
 * whatever was shown before opening.
 */
package com.alvavex.svenbenny.applib;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/** The action bar is black while the drawer is open. */
public class DrawerToggleBase extends ActionBarDrawerToggle {
    private final Activity activity;
    private final ColorDrawable background;

    public DrawerToggleBase(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes,
                            int closeDrawerContentDescRes, ColorDrawable background) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
        // Kept by reference, so any later change to this drawable shows once the drawer closes.
        this.background = background;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        activity.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        activity.getActionBar().setBackgroundDrawable(background);
    }
}
