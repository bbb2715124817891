package cg.stevendende.noorfilm.api.volley;

import com.a.a.a.e;
import com.a.a.i;
import com.a.a.k;
import com.a.a.l;
import com.a.a.n;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends l<JSONObject> {
private n.b<JSONObject> listener;
    private Map<String,String> params;

    public JsonObjectRequest(String url, Map<String,String> params,
            n.b<JSONObject> reponseListener, n.a_2 errorListener) {
        // 0 is the GET method
        super(0, url, errorListener);
        this.listener = reponseListener;
        this.params = params;
    }

     @Override
 protected Map<String,String> a()
 {
         // Returns the map given to the constructor unchanged, which may be null.
         return params;
     }

    @Override
    protected void a(JSONObject response) {
        listener.a(response);
    }
    @Override
    protected n<JSONObject> a(i response) {
        try {
            // The body bytes are decoded with the charset taken from the response, then parsed as
            // JSON.
            String jsonString = new String(response.b,
                    e.a(response.c));
            return n.a(new JSONObject(jsonString),
                    e.a(response));
        } catch (UnsupportedEncodingException e) {
            // Encoding and JSON failures are wrapped and returned as the result rather than
            // thrown.
            return n.a(new k(e));
        } catch (JSONException je) {
            return n.a(new k(je));
        }
    }
}
