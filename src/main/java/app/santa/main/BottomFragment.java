/*
 * A thumbnail page whose picture depends on the action's opened flag, read through the host
 * ActivitySantaAction.
 */
package app.santa.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.lorroren.santatracker.ActivitySantaAction;
import com.lorroren.santatracker.R;

/**
 * One thumbnail page of the actions screen. Argument: imgBottomPosition, the action's index. An
 * opened action shows its picture, a locked one its alternate picture, as in the pager.
 */
public class BottomFragment extends Fragment {
    public ImageView bottomImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom, container, false);
        bottomImage = view.findViewById(R.id.bottom_fragment_img);

        int position = getArguments().getInt("imgBottomPosition");
        // The host must be ActivitySantaAction. titles, bottomImgRes and bottomImgAltRes are read
        // at the same index, so the three lists must line up. Only the exact string "1" counts as
        // opened; any other value picks the alternate picture.
        ActivitySantaAction screen = (ActivitySantaAction) getActivity();
        if (screen.getOpened(screen.titles.get(position)).equals("1")) {
            bottomImage.setImageResource(screen.bottomImgRes.get(position));
        } else {
            bottomImage.setImageResource(screen.bottomImgAltRes.get(position));
        }

        return view;
    }
}
