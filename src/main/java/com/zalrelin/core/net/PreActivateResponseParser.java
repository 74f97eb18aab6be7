/*
 * Parses the decrypted pre-activation response into a PreActModel. It reads the results object,
 * then its group and country code, its optional strategy and cloud flag, and each entry of its
 * contents array. The content text of every entry is Base64-decoded. Any JSONException discards
 * the whole result and returns null.
 */
package com.zalrelin.core.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("LongLogTag")
public class PreActivateResponseParser extends FantasyResponseParser<PreActModel> {

    public final static String TAG = "Fantasy.PreActivationResponseParser";

    public final static boolean DEBUG = false;

    public PreActivateResponseParser(Context context) {
        super(context);
    }

    @Override
    public PreActModel parse(byte[] response) {
        PreActModel model = null;

        try {
            String result = new String(response);
            JSONObject obj = new JSONObject(result);
            // getJSONObject throws when results is missing, so such a response yields null.
            obj = obj.getJSONObject(NetParams.RESULTS);

            // group, country_code and contents are required; strategy and cloud_flag fall back to
            // 0 through optInt.
            String group = obj.getString(NetParams.GROUP);
            String countryCode = obj.getString(NetParams.COUNTRY_CODE);
            int strategy = obj.optInt("strategy");
            int flag = obj.optInt("cloud_flag");

            JSONArray jsonArray = obj.getJSONArray(NetParams.CONTENTS);

            List<PreActModel.ContentModel> list = new ArrayList<PreActModel.ContentModel>();

            // Every entry needs privacy_url, content, version and type, and one incomplete entry
            // fails the whole parse, not just that entry.
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject item = jsonArray.getJSONObject(i);

                String url = item.getString("privacy_url");
                String content = item.getString("content");
                int version = item.getInt("version");
                byte[] data = Base64.decode(content, Base64.NO_PADDING | Base64.NO_WRAP);
                String type = item.getString("type");
                // new String(data) decodes the bytes with the default charset.
                list.add(new PreActModel.ContentModel(url, new String(data), type, version));
            }

            model = new PreActModel(group, countryCode, strategy, list, flag);

        } catch (JSONException e) {

        }

        return model;
    }

}
