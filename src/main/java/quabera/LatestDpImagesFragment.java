/*
 * Shows a paged, two-column grid of image statuses fetched from a remote JSON API and loads the
 * next page as the user scrolls near the end. sendHttpRequest issues each GET, and its handler
 * calls onPreExecute before the request, then onPostExecute or onError. Those update the shared
 * arrayListStatus and the paging fields page, limit and total_rec, which the scroll listener and
 * the page-picker button read. A null entry at the end of the list marks a page load in progress
 * and is drawn full width. Pull-to-refresh, the refresh button and the page picker all clear the
 * list before requesting again.
 */
package quabera;

import adapter.DpImagesStatusAdapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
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

import support.EndlessRecyclerOnScrollListenerNewGrid;
import support.JsonParse;
import support.SpecialMethods;

public class LatestDpImagesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Base query ending in '&', so a paged request can append page=N directly. URL holds the
     * latest request's address, while fixUrl stays the base every paged URL is built from.
     */
    private String URL = "http://status.example/api/api.php?req=statuslist&statustype=imagestatus&";
    private String fixUrl = "http://status.example/api/api.php?req=statuslist&statustype=imagestatus&";

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_CATEGORYID = "cid";
    private RecyclerView recyclerView;
    private DpImagesStatusAdapter statusAdapter;
    private ArrayList<Object> arrayListStatus;
    private RelativeLayout rel_screen_loder;
    private SpecialMethods specialMethods;
    private GridLayoutManager gridLayoutManager;
    private Animation animFadein;
    private SwipeRefreshLayout swipeRefreshLayout;

    private Button btnRefresh;

    private FloatingActionButton floatingActionButton;

    private AlertDialog levelDialog;

    private CoordinatorLayout main_content;

    private static final int ITEMS_PER_AD = 8;

    private ArrayList<Integer> ads;
    private int lastAdsCheckpoint = 0;
    /**
     * limit, page and total_rec mirror the paging fields of the last successful response and are
     * zero until one arrives. onLoadMore and the page picker both compute from them.
     */
    private int limit = 0;
    private int page = 1;
    private int totalAdsCount = 0;
    private int total_rec = 0;
    /** The handler of the newest request; replies to older ones are dropped. */
    private AsyncHttpResponseHandler newestRequest;

    public LatestDpImagesFragment() {

    }

    public static LatestDpImagesFragment newInstance(String sectionNumber) {
        LatestDpImagesFragment fragment = new LatestDpImagesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public static LatestDpImagesFragment newInstance(String sectionNumber, String catid) {
        LatestDpImagesFragment fragment = new LatestDpImagesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SECTION_CATEGORYID, catid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest_popular_dpimages, container, false);

        initObject(rootView);
        initData();

        // Both URLs are reset so that a view rebuilt for an existing fragment instance starts from
        // the first request, not from a page URL left by the earlier view.
        fixUrl = "http://status.example/api/api.php?req=statuslist&statustype=imagestatus&";
        URL = "http://status.example/api/api.php?req=statuslist&statustype=imagestatus&";


        if (specialMethods.isNetworkConnected()) {
            sendHttpRequest(URL);
        }

        EndlessRecyclerOnScrollListenerNewGrid endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListenerNewGrid(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Uses the fragment's own page counter, not current_page. Example: total_rec 45,
                // limit 20, page 2 gives 45 > 40, so page 3 is requested; at page 3, 45 > 60 fails
                // and nothing more loads. Before the first response both sides are 0, so no extra
                // page is requested.
                if (total_rec > limit * page) {
                    page = page + 1;
                    // page is advanced before sending; onPostExecute later overwrites it with the
                    // page the server reports.
                    URL = fixUrl + "page=" + page;
                    if (specialMethods.isNetworkConnected()) {
                        sendHttpRequest(URL);
                    } else {
                        Toast.makeText(getActivity(), "No Network", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        recyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (specialMethods.isNetworkConnected()) {
                    resetData();
                } else {
                    Toast.makeText(getActivity(), "No Network", Toast.LENGTH_SHORT).show();
                }
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker only opens once a response has set total_rec above zero.
                if (total_rec > 0) {
                    // Rounds up so a final partial page gets its own entry: 45 records at 20 per
                    // page give 2.25, so three items, Page 1 to Page 3.
                    int pages = (int) Math.ceil((Double.parseDouble(total_rec + "") / Double.parseDouble(limit + "")));
                    CharSequence[] dialogitem = new CharSequence[pages];
                    for (int i = 0; i < pages; i++) {
                        dialogitem[i] = "Page " + (i + 1);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(" Go to Page ");
                    // The current page is preselected; dialog position item maps to page item + 1.
                    builder.setSingleChoiceItems(dialogitem, page - 1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {

                            URL = fixUrl + "page=" + (item + 1);
                            page = item + 1;
                            Log.e("url", URL + "");
                            // Clearing the list first makes onPreExecute show the full-screen
                            // loader instead of appending a loading placeholder.
                            arrayListStatus.clear();
                            lastAdsCheckpoint = 0;
                            statusAdapter.notifyDataSetChanged();
                            if (specialMethods.isNetworkConnected()) {
                                sendHttpRequest(URL);
                            }
                            levelDialog.dismiss();
                        }
                    });
                    levelDialog = builder.create();
                    levelDialog.show();
                }
            }
        });


        // Pull-to-refresh is enabled only if a network was present when the view was created, and
        // this is not checked again later.
        if (specialMethods.isNetworkConnected()) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted to the view's message queue, so the indicator is turned off after onCreateView
        // has returned.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        return rootView;
    }

    private void initObject(View rootView) {
        arrayListStatus = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.recycler_viewdpimages);
        statusAdapter = new DpImagesStatusAdapter(getActivity(), arrayListStatus);
        rel_screen_loder = rootView.findViewById(R.id.rel_screen_loder);
        specialMethods = new SpecialMethods(getActivity());
        btnRefresh = rootView.findViewById(R.id.btnRefresh);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layoutdpimages);
        floatingActionButton = rootView.findViewById(R.id.fab);
        floatingActionButton.setVisibility(View.VISIBLE);
        main_content = rootView.findViewById(R.id.main_content);
        animFadein = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
    }

    private void initData() {
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A null placeholder takes both columns so the loading row spans the full width,
                // while every status takes one column.
                return (arrayListStatus.get(position) != null ? 1 : 2);
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(statusAdapter);
        rel_screen_loder.setVisibility(View.GONE);
        ads = new ArrayList<>();
    }

    /**
     * An empty list means a first load, shown with the full-screen loader. Otherwise a null is
     * appended as the loading row at the end of the grid.
     */
    private void onPreExecute() {
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.VISIBLE);
        } else {
            arrayListStatus.add(null);
        }
        statusAdapter.notifyDataSetChanged();
    }

    private void onPostExecute(JSONObject response) {
        floatingActionButton.setVisibility(View.VISIBLE);

        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);
        } else {
            // Removes the null placeholder added by onPreExecute, which must still be the last
            // element.
            arrayListStatus.remove(arrayListStatus.size() - 1);
        }
        // If a paging field is missing or not a number, the fields after it keep their previous
        // values, and parsing below still goes ahead with them.
        try {
            page = Integer.parseInt(response.getString("page"));
            total_rec = Integer.parseInt(response.getString("total_rec"));
            limit = Integer.parseInt(response.getString("limit"));

            statusAdapter.setTotalRecord(total_rec);
            statusAdapter.setPage(page);
            statusAdapter.setLimit(limit);
        } catch (Exception ignored) {

        }
        JsonParse jsonParse = new JsonParse(getActivity());
        // Parsed items are appended, so pages build up in the order their responses arrive.
        arrayListStatus.addAll(jsonParse.parseStatus(response, page, limit));
        statusAdapter.notifyDataSetChanged();
        statusAdapter.setAds(ads);
    }

    private void onError() {
        // Mirrors onPreExecute: hides the loader after a first load, or drops the trailing
        // placeholder otherwise, and keeps the items already shown.
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);
        } else {
            arrayListStatus.remove(arrayListStatus.size() - 1);
            statusAdapter.notifyDataSetChanged();
        }
    }

    private void sendHttpRequest(final String URL) {
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, so 50 seconds.
        client.setTimeout(50000);

        // Assigned before the request starts, so any reply that reaches an earlier handler fails
        // the identity check below.
        client.get(URL, newestRequest = new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Runs for every request, including ones that are later replaced.
                onPreExecute();
                Log.e("REQUESTEDURL", URL + "");
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A refresh or page jump has replaced this request and already cleared the list.
                if (this != newestRequest) {
                    return;
                }
                try {
                    String response = new String(responseBody, "UTF-8");
                    // An empty body and a body that is not JSON are not parsed; they end the
                    // request as a failure does.
                    if (!response.equals("")) {
                        onPostExecute(new JSONObject(response));
                    } else {
                        onError();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (this != newestRequest) {
                    return;
                }
                onError();
            }
        });
    }

    @Override
    public void onRefresh() {
        // The list is cleared here and again in resetData. When offline, only this clearing
        // happens, which leaves an empty grid.
        arrayListStatus.clear();
        lastAdsCheckpoint = 0;
        statusAdapter.notifyDataSetChanged();
        if (specialMethods.isNetworkConnected()) {
            resetData();
        } else {
            Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
        }
        swipeRefreshLayout.setRefreshing(false); // Disables the refresh icon
        // Stays hidden until a later onPostExecute makes it visible again.
        floatingActionButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns paging to its starting state and requests the base URL without a page parameter; the
     * page shown afterwards is whatever the response reports. Both callers check connectivity
     * before calling.
     */
    void resetData() {
        page = 1;
        total_rec = 0;
        limit = 0;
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
