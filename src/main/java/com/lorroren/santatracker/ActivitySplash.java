/*
 * Plays a two-stage intro, then hands off through SplashRunnable, while also starting the
 * MoveStats location timeout. A static splash shows first; 2500 ms later a one-loop intro GIF
 * replaces it and the intro sound starts. 6800 ms after that, SplashRunnable runs, about 9.3 s
 * after creation. The MoveStats location survives recreation through the saved instance state, and
 * onDestroy cancels the pending stages and frees the player.
 */
package com.lorroren.santatracker;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;

import app.santa.main.SplashRunnable;
import app.santa.main.data.LocationTimeout;
import santa.tracker.app.state.MoveStats;

public class ActivitySplash extends AppCompatActivity {

    public ImageView splashView;
    public RequestManager glideRequest;
    public Handler handler = new Handler ();
    public MediaPlayer mediaPlayer;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_splash);

        // start the location timeout
        MoveStats moveStats = MoveStats.getInstance(getApplicationContext());
        moveStats.handler = new Handler();
        // The LocationTimeout is kept on MoveStats and runs 1000 ms later on a handler owned by
        // MoveStats, not on this activity's handler, so onDestroy does not cancel it.
        moveStats.handler.postDelayed(moveStats.locationTimeout = new LocationTimeout(moveStats), 1000);

        // restore the last location
        MoveStats savedStats = MoveStats.getInstance(getApplicationContext());
        // Only a recreated activity has a saved "location" (onSaveInstanceState). A fresh launch
        // leaves the stored location as it is.
        if (savedInstanceState != null) {
            savedStats.location = savedInstanceState.getParcelable("location");
        }

        // show splash
        splashView = findViewById(R.id.splash_view);
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        glideRequest = Glide.with(this);

        // A loop count of 1 makes a GIF play once; for a still image the count is not used.
        glideRequest.load(R.drawable.splash).into(new LoopingImageTarget(splashView, 1));

        handler.postDelayed(new Runnable () {
            @Override
            public void run () {
                splashView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                glideRequest.load(R.drawable.gif_intro).into(new LoopingImageTarget(splashView, 1));
                // Kept in a field so that onDestroy can release it if the activity ends mid-intro.
                mediaPlayer = MediaPlayer.create(ActivitySplash.this, R.raw.intro);
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
                handler.postDelayed(new SplashRunnable(ActivitySplash.this), 6800);
            }
        }, 2500);
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate under the same "location" key.
        outState.putParcelable("location", MoveStats.getInstance(getApplicationContext()).location);
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // The intro and the hand-off to the hub must not run for a splash that is gone.
        handler.removeCallbacksAndMessages(null);
        if ( mediaPlayer != null ) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Glide target that sets a GIF's loop count before showing it; any other drawable is shown as
     * it is.
     */
    public class LoopingImageTarget extends ImageViewTarget {

        public int loopCount = -1;

        public LoopingImageTarget(ImageView view, int loopCount) {
            super(view);
            this.loopCount = loopCount;
        }

        @Override
        public void setResource(Object resource) {
            Drawable drawable = (Drawable) resource;
            if ( drawable instanceof GifDrawable) {
                ((GifDrawable)drawable).setLoopCount(loopCount);
            }
            ((ImageView) view).setImageDrawable(drawable);
        }
    }
}
