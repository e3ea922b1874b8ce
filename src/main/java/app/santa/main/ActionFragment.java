/*
 * A page filled entirely from its arguments bundle: onCreateView inflates the page layout, finds
 * the three views, and sets the text, picture and lock visibility from the bundle.
 */
package app.santa.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.lorroren.santatracker.R;

/**
 * One page of the actions carousel: the action's title, its picture and, while the action is
 * locked, the lock overlay. Arguments: txtTitle, imgRes (drawable), imgLock (overlay visibility).
 */
public class ActionFragment extends Fragment {
    public AppCompatTextView titleText;
    public ImageView actionImage;
    public ImageView lockImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_action, container, false);

        titleText = view.findViewById(R.id.action_fragment_title);
        actionImage = view.findViewById(R.id.action_fragment_img);
        lockImage = view.findViewById(R.id.action_fragment_lock);

        // The fragment must be given arguments before it is shown. imgLock goes straight to
        // setVisibility, so it carries View.VISIBLE, View.INVISIBLE or View.GONE, and imgRes
        // carries a drawable resource id.
        Bundle arguments = getArguments();
        titleText.setText(arguments.getString("txtTitle"));
        actionImage.setImageResource(arguments.getInt("imgRes"));
        lockImage.setVisibility(arguments.getInt("imgLock"));

        return view;
    }
}
