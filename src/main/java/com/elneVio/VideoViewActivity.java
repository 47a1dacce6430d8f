/*
 * onCreate reads the ModelVideoList extra, derives fileName from it and asks Database whether the
 * video is already in the Library; that one flag chooses the playback source and the first state
 * of the buttons. A Download tap hands the video to ManagerDW, whose progress and completion
 * callbacks drive the button and bar until onDownloadComplete records the video in Database and
 * enables sharing. The downloading field is the state that onClick and those callbacks share. Like
 * and dislike are kept per video id in Preferance, and updateLikes redraws both counts from them
 * after every tap. One request fills the related grid; the other two report a view and a finished
 * download.
 */
package com.elneVio;

import adapter.RelatedVideoListAdapter;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import cz.msebera.android.httpclient.Header;

import database.Database;

import java.io.File;
import java.util.ArrayList;

import model.ModelVideoList;

import org.json.JSONArray;
import org.json.JSONObject;

import support.Helper;
import support.ImageStorage;
import support.MYPlayerUtility;
import support.ManagerDW;
import support.Preferance;
import support.RequestHandlerUpdate;
import support.RequestHandlerUpdate4;
import support.RequestListener4;
import support.RequestListenerUpdate;
import support.SharingImage;

/**
 * Plays one video status (the saved file when the Library has it, else its URL), downloads it into
 * the Library, keeps the user's like / dislike, shares the saved file and lists related videos.
 */
public class VideoViewActivity extends AppCompatActivity implements View.OnClickListener, ManagerDW.DownloadStatusIndication {

    private SharedPreferences sharedPreferences;
    private int theme;
    private ModelVideoList video;
    /**
     * The saved file's name: the video's name plus the extension of the video URL's last segment,
     * the name DownloadFragment deletes.
     */
    private String fileName;
    /**
     * True from a Download tap until the download completes or is cancelled. It starts false in
     * each new instance, and while it is true a second tap cancels instead of starting again.
     */
    private boolean downloading = false;
    private Button btnDownload;
    /**
     * These share the saved file, so showDownloadState enables them only once the video is in the
     * Library.
     */
    private Button[] shareButtons;
    private ProgressBar progressDownload;
    private ImageView imgLike, imgDislike;
    private TextView txtLike, txtDislike;
    private SharingImage sharingImage;
    /**
     * The adapter is given this same list, so appending to it and then notifying the adapter
     * updates the grid.
     */
    private ArrayList<ModelVideoList> relatedList = new ArrayList<>();
    private RelatedVideoListAdapter relatedVideoListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme();
        setContentView(R.layout.activity_video_view);
        // The extra must be present, since every later step reads from it.
        video = (ModelVideoList) getIntent().getSerializableExtra("array");

        // The last path segment, e.g. ".../clips/Dog Run.mp4" gives "Dog Run.mp4"; with no "/"
        // lastIndexOf gives -1 and the whole URL is kept.
        String segment = video.getVideourl().substring(video.getVideourl().lastIndexOf("/") + 1);
        try {
            // For the name "Funny_Dog" and segment "Dog Run.mp4" this gives "Funny_Dog.mp4". A
            // segment without "." makes substring(-1) throw, and the catch keeps the bare name.
            fileName = video.getName() + segment.substring(segment.lastIndexOf("."));
        } catch (Exception e) {
            fileName = video.getName();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // "Funny_Dog" is shown as "Funny Dog".
        actionBar.setTitle(video.getName().replace("_", " "));
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A row in Database for this id is what marks the video as saved; onDownloadComplete adds
        // that row.
        boolean downloaded = new Database(this).checkFavourite(video.getId());
        VideoView videoView = findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        if (downloaded) {
            videoView.setVideoPath(ImageStorage.getDownloadedImage(fileName).getAbsolutePath());
        } else {
            // Only spaces are escaped, e.g. "a/Dog Run.mp4" becomes "a/Dog%20Run.mp4".
            videoView.setVideoURI(Uri.parse(video.getVideourl().replace(" ", "%20")));
        }
        // VideoView begins playback once the source is prepared, so starting right after setting
        // it is enough.
        videoView.start();

        // Reported once per opening, not again when the screen is recreated.
        if (savedInstanceState == null) {
            try {
                // serverRequestVideoView declares Throwable, so it must be caught here; a failure
                // only prints its stack trace and the screen still loads.
                serverRequestVideoView("http://status-api.example/app/api/api.php?req=viewstatus&statustype=videostatus&id=" + video.getId());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        sharingImage = new SharingImage(this);
        btnDownload = findViewById(R.id.btnDownload);
        progressDownload = findViewById(R.id.progressDownload);
        imgLike = findViewById(R.id.imgLike);
        imgDislike = findViewById(R.id.imgDislike);
        txtLike = findViewById(R.id.txtLike);
        txtDislike = findViewById(R.id.txtDislike);
        shareButtons = new Button[]{findViewById(R.id.btnWhatsapp), findViewById(R.id.btnFacebook),
                findViewById(R.id.btnMessenger), findViewById(R.id.btnInstagram),
                findViewById(R.id.btnHike), findViewById(R.id.btnShare)};
        btnDownload.setOnClickListener(this);
        imgLike.setOnClickListener(this);
        imgDislike.setOnClickListener(this);
        for (Button button : shareButtons) {
            button.setOnClickListener(this);
        }
        // Must follow the lookups above, since it writes to btnDownload, progressDownload and
        // every share button.
        showDownloadState(downloaded);
        updateLikes();

        // The listener is static in ManagerDW, so the last player opened receives the events.
        ManagerDW.setDownloadStatusIndicationInterface(this);

        RecyclerView related_recycler_view = findViewById(R.id.related_recycler_view);
        related_recycler_view.setLayoutManager(new GridLayoutManager(this, 2));
        relatedVideoListAdapter = new RelatedVideoListAdapter(this, relatedList);
        related_recycler_view.setAdapter(relatedVideoListAdapter);
        serverRequestRelated("http://statusapi.example/api/api.php?req=statuslist&statustype=videostatus");
    }

    /**
     * Downloaded: label "Downloaded", button disabled, bar full, sharing on. Otherwise: label
     * "Download", button enabled, bar empty, sharing off.
     */
    private void showDownloadState(boolean downloaded) {
        btnDownload.setText(downloaded ? "Downloaded" : "Download");
        btnDownload.setEnabled(!downloaded);
        progressDownload.setProgress(downloaded ? 100 : 0);
        for (Button button : shareButtons) {
            button.setEnabled(downloaded);
        }
    }

    /**
     * The counts are the server's numbers plus one for the user's own choice.
     */
    private void updateLikes() {
        boolean liked = Preferance.getLike(this, video.getId());
        boolean disliked = Preferance.getdisLike(this, video.getId());
        // With a server like count of "12" and the user's like set, this shows 13; an empty
        // dislike count with no dislike shows 0.
        txtLike.setText(String.valueOf(count(video.getLike()) + (liked ? 1 : 0)));
        txtDislike.setText(String.valueOf(count(video.getDislike()) + (disliked ? 1 : 0)));
        MYPlayerUtility.changeColorSet(this, imgLike, liked);
        MYPlayerUtility.changeColorSet(this, imgDislike, disliked);
    }

    private int count(String value) {
        // TextUtils.isEmpty treats null and "" alike, so both count as 0; any other text must be
        // an integer, or parseInt throws NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    @Override
    public void onClick(View v) {
        // Looked up before the switch for the share cases; those buttons are enabled only once the
        // file is saved.
        File file = ImageStorage.getDownloadedImage(fileName);
        switch (v.getId()) {
            case R.id.btnDownload:
                if (downloading) {
                    // Cancels by the key Preferance holds for this video's download, then returns
                    // the button to its not-downloaded state.
                    ManagerDW.getInstance().cancleSpecifiedFile(Preferance.getDownloadFileValue(this, video.getId()));
                    downloading = false;
                    showDownloadState(false);
                } else {
                    downloading = true;
                    // "0%" is shown until the first onDownloadUpdate replaces it.
                    btnDownload.setText("0%");
                    // The video id is the key that onDownloadUpdate and onDownloadComplete compare
                    // against.
                    ManagerDW.getInstance().callDownload(this, video.getId(), video.getVideourl(), fileName, video);
                }
                break;
            case R.id.imgLike:
                // A like clears a dislike; a second tap clears the like.
                boolean like = !Preferance.getLike(this, video.getId());
                Preferance.setLike(this, video.getId(), like);
                if (like) {
                    Preferance.setDisLike(this, video.getId(), false);
                }
                updateLikes();
                break;
            case R.id.imgDislike:
                // With a like set, a dislike tap sets the dislike and clears the like, so the like
                // count drops by one and the dislike count rises by one.
                boolean dislike = !Preferance.getdisLike(this, video.getId());
                Preferance.setDisLike(this, video.getId(), dislike);
                if (dislike) {
                    Preferance.setLike(this, video.getId(), false);
                }
                updateLikes();
                break;
            case R.id.btnWhatsapp:
                sharingImage.whatsappShare(file);
                break;
            case R.id.btnFacebook:
                sharingImage.facebookShare(file);
                break;
            case R.id.btnMessenger:
                sharingImage.fbmessagnerShare(file);
                break;
            case R.id.btnInstagram:
                sharingImage.instagramShare(file);
                break;
            case R.id.btnHike:
                sharingImage.hikeShare(file);
                break;
            case R.id.btnShare:
                sharingImage.generalShare(file);
                break;
        }
    }

    /**
     * ManagerDW calls these on the main thread. Events of other videos' downloads are ignored.
     */
    @Override
    public void onDownloadUpdate(String key, String tag, int progress) {
        // After a cancel downloading is false, so late progress events for this id are dropped.
        if (downloading && key.equals(video.getId())) {
            progressDownload.setProgress(progress);
            btnDownload.setText(progress + "%");
        }
    }

    @Override
    public void onDownloadComplete(String key, String tag) {
        // Completion is not gated by downloading, so a completion for this id is still recorded.
        if (!key.equals(video.getId())) {
            return;
        }
        downloading = false;
        // With this row in place, the next opening plays the local file and shows the video as
        // downloaded.
        new Database(this).addFavouriteStatus(video);
        try {
            // Reports the finished download to the server, in the same way as the view in
            // onCreate.
            serverRequestVideoView("http://status-api.example/app/api/api.php?req=downlodsstatus&statustype=videostatus&id=" + video.getId());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        showDownloadState(true);
    }

    /**
     * Fills the related grid from the first page of the latest videos.
     */
    private void serverRequestRelated(String url) {
        // Without a network nothing is requested and the grid stays empty.
        if (Helper.isNetworkAvailable(this)) {
            RequestHandlerUpdate4.getInstance().makeRequest(url, new RequestListener4() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) throws Throwable {
                    // The response must be an object with a "data" array; anything else throws out
                    // of onSuccess.
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        ModelVideoList item = new ModelVideoList();
                        // optString gives "" for a missing key, as LatestFragment's parse does.
                        item.setId(object.optString("id"));
                        item.setName(object.optString("name"));
                        item.setImgurl(object.optString("imgurl"));
                        item.setVideourl(object.optString("videourl"));
                        item.setTag(object.optString("tag"));
                        item.setDownloads(object.optString("downloads"));
                        item.setView(object.optString("view"));
                        // The response is not read for a share value, so an empty one is stored.
                        item.setShare("");
                        item.setStatus(object.optString("status"));
                        item.setDatetime(object.optString("datetime"));
                        item.setLike(object.optString("like"));
                        item.setDislike(object.optString("dislike"));
                        // Items are appended, so the list holds one copy only because onCreate
                        // calls this once.
                        relatedList.add(item);
                    }
                    relatedVideoListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Reports a count to the server and logs the answer. It touches no Context, so it also works
     * on an instance made with new (RelatedVideoListAdapter's), and so it does not check the
     * network first.
     */
    public void serverRequestVideoView(String url) throws Throwable {
        // The URL is logged before the request and the response after, which is all that is done
        // with it.
        Helper.getInstance().customeLog("REGISTER", url);
        RequestHandlerUpdate.getInstance().makeRequest(url, new RequestListenerUpdate() {
            @Override
            public void onSuccess(int statusCode, Header[] header, JSONObject data) throws Throwable {
                Helper.getInstance().customeLog("Res ", "Data" + data.toString());
            }
        });
    }

    /**
     * Reads the theme id from the VALUES preferences, 3 when none is stored, and applies it;
     * onCreate calls it before setContentView so that the inflated views pick it up.
     */
    public void theme() {
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(this, theme);
    }
}
