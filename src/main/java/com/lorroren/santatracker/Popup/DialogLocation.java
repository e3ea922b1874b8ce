/*
 * Shows a popup explaining the location permission, with an animated image and a button that opens
 * this app's system settings page. In onCreate, Glide loads the animation center-cropped with
 * rounded corners. onPause pauses MoveStats only when the app appears to have left the foreground,
 * and onResume resumes it.
 */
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

import shared.core.util.SantaUtils;

import com.lorroren.santatracker.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import santa.tracker.app.state.MoveStats;

import java.util.List;

public class DialogLocation extends Activity {
    public final String className = this.getClass().getName();
    public ConstraintLayout backgroundLayout;
    public ImageView closeButton;
    public ImageView settingsButton;
    public ImageView gifImage;
    /**
     * Glide's RequestManager bound to this activity, so the image load follows the activity's
     * lifecycle.
     */
    public RequestManager requestBuilder;
    public RequestOptions requestOptions;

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

        // Skipping the memory cache means each opening reads the image from Glide's disk cache.
        // DiskCacheStrategy.ALL keeps both the source data and the transformed result there.
        requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true);

        // Order matters: CenterCrop first fills the view, then RoundedCorners rounds the corners
        // of the cropped result with a 16-pixel radius. In the reverse order, the crop could cut
        // the rounded corners off.
        Transformation[] transformations = new Transformation[] {
                new CenterCrop(),
                new RoundedCorners(16)
        };
        requestOptions = requestOptions.transform(new MultiTransformation<>(transformations));
        requestBuilder = Glide.with(this);
        requestBuilder.load(R.drawable.gif_permission).apply(requestOptions).into(gifImage);

        // Applies the DialogAnimation style's enter and exit animations to this window.
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.location_go_setting:
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package:<this app>" URI makes the settings screen open this app's detail
                    // page, where location can be allowed.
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
     * when that task's top activity belongs to another package, or is still this popup (from
     * Android 5 only the app's own tasks are listed). Pauses from finish or from moving to another
     * screen of this app are not reported.
     */
    public void onPause(){
        super.onPause();

        Context context = getApplicationContext();
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        boolean isBackground = false;

        if (!taskInfo.isEmpty()) {
            ComponentName topActivity = taskInfo.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName()) || topActivity.equals(getComponentName())) {
                isBackground = true;
            }
        }

        if(isBackground) {
            SantaUtils.log(className, "DialogLocation HomeButton!!");
            MoveStats.getInstance(getApplicationContext()).pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ticks again after the pause in onPause that leaving the app brings.
        MoveStats.getInstance(getApplicationContext()).resume();
    }
}
