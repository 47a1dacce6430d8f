package support;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Gets the parsed body; anything it throws is caught and printed by RequestHandlerUpdate.
 */
public interface RequestListenerUpdate {
    void onSuccess(int statusCode, Header[] headers, JSONObject response) throws Throwable;
}
