/*
 * Singleton GET helper that passes the raw response body to a RequestListener4 as a UTF-8 string,
 * with no HTML unescaping and no JSON parsing. Unlike the other two handlers it keeps the
 * library's default timeout. Failures reach no callback.
 */
package support;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

public class RequestHandlerUpdate4 {
    private static RequestHandlerUpdate4 instance = null;
    private  AsyncHttpClient client = new AsyncHttpClient();


    /**
     * Protected rather than private, so subclasses can construct it.
     */
    protected RequestHandlerUpdate4() {
        // URLs go out as the callers build them: decoding and encoding them again would turn an
        // encoded "&" or "+" in a search text back into a separator.
        client.setURLEncodingEnabled(false);
    }

    public static RequestHandlerUpdate4 getInstance() {
        if (instance == null) {
            instance = new RequestHandlerUpdate4();
        }
        return instance;
    }

    public void makeRequest(String url, final RequestListener4 listener) {
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try {
                    listener.onSuccess(statusCode, headers, new String(response, "UTF-8"));
                } catch(UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {

            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

}
