/*
 * Robolectric tests for the profile screen ActivityAboutMe and the popups it starts, driven by
 * clicking its views and then reading back the launched activities, the dialogs shown, the
 * preferences and the photo file. Each test builds fresh activities through open and checks
 * launches with next or is, which take items off the given activity's started-activity queue in
 * order. A profile that already has a picture is set up by writing a JPEG to img before the screen
 * opens.
 */
package com.lorroren.santatracker;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import androidx.exifinterface.media.ExifInterface;
import app.core.base.dialog.ConfirmDialog;
import com.lorroren.santatracker.Popup.*;
import java.io.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import santa.tracker.app.data.*;
import santa.tracker.app.state.*;
import shared.core.util.SantaUtils;

import static android.Manifest.permission.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The cache file the screen shows as the photo and the gallery and camera flows write to;
     * tests create it with write and check its existence or length.
     */
    File img = new File(app.getCacheDir(), "myImg.jpg");

    @Before
    public void reset() {
        Host.configure();
        // With this default the screen starts nothing on open; cityLineAndLocationPopup denies it
        // to get DialogLocation.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
    }

    /**
     * setup creates, starts and resumes the activity with its views laid out; a null intent gives
     * Robolectric's default launch intent.
     */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static ActivityAboutMe open() {
        return open(ActivityAboutMe.class, null);
    }

    static Intent next(Activity a) {
        // Returns and removes the oldest activity started from a, or null when none is queued, so
        // successive calls walk through launches in order.
        return shadowOf(a).getNextStartedActivity();
    }

    static void is(Class<?> c, Activity a) {
        // Throws a NullPointerException rather than an assertion failure when nothing was started.
        assertEquals(c.getName(), next(a).getComponent().getClassName());
    }

    static void write(File f, int w, int h) throws Exception {
        // Parent folders are created because the camera test writes into the external pictures
        // folder; the content is a blank w by h bitmap saved as JPEG at quality 90.
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    ConfirmDialog dialog(int message) {
        // Fails on the cast if the latest dialog is not a ConfirmDialog, and requires it to be
        // showing with exactly the given string as its message.
        ConfirmDialog d = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(app.getString(message), d.messageText.getText().toString());
        return d;
    }

    static int res(Drawable d) {
        // Gives the resource id the drawable was created from, so backgrounds are compared with
        // R.drawable ids instead of pixels.
        return shadowOf(d).getCreatedFromResId();
    }

    /** From the hub: a saved profile shows DialogSave, both close, it comes back. */
    @Test
    public void savedProfileComesBack() throws Exception {
        // A photo exists, so saving skips the missing-photo dialog and goes straight to
        // DialogSave.
        write(img, 8, 8);
        ActivityMain hub = open(ActivityMain.class, null);
        hub.findViewById(R.id.main_about_me_btn).performClick();
        ActivityAboutMe me = open(ActivityAboutMe.class, next(hub));
        // The padded name is read back as "Ann" after reopening, so saving trims it.
        me.nameEditText.setText(" Ann ");
        me.ageEditText.setText("7");
        me.boyButton.performClick();
        me.saveButton.performClick();
        DialogSave save = open(DialogSave.class, next(me));
        assertEquals(app.getString(R.string.save_done), ((TextView) save.findViewById(R.id.save_text)).getText());
        // DialogSave finishes 1500 ms after it opens while the profile stays; the profile finishes
        // only after a further 1000 ms, 2500 ms in all.
        ShadowLooper.idleMainLooper(1500, MILLISECONDS);
        assertTrue(save.isFinishing());
        assertFalse(me.isFinishing());
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertTrue(me.isFinishing());
        assertTrue(SantaUtils.getPrefs(app).getBoolean("IS_FIRST_SAVE", false));

        me = open();
        assertEquals("Ann", me.nameEditText.getText().toString());
        assertEquals("7", me.ageEditText.getText().toString());
        assertEquals(R.drawable.btn_aboutme_boy_select, res(me.boyButton.getBackground()));
    }

    /** City line: stored city or no-location text; DialogLocation while location is denied. */
    @Test
    public void cityLineAndLocationPopup() {
        ActivityAboutMe me = open();
        assertEquals(app.getString(R.string.no_location), me.liveEditText.getText());
        assertNull(next(me));
        SantaUtils.putPrefString(app, "city_name", "Oslo");
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        me = open();
        assertEquals("Oslo", me.liveEditText.getText());
        is(DialogLocation.class, me);
    }

    /** Save without photo and/or name: the matching dialog and its buttons. */
    @Test
    public void saveWithMissingItems() throws Exception {
        // No photo and an empty name give the combined message; yes starts the photo chooser.
        ActivityAboutMe me = open();
        me.saveButton.performClick();
        ConfirmDialog d = dialog(R.string.about_me_not_photo_name);
        d.yesButton.performClick();
        assertFalse(d.isShowing());
        is(DialogChooseProfile.class, me);

        // With a name but no photo, no means save anyway: DialogSave opens and loadProfile holds
        // the name.
        me.nameEditText.setText("Ann");
        me.saveButton.performClick();
        d = dialog(R.string.about_me_not_photo);
        d.noButton.performClick();
        assertFalse(d.isShowing());
        is(DialogSave.class, me);
        assertEquals("Ann", me.loadProfile().get("name"));

        // With a photo and an emptied name, yes on the no-name dialog moves focus to the name
        // field instead of leaving.
        write(img, 8, 8);
        me = open();
        me.nameEditText.setText("");
        me.saveButton.performClick();
        dialog(R.string.about_me_no_name).yesButton.performClick();
        assertTrue(me.nameEditText.hasFocus());
    }

    /** Back: incomplete or unsaved asks first; unchanged complete leaves. */
    @Test
    public void backAsksWhenIncompleteOrEdited() throws Exception {
        ActivityAboutMe me = open();
        me.backButton.performClick();
        dialog(R.string.about_me_not_complete_profile).yesButton.performClick();
        assertTrue(me.isFinishing());

        // Photo, name and age make the profile complete; after saveProfile a reopened screen is
        // unchanged, so back leaves without asking.
        write(img, 8, 8);
        me = open();
        me.nameEditText.setText("Ann");
        me.ageEditText.setText("7");
        me.saveProfile();
        me = open();
        me.backButton.performClick();
        assertTrue(me.isFinishing());

        me = open();
        // Choosing boy edits the loaded profile, so back asks to save; no keeps the screen, and
        // yes after a second back finishes it.
        me.boyButton.performClick();
        me.backButton.performClick();
        ConfirmDialog d = dialog(R.string.about_me_not_save_profile);
        d.noButton.performClick();
        assertFalse(d.isShowing() || me.isFinishing());
        me.backButton.performClick();
        d.yesButton.performClick();
        assertTrue(me.isFinishing());
    }

    /** cache/myImg.jpg shows as the photo; delete removes it. */
    @Test
    public void photoShowsAndDeletes() throws Exception {
        write(img, 30, 20);
        ActivityAboutMe me = open();
        // A 30 by 20 photo is shown with width 30, so the screen keeps the file's own size.
        assertEquals(30, ((BitmapDrawable) me.photoView.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, me.deleteButton.getVisibility());
        me.deleteButton.performClick();
        assertFalse(img.exists());
        assertEquals(View.GONE, me.deleteButton.getVisibility());
        assertEquals(R.drawable.img_aboutme_photo_default, res(me.photoView.getDrawable()));
    }

    /** Info opens the privacy text; close or a tap outside closes it. */
    @Test
    public void infoOpensPrivacy() {
        ActivityAboutMe me = open();
        me.infoButton.performClick();
        Intent i = next(me);
        // The same intent starts a second DialogPrivacy so each close path is checked on a fresh
        // instance.
        DialogPrivacy p = open(DialogPrivacy.class, i);
        assertEquals(app.getString(R.string.privacy_text), ((TextView) p.findViewById(R.id.privacy_text)).getText());
        p.closeButton.performClick();
        assertTrue(p.isFinishing());
        p = open(DialogPrivacy.class, i);
        p.backgroundLayout.performClick();
        assertTrue(p.isFinishing());
    }

    /** Gallery behind its permission: the pick becomes cache/myImg.jpg. */
    @Test
    public void galleryPickSavesPhoto() throws Exception {
        ActivityAboutMe me = open();
        me.cameraButton.performClick();
        DialogChooseProfile c = open(DialogChooseProfile.class, next(me));
        c.photoButton.performClick();
        ShadowActivity s = shadowOf(c);
        // The first tap only requests storage permission with code 1002; the next call drops
        // whatever was started before the grant.
        assertEquals(1002, s.getLastRequestedPermission().requestCode);
        s.getNextStartedActivityForResult();
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Both results are 0, PackageManager.PERMISSION_GRANTED; only the grant results are
        // supplied, the permissions array is null.
        c.onRequestPermissionsResult(1002, null, new int[]{0, 0});
        Intent pick = s.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File p = new File(app.getFilesDir(), "p.jpg");
        write(p, 8, 8);
        // The pick returns a file URI of a JPEG outside the cache; on RESULT_OK the chooser copies
        // it to img and finishes.
        s.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(p)));
        assertTrue(img.length() > 0);
        assertTrue(c.isFinishing());
    }

    /** Camera behind its permission, via FileProvider: the EXIF-turned shot becomes cache/myImg.jpg. */
    @Test
    public void cameraCaptureSavesRotatedPhoto() throws Exception {
        // A stand-alone activity answering ACTION_IMAGE_CAPTURE is registered so the chooser finds
        // a handler for its capture intent.
        ComponentName cam = new ComponentName("cam", "cam.Shoot");
        IntentFilter f = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cam);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cam, f);
        DialogChooseProfile c = open(DialogChooseProfile.class, null);
        c.cameraButton.performClick();
        ShadowActivity s = shadowOf(c);
        // Without CAMERA the first tap requests it with code 1003; once granted, a second tap
        // starts the capture directly.
        assertEquals(1003, s.getLastRequestedPermission().requestCode);
        s.getNextStartedActivityForResult();
        shadowOf(app).grantPermissions(CAMERA);
        c.cameraButton.performClick();
        Intent shoot = s.getNextStartedActivityForResult().intent;
        assertEquals("com.lorroren.santatracker.provider", ((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        File shot = new File(c.imagePath);
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), shot.getParentFile());
        write(shot, 80, 40);
        ExifInterface exif = new ExifInterface(shot);
        // EXIF orientation 6 marks the 80 by 40 shot as turned 90 degrees clockwise.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        s.receiveResult(shoot, Activity.RESULT_OK, null);
        Bitmap b = BitmapFactory.decodeFile(img.getPath());
        // The turn makes 80x40 into 40x80, and the saved photo is a quarter of that on each side,
        // 10x20.
        assertEquals("10x20", b.getWidth() + "x" + b.getHeight());
        assertTrue(c.isFinishing());
    }
}
