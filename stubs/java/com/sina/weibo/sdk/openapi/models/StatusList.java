// Stand-in for the Weibo SDK's status list model.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusList {

    public int total_number;

    /** Reads a list answer's "total_number" (0 when absent); null when the text is no JSON object. */
    public static StatusList parse(String json) {
        if (json == null) return null;
        try {
            StatusList list = new StatusList();
            // Reads only total_number; the SDK also parses the statuses.
            list.total_number = new JSONObject(json).optInt("total_number", 0);
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
