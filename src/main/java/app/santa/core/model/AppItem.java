/*
 * Bundles an icon bitmap with a title and a text string in public, non-final fields that callers
 * can read or reassign directly.
 */
package app.santa.core.model;

import android.graphics.Bitmap;

/**
 * One row of the more-apps list.
 */
public class AppItem {
    public Bitmap icon;
    public String title;
    public String text;

    public AppItem(Bitmap icon, String title, String text) {
        this.icon = icon;
        this.title = title;
        this.text = text;
    }
}
