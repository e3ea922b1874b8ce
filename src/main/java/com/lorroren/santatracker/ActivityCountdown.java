/*
 * Shows a countdown screen whose status line, image, share button and back button sit over one of
 * three randomly chosen decorations. onCreate compares today's date with the date windows from
 * SantaUtils to pick the status text, then starts either the repeating Santa-and-present animation
 * or a Glide-loaded image. The share button draws the share layout into a JPEG, has the media
 * scanner index it and offers it through a chooser. For users who have not purchased, the back
 * button shows a loading overlay and, after a delay, the interstitial ad that onResume keeps
 * requesting. The `loading` flag ties the overlay, onPause and the ad-failure callback together,
 * and onPause/onResume pause and resume MoveStats when the app is left and when this screen
 * returns.
 */
package com.lorroren.santatracker;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.santa.core.AdDismissCallback;
import app.santa.core.AdInitListener;
import app.santa.core.LoadingTouchListener;
import app.santa.core.OnClickCallback;
import app.santa.core.ScanCompletedListener;
import app.santa.core.StartRunnable;
import santa.tracker.app.data.CityDatabase;
import santa.tracker.app.data.PurchasePrefs;
import santa.tracker.app.state.MoveState;
import santa.tracker.app.state.MoveStats;
import santa.tracker.app.state.RegionIndexHelper;

import shared.core.util.SantaUtils;


import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ActivityCountdown extends AppCompatActivity {
    public String className = ActivityCountdown.class.getName();
    public ImageView presentImage;
    public Handler animationHandler;
    public InterstitialAd interstitialAd;
    public ObjectAnimator santaAnimator;
    /**
     * Set in onCreate to 12% of the screen width, for example 129.6 px on a 1080 px wide display;
     * stage 0 of advanceAnimation slides Santa to this x offset.
     */
    public float targetX;
    public ImageButton backButton;
    /**
     * Current step of advanceAnimation, cycling 0, 1, 2, 3 and back to 0.
     */
    public int animationStage = 0;
    public PurchasePrefs helper;
    public AppCompatTextView statusText;
    public AppCompatTextView subtitleText;
    public CircleImageView photoView;
    public Date currentDate;
    /**
     * True only when the random choice in onCreate picked the Santa animation, the only path that
     * calls advanceAnimation and so creates animationHandler; onDestroy relies on this.
     */
    public boolean presentShown;
    public LinearLayout shareLayout;
    /**
     * Today's date as yyyy-MM-dd in the default locale, set in onCreate.
     */
    public String dateString = "";
    public AppCompatTextView dayText;
    public AppCompatTextView dayCountText;
    public AppCompatTextView hourText;
    public AppCompatTextView hourCountText;
    public AppCompatTextView minuteCountText;
    public AppCompatTextView secondCountText;
    /**
     * True from the back-button press that shows the loading overlay until closeLoadingAndFinish;
     * onPause and the ad-failure callback act only while it is set.
     */
    public boolean loading;
    public RelativeLayout loadingView;
    public ImageView loadingGifView;
    public RequestOptions loadingOptions;
    public RequestManager loadingRequest;
    public Handler loadingHandler;
    /**
     * Milliseconds the loading overlay stays up before loadingRunnable runs, here 3 seconds.
     */
    public int loadingDelay = 3000;
    public ImageView shareButton;
    public Handler startHandler;
    public Runnable startRunnable;
    public ImageView santaImage;
    public ImageView snowmanImage;
    public ImageView treeImage;

    public AnimationDrawable santaFrames;
    public Point screenSize;
    public ImageView bottomAnimationView;
    public RequestOptions requestOptions;
    public RequestManager requestBuilder;
    public static final int defaultIndex = 0;
    private Bundle bundle = new Bundle();

    /**
     * One listener for both the share and back buttons, dispatched on the clicked view's id.
     */
    public OnClickCallback clickListener = new OnClickCallback() {
        @Override
        public void handleClick(View v) {
            switch (v.getId()) {
                case R.id.countdown_share_btn:
                    Context context = getApplicationContext();
                    View view = shareLayout;
                    String title = getResources().getString(R.string.app_name);

                    File fileSave = null;

                    // The folder sits in the app-specific external Pictures directory, so no
                    // storage permission is needed to write it.
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ShareImage");

                    // mkdirs is attempted only when the folder is missing; if it fails, fileSave
                    // stays null and the code below reports failure instead of sharing.
                    if (!file.exists() && !file.mkdirs()) {
                        Log.i("TAG", "Can't create directory to save the image");
                    } else {

                        // The current time in milliseconds names the file, so each press writes a
                        // new image rather than overwriting the last one.
                        String filename = file.getPath() + File.separator + System.currentTimeMillis() + ".jpg";
                        fileSave = new File(filename);
                        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        Drawable bgDrawable = view.getBackground();

                        // The background is painted first, with white as the fallback, so that
                        // transparent areas have a solid colour in the JPEG, which stores no
                        // alpha.
                        if (bgDrawable != null) {
                            bgDrawable.draw(canvas);
                        } else {
                            canvas.drawColor(Color.WHITE);
                        }

                        view.draw(canvas);

                        try {
                            // createNewFile only returns false if the file already exists; the
                            // stream opened next creates or truncates the file in either case.
                            fileSave.createNewFile();
                            try (FileOutputStream ostream = new FileOutputStream(fileSave)) {
                                // compress reports a failed write, such as a full storage, as false.
                                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream)) {
                                    throw new IOException("The image could not be written.");
                                }
                                ostream.flush();
                            }
                        } catch (IOException e) {
                            // The partial file is removed and fileSave cleared, so neither the
                            // media scan nor the share below runs for a broken image.
                            e.printStackTrace();
                            Log.i("TAG", "There was an issue saving the image.");
                            fileSave.delete();
                            fileSave = null;
                        }
                        // 저장시킨 사진이 바로 반영 될 수 있도록 미디어 스캔 하기 위해 방송
                        if (fileSave != null) {
                            String strImgPath = fileSave.getAbsolutePath();
                            try {
                                MediaScannerConnection.scanFile(context, new String[]{strImgPath},
                                        null, new ScanCompletedListener(ActivityCountdown.this));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String text;
                    // fileSave is null when the ShareImage directory neither existed nor could be
                    // created, or when the image could not be written.
                    if (fileSave != null) {
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(ActivityCountdown.this,
                                    "com.lorroren.santatracker.provider", fileSave);
                        } else {
                            uri = Uri.fromFile(fileSave);
                        }
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.setType("image/jpeg");
                        // 다른 앱에 데이터 전달
                        startActivity(Intent.createChooser(share, title));
                        // This message is only written to the log; the user sees nothing from it.
                        text = "Drawing saved to the gallery!";
                    } else {
                        text = "Oops! Image could not be saved.";
                    }

                    Log.i("TAG", text);
                    break;
                case R.id.countdown_back_btn:
                    // Purchasers leave at once; everyone else sees the loading overlay and, after
                    // loadingDelay, the interstitial ad.
                    if (helper.isPurchased()) {
                        finish();
                    } else {
                        loading = true;
                        loadingView = findViewById(R.id.loading_view);
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setOnTouchListener(new LoadingTouchListener(ActivityCountdown.this));
                        loadingGifView = findViewById(R.id.loading_gif_img);

                        // Full disk caching but no memory cache for the loading animation.
                        loadingOptions = new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(true);

                        loadingRequest = Glide.with(ActivityCountdown.this);

                        loadingHandler = new Handler();

                        loadingRequest
                                .load(R.drawable.loading)
                                .apply(loadingOptions)
                                .into(loadingGifView);

                        // Runs loadingRunnable after 3000 ms unless onPause removes it first.
                        loadingHandler.postDelayed(loadingRunnable, loadingDelay);
                    }
            }
        }
    };

    /**
     * Shows the interstitial if one has loaded; otherwise it requests a new one and closes the
     * screen straight away, so the user is never held on the overlay without an ad.
     */
    public Runnable loadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (interstitialAd != null) {
                interstitialAd.show(ActivityCountdown.this);
            } else {
                loadInterstitialAd();
                finish();
            }
        }
    };

    /**
     * Called on every onResume and from loadingRunnable; a loaded ad is kept in interstitialAd
     * with AdDismissCallback attached for when it closes.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.admob_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new AdDismissCallback(ActivityCountdown.this));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Only a user waiting on the loading overlay is let out.
                if (loading) {
                    closeLoadingAndFinish(ActivityCountdown.this);
                }
            }
        });
    }

    /**
     * Precondition: loadingView must already have been looked up, which only happens in the
     * back-button branch that also sets loading, the flag the caller checks first.
     */
    public static void closeLoadingAndFinish(ActivityCountdown loadingActivity) {
        loadingActivity.loading = false;
        loadingActivity.loadingView.setVisibility(View.GONE);
        loadingActivity.finish();
    }

    public final void updateStatusText() {

        // The city name is looked up with this index, while the branch below tests the regionIndex
        // held by the MoveState singleton.
        int index = RegionIndexHelper.getIndex(getApplicationContext());
        // A negative region index is shown as the North Pole. Any other value is shown as the city at
        // the current region index.
        if (MoveState.getInstance().regionIndex < 0) {
            statusText.setText("at the " + getResources().getString(R.string.north_pole) + ".");
        } else {
            statusText.setText("in " + CityDatabase.getInstance(getApplicationContext()).getCityName(index) + ".");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_countdown);

        // Loads the city data before updateStatusText can look up a city name.
        CityDatabase.getInstance(getApplicationContext()).load();

        helper = new PurchasePrefs(this);

        shareLayout = findViewById(R.id.share_linear_layout);

        statusText = findViewById(R.id.countdown_img_txt_02);
        subtitleText = findViewById(R.id.countdown_img_txt_03);
        photoView = findViewById(R.id.countdown_photo);

        bottomAnimationView = findViewById(R.id.animation_layout_bottom);

        // Refreshes the stats before the "Santa Coming" branch reads getLocation.
        MoveStats.getInstance(getApplicationContext()).refresh();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        //현재날짜
        Date date = new Date();

        try {
            dateString = dateFormat.format(date);

            // Formatting and re-parsing drops the time of day: at 18:30, date keeps 18:30 but
            // currentDate is 00:00 of the same day. The first two checks below use date, the later
            // two use currentDate.
            currentDate = dateFormat.parse(dateString);

            // The windows are tested in order, each with inclusive bounds: delivery, then delivery
            // end to return start, then departure to arrival, and otherwise the return period or
            // any other day.
            if (date.compareTo(SantaUtils.getDeliveryStartDate()) >= 0 && date.compareTo(SantaUtils.getDeliveryEndDate()) <= 0) {

                // With fine location granted the text reads "Delivering gifts..." and the subtitle
                // is hidden; without it the region text is shown instead.
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    statusText.setText("Delivering gifts...");
                    subtitleText.setVisibility(View.GONE);

                } else {

                    updateStatusText();
                }
            } else {
                // An instant exactly equal to the delivery end already matched the first branch
                // through its <= test, so this branch covers later moments up to the return start.
                if (date.compareTo(SantaUtils.getDeliveryEndDate()) >= 0 && date.compareTo(SantaUtils.getReturnStartDate()) <= 0) {
                    SantaUtils.log(className, "christmas!");
                    updateStatusText();

                } else {
                    if (currentDate.compareTo(SantaUtils.getDepartureDate()) >= 0 && currentDate.compareTo(SantaUtils.getArrivalDate()) <= 0) {

                        SantaUtils.log(className, "Santa Coming!");

                        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            // The distance text from MoveStats is followed by " from my house."
                            statusText.setText(
                                    MoveStats.getInstance(getApplicationContext()).getLocation() + " from my house.");

                        } else {
                            statusText.setText(getString(R.string.on_his_way_to));
                        }
                    } else {
                        // The return window and other days differ only in what is logged; both end
                        // in updateStatusText.
                        if (currentDate.compareTo(SantaUtils.getReturnStartDate()) >= 0 && currentDate.compareTo(SantaUtils.getReturnEndDate()) <= 0) {
                            SantaUtils.log(className, "After ~ year end!");
                        } else {
                            SantaUtils.log(className, "Other Day!");
                        }
                        updateStatusText();
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        dayCountText = findViewById(R.id.countdown_txt_day);
        hourCountText = findViewById(R.id.countdown_txt_hour);
        minuteCountText = findViewById(R.id.countdown_txt_minutes);
        secondCountText = findViewById(R.id.countdown_txt_seconds);

        dayText = findViewById(R.id.countdown_day_txt);
        hourText = findViewById(R.id.countdown_hour_txt);

        ImageView timeImage = findViewById(R.id.countdown_time_img);

        shareButton = findViewById(R.id.countdown_share_btn);
        shareButton.setOnClickListener(clickListener);

        backButton = findViewById(R.id.countdown_back_btn);
        backButton.setOnClickListener(clickListener);

        // The G content rating is set before initialize, so every later ad request, including
        // those from loadInterstitialAd, carries it.
        RequestConfiguration.Builder configBuilder = MobileAds.getRequestConfiguration().toBuilder();
        configBuilder.setMaxAdContentRating("G");
        MobileAds.setRequestConfiguration(configBuilder.build());
        MobileAds.initialize(this, new AdInitListener(this));

        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        // For example, a 720 px wide screen gives 86.4 px.
        targetX = 0.12f * screenSize.x;


        startHandler = new Handler();
        // A zero delay still defers StartRunnable until the main looper's next pass, after
        // onCreate has returned.
        startHandler.postDelayed(startRunnable = new StartRunnable(this), 0);


        Random randomGenerator = new Random();
        // nextInt(3) returns 0, 1 or 2, each about one time in three, choosing one of the three
        // decorations below.
        int animationChoice = randomGenerator.nextInt(3);

        if (animationChoice == 0) {
            presentShown = true;

            presentImage = findViewById(R.id.present_img);
            presentImage.setVisibility(View.VISIBLE);

            santaImage = findViewById(R.id.santa_animation_img);
            santaImage.setVisibility(View.VISIBLE);
            // The Santa view's background must be an AnimationDrawable in the layout, or this cast
            // throws.
            santaFrames = (AnimationDrawable) santaImage.getBackground();
            santaFrames.start();

            snowmanImage = findViewById(R.id.snowman_img);
            snowmanImage.setVisibility(View.VISIBLE);
            treeImage = findViewById(R.id.tree_img);
            treeImage.setVisibility(View.VISIBLE);

            // Starts the four-stage cycle, which then keeps itself going through
            // animationRunnable.
            advanceAnimation();

        } else if (animationChoice == 1) {
            bottomAnimationView.setVisibility(View.VISIBLE);
            // Loaded with full disk caching and no memory cache, like the loading overlay.
            requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true);

            requestBuilder = Glide.with(this);

            requestBuilder
                    .load(R.drawable.img_main_02)
                    .apply(requestOptions)
                    .into(bottomAnimationView);

        } else if (animationChoice == 2){
            bottomAnimationView.setVisibility(View.VISIBLE);
            requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true);

            requestBuilder = Glide.with(this);

            requestBuilder
                    .load(R.drawable.img_main_01)
                    .apply(requestOptions)
                    .into(bottomAnimationView);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // animationHandler exists only on the Santa path, so without this check it would be null
        // here; clearing it stops the animation cycle from running after the screen is gone.
        if (presentShown) {
            animationHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

        // loadingHandler exists only after the back-button press, so the flag guards the call;
        // removing the runnable keeps the ad from being shown while this screen is paused.
        if (loading) {
            loadingHandler.removeCallbacks(loadingRunnable);
        }

        Context context = getApplicationContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Only the top task is fetched; an empty list leaves HomeButton false, so MoveStats is not
        // paused.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        String currentActivityName;
        boolean HomeButton = false;

        // When the top task belongs to another package, or its top is still this screen (from
        // Android 5 only the app's own tasks are listed), the app is treated as left, and
        // MoveStats is saved.
        if (!taskInfo.isEmpty()) {
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            currentActivityName = componentInfo.getPackageName();
            if (!currentActivityName.equals(context.getPackageName()) || componentInfo.equals(getComponentName())) {
                HomeButton = true;
            }
        }

        if (HomeButton) {
            SantaUtils.log(className, "ActivityCountdown HomeButton!!");

            MoveStats.getInstance(getApplicationContext()).pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ticks again after the pause in onPause that leaving the app brings.
        MoveStats.getInstance(getApplicationContext()).resume();

        // Requests a fresh interstitial each time the screen returns, so one may be ready by the
        // time the back button's delay runs out.
        loadInterstitialAd();

        File file = new File(getCacheDir(), "myImg.jpg");

        // The picker below runs only when myImg.jpg itself exists; other names containing myImg on
        // their own lead to the default photo.
        if (file.exists()) {

            //파일 리스트 생성
            ArrayList<String> fileList = new ArrayList<>();

            //찾고자 하는 파일 경로에 전체 탐색을한다
            for (File listFile : new File(getCacheDir().toString()).listFiles()) {
                Log.d("MyTag", listFile.getName());

                // A substring match, so myImg.jpg and any other cache file whose name contains
                // myImg are all candidates.
                if (listFile.getName().contains("myImg")) {
                    fileList.add(listFile.getName());
                }
            }

            Log.e("MyTag", "myImg size : " + fileList.size());

            // With three matches, nextInt(3) returns 0 to 2 and one of them is shown at random;
            // the list is never empty here because myImg.jpg matched.
            if (fileList.size() > 0) {
                Random rand = new Random();
                int n = rand.nextInt(fileList.size());

                String iName = getCacheDir() + "/" + fileList.get(n);
                // decodeFile returns null for a file it cannot decode, which leaves the photo view
                // empty.
                Bitmap bitmapInside = BitmapFactory.decodeFile(iName);
                photoView.setImageBitmap(bitmapInside);
            }

        }else{

            photoView.setImageResource(R.drawable.img_aboutme_photo_default);
        }
    }

    /**
     * Each call runs the current stage, moves animationStage on and posts animationRunnable again:
     * slide in over 5 s, hold with the present for 3 s, slide out over 6 s, then fade the present
     * and wait 8 s, a 22 s cycle. A new Handler is made each time, and only the latest one has a
     * pending post, which is the one onDestroy clears.
     */
    public final void advanceAnimation() {

        switch (animationStage) {
            case 0:
                // Santa starts 600 px left of his layout position and moves to targetX.
                santaAnimator = ObjectAnimator.ofFloat(santaImage, "translationX", -600, targetX);

                santaAnimator.setDuration(5000);
                santaAnimator.start();
                animationStage++;
                animationHandler = new Handler();
                animationHandler.postDelayed(animationRunnable, 5000);
                break;

            case 1:
                presentImage.setVisibility(View.VISIBLE);
                santaFrames.stop();
                animationStage++;
                animationHandler = new Handler();
                animationHandler.postDelayed(animationRunnable, 3000);
                break;

            case 2:
                // Given one value, the animator starts from the current translationX (targetX
                // after stage 0) and ends 200 px past the right edge of the screen.
                santaAnimator = ObjectAnimator.ofFloat(santaImage, "translationX", screenSize.x + 200);
                santaAnimator.setDuration(6000);
                santaAnimator.start();
                santaFrames.start();
                animationStage++;
                animationHandler = new Handler();
                animationHandler.postDelayed(animationRunnable, 6000);
                break;

            case 3:
                Animation out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                presentImage.startAnimation(out);
                presentImage.setVisibility(View.GONE);
                // Resetting to 0 means the next run starts again with Santa entering from the
                // left, after the 8 s delay.
                animationStage = 0;
                animationHandler = new Handler();
                animationHandler.postDelayed(animationRunnable, 8000);
                break;

        }
    }

    /**
     * Posted by advanceAnimation on the newest animationHandler; each run moves the cycle one
     * stage forward.
     */
    public Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            advanceAnimation();
        }
    };


}
