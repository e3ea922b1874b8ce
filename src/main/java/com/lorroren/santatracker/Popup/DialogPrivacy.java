/*
 * A popup activity whose layout and view ids come from three int fields, so a subclass can reuse
 * the same closing behaviour on another layout by setting them in its constructor. Both close
 * paths go through the overridden finish, which adds the fade transition.
 */
package com.lorroren.santatracker.Popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorroren.santatracker.R;

/**
 * Popup with the privacy text. A tap on the background or the close button closes it.
 */
public class DialogPrivacy extends Activity {
    public ConstraintLayout backgroundLayout;
    public ImageButton closeButton;
    /**
     * Field initializers run before a subclass constructor body, so a subclass's values replace
     * these before onCreate reads them.
     */
    public int layoutId = R.layout.popup_privacy;
    public int backgroundId = R.id.privacy_popup_background;
    public int closeId = R.id.privacy_popup_close;

    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);

        backgroundLayout = findViewById(backgroundId);
        backgroundLayout.setOnClickListener(closeListener);

        closeButton = findViewById(closeId);
        closeButton.setOnClickListener(closeListener);

        // Set after setContentView, so it applies to this popup's window.
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    /**
     * This field is set at construction, so it is ready when onCreate attaches it even though it
     * is declared below onCreate.
     */
    public View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
