/*
 * Implements IFantasyStorage by routing item records to FantasyDao and single settings (policy
 * agreement, country code, region, version) to FantasyPref keys. Every item write through this
 * class stamps the model with the current time in seconds and resets hasUpload to 0. Reads return
 * DAO results directly, except getItemStatus, which reports -1 when no record exists or the query
 * throws. setFantasyVersion also records the version as an item row on a background thread.
 */
package com.zalrelin.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.zalrelin.core.cache.WebPageConfigManager;
import com.zalrelin.core.dao.FantasyDao;
import com.zalrelin.core.dao.FantasyModel;

import java.util.List;

import org.obvabex.common.thread.ThreadPool;
import org.obvabex.common.utils.CountryCodeUtil;
import org.obvabex.common.utils.FantasyPref;

@SuppressLint("LongLogTag")
public class FantasyStorageImpl implements IFantasyStorage {

    public static final boolean DEBUG = false;
    public static final String TAG = "Fantasy.FantasyStorageImpl";

    public static final byte[] sPrivacyLock = new byte[0];
    /**
     * data operation
     */
    public FantasyDao fantasyDao = new FantasyDao();


    /**
     * Returns -1 both for an absent record and for a failed query, so callers cannot tell the two
     * apart.
     */
    @Override
    public int getItemStatus(String fId, String dId) {
        //默认-1 未知
        int rs = -1;
        try {
            FantasyModel fantasyModel = fantasyDao.queryDataItem(fId, dId);
            if (fantasyModel != null) {
                rs = fantasyModel.status;
            }
        } catch (Exception e) {
            //ignore
        }
        return rs;
    }

    @Override
    public void setItemStatus(String fId, String dId, int status) {
        //存储状态(确保状态一置性)
        FantasyModel fantasyModel = new FantasyModel(fId, dId, status);
        // Seconds, not milliseconds; batchSetItemsStatus and setFantasyVersion use the same unit.
        long currentTime = System.currentTimeMillis() / 1000;
        fantasyModel.updateTime = currentTime;
        // Resetting to 0 on every write means even an unchanged status is treated as not yet
        // uploaded.
        fantasyModel.hasUpload = 0;
        fantasyDao.insertOrUpdateItem(fantasyModel);
    }

    @Override
    public void setFantasyPolicyAgree(String host, boolean isAgree) {
        // Returns without writing when the host has no configured preference key.
        Context context = FantasyCore.getContext();
        String key = WebPageConfigManager.getAgreePrefKey(host);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        FantasyPref.setBoolean(context, key, isAgree);
    }

    @Override
    public boolean getFantasyPolicyAgree() {
        // The stored value is a string; Boolean.valueOf yields true only for "true", ignoring
        // case, so a missing key falls back to "false" and anything else reads as false.
        String agree = FantasyPref.SharePrefLocal.getString(FantasyCore.getContext(), "p_k_fan_ag",
                String.valueOf(false));
        return Boolean.valueOf(agree);
    }

    @Override
    public void setFantasyPolicyAgree(boolean isAgree) {
        //1 为默认节点
        setFantasyPolicyAgree("1", isAgree);
    }

    @Override
    public void clearItemsStatus() {
        fantasyDao.deleteAll();
    }

    @Override
    public void batchSetItemsStatus(List<FantasyModel> array) {
        // Mutates the caller's models in place before the batch write; the timestamp is read per
        // item, so items in one batch can differ by a second. A null list throws.
        for (FantasyModel fantasyModel : array) {
            long currentTime = System.currentTimeMillis() / 1000;
            fantasyModel.updateTime = currentTime;
            fantasyModel.hasUpload = 0;
        }
        fantasyDao.batchInsertOrUpdateDataItems(array);
    }

    @Override
    public List<FantasyModel> getStatus(List<Pair<String, String>> keys) {
        return fantasyDao.queryItemsStatus(keys);
    }

    @Override
    public void updateUploadTimes(List<FantasyModel> array) {
        fantasyDao.batchUpdateItemsUploadTime(array);
    }

    @Override
    public List<FantasyModel> getItemsNotUpload() {
        return fantasyDao.queryItemsNotUpload();
    }

    @Override
    public List<FantasyModel> getAllItems() {
        return fantasyDao.getAll();
    }

    @Override
    public List<FantasyModel> getRejectItems() {
        return fantasyDao.getRejectItems();
    }

    /**
     * 1. SharePrefs
     * 2. MCC
     * 3. Locale
     *
     * @return String
     */
    @Override
    public String getCountryCode() {
        Context context = FantasyCore.getContext();
        // Lookup order: saved preference, then the MCC-derived code, then the device locale. The
        // first non-empty value wins.
        String countryCode = FantasyPref.SharePrefLocal.getString(context, "p_k_c_co", "");
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }

        countryCode = CountryCodeUtil.getMccCountryCode(context);
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }

        if (TextUtils.isEmpty(countryCode)) {
            return CountryCodeUtil.getLocalCountryCode(context); // 不一定所有国家Mcc和Mnc都能查询的到
        }
        return countryCode;
    }

    @Override
    public void setCountryCode(String countryCode) {
        // Empty or null codes are ignored; stored codes are lowercased, so a value returned from
        // the preference is lowercase.
        if (!TextUtils.isEmpty(countryCode)) {
            countryCode = countryCode.toLowerCase();
            FantasyPref.setString(FantasyCore.getContext(), "p_k_c_co", countryCode);
        }
    }

    @Override
    public void setFantasyVersion(final int version) {
        // The preference is written synchronously, while the matching item row is written later on
        // the shared thread pool, so the two can briefly disagree.
        FantasyPref.setInt(FantasyCore.getContext(), "p_k_fan_ver", version);
        ThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                //存储状态(确保状态一置性)
                FantasyModel fantasyModel = new FantasyModel("FDS_1001", "DMS_" + version);
                fantasyModel.status = 1;
                long currentTime = System.currentTimeMillis() / 1000;
                fantasyModel.updateTime = currentTime;
                fantasyModel.hasUpload = 0;
                fantasyDao.insertOrUpdateItem(fantasyModel);
            }
        });
    }

    @Override
    public int getFantasyVersion(Context context) {
        // Defaults to 0 when no version has been saved.
        return FantasyPref.getInt(context, "p_k_fan_ver", 0);
    }

    @Override
    public String getCountryRegion() {
        // Returns an empty string when no region has been set.
        return FantasyPref.getString(FantasyCore.getContext(), "p_k_fan_region", "");
    }

    @Override
    public void setCountryRegion(String code) {
        FantasyPref.setString(FantasyCore.getContext(), "p_k_fan_region", code);
    }


    @Override
    public boolean getAccountPrivacyAgree() {
        return FantasyPref.getBoolean(FantasyCore.getContext(), "p_k_account_ag", false);
    }

    @Override
    public void deleteAll() {
        fantasyDao.deleteAll();
    }
}
