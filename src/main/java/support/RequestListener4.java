package support;

import cz.msebera.android.httpclient.Header;

/**
 * Gets the body as decoded text; anything it throws is caught and printed by
 * RequestHandlerUpdate4.
 */
public interface RequestListener4 {
    void onSuccess(int statusCode, Header[] headers, String response) throws Throwable;
}
