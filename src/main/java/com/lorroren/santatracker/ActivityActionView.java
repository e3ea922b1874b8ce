/*
 * Plays one numbered action on screen: it shows the action's image at once, then after two seconds
 * swaps in its background, starts its sound and, for some titles, starts repeating timer tasks.
 * The action data comes from ActionRepository, and the arrays built from it are indexed by
 * actionIndex. The profile text comes from a JSON map in shared preferences, and the profile photo
 * is picked at random from the cache directory. Closing normally finishes the screen. Without a
 * purchase, every third close tap shows a loading overlay and waits for an interstitial ad.
 * stopPlayback releases the player and clears every timer and handler; close, back and destroy all
 * call it.
 */
package com.lorroren.santatracker;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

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

import app.santa.core.AdInitListener;
import app.santa.core.LoadingTouchListener;
import shared.core.util.SantaUtils;

import santa.tracker.core.ActionProgressTask;
import santa.tracker.core.EmailTask;
import santa.tracker.core.InterstitialContentCallback;
import santa.tracker.core.NaughtyNiceTask;
import santa.tracker.core.SecondaryEmailTask;
import santa.tracker.core.SecondaryNaughtyNiceTask;
import santa.tracker.app.data.ActionRepository;
import santa.tracker.app.data.PurchasePrefs;
import santa.tracker.app.state.MoveStats;
import santa.tracker.core.util.InfoHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Activity state is held in public fields so that the task and callback classes it passes itself
 * to can read and change it.
 */
public class ActivityActionView extends AppCompatActivity {
    /**
     * The name and id arrays and actionTitles are sized to the repository count in onCreate and
     * indexed like the repository's action list.
     */
    public String[] actionImageNames;
    public String[] actionBackgroundNames;
    public int[] actionImageIds;
    public int[] actionBackgroundIds;
    /**
     * Read from the "action_num" intent extra, default 0, and used as the index into every
     * per-action array and into soundIds.
     */
    public int actionIndex = 0;
    public ImageView loadingGifView;

    public String logTag = ActivityActionView.class.getName();
    /**
     * Carries startActionTask; stopPlayback clears it so a close within the first two seconds
     * stops the action from starting.
     */
    public Handler handler = new Handler();

    // main
    public RequestManager requestManager;
    public RequestOptions requestOptions;
    public ImageView mainImageView;
    public ImageView closeButton;

    // sound
    public MediaPlayer mediaPlayer;
    /**
     * Thirty sounds in action order: entry i plays for action i, so this order must follow the
     * repository's action order.
     */
    public int[] soundIds = {
            R.raw.intro,
            R.raw.fixing_the_sled,
            R.raw.shopping_in_toy_shop_1,
            R.raw.shopping_in_toy_shop_2,
            R.raw.choose_what_to_wear,
            R.raw.singingbird,
            R.raw.running,
            R.raw.rudolph,
            R.raw.santa_training,
            R.raw.tada,

            R.raw.call_elf,
            R.raw.mail_2,
            R.raw.stop_sns,
            R.raw.bake_cookies,
            R.raw.painting,
            R.raw.santa_factory,
            R.raw.selfie,
            R.raw.mail,
            R.raw.good_or_bad,
            R.raw.rest,
            R.raw.sleep,

            R.raw.sleeplessnight,
            R.raw.santa_is_coming,
            R.raw.ready,
            R.raw.eve,
            R.raw.found_you,
            R.raw.busysanta,
            R.raw.present,
            R.raw.byebye,
            R.raw.merry_christmas};

    // timer
    public Timer taskTimer;
    /**
     * The constructor creates these timers as daemon timers; stopPlayback cancels them and sets
     * them to null.
     */
    public Handler taskHandler;
    public Timer secondaryTimer;
    public Handler secondaryHandler;

    public RelativeLayout loadingView;
    /**
     * Set only by showLoadingView, so loadingHandler is non-null whenever this is true; gates the
     * ad-failure exit and the timeout removal in onPause.
     */
    public boolean loadingShown;
    public Handler loadingHandler;
    // naughty, nice profile
    public LinearLayout profileView;
    public ImageView photoView;
    public AppCompatTextView mailGenderText;
    public AppCompatTextView nameText;
    public AppCompatTextView ageText;
    public AppCompatTextView genderText;
    public AppCompatTextView addressText;
    /**
     * The screen diagonal rounded to whole inches; each profile text gets twice this value in sp.
     */
    public int textScale;
    public String userName;
    public String userAge;
    public String userGender;
    public int actionCount;
    public String[] actionTitles;
    /**
     * Static, so the tap count carries over between instances of this screen within the process.
     */
    public static int closeTapCount;
    public Timer actionTimer;
    public Handler playHandler;
    public Runnable playTask;
    public PurchasePrefs sessionHelper;
    public InfoHelper infoHelper;
    public RequestOptions loadingRequestOptions;
    public RequestManager loadingRequestManager;
    /**
     * Time in milliseconds that the loading overlay waits before adTimeoutTask decides between
     * showing the ad and closing.
     */
    public int adTimeoutMillis = 3000;
    /**
     * Key under which the "MyVariables" preferences hold the user's JSON profile.
     */
    public String userMapKey = "USER_MAP_KEY";
    public Runnable startActionTask = new Runnable() {
        @Override
        public void run() {
            // Replaces the static image set in onCreate with the action's background, using the
            // disk-cache-only options.
            requestManager.load(actionBackgroundIds[actionIndex]).apply(requestOptions).into(mainImageView);

            mediaPlayer = MediaPlayer.create(ActivityActionView.this, soundIds[actionIndex]);
            mediaPlayer.start();

            // Action 0 gets no progress task. Timer.schedule rejects a period of zero or less, so
            // a scheduled action needs a positive duration.
            if (actionIndex != 0)
                actionTimer.schedule(new ActionProgressTask(ActivityActionView.this), 0, getActionDuration(actionIndex));

            // Titles are matched exactly, so only these two titles start extra tasks; the email
            // tasks repeat every 6100 ms on both timers.
            if (actionTitles[actionIndex].equals("Sending Emails to Kids")) {
                taskTimer.schedule(new EmailTask(ActivityActionView.this), 0, 6100);
            }

            if (actionTitles[actionIndex].equals("Checking Naughty or Nice")) {
                taskTimer.schedule(new NaughtyNiceTask(ActivityActionView.this), 0, getActionDuration(actionIndex));
            }

            if (actionTitles[actionIndex].equals("Sending Emails to Kids")) {
                secondaryTimer.schedule(new SecondaryEmailTask(ActivityActionView.this), 0, 6100);
            }

            if (actionTitles[actionIndex].equals("Checking Naughty or Nice")) {
                secondaryTimer.schedule(new SecondaryNaughtyNiceTask(ActivityActionView.this), 0, getActionDuration(actionIndex));
            }
        }
    };
    /**
     * Runs adTimeoutMillis after the overlay appears. A loaded ad is shown; with no ad yet,
     * another load starts and the screen closes.
     */
    public Runnable adTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (interstitialAd != null) {
                interstitialAd.show(ActivityActionView.this);
            } else {
                loadInterstitialAd();
                finish();
            }
        }
    };
    public InterstitialAd interstitialAd;

    /**
     * Static and taking the activity, so code holding only a reference to it can clear the overlay
     * flag, hide the overlay and close the screen.
     */
    public static void hideLoadingAndFinish(ActivityActionView activity) {
        activity.loadingShown = false;
        activity.loadingView.setVisibility(View.GONE);
        activity.finish();
    }

    /**
     * Called from every onResume, so each resume starts a fresh load. On success the loaded ad
     * replaces interstitialAd and gets its content callback; on failure while the loading overlay
     * shows, the screen closes.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(ActivityActionView.this, getResources().getString(R.string.admob_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                ActivityActionView.this.interstitialAd = interstitialAd;
                interstitialAd.setFullScreenContentCallback(new InterstitialContentCallback(ActivityActionView.this));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (loadingShown)
                    hideLoadingAndFinish(ActivityActionView.this);
            }
        });
    }

    /**
     * Reads the duration from the repository entry at the same index as the per-action arrays;
     * used as the timer period in startActionTask.
     */
    public final int getActionDuration(int action) {
        ActionRepository repository = ActionRepository.getInstance(getApplicationContext());
        return repository.actions.get(action).duration;
    }

    @Override
    public void onBackPressed() {
        // BackPressHandler runs before playback stops, so it still sees the player and timers as
        // they are.
        BackPressHandler.handle(this);
        stopPlayback();
        SantaUtils.log(logTag, "onBackPressed");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_action_view);

        // Purchase state decides what the close button does.
        sessionHelper = new PurchasePrefs(getApplicationContext());
        profileView = findViewById(R.id.naughty_nice_profile_view);
        closeButton = findViewById(R.id.action_view_close);
        mainImageView = findViewById(R.id.action_view_main_view);
        photoView = findViewById(R.id.naughty_nice_photo);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Purchased users always close directly; the others close directly on the first
                // two taps and get the overlay on the third, after which the count restarts.
                if (sessionHelper.isPurchased()) {
                    stopPlayback();
                    finish();
                } else if (++closeTapCount >= 3) {
                    closeTapCount = 0;
                    // The screen stays open here; adTimeoutTask or the ad callbacks close it
                    // later.
                    showLoadingView();
                    stopPlayback();
                } else {
                    stopPlayback();
                    finish();
                }
            }
        });

        infoHelper = new InfoHelper(this);

        ActionRepository repository = ActionRepository.getInstance(ActivityActionView.this);
        // The repository must be loaded before count, titles and actions are read below.
        repository.load();

        actionCount = repository.count;
        actionTitles = new String[actionCount];

        actionImageNames = new String[actionCount];
        actionBackgroundNames = new String[actionCount];

        actionImageIds = new int[actionCount];
        actionBackgroundIds = new int[actionCount];

        for (int i = 0; i < actionCount; i++) {
            actionTitles[i] = repository.getTitle(i);

            actionImageNames[i] = repository.actions.get(i).imageName;
            actionBackgroundNames[i] = repository.actions.get(i).backgroundName;

            // getIdentifier returns 0 when no drawable has that name, and the zero id is stored as
            // it is.
            actionImageIds[i] = getResources().getIdentifier(actionImageNames[i], "drawable", getPackageName());
            actionBackgroundIds[i] = getResources().getIdentifier(actionBackgroundNames[i], "drawable", getPackageName());
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // screen diagonal in inches
        double x = Math.pow((double) metrics.widthPixels / metrics.xdpi, 2);
        double y = Math.pow((double) metrics.heightPixels / metrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        textScale = (int) (screenInches + 0.5);

        mailGenderText = findViewById(R.id.mail_gender_txt);
        mailGenderText.setTextSize(textScale * 2);

        nameText = findViewById(R.id.naughty_nice_name_txt);
        nameText.setTextSize(textScale * 2);

        ageText = findViewById(R.id.naughty_nice_age_txt);
        ageText.setTextSize(textScale * 2);

        genderText = findViewById(R.id.naughty_nice_gender_txt);
        genderText.setTextSize(textScale * 2);

        addressText = findViewById(R.id.naughty_nice_address_txt);
        addressText.setTextSize(textScale * 2);

        // Caps ad content at the G rating for every later request, before the SDK is initialized.
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
        builder.setMaxAdContentRating("G");
        MobileAds.setRequestConfiguration(builder.build());

        MobileAds.initialize(this,
                new AdInitListener(this));

        // Images are cached on disk only, skipping the in-memory cache.
        requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true);
        requestManager = Glide.with(this);

        actionIndex = getIntent().getIntExtra("action_num", 0);
        repository = ActionRepository.getInstance(getApplicationContext());
        repository.load();

        // Shows the action's image now; startActionTask replaces it with the background two
        // seconds later.
        mainImageView.setImageResource(actionImageIds[actionIndex]);

        handler.postDelayed(startActionTask, 2000);

        File directory = getCacheDir();
        File f = new File(directory.toString(), "myImg" + ".jpg");

        // The scan only runs when the exact file myImg.jpg exists; otherwise the default photo is
        // shown even if other matching files exist.
        if (f.exists()) {
            ArrayList<String> imgList = new ArrayList<String>();
            File[] files = new File(getCacheDir().toString()).listFiles();
            for (File file : files) {
                Log.d("MyTag", file.getName());
                String fileName = file.getName();
                // Any cache file whose name contains "myImg" is a candidate; with three matches,
                // nextInt(3) picks index 0, 1 or 2.
                if (fileName.contains("myImg"))
                    imgList.add(fileName);
            }
            Log.e("MyTag", "myImg size : " + imgList.size());
            if (imgList.size() > 0) {
                Random rand = new Random();
                int rand_int = rand.nextInt(imgList.size());
                Bitmap bitmap = BitmapFactory.decodeFile(getCacheDir() + "/" + imgList.get(rand_int));

                photoView.setImageBitmap(bitmap);
            }
        } else
            photoView.setImageResource(R.drawable.img_actionview_photo_default);

        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = null;
        // Missing preferences read as an empty JSON object, so the map stays empty and every field
        // below takes its default.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyVariables", Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            try {
                String jsonString = sharedPreferences.getString(userMapKey, (new JSONObject()).toString());
                jsonObject = new JSONObject(jsonString);

                Iterator<String> keysItr = jsonObject.keys();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    Object value = jsonObject.get(key);

                    map.put(key, value);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A missing or empty name becomes "You", and a missing or empty age becomes "???".
        if (map.containsKey("name")) {
            if(map.get("name").toString().equals(""))
                userName = "You";
            else
                userName = map.get("name").toString();
        } else {
            userName = "You";
        }

        if (map.containsKey("age")) {
            if (map.get("age").toString().equals(""))
                userAge = "???";
            else
                userAge = map.get("age").toString();
        } else
            userAge = "???";

        // Only a missing gender becomes "???"; an empty string is kept as it is.
        if (map.containsKey("gender"))
            userGender = map.get("gender").toString();
        else
            userGender = "???";
    }

    /**
     * Each call makes a new loadingHandler and schedules adTimeoutTask on it, and onPause removes
     * the task from that same handler.
     */
    public void showLoadingView() {
        loadingShown = true;
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.VISIBLE);

        // The overlay's touch handling is set up here, over the action content beneath it.
        loadingView.setOnTouchListener(new LoadingTouchListener(this));

        loadingGifView = findViewById(R.id.loading_gif_img);
        loadingRequestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
        loadingRequestManager = Glide.with(this);

        loadingHandler = new Handler();
        loadingRequestManager.load(R.drawable.loading).apply(loadingRequestOptions).into(loadingGifView);
        loadingHandler.postDelayed(adTimeoutTask, adTimeoutMillis);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Drops the pending timeout so it cannot show an ad or close the screen while the activity
        // is paused.
        if (loadingShown)
            loadingHandler.removeCallbacks(adTimeoutTask);

        if (mediaPlayer != null)
            mediaPlayer.setVolume(0, 0);
        Context context = getApplicationContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        // A top activity from another package, or this screen still on top (from Android 5 only
        // the app's own tasks are listed), is counted as leaving through the home button.
        if (!taskInfo.isEmpty()) {
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (!componentInfo.getPackageName().equals(context.getPackageName()) || componentInfo.equals(getComponentName())) {
                SantaUtils.log(logTag, "ActivityActionView HomeButton!!");

                MoveStats.getInstance(getApplicationContext()).pause();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Each time focus is gained, the GIF is decoded only to log its length in
            // milliseconds; the stream is closed by try-with-resources.
            try (InputStream gifStream = getResources().openRawResource(R.raw.gif_good_or_bad)) {
                Movie gifMovie = Movie.decodeStream(gifStream);
                int movieDuration = gifMovie.duration();
                SantaUtils.log(logTag, "Gif Length : " + movieDuration);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that runs the constructor; timers
     * made with true run on daemon threads.
     */
    public ActivityActionView() {
        taskTimer = new Timer(true);
        taskHandler = new Handler();
        secondaryTimer = new Timer(true);
        secondaryHandler = new Handler();
        actionTimer = new Timer(true);
        playHandler = new Handler();
        // Restarts the current player; stopPlayback removes it from playHandler.
        playTask = new Runnable() {
            @Override
            public void run() {
                mediaPlayer.start();
            }
        };
    }

    /**
     * Null checks let this run more than once, as it does on close followed by onDestroy; each
     * timer is cancelled, purged and nulled.
     */
    public final void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (taskTimer != null) {
            taskTimer.cancel();
            taskTimer.purge();
            taskTimer = null;
        }

        if (secondaryTimer != null) {
            secondaryTimer.cancel();
            secondaryTimer.purge();
            secondaryTimer = null;
        }

        if (actionTimer != null) {
            actionTimer.cancel();
            actionTimer.purge();
            actionTimer = null;
        }

        if (handler != null) {
            // Removing startActionTask here matters: the timers it schedules on are now cancelled
            // and null, so it must not run afterwards.
            handler.removeCallbacks(startActionTask);
            handler.removeCallbacksAndMessages(null);
        }

        if (taskHandler != null)
            taskHandler.removeCallbacksAndMessages(null);

        if (secondaryHandler != null)
            secondaryHandler.removeCallbacksAndMessages(null);

        if (playHandler != null) {
            playHandler.removeCallbacks(playTask);
            playHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        // Stops playback again in case the screen ends without going through close or back.
        super.onDestroy();
        SantaUtils.log(logTag, "onDestroy");
        stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ticks again after the pause in onPause that leaving the app brings.
        MoveStats.getInstance(getApplicationContext()).resume();

        // Starts a new ad load on every resume, replacing any ad loaded earlier once it succeeds.
        loadInterstitialAd();

        if (mediaPlayer != null)
            mediaPlayer.setVolume(1, 1);
    }
}
