/*
 * Fetches a URL with an HTTP POST that has no body and parses the response as a JSON object. Each
 * of the three stages catches and logs its own failure. So the method returns null rather than
 * throwing when the connection, the read or the parse fails.
 */
package obmelia.apps;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONfunctions {

    public static JSONObject getJSONfromURL(String url){

        InputStream is = null;

        // http post
        try{
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        }catch(Exception e){
            Log.e("log_tag", "Error in http connection " + e.toString());
        }

        // convert response to string
        String result= "";
        try{
            // Decodes as ISO-8859-1 with an 8-character buffer. If the connection failed, is is
            // null and this throws into the catch, which leaves result empty.
            BufferedReader reader = new BufferedReader( new InputStreamReader(is, "iso-8859-1"), 8);
            StringBuilder  sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)  sb.append(line + "\n");
            is.close();
            result = sb.toString();
        } catch( Exception e ) {
            Log.e("log_tag", "Error converting result " + e.toString());
        }

        // try parse the string to a JSON object
        JSONObject o = null;
        try{
            // An empty or non-object result fails to parse here, which leaves o null.
            o = new JSONObject(result);
        }catch(JSONException e){
            Log.e("log_tag", "Error parsing data "+e.toString());
        }

        return o;
    }
}
