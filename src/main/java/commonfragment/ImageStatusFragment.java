/*
 * Hosts a three-button image screen that swaps one container between a latest list, a popular list
 * and a category list. onCreateView inflates the layout and builds one instance of each child
 * screen. It shows a latest list straight away, then wires each button to a replace transaction on
 * the activity's support fragment manager. Every transaction, the first included, goes on the back
 * stack, so back presses retrace the buttons in reverse order.
 */
package commonfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elneVio.R;

import quabera.LatestDpImagesFragment;
import quabera.PopularDpImagesFragment;

import videofragment.CategoryFragment;

public class ImageStatusFragment extends Fragment {
    /**
     * Argument keys written by the two factories; the category id key is only filled by the
     * two-argument factory.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_CATEGORYID = "cid";
    private ImageView navigation_catgory;
    private ImageView navigation_popular;
    private ImageView navigation_latest;
    /**
     * These three fields are assigned anew on every onCreateView, so a recreated view gets new
     * instances, and the click handlers reuse these same objects on every tap.
     */
    private LatestDpImagesFragment latestDpImagesFragment;
    private PopularDpImagesFragment popularDpImagesFragment;
    private CategoryFragment categoryFragment;

    public static ImageStatusFragment newInstance(String sectionNumber) {
        ImageStatusFragment fragment = new ImageStatusFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the one-argument factory, but it also stores a category id under the cid key.
     */
    public static ImageStatusFragment newInstance(String sectionNumber, String cid) {
        ImageStatusFragment fragment = new ImageStatusFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SECTION_CATEGORYID, cid);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image, container, false);
        latestDpImagesFragment = new LatestDpImagesFragment();
        popularDpImagesFragment = new PopularDpImagesFragment();
        categoryFragment = new CategoryFragment();
        navigation_latest = rootView.findViewById(R.id.navigation_latest);
        navigation_catgory = rootView.findViewById(R.id.navigation_catgory);
        navigation_popular = rootView.findViewById(R.id.navigation_popular);
        // The activity's manager is used rather than getChildFragmentManager(), so these
        // transactions and their back stack entries belong to the activity, and commit() only
        // schedules the change.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // A fresh instance, not latestDpImagesFragment, so the first Latest tap swaps in a second
        // Latest instance.
        fragmentTransaction.replace(R.id.fragmentdpimage, new LatestDpImagesFragment());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Putting even the first screen on the back stack means a back press on it pops this entry
        // rather than going straight past this fragment.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        navigation_latest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Tapping Latest twice in a row still pushes a second back stack entry, so back
                // must be pressed once per tap to get past them.
                fragmentTransaction.replace(R.id.fragmentdpimage, latestDpImagesFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        navigation_catgory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragmentdpimage, categoryFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The shared CategoryFragment is given type "dpimage" here, while the text and
                // video screens set "text" and "video"; a new bundle is built and set on every
                // tap.
                Bundle arguments = new Bundle();
                arguments.putString("type", "dpimage");
                categoryFragment.setArguments(arguments);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        navigation_popular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragmentdpimage, popularDpImagesFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Example: initial load, then Popular, then Category makes three back stack
                // entries; back shows Popular, back again shows the first Latest, and a third back
                // pops the initial entry.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // The transactions above are only scheduled, so the container is filled after this view
        // has been returned.
        return rootView;

    }
}
