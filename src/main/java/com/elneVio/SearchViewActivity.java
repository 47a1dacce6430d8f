/*
 * Shows search results for the text passed in the "searchtext" intent extra as a paged, endlessly
 * scrolling video list. onCreate applies the stored theme, sets up the toolbar and the search URL,
 * attaches a VideoListAdapter to a list it shares with serverRequest, and requests the first page.
 * serverRequest shows a loading state and sends the URL through RequestHandlerUpdate4. Its
 * onSuccess callback removes that loading state, stores the paging counters page, total_rec and
 * limit from the JSON reply, and appends one ModelVideoList per entry of its data array. The
 * scroll listener reads those counters to decide whether to ask for the next page.
 */
package com.elneVio;

import adapter.VideoListAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import model.ModelVideoList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.EndlessRecyclerOnScrollListener;
import support.Helper;
import support.MYPlayerUtility;
import support.RequestHandlerUpdate4;
import support.RequestListener4;

public class SearchViewActivity extends AppCompatActivity {

    private RecyclerView search_recycler_view;
    private LinearLayoutManager mLayoutManager;
    private VideoListAdapter videoListAdapter;
    /**
     * URL of the most recent request; onCreate replaces it with the tagged search URL and
     * onLoadMore rewrites it with a page parameter.
     */
    private String URL = "http://videoapi.example/statusapp/api/api.php?req=searchstatus&statustype=videostatus";

    /**
     * Search URL including the tag but without a page parameter; onLoadMore always builds from
     * this, so page parameters never pile up across requests.
     */
    private String fixUrl = "http://videoapi.example/statusapp/api/api.php?req=searchstatus&statustype=videostatus";
    /**
     * Paging counters copied from the last reply. They start at 0, so total_rec > limit*page reads
     * 0 > 0 and is false, and no further page is requested before the first reply arrives.
     */
    private  int limit = 0;
    /**
     * Backing list shared with the adapter; serverRequest appends to it in place, and while a
     * later page loads it ends with one null placeholder.
     */
    private ArrayList<ModelVideoList> modelVideoListList = new ArrayList<>();
    private int page = 0;
    private int total_rec = 0;
    /**
     * Full-screen loader, shown only for a request made while the list is still empty.
     */
    RelativeLayout rel_screen_loder;
    private SharedPreferences sharedPreferences;
    private int theme;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        theme();
        setContentView(R.layout.activity_search_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The action bar title is the raw search text itself.
        actionBar.setTitle(getIntent().getStringExtra("searchtext"));
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rel_screen_loder = findViewById(R.id.rel_screen_loder);

        // The search text is appended URL-encoded. An absent extra concatenates as the text "null".
        fixUrl = "http://videoapi.example/statusapp/api/api.php?req=searchstatus&statustype=videostatus&tag="+Uri.encode(getIntent().getStringExtra("searchtext"));
        URL = "http://videoapi.example/statusapp/api/api.php?req=searchstatus&statustype=videostatus&tag="+Uri.encode(getIntent().getStringExtra("searchtext"));
        search_recycler_view = findViewById(R.id.search_recycler_view);
        search_recycler_view.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(this);
        search_recycler_view.setLayoutManager(mLayoutManager);

        videoListAdapter = new VideoListAdapter(SearchViewActivity.this, modelVideoListList);
        search_recycler_view.setAdapter(videoListAdapter);
        search_recycler_view.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager){
            @Override
            public void onLoadMore(int current_page) {

                // Worked example: with total_rec 45 and limit 20, once page 2 arrives 45 > 40
                // holds and page 3 is requested; after page 3, 45 > 60 fails and loading stops.
                if (total_rec > limit*page) {
                    // Asks for the page after the last one the server reported, built fresh from
                    // fixUrl.
                    URL = fixUrl + "&page="+(page+1);
                    try {
                        serverRequest(URL);
                    }catch (Throwable e){
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onFirstVisibleItem(int position) {

            }
        });
        // The first request carries no page parameter.
        try {
            serverRequest(URL);
        }catch (Throwable e){
            e.printStackTrace();
        }
        videoListAdapter.notifyDataSetChanged();

    }

    /**
     * Fetches one page of results and appends them to the shared list. When the network check
     * fails nothing is requested, so neither the loader nor a placeholder is added.
     */
    public void serverRequest(String URL) throws Throwable {

        if("" != URL) {
            Helper.getInstance().customeLog("Restorent", URL);
            if (!Helper.isNetworkAvailable(this)) {
            } else {
                // An empty list marks the first load, which uses the full-screen loader instead of
                // a placeholder row.
                if (modelVideoListList.size() == 0) {

                    rel_screen_loder.setVisibility(View.VISIBLE);
                } else {
                    // null entry acts as the loading row at the end of the list
                    modelVideoListList.add(null);
                }
                videoListAdapter.notifyDataSetChanged();
                RequestHandlerUpdate4.getInstance().makeRequest(URL, new RequestListener4() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) throws Throwable{
                        // Mirrors the check made before the request: an empty list means the
                        // full-screen loader is showing, otherwise the last element is the null
                        // placeholder added for this request.
                        if (modelVideoListList.size() == 0) {

                            rel_screen_loder.setVisibility(View.GONE);
                        } else {
                            modelVideoListList.remove(modelVideoListList.size() - 1);
                        }
                        Helper.getInstance().customeLog("Res ", responseString);
                        if (!"".equals(responseString)) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(responseString);
                                // page, total_rec and limit arrive as JSON strings and are parsed
                                // to int; they are stored before the data array is read, so the
                                // next onLoadMore decision uses this reply's counters.
                                page = Integer.parseInt(jsonObject.getString("page"));
                                total_rec = Integer.parseInt(jsonObject.getString("total_rec"));
                                limit = Integer.parseInt(jsonObject.getString("limit"));
                                // Without a data key the counters still update, but nothing is
                                // appended, the adapter is not notified and no toast appears.
                                if (jsonObject.has("data")) {
                                    JSONArray jsonArray = new JSONArray();
                                    if (jsonObject.has("data")) {
                                        jsonArray = jsonObject.getJSONArray("data");
                                    }
                                    ArrayList<ModelVideoList> modelVideoListArrayList = new ArrayList<ModelVideoList>();
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        ModelVideoList modelVideoList = new ModelVideoList();
                                        JSONObject jsonData = jsonArray.getJSONObject(j);
                                        // Each field defaults to an empty string when its key is
                                        // missing, so this parser never hands a null to
                                        // ModelVideoList.
                                        String id = "";
                                        if (jsonData.has("id")) {
                                            id = jsonData.getString("id");
                                        }
                                        String name = "";
                                        if (jsonData.has("name")) {
                                            name = jsonData.getString("name");
                                        }
                                        String imgurl = "";
                                        if (jsonData.has("imgurl")) {
                                            imgurl = jsonData.getString("imgurl");
                                        }
                                        String videourl = "";
                                        if (jsonData.has("videourl")) {
                                            videourl = jsonData.getString("videourl");
                                        }
                                        String tag = "";
                                        if (jsonData.has("tag")) {
                                            tag = jsonData.getString("tag");
                                        }
                                        String downloads = "";
                                        if (jsonData.has("downloads")) {
                                            downloads = jsonData.getString("downloads");
                                        }
                                        String view = "";
                                        if (jsonData.has("view")) {
                                            view = jsonData.getString("view");
                                        }
                                        String status = "";
                                        if (jsonData.has("status")) {
                                            status = jsonData.getString("status");
                                        }
                                        String datetime = "";
                                        if (jsonData.has("datetime")) {
                                            datetime = jsonData.getString("datetime");
                                        }

                                        modelVideoList.setId(id);
                                        modelVideoList.setName(name);
                                        modelVideoList.setImgurl(imgurl);
                                        modelVideoList.setVideourl(videourl);
                                        modelVideoList.setTag(tag);
                                        modelVideoList.setDownloads(downloads);
                                        modelVideoList.setView(view);
                                        // The search reply is not read for a share count; it is
                                        // always set to empty.
                                        modelVideoList.setShare("");
                                        modelVideoList.setStatus(status);
                                        modelVideoList.setDatetime(datetime);

                                        modelVideoListArrayList.add(modelVideoList);
                                    }
                                    // Items are collected first and appended in one call, so the
                                    // adapter is refreshed once per page.
                                    modelVideoListList.addAll(modelVideoListArrayList);
                                    videoListAdapter.notifyDataSetChanged();
                                    // Empty after appending means no result has been collected at
                                    // all, for example a first page with an empty data array.
                                    if (modelVideoListList.isEmpty()) {
                                        Toast.makeText(SearchViewActivity.this, "No record found modified your search criteria", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed reply is only logged; the loader or placeholder was
                                // already removed above, so no loading indicator remains.
                                e.printStackTrace();
                            }
                        }

                    }

                });
            }
        }
    }

    /**
     * Reports whether an active network exists by asking ConnectivityManager for the active
     * network info.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }


    public void theme() {
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        // Reads the theme value stored under THEME in the VALUES preferences, falling back to 3
        // when none is saved.
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(this, theme);
    }
}
