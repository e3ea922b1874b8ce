/*
 * Lets the user choose a profile picture from the gallery or from a new camera photo, then writes
 * it as myImg.jpg in the app's cache directory and closes. Each button first checks runtime
 * permissions. If they are missing, it requests them, and onRequestPermissionsResult starts the
 * same action once they are granted. The gallery uses request code 1002 and the camera uses 1003,
 * and onActivityResult branches on these codes. launchCamera stores the capture file in imagePath,
 * and the camera branch of onActivityResult reads it back, so that field is the state the two
 * share.
 */
package com.lorroren.santatracker.Popup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import shared.core.util.SantaUtils;

import com.lorroren.santatracker.R;

import santa.tracker.app.state.MoveStats;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DialogChooseProfile extends Activity {
    /**
     * Used as the log tag in onPause.
     */
    public final String className = this.getClass().getName();
    public ConstraintLayout backgroundLayout;
    public ImageView cameraButton;
    public ImageView photoButton;
    public ImageButton closeButton;
    /**
     * Set only on the FileProvider path in launchCamera, to the content URI handed to the camera
     * app.
     */
    public Uri photoUri;

    /**
     * Absolute path of the file the camera app writes into. It stays null until launchCamera
     * creates that file, and a camera result is ignored while it is null.
     */
    public String imagePath;
    /**
     * Holds the full-size gallery image decoded in onActivityResult before it is saved.
     */
    public Bitmap bitmap;

    /**
     * Every close path (background tap, close button, and after saving) goes through here, so each
     * one plays the fade transition.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_choose_profile);

        backgroundLayout = findViewById(R.id.choose_popup_background);
        // The background layout fills the area around the dialog, so tapping outside the card
        // dismisses the popup.
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cameraButton = findViewById(R.id.choose_popup_camera);
        photoButton = findViewById(R.id.choose_popup_photo);
        closeButton = findViewById(R.id.close_choose_popup);

        cameraButton.setOnClickListener(clickListener);
        photoButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
    }

    /**
     * One listener serves all three buttons and picks the action by view id. An unmatched id does
     * nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_choose_popup:
                    finish();
                    break;
                case R.id.choose_popup_photo:
                    // The gallery path needs both storage permissions. If either is missing, both
                    // are requested together under 1002, in the order read then write.
                    if (ContextCompat.checkSelfPermission(DialogChooseProfile.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(DialogChooseProfile.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        pickPhoto();
                    } else {
                        shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                        requestPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1002);
                    }
                    break;
                case R.id.choose_popup_camera:
                    // The camera path needs only the CAMERA permission. Its request uses 1003,
                    // matching the camera case in onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(DialogChooseProfile.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        launchCamera();
                    } else {
                        shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1003);
                    }

                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The action is retried only when the user grants the permissions. On denial the popup
        // stays open and nothing else happens.
        switch (requestCode) {
            case 1002: {
                // For 1002, grantResults follows the order of the request array, so index 0 is
                // read storage and index 1 is write storage. Both must be granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED) {
                    pickPhoto();
                }
                return;
            }
            case 1003: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
launchCamera();
                }
            }
        }
    }

    public final void launchCamera(){
        // The capture intent carries EXTRA_OUTPUT, so the camera app writes the full image into
        // our file instead of returning a small thumbnail. If no app can handle the intent,
        // nothing happens.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(intent.resolveActivity(getPackageManager())!=null){
            File photoFile = null;
            try{
                // createTempFile inserts a random part between "myImg" and ".jpg", so each capture
                // gets its own file in the app-specific Pictures directory.
                photoFile = File.createTempFile("myImg", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                imagePath = photoFile.getAbsolutePath();
            } catch (IOException ex) {}


            // If file creation threw, photoFile is still null here and the camera is not started.
            if (photoFile != null) {
                Uri photoUri;
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    photoUri = FileProvider.getUriForFile(this, "com.lorroren.santatracker.provider", photoFile);
                    this.photoUri = photoUri;
                } else {photoUri = Uri.fromFile(photoFile);}
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Lets the receiving camera app open the content URI it was given.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (intent.resolveActivity(getPackageManager()) != null){
                    startActivityForResult(intent, 1003);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 1002) {
            try {
                // The picked image is decoded at full size through the content resolver and saved
                // as is. If that throws IOException, the popup stays open.
                Uri uri = data.getData();
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                saveBitmap(bitmap, "myImg");
                finish();
            } catch (IOException ioe) {
                ioe.getMessage();
            }
        } else if(resultCode == RESULT_OK && requestCode == 1003) {
            if(imagePath != null) {
                BitmapFactory.Options opOption = new BitmapFactory.Options();
                // inJustDecodeBounds reads only the image header into opOption without allocating
                // pixels. A fresh Options object is then used for the real decode.
                opOption.inJustDecodeBounds =  true;

                try{
                    InputStream is = new FileInputStream(imagePath);
                    BitmapFactory.decodeStream(is, null, opOption);
                    is.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }

                opOption = new BitmapFactory.Options();
                // Sample size 4 keeps every fourth pixel in each direction. For example, a
                // 4000x3000 photo decodes to 1000x750, which is one sixteenth of the memory.
                opOption.inSampleSize = 4;
                Bitmap resultBitmap = BitmapFactory.decodeFile(imagePath, opOption);

                ExifInterface exif = null;
                try{
                    exif = new ExifInterface(imagePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Only the three pure rotation tags change the angle. Normal, flipped or
                // transposed orientations, and a missing EXIF block, leave rotate at 0.
                int rotate = 0;
                if(exif != null) {
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch(orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                    }
                }

                if (rotate != 0 && resultBitmap != null) {
                    Matrix matrix = new Matrix();
                    // The rotation pivots on the centre, and createBitmap sizes the output to the
                    // rotated bounds. For example, 90 degrees turns 1000x750 into 750x1000.
                    matrix.setRotate(rotate, resultBitmap.getWidth() / 2.0f, resultBitmap.getHeight() / 2.0f);

                    try {
                        Bitmap tmpbitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
                        // createBitmap can return the same instance when no new bitmap is needed.
                        // Recycling is skipped then, so the bitmap about to be saved is never
                        // recycled.
                        if(resultBitmap != tmpbitmap) {
                            resultBitmap.recycle();
                            resultBitmap = tmpbitmap;
                        }
                    } catch(OutOfMemoryError e) {
                    }
                }

                // Both the gallery and camera paths save under the same name, so each choice
                // overwrites the previous myImg.jpg.
                saveBitmap(resultBitmap, "myImg");
                finish();
            }
        }
    }

    // 앨범에서 사진 가져오기
    public final void pickPhoto(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        String[] mimeTypes = {"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(intent, 1002);
    }

    // 내부 저장소에 비트맵으로 이미지 저장
    public final void saveBitmap(Bitmap bitmap, String fileName) {
        File storage = getCacheDir();
        String fileFullName = fileName + ".jpg";
        File tempFile = new File(storage, fileFullName);
        try {
            tempFile.createNewFile();
            FileOutputStream out = new FileOutputStream(tempFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            Log.e("MyTag", "FileNotFoundException : " + e.getMessage());
        } catch (IOException e) {
            Log.e("MyTag", "IOException : " + e.getMessage());
        }
    }

    /**
     * MoveStats is paused on every pause, including the one caused by finish. It is not resumed
     * from this screen.
     */
    public void onPause(){
        super.onPause();
        SantaUtils.log(className, "DialogChooseProfile HomeButton!!");
        MoveStats.getInstance(getApplicationContext()).pause();
    }
}
