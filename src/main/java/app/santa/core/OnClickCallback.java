/*
 * Lets subclasses supply click handling by implementing handleClick instead of onClick, and
 * receive the clicked view unchanged.
 */
package app.santa.core;

import android.view.View;

/**
 * A click listener that hands every click to handleClick.
 */
public abstract class OnClickCallback implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    public abstract void handleClick(View v);
}
