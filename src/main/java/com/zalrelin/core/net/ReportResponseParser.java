/*
 * Turns the decrypted report response into a list of FantasyModel. It parses the bytes as a JSON
 * object and passes that object to JsonModelFactory.fromJson. Any JSONException, including one
 * from text that is not a JSON object, makes it return null.
 */
package com.zalrelin.core.net;

import android.content.Context;

import com.zalrelin.core.JsonModelFactory;
import com.zalrelin.core.dao.FantasyModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportResponseParser extends FantasyResponseParser<List<FantasyModel>> {

    public static final String TAG = "Fantasy.ReportResponse";
    public static final boolean DEBUG = false;

    public ReportResponseParser(Context context) {
        super(context);
    }

    @Override
    public List<FantasyModel> parse(byte[] bytes) {
        try{
            // new String(bytes) decodes with the default charset.
            String result = new String(bytes);
            JSONObject jsonObject = new JSONObject(result);
            return JsonModelFactory.fromJson(jsonObject);
        } catch(JSONException e) {

        }

        return null;
    }

}
