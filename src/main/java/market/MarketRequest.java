/*
 * Turns the bytes of a market page into a String and passes it, or the error, to the listeners
 * given at construction.
 */
package market;

import http.Header;
import http.HttpException;
import http.Request;
import http.Response;

import java.io.UnsupportedEncodingException;

/**
 * GET of one market page; the listener gets the page as text (charset from Content-Type, else UTF-8).
 */
public class MarketRequest extends Request<String> {

    public final Response.Listener<String> listener;
    public final Response.ErrorListener errorListener;

    public MarketRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url);
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public String parseResponse(Response response) throws HttpException {
        String charset = "UTF-8";
        // The loop does not stop at a match, so the last Content-Type header with a charset wins;
        // for example, "text/html; charset=GBK" gives GBK.
        for (Header header : response.headers) {
            int i = header.getValue().toLowerCase().indexOf("charset=");
            if ("Content-Type".equalsIgnoreCase(header.getName()) && i != -1) {
                charset = header.getValue().substring(i + "charset=".length()).trim();
            }
        }
        try {
            // A charset name Java does not know becomes an HttpException, which the queue passes
            // to deliverError.
            return new String(response.data, charset);
        } catch (UnsupportedEncodingException e) {
            throw new HttpException(e);
        }
    }

    @Override
    public void deliverResponse(String result) {
        listener.onResponse(result);
    }

    @Override
    public void deliverError(HttpException error) {
        errorListener.onErrorResponse(error);
    }
}
