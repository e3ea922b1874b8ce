/*
 * Lets the user edit a profile of name, age, gender and photo, and shows the saved city. onCreate
 * wires the views and five confirmation dialogs, fills the fields from loadProfile and may open
 * the location screen. onResume reloads the photo from the cache directory and resumes MoveStats,
 * while onPause pauses it when the app seems to have been left. The click listener checks the
 * photo file myImg.jpg and the name and age fields before saving or leaving, and shows a dialog
 * when something is missing or unsaved. saveProfile and loadProfile share one JSON string, stored
 * in the "MyVariables" preferences under userMapKey.
 */
package com.lorroren.santatracker;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import shared.core.util.SantaUtils;

import com.lorroren.santatracker.Popup.DialogChooseProfile;
import com.lorroren.santatracker.Popup.DialogLocation;
import com.lorroren.santatracker.Popup.DialogPrivacy;
import com.lorroren.santatracker.Popup.DialogSave;

import app.core.base.data.PreferenceHelper;
import app.core.base.dialog.ConfirmDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import santa.tracker.app.state.MoveStats;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class ActivityAboutMe extends AppCompatActivity {
    /**
     * Used as the tag for SantaUtils.log.
     */
    public final String className = getClass().getName();
    /**
     * Each dialog is null until onCreate builds it. Its listeners refer back to the same field to
     * dismiss it, so the fields must be set before any button can show them.
     */
    public ConfirmDialog
        notCompleteDialog = null,
        notPhotoNameDialog = null,
        notPhotoDialog = null,
        noNameDialog = null,
        notSaveDialog = null;

    public CircleImageView photoView;
    public EditText nameEditText, ageEditText;
    public AppCompatTextView liveEditText;
    public ImageButton backButton, infoButton, cameraButton, deleteButton, boyButton, girlButton, saveButton;
    /**
     * Once onCreate has run, gender holds "Boy" or "Girl", and it is what saveProfile writes.
     * userMapKey is the preference key under which the profile JSON is stored and read.
     */
    public String gender, userMapKey = "USER_MAP_KEY";
    public PreferenceHelper preferenceHelper;
    /**
     * Set only by the back button: true when the photo file, the name or the age is missing.
     */
    public boolean incomplete;

    public static final int DEFAULT_FLAGS = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about_me);

        photoView = findViewById(R.id.about_me_photo);
        backButton = findViewById(R.id.about_me_back_btn);
        infoButton = findViewById(R.id.about_me_info_btn);
        deleteButton = findViewById(R.id.about_me_delete_btn);
        cameraButton = findViewById(R.id.about_me_camera_btn);
        boyButton = findViewById(R.id.about_me_boy_btn);
        girlButton = findViewById(R.id.about_me_girl_btn);
        saveButton = findViewById(R.id.about_me_save_btn);
        liveEditText = findViewById(R.id.live_edit_text);

        // All seven buttons share one listener, which switches on the view id.
        backButton.setOnClickListener(clickListener);
        infoButton.setOnClickListener(clickListener);
        cameraButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        boyButton.setOnClickListener(clickListener);
        girlButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);

        preferenceHelper = new PreferenceHelper(this);

        // Back-button dialog for a profile that lacks a photo, name or age: "Yes" leaves the
        // screen without saving, "No" stays.
        notCompleteDialog = new ConfirmDialog(
            this, "No", "Yes", getResources().getString(R.string.about_me_not_complete_profile),
            new View.OnClickListener() { // no
                @Override
                public void onClick(View v) { notCompleteDialog.dismiss(); }
            },
            new View.OnClickListener() { // yes
                @Override
                public void onClick(View v) {
                    finish();
                    notCompleteDialog.dismiss();
                }
            }
        );

        // Shown by Save when both the photo and the name are missing. Declining saves anyway;
        // accepting opens the photo chooser instead.
        notPhotoNameDialog = new ConfirmDialog(
            this, "No, thanks", "Yes", getResources().getString(R.string.about_me_not_photo_name),
            new View.OnClickListener() { // no
                @Override
                public void onClick(View v) {
                    saveProfile();
                    notPhotoNameDialog.dismiss();
                }
            },
            new View.OnClickListener() { // yes
                @Override
                public void onClick(View v) {
                    // Opens the photo chooser; any new image in the cache directory is picked up
                    // by onResume when this screen returns.
                    startActivity(new Intent(getApplicationContext(), DialogChooseProfile.class));
                    notPhotoNameDialog.dismiss();
                }
            }
        );

        // Same choice as above, but for a missing photo alone.
        notPhotoDialog = new ConfirmDialog(
            this, "No, thanks", "Yes", getResources().getString(R.string.about_me_not_photo),
            new View.OnClickListener() { // no
                @Override
                public void onClick(View v) {
                    saveProfile();
                    notPhotoDialog.dismiss();
                }
            },
            new View.OnClickListener() { // yes
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), DialogChooseProfile.class));
                    notPhotoDialog.dismiss();
                }
            }
        );

        // For a missing name alone: declining saves, while accepting moves focus to the name field
        // and asks for the soft keyboard.
        noNameDialog = new ConfirmDialog(
            this, "No, thanks", "Yes", getResources().getString(R.string.about_me_no_name),
            new View.OnClickListener() { // no
                @Override
                public void onClick(View v) {
                    saveProfile();
                    noNameDialog.dismiss();
                }
            },
            new View.OnClickListener() { // yes
                @Override
                public void onClick(View v) {
                    nameEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(nameEditText, InputMethodManager.SHOW_IMPLICIT);
                    noNameDialog.dismiss();
                }
            }
        );

        // Back-button dialog for when the fields differ from the saved profile: "Yes" discards the
        // edits and leaves.
        notSaveDialog = new ConfirmDialog(
            this, "No", "Yes", getResources().getString(R.string.about_me_not_save_profile),
            new View.OnClickListener() { // no
                @Override
                public void onClick(View v) { notSaveDialog.dismiss(); }
            },
            new View.OnClickListener() { // yes
                @Override
                public void onClick(View v) {
                    finish();
                    notSaveDialog.dismiss();
                }
            }
        );

        nameEditText = findViewById(R.id.name_edit_text);
        // Capitalises the first letter of each sentence typed into the name.
        nameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Any editor action, such as Done, hides the keyboard and drops focus. Returning true
        // consumes it, so the default action does not run.
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                nameEditText.clearFocus();
                return true;
            }
        });

        ageEditText = findViewById(R.id.age_edit_text);
        ageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ageEditText.getWindowToken(), 0);
                ageEditText.clearFocus();
                return true;
            }
        });
        // Shows the stored city right away; onResume repeats this after the location screen
        // returns.
        updateLocation();

        // The map is empty on first use, so each field is set only when its key is present. Values
        // come back as JSON values and are turned into text.
        Map<String, Object> profileInfo = loadProfile();

        if(profileInfo.containsKey("name")) nameEditText.setText(profileInfo.get("name").toString());
        if(profileInfo.containsKey("age")) ageEditText.setText(profileInfo.get("age").toString());
        if(profileInfo.containsKey("gender")) {
            gender = profileInfo.get("gender").toString();
        }
        // With no saved gender the default is "Girl" and the buttons keep their layout
        // backgrounds. Otherwise both buttons are reset and the saved one is drawn as selected.
        if(gender == null) {
            gender = "Girl";
        } else {
            boyButton.setBackgroundResource(R.drawable.btn_aboutme_boy_default);
            girlButton.setBackgroundResource(R.drawable.btn_aboutme_girl_default);
            if(gender.equals("Boy")) boyButton.setBackgroundResource(R.drawable.btn_aboutme_boy_select);
            else if(gender.equals("Girl")) girlButton.setBackgroundResource(R.drawable.btn_aboutme_girl_select);
        }

        // Without fine location permission, the location screen is opened on top of this one.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(getApplicationContext(), DialogLocation.class));
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        Context context = getApplicationContext();
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        // Only the top task is inspected. If the top activity belongs to another package, is still
        // this screen (from Android 5 only the app's own tasks are listed), or the list is empty,
        // the user is taken to have left the app and MoveStats is stopped. Screens opened from here
        // inside the app keep it running.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        boolean isHome = true;
        if(!taskInfo.isEmpty() && taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName())
                && !taskInfo.get(0).topActivity.equals(getComponentName())) {
            isHome = false;
        }
        if(isHome) {
            SantaUtils.log(className, "ActivityAboutMy HomeButton!!");
            // Paired with the resume call in onResume, so coming back to this screen restarts it.
            MoveStats.getInstance(getApplicationContext()).pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cache directory normally exists, so this branch picks the photo. Among files whose
        // names contain "myImg", one is chosen at random: with myImg.jpg and myImg2.jpg,
        // nextInt(2) gives index 0 or 1. With no match, the view keeps its current image.
        if(new File(getCacheDir().toString()).exists()){
            List<String> myImg =new ArrayList<>();
            File Imgfile = new File(getCacheDir().toString());
            for(File tempFile : Imgfile.listFiles()){
                Log.d("MyTag", tempFile.getName());

                if(tempFile.getName().contains("myImg")){
                    myImg.add(tempFile.getName());
                }
            }
            Log.e("MyTag","myImg size : " + myImg.size());
            if(myImg.size() > 0) {
                Random random = new Random();
                int randomSelect = random.nextInt(myImg.size());
                Bitmap bitmap = BitmapFactory.decodeFile(getCacheDir() + "/" + myImg.get(randomSelect));
                photoView.setImageBitmap(bitmap);
            }
        } else {
            photoView.setImageResource(R.drawable.img_aboutme_photo_default);
            deleteButton.setVisibility(View.GONE);
        }

        // Delete visibility depends only on myImg.jpg and overrides whatever the branch above set,
        // since that is the one file the delete button removes.
        if((new File(getCacheDir(), "myImg.jpg").exists())) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        // Paired with the pause in onPause; the location text is refreshed after it.
        MoveStats.getInstance(getApplicationContext()).resume();
        updateLocation();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }
    
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.about_me_back_btn:
                    // Completeness needs myImg.jpg plus a non-empty name and age. These checks are
                    // not trimmed, so a name of only spaces counts as filled here.
                    boolean photoFile = (new File(getCacheDir(), "myImg.jpg").exists());
                    incomplete = !photoFile || nameEditText.getText().toString().equals("") || ageEditText.getText().toString().equals("");
                    if(incomplete) {
                        notCompleteDialog.show();
                    } else {
                        // Reached only when the profile is complete; leaving without edits just
                        // finishes.
                        Map<String, Object> profile = loadProfile();

                        String savedName, savedAge, savedGender;
                        savedName = savedAge = savedGender = "";
                        if(profile.containsKey("name")) savedName = profile.get("name").toString();
                        if(profile.containsKey("age")) savedAge = profile.get("age").toString();
                        if(profile.containsKey("gender")) savedGender = profile.get("gender").toString();

                        // Compares against the saved values, which were trimmed. So with a saved
                        // name "Ann" and a field holding "Ann ", this counts as edited and shows
                        // notSaveDialog. gender is never null here because onCreate gives it a
                        // default.
                        boolean edited = !nameEditText.getText().toString().equals(savedName)
                            || !ageEditText.getText().toString().equals(savedAge)
                            || !gender.equals(savedGender);

                        if (edited) {
                            notSaveDialog.show();
                        } else {
                            finish();
                        }
                    }
                    break;
                case R.id.about_me_info_btn:
                    startActivity(new Intent(getApplicationContext(), DialogPrivacy.class));
                    break;
                case R.id.about_me_delete_btn:
                    File orgImg = new File(getCacheDir(), "myImg.jpg");
                    // The image and button change only if the file was actually removed; delete
                    // returns false when it was already missing.
                    if(orgImg.delete()) {
                        photoView.setImageResource(R.drawable.img_aboutme_photo_default);
                        deleteButton.setVisibility(View.GONE);
                    }
                    break;
                case R.id.about_me_camera_btn:
                    startActivity(new Intent(getApplicationContext(), DialogChooseProfile.class));
                    break;
                case R.id.about_me_boy_btn:
                    // Both buttons are reset before the chosen one is marked, so exactly one shows
                    // as selected.
                    boyButton.setBackgroundResource(R.drawable.btn_aboutme_boy_default);
                    girlButton.setBackgroundResource(R.drawable.btn_aboutme_girl_default);
                    boyButton.setBackgroundResource(R.drawable.btn_aboutme_boy_select);
                    gender = "Boy";
                    break;
                case R.id.about_me_girl_btn:
                    boyButton.setBackgroundResource(R.drawable.btn_aboutme_boy_default);
                    girlButton.setBackgroundResource(R.drawable.btn_aboutme_girl_default);
                    girlButton.setBackgroundResource(R.drawable.btn_aboutme_girl_select);
                    gender = "Girl";
                    break;
                case R.id.about_me_save_btn:
                    File myImage = new File(getCacheDir(), "myImg.jpg");
                    // Here the name is trimmed, unlike on the back path. The checks run from both
                    // missing to each one alone, and only a photo plus a name saves directly. Age
                    // is not checked on this path.
                    boolean nameVoid = nameEditText.getText().toString().trim().isEmpty();
                    if(!myImage.exists() && nameVoid) {
                        notPhotoNameDialog.show();
                    } else if(!myImage.exists()) {
                        notPhotoDialog.show();
                    } else if(nameVoid) {
                        noNameDialog.show();
                    } else {
                        saveProfile();
                    }
                    break;
            }
        }
    };

    public final void saveProfile() {
        // Values are stored trimmed, under the three keys read in onCreate and on the back path.
        Map<String, Object> userMap = new HashMap<>();
        userMap.put("gender", gender);
        userMap.put("name", nameEditText.getText().toString().trim());
        userMap.put("age", ageEditText.getText().toString().trim());
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyVariables", Activity.MODE_PRIVATE);
        if (pref != null) {
            String mapJsonString = new JSONObject(userMap).toString();
            SharedPreferences.Editor prefEditor = pref.edit();
            // The removal is applied first. The same editor then writes the new JSON and commits
            // it synchronously, so loadProfile sees the new profile right after.
            prefEditor.remove(userMapKey).apply();
            prefEditor.putString(userMapKey, mapJsonString);
            prefEditor.commit();
        }
        SharedPreferences.Editor editor = preferenceHelper.preferences.edit();
        // IS_FIRST_SAVE goes to PreferenceHelper's preferences, not to the "MyVariables" file.
        editor.putBoolean("IS_FIRST_SAVE", true);
        editor.apply();
        // The confirmation screen DialogSave opens at once, and this activity finishes 2500 ms
        // later behind it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2500);
        startActivity(new Intent(getApplicationContext(), DialogSave.class));
    }

    public final void updateLocation() {
        // An empty city_name stands for no known location and shows the no_location text.
        if(SantaUtils.getPrefString(getApplicationContext(), "city_name").equals("")) {
            liveEditText.setText(getResources().getString(R.string.no_location));
        } else {
            liveEditText.setText(SantaUtils.getPrefString(getApplicationContext(), "city_name"));
        }
    }

    public final Map<String, Object> loadProfile() {
        // Stays empty when the preferences are unavailable or hold nothing under userMapKey.
        Map<String, Object> userMap = new HashMap<>();
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyVariables", Activity.MODE_PRIVATE);

        if (pref != null) {
            try {
                // A missing key falls back to "{}", which gives an empty map. If parsing fails,
                // the stack trace is printed and the keys read so far are returned.
                String mapJsonString = pref.getString(userMapKey, new JSONObject().toString());
                JSONObject jsonObject = new JSONObject(mapJsonString);
                Iterator<String> keysItr = jsonObject.keys();
                while(keysItr.hasNext()) {
                    String key = keysItr.next();
                    Object value = jsonObject.get(key);
                    userMap.put(key, value);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userMap;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1001 with at least one result is considered.
        if (requestCode == 1001 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }
}
