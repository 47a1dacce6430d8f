/*
 * Shows text statuses one per page in a ViewPager, starting from a list and index passed in the
 * launching Intent, and fetches more pages from the status API when the user reaches the last
 * loaded item. onCreate reads the paging state (page, limit, total_rec, categoryID) from the
 * Intent extras. The page listener, the adapter, the click handler and onPostExecute all share
 * arrayListSMS and position. Buttons under the pager step between statuses, toggle a like stored
 * per status id, and share or copy the text; each share or copy is also reported to the server.
 * UIUpdate refreshes the counters and the like icon for the current status.
 */
package com.elneVio;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import model.GSTextStatus;

import org.json.JSONException;
import org.json.JSONObject;

import support.Helper;
import support.JsonParse;
import support.MYPlayerUtility;
import support.RequestHandlerUpdate;
import support.RequestListenerUpdate;
import support.SessionManager;

import textfragment.SingleTextFragment;

public class SingleTextStatusView extends AppCompatActivity implements View.OnClickListener {
    private TextView txtlike, txtpos, txttotal;
    private ProgressDialog pDialog;
    private SharedPreferences sharedPreferences;
    private int theme;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private ImageButton ibtnpriv, ibtnnext, ibtnfavourite, ibtnlike, ibtnengigernalshare, ibtnengwhatsup, ibtnengimessanger, ibtnengcopy, ibthike;
    /**
     * Backs the pager. It starts with the Intent's list and only grows, because each fetched page
     * is appended, so an index held in position keeps pointing at the same status.
     */
    private ArrayList<GSTextStatus> arrayListSMS;
    /**
     * Holds the last requested page URL; it is rebuilt from fixUrl before each request.
     */
    private String URL = "http://status-api.example/statusapp/api/api.php?req=statuslist&statustype=textstatus&";
    /**
     * page, limit and total_rec mirror the server's paging fields; position is the index of the
     * shown status in arrayListSMS.
     */
    private int page = 0, limit = 0, position = 0, total_rec = 0;
    private String categoryID = "0";
    /**
     * Base for page requests: onCreate adds a category filter to it at most once, and the page
     * listener appends the page number for each request.
     */
    private String fixUrl = "http://status-api.example/statusapp/api/api.php?req=statuslist&statustype=textstatus&";
    private AdView mAdView;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        theme();
        setContentView(R.layout.activity_single_text_status_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mAdView = this.findViewById(R.id.adView_text);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("2AA339005D12CA612675CC1FDEA8A711").build();
        mAdView.loadAd(adRequest);
        // Logs the upper-case MD5 of this device's ANDROID_ID beside the result of the test-device
        // check.
        boolean isDeviceTest = adRequest.isTestDevice(this);
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceId = SingleDPImagesView.md5(android_id).toUpperCase();
        Log.e("DAEVIAE ID", "is Admob Test Device ? " + deviceId + " " + isDeviceTest);
        // initialize must run before the extras are handled: it fills arrayListSMS and binds the
        // views that UIUpdate and the pager code below use.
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

        // Each extra is optional; a missing key leaves its field at the default set in the
        // declaration.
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
        // initialize already drew the UI for index 0 while total_rec was still 0, so the UI is
        // redrawn here for the requested status with the total now known.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("position")) {
            position = getIntent().getExtras().getInt("position");
            UIUpdate(arrayListSMS.get(position));
        }

        // The list is already in the adapter, so the position passed in must be below
        // arrayListSMS.size().
        mViewPager.setCurrentItem(position);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                position = pos;

                // load the next page when the last loaded status is reached
                if (SingleTextStatusView.this.position == arrayListSMS.size() - 1) {
                    // More records exist while total_rec exceeds the records covered by the pages
                    // loaded so far. For example, with total 45 and limit 20, page 2 gives 45 >
                    // 40, so page 3 is requested; at page 3, 45 > 60 is false and paging stops.
                    if (total_rec > limit * page) {
                        page++;
                        URL = fixUrl + "&page=" + page;

                        // The request is asynchronous, so the new items are appended later by
                        // onPostExecute and the line below still shows the current status.
                        sendHttpRequest(URL);
                    }


                }
                UIUpdate(arrayListSMS.get(position));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Creates the session store and the adapter, copies the Intent's "arraystatus" list, and
     * routes every action button to this activity's onClick.
     */
    private void initialize() {
        sessionManager = new SessionManager(this);
        arrayListSMS = new ArrayList<>();
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        //viewpager main
        mViewPager = findViewById(R.id.pager);
        // The adapter is attached while the list is still empty, which is why notifyDataSetChanged
        // must follow the copy so the pager sees the new count.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The extra is required: without it, addAll receives null and throws NullPointerException,
        // and an empty list makes the get(position) call below throw IndexOutOfBoundsException.
        arrayListSMS.addAll((ArrayList<GSTextStatus>) getIntent().getSerializableExtra("arraystatus"));
        mSectionsPagerAdapter.notifyDataSetChanged();
        ibtnpriv = findViewById(R.id.ibtnpriv);
        ibtnfavourite = findViewById(R.id.ibtnfavourite);
        ibtnlike = findViewById(R.id.ibtnlike);
        ibtnnext = findViewById(R.id.ibtnnext);
        ibtnengigernalshare = findViewById(R.id.ibtnengigernalshare);
        ibtnengwhatsup = findViewById(R.id.ibtnengwhatsup);
        ibtnengimessanger = findViewById(R.id.ibtnengimessanger);
        ibtnengcopy = findViewById(R.id.ibtnengcopy);
        ibthike = findViewById(R.id.ibthike);
        txtlike = findViewById(R.id.txtlike);
        txtpos = findViewById(R.id.txtpos);
        txttotal = findViewById(R.id.txttotal);
        //set listener
        ibtnpriv.setOnClickListener(this);
        ibtnfavourite.setOnClickListener(this);
        ibtnlike.setOnClickListener(this);
        ibtnnext.setOnClickListener(this);
        ibtnengigernalshare.setOnClickListener(this);
        ibtnengwhatsup.setOnClickListener(this);
        ibtnengimessanger.setOnClickListener(this);
        ibtnengcopy.setOnClickListener(this);
        ibthike.setOnClickListener(this);

        UIUpdate(arrayListSMS.get(position));
    }

    /**
     * Reads arrayListSMS live, so appended statuses become pages as soon as notifyDataSetChanged
     * is called.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return arrayListSMS.size();
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return SingleTextFragment.newInstance(arrayListSMS.get(position).getTextstatus());
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return "";
        }

    }

    /**
     * The dialog cannot be cancelled, so it blocks input until onPostExecute, a body that is not
     * JSON or onFailure dismisses it.
     */
    private void onPreExecute() {
        pDialog = new ProgressDialog(SingleTextStatusView.this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Dismisses the dialog, takes the paging fields from the response and appends the parsed
     * statuses to the pager's list.
     */
    private void onPostExecute(JSONObject object) {
        if (pDialog.isShowing())
            pDialog.dismiss();
        // The fields are parsed in order and any exception is swallowed, so if one is missing or
        // not numeric, it and the fields after it keep their previous values.
        try {
            page = Integer.parseInt(object.getString("page"));
            total_rec = Integer.parseInt(object.getString("total_rec"));
            limit = Integer.parseInt(object.getString("limit"));

        } catch (Exception e) {
        }

        // parseStatus receives the page and limit just read; its result is appended after the
        // statuses already shown.
        JsonParse jsonParse = new JsonParse(SingleTextStatusView.this);
        arrayListSMS.addAll(jsonParse.parseStatus(object, page, limit));
        // Without this call the pager keeps the old count and the user cannot swipe onto the new
        // statuses.
        mSectionsPagerAdapter.notifyDataSetChanged();

    }

    /**
     * Sends a GET to the given URL with a new client on each call; the callbacks show and dismiss
     * the blocking dialog around the response.
     */
    void sendHttpRequest(String URL) {
// Create AsyncHttpClient
        AsyncHttpClient client = new AsyncHttpClient();
        Log.d("RequestedURL", "" + URL);
// Send Get Request With AsyncHttpClient
        client.get(URL, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                onPreExecute();
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded as UTF-8 before it is parsed as a JSON object.
                    String decode_String = new String(responseBody, "UTF-8");
                    Log.e("Convert ", "decode : " + decode_String);
                    onPostExecute(new JSONObject(decode_String));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                }
            }

            // On a failed request the dialog is dismissed and the list is left unchanged.
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The current status is read once at the start; the like branch changes this object and
        // stores it back.
        GSTextStatus status = arrayListSMS.get(position);
        switch (v.getId()) {

            case R.id.ibtnpriv:
                // Keeps the first status from stepping below index 0.
                if (position > 0) {
                    mViewPager.setCurrentItem(position - 1);
                    UIUpdate(arrayListSMS.get(position));
                }


                break;
            case R.id.ibtnfavourite:

                break;
            case R.id.ibtnnext:
                if (position <= arrayListSMS.size() - 1) {
                    mViewPager.setCurrentItem(position + 1);
                    UIUpdate(arrayListSMS.get(position));
                }

                break;
            case R.id.ibtnlike:
                // A like is kept in SessionManager as an int under "LIKED" plus the status id: 0
                // means not liked, 1 means liked.
                if (sessionManager.getIntPreferences("LIKED" + status.getId(), 0) == 0) {
                    ibtnlike.setImageResource(R.drawable.ic_liked);
                    sessionManager.setIntPreferences("LIKED" + status.getId(), 1);
                    // Liking loads the viewstatus URL in an off-screen WebView, which sends the
                    // request and ignores the response.
                    WebView webView = new WebView(getApplicationContext());
                    webView.loadUrl("http://status-api.example/statusapp/api/api.php?req=viewstatus&id=" + status.getId());
                    // The count shown and stored is the status's view value plus one; for example,
                    // "12" becomes "13 likes". A view value that is not numeric makes parseInt
                    // throw NumberFormatException.
                    txtlike.setText(Integer.parseInt(status.getView()) + 1 + " likes");
                    Toast toast = Toast.makeText(getApplicationContext(), "Thanks for Liked this Status", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    status.setView("" + (Integer.parseInt(status.getView()) + 1));
                    arrayListSMS.set(position, status);
                } else {
                    // Unliking only lowers the local count and the stored flag; no request is
                    // sent.
                    sessionManager.setIntPreferences("LIKED" + status.getId(), 0);
                    ibtnlike.setImageResource(R.drawable.ic_like);
                    txtlike.setText(Integer.parseInt(status.getView()) - 1 + " likes");
                    status.setView("" + (Integer.parseInt(status.getView()) - 1));
                    arrayListSMS.set(position, status);
                }
                // setLike reads back the flag just written, so the icon matches the stored state.
                setLike(status.getId());

                break;
            case R.id.ibtnengigernalshare:

                // The status is stored as HTML; putting it through Html.fromHtml in a TextView
                // yields plain text for the share.
                TextView tSMS = new TextView(this);
                tSMS.setText(Html.fromHtml(arrayListSMS.get(position).getTextstatus()));
                Intent normalIntent = new Intent();
                normalIntent.setAction(Intent.ACTION_SEND);
                normalIntent.putExtra(Intent.EXTRA_TEXT, tSMS.getText().toString());
                normalIntent.setType("text/plain");
                startActivity(Intent.createChooser(normalIntent, "Share via"));
                try {
                    // The share is reported to the API whether or not the user finishes it in the
                    // chooser.
                    serverRequestVideoView("http://status-api.example/statusapp/api/api.php?req=sharestatus&statustype=textstatus&id=" + arrayListSMS.get(position).getId());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }


                break;
            case R.id.ibtnengwhatsup:
                TextView wSMS = new TextView(this);
                wSMS.setText(Html.fromHtml(arrayListSMS.get(position).getTextstatus()));
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, wSMS.getText().toString());
                sendIntent.setType("text/plain");
                // setPackage limits the intent to one app; when that app is missing, startActivity
                // throws ActivityNotFoundException and a toast is shown instead.
                sendIntent.setPackage("com.whatsapp");
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_LONG).show();
                }
                try {
                    serverRequestVideoView("http://status-api.example/statusapp/api/api.php?req=sharestatus&statustype=textstatus&id=" + arrayListSMS.get(position).getId());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                break;
            case R.id.ibtnengimessanger:
                // for facebook messanger
                TextView mSMS = new TextView(this);
                mSMS.setText(Html.fromHtml(arrayListSMS.get(position).getTextstatus()));
                Intent mIntent = new Intent();
                mIntent.setAction(Intent.ACTION_SEND);
                mIntent.putExtra(Intent.EXTRA_TEXT, mSMS.getText().toString());
                mIntent.setType("text/plain");
                mIntent.setPackage("com.facebook.orca");
                try {
                    startActivity(mIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
                }
                try {
                    serverRequestVideoView("http://status-api.example/statusapp/api/api.php?req=sharestatus&statustype=textstatus&id=" + arrayListSMS.get(position).getId());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                break;
            case R.id.ibtnengcopy:

                TextView cSMS = new TextView(this);
                cSMS.setText(Html.fromHtml(arrayListSMS.get(position).getTextstatus()));

                // Below Honeycomb only the older text clipboard API exists, so plain text is
                // copied; newer versions copy the Spanned from fromHtml as a ClipData.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(cSMS.getText().toString());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("label", Html.fromHtml(arrayListSMS.get(position).getTextstatus()));
                    clipboard.setPrimaryClip(clip);
                }
                Toast toast = Toast.makeText(getApplicationContext(), "Copied Status Succesfully", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                try {
                    serverRequestVideoView("http://status-api.example/statusapp/api/api.php?req=sharestatus&statustype=textstatus&id=" + arrayListSMS.get(position).getId());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                break;
            // This is the last case, so it needs no break.
            case R.id.ibthike:
                // for hike messenger
                TextView hSMS = new TextView(this);
                hSMS.setText(Html.fromHtml(arrayListSMS.get(position).getTextstatus()));
                Intent hIntent = new Intent();
                hIntent.setAction(Intent.ACTION_SEND);
                hIntent.putExtra(Intent.EXTRA_TEXT, hSMS.getText().toString());
                hIntent.setType("text/plain");
                hIntent.setPackage("com.bsb.hike");
                try {
                    startActivity(hIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Please Install Hike Messenger", Toast.LENGTH_LONG).show();
                }
                try {
                    serverRequestVideoView("http://status-api.example/statusapp/api/api.php?req=sharestatus&statustype=textstatus&id=" + arrayListSMS.get(position).getId());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

        }
    }

    /**
     * Shows the total record count, the status's s_count as its number and its like count, then
     * sets the like icon from the stored flag.
     */
    void UIUpdate(GSTextStatus status) {
        txttotal.setText(total_rec + "");

        txtpos.setText(status.getS_count() + "");
        txtlike.setText(status.getView() + " Liked");
        setLike(status.getId());
        setFavouriteIcon(status.getId());
        Log.d("page", "page :" + page);
        Log.d("page", "limit :" + limit);
        Log.d("page : ", "position" + position);
    }

    void setFavouriteIcon(String statusID) {
    }

    /**
     * Chooses the like icon from the stored flag; a status with no stored entry reads as 0 and
     * shows as not liked.
     */
    void setLike(String statusID) {

        if (sessionManager.getIntPreferences("LIKED" + statusID, 0) == 0) {
            ibtnlike.setImageResource(R.drawable.ic_like);
        } else {
            ibtnlike.setImageResource(R.drawable.ic_liked);
        }
    }

    /**
     * Reads the "THEME" int from the "VALUES" preferences, with 3 when it is unset, and passes it
     * to MYPlayerUtility.settingTheme.
     */
    public void theme() {
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(this, theme);
    }

    /**
     * Sends a request through RequestHandlerUpdate and only logs the response; the "sucess" value
     * is read but not used, and a JSONException is only printed.
     */
    public void serverRequestVideoView(final String url) throws Throwable {
        try {
            if (url != "") {
                Helper.getInstance().customeLog("REGISTER", url);
                // With no network the request is skipped and not retried later.
                if (Helper.isNetworkAvailable(SingleTextStatusView.this)) {
                    RequestHandlerUpdate.getInstance().makeRequest(url,  new RequestListenerUpdate() {


                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                            try {
                                Helper.getInstance().customeLog("Res ", "Data" + result.toString());


                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }

                            if (result.toString() != "") {
                                try {
                                    result.getString("sucess");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }


                        }
                    });
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
