/*
 * Shows a list of other apps built from four parallel string and icon resource arrays in a
 * vertical RecyclerView, with a close button that finishes the screen. A tap is detected by a
 * GestureDetector inside an item touch listener, and the tapped row's position picks the link
 * opened with ACTION_VIEW. As in the countdown screen, onPause pauses MoveStats when the app is
 * left, and onResume resumes it.
 */
package com.lorroren.santatracker;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.santa.core.model.AppItem;
import santa.tracker.app.state.MoveStats;

import shared.core.util.SantaUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityMoreApps extends AppCompatActivity {

    public String className = ActivityMoreApps.class.getName();
    /**
     * Built in onCreate, one item per icon, in resource order; the adapter holds this same list.
     */
    public List<AppItem> apps;
    public AppAdapter adapter;
    public RecyclerView recyclerView;
    public GestureDetector gestureDetector;
    public ImageButton closeButton;
    /**
     * titles, descriptions and links are indexed by list position, so their entries must line up
     * with the icons in the same order.
     */
    public String[] titles;
    public Bitmap[] bitmaps;
    public String[] descriptions;
    public String[] links;
    public TypedArray iconArray;
    /**
     * Watches touches without taking them over; a completed single tap on a row opens that row's
     * link.
     */
    public RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());

            // The detector returns true only from onSingleTapUp, so a link opens on the finger
            // lifting at the end of a tap, not on a press or a scroll.
            if (childView != null && gestureDetector.onTouchEvent(e)) {

                int position = recyclerView.getChildLayoutPosition(childView);

                // Matches the tapped position to links[position]; a row past the end of links
                // opens nothing.
                for (int i = 0; i < links.length; i++) {
                    if (position == i) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(links[i]));
                        startActivity(intent);
                    }
                }
                // Returning false here as well leaves the touch with the RecyclerView, so rows and
                // scrolling behave as usual.
                return false;
            }
            return false;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_more_apps);
        iconArray = getResources().obtainTypedArray(R.array.more_apps_icon);

        // The loop indexes titles and descriptions for every icon, so those arrays need at least
        // as many entries as the icon array.
        bitmaps = new Bitmap[iconArray.length()];
        titles = getResources().getStringArray(R.array.more_apps_title_array);
        descriptions = getResources().getStringArray(R.array.more_apps_text_array);
        links = getResources().getStringArray(R.array.more_apps_link);

        apps = new ArrayList<>();

        for (int i = 0; i < iconArray.length(); i++) {
            // getResourceId returns -1 when the entry is not a resource reference.
            bitmaps[i] = BitmapFactory.decodeResource(getResources(), iconArray.getResourceId(i, -1));
            AppItem appItem = new AppItem(bitmaps[i], titles[i], descriptions[i]);
            apps.add(appItem);
        }
        // A TypedArray from obtainTypedArray must be recycled once read; every icon is decoded
        // into bitmaps before this.
        iconArray.recycle();

        recyclerView = findViewById(R.id.more_apps_recyclerview);
        recyclerView.addOnItemTouchListener(touchListener);
        closeButton = findViewById(R.id.more_apps_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created after the touch listener is attached, but no touch can reach the listener before
        // onCreate returns.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        adapter = new AppAdapter(this, apps);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // With nested scrolling off, the list does not pass its scroll on to a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();

        Context context = getApplicationContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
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
            SantaUtils.log(className, "ActivityMoreApps HomeButton!!");

            MoveStats.getInstance(getApplicationContext()).pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ticks again after the pause in onPause that leaving the app brings.
        MoveStats.getInstance(getApplicationContext()).resume();
    }

    public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {

        /**
         * The activity's apps list, not a copy.
         */
        public List<AppItem> items;

        public class AppViewHolder extends RecyclerView.ViewHolder { // View Holder Item을 담는 standard container

            public ImageView iconView;
            public AppCompatTextView titleView;
            public AppCompatTextView textView;

            public AppViewHolder(View itemView) {
                super(itemView);

                iconView = itemView.findViewById(R.id.list_more_apps_icon);
                titleView = itemView.findViewById(R.id.list_more_apps_title);
                textView = itemView.findViewById(R.id.list_more_apps_text);

            }

        }

        public AppAdapter(Context context, List<AppItem> items) {
            this.items = items;

        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, final int position) {
            AppViewHolder appViewHolder = holder;
            AppItem appItem = items.get(position);
            appViewHolder.iconView.setImageBitmap(appItem.icon);
            appViewHolder.titleView.setText(appItem.title);
            appViewHolder.textView.setText(appItem.text);
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // Inflating with a null parent drops the layout params of the row's root element.
            return new AppViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_more_apps, null));
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows instead of throwing.
            return (null != items ? items.size() : 0); // DataSet 의 사이즈
        }
    }
}
