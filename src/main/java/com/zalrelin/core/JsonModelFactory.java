/*
 * Converts between FantasyModel lists and a JSON object whose "results" array holds entries with
 * f_id, d_id, optional status and optional upl_time. fromJson keeps each entry's status when
 * present, while fromJsonAll forces status 1. Both return null rather than a partial list if any
 * entry is malformed. toJsonObj performs the reverse mapping for f_id, d_id and status only.
 */
package com.zalrelin.core;

import android.annotation.SuppressLint;

import com.zalrelin.core.dao.FantasyModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据转换工厂
 */
@SuppressLint("LongLogTag")
public class JsonModelFactory {

    public static final String TAG = "Fantasy.JsonModelFactory";

    /**
     * A missing "results" key, or any entry lacking f_id or d_id, raises JSONException and makes
     * the whole call return null; an empty array gives an empty list.
     */
    public static List<FantasyModel> fromJson(JSONObject object) {
        try {
            List<FantasyModel> models = new ArrayList<>();
            JSONArray array = object.getJSONArray("results");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject e = array.getJSONObject(i);
                String fId = e.getString("f_id");
                String dId = e.getString("d_id");
                FantasyModel fModel = new FantasyModel(fId, dId);
                // Without a "status" key, the model keeps the status set by the two-argument
                // constructor.
                if (e.has("status")) {
                    fModel.status = e.getInt("status");
                }
                if (e.has("upl_time")) {
                    fModel.uploadTime = e.getLong("upl_time");
                }
                models.add(fModel);
            }
            return models;
        } catch (JSONException e) {
            //ignore
        }
        return null;
    }

    public static List<FantasyModel> fromJsonAll(JSONObject object) {
        try {
            List<FantasyModel> models = new ArrayList<>();
            JSONArray array = object.getJSONArray("results");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject e = array.getJSONObject(i);
                String fId = e.getString("f_id");
                String dId = e.getString("d_id");
                FantasyModel fModel = new FantasyModel(fId, dId);
                // Any "status" in the asset is ignored here.
                fModel.status = 1;
                if (e.has("upl_time")) {
                    fModel.uploadTime = e.getLong("upl_time");
                }
                models.add(fModel);
            }
            return models;
        } catch (JSONException e) {
            //ignore
        }
        return null;
    }


    /**
     * Throws on null input; an empty list produces {"results": []}. uploadTime is not written, so
     * a round trip through fromJson leaves it at its default.
     */
    public static JSONObject toJsonObj(List<FantasyModel> list) {
        if (list == null) {
            throw new IllegalStateException("toJsonObj is NULL.");
        }
        JSONObject jsonObj = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (FantasyModel e : list) {
                JSONObject item = new JSONObject();
                item.put("f_id", e.featureId);
                item.put("d_id", e.dataId);
                item.put("status", e.status);
                array.put(item);
            }
            jsonObj.put("results", array);
        } catch (JSONException e) {
            //ignore
        }
        return jsonObj;
    }


}
