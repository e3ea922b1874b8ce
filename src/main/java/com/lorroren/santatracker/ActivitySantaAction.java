/*
 * Shows a carousel of action pages and a matching horizontal strip of thumbnails, with each
 * action's lock state read from the opened column of the Activities table. onCreate loads names
 * and titles from ActionRepository and resolves their drawables. It then works out a lock-icon
 * visibility per page and builds one ActionFragment per page; when a purchase is recorded, it
 * first marks every row opened. The strip's adapter is built in onWindowFocusChanged, and
 * onPageSelected keeps it in step through the shared currentPosition, which moves the check mark
 * and scrolls the strip. The play button opens the current action only when its row reads opened,
 * and otherwise opens an upgrade dialog.
 */
package com.lorroren.santatracker;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import shared.core.util.SantaUtils;

import com.lorroren.santatracker.Popup.DialogUnlockAnimation;
import com.lorroren.santatracker.Popup.DialogUpgrade;
import com.google.android.material.tabs.TabLayout;

import app.santa.main.ActionFragment;
import app.santa.main.ActionPagerAdapter;
import app.santa.main.BottomFragment;
import app.santa.main.ImageClickListener;
import santa.tracker.app.data.ActionRepository;
import santa.tracker.app.data.ActivityDbHelper;
import santa.tracker.app.data.PurchasePrefs;
import santa.tracker.app.state.MoveStats;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ActivitySantaAction extends AppCompatActivity {

    public String tag = ActivitySantaAction.class.getName();

    public ImageButton backButton;
    public ImageButton infoButton;
    public ImageView playButton;

    /**
     * Parallel lists, all indexed by action position: titles, the unlocked and locked images for
     * the pager, and the same two image sets again for the strip.
     */
    public ArrayList<String> titles = new ArrayList<>();
    public ArrayList<Integer> unlockedImgRes = new ArrayList<>();
    public ArrayList<Integer> lockedImgRes = new ArrayList<>();
    public ArrayList<Integer> bottomImgRes = new ArrayList<>();
    public ArrayList<Integer> bottomImgAltRes = new ArrayList<>();

    /**
     * Filled in onCreate with count entries each; imgRes and imgAltRes hold the drawable ids
     * resolved from imgNames and imgAltNames.
     */
    public String[] imgNames;
    public String[] imgAltNames;
    public int[] imgRes;
    public int[] imgAltRes;

    /**
     * Per page, the visibility passed to ActionFragment as imgLock: View.GONE or View.VISIBLE.
     */
    public int[] visibilities;
    public int count;

    /**
     * Shared by getOpened and the purchase loop, which reassign them on each use.
     */
    public ActivityDbHelper dbHelper;
    public SQLiteDatabase writableDb;
    public SQLiteDatabase readableDb;
    public Cursor cursor;
    public ContentValues values;

    public ViewPager viewPager;
    public TabLayout tabLayout;

    public ActionPagerAdapter pagerAdapter;
    public ActionPagerAdapter bottomPagerAdapter;

    public LinearLayoutManager bottomLayoutManager;
    public BottomAdapter bottomAdapter;
    public RecyclerView bottomScrollView;

    SparseBooleanArray selectedItems = new SparseBooleanArray(0);
    /**
     * Index of the selected pager page; BottomAdapter shows the check mark only on the strip item
     * with this index.
     */
    public int currentPosition = 0;

    public PurchasePrefs progressStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_santa_action);

        progressStore = new PurchasePrefs(this);

        ActionRepository.getInstance(this).load();
        // count is read after load() and sizes the four arrays below, and every later loop in this
        // screen runs over positions 0 to count-1.
        count = ActionRepository.getInstance(this).count;
        imgNames = new String[count];
        imgAltNames = new String[count];
        imgRes = new int[count];
        imgAltRes = new int[count];

        for (int i = 0; i < count; i++) {
            imgNames[i] = ActionRepository.getInstance(this).getImageName(i);
            imgAltNames[i] = ActionRepository.getInstance(this).actions.get(i).altImageName;

            // getIdentifier returns 0 when no drawable has the given name.
            imgRes[i] = getResources().getIdentifier(imgNames[i], "drawable", getPackageName());
            imgAltRes[i] = getResources().getIdentifier(imgAltNames[i], "drawable", getPackageName());
        }

        // initialize layout
        backButton = findViewById(R.id.santa_action_back_btn);
        playButton = findViewById(R.id.santa_action_play_btn);
        infoButton = findViewById(R.id.santa_action_info_btn);

        playButton.setOnClickListener(clickListener);
        infoButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        viewPager = findViewById(R.id.santa_action_center_viewpager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Records the new page, rebinds the strip so the check mark moves, and then
                // scrolls so that the selected thumbnail does not sit at the strip's edge.
                currentPosition = position;
                // update bottombar
                if (bottomAdapter != null) {
                    bottomAdapter.notifyDataSetChanged();
                }

                if (bottomLayoutManager == null) {
                    bottomLayoutManager = new LinearLayoutManager(getApplicationContext());
                    bottomLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                }
                // index changed. scroll to the current item
                bottomScrollView.scrollToPosition(currentPosition);
                // scroll view when overflow (always keep one out of scope)
                final int firstVisibleItemPosition = bottomLayoutManager.findFirstVisibleItemPosition();
                final int lastVisibleItemPosition = bottomLayoutManager.findLastVisibleItemPosition();
                SantaUtils.log(tag, "firstVisibleItemPosition - " + firstVisibleItemPosition + ", lastVisibleItemPosition - " + lastVisibleItemPosition);
                // Nudges the scroll one item past the selection, in the direction the selection
                // sits from the middle of the visible range. Example: first 2 and last 6 give mid
                // 4; position 5 scrolls to 6, position 3 scrolls to 2, and position 4 does not
                // move. Position 0 is never nudged, so index -1 is never requested.
                int midPosition = (firstVisibleItemPosition + lastVisibleItemPosition) / 2;
                if (currentPosition > midPosition) {
                    bottomScrollView.scrollToPosition(currentPosition + 1);
                } else if (currentPosition < midPosition && currentPosition != 0) {
                    bottomScrollView.scrollToPosition(currentPosition - 1);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        bottomScrollView = findViewById(R.id.action_view_bottom_scroll_view);

        // initialize adapter
        pagerAdapter = new ActionPagerAdapter(getSupportFragmentManager());
        bottomPagerAdapter = new ActionPagerAdapter(getSupportFragmentManager());

        // add data items
        viewPager.setAdapter(pagerAdapter);

        // dots indicator
        tabLayout = findViewById(R.id.action_view_indicator);
        // Passing true makes the dots follow the adapter as it changes, so they appear once the
        // fragments are added further down.
        tabLayout.setupWithViewPager(viewPager, true);

        ActionRepository.getInstance(getApplicationContext()).load();

        for (int i = 0; i < count; i++) {
            titles.add(ActionRepository.getInstance(getApplicationContext()).getTitle(i));
            unlockedImgRes.add(imgRes[i]);
            lockedImgRes.add(imgAltRes[i]);
            bottomImgRes.add(imgRes[i]);
            bottomImgAltRes.add(imgAltRes[i]);
        }

        // set padding & margin
        viewPager.setClipToPadding(false);
        // 16dp converted to pixels: at density 2.0 this gives 32 px of side padding and a 16 px
        // gap between pages. With clip-to-padding off, the neighbouring pages show inside that
        // padding.
        int dps = 16;
        float scale = getResources().getDisplayMetrics().density;
        int padding = (int) (dps * scale);
        viewPager.setPadding(padding, 0, padding, 0);
        viewPager.setPageMargin(padding / 2);

        visibilities = new int[titles.size()];

        // With a purchase every lock is hidden. Otherwise the lock shows only on pages whose row
        // is not "1", and never on page 0. Example: opened values "1", "", "0" give GONE, VISIBLE,
        // VISIBLE.
        if (progressStore.isPurchased()) {
            for (int i = 0; i < titles.size(); i++) {
                visibilities[i] = View.GONE;
            }
        } else {
            for (int i = 0; i < titles.size(); i++) {
                if (getOpened(titles.get(i)).equals("1")) {
                    visibilities[i] = View.GONE;
                } else {
                    if (i > 0)
                        visibilities[i] = View.VISIBLE;
                    else
                        visibilities[i] = View.GONE;
                }
            }
        }

        // Runs after visibilities are computed but before the fragments are built, so the
        // getOpened checks in the fragment loop see every row as opened and every page gets its
        // unlocked image.
        if (progressStore.isPurchased()) {
            for (int i = 0; i < count; i++) {
                String title = titles.get(i);
                dbHelper = ActivityDbHelper.getInstance(this.getApplicationContext());
                writableDb = dbHelper.getWritableDatabase();
                values = new ContentValues();
                values.put("opened", "1");
                writableDb.update("Activities",
                        values,
                        "activity=?",
                        new String[]{title});
            }

            infoButton.setVisibility(View.GONE);
        }

        // add fragments -> action fragment load
        for (int i = 0; i < unlockedImgRes.size(); i++) {
            ActionFragment fragment = new ActionFragment();
            Bundle bundle = new Bundle();
            bundle.putString("txtTitle", titles.get(i));
            bundle.putInt("imgLock", visibilities[i]);
            bundle.putInt("imgPosition", i);
            // The image follows the row's opened value alone: "1" picks the unlocked drawable,
            // while any other value, or a missing row, picks the locked one.
            bundle.putInt("imgRes", getOpened(titles.get(i)).equals("1") ? unlockedImgRes.get(i) : lockedImgRes.get(i));
            fragment.setArguments(bundle);
            pagerAdapter.fragments.add(fragment);
        }
        pagerAdapter.notifyDataSetChanged();

        // add fragments -> action_bottom fragment load
        for (int i = 0; i < bottomImgRes.size(); i++) {
            BottomFragment fragment = new BottomFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("imgBottomPosition", i);
            fragment.setArguments(bundle);
            bottomPagerAdapter.fragments.add(fragment);
        }
        bottomPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the opened column of the first row whose activity equals title, or an empty string
     * when no row matches; callers compare the result with "1".
     */
    public final String getOpened(String title) {
        String result = "";
        dbHelper = ActivityDbHelper.getInstance(this);
        readableDb = dbHelper.getReadableDatabase();
        cursor = readableDb.rawQuery("SELECT opened FROM Activities WHERE activity=?", new String[]{title + ""});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getString(cursor.getColumnIndex("opened"));
        }
        cursor.close();
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        Context context = getApplicationContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the top task; when the list is empty, background stays false and tracking
        // keeps running.
        List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);

        boolean background = false;
        if (!task.isEmpty()) {
            ComponentName topActivity = task.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName()) || topActivity.equals(getComponentName())) {
                background = true;
            }
        }

        // Movement tracking stops only when another package, or still this screen, is on top, not
        // when another screen of this app opens.
        if (background) {
            // App is minimized.
            SantaUtils.log(tag, "ActivitySantaAction HomeButton!!");
            MoveStats.getInstance(getApplicationContext()).pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ticks again after the pause in onPause that leaving the app brings.
        MoveStats.getInstance(getApplicationContext()).resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // init bottom_recyclerview
        if (hasFocus) {
            // Runs each time the window gains focus, so the strip is rebuilt with opened states
            // read fresh from the database. The manager is created vertical and then switched, so
            // it ends up horizontal.
            bottomLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            bottomLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            bottomScrollView.setLayoutManager(bottomLayoutManager);

            bottomAdapter = new BottomAdapter();
            ArrayList<ImageItem> list = new ArrayList<>();

            for (int i = 0; i < bottomImgRes.size(); i++) {
                ImageItem item = getOpened(titles.get(i)).equals("1") ? new ImageItem(imgRes[i]) : new ImageItem(imgAltRes[i]);
                list.add(item);
            }
            bottomAdapter.items = list;
            bottomScrollView.setAdapter(bottomAdapter);
        }
    }

    /**
     * Feeds the thumbnail strip from items, which must be set before the adapter is attached, as
     * onWindowFocusChanged does.
     */
    public class BottomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<ImageItem> items;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View view = inflater.inflate(R.layout.list_santa_action_bottom, parent, false);
            return new BottomViewHolder(view);
        }

        public class BottomViewHolder extends RecyclerView.ViewHolder {

            public CircleImageView image;
            public ImageView check;

            public BottomViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.santa_action_bottom_img);
                check = itemView.findViewById(R.id.santa_action_check);
                // Starts hidden; onBindViewHolder then sets it for each position.
                check.setVisibility(View.GONE);
            }

        }

        // called when attaching data
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            BottomViewHolder bottomViewHolder = (BottomViewHolder) holder;

            ImageItem item = items.get(position);
            bottomViewHolder.image.setImageResource(item.imageRes);
            // onPageSelected calls notifyDataSetChanged, so both the old and the new selected rows
            // rebind and the check moves.
            bottomViewHolder.check.setVisibility(currentPosition == position ? View.VISIBLE : View.GONE);

            bottomViewHolder.image.setOnClickListener(new ImageClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    // image item
    public class ImageItem {
        public int imageRes;

        public ImageItem(int imageRes) {
            this.imageRes = imageRes;
        }

    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id across the three buttons wired in onCreate.
            switch (v.getId()) {
                case R.id.santa_action_back_btn:
                    finish();
                    break;
                case R.id.santa_action_play_btn:
                    // The lock state is re-read at click time, so a row marked opened after
                    // onCreate is honoured; the page index is passed as action_num.
                    if (getOpened(titles.get(viewPager.getCurrentItem())).equals("1")) {
                        // Action View Start!
                        Intent intentActionView = new Intent(getApplicationContext(), ActivityActionView.class);
                        intentActionView.putExtra("action_num", viewPager.getCurrentItem());
                        startActivity(intentActionView);
                    } else {
                        Intent intentD = new Intent(getApplicationContext(), DialogUpgrade.class);
                        startActivity(intentD);
                    }
                    break;
                case R.id.santa_action_info_btn:
                    Intent dialog = new Intent(getApplicationContext(), DialogUnlockAnimation.class);
                    startActivity(dialog);
                    break;
            }
        }
    };
}
