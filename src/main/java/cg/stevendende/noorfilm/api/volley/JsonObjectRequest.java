/*
 * A Volley request that issues a GET to the given URL and delivers the body as a JSONObject.
 * Volley calls parseNetworkResponse off the main thread, where the bytes are decoded with the
 * charset named in the response headers. A decoding or JSON syntax failure becomes a ParseError
 * routed to the error listener. On success, deliverResponse later passes the parsed object to the
 * stored listener.
 */
package cg.stevendende.noorfilm.api.volley;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends Request<JSONObject> {
/**
 * Kept for deliverResponse, which calls it without a null check, so a null listener fails only
 * when a response arrives.
 */
private Response.Listener<JSONObject> listener;
    private Map<String,String> params;

    public JsonObjectRequest(String url, Map<String,String> params,
            Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        // 0 is the GET method
        super(0, url, errorListener);
        this.listener = reponseListener;
        this.params = params;
    }

     @Override
 protected Map<String,String> getParams()
 {
         return params;
     }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // parseCacheHeaders turns the response's cache headers into the entry Volley stores,
            // so later identical requests can be served from cache.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
