/*
 * Inflates the layout passed to newInstance and puts the drawable named by imageName into the
 * first ImageView found depth-first; if no drawable has that name, the image is left as the layout
 * set it.
 */
package app.intro.slide.custom.layout.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Stand-in for the intro library's slide made from a layout (beside com.github.appintro): it
 * inflates the layout and shows the drawable of the given name in the layout's first ImageView.
 */
public class CustomLayoutSlideFragment extends Fragment {
    private static final String ARG_LAYOUT = "layoutResId";
    private static final String ARG_IMAGE = "imageName";

    public static CustomLayoutSlideFragment newInstance(int layoutResId, String imageName) {
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layoutResId);
        args.putString(ARG_IMAGE, imageName);
        CustomLayoutSlideFragment fragment = new CustomLayoutSlideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(requireArguments().getInt(ARG_LAYOUT), container, false);
        ImageView image = findImage(view);
        int drawable = getResources().getIdentifier(requireArguments().getString(ARG_IMAGE), "drawable", requireContext().getPackageName());
        if (image != null && drawable != 0) {
            image.setImageResource(drawable);
        }
        return view;
    }

    private static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView image = findImage(((ViewGroup) view).getChildAt(i));
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }
}
