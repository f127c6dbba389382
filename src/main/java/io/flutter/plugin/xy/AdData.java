/*
 * Parses an ad payload string into a JSON object; malformed text throws JSONException.
 */
package io.flutter.plugin.xy;

import org.json.JSONException;
import org.json.JSONObject;

public class AdData {
    public final JSONObject json;

    public AdData(String data) throws JSONException {
        this.json = new JSONObject(data);
    }
}
