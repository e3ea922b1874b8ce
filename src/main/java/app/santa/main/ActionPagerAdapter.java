/*
 * Serves fragments from its public list by position, so the page count and order are exactly those
 * of the list.
 */
package app.santa.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages over a list of ready-made fragments. The screen adds its fragments to the list and then
 * calls notifyDataSetChanged.
 */
public class ActionPagerAdapter extends FragmentPagerAdapter {
    public ArrayList<Fragment> fragments = new ArrayList<>();

    public ActionPagerAdapter(FragmentManager fragmentManager) {
        // Only the page on screen is resumed; neighbouring pages the pager keeps created stay
        // started but not resumed.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
