/*
 * A popup with a timed close: onCreate shows the layout, makes the background tappable and posts
 * closeRunnable to run after closeDelay ms.
 */
package com.lorroren.santatracker.Popup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorroren.santatracker.R;

/**
 * Popup saying the profile was saved. It closes itself after closeDelay ms, or earlier on a tap
 * on the background.
 */
public class DialogSave extends Activity {
    public ConstraintLayout backgroundLayout;
    public Handler closeHandler;
    public int closeDelay = 1500;

    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_save);

        backgroundLayout = findViewById(R.id.save_popup_background);
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The handler is created in onCreate, so it is bound to the main thread's looper and the
        // runnable runs on the UI thread.
        closeHandler = new Handler();
        closeHandler.postDelayed(closeRunnable, closeDelay);

        // Set after setContentView, so it applies to this popup's window.
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    /**
     * Removing the runnable on destroy, for instance after an early tap, keeps a pending timer
     * from calling finish on an activity that is gone.
     */
    public void onDestroy() {
        super.onDestroy();
        closeHandler.removeCallbacks(closeRunnable);
    }

    public Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
}
