/*
 * Lists other apps fetched from the moreapp API and opens each app's store page from its row.
 * onCreate applies the saved theme, checks connectivity and sets up the RecyclerView with a
 * DataAdapter over arrayMoreApps. It then calls HTTPRequest, whose success handler parses the JSON
 * data array into GSMoreApp entries in that same list and notifies the adapter. The progress bar
 * is shown when the request starts and hidden on both success and failure.
 */
package com.elneVio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import support.MYPlayerUtility;

public class MoreAppActivity extends AppCompatActivity {


    /**
     * The same list object is handed to DataAdapter, so entries added in HTTPRequest show once
     * notifyDataSetChanged is called.
     */
    private ArrayList<GSMoreApp> arrayMoreApps;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerViewMoreApp;

    private ProgressBar progress;
    private SharedPreferences sharedPreferences;
    private int theme;
    private String tag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme();

        setContentView(R.layout.activity_more_app);
        setSupportActionBar(findViewById(R.id.toolbar));


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setTitle("More apps");

        progress = findViewById(R.id.progressBar);
        recyclerViewMoreApp = findViewById(R.id.recyclerViewMoreApp);

        // When offline, the activity shows a toast and calls finish().
        if (!isOnline()) {
            Toast.makeText(this, "No network connection.", Toast.LENGTH_SHORT).show();
            finish();
        }


        recyclerViewMoreApp.setVisibility(View.VISIBLE);
        recyclerViewMoreApp.setHasFixedSize(true);
        recyclerViewMoreApp.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        arrayMoreApps = new ArrayList<GSMoreApp>();
        adapter = new DataAdapter(arrayMoreApps);
        recyclerViewMoreApp.setAdapter(adapter);
        HTTPRequest("http://media.example/app/api/api.php?req=moreapp");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the activity; every item is then passed to the default
        // handling as well.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a GET using a new AsyncHttpClient on each call; the handler callbacks update the
     * progress bar and the shared list.
     */
    void HTTPRequest(String url) {
        AsyncHttpClient client = new AsyncHttpClient();


        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                progress.setVisibility(View.GONE);
                try {
                    // The body is decoded as UTF-8. A JSON error, such as a missing data array,
                    // falls to the catch below, which still notifies the adapter.
                    String s = new String(responseBody, "UTF-8");
                    try {
                        JSONObject parentObject = new JSONObject(s);
                        JSONArray parentArray = parentObject.getJSONArray("data");

                        // getString throws when an entry lacks any key, which ends parsing at that
                        // entry; the entries before it are still shown.
                        for (int i = 0; i < parentArray.length(); i++) {
                            JSONObject finalObject = parentArray.getJSONObject(i);
                            // The constructor takes name, url, package, rate, devname, size and
                            // img in that order; the JSON key package fills packageName.
                            arrayMoreApps.add(new GSMoreApp(finalObject.getString("name"),
                                    finalObject.getString("url"),
                                    finalObject.getString("package"),
                                    finalObject.getString("rate"),
                                    finalObject.getString("devname"),
                                    finalObject.getString("size"),
                                    finalObject.getString("img")
                            ));

                        }

                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onRetry(int retryNo) {
                // called when request is retried

            }

            // On failure only the progress bar is hidden; the list stays empty and no message is
            // shown.
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns true for a network that is connected or still connecting, and false when no active
     * network is reported.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Reads THEME from the VALUES preferences, using 3 if it was never saved, and passes it to
     * MYPlayerUtility; onCreate calls this before setContentView.
     */
    public void theme() {

        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);

        MYPlayerUtility.settingTheme(MoreAppActivity.this, theme);

    }

    /**
     * One entry of the data array, with every field kept as the string from the answer. The
     * adapter reads name, devname, size, img and packageName.
     */
    class GSMoreApp {
        String name, url, packageName, rate, devname, size, img;

        public GSMoreApp(String name, String url, String packageName, String rate, String devname, String size, String img) {
            this.name = name;
            this.url = url;
            this.packageName = packageName;
            this.rate = rate;
            this.devname = devname;
            this.size = size;
            this.img = img;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public String getDevname() {
            return devname;
        }

        public void setDevname(String devname) {
            this.devname = devname;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }

    /**
     * Binds GSMoreApp entries to item_more_app_list rows. It keeps the list it was given rather
     * than a copy, so changes to arrayMoreApps show after notifyDataSetChanged.
     */
    public class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {


        private ArrayList<GSMoreApp> moreApp;

        public DataAdapter(ArrayList<GSMoreApp> moreApp) {
            this.moreApp = moreApp;
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imgIcon;
            private TextView txtAppName, txtCompanyName, txtSizeAndRate;
            Button button3;

            public ViewHolder(View v) {
                super(v);

                imgIcon = v.findViewById(R.id.imgIcon);
                txtAppName = v.findViewById(R.id.txtAppName);
                txtCompanyName = v.findViewById(R.id.txtCompanyName);
                txtSizeAndRate = v.findViewById(R.id.txtSizeAndRate);
                button3 = v.findViewById(R.id.button3);


            }
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int
                viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_more_app_list, parent, false);

            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // position indexes the shared list directly, and the size string goes into
            // txtSizeAndRate as is.
            final GSMoreApp gsMoreApp = moreApp.get(position);
            holder.txtAppName.setText(gsMoreApp.getName());
            holder.txtCompanyName.setText(gsMoreApp.getDevname());
            holder.txtSizeAndRate.setText(gsMoreApp.getSize());

            // Picasso loads the icon from the img address into the row's ImageView and shows a
            // dark placeholder colour until the image arrives.
            Picasso.get()
                    .load(gsMoreApp.getImg())
                    .placeholder(R.color.cardview_dark_background)
                    .into(holder.imgIcon);


            holder.button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + gsMoreApp.getPackageName())));
                }
            });

        }

        @Override
        public int getItemCount() {
            return moreApp.size();
        }
    }


}
