/*
 * Reuses DialogPrivacy and only swaps the layout and view ids.
 */
package com.lorroren.santatracker.Popup;

import com.lorroren.santatracker.R;

/**
 * Popup telling how actions are unlocked. It works as DialogPrivacy does, on its own layout.
 */
public class DialogUnlockAnimation extends DialogPrivacy {

    /**
     * This constructor runs after the parent's field initializers, so these ids are the ones
     * onCreate uses.
     */
    public DialogUnlockAnimation() {
        layoutId = R.layout.popup_unlock_animation;
        backgroundId = R.id.unlock_popup_background;
        closeId = R.id.unlock_popup_close;
    }
}
