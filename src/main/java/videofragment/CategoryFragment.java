/*
 * Shows a list of categories fetched from a server endpoint chosen by the "type" argument, and
 * opens a detail activity for the tapped category. onCreateView picks the endpoint, wires the
 * RecyclerView to a CategoryAdapter that shares the gsCategories list, and calls serverRequest;
 * onRefresh empties the list and calls it again. serverRequest shows a waiting state and sends the
 * request through RequestHandlerUpdate4. Its listener ignores stale answers, clears the waiting
 * state, parses the "data" array into GSCategory objects and appends them. Because the fragment
 * and the adapter hold the same list, each change shows once the adapter is notified.
 */
package videofragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneVio.CategoryViewDPImagesStatus;
import com.elneVio.CategoryViewTextStatus;
import com.elneVio.CategoryViewVideoStatus;
import com.elneVio.R;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import model.GSCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.Helper;
import support.RequestHandlerUpdate4;
import support.RequestListener4;

/**
 * Implements OnRefreshListener so the swipe layout, given this fragment at creation, calls
 * onRefresh on it.
 */
public class CategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    private static final String ARG_SECTION_NUMBER = "section_number";
    private RecyclerView category_recycler_view;
    private LinearLayoutManager mLayoutManager;
    private CategoryAdapter categoryAdapter;
    /**
     * Endpoint for the current type; it stays "" when type matches none of the known values.
     */
    private String URL = "";
    /**
     * Owned by the fragment and handed to CategoryAdapter as the same object, so the adapter shows
     * whatever is added or removed here once notified. It may hold one trailing null while a
     * request with existing rows is pending.
     */
    private ArrayList<GSCategory> gsCategories = new ArrayList<GSCategory>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by onRefresh after its request is sent and cleared in onSuccess when the list is empty;
     * while true, serverRequest appends no null row to a non-empty list.
     */
    private boolean isPullRefresh = false;
    /**
     * The listener of the last request sent. An answer to an earlier request, sent before a
     * refresh, is dropped, since the refresh has already cleared the list.
     */
    private RequestListener4 newestRequest;
    private String type = "";
    /**
     * Full-screen loader, shown while the list is empty and a request is pending.
     */
    private RelativeLayout rel_screen_loder;

    /**
     * Stores sectionNumber under ARG_SECTION_NUMBER; onCreateView reads only the "type" key from
     * the same arguments bundle.
     */
    public static CategoryFragment newInstance(String sectionNumber) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor, which the framework needs to recreate the fragment; arguments go
     * through newInstance.
     */
    public CategoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);

        getActivity().setTitle("Category");

        Bundle b = getArguments();
        // The "type" value picks both the category endpoint here and the detail activity opened on
        // click. Only "video", "text" and "dpimage" are recognised. Any other value, or none,
        // leaves URL as the initial "", so serverRequest sends nothing.
        type = b.getString("type", "");

        rel_screen_loder = rootView.findViewById(R.id.rel_screen_loder);

        // The same three-way choice is repeated in onRefresh, so both places must list the same
        // types and endpoints.
        if (type.equals("video")) {
            URL = "http://status-api.example/app/api/api.php?req=cactegory&statustype=videostatus";
        } else if (type.equals("text")) {
            URL = "http://status-api.example/app/api/api.php?req=cactegory&statustype=textstatus";
        } else if (type.equals("dpimage")) {
            URL = "http://status-api.example/app/api/api.php?req=cactegory&statustype=imagestatus";
        }

        category_recycler_view = rootView.findViewById(R.id.category_recycler_view);
        category_recycler_view.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        category_recycler_view.setLayoutManager(mLayoutManager);
        categoryAdapter = new CategoryAdapter(getActivity(), gsCategories);
        category_recycler_view.setAdapter(categoryAdapter);


        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Queued on the view's message queue, so it runs after onCreateView returns and after the
        // first serverRequest below, leaving the swipe indicator off on first display.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // The list field outlives the view, so clearing it drops rows from an earlier view and
        // makes serverRequest see size 0, which shows the full-screen loader instead of adding a
        // null row.
        gsCategories.clear();
        try {
            // serverRequest declares Throwable; any failure while sending is printed and the
            // fragment still shows its empty list.
            serverRequest(URL);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        categoryAdapter.notifyDataSetChanged();

        return rootView;
    }

    /**
     * Sends one request to the given URL only when it is not "" and the network is available;
     * otherwise nothing changes. The answer is handled later by the listener below.
     */
    public void serverRequest(String URL) throws Throwable {
        if (URL != "") {
            Helper.getInstance().customeLog("Restorent", URL);
            if (Helper.isNetworkAvailable(getActivity())) {
                // Two waiting states: an empty list shows the loader, while a non-empty one gets a
                // null row appended, e.g. 10 rows become 11, unless a pull refresh is flagged.
                if (gsCategories.size() == 0) {
                    rel_screen_loder.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    if (isPullRefresh == false) {
                        gsCategories.add(null);
                    }
                }
                categoryAdapter.notifyDataSetChanged();

                // The listener is stored in newestRequest before makeRequest runs, so it replaces
                // any earlier listener before its own answer can arrive.
                RequestHandlerUpdate4.getInstance().makeRequest(URL, newestRequest = new RequestListener4() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) throws Throwable {
                        if (this != newestRequest) {
                            return;
                        }

                        // Undoes the waiting state chosen in serverRequest: with no rows, it
                        // resets isPullRefresh and hides both loaders; otherwise it removes the
                        // last element, the trailing null, so 11 rows go back to 10 before new
                        // ones are added.
                        if (gsCategories.size() == 0) {
                            isPullRefresh = false;
                            swipeRefreshLayout.setRefreshing(false);

                            rel_screen_loder.setVisibility(View.GONE);

                        } else {
                            gsCategories.remove(gsCategories.size() - 1);
                        }
                        Helper.getInstance().customeLog("Res ", response);
                        // An empty body adds nothing; the waiting state above is already cleared.
                        if (!response.equals("")) {

                            try {

                                JSONObject jObj = new JSONObject(response);

                                // Without a "data" key the list is left as it is.
                                if (jObj.has("data")) {


                                    JSONArray jsonArray = new JSONArray();
                                    if (jObj.has("data")) {
                                        jsonArray = jObj.getJSONArray("data");
                                    }

                                    // Rows are gathered in a separate list and added in one step,
                                    // so a JSONException part way through, e.g. at the third
                                    // element, adds none of them.
                                    ArrayList<GSCategory> categories = new ArrayList<GSCategory>();
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        GSCategory category = new GSCategory();
                                        JSONObject obj = jsonArray.getJSONObject(i);

                                        // Each field is set only when its key exists, so a missing
                                        // key keeps the GSCategory default. getString also coerces
                                        // a non-string JSON value, e.g. 5 becomes "5".
                                        if (obj.has("category_id")) {
                                            category.setCategory_id(obj.getString("category_id"));
                                        }
                                        if (obj.has("category_name")) {
                                            category.setCategory_name(obj.getString("category_name"));

                                        }
                                        if (obj.has("category_image")) {
                                            category.setCategory_image(obj.getString("category_image"));

                                        }
                                        if (obj.has("category_order")) {
                                            category.setCategory_order(obj.getString("category_order"));

                                        }


                                        if (obj.has("category_status")) {
                                            category.setCategory_status(obj.getString("category_status"));

                                        }


                                        categories.add(category);
                                    }
                                    // New rows go after existing ones; a refresh relies on
                                    // onRefresh having cleared the list first.
                                    gsCategories.addAll(categories);
                                    categoryAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * Called by the swipe layout. With a network, it empties the list and fetches again, so
     * serverRequest shows the full-screen loader; without one, it empties the list and shows a
     * toast.
     */
    @Override
    public void onRefresh() {

        if (isNetworkConnected()) {

            gsCategories.clear();
            categoryAdapter.notifyDataSetChanged();

            // Picks the endpoint from type again, in the same way as onCreateView.
            if (type.equals("video")) {
                URL = "http://status-api.example/app/api/api.php?req=cactegory&statustype=videostatus";
            } else if (type.equals("text")) {
                URL = "http://status-api.example/app/api/api.php?req=cactegory&statustype=textstatus";
            } else if (type.equals("dpimage")) {
                URL = "http://status-api.example/app/api/api.php?req=cactegory&statustype=imagestatus";
            }
            try {
                serverRequest(URL);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            // isPullRefresh is set only after serverRequest has run, so that call still used the
            // earlier value; the list was emptied just before, so the loader branch applies either
            // way.
            swipeRefreshLayout.setRefreshing(true);

            isPullRefresh = true;

        } else {
            gsCategories.clear();
            categoryAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "No Network Present!!", Toast.LENGTH_LONG).show();

        }
        // Runs on both branches, so the swipe indicator is off when onRefresh returns, even after
        // setRefreshing(true) above.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * True when the system reports an active network, without checking that the server can be
     * reached. Only onRefresh uses it; serverRequest makes its own check through Helper.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * An inner class, so its click handler reads the fragment's type when tapped, not when bound.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

        private ArrayList<GSCategory> categoryList;
        private Context mContext;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView textCategoryName, textCountWallpaper;
            public LinearLayout LLcatclick;
            public CircleImageView imgcategory;

            public MyViewHolder(View view) {
                super(view);
                textCategoryName = view.findViewById(R.id.textCategoryName);
                textCountWallpaper = view.findViewById(R.id.textCountWallpaper);
                LLcatclick = view.findViewById(R.id.LLcatclick);
                imgcategory=view.findViewById(R.id.imgcategory);

            }


        }


        /**
         * Keeps the passed list itself, so it sees the fragment's later changes to gsCategories.
         */
        public CategoryAdapter(Context mContext, ArrayList<GSCategory> categoryList) {
            this.categoryList = categoryList;
            this.mContext = mContext;
        }


        @Override
        public CategoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_category, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryAdapter.MyViewHolder holder, final int position) {
            // The name and image shown come from the fields parsed in onSuccess.
            final GSCategory category = categoryList.get(position);
            holder.textCategoryName.setText(category.getCategory_name());

            // Spaces are encoded so the URL is valid for Picasso, e.g. "img/a b.png" becomes
            // "img/a%20b.png". The same drawable is used while loading, on error and for an entry
            // without an image.
            Picasso.get().load(TextUtils.isEmpty(category.getCategory_image()) ? null : category.getCategory_image().replace(" ","%20")).placeholder(R.drawable.bg_default_album_art_empity).error(R.drawable.bg_default_album_art_empity).into(holder.imgcategory);

            Log.d("FFFFFFFFFFFF",""+category.getCategory_image());


            // Opens one of three activities by type, each given the category's name as "catname"
            // and its id as "catid"; with any other type a tap does nothing.
            holder.LLcatclick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type.equals("video")) {
                        GSCategory cat = categoryList.get(position);
                        Intent i = new Intent(mContext, CategoryViewVideoStatus.class);
                        i.putExtra("catname", cat.getCategory_name());
                        i.putExtra("catid", cat.getCategory_id());
                        mContext.startActivity(i);
                    } else if (type.equals("text")) {
                        GSCategory cat = categoryList.get(position);
                        Intent i = new Intent(mContext, CategoryViewTextStatus.class);
                        i.putExtra("catname", cat.getCategory_name());
                        i.putExtra("catid", cat.getCategory_id());
                        mContext.startActivity(i);
                    } else if (type.equals("dpimage")) {
                        GSCategory cat = categoryList.get(position);
                        Intent i = new Intent(mContext, CategoryViewDPImagesStatus.class);
                        i.putExtra("catname", cat.getCategory_name());
                        i.putExtra("catid", cat.getCategory_id());
                        mContext.startActivity(i);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts every element, including a trailing null row added while a request is
            // pending.
            return categoryList.size();
        }
    }
}
