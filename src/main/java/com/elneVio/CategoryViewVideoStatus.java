/*
 * Shows the video statuses of one category, passed in as the catid and catname extras, as a list
 * that loads page by page from the statuslist API and can be re-sorted by downloads or by date.
 * onCreate wires the views and an endless-scroll listener, then calls toggleSorting once.
 * toggleSorting sets the sort fields, clears the list, rebuilds fixUrl and makes the first
 * serverRequest. Later pages come from the scroll listener, which adds &page= to fixUrl.
 * serverRequest parses each answer into ModelVideoList items and appends them to the list the
 * adapter displays, and the page, limit and total_rec values of the latest answer decide whether
 * another page is fetched.
 */
package com.elneVio;

import adapter.VideoListAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

public class CategoryViewVideoStatus extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    private int theme;

    private RecyclerView category_recycler_view;
    private VideoListAdapter videoListAdapter;

    /**
     * Address of the request being made; onLoadMore and toggleSorting overwrite it right before
     * each serverRequest call, so this starting value is replaced before any request goes out.
     */
    private String URL ="http://media.example/app/api/api.php?req=statuslist&statustype=videostatus";

    private String catid ="", catname ="";

    /**
     * Address without a page parameter. toggleSorting sets it to the category plus the current
     * shorting value, and onLoadMore adds &page=N on top, so every later page keeps the sort in
     * force.
     */
    private String fixUrl = "http://media.example/app/api/api.php?req=statuslist&statustype=videostatus";
    /**
     * limit, page and total_rec hold the page size, page number and record count of the last
     * parsed answer. All three start at 0, so the check total_rec > limit*page is 0 > 0 and no
     * load-more fires before the first answer arrives.
     */
    private int limit =0;

    /**
     * Backing list shared with videoListAdapter, which was given this same object. Besides real
     * items it may end with a null entry while a further page is loading.
     */
    private ArrayList<ModelVideoList> modelVideoListList = new ArrayList<>();
    private String order_by ="created_at", order_by_type="desc";

    private  int page =0;

    private LinearLayoutManager mLayoutManager;

    private LinearLayout layoutSortByDownload, layoutSortByNewAndOld;
    private TextView txtSortDownload, txtSortNewAndOld;
    private RelativeLayout rel_screen_loder;
    private ImageView imgArrowDownload,imgArrowNewAndOld;

    private  int total_rec=0;

    /**
     * The listener of the last request sent. An answer to an earlier request, sent before a sort
     * tap, is dropped, since the tap has already cleared the list.
     */
    private RequestListener4 newestRequest;


    /**
     * Sort codes stored in current_sorting. Each code pairs a field with a direction, and
     * toggleSorting maps each code to the order_by value sent as the shorting parameter.
     */
    private int sort_created_at_asc = 2;
    private int sort_created_at_desc = 1;
    private int sort_download_asc = 4;
    private int sort_download_desc = 3;

    /**
     * The sort that the next toggleSorting call applies; onCreate and both click listeners set it
     * before calling.
     */
    private int current_sorting;
    /**
     * Last direction chosen on each sort button, kept apart so that each button flips its own
     * direction. The value 0 means the downloads button has not been tapped yet, so its first tap
     * gives descending.
     */
    private int last_sort_id_download = 0;
    private int last_sort_in_created_at = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the saved theme number and hands it to MYPlayerUtility before setContentView
        // inflates the layout.
        theme();
        setContentView(R.layout.activity_category_view_video_status);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // When an extra is missing, catid or catname stays an empty string, which gives an empty
        // title and an empty category_id in the request.
        if(getIntent().getExtras() !=null ){
            if (getIntent().getExtras().containsKey("catid")){
                catid = getIntent().getExtras().getString("catid");
            }
        }
        if(getIntent().getExtras() !=null ){
            if (getIntent().getExtras().containsKey("catname")){
                catname = getIntent().getExtras().getString("catname");
            }
        }



        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(catname);
        actionBar.setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        rel_screen_loder = findViewById(R.id.rel_screen_loder);

        // toggleSorting rebuilds both addresses with the sort added, so these values only last
        // until the call to it further down in onCreate.
        fixUrl = "http://media.example/app/api/api.php?req=statuslist&statustype=videostatus&category_id="+catid;

        URL ="http://media.example/app/api/api.php?req=statuslist&statustype=videostatus&category_id="+catid;

        category_recycler_view = findViewById(R.id.category_recycler_view);
        category_recycler_view.setHasFixedSize(false);

        mLayoutManager = new LinearLayoutManager(CategoryViewVideoStatus.this);
        category_recycler_view.setLayoutManager(mLayoutManager);

        videoListAdapter =  new VideoListAdapter(CategoryViewVideoStatus.this, modelVideoListList);
        category_recycler_view.setAdapter(videoListAdapter);


        // The current_page value passed in by the listener is ignored; the next page number comes
        // from the page field of the last parsed answer instead.
        category_recycler_view.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onFirstVisibleItem(int firstVisibleItem) {

            }
            @Override
            public void onLoadMore(int current_page) throws Throwable {
                // A further page is requested only while records remain. Example: total_rec 45 and
                // limit 20; after page 2, 45 > 40, so page 3 is requested; after page 3, 45 > 60
                // fails and loading stops.
                if(total_rec > limit*page) {
                    URL = fixUrl + "&page=" + (page + 1);
                    serverRequest(URL);
                }
            }
        });


        videoListAdapter.notifyDataSetChanged();




        // Starts on newest-first. last_sort_in_created_at is set to match, so the first tap on the
        // date button switches to oldest-first.
        current_sorting = sort_created_at_desc;
        last_sort_in_created_at = sort_created_at_desc;

        layoutSortByDownload = findViewById(R.id.layoutSortByDownload);
        layoutSortByNewAndOld = findViewById(R.id.layoutSortByNewAndOld);


        txtSortDownload = findViewById(R.id.txtSortDownload);
        txtSortNewAndOld = findViewById(R.id.txtSortNewAndOld);

        imgArrowDownload = findViewById(R.id.imgArrowDownload);
        imgArrowNewAndOld = findViewById(R.id.imgArrowNewAndOld);

        layoutSortByDownload.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(CategoryViewVideoStatus.this));
        layoutSortByNewAndOld.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(CategoryViewVideoStatus.this));

        try {
            // This call makes the first request, since nothing else in onCreate calls
            // serverRequest.
            toggleSorting();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        layoutSortByDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //check last sorting
                if(last_sort_id_download == sort_download_desc){
                    current_sorting = sort_download_asc;
                }else{
                    current_sorting = sort_download_desc;
                }
                last_sort_id_download = current_sorting;


                try {
                    toggleSorting();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });


        layoutSortByNewAndOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //check last sorting
                if(last_sort_in_created_at == sort_created_at_desc){
                    current_sorting = sort_created_at_asc;
                }else{
                    current_sorting = sort_created_at_desc;
                }
                last_sort_in_created_at = current_sorting;;


                try {
                    toggleSorting();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });



    }




    /**
     * Applies current_sorting. It highlights the chosen button and points its arrow with scaleY 1
     * for descending or -1 for ascending. It then sets order_by, empties the list and requests the
     * first page with the new sort. Clearing first matters: serverRequest shows the full-screen
     * loader only for an empty list. A current_sorting outside 1 to 4 greys both buttons and keeps
     * the old order_by, but still reloads.
     */
    private void toggleSorting() throws Throwable {
        int selectedTextColor = Color.parseColor("#152227");
        int unselectedTextColor = Color.parseColor("#9fa4a6");


        txtSortDownload.setTextColor(unselectedTextColor);
        txtSortNewAndOld.setTextColor(unselectedTextColor);

        if (current_sorting == sort_download_desc ) { // download sorting
            txtSortDownload.setTextColor(selectedTextColor);
            imgArrowDownload.setColorFilter(selectedTextColor);
            imgArrowDownload.setScaleY(1.0f);


            txtSortNewAndOld.setTextColor(unselectedTextColor);
            imgArrowNewAndOld.setColorFilter(unselectedTextColor); // gray color
            order_by = "POD";
            order_by_type = "desc";
            Toast.makeText(this,"Most popular",Toast.LENGTH_LONG).show();

        } else if (current_sorting == sort_download_asc ) { // download sorting
            txtSortDownload.setTextColor(selectedTextColor);
            imgArrowDownload.setColorFilter(selectedTextColor);
            imgArrowDownload.setScaleY(-1.0f);


            txtSortNewAndOld.setTextColor(unselectedTextColor);
            imgArrowNewAndOld.setColorFilter(unselectedTextColor); // gray color
            order_by = "POA";
            order_by_type = "asc";
            Toast.makeText(this,"Least popular",Toast.LENGTH_LONG).show();

        } else if (current_sorting == sort_created_at_desc){

            // Only the date button's label changes with the direction; the downloads label keeps
            // whatever the layout gives it.
            txtSortNewAndOld.setText("New to Old");

            txtSortNewAndOld.setTextColor(selectedTextColor);
            imgArrowNewAndOld.setColorFilter(selectedTextColor);
            imgArrowNewAndOld.setScaleY(1.0f);


            txtSortDownload.setTextColor(unselectedTextColor);
            imgArrowDownload.setColorFilter(unselectedTextColor); // gray color
            order_by = "NO";
            order_by_type = "desc";
            Toast.makeText(this,"New to Old",Toast.LENGTH_LONG).show();

        } else if (current_sorting == sort_created_at_asc){

            txtSortNewAndOld.setText("Old to New");

            txtSortNewAndOld.setTextColor(selectedTextColor);
            imgArrowNewAndOld.setColorFilter(selectedTextColor);
            imgArrowNewAndOld.setScaleY(-1.0f);

            txtSortDownload.setTextColor(unselectedTextColor);
            imgArrowDownload.setColorFilter(unselectedTextColor); // gray color
            order_by = "ON";
            order_by_type = "asc";
            Toast.makeText(this,"Old to New",Toast.LENGTH_SHORT).show();

        }


        modelVideoListList.clear();
        videoListAdapter.notifyDataSetChanged();


        // The first request carries no page parameter; the page value in its answer is what
        // onLoadMore later adds 1 to.
        fixUrl = "http://media.example/app/api/api.php?req=statuslist&statustype=videostatus&category_id="+catid+"&shorting="+order_by;
        URL = "http://media.example/app/api/api.php?req=statuslist&statustype=videostatus&category_id="+catid+"&shorting="+order_by;

        serverRequest(URL);
    }




    /**
     * Sends req through RequestHandlerUpdate4 and appends the parsed items to the shared list.
     * When Helper.isNetworkAvailable reports no network, nothing is sent, and no loader or loading
     * row is added.
     */
    public void serverRequest(String req) throws Throwable {
        if (req!=""){
            Helper.getInstance().customeLog("Restorent", req);
            if (Helper.isNetworkAvailable(CategoryViewVideoStatus.this)) {
                // An empty list means a first page, shown with the full-screen loader; a list that
                // already has items gets the loading row at its end instead.
                if (modelVideoListList.size()==0){
                    rel_screen_loder.setVisibility(View.VISIBLE);
                }else {
                    // null item shows the loading row at the end of the list
                    modelVideoListList.add(null);

                }
                videoListAdapter.notifyDataSetChanged();
                // newestRequest is assigned here, before any answer can arrive, which makes this
                // listener current and every earlier one stale.
                RequestHandlerUpdate4.getInstance().makeRequest(req, newestRequest = new RequestListener4() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final String response) {
                        if (this != newestRequest) {
                            return;
                        }
                        // Undoes what was done before sending. An empty list had the full-screen
                        // loader, and a non-empty one ended with the null row, which is the last
                        // element removed here.
                        if(modelVideoListList.size()==0){
                            rel_screen_loder.setVisibility(View.GONE);
                        }else{
                            modelVideoListList.remove(modelVideoListList.size() - 1);
                        }


                        try {
                            Helper.getInstance().customeLog("Res ",response);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }

                        if (!response.equals("")) {
                            try {
                                JSONObject jsonObjectMain = new JSONObject(response);


                                  // page, total_rec and limit arrive as strings and are parsed to
                                  // int before data is read. A missing key throws JSONException,
                                  // which is caught below, and then no items from this answer are
                                  // added.
                                  page = Integer.parseInt(jsonObjectMain.getString("page"));
                                  total_rec = Integer.parseInt(jsonObjectMain.getString("total_rec"));
                                  limit = Integer.parseInt(jsonObjectMain.getString("limit"));




                                if (jsonObjectMain.has("data")){

                                    JSONArray jsonArrayData = new JSONArray();
                                    if (jsonObjectMain.has("data")){
                                        jsonArrayData = jsonObjectMain.getJSONArray("data");
                                    }


                                    ArrayList<ModelVideoList> arrayList = new ArrayList<>();

                                    // Each field missing from an entry defaults to an empty
                                    // string, and share is always set to an empty string.
                                    for (int e =0 ;e < jsonArrayData.length(); e++){

                                        ModelVideoList modelVideoList = new ModelVideoList();

                                        JSONObject jsonObjectData = jsonArrayData.getJSONObject(e);

                                        String id  = "";
                                        if (jsonObjectData.has("id")) {
                                            id = jsonObjectData.getString("id");
                                        }

                                        String name  = "";
                                        if (jsonObjectData.has("name")) {
                                            name = jsonObjectData.getString("name");
                                        }


                                        String imgurl  = "";
                                        if (jsonObjectData.has("imgurl")) {
                                            imgurl = jsonObjectData.getString("imgurl");
                                        }


                                        String videourl  = "";
                                        if (jsonObjectData.has("videourl")) {
                                            videourl = jsonObjectData.getString("videourl");
                                        }


                                        String tag  = "";
                                        if (jsonObjectData.has("tag")) {
                                            tag = jsonObjectData.getString("tag");
                                        }


                                        String downloads  = "";
                                        if (jsonObjectData.has("downloads")) {
                                            downloads = jsonObjectData.getString("downloads");
                                        }


                                        String view  = "";
                                        if (jsonObjectData.has("view")) {
                                            view = jsonObjectData.getString("view");
                                        }


                                        String status  = "";
                                        if (jsonObjectData.has("status")) {
                                            status = jsonObjectData.getString("status");
                                        }


                                        String datetime  = "";
                                        if (jsonObjectData.has("datetime")) {
                                            datetime = jsonObjectData.getString("datetime");
                                        }


                                        modelVideoList.setId(id);
                                        modelVideoList.setName(name);
                                        modelVideoList.setImgurl(imgurl);
                                        modelVideoList.setVideourl(videourl);
                                        modelVideoList.setTag(tag);
                                        modelVideoList.setDownloads(downloads);
                                        modelVideoList.setView(view);
                                        modelVideoList.setShare("");
                                        modelVideoList.setStatus(status);
                                        modelVideoList.setDatetime(datetime);


                                        arrayList.add(modelVideoList);
                                    }

                                    // Items are appended only after the loop finishes, so a
                                    // JSONException part way through leaves the list without any
                                    // of this answer's items.
                                    modelVideoListList.addAll(arrayList);
                                    videoListAdapter.notifyDataSetChanged();



                                    // Checked after appending, so the toast shows only when the
                                    // whole list is empty, not merely this page.
                                    if (modelVideoListList.isEmpty()){
                                        Toast.makeText(CategoryViewVideoStatus.this,"No record found", Toast.LENGTH_SHORT).show();

                                    }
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
     * Returns true whenever an active network is reported, even one that is not yet connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Keeps the preferences handle and the theme number in fields and applies the theme through
     * MYPlayerUtility; onCreate calls it before setContentView.
     */
    public void theme() {

        // THEME falls back to 3 when never saved.
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);

        MYPlayerUtility.settingTheme(CategoryViewVideoStatus.this, theme);

    }
}
