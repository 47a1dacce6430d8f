/*
 * Shows a grid of status images in a RecyclerView whose list mixes GSTextStatus entries with other
 * objects, which are drawn as a loading spinner. getItemViewType picks the row kind with a type
 * test, onCreateViewHolder inflates the matching layout, and onBindViewHolder loads a 200x200
 * thumbnail with Picasso and attaches a tap handler. A tap may show the shared interstitial ad and
 * then opens SingleDPImagesView with only the GSTextStatus entries and the tapped index recounted
 * within them. The paging values and category ID come in through setters and are read when the tap
 * happens, so they must be set before users can tap.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elneVio.R;
import com.elneVio.SingleDPImagesView;
import com.elneVio.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import model.GSTextStatus;

public class DpImagesStatusAdapter extends RecyclerView.Adapter<DpImagesStatusAdapter.MainViewHolder> {

    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 2;
    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder switches on: 1 for a
     * status image row, 0 for the spinner row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private Context context;

    /**
     * The constructor stores the caller's list reference, so adapter position i is index i of the
     * caller's list.
     */
    private ArrayList<Object> arrayListStatus;
    private String activityType = "";
    ArrayList<Integer> ads;
    String categoryID = "0";
    SharedPreferences sharedpreferences;
    int id=0;
    public class ProgressViewHolder extends MainViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }
    /**
     * Paging state passed unchanged to the detail screen: total record count, current page and
     * page size.
     */
    int limit = 0,page = 0,total_rec = 0;
    public void setTotalRecord(int total_rec){
        this.total_rec = total_rec;
    }
    public void setPage(int page){
        this.page = page;
    }
    public void setLimit(int limit){
        this.limit = limit;
    }

    public void setAds(ArrayList<Integer> ads) {
        this.ads = ads;
    }
    /**
     * Opens the private "status" preferences once, and onBindViewHolder then reads the stored "id"
     * from them on every bind.
     */
    public DpImagesStatusAdapter(Context context,
                                 ArrayList<Object> arrayListStatus) {
        this.context = context;
        this.arrayListStatus = arrayListStatus;
        sharedpreferences = context.getSharedPreferences("status", Context.MODE_PRIVATE);
    }
    public void setCategoryID(String categoryID){
        this.categoryID = categoryID;
    }

    @Override
    public DpImagesStatusAdapter.MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        MainViewHolder vh;
        switch (viewType) {
            case VIEW_ITEM:
                View v1 = LayoutInflater.from(context)
                        .inflate(R.layout.item_dp_image_list, parent, false);

                vh = new CategoryViewHeader(v1);
                break;

            case VIEW_PROG:
                View v2 = LayoutInflater.from(context)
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
            final GSTextStatus status = (GSTextStatus) arrayListStatus.get(position);
            CategoryViewHeader categoryViewHeader = (CategoryViewHeader) holder;

            id = sharedpreferences.getInt("id", 0);
            // Only spaces are encoded, so "a b/c d.jpg" becomes "a%20b/c%20d.jpg" and every other
            // character passes through unchanged.
            String imgurl = status.getImgurl().replace(" ","%20");
            // The thumbnail URL puts a 200x200_ prefix in front of the last path segment, so
            // img/cat.jpg becomes img/200x200_cat.jpg. The placeholder is also used when loading
            // fails.
            Picasso.get()
                    .load(getfilepath(imgurl)+"200x200_"+getfilename(imgurl))
                    .placeholder(R.drawable.ic_thumb_placeholder)
                    .error(R.drawable.ic_thumb_placeholder)
                    .into(categoryViewHeader.imageView);
            Log.d("imgurlimgurl",getfilepath(imgurl)+"200x200_"+getfilename(imgurl));
            categoryViewHeader.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception from the shared interstitial is caught and printed, including
                    // a NullPointerException if the field is unset, so the navigation below still
                    // runs.
                    try {
                        if (Utility.mInterstitialAd.isLoaded()) {
                            Utility.mInterstitialAd.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(context, SingleDPImagesView.class);
                    // convertGSArraylist must run before the next line because it resets and fills
                    // calculateActualPOS, which the next line subtracts to map the adapter
                    // position into the filtered list.
                    intent.putExtra("arraystatus", convertGSArraylist(position));
                    intent.putExtra("position", position - calculateActualPOS);
                    intent.putExtra("activityType", activityType);
                    intent.putExtra("total_rec", total_rec);
                    intent.putExtra("page", page);
                    intent.putExtra("limit", limit);
                    intent.putExtra("categoryID", categoryID);
                    context.startActivity(intent);
                }
            });
        }
    }
    /**
     * Returns everything after the last slash. With no slash, lastIndexOf returns -1 and the whole
     * string comes back. A null path throws, and the exception is swallowed, giving an empty
     * string.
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
     * Returns the prefix up to and including the last slash. With no slash this is substring(0,
     * 0), which is empty, so the thumbnail URL is just 200x200_ plus the name. A null input prints
     * a stack trace and returns an empty string.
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
    @Override
    public int getItemCount() {
        return arrayListStatus.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (arrayListStatus.get(position) instanceof GSTextStatus) {
            Log.d("ViewType", "GSStatus");

            return VIEW_ITEM;
        } else {
            Log.d("ViewType", "Progressbar");
            return VIEW_PROG;
        }
    }

    //    Convert to Arrylist into GSArraylist
    int calculateActualPOS = 0;

    /**
     * Copies each GSTextStatus, in order, into a new list and counts the non-status entries before
     * currentpos into calculateActualPOS. For example, [S, S, spinner, S] with currentpos 3 gives
     * three statuses and a count of 1, so the tapped item sits at index 3 - 1 = 2.
     */
    ArrayList<GSTextStatus> convertGSArraylist(int currentpos) {
        calculateActualPOS = 0;
        ArrayList<GSTextStatus> statusList = new ArrayList<GSTextStatus>();
        for (int i = 0; i < arrayListStatus.size(); i++) {
            if (arrayListStatus.get(i) instanceof GSTextStatus) {
                statusList.add((GSTextStatus) arrayListStatus.get(i));
            } else {
                if (i < currentpos) {
                    calculateActualPOS++;
                }
            }
        }
        return statusList;
    }

    /**
     * Common base type, so a single adapter type parameter covers both the image-row holder and
     * the spinner holder.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {

        public MainViewHolder(View parent) {
            super(parent);
        }

    }

    /**
     * Holds the views of one image row; the click listener is attached to the thumbnail ImageView.
     */
    public class CategoryViewHeader extends MainViewHolder {

        ImageView imageView;
        LinearLayout llClick;

        public CategoryViewHeader(View parent) {
            super(parent);

            imageView = parent.findViewById(R.id.thumbnail);
            llClick = parent.findViewById(R.id.llClick);

        }
    }

}
