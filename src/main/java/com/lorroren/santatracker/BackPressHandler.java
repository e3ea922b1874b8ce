/*
 * Back-press handling shared by screens: it finishes the given activity and does nothing else.
 */
package com.lorroren.santatracker;

import android.app.Activity;

/**
 * Back leaves the screen.
 */
public class BackPressHandler {

    public static void handle(Activity activity) {
        activity.finish();
    }
}
