/*
 * Text counterpart of the image screen, with three buttons that swap one container between latest
 * texts, popular texts and a text category list. onCreateView builds one instance of each child
 * and immediately shows a separate latest instance. Each button commits a back-stacked replace on
 * the activity's support fragment manager, so back presses retrace the taps.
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

import textfragment.LatestTextFragment;
import textfragment.PopularTextFragment;

import videofragment.CategoryFragment;

public class TextStatusFragment extends Fragment {

    /**
     * Key under which the single factory stores the section number; unlike the image and video
     * screens, this class has no category id factory.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private ImageView navigation_catgory;
    private ImageView navigation_popular;
    private ImageView navigation_latest;
    private LatestTextFragment latestTextFragment;
    private PopularTextFragment popularTextFragment;
    private CategoryFragment categoryFragment;

    public static TextStatusFragment newInstance(String sectionNumber) {
        TextStatusFragment fragment = new TextStatusFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text, container, false);
        navigation_latest = rootView.findViewById(R.id.navigation_latest);
        navigation_catgory = rootView.findViewById(R.id.navigation_catgory);
        navigation_popular = rootView.findViewById(R.id.navigation_popular);
        // Refreshed each time the view is created; these are the instances the buttons swap in,
        // reused on every tap.
        latestTextFragment = new LatestTextFragment();
        popularTextFragment = new PopularTextFragment();
        categoryFragment = new CategoryFragment();
        // Transactions go through the activity's support fragment manager, not this fragment's
        // child manager, so their back stack entries are the activity's.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // A new LatestTextFragment rather than latestTextFragment, so the stored instance first
        // appears only once the Latest button is tapped.
        fragmentTransaction.replace(R.id.fragmenttext, new LatestTextFragment());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Even the first screen is back-stacked, so one back press from it pops this entry before
        // any other back handling.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        navigation_latest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Each tap pushes another back stack entry, even when the same latest instance is
                // already showing.
                fragmentTransaction.replace(R.id.fragmenttext, latestTextFragment);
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
                fragmentTransaction.replace(R.id.fragmenttext, categoryFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                Bundle arguments = new Bundle();
                // The shared CategoryFragment is told type "text" here, while the image and video
                // screens pass "dpimage" and "video".
                arguments.putString("type", "text");
                // The bundle is rebuilt and set on every tap before the commit runs, replacing the
                // one from any earlier tap.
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
                // Example: Latest, Popular, Latest gives three entries over the initial one; three
                // back presses return through Popular and Latest to the first latest screen.
                fragmentTransaction.replace(R.id.fragmenttext, popularTextFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        return rootView;

    }
}
