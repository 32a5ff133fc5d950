// Stand-in for the Weibo SDK's status model.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Status {

    public String created_at, text;
    public long id;

    /** Reads one status object; null when the text is not one. */
    public static Status parse(String json) {
        if (json == null) return null;
        try {
            JSONObject o = new JSONObject(json);
            // Reads three fields; the SDK's model reads many more.
            Status s = new Status();
            s.created_at = o.optString("created_at");
            s.id = o.optLong("id");
            s.text = o.optString("text");
            return s;
        } catch (JSONException e) {
            return null;
        }
    }
}
