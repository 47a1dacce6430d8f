package support;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public interface RequestListenerNew {
    /**
     * Called only when the body parsed as a JSON object. It cannot throw checked exceptions.
     */
    void onSuccess(int statusCode, Header[] headers, JSONObject response);

    /**
     * Called when the request fails, or its body does not parse as a JSON object.
     */
    void onFailure(int statusCode, Header[] headers, Throwable error);
}
