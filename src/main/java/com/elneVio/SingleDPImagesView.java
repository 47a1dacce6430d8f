/*
 * Shows image statuses one per page, and each page's fragment is built from the status's image
 * URL. The caller passes the list and its paging state (total_rec, page, limit, categoryID,
 * position) as extras, which onCreate reads after initialize() has filled the list. Selecting the
 * last loaded page requests the next server page when more records remain. The request's start
 * shows a blocking dialog; its answer updates the paging fields, appends the new items and
 * notifies the adapter. The arrow buttons move the pager, and UIUpdate shows the current status's
 * count beside total_rec.
 */
package com.elneVio;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;

import model.GSTextStatus;

import org.json.JSONException;
import org.json.JSONObject;

import quabera.SingleDPImageFragment;

import support.JsonParse;
import support.MYPlayerUtility;

/**
 * Full-screen pager over image statuses, started with a list and paging state from the caller,
 * which loads further pages from the server as the user reaches the last loaded image.
 */
public class SingleDPImagesView extends AppCompatActivity implements View.OnClickListener {
    private TextView txtpos, txttotal;
    private ProgressDialog pDialog;
    private SharedPreferences sharedPreferences;
    private int theme;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private ImageButton ibtnpriv, ibtnnext;
    /**
     * The pager's backing list; it grows only by appending, so indices already shown never shift.
     */
    private ArrayList<GSTextStatus> arrayListStatus;
    /**
     * Overwritten with fixUrl plus "page=N" before each request, so its starting value is never
     * sent.
     */
    private String URL = "http://status.example/api/api.php?req=statuslist&statustype=imagestatus&";
    /**
     * These stay zero until the extras or a server answer set them. With limit 0, limit * page is
     * 0, so any positive total_rec still lets a request go out.
     */
    private int page = 0, limit = 0, position = 0, total_rec = 0;
    private String categoryID = "0";
    /**
     * The base of every page request; category_id, when set, and then page are appended to it.
     */
    private String fixUrl = "http://status.example/api/api.php?req=statuslist&statustype=imagestatus&";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme();
        setContentView(R.layout.activity_single_dpimages_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Creates the list and pager that the extras below are read into; the passed list must not
        // be empty.
        initialize();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }

        });

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("total_rec")) {
            total_rec = getIntent().getExtras().getInt("total_rec");

        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("page")) {
            page = getIntent().getExtras().getInt("page");

        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("limit")) {
            limit = getIntent().getExtras().getInt("limit");

        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("categoryID")) {
            categoryID = getIntent().getExtras().getString("categoryID");
            // "0", the adapter's default, stands for no category: the next pages then come from
            // all categories.
            if (!"0".equals(categoryID))
                fixUrl = fixUrl + "category_id=" + categoryID + "&";

        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("position")) {
            position = getIntent().getExtras().getInt("position");
            // Called again because initialize() ran UIUpdate while position was still 0. The
            // passed position must index the passed list, or get throws.
            UIUpdate(arrayListStatus.get(position));
        }

        // The listener is added only after this jump, so moving to the starting page neither fires
        // onPageSelected nor triggers a load.
        mViewPager.setCurrentItem(position);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                position = pos;

                // load the next page when the last loaded image is reached
                if (SingleDPImagesView.this.position == arrayListStatus.size() - 1) {
                    // Example with limit 10 and total_rec 25, starting at page 1: 25 > 10 requests
                    // page 2, and then 25 > 20 requests page 3. At page 3, 25 > 30 fails, so
                    // loading stops.
                    if (total_rec > limit * page) {
                        // Incremented before the request; onPostExecute then replaces page with
                        // the value the server returns.
                        page++;
                        URL = fixUrl + "page=" + page;
                        sendHttpRequest(URL);
                    }
                }
                // The request above is asynchronous, so this shows the current item while the new
                // items arrive later.
                UIUpdate(arrayListStatus.get(position));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initialize() {
        arrayListStatus = new ArrayList<>();
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A missing arraystatus extra makes addAll throw, since it is given null.
        arrayListStatus.addAll((ArrayList<GSTextStatus>) getIntent().getSerializableExtra("arraystatus"));
        // The adapter was attached while the list was empty, so it must be told the list has since
        // grown.
        mSectionsPagerAdapter.notifyDataSetChanged();
        ibtnpriv = findViewById(R.id.ibtnpriv);
        ibtnnext = findViewById(R.id.ibtnnext);
        txtpos = findViewById(R.id.txtpos);
        txttotal = findViewById(R.id.txttotal);
        ibtnpriv.setOnClickListener(this);
        ibtnnext.setOnClickListener(this);

        // position is still its default 0 here, so the first item is shown until the extras are
        // read.
        UIUpdate(arrayListStatus.get(position));
    }

    /**
     * The page count follows arrayListStatus, so notifyDataSetChanged must follow every change to
     * the list.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return arrayListStatus.size();
        }

        @Override
        public Fragment getItem(int position) {
            return SingleDPImageFragment.newInstance(arrayListStatus.get(position).getImgurl());
        }

    }

    private void onPreExecute() {
        // A new dialog is made for each request and is not cancelable, so the user waits until the
        // answer or a failure dismisses it.
        pDialog = new ProgressDialog(SingleDPImagesView.this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * The server sends its paging fields as strings; if one is missing or not numeric, the earlier
     * values stay in use.
     */
    private void onPostExecute(JSONObject object) {
        if (pDialog.isShowing())
            pDialog.dismiss();
        try {
            // The fields are parsed in this order and the first failure ends the block. If page
            // parses but total_rec does not, page takes the new value while total_rec and limit
            // keep their old ones.
            page = Integer.parseInt(object.getString("page"));
            total_rec = Integer.parseInt(object.getString("total_rec"));
            limit = Integer.parseInt(object.getString("limit"));

        } catch (Exception e) {
        }

        JsonParse jsonParse = new JsonParse(SingleDPImagesView.this);
        // Appended after the existing items, so the current pager index keeps its image.
        arrayListStatus.addAll(jsonParse.parseStatus(object, page, limit));
        mSectionsPagerAdapter.notifyDataSetChanged();

    }

    void sendHttpRequest(String URL) {
        AsyncHttpClient client = new AsyncHttpClient();
        Log.d("RequestedURL", "" + URL);
        client.get(URL, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                onPreExecute();
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded as UTF-8 before parsing. If it is not valid JSON, only
                    // the dialog is closed and the list is left as it was.
                    onPostExecute(new JSONObject(new String(responseBody, "UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this branch is not
                    // reached in practice.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                // Nothing is appended on failure, so another load starts only when the last page
                // is selected again.
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ibtnpriv:
                // Guards against moving before the first page.
                if (position > 0) {
                    // onPageSelected has already updated position by the time this returns.
                    mViewPager.setCurrentItem(position - 1);
                    UIUpdate(arrayListStatus.get(position));
                }

                break;
            case R.id.ibtnnext:
                if (position <= arrayListStatus.size() - 1) {
                    mViewPager.setCurrentItem(position + 1);
                    UIUpdate(arrayListStatus.get(position));
                }

                break;
        }
    }

    /**
     * The position label comes from the status's own s_count, not the pager index.
     */
    void UIUpdate(GSTextStatus status) {
        // The number is turned into a String first, because setText(int) would treat it as a
        // string resource id.
        txttotal.setText(total_rec + "");
        txtpos.setText(status.getS_count() + "");
    }

    public void theme() {
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(this, theme);
    }

    /**
     * Lowercase hex MD5 of s; a null s (an ANDROID_ID that is not set) is taken as "".
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((s == null ? "" : s).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as ff, and %02x pads,
                // so 10 prints as 0a. A 16-byte digest gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including MD5 or UTF-8 being unavailable, gives an empty string instead
            // of an exception.
            return "";
        }
    }

}
