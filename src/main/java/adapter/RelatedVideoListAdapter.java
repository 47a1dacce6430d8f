/*
 * Lists related videos as grid cards in a RecyclerView backed by ModelVideoList entries; a null
 * entry is drawn as a loading spinner instead of a card. Each card shows the title with
 * underscores turned into spaces, plus a rounded 200x200 thumbnail loaded by Picasso. A tap
 * branches on the entry's status. Status "3" reports a download through a VideoViewActivity
 * instance created in the constructor and then opens the entry's tag as a URI through ACTION_VIEW.
 * Any other status opens VideoViewActivity with the entry and its position. The constructor's
 * Context must be an Activity, because it is cast and then used for inflation, launching and
 * transitions.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elneVio.R;
import com.elneVio.VideoViewActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import model.ModelVideoList;

import support.RoundedTransformation;

public class RelatedVideoListAdapter extends RecyclerView.Adapter<RelatedVideoListAdapter.MainViewHolder> {

    private Context mContext;
    Activity activity;

    /**
     * View-type codes shared by getItemViewType and onCreateViewHolder: 1 for a video card, 0 for
     * the spinner.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * A null element is a spinner placeholder, and every non-null element is a card.
     */
    private ArrayList<ModelVideoList> modelVideoLists;

    public class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View v) {
            super(v);
        }
    }



    public class ItemViewHeader extends MainViewHolder {
        public TextView txtVideoTitle;
        ImageView imgThumbVideo;

        LinearLayout layoutItemClicked;


        public ItemViewHeader(View itemView) {
            super(itemView);
            txtVideoTitle = itemView.findViewById(R.id.txtVideoTitle);
            imgThumbVideo = itemView.findViewById(R.id.imgThumbVideo);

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

    /**
     * The context is cast to Activity, so passing a non-Activity context throws ClassCastException
     * here.
     */
    public RelatedVideoListAdapter(Context mContext, ArrayList<ModelVideoList> modelVideoLists) {

        activity = (Activity)mContext;
        this.modelVideoLists = modelVideoLists;
        videoViewActivity = new VideoViewActivity();
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MainViewHolder vh;
        switch (viewType) {
            case VIEW_ITEM:
                View v1 = LayoutInflater.from(activity)
                        .inflate(R.layout.list_item_grid_video, parent, false);

                vh = new ItemViewHeader(v1);
                break;

            case VIEW_PROG:
                View v2 = LayoutInflater.from(activity)
                        .inflate(R.layout.spical_screen_progress, parent, false);

                vh = new ProgressViewHolder(v2);
                break;

            default:
                vh = null;
        }
        return vh;
    }

    VideoViewActivity videoViewActivity;

    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
        if (holder.getItemViewType() == VIEW_ITEM) {
            final ModelVideoList modelVideoList = modelVideoLists.get(position);
            ItemViewHeader dataHolder = (ItemViewHeader) holder;
            // Underscores in the name are shown as spaces, so my_first_clip displays as "my first
            // clip".
            dataHolder.txtVideoTitle.setText(modelVideoList.getName().replace("_", " "));
            // Corner radius and margin for RoundedTransformation; a new transformation object is
            // built on every bind.
            int radius = 15;
            int margin = 5;
            final RoundedTransformation transformation = new RoundedTransformation(radius, margin);
            // Spaces are encoded as %20 before the 200x200_ prefix is inserted, so "a b/c.jpg"
            // loads "a%20b/200x200_c.jpg".
            String imgurl = modelVideoList.getImgurl().replace(" ","%20");
            Picasso.get()
                    .load(getfilepath(imgurl)+"200x200_"+getfilename(imgurl))
                    .placeholder(R.drawable.bg_default_album_art_empity)
                    .error(R.drawable.bg_default_album_art_empity)
                    .transform(transformation)
                    .into(dataHolder.imgThumbVideo);

            dataHolder.layoutItemClicked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getStatus() must be non-null here, because calling equals on null throws
                    // NullPointerException.
                    if (modelVideoList.getStatus().equals("3")){
                        // Catching Throwable means that any failure of the download report, even
                        // an Error, still lets the link below open.
                        try {
                            videoViewActivity.serverRequestVideoView("http://status-api.example/app/api/api.php?req=downlodsstatus&statustype=videostatus&id="+modelVideoList.getId());
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        String tag =modelVideoList.getTag();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The tag is parsed as a URI and passed to ACTION_VIEW; startActivity
                        // throws ActivityNotFoundException when no installed app handles it.
                        intent.setData(Uri.parse(tag));
                        activity.startActivity(intent);
                        activity.overridePendingTransition(-300, -300);

                    }else {
                        Intent intent = new Intent(activity, VideoViewActivity.class);
                        // The entry travels as a Serializable extra. The raw adapter position is
                        // passed because this list is not filtered.
                        intent.putExtra("array", modelVideoLists.get(position));
                        intent.putExtra("position", position);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(-300, -300);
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
        // A null entry maps to the spinner type and every other entry maps to a video card.
        return modelVideoLists.get(position) !=null ? VIEW_ITEM : VIEW_PROG;
    }
    /**
     * Text after the last slash; the whole string when there is no slash; an empty string when
     * path is null, because the exception is swallowed.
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
     * Prefix through the last slash; empty when there is no slash or the input is null, and the
     * null case also prints a stack trace.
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

}
