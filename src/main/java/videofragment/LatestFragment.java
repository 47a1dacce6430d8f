/*
 * Shows a paged, pull-to-refresh list of video status entries fetched as JSON from a status API.
 * onCreateView wires the RecyclerView, adapter, swipe layout and a go-to-top button, then asks
 * serverRequest for the first page. The scroll listener's onLoadMore asks for later pages, and
 * onRefresh clears the list and starts over. serverRequest and its listener share
 * modelVideoListList with the adapter, along with page, limit and total_rec, which each parsed
 * answer overwrites and which decide whether another page exists. A null entry is appended before
 * a page request and removed when its answer arrives, which keeps the list and the loading state
 * in step.
 */
package videofragment;

import adapter.VideoListAdapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elneVio.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import model.ModelVideoList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.EndlessRecyclerOnScrollListener;
import support.Helper;
import support.RequestHandlerUpdate4;
import support.RequestListener4;

public class LatestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Last URL passed to serverRequest. fixUrl holds the base query without a page parameter, and
     * each later page URL is built as fixUrl plus "&page=" plus the next page number.
     */
    private String URL = "http://statusapi.example/api/api.php?req=statuslist&statustype=videostatus";
    private String fixUrl = "http://statusapi.example/api/api.php?req=statuslist&statustype=videostatus";
    private boolean isPullRefresh = false;
    /**
     * The listener of the last request sent. An answer to an earlier request, sent before a
     * refresh, is dropped, since the refresh has already cleared the list.
     */
    private RequestListener4 newestRequest;
    /**
     * Paging figures from the latest parsed answer, all zero until one arrives: limit is items per
     * page, page is the page just received and total_rec is the total count. onLoadMore compares
     * them to decide whether to fetch more.
     */
    private int limit = 0;
    /**
     * Backing list shared by reference with videoListAdapter. Each change here is followed by
     * notifyDataSetChanged so the view matches. While a further page is loading, the list may end
     * with a null entry.
     */
    private ArrayList<ModelVideoList> modelVideoListList = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    private RecyclerView latest_recycler_view;
    private VideoListAdapter videoListAdapter;
    private int page = 0;
    private int total_rec = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    FloatingActionButton floatingActionButton, floatingActionButton2;
    FloatingActionButton fabGoToTop;
    RelativeLayout rel_screen_loder;

    /**
     * Factory that stores sectionNumber in the argument bundle, which Android keeps when it
     * recreates the fragment, so no non-default constructor is needed.
     */
    public static LatestFragment newInstance(String sectionNumber)
    {
        LatestFragment fragment = new LatestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        rel_screen_loder= rootView.findViewById(R.id.rel_screen_loder);

        // Both URLs are reset each time the view is created, so a recreated view starts again from
        // the first page rather than from the page last loaded.
        fixUrl = "http://statusapi.example/api/api.php?req=statuslist&statustype=videostatus";
        URL = "http://statusapi.example/api/api.php?req=statuslist&statustype=videostatus";

        latest_recycler_view = rootView.findViewById(R.id.latest_recycler_view);
        latest_recycler_view.setHasFixedSize(false);

        mLayoutManager = new LinearLayoutManager(getActivity());
        latest_recycler_view.setLayoutManager(mLayoutManager);

        videoListAdapter = new VideoListAdapter(getActivity(), modelVideoListList);
        latest_recycler_view.setAdapter(videoListAdapter);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);

        // All three button fields refer to the same view. It starts hidden and is shown only once
        // the list has scrolled far enough.
        floatingActionButton2 = floatingActionButton = fabGoToTop = rootView.findViewById(R.id.fabGoToTop);
        floatingActionButton.setVisibility(View.GONE);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted so the spinner is switched off after the layout is attached, rather than while
        // the view is still being built.
        swipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Scroller for the go-to-top button. SNAP_TO_START aligns item 0 with the top edge, and
        // LinearSmoothScroller asks for this preference while the scroll runs, so the override
        // also hides the button once scrolling begins.
        final RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity())
        {
            @Override
            protected int getVerticalSnapPreference()
            {
                fabGoToTop.setVisibility(View.GONE);
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        fabGoToTop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                smoothScroller.setTargetPosition(0);
                mLayoutManager.startSmoothScroll(smoothScroller);

            }
        });

        latest_recycler_view.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager)
        {
            @Override
            public void onLoadMore(int current_page) throws Throwable
            {
                // Another page exists while the total exceeds the items already covered. With
                // total_rec 45 and limit 20, after page 2 the check 45 > 40 holds and page 3 is
                // requested; after page 3, 45 > 60 fails and nothing more is sent. Before any
                // answer all three values are zero, so 0 > 0 blocks loading.
                if (total_rec > (limit * page))
                {
                    URL = fixUrl + "&page=" + (page + 1);
                    serverRequest(URL);
                }
            }

            @Override
            public void onFirstVisibleItem(int value)
            {
                // The button appears once the reported value reaches 3 and is hidden again below
                // that.
                if (value >= 3)
                {
                    fabGoToTop.setVisibility(View.VISIBLE);
                } else
                {
                    floatingActionButton2 = floatingActionButton = fabGoToTop;
                    floatingActionButton.setVisibility(View.GONE);
                }
            }
        });

        // Clearing first makes serverRequest see an empty list. It then shows the full-screen
        // loader instead of appending a null entry after items kept from an earlier view.
        modelVideoListList.clear();
        try
        {
            serverRequest(URL);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
        videoListAdapter.notifyDataSetChanged();
        return rootView;
    }

    /**
     * Hands URL to RequestHandlerUpdate4 with a listener that parses a successful answer and
     * appends its items. When the network check fails, nothing is shown or sent. Before sending,
     * it marks loading: an empty list gets the full-screen loader, and a non-empty one gets a
     * trailing null entry unless a pull refresh is flagged.
     */
    public void serverRequest(String URL) throws Throwable
    {
        if (URL != "")
        {
            Helper.getInstance().customeLog("Restorent", URL);
            if (Helper.isNetworkAvailable(getActivity()))
            {
                if (modelVideoListList.size() == 0)
                {
                    swipeRefreshLayout.setRefreshing(false);
                    rel_screen_loder.setVisibility(View.VISIBLE);
                } else
                {
                    if (!isPullRefresh)
                        modelVideoListList.add(null);
                }
                videoListAdapter.notifyDataSetChanged();

                RequestHandlerUpdate4.getInstance().makeRequest(URL, newestRequest = new RequestListener4()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response)
                    {
                        if (this != newestRequest)
                            return;
                        // An empty list means this answer is for a first page or a refresh, so the
                        // loader and the pull-refresh flag are reset. Otherwise the last entry is
                        // taken to be the null added in serverRequest and is dropped before new
                        // items are appended.
                        if (modelVideoListList.size() == 0)
                        {
                            isPullRefresh = false;
                            swipeRefreshLayout.setRefreshing(false);
                            rel_screen_loder.setVisibility(View.GONE);
                        } else
                            modelVideoListList.remove(modelVideoListList.size() - 1);

                        try{
                            Helper.getInstance().customeLog("Res ", response);
                        }catch (Throwable e){e.printStackTrace();}

                        if (!response.equals(""))
                        {
                            try
                            {
                                JSONObject jsonObject = new JSONObject(response);
                                // page, total_rec and limit must be present as numeric strings. A
                                // missing key throws JSONException, which is caught below, so that
                                // answer adds no items.
                                page = Integer.parseInt(jsonObject.getString("page"));
                                total_rec = Integer.parseInt(jsonObject.getString("total_rec"));
                                limit = Integer.parseInt(jsonObject.getString("limit"));
                                if (jsonObject.has("data"))
                                {
                                    JSONArray data = new JSONArray();
                                    if (jsonObject.has("data"))
                                        data = jsonObject.getJSONArray("data");
                                    // Items are gathered in a separate list and appended with one
                                    // addAll, so the adapter is notified once per page. Each
                                    // missing field becomes an empty string, and share is always
                                    // empty.
                                    ArrayList<ModelVideoList> arrayList = new ArrayList<>();
                                    for (int i = 0; i < data.length(); i++)
                                    {
                                        ModelVideoList modelVideoList = new ModelVideoList();
                                        JSONObject object = data.getJSONObject(i);
                                        String id = "";
                                        if (object.has("id"))
                                            id = object.getString("id");

                                        String name = "";
                                        if (object.has("name"))
                                            name = object.getString("name");

                                        String imgurl = "";
                                        if (object.has("imgurl"))
                                            imgurl = object.getString("imgurl");

                                        String videourl = "";
                                        if (object.has("videourl"))
                                            videourl = object.getString("videourl");

                                        String tag = "";
                                        if (object.has("tag"))
                                            tag = object.getString("tag");

                                        String downloads = "";
                                        if (object.has("downloads"))
                                            downloads = object.getString("downloads");

                                        String view = "";
                                        if (object.has("view"))
                                            view = object.getString("view");

                                        String status = "";
                                        if (object.has("status"))
                                            status = object.getString("status");

                                        String datetime = "";
                                        if (object.has("datetime"))
                                            datetime = object.getString("datetime");

                                        String like = "";
                                        if (object.has("like"))
                                            like = object.getString("like");

                                        String dislike = "";
                                        if (object.has("dislike"))
                                            dislike = object.getString("dislike");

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
                                        modelVideoList.setLike(like);
                                        modelVideoList.setDislike(dislike);

                                        arrayList.add(modelVideoList);

                                        Log.d("SSSSSSSSSSSS", "" + imgurl);
                                    }
                                    modelVideoListList.addAll(arrayList);
                                    videoListAdapter.notifyDataSetChanged();
                                }

                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * With a network, empties the list and requests the first page again; the empty list makes
     * serverRequest show the loader overlay. Without a network, it empties the list and shows a
     * toast. The last line switches the spinner off in both branches, so the setRefreshing(true)
     * call does not stay visible.
     */
    @Override
    public void onRefresh()
    {
        if (isNetworkConnected())
        {
            modelVideoListList.clear();
            videoListAdapter.notifyDataSetChanged();
            URL = "http://statusapi.example/api/api.php?req=statuslist&statustype=videostatus";
            try
            {
                serverRequest(URL);
            } catch (Throwable e)
            {
                e.printStackTrace();
            }
            swipeRefreshLayout.setRefreshing(true);
            // serverRequest adds no null entry while this is true. onSuccess sets it back to false
            // when an answer arrives for an empty list.
            isPullRefresh = true;
        } else
        {
            modelVideoListList.clear();
            videoListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "No Network Present!!", Toast.LENGTH_LONG).show();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Returns true when ConnectivityManager reports an active network, and false when it reports
     * none.
     */
    public boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null)
        {
            // There are no active networks.
            return false;
        } else
        {
            return true;
        }
    }

}
