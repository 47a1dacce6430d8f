/*
 * Shows one image loaded from a URL given at creation, with a progress bar visible until Picasso
 * finishes. newInstance stores the URL in the fragment's arguments and onCreateView reads it back,
 * so the fragment needs to be built through newInstance. Both load callbacks hide the bar, and on
 * failure the placeholder drawable is shown.
 */
package quabera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elneVio.R;
import com.squareup.picasso.Picasso;

import support.ImageLoadedCallback;

public class SingleDPImageFragment extends Fragment {

    private static final String ARG_MEDIA_URL = "section_number";

    public SingleDPImageFragment() {

    }

    public static Fragment newInstance(String mediaURL) {
        SingleDPImageFragment fragment = new SingleDPImageFragment();
        Bundle args = new Bundle();
        // Stored with putSerializable but read back with getString, which returns it because the
        // stored value is a String.
        args.putSerializable(ARG_MEDIA_URL, mediaURL);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_fragment_single_dp_image, container, false);

        Bundle args = getArguments();
        final String mediaURL = args.getString(ARG_MEDIA_URL);
        ImageView imageStatusImage = view.findViewById(R.id.txtSMSDPimages);
        final ProgressBar progressBar = view.findViewById(R.id.progressBar4);

        progressBar.setVisibility(View.VISIBLE);


        Picasso.get()
                .load(mediaURL)
                .placeholder(R.drawable.ic_thumb_placeholder)
                .error(R.drawable.ic_thumb_placeholder)
                .into(imageStatusImage, new ImageLoadedCallback(progressBar){
                    @Override
                    public void onSuccess() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // After hiding the bar, the error path also runs the base callback's own
                        // error handling.
                        super.onError();
                    }
                });


        return view;
    }

}
