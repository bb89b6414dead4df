// Stand-in for the iFlytek speech demo's JsonParser helper: reads the text out of a dictation
// result in iat JSON form.
package com.iflytek.speech.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Joins the first candidate word of each "ws" entry, e.g. {"ws":[{"cw":[{"w":"a"}]},
     * {"cw":[{"w":"b"}]}]} gives "ab". Text that is not such JSON gives what was read before it.
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            // keep what was read
        }
        return text.toString();
    }
}
