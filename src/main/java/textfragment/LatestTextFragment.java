/*
 * Shows a paged list of text statuses fetched from a JSON API and lets the user scroll for more,
 * jump to a page, or refresh. onCreateView wires the views, builds the base URL from baseUrl(),
 * and requests the first page. Scrolling, the page dialog, the refresh button and swipe-to-refresh
 * all go through sendHttpRequest. Each request shows a loader or adds a null placeholder row in
 * onPreExecute, and onPostExecute or onError undoes it, so the two calls pair one to one. Paging
 * state (page, limit, total_rec) comes from each response and is shared with the adapter, which
 * also holds arrayListStatus itself.
 */
package textfragment;

import adapter.TextStatusAdapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elneVio.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import support.EndlessRecyclerOnScrollListener;
import support.JsonParse;
import support.SpecialMethods;
import support.SpeedyLinearLayoutManager;

public class LatestTextFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_CATEGORYID = "cid";
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private TextStatusAdapter statusAdapter;
    private RelativeLayout rel_screen_loder;
    private SpecialMethods specialMethods;

    private AlertDialog levelDialog;
    /**
     * Address of the latest request: fixUrl plus "page=N". Both fields are replaced from baseUrl()
     * in onCreateView.
     */
    private String URL = "http://statusapp.example/api/api.php?req=statuslist&statustype=textstatus&";

    private String fixUrl = "http://statusapp.example/api/api.php?req=statuslist&statustype=textstatus&";
    private Button btnRefresh;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton floatingActionButton;
    private Animation animFadein;
    private CoordinatorLayout main_content;

    /**
     * The same list object the adapter shows, so each change is followed by notifyDataSetChanged.
     * A null entry is the placeholder row added while a page loads.
     */
    private ArrayList<Object> arrayListStatus;
    private ArrayList<Integer> ads;
    private int lastAdsCheckpoint = 0;

    private static final int ITEMS_PER_AD = 8;
    /**
     * limit, page and total_rec are overwritten from each response's fields; limit stays 0 until
     * the first response is parsed.
     */
    private int limit = 0;
    private int page = 1;
    private int totalAdsCount = 0;
    private int total_rec = 0;
    /** The handler of the newest request; replies to older ones are dropped. */
    private AsyncHttpResponseHandler newestRequest;



    public static LatestTextFragment newInstance(String catName){
        LatestTextFragment latestPopularFragment = new LatestTextFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER,catName);
        latestPopularFragment.setArguments(args);
        return latestPopularFragment;
    }

    public static LatestTextFragment newInstance(String catname,String cid){
        LatestTextFragment latestPopularFragment = new LatestTextFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER,catname);
        args.putString(ARG_SECTION_CATEGORYID,cid);
        latestPopularFragment.setArguments(args);
        return latestPopularFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest_popular, container, false);
        initObject(view);
        initData();
/*on Load events*/
        fixUrl = baseUrl();
        // Both come from baseUrl(), so a subclass that overrides it changes every request,
        // including page jumps and refreshes.
        URL = baseUrl();

        // When offline at start, no request is made and the list stays empty until a refresh.
        if (specialMethods.isNetworkConnected())
            sendHttpRequest(URL);
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {


                // Loads the next page only while records remain. E.g. with total_rec 45 and limit
                // 10: at page 4, 45 > 40 loads page 5; at page 5, 45 > 50 is false and loading
                // stops.
                if (total_rec > limit * page) {

                    page = page + 1;

                    URL = fixUrl + "page=" + page;

                    if (specialMethods.isNetworkConnected())
                        sendHttpRequest(URL);
                    else {
                        // Undoes the increment so the next scroll retries the same page.
                        page = page - 1;
                        Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_SHORT).show();
                    }
                }
                Log.d("SSSSSSSS", "" + ((total_rec >= (limit * (page + 1))) ? true : false));
            }

            @Override
            public void onFirstVisibleItem(int pos) {

            }
        });
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (specialMethods.isNetworkConnected()) {

                    resetData();

                } else
                    Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();

            }
        });
/*on fab click events*/
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if (total_rec > 0) {

                    // The page count rounds up, e.g. 45 records at 10 per page give ceil(4.5) = 5
                    // entries.
                    int total_page = (int) Math.ceil(Double.parseDouble("" + total_rec) / Double.parseDouble("" + limit));
                    final CharSequence[] charSequences = new CharSequence[total_page];
                    for (int i = 0; i < total_page; i++) {
                        charSequences[i] = "Page " + (i + 1);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(" Go to Page ");
                    // page is 1-based and the dialog index is 0-based, so page - 1 checks the
                    // current page.
                    builder.setSingleChoiceItems(charSequences, page - 1, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int item) {
                            URL = fixUrl + "page=" + (item + 1);
                            // Holds the 0-based index until the response's "page" field replaces
                            // it in onPostExecute.
                            page = item;
                            Log.e("url", URL + "");
                            // Clearing first makes onPreExecute show the full-screen loader
                            // instead of adding a placeholder row.
                            arrayListStatus.clear();
                            lastAdsCheckpoint=0;
                            statusAdapter.notifyDataSetChanged();
                            if (specialMethods.isNetworkConnected())
                                sendHttpRequest(URL);
                            levelDialog.dismiss();
                        }
                    });
                    levelDialog = builder.create();
                    levelDialog.show();
                }
            }
        });

        // Swipe refresh is enabled only if the device is online when the view is created.
        if (specialMethods.isNetworkConnected())
            swipeRefreshLayout.setEnabled(true);
        else swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted so it runs after the view is attached, leaving the spinner off at start.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        return view;
    }

    /**
     * The request without a page number; PopularTextFragment asks for the popular list instead.
     */
    protected String baseUrl() {
        return "http://statusapp.example/api/api.php?req=statuslist&statustype=textstatus&";
    }

    private void initObject(View view) {
        arrayListStatus = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recycler_view);
        statusAdapter = new TextStatusAdapter(getActivity(), arrayListStatus);
        rel_screen_loder = view.findViewById(R.id.rel_screen_loder);
        specialMethods = new SpecialMethods(getActivity());

        btnRefresh = view.findViewById(R.id.btnRefresh);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        floatingActionButton = view.findViewById(R.id.fab);
        floatingActionButton.setVisibility(View.VISIBLE);
        main_content = view.findViewById(R.id.main_content);
        animFadein = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
    }

    private void initData() {
        mLayoutManager = new SpeedyLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(statusAdapter);
        rel_screen_loder.setVisibility(View.GONE);
        ads = new ArrayList();
    }

    /**
     * With an empty list, shows the full-screen loader; otherwise appends a null placeholder row
     * at the end of the list.
     */
    private void onPreExecute() {

        if (arrayListStatus.size() == 0)
            rel_screen_loder.setVisibility(View.VISIBLE);
        else {
            arrayListStatus.add(null);
        }

        statusAdapter.notifyDataSetChanged();
    }

    private void onPostExecute(JSONObject msg) {
        floatingActionButton.setVisibility(View.VISIBLE);
        // Undoes onPreExecute with the same size test: the loader is hidden if the list is empty,
        // else the trailing null is removed.
        if (arrayListStatus.size() == 0)
            rel_screen_loder.setVisibility(View.GONE);
        else arrayListStatus.remove(arrayListStatus.size() - 1);

        try {

            // If a field is missing or not a number, the remaining fields are skipped and their
            // earlier values stay; the list is still filled below.
            page = Integer.parseInt(msg.getString("page"));
            total_rec = Integer.parseInt(msg.getString("total_rec"));
            limit = Integer.parseInt(msg.getString("limit"));
            statusAdapter.setTotalRecord(total_rec);
            statusAdapter.setPage(page);
            statusAdapter.setLimit(limit);

        } catch (Exception e) {

        }

        JsonParse jsonParse = new JsonParse(getActivity());
        // New items are appended after those already loaded, using the page and limit just parsed.
        arrayListStatus.addAll(jsonParse.parseStatus(msg,page,limit));
        statusAdapter.notifyDataSetChanged();
        statusAdapter.setAds(ads);

    }

    /**
     * Hides the loader when nothing has loaded yet, and otherwise removes the loading footer.
     */
    private void onError() {

        if (arrayListStatus.size() == 0)
            rel_screen_loder.setVisibility(View.GONE);
        else {
            arrayListStatus.remove(arrayListStatus.size() - 1);
            statusAdapter.notifyDataSetChanged();
        }



    }

    /**
     * Each call makes a new client and handler; only the newest handler's reply changes the list.
     */
    private void sendHttpRequest(final String URL) {

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, i.e. 50 seconds.
        client.setTimeout(50000);
        // Assigned before the request runs, so a later call replaces it and this handler's replies
        // are then ignored.
        client.get(URL, newestRequest = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Shows the loader or placeholder row before the reply arrives.
                onPreExecute();
                Log.e("REQUESTEDURL", URL + "");
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A refresh or page jump has replaced this request and already cleared the list.
                if (this != newestRequest)
                    return;
                try {
                    String response = new String(responseBody, "UTF-8");
                    // An empty body or one that is not JSON is handled as a failure.
                    if (!response.equals(""))
                        onPostExecute(new JSONObject(response));
                    else onError();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (this != newestRequest)
                    return;
                onError();
            }
        });
    }

    /**
     * Clears at once so the old list disappears even when offline. The button stays hidden until
     * onPostExecute shows it again.
     */
    @Override
    public void onRefresh() {
        /*set on Swipe Refresh*/

        arrayListStatus.clear();
        lastAdsCheckpoint = 0;
        statusAdapter.notifyDataSetChanged();
        if (specialMethods.isNetworkConnected())
            resetData();
        else Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
        swipeRefreshLayout.setRefreshing(false);
        floatingActionButton.setVisibility(View.INVISIBLE);

    }

    /**
     * Returns to page 1 with no known totals and requests fixUrl. There is no network check here,
     * so callers do it first.
     */
    void resetData() {

        this.page = 1;
        total_rec = 0;
        this.limit = 0;
        arrayListStatus.clear();
        lastAdsCheckpoint = 0;
        statusAdapter.notifyDataSetChanged();
        URL = fixUrl;

        sendHttpRequest(URL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
