/*
 * Shows a paged list of text statuses for one category, fetched as JSON from a status API over
 * HTTP. onCreate takes the category from the intent extras and builds the request URLs. It sends
 * the first request and wires infinite scroll, a page-jump dialog, pull-to-refresh and a refresh
 * button. Every request goes through sendHttpRequest, whose handler calls onPreExecute on start
 * and then onPostExecute or onError. The list, the page counters and newestRequest are shared by
 * all of these paths, and only the newest request's reply may change them.
 */
package com.elneVio;

import adapter.TextStatusAdapter;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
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
import support.SpeedyLinearLayoutManager;

/**
 * Requests depend on page, limit and total_rec. page is the page last requested or reported by the
 * server, limit is the items per page and total_rec is the total item count. The last two stay 0
 * until a reply has been parsed.
 */
public class CategoryViewTextStatus extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_CATEGORYID = "cid";
    private static final int ITEMS_PER_AD = 8;

    private String URL = "http://statusapi.example/videoapp/api/api.php?req=statuslist&statustype=textstatus&";
    private String activityType = "";
    private ArrayList<Object> arrayListStatus;
    private RecyclerView recyclerView;
    private AlertDialog levelDialog;
    private TextStatusAdapter statusAdapter;
    private RelativeLayout rel_screen_loder;
    private SpecialMethods specialMethods;
    private Button btnRefresh;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton floatingActionButton;
    private Animation animFadein;
    private CoordinatorLayout main_content;
    private ArrayList<Integer> ads;
    private String catid = "";
    private String catname = "";
    private String fixUrl = "http://statusapi.example/videoapp/api/api.php?req=statuslist&statustype=textstatus&";
    private int lastAdsCheckpoint = 0;
    private int limit = 0;
    private int page = 1;
    private int totalAdsCount = 0;
    private int total_rec = 0;
    private SharedPreferences sharedPreferences;
    private int theme;
    /** The handler of the newest request; replies to older ones are dropped. */
    private AsyncHttpResponseHandler newestRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever the theme helper sets on the activity is in
        // place before the layout is inflated.
        theme();
        setContentView(R.layout.activity_category_view_text_status);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initObject();
        initData();

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("catid")) {
            catid = getIntent().getExtras().getString("catid");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("catname")) {
            catname = getIntent().getExtras().getString("catname");
        }
        // The category id is passed to the adapter before any request is sent.
        statusAdapter.setCategoryID(catid);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(catname);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // fixUrl is the category base to which "page=N" is appended for later pages. URL holds
        // whichever address was requested last.
        fixUrl = "http://statusapi.example/videoapp/api/api.php?req=statuslist&statustype=textstatus&category_id=" + catid + "&";
        URL = "http://statusapi.example/videoapp/api/api.php?req=statuslist&statustype=textstatus&category_id=" + catid + "&";

        // Without a network at start nothing is requested, and the refresh button or swipe must be
        // used later.
        if (specialMethods.isNetworkConnected())
            sendHttpRequest(URL);
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {

                // Loads more only while records remain beyond the pages already shown. For
                // example, total_rec 25 and limit 10 fetch page 3 from page 2 (25 > 20) but stop
                // at page 3 (25 > 30 fails). Before the first reply both are 0, so nothing loads.
                if (total_rec > limit * page) {
                    ++page;
                    URL = fixUrl + "page=" + page;
                    if (specialMethods.isNetworkConnected())
                        sendHttpRequest(URL);
                    else {
                        // Rolls the counter back so a later scroll asks for the same page again.
                        --page;
                        Toast.makeText(CategoryViewTextStatus.this, "No Network Present", Toast.LENGTH_LONG).show();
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
                if (specialMethods.isNetworkConnected())
                    resetData();
                else
                    Toast.makeText(CategoryViewTextStatus.this, "No Network Present", Toast.LENGTH_SHORT).show();
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View v) {

                                                        // The dialog opens only after a reply has reported a
                                                        // nonzero total.
                                                        if (total_rec > 0) {
                                                            // For example, 25 records at 10 per page give
                                                            // ceil(2.5) = 3 entries, "Page 1" to "Page 3".
                                                            double pages = Math.ceil(Double.parseDouble("" + total_rec) /
                                                                    Double.parseDouble("" + limit));
                                                            CharSequence pageLabels[] = new CharSequence[(int) pages];

                                                            for (int i = 0; i < pageLabels.length; i++)
                                                                pageLabels[i] = "Page " + (i + 1);

                                                            AlertDialog.Builder builder = new AlertDialog.Builder(CategoryViewTextStatus.this);
                                                            builder.setTitle(" Go to Page ");
                                                            // The current page (page - 1 as a zero-based index)
                                                            // is shown as already checked.
                                                            builder.setSingleChoiceItems(pageLabels, page - 1, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    URL = fixUrl + "page=" + (which + 1);
                                                                    // The reply's "page" field overwrites this value in
                                                                    // onPostExecute.
                                                                    page = which;
                                                                    Log.e("url", "" + URL);
                                                                    // Emptying the list first makes onPreExecute show
                                                                    // the full-screen loader instead of a footer, and
                                                                    // the new page replaces the old items.
                                                                    arrayListStatus.clear();
                                                                    lastAdsCheckpoint = 0;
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
                                                }
        );
        // Pull-to-refresh is enabled only if a network was present when the activity was created.
        if (specialMethods.isNetworkConnected()) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted so the spinner is turned off after the layout has been attached.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }
        );
    }

    private void initObject() {

        arrayListStatus = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_view);
        statusAdapter = new TextStatusAdapter(this, arrayListStatus);
        rel_screen_loder = findViewById(R.id.rel_screen_loder);
        specialMethods = new SpecialMethods(this);
        btnRefresh = findViewById(R.id.btnRefresh);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        floatingActionButton = findViewById(R.id.fab);
        // Hidden until the first successful reply gives a total for the page dialog.
        floatingActionButton.setVisibility(View.GONE);
        main_content = findViewById(R.id.main_content);
        animFadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);
    }

    private void initData() {

        mLayoutManager = new SpeedyLinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(statusAdapter);
        rel_screen_loder.setVisibility(View.GONE);
        // ads starts empty and is handed to the adapter after each reply.
        ads = new ArrayList<>();
    }

    /**
     * Runs when a request starts. An empty list means a first load, which is shown with the
     * full-screen loader. Otherwise a footer row is appended below the loaded items.
     */
    private void onPreExecute() {
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.VISIBLE);
        } else {
            // a null entry stands for the loading footer
            arrayListStatus.add(null);
        }
        statusAdapter.notifyDataSetChanged();
    }

    /**
     * The same size test as onPreExecute tells which indicator this request added. When items are
     * present, the last entry is the null footer, and it is removed before the new items are
     * appended.
     */
    private void onPostExecute(JSONObject object) {
        floatingActionButton.setVisibility(View.VISIBLE);
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);

        } else {
            arrayListStatus.remove(arrayListStatus.size() - 1);
        }
        try {
            // The counts arrive as strings. A missing key or a bad number jumps to the empty
            // catch, and the values not yet read keep their old values. If "limit" fails, page and
            // total_rec are updated but the adapter is not told.
            page = Integer.parseInt(object.getString("page"));
            total_rec     = Integer.parseInt(object.getString("total_rec"));
            limit   = Integer.parseInt(object.getString("limit"));
            statusAdapter.setTotalRecord(total_rec);
            statusAdapter.setPage(page);
            statusAdapter.setLimit(limit);

        }
        catch (Exception e){}

        // The parsed items are appended after the footer has been removed, so the footer never
        // stays in the middle of the list.
        arrayListStatus.addAll(new JsonParse(this).parseStatus(object,page,limit));
        statusAdapter.notifyDataSetChanged();
        statusAdapter.setAds(ads);

    }

    /**
     * On failure, the full-screen loader is hidden when no items are loaded yet; otherwise the
     * null footer added for this request is removed.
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
     * A new client is made for each call, with a 50000 ms timeout. The handler is stored in
     * newestRequest before get runs, which makes replies to any earlier request stale.
     */
    private void sendHttpRequest(String URL) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(50000);
        client.get(URL, newestRequest = new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Adds the loader or footer that the success or error path later removes.
                onPreExecute();
                Log.e("REQUESTEDURL", "" + URL);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A refresh or page jump has replaced this request and already cleared the list.
                if (this != newestRequest)
                    return;
                try {
                    String response = new String(responseBody, "UTF-8");
                    // An empty body is handled as a failure, removing the loader or footer added
                    // in onPreExecute.
                    if (!response.equals("")) {
                        onPostExecute(new JSONObject(response));
                    } else {
                        onError();
                    }
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported on Java platforms, so this branch leaves the
                    // loader or footer in place only in theory.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON is handled like an empty body.
                    onError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // A stale failure is dropped for the same reason as a stale success.
                if (this != newestRequest)
                    return;
                onError();
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    @Override
    public void onRefresh() {
        arrayListStatus.clear();
        lastAdsCheckpoint = 0;
        statusAdapter.notifyDataSetChanged();
        if (specialMethods.isNetworkConnected()) {

            resetData();
        } else {
            Toast.makeText(this, "No Network Present", Toast.LENGTH_LONG).show();
        }
        // The swipe spinner stops at once. Progress is shown by the full-screen loader that the
        // new request triggers.
        swipeRefreshLayout.setRefreshing(false);
        // The page button stays hidden until onPostExecute shows it again with fresh counts.
        floatingActionButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Used by the refresh button and by onRefresh. Zeroing total_rec and limit blocks infinite
     * scroll until the new first page reports its counts.
     */
    void resetData() {
        page = 1;
        total_rec = 0;
        limit = 0;
        arrayListStatus.clear();
        lastAdsCheckpoint = 0;
        statusAdapter.notifyDataSetChanged();
        // Requests the category base URL, with no page parameter.
        URL = fixUrl;
        sendHttpRequest(URL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void theme() {
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        // Falls back to theme 3 when no "THEME" value has been saved in the "VALUES" preferences.
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(CategoryViewTextStatus.this, theme);
    }


}
