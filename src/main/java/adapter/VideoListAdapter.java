/*
 * Lists videos as rows in a RecyclerView backed by ModelVideoList entries, and null entries are
 * shown as a loading spinner. Each row shows the title with underscores turned into spaces, plus a
 * 200x200 thumbnail loaded by Picasso. A tap first tries to show the shared interstitial ad and
 * then branches on the entry's status. Status "3" sends a download report through
 * serverRequestVideoView and opens the entry's tag as a URI with ACTION_VIEW. Any other status
 * opens VideoViewActivity with the entry and its position. serverRequestVideoView sends its
 * request only when the network is available, and afterwards it only logs and reads the response.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elneVio.R;
import com.elneVio.Utility;
import com.elneVio.VideoViewActivity;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import model.ModelVideoList;

import org.json.JSONException;
import org.json.JSONObject;

import support.Helper;
import support.RequestHandlerUpdate;
import support.RequestListenerUpdate;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.MainViewHolder> {

    /**
     * Used to inflate rows, to start activities and to check connectivity in
     * serverRequestVideoView.
     */
    private Context mContext;

    /**
     * View-type codes shared by getItemViewType and onCreateViewHolder: 1 for a video row, 0 for
     * the spinner.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * A null element stands for the spinner row, and every non-null element is a video.
     */
    private ArrayList<ModelVideoList> modelVideoLists;

    public class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View v) {
            super(v);
        }
    }
    /**
     * Holds one row's views; in this adapter only layoutItemClicked receives a listener.
     */
    public class ItemViewHeader extends MainViewHolder {
        public TextView txtVideoTitle;
        ImageView imgThumbVideo;
        ImageView imgShareWhatsappListItem,imgDeleteVideo;

        LinearLayout layoutItemClicked;
        public ItemViewHeader(View itemView) {
            super(itemView);
            txtVideoTitle = itemView.findViewById(R.id.txtVideoTitle);
            imgThumbVideo = itemView.findViewById(R.id.imgThumbVideo);
            imgShareWhatsappListItem = itemView.findViewById(R.id.imgShareWhatsappListItem);
            imgDeleteVideo = itemView.findViewById(R.id.imgDeleteVideo);

            layoutItemClicked = itemView.findViewById(R.id.layoutItemClicked);
        }

    }

    public class ProgressViewHolder extends MainViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    public VideoListAdapter(Context mContext, ArrayList<ModelVideoList> modelVideoLists) {
        this.mContext = mContext;
        this.modelVideoLists = modelVideoLists;

    }

    @Override
    public VideoListAdapter.MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MainViewHolder vh;
        switch (viewType) {
            case VIEW_ITEM:
                View v1 = LayoutInflater.from(mContext)
                        .inflate(R.layout.list_item_video, parent, false);

                vh = new ItemViewHeader(v1);
                break;

            case VIEW_PROG:
                View v2 = LayoutInflater.from(mContext)
                        .inflate(R.layout.spical_screen_progress, parent, false);

                vh = new ProgressViewHolder(v2);
                break;

            default:
                vh = null;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
        if (holder.getItemViewType() == VIEW_ITEM) {
            final ModelVideoList modelVideoList = modelVideoLists.get(position);
            ItemViewHeader dataHolder = (ItemViewHeader) holder;
            dataHolder.txtVideoTitle.setText(modelVideoList.getName().replace("_", " "));
              // Only spaces are escaped, so "a b/c d.jpg" becomes "a%20b/c%20d.jpg".
              String imgurl = modelVideoList.getImgurl().replace(" ","%20");
            // Loads the variant whose last path segment has a 200x200_ prefix, so img/clip.jpg
            // loads img/200x200_clip.jpg. The placeholder is also shown when loading fails.
            Picasso.get()
                    .load(getfilepath(imgurl)+"200x200_"+getfilename(imgurl))
                    .placeholder(R.drawable.bg_default_album_art_empity)
                    .error(R.drawable.bg_default_album_art_empity)
                    .into(dataHolder.imgThumbVideo);
            Log.d("imgurlimgurl",getfilepath(imgurl)+"200x200_"+getfilename(imgurl));
            dataHolder.layoutItemClicked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The ad step is wrapped so that an exception, including one from an unset
                    // interstitial field, never blocks the navigation below.
                    try {
                        if (Utility.mInterstitialAd.isLoaded()) {
                            Utility.mInterstitialAd.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // getStatus() has to be non-null here, or equals throws NullPointerException
                    // before either branch runs.
                    if (modelVideoList.getStatus().equals("3")){
                        // Catching Throwable keeps any failure of the report, Errors included,
                        // from stopping the tag link from opening.
                        try {
                            serverRequestVideoView("http://status-api.example/app/api/api.php?req=downlodsstatus&statustype=videostatus&id="+ modelVideoList.getId());
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        String tag =modelVideoList.getTag();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The tag is parsed as a URI for ACTION_VIEW; startActivity throws
                        // ActivityNotFoundException if no app handles it.
                        intent.setData(Uri.parse(tag));
                        mContext.startActivity(intent);

                    }else {
                        Intent intent = new Intent(mContext, VideoViewActivity.class);
                        // The entry travels as a Serializable extra. The raw adapter position is
                        // passed because this list is not filtered.
                        intent.putExtra("array", modelVideoLists.get(position));
                        intent.putExtra("position", position);
                        mContext.startActivity(intent);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return modelVideoLists.size();
    }

    @Override
    public int getItemViewType(int position) {
        return modelVideoLists.get(position) !=null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * Text after the last slash; the whole string if there is no slash (index -1 + 1 = 0); an
     * empty string for null, with the exception swallowed.
     */
    String getfilename(String path) {
        String filename = "";
        try {
            filename = path.substring(path.lastIndexOf("/") + 1);
        } catch (Exception e) {
        }
        return filename;
    }

    /**
     * Everything through the last slash; empty when there is no slash, because substring(0, 0) is
     * empty, and also empty for null, after printing the stack trace.
     */
    String getfilepath(String data) {
        String path = "";
        try {
            path = data.substring(0, data.lastIndexOf("/") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Logs the URL and, only when Helper reports a network, hands it to RequestHandlerUpdate with
     * a listener. With no network nothing is sent, and the caller never gets a result back either
     * way.
     */
    public void serverRequestVideoView(String url) throws Throwable {
        if (url != "") {

            Helper.getInstance().customeLog("REGISTER", url);
            if (Helper.isNetworkAvailable(mContext)) {

                RequestHandlerUpdate.getInstance().makeRequest(url,
                        new RequestListenerUpdate() {
                            @Override
                            public void onSuccess(int statusCode, Header[] header,
                                                  JSONObject data) throws Throwable {

                                Helper.getInstance().customeLog("Res ", "Data"
                                        + data.toString());
                                if (data.toString() != ""){

                                    try {
                                        data.getString("sucess");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                }

                            }
                        });
            }
        }
    }

}
