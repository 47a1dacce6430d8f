/*
 * The same singleton GET helper as RequestHandlerNew, except the listener has only onSuccess. It
 * is called when the body parses as JSON. Every failure, whether a transport error, a bad body or
 * an exception the listener throws, is printed or ignored without telling the caller.
 */
package support;

import android.text.Html;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHandlerUpdate {
    private AsyncHttpClient client = new AsyncHttpClient();
    private static RequestHandlerUpdate instance = null;

    private RequestHandlerUpdate() {
    }

    public static RequestHandlerUpdate getInstance() {
        if (instance == null) {
            instance = new RequestHandlerUpdate();
        }
        return instance;
    }

    public void makeRequest(String url, final RequestListenerUpdate listener) {
        client.setTimeout(120000);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                JSONObject jsonObject;
                try {
                    // Same decoding as RequestHandlerNew: UTF-8, then Html.fromHtml, then JSON
                    // parsing.
                    jsonObject = new JSONObject(Html.fromHtml(new String(response, "UTF-8")).toString());
                    listener.onSuccess(statusCode, headers, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            // Left empty, so a caller waiting on this request gets no callback when it fails.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }
}
