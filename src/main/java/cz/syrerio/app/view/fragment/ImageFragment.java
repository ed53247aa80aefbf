package cz.syrerio.app.view.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;

import timber.log.Timber;

/**
 * Shows one stored image with zoom support, loaded from the app's private files folder by name.
 */
public class ImageFragment extends Fragment {

    private final static String ARG_IMAGE_NAME = "image_path";

    public ImageFragment() {

    }

    public static ImageFragment newInstance(String imageName) {
        ImageFragment fragment = new ImageFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_IMAGE_NAME, imageName);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image, container, false);
        String imageName = null;
        String imagePath = null;
        if (getArguments() != null) {
            imageName = getArguments().getString(ARG_IMAGE_NAME);
            // The stored name is taken as relative to the files folder; with no context the path
            // stays null.
            imagePath = getContext() != null ? getContext().getFilesDir() + "/" + imageName : null;
        }
        PhotoView imageView = rootView.findViewById(R.id.image);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The transition name must equal the image name so the shared element from the gallery
            // can match it.
            imageView.setTransitionName(imageName);
        }
        Picasso.get()
                .load("file://" + imagePath)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // getActivity is checked because the fragment may already be
                        // detached when loading finishes.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
                            getActivity().startPostponedEnterTransition();
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        Timber.e(ex);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
                            getActivity().startPostponedEnterTransition();
                        }
                    }
                });
        return rootView;
    }
}
