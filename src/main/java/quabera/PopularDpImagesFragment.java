/*
 * Shows a paged, two-column grid of popular image statuses fetched as JSON from a remote API.
 * onCreateView wires the views and requests the first page. Scrolling near the end asks for the
 * next page, the refresh button and a swipe reset to page 1, and the floating button jumps to any
 * page. Every request goes through sendHttpRequest, whose handler calls onPreExecute at start,
 * then onPostExecute or onError; these share arrayListStatus with the adapter, where a trailing
 * null entry marks a page still loading. Only the newest handler may change the list, so late
 * replies to replaced requests are dropped.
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

import support.EndlessRecyclerOnScrollListener;
import support.JsonParse;
import support.SpecialMethods;

public class PopularDpImagesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private ArrayList<Object> arrayListStatus;
    private DpImagesStatusAdapter statusAdapter;
    private RelativeLayout rel_screen_loder;
    private RecyclerView recyclerView;
    private Button btnRefresh;
    private GridLayoutManager gridLayoutManager;
    private SpecialMethods specialMethods;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Address of the most recent request: the bare prefix for page 1, or fixUrl plus "page=N" for
     * a later page.
     */
    private String URL = "http://status.example/api/api.php?req=popularstatus&statustype=imagestatus&";
    private String activityType = "";


    private FloatingActionButton floatingActionButton;
    private AlertDialog levelDialog;
    /**
     * Query prefix ending in '&', so appending "page=N" gives a well-formed query string.
     */
    private String fixUrl = "http://status.example/api/api.php?req=popularstatus&statustype=imagestatus&";
    private CoordinatorLayout main_content;
    private Animation animFadein;

    /**
     * Ad Related
     */
    private ArrayList<Integer> ads;
    private static final int ITEMS_PER_AD = 8;
    private int lastAdsCheckpoint = 0;

    //Pagination
    private int limit = 0, page = 1, totalAdsCount = 0, total_rec = 0;
    /** The handler of the newest request; replies to older ones are dropped. */
    private AsyncHttpResponseHandler newestRequest;

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_CATEGORYID = "cid";

    /**
     * Keeps the section number in the fragment's arguments, so it survives the framework
     * recreating the fragment.
     */
    public static PopularDpImagesFragment newInstance(String sectionNumber) {
        PopularDpImagesFragment fragment = new PopularDpImagesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as above, also storing the category id under "cid".
     */
    public static PopularDpImagesFragment newInstance(String sectionNumber, String cId) {
        PopularDpImagesFragment fragment = new PopularDpImagesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SECTION_CATEGORYID, cId);
        fragment.setArguments(args);
        return fragment;
    }


    public PopularDpImagesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_latest_popular, container, false);
        // initObject must run first, because initData uses the list, adapter, RecyclerView and
        // loader view created there.
        initObject(view);
        initData();
        // Both addresses are set back to the page-1 prefix before the first request is sent.
        fixUrl = "http://status.example/api/api.php?req=popularstatus&statustype=imagestatus&";
        URL = "http://status.example/api/api.php?req=popularstatus&statustype=imagestatus&";
        // Without a connection, no first page is requested and the grid stays empty until a
        // refresh.
        if (specialMethods.isNetworkConnected()) {
            sendHttpRequest(URL);
        }

        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Loads more only while the server reports records beyond the pages covered so
                // far: with limit 20 on page 2, total_rec 45 > 40 fetches page 3, but total_rec 40
                // stops. Before any reply, limit and total_rec are 0, so nothing more is
                // requested.
                if (total_rec > (limit * page)) {
                    page = page + 1;
                    // The listener's current_page is not used; the fragment's own page counter
                    // builds the URL.
                    URL = fixUrl + "page=" + page;
                    if (specialMethods.isNetworkConnected()) {
                        sendHttpRequest(URL);
                    } else {
                        Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFirstVisibleItem(int firstVisibleItem) {

            }
        });


        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (specialMethods.isNetworkConnected()) {
                    resetData();
                } else {
                    Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
                }
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (total_rec > 0) {
                    // Page count rounded up: 45 records at limit 20 gives ceil(2.25) = 3 labels,
                    // "Page 1" to "Page 3".
                    int final_total = (int) Math.ceil(Double.parseDouble("" + total_rec) / Double.parseDouble("" + limit));

                    CharSequence[] pageLabels = new CharSequence[final_total];
                    for (int i = 0; i < final_total; i++) {
                        pageLabels[i] = "Page " + (i + 1);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(" Go to Page ");
                    // Preselects the current page; option is zero-based, so picking option 2 loads
                    // page 3.
                    builder.setSingleChoiceItems(pageLabels, page - 1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int option) {
                            URL = fixUrl + "page=" + (option + 1);
                            page = option + 1;
                            Log.e("url", "" + URL);
                            // The list is emptied before the request, so onPreExecute shows the
                            // full-screen loader instead of appending a loading row to old items.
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
        // Swipe-to-refresh is enabled only if a connection exists when the view is created.
        if (specialMethods.isNetworkConnected()) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted so it runs once the layout is attached, clearing any refresh indicator at start.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);

            }
        });

        return view;
    }

    private void initObject(View view) {
        arrayListStatus = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter holds the same list instance, so later changes to arrayListStatus appear
        // after notifyDataSetChanged.
        statusAdapter = new DpImagesStatusAdapter(getActivity(), arrayListStatus);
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
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Real items take one of the two columns; a null entry, the loading row added by
                // onPreExecute, spans both.
                if (arrayListStatus.get(position) != null) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(statusAdapter);
        // The full-screen loader stays hidden until a request starts with an empty list.
        rel_screen_loder.setVisibility(View.GONE);

        // Starts empty; it is handed to the adapter after each parsed page.
        ads = new ArrayList<>();
    }

    /**
     * manage loader
     */
    private void onPreExecute() {
        // With an empty list the full-screen loader shows; otherwise a null placeholder is
        // appended as a loading row, which onPostExecute or onError removes.
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.VISIBLE);
        } else {
            arrayListStatus.add(null);
        }
        statusAdapter.notifyDataSetChanged();
    }

    private void onPostExecute(JSONObject result) {
        floatingActionButton.setVisibility(View.VISIBLE);
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);
        } else {
            // Drops the null loading row from onPreExecute; this relies on nothing having been
            // appended after it.
            arrayListStatus.remove(arrayListStatus.size() - 1);
        }
        // If a field is missing or not numeric, fields read before it keep their new values and
        // later ones their old ones, and the adapter setters are skipped; item parsing still runs
        // with whatever page and limit then hold.
        try {
            page = Integer.parseInt(result.getString("page"));
            total_rec = Integer.parseInt(result.getString("total_rec"));
            limit = Integer.parseInt(result.getString("limit"));
            statusAdapter.setTotalRecord(total_rec);
            statusAdapter.setPage(page);
            statusAdapter.setLimit(limit);
        } catch (Exception e) {
        }
        JsonParse jsonParse = new JsonParse(getActivity());
        // Items are appended, so pages loaded by scrolling accumulate in the grid.
        arrayListStatus.addAll(jsonParse.parseStatus(result, page, limit));
        statusAdapter.notifyDataSetChanged();
        statusAdapter.setAds(ads);
    }

    private void onError() {
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);
        } else {
            // Removes the loading row without adding items; in the empty case only the loader is
            // hidden.
            arrayListStatus.remove(arrayListStatus.size() - 1);
            statusAdapter.notifyDataSetChanged();
        }

    }

    /*
    Send Http Request using async http client
     */
    private void sendHttpRequest(final String URL) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout in milliseconds, here 50 seconds; a new client is made for each request.
        client.setTimeout(50000);
        // The handler is stored in newestRequest as it is passed to get, so any later request
        // replaces it before this one's reply can arrive.
        client.get(URL, newestRequest = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Runs for every request started, including ones later replaced.
                onPreExecute();
                Log.e("REQUESTEDURL", "" + URL);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A refresh or page jump has replaced this request and already cleared the list.
                if (this != newestRequest) {
                    return;
                }
                try {
                    String json = new String(responseBody, "UTF-8");
                    // An empty body and a body that is not JSON are not parsed. In both cases
                    // onPostExecute does not run, and the request ends as a failure does.
                    if (!json.equals("")) {
                        onPostExecute(new JSONObject(json));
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
                // A failed request only undoes the loading indicator; page and total_rec stay as
                // they were.
                onError();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }


    /*
    Overriden method swipeRefreshLayout
     */
    @Override
    public void onRefresh() {
        // Cleared here as well as in resetData, so the grid empties even when there is no
        // connection.
        arrayListStatus.clear();
        lastAdsCheckpoint = 0;
        statusAdapter.notifyDataSetChanged();
        if (specialMethods.isNetworkConnected()) {
            resetData();
        } else {
            Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
        }
        // The swipe spinner stops at once; with the list now empty, progress shows through the
        // full-screen loader.
        swipeRefreshLayout.setRefreshing(false);
        // Hidden until onPostExecute shows it again after a reply; onError does not restore it.
        floatingActionButton.setVisibility(View.INVISIBLE);
    }


    /**
     * Returns paging to its start and requests page 1 via the bare prefix. Zeroing total_rec and
     * limit keeps onLoadMore and the page dialog idle until the new reply sets them; callers check
     * the network first.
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
