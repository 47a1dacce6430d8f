/*
 * Shows the saved entries returned by Database.getAllFavouriteStatus as a list with thumbnail and
 * title, and lets the user open, delete or share each one. onCreateView loads the rows into
 * modelVideoListList, toggles the empty-state view, and hands that same list to
 * DownloadVideoListAdapter, so the fragment's field and the adapter's modelVideoLists are one
 * object. A delete confirmed in a dialog removes the database row, the list entry and the matching
 * file under the external "Status/VidStatus/" folder, then starts a media scan. Sharing looks up
 * the saved file through ImageStorage, and the helper methods split URLs at the last '/'.
 */
package videofragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneVio.R;
import com.elneVio.VideoViewActivity;
import com.squareup.picasso.Picasso;

import database.Database;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import model.ModelVideoList;

import support.ImageStorage;
import support.SharingImage;
import support.SingleMediaScanner;

public class DownloadFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private RecyclerView download_recycler_view;
    private LinearLayoutManager mLayoutManager;
    private DownloadVideoListAdapter downloadVideoListAdapter;
    private ArrayList<ModelVideoList> modelVideoListList = new ArrayList<ModelVideoList>();
    /**
     * Opened in onCreateView and kept for deletes made from the list.
     */
    Database database;
    ProgressDialog pDialog;
    /**
     * Empty-state view, shown whenever the list has no entries, both at creation and after each
     * delete.
     */
    RelativeLayout relNoFavouriteRecode;

    public static DownloadFragment newInstance(String sectionNumber) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public DownloadFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_download, container, false);
        getActivity().setTitle("Library");

      relNoFavouriteRecode=rootView.findViewById(R.id.relNoFavouriteRecode);

        // The list is refilled from the database each time the view is created; clearing first
        // keeps rows from an earlier view from appearing twice.
        database = new Database(getActivity());
        modelVideoListList.clear();
        Collections.reverse(modelVideoListList);
        modelVideoListList.addAll(database.getAllFavouriteStatus());
        if (modelVideoListList.isEmpty()) {
            relNoFavouriteRecode.setVisibility(View.VISIBLE);
        }else{
            relNoFavouriteRecode.setVisibility(View.GONE);
        }
        download_recycler_view = rootView.findViewById(R.id.download_recycler_view);
        download_recycler_view.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        download_recycler_view.setLayoutManager(mLayoutManager);
        // Passes the list itself, so the adapter's modelVideoLists and this field stay one object.
        downloadVideoListAdapter = new DownloadVideoListAdapter(getActivity(), modelVideoListList);
        download_recycler_view.setAdapter(downloadVideoListAdapter);


        return rootView;
    }


    public class DownloadVideoListAdapter extends RecyclerView.Adapter<DownloadVideoListAdapter.MainViewHolder> {

        /**
         * A null element is shown as a progress row (VIEW_PROG) and any other as an entry
         * (VIEW_ITEM); see getItemViewType.
         */
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;
        /**
         * Created once per adapter from its context and used by the share button.
         */
        SharingImage sharingImage;
        private ArrayList<ModelVideoList> modelVideoLists;
        private Context mContext;

        public DownloadVideoListAdapter(Context mContext, ArrayList<ModelVideoList> modelVideoLists) {
            this.mContext = mContext;
            this.modelVideoLists = modelVideoLists;
            sharingImage = new SharingImage(mContext);
        }

        @Override
        public void onBindViewHolder(final MainViewHolder holder, final int position) {
            // Only entry rows are bound; a progress row needs no data.
            if (holder.getItemViewType() == VIEW_ITEM) {
                final ModelVideoList modelVideoList = modelVideoLists.get(position);
                final ItemViewHeader itemViewHeader = (ItemViewHeader) holder;

                itemViewHeader.txtVideoTitle.setText(modelVideoList.getName());
                String imgurl = modelVideoList.getImgurl();
                // Builds the thumbnail address by prefixing "200x200_" to the file name: "img/a
                // b.jpg" becomes "img/a%20b.jpg", is split into "img/" and "a%20b.jpg", and
                // Picasso loads "img/200x200_a%20b.jpg". With no '/', the path is "" and the whole
                // string is the name.
                imgurl = imgurl.replace(" ", "%20");

                String filepath = getfilepath(imgurl);
                String img = getfilename1(imgurl);
                Picasso.get().load(filepath + "200x200_" + img).placeholder(R.drawable.bg_default_album_art_empity).error(R.drawable.bg_default_album_art_empity).into(itemViewHeader.imgThumbVideo);

                Log.d("imgurlimgurl", "" + imgurl);

               // The ModelVideoList goes into the intent as "array"; for this putExtra to compile,
               // it must be Serializable or Parcelable.
               itemViewHeader.layoutItemClicked.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       Intent i = new Intent(mContext, VideoViewActivity.class);
                       i.putExtra("array", modelVideoLists.get(position));
                       mContext.startActivity(i);
                   }
               });
                itemViewHeader.imgDeleteVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle("Confirm Delete...");
                        alert.setMessage("Are you sure you want delete this?");
                        alert.setIcon(R.mipmap.ic_delete);
                        // Nothing is removed until YES is pressed; NO only closes the dialog.
                        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // continue with delete
                                ModelVideoList deletemodelVideoList = modelVideoListList.get(position);
                                // The entry was read before removal so its id, name and video URL
                                // stay available. The database row goes first, then the list
                                // element, then the file.
                                database.deleteFavouriteStatus(deletemodelVideoList.getId());

                                modelVideoListList.remove(position);
                                downloadVideoListAdapter.notifyDataSetChanged();
                                notifyItemRemoved(position);


                                // The file on disk is named after the entry's name plus the
                                // extension of the video URL, e.g. name "Love" with "v/clip.mp4"
                                // gives "Love.mp4". With no '.', substring(-1) throws and the name
                                // falls back to "", which names the folder itself, left in place.
                                String savedfilName = getfilename(deletemodelVideoList.getVideourl());
                                String filename = null;
                                try {
                                    String ext1 = savedfilName.substring(savedfilName.lastIndexOf("."));
                                    filename = deletemodelVideoList.getName() + ext1;
                                } catch (Exception e) {
                                    filename = "";
                                }
                                // The file is looked for directly in "Status/VidStatus/" under the
                                // external storage root.
                                File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Status/VidStatus/");
                                File videoFile = new File(mediaStorageDir, filename);
                                // isFile is false both for a missing file and for the folder
                                // itself, so nothing is deleted in either case.
                                if (videoFile.isFile()) {
                                    videoFile.delete();
                                }
                                // The scan is started for the file's path whether or not there was
                                // a file to delete.
                                new SingleMediaScanner(getActivity(), videoFile);

                                // Shows the empty-state view once the last entry is gone.
                                if (modelVideoListList.size() == 0) {
                                    relNoFavouriteRecode.setVisibility(View.VISIBLE);
                                }else{
                                    relNoFavouriteRecode.setVisibility(View.GONE);
                                }
                                notifyDataSetChanged();
                            }
                        });
                        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alert.show();


                    }
                });
                itemViewHeader.imgShareWhatsappListItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Looks up the saved file by name plus the video URL's extension, as
                            // the delete does. Any failure is only printed.
                            ModelVideoList sharemodelVideoList = modelVideoListList.get(position);
                            String vidnam = getfilename(sharemodelVideoList.getVideourl());
                            sharingImage.whatsappShare(ImageStorage.getDownloadedImage(sharemodelVideoList.getName() + vidnam.substring(vidnam.lastIndexOf("."))));
                        } catch (Exception e) {
                            e.printStackTrace();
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
            // Returns only the two declared types, so the switch in onCreateViewHolder always
            // matches one case.
            return modelVideoLists.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        @Override
        public MainViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            MainViewHolder viewHolder = null;
            switch (viewType) {
                case VIEW_ITEM:
                    viewHolder = new ItemViewHeader(LayoutInflater.from(mContext).inflate(R.layout.list_item_video, parent, false));
                    break;
                case VIEW_PROG:
                    viewHolder = new ProgressViewHolder(LayoutInflater.from(mContext).inflate(R.layout.spical_screen_progress, parent, false));
                    break;
            }
            return viewHolder;

        }


        /**
         * Returns the text after the last '/', or "" when the input has 4 or fewer characters:
         * "v/clip.mp4" gives "clip.mp4" and "a.mp" gives "". With no '/', lastIndexOf gives -1 and
         * the whole string is returned.
         */
        String getfilename(String filepath) {
            String filename = "";
            if (filepath.length() > 4) {
                try {
                    filename = filepath.substring(filepath.lastIndexOf('/') + 1);
                } catch (Exception e) {

                }
            }
            return filename;
        }

        /**
         * Same as getfilename but without the length check, so a short input such as "a.jp" is
         * returned whole.
         */
        String getfilename1(String filepath) {
            String filename = "";
            try {

                filename = filepath.substring(filepath.lastIndexOf('/') + 1);

            } catch (Exception e) {

            }
            return filename;
        }

        /**
         * Returns everything up to and including the last '/', e.g. "img/" from "img/a.jpg", or ""
         * when there is no '/', since substring(0, 0) is empty.
         */
        String getfilepath(String filepath) {
            String path = "";
            try {
                path = filepath.substring(0, filepath.lastIndexOf('/') + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return path;
        }

        /**
         * Holder for a null element, showing the progress layout.
         */
        public class ProgressViewHolder extends MainViewHolder {
            public ProgressBar progressBar;

            public ProgressViewHolder(View v) {
                super(v);
                progressBar = v.findViewById(R.id.progressBar);
            }
        }

        /**
         * Common base, so one adapter can return both holder kinds from onCreateViewHolder.
         */
        public class MainViewHolder extends RecyclerView.ViewHolder {
            public MainViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Holder for an entry row: title, thumbnail, share and delete buttons, and the clickable
         * area that opens the entry.
         */
        public class ItemViewHeader extends MainViewHolder {
            public TextView txtVideoTitle;
            ImageView imgThumbVideo, imgShareWhatsappListItem, imgDeleteVideo;
            LinearLayout layoutItemClicked;

            public ItemViewHeader(View view) {
                super(view);
                txtVideoTitle = view.findViewById(R.id.txtVideoTitle);
                imgThumbVideo = view.findViewById(R.id.imgThumbVideo);
                imgShareWhatsappListItem = view.findViewById(R.id.imgShareWhatsappListItem);
                imgDeleteVideo = view.findViewById(R.id.imgDeleteVideo);
                layoutItemClicked = view.findViewById(R.id.layoutItemClicked);
                // Both buttons are forced visible whatever the layout says.
                imgShareWhatsappListItem.setVisibility(View.VISIBLE);
                imgDeleteVideo.setVisibility(View.VISIBLE);
            }
        }
    }
}
