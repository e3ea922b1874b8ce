package com.lorroren.santatracker.Popup;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import c.i.b.c_2;

import com.lorroren.santatracker.R;

import d.c.a.b_2;
import d.c.a.h;
import d.c.a.l.n;
import d.c.a.l.t;
import d.c.a.l.v.k;
import d.c.a.l.x.c.i;
import d.c.a.l.x.c.y;
import d.c.a.p.e_2;

import santa.tracker.app.data.MoveStats;

import java.util.List;

/**
 * Popup asking for location permission. Its settings button opens this app's details page in
 * system settings.
 */
public class DialogLocation extends Activity {
    public final String className = this.getClass().getName();
    public ConstraintLayout backgroundLayout;
    public ImageView closeButton;
    public ImageView settingsButton;
    public ImageView gifImage;
    public h requestBuilder;
    public e_2 requestOptions;

    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_location_permission);

        backgroundLayout = findViewById(R.id.permission_popup_background);
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        closeButton = findViewById(R.id.location_popup_close);
        settingsButton = findViewById(R.id.location_go_setting);
        gifImage = findViewById(R.id.location_gif);

        closeButton.setOnClickListener(clickListener);
        settingsButton.setOnClickListener(clickListener);

        requestOptions = (e_2) new e_2()
                .d(k.a_3)
                .l(true);

        t[] transformations = new t[] {
                new i(),
                new y(16)
        };
        requestOptions = (e_2) requestOptions.m(new n<>(transformations), true);
        requestBuilder = b_2.c(this).c(this);
        requestBuilder.j(R.drawable.gif_permission).a(requestOptions).t(gifImage);

        // Set after setContentView, so it applies to this popup's window.
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.location_go_setting:
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package" scheme with this app's own package name targets its own
                    // details screen, not a settings list.
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                    // falls through: the popup closes after opening the settings
                case R.id.location_popup_close:
                    finish();
                    break;
            }
        }
    };
    /**
     * getRunningTasks(1) returns at most the top task. A pause is counted as leaving the app only
     * when that task's top activity belongs to another package. Pauses from finish or from moving
     * to another screen of this app are not reported.
     */
    public void onPause(){
        super.onPause();

        Context context = getApplicationContext();
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        boolean isBackground = false;

        if (!taskInfo.isEmpty()) {
            ComponentName topActivity = taskInfo.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                isBackground = true;
            }
        }

        if(isBackground) {
            c_2.x(className, "DialogLocation HomeButton!!");
            MoveStats.getInstance(getApplicationContext()).onHomeButton();
        }
    }
}
