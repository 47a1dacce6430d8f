/*
 * Shows the image statuses of one category, named in the launching intent, as a two-column grid
 * filled page by page from an HTTP API. Every load goes through sendHttpRequest. Its start hook
 * shows a full-screen loader or appends a null loading row. The success, empty-body and failure
 * paths undo that step, and a success also appends the parsed items. The server's page, total_rec
 * and limit fields drive both endless scrolling and the page-picker dialog behind the floating
 * button. A swipe refresh, the refresh button and a page jump each clear the list and start a new
 * request, and only the newest request's reply is applied.
 */
package com.elneVio;

import adapter.DpImagesStatusAdapter;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import support.EndlessRecyclerOnScrollListener;
import support.JsonParse;
import support.MYPlayerUtility;
import support.SpecialMethods;

/**
 * Implements OnRefreshListener so a swipe-down gesture calls onRefresh on this activity.
 */
public class CategoryViewDPImagesStatus extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    private SharedPreferences sharedPreferences;
    private int theme;
    /**
     * Replaced in onCreate by the category URL, and later by fixUrl plus a page parameter, so it
     * holds the address of the latest request.
     */
    private String URL = "http://api.example/api/api.php?req=statuslist&statustype=imagestatus&";
    private String activityType = "";
    private String catid = "", catname = "";

    //    --------- Pull To refresh -------
    private SwipeRefreshLayout swipeRefreshLayout;
    private GridLayoutManager gridLayoutManager;

    private RecyclerView recyclerView;
    private DpImagesStatusAdapter statusAdapter;
    private ArrayList<Object> arrayListStatus;
    private CoordinatorLayout main_content;
    private SpecialMethods specialMethods;
    private Animation animFadein;
    /**
     * Base query ending in "category_id=...&", set in onCreate. Each paged URL is this plus
     * "page=N", so it must never carry a page parameter itself.
     */
    private String fixUrl = "http://api.example/api/api.php?req=statuslist&statustype=imagestatus&";
    private ArrayList<Integer> ads;
    private static final int ITEMS_PER_AD = 8;
    private int lastAdsCheckpoint = 0;
    private int totalAdsCount = 0;
    private FloatingActionButton floatingActionButton;
    /**
     * Copied from the server reply in onPostExecute. page is also advanced locally before a scroll
     * load and set directly by a page jump, and resetData returns all three to their starting
     * values.
     */
    private int total_rec = 0, page = 1, limit = 0;
    private AlertDialog levelDialog;
    private Button btnRefresh;
    private RelativeLayout rel_screen_loder;
    /** The handler of the newest request; replies to older ones are dropped. */
    private AsyncHttpResponseHandler newestRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after the saved theme choice has
        // been applied.
        theme();

        setContentView(R.layout.activity_category_view_dpimages_status);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Missing extras leave catid and catname empty, and the request URL then carries an empty
        // category_id.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("catid")) {
            catid = getIntent().getExtras().getString("catid");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("catname")) {
            catname = getIntent().getExtras().getString("catname");
        }
        ActionBar ab = getSupportActionBar();
        ab.setTitle(catname);

        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initObject();
        initData();
        // The category is only known at this point, so the adapter and both URLs are set here; the
        // initial field values lack category_id.
        statusAdapter.setCategoryID(catid);
        fixUrl = "http://api.example/api/api.php?req=statuslist&statustype=imagestatus&" + "category_id=" + catid + "&";
        URL = "http://api.example/api/api.php?req=statuslist&statustype=imagestatus&" + "category_id=" + catid + "&";
        // With no network, no first request is sent and the list stays empty until the refresh
        // button is used.
        if (specialMethods.isNetworkConnected()) {
            sendHttpRequest(URL);
        }
        recyclerView
                .setOnScrollListener(new EndlessRecyclerOnScrollListener(
                        gridLayoutManager) {
                    @Override
                    public void onLoadMore(int current_page) {

                        // Loads only while records remain past the pages already requested. With
                        // total_rec 45 and limit 20, page 1 gives 25 and page 2 gives 5, so both
                        // load the next page. Page 3 gives -15 and stops. Before any reply,
                        // total_rec is 0, so nothing loads.
                        if (total_rec - limit * page > 0) {
                            // page is advanced before the request is sent, so the URL names the
                            // next page; the reply later overwrites it with the server's own page
                            // value.
                            page = page + 1;
                            URL = fixUrl + "page=" + page;
                            if (specialMethods.isNetworkConnected()) {
                                sendHttpRequest(URL);
                            } else
                                Toast.makeText(CategoryViewDPImagesStatus.this,
                                        "No Network Present", Toast.LENGTH_LONG)
                                        .show();
                        }


                    }

                    @Override
                    public void onFirstVisibleItem(int i) {

                    }
                });
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (specialMethods.isNetworkConnected()) {

                    resetData();

                } else
                    Toast.makeText(CategoryViewDPImagesStatus.this,
                            "No Network Present", Toast.LENGTH_LONG).show();
            }
        });
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // total_rec stays 0 until a reply has been parsed, so no dialog appears before
                // data arrives.
                if (total_rec > 0) {
                    // Rounds up so a partial last page gets a label: 45 records with limit 20
                    // gives ceil(2.25) = 3, labelled Page 1 to Page 3.
                    int pagecount = (int) Math.ceil(Double.parseDouble("" + total_rec)
                            / Double.parseDouble("" + limit));
                    CharSequence[] pageLabels = new CharSequence[pagecount];
                    for (int i = 0; i < pagecount; i++) {
                        pageLabels[i] = "Page " + (i + 1);
                    }
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(CategoryViewDPImagesStatus.this);
                    alertDialog.setTitle(" Go to Page ");
                    // Preselects the current page; the labels are 1-based while the dialog's
                    // indexes are 0-based.
                    alertDialog.setSingleChoiceItems(pageLabels, page - 1,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int selectedIndex) {
                                    URL = fixUrl
                                            + "page=" + (selectedIndex + 1);
                                    page = selectedIndex + 1;
                                    Log.e("url", URL + "");
                                    // Clearing first makes onPreExecute show the full-screen
                                    // loader instead of a loading row. The new request also
                                    // becomes newestRequest, so any reply still in flight is
                                    // ignored.
                                    arrayListStatus.clear();
                                    lastAdsCheckpoint = 0;
                                    statusAdapter.notifyDataSetChanged();

                                    if (specialMethods.isNetworkConnected()) {
                                        sendHttpRequest(URL);
                                    }

                                    levelDialog.dismiss();
                                }
                            });
                    levelDialog = alertDialog.create();
                    levelDialog.show();
                }
            }
        });


        // The swipe gesture is enabled only if a network is present when the screen is created;
        // this is not rechecked later.
        if (specialMethods.isNetworkConnected()) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted to the view's queue, so it runs after onCreate returns and leaves the refresh
        // spinner off.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);

            }
        });
    }

    /**
     * The adapter and the activity share arrayListStatus, so every change to that list in this
     * class is followed by a notify call.
     */
    private void initObject() {
        arrayListStatus = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_view);
        statusAdapter = new DpImagesStatusAdapter(this, arrayListStatus);
        rel_screen_loder = findViewById(R.id.rel_screen_loder);
        specialMethods = new SpecialMethods(this);
        btnRefresh = findViewById(R.id.btnRefresh);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        floatingActionButton = findViewById(R.id.fab);
        // Hidden until onPostExecute, because the page picker needs total_rec and limit from a
        // reply.
        floatingActionButton.setVisibility(View.GONE);
        main_content = findViewById(R.id.main_content);
        animFadein = AnimationUtils.loadAnimation(CategoryViewDPImagesStatus.this, R.anim.fade_in);

    }

    /**
     * Must run after initObject, because it attaches the adapter and reads the list created there.
     */
    private void initData() {
        gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // null entries are the loading row and take the full width
                return arrayListStatus.get(position) != null ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView
                .setAdapter(statusAdapter);
        rel_screen_loder.setVisibility(View.GONE);
        ads = new ArrayList<>();
    }

    /**
     * Called from onStart of each request. An empty list means a first or restarted load, shown
     * with the full-screen loader. Otherwise a null entry is appended as a loading row, which
     * onPostExecute or onError later removes from the end.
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
        floatingActionButton
                .setVisibility(View.VISIBLE);

        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);
        } else {
            // Assumes the null loading row is still the last entry, since it is removed by
            // position, not by value.
            arrayListStatus.remove(arrayListStatus.size() - 1);
        }
        // A missing or non-numeric field jumps to the empty catch, and the fields after it keep
        // their previous values. Parsing then uses whatever page and limit are current.
        try {
            page = Integer.parseInt(response
                    .getString("page"));
            total_rec = Integer.parseInt(response
                    .getString("total_rec"));

            limit = Integer.parseInt(response.getString("limit"));
            statusAdapter.setTotalRecord(total_rec);
            statusAdapter.setPage(page);
            statusAdapter.setLimit(limit);

        } catch (Exception e) {
        }
        // Items are appended, so scroll loads extend the grid, while a page jump or refresh shows
        // a single page because the list was cleared first.
        arrayListStatus.addAll(new JsonParse(CategoryViewDPImagesStatus.this)
                .parseStatus(response,page,limit));

        statusAdapter.notifyDataSetChanged();
        // ads is created empty in initData, and nothing in this class adds to it.
        statusAdapter.setAds(ads);
    }

    /**
     * Does the same cleanup as onPostExecute without adding items, so the list returns to its
     * state before the request started.
     */
    private void onError() {
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);
        } else {
            arrayListStatus.remove(arrayListStatus.size() - 1);
            statusAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a new client per call with a 50,000 ms timeout. Assigning newestRequest here, before
     * any callback runs, makes this handler the only one whose reply counts.
     */
    private void sendHttpRequest(final String URL) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(50000);
        client.get(URL,
                newestRequest = new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        onPreExecute();
                        Log.e("REQUESTEDURL", "" + URL);
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, byte[] responseBody) {
                        // A refresh or page jump has replaced this request and already cleared the
                        // list.
                        if (this != newestRequest) {
                            return;
                        }
                        try {
                            String result = new String(responseBody, "UTF-8");
                            // An empty body is not parsed; like a body that is not JSON, it ends
                            // the request as a failure does.
                            if (!result.equals("")) {
                                onPostExecute(new JSONObject(result));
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
                    public void onFailure(int statusCode,
                                          Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        // Same check as in onSuccess, so a stale failure cannot remove a row from
                        // a list that now belongs to a newer request.
                        if (this != newestRequest) {
                            return;
                        }
                        onError();


                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Clearing before the network check empties the grid even when offline; resetData then
        // clears the list again and resets the paging state.
        arrayListStatus.clear();
        lastAdsCheckpoint = 0;
        statusAdapter.notifyDataSetChanged();
        if (specialMethods.isNetworkConnected()) {
            resetData();
        } else {

            Toast.makeText(this,
                    "No Network Present", Toast.LENGTH_SHORT).show();
        }
        // The spinner is stopped at once; load progress is shown by onPreExecute's loader instead.
        swipeRefreshLayout.setRefreshing(false);
        // Stays hidden until the next reply shows it again, since the old page count no longer
        // applies.
        floatingActionButton
                .setVisibility(View.INVISIBLE);
    }

    /**
     * Restarts from page 1. The paging state is zeroed, so the scroll check and page picker wait
     * for the new reply, and then fixUrl is requested with no page parameter.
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

    /**
     * Reads the saved theme number from the private "VALUES" preferences, using 3 when none is
     * stored, and passes it to MYPlayerUtility.settingTheme.
     */
    public void theme() {
        sharedPreferences = this.getSharedPreferences("VALUES", MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);

        MYPlayerUtility.settingTheme(this, theme);
    }

}
