/*
 * Fetches a URL, reads its whole body as UTF-8 and parses it as a JSON array or object. An I/O or
 * parse error is printed and turned into an empty array or object, so to callers a failure and an
 * empty answer look alike.
 */
package com.project.friendnow;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    public JSONArray getJSON(URL url) {
        try {
            return new JSONArray(get(url));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    public JSONObject getJSONObj(URL url) {
        try {
            return new JSONObject(get(url));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    private String get(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one token. An empty body has
            // no token and gives "", which both JSON constructors reject.
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } finally {
            connection.disconnect();
        }
    }
}
