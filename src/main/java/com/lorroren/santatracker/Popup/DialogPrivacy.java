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

    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_privacy);

        backgroundLayout = findViewById(R.id.privacy_popup_background);
        backgroundLayout.setOnClickListener(closeListener);

        closeButton = findViewById(R.id.privacy_popup_close);
        closeButton.setOnClickListener(closeListener);

        // Set after setContentView, so it applies to this popup's window.
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    public View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
