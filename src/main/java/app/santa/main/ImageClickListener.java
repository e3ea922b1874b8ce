/*
 * A click listener bound at construction to one fixed pager position.
 */
package app.santa.main;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorroren.santatracker.ActivitySantaAction;

/**
 * Set on a thumbnail of the bottom strip: a tap turns the screen's pager to that action.
 */
public class ImageClickListener implements View.OnClickListener {
    public RecyclerView.Adapter adapter;
    public int position;

    public ImageClickListener(RecyclerView.Adapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's context is cast to ActivitySantaAction, so the thumbnail must sit
        // inside that screen; the pager then moves to the stored position.
        ActivitySantaAction screen = (ActivitySantaAction) v.getContext();
        screen.viewPager.setCurrentItem(position);
    }
}
