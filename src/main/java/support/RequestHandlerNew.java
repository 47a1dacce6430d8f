/*
 * Sends GET requests through one shared AsyncHttpClient held by a lazily created singleton. The
 * body reaches a RequestListenerNew as a JSONObject. Transport errors and bodies that are not
 * valid JSON both go to the listener's onFailure.
 */
package support;

import android.text.Html;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHandlerNew {
    private AsyncHttpClient client = new AsyncHttpClient();
    private static RequestHandlerNew instance = null;

    private RequestHandlerNew() {
    }

    public static RequestHandlerNew getInstance() {
        if (instance == null) {
            instance = new RequestHandlerNew();
        }
        return instance;
    }

    public void makeRequest(String url, final RequestListenerNew listener) {
        // The timeout is set on the shared client on every call; 120000 ms is two minutes.
        client.setTimeout(120000);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                JSONObject jsonObject;
                try {
                    // The body is decoded as UTF-8, then run through Html.fromHtml to unescape
                    // entities, which also drops markup. The listener hears onSuccess only when
                    // the result parses as JSON, else onFailure.
                    jsonObject = new JSONObject(Html.fromHtml(new String(response, "UTF-8")).toString());
                    listener.onSuccess(statusCode, headers, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(statusCode, headers, e);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                // Network errors, and status codes the library treats as errors, reach onFailure
                // with the library's throwable.
                listener.onFailure(statusCode, headers, throwable);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }
}
