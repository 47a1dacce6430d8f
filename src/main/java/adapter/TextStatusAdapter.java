/*
 * Shows text statuses as rows with a count and the status text, from a list that mixes
 * GSTextStatus entries with other objects drawn as a loading spinner. getItemViewType returns 1
 * for statuses and 0 for everything else, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills and wires the status rows. A tap on a row may show the shared
 * interstitial ad and then opens SingleTextStatusView. The intent carries the status-only list,
 * the tapped index recounted within it, and the paging and category values set earlier through the
 * setters. onCreateViewHolder and onBindViewHolder also handle a native ad view type 2, which uses
 * an empty container.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elneVio.R;
import com.elneVio.SingleTextStatusView;
import com.elneVio.Utility;

import java.util.ArrayList;

import model.GSTextStatus;

public class TextStatusAdapter extends RecyclerView.Adapter<TextStatusAdapter.MainViewHolder> {

    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 2;
    /**
     * View-type codes: 1 for a status row and 0 for the spinner row; these are the only values
     * getItemViewType returns.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private Context context;
    /**
     * The caller's list reference is kept, so positions here match indexes in the caller's list,
     * spinner markers included.
     */
    private ArrayList<Object> arrayListStatus;
    private String activityType = "";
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
     * Paging values read when a row is tapped and sent to the detail screen unchanged.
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

    ArrayList<Integer> ads;
    public void setAds(ArrayList<Integer> ads){
        this.ads = ads;
    }

    /**
     * The private "status" preferences are opened once; each bind reads the "id" value from them.
     */
    public TextStatusAdapter(Context context,
                             ArrayList<Object> arrayListStatus) {
        this.context = context;
        this.arrayListStatus = arrayListStatus;
         sharedpreferences = context.getSharedPreferences("status", Context.MODE_PRIVATE);
    }

    public void setCategoryID(String categoryID){
        this.categoryID = categoryID;
    }
    @Override
    public TextStatusAdapter.MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        MainViewHolder vh;
        switch (viewType) {
            case VIEW_ITEM:
                View v1 = LayoutInflater.from(context)
                        .inflate(R.layout.item_status_list, parent, false);

                vh = new CategoryViewHeader(v1);
                break;

            case VIEW_PROG:
                View v2 = LayoutInflater.from(context)
                        .inflate(R.layout.spical_screen_progress, parent, false);

                vh = new ProgressViewHolder(v2);
                break;
            case NATIVE_EXPRESS_AD_VIEW_TYPE:
                View nativeExpressLayoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.native_express_ad_container, parent, false);

                // Returns the NativeExpressAdViewHolder instance representing the
                // native express ad container.
                vh = new NativeExpressAdViewHolder(nativeExpressLayoutView);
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
            categoryViewHeader.txtNumber.setText(status.getS_count());
            id = sharedpreferences.getInt("id", 0);
            categoryViewHeader.txtStatus.setText(status.getTextstatus());
            categoryViewHeader.llClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exceptions from the shared interstitial, including a NullPointerException
                    // when the field is unset, are printed so the row still opens.
                    try {
                        if (Utility.mInterstitialAd.isLoaded()) {
                            Utility.mInterstitialAd.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(context, SingleTextStatusView.class);
                    // This call has to come before the position extra because it recomputes
                    // calculateActualPOS for this position.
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
        } else if (holder.getItemViewType() == NATIVE_EXPRESS_AD_VIEW_TYPE) {
            Log.d("AdsView", "NATIVE_EXPRESS_AD_VIEW_TYPE");
        }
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
     * Builds a list of only the statuses and counts the non-status entries before currentpos. With
     * [spinner, S, S] and currentpos 2, the list holds two statuses and calculateActualPOS is 1,
     * so the tapped status is at index 1.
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
     * Base holder type, so one adapter type parameter covers the status, spinner and ad holders.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {

        public MainViewHolder(View parent) {
            super(parent);
        }

    }

    /**
     * Holds one status row: the text, its count and the clickable container that receives the tap
     * handler.
     */
    public class CategoryViewHeader extends MainViewHolder {
        TextView txtStatus;
        TextView txtNumber;
        LinearLayout llClick;

        public CategoryViewHeader(View parent) {
            super(parent);

            txtStatus = parent.findViewById(R.id.txtStatus);
            txtNumber = parent.findViewById(R.id.txtNumber);
            llClick = parent.findViewById(R.id.llClick);

        }

    }
    /**
     * Holds only the inflated ad container; nothing is bound into it.
     */
    public class NativeExpressAdViewHolder extends MainViewHolder {

        public NativeExpressAdViewHolder(View v) {
        super(v);
    }
    }
}
