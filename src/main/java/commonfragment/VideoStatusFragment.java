/*
 * Video screen with four buttons that swap one container between latest, category, popular and
 * download views, plus a search action in the options menu. onCreateView builds one instance of
 * each child and tries to show a fresh latest view. It then wires each button to a back-stacked
 * replace on the activity's support fragment manager. It also turns on options-menu callbacks, so
 * onCreateOptionsMenu adds the video menu and onOptionsItemSelected hooks the search box, whose
 * submitted query opens SearchViewActivity.
 */
package commonfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elneVio.R;
import com.elneVio.SearchViewActivity;

import videofragment.CategoryFragment;
import videofragment.DownloadFragment;
import videofragment.LatestFragment;
import videofragment.PopularFragment;

public class VideoStatusFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_CATEGORYID = "cid";
    private ImageView navigation_catgory;
    private ImageView navigation_popular;
    private ImageView navigation_latest;
    private ImageView navigation_download;
    private DownloadFragment downloadFragment;
    private LatestFragment latestFragment;
    private PopularFragment popularFragment;
    private CategoryFragment categoryFragment;
    /**
     * Action view of the search menu item, captured each time that item is selected and read back
     * inside the submit callback.
     */
    private SearchView searchView;
    /**
     * Holds only the initial transaction; each click handler declares its own local transaction of
     * the same name.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Each of these four is set on its button's tap from
     * getActivity().getSupportFragmentManager(), so all of them refer to the activity's one
     * manager.
     */
    private FragmentManager latestFragmentManager;
    private FragmentManager categoryFragmentManager;
    private FragmentManager popularFragmentManager;
    private FragmentManager downloadFragmentManager;

    public static VideoStatusFragment newInstance(String sectionNumber) {
        VideoStatusFragment fragment = new VideoStatusFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the one-argument factory, but it also stores a category id under the cid key.
     */
    public static VideoStatusFragment newInstance(String sectionNumber, String cid) {
        VideoStatusFragment fragment = new VideoStatusFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SECTION_CATEGORYID, cid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video, container, false);
        navigation_latest = rootView.findViewById(R.id.navigation_latest);
        navigation_catgory = rootView.findViewById(R.id.navigation_catgory);
        navigation_popular = rootView.findViewById(R.id.navigation_popular);
        navigation_download = rootView.findViewById(R.id.navigation_download);
        // Without this call the two menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true);
        // Assigned anew on every onCreateView; the buttons swap in these same objects on every tap
        // until the view is created again.
        latestFragment = new LatestFragment();
        popularFragment = new PopularFragment();
        downloadFragment = new DownloadFragment();
        categoryFragment = new CategoryFragment();

        // Any exception from the initial transaction is caught and dropped, so the buttons are
        // still wired and the view returned even if the first latest view is not shown.
        try {
            fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // A fresh LatestFragment, not latestFragment, so the stored instance first appears
            // only after the Latest button is tapped.
            fragmentTransaction.replace(R.id.fragment, new LatestFragment());
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {

        }
        navigation_latest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                latestFragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = latestFragmentManager.beginTransaction();
                // Every tap pushes one more back stack entry, so tapping Latest twice in a row
                // needs two back presses to undo.
                fragmentTransaction.replace(R.id.fragment, latestFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        navigation_catgory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryFragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = categoryFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment, categoryFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                Bundle arguments = new Bundle();
                // The shared CategoryFragment gets type "video" here, while the image and text
                // screens pass "dpimage" and "text"; the bundle is set before commit runs.
                arguments.putString("type", "video");
                categoryFragment.setArguments(arguments);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        navigation_popular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popularFragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = popularFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment, popularFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        navigation_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = downloadFragmentManager.beginTransaction();
                // The download view joins the same back stack, so back from it returns to
                // whichever view was shown before.
                fragmentTransaction.replace(R.id.fragment, downloadFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        return rootView;

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the video menu's items to the host's options menu; this runs because
        // setHasOptionsMenu(true) was called in onCreateView.
        inflater.inflate(R.menu.menu_video, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the search item gets any handling, but true is returned for every id, so all items
        // are reported as consumed here.
        int id = item.getItemId();
        if (id == R.id.menu_search) {
            searchView = (SearchView) item.getActionView();
            // The listener is set on each selection of the search item, replacing any listener
            // from an earlier selection on the same action view.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The search screen is launched only while the box is expanded, and it is
                    // closed first. Example: submitting "dance" in the open box starts
                    // SearchViewActivity with extra searchtext set to "dance".
                    if (!searchView.isIconified()) {
                        searchView.setIconified(true);
                        Intent intent = new Intent(getActivity(), SearchViewActivity.class);
                        intent.putExtra("searchtext", query);
                        startActivity(intent);
                    }
                    // The item collapses on every submit, whether or not the activity was started.
                    item.collapseActionView();
                    // Returning false lets SearchView also run its own default submit handling.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // false leaves text changes to SearchView's default handling; nothing is
                    // filtered while typing.
                    return false;
                }
            });

        }
        return true;
    }

}
