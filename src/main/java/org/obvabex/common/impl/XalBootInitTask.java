/*
 * Runs boot setup in the persistent process. On the first boot it copies values from several
 * legacy SharedPreferences files into RegistrationHelper storage, and then it records install and
 * upgrade version data. A stored flag, written after the import returns, keeps the import from
 * running again. recordVersionInfo runs on every boot: it detects version changes, writes stored
 * tags back, asks for a client id and, when a key is absent, saves the channel id from the APK.
 * importedLegacyData tells the caller whether any legacy file held data.
 */
package org.obvabex.common.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 常驻进程启动时：首次运行导入旧版偏好数据，并记录版本信息
 */
public final class XalBootInitTask {

    /**
     * Set only when at least one of the three legacy files has entries; it stays false on later
     * boots, because the import is skipped then.
     */
    public boolean importedLegacyData = false;

    public void performBootInit() {
        // Other processes skip everything, so migration and version records are written only from
        // the persistent process.
        if (BaseXalContext.isPersistProcess()) {
            long importOldDataSucc = RegistrationHelper.getLong("arf_import_old_data_succ", 0L);
            if (importOldDataSucc != 0L) {
                recordVersionInfo();
            } else {
                // The flag is written only after the import returns, so an exception mid-import
                // lets it run again on the next boot; recordVersionInfo runs in both branches.
                importLegacyPreferences();
                RegistrationHelper.putLong("arf_import_old_data_succ", 1L);
                recordVersionInfo();
            }
        }
    }

    ///////////////////////// private /////////////////////////

    private void recordVersionInfo() {
        // A stored value of 0 is taken to mean nothing has been recorded yet.
        long spFirstVersionCode = RegistrationHelper.getLong("", 0L);
        long spVersionCode = BaseXalContext.getVersionCode();
        // First record: the current version code goes under all three version keys, and both
        // first-use time keys get the current time.
        if (spFirstVersionCode == 0L) {
            // 首次记录版本信息
            RegistrationHelper.putLong("", spVersionCode);
            RegistrationHelper.putLong("", spVersionCode);
            RegistrationHelper.putLong("sp_last_last_update_ins_vc", spVersionCode);
            RegistrationHelper.putLong("key_first_use_a_l_time", System.currentTimeMillis());
            RegistrationHelper.putLong("key_u_first_use_a_l_time", System.currentTimeMillis());
        } else if (spFirstVersionCode != spVersionCode) {
            // 版本号改变，认为是升级，记录在上次升级前的versioncode
            RegistrationHelper.putLong("", spVersionCode);
            // On a change, the previously stored code becomes sp_last_last_update_ins_vc and the
            // upgrade time is reset. For example, stored 5 and current 6 writes 6 and sets
            // sp_last_last_update_ins_vc to 5; an equal code writes nothing.
            RegistrationHelper.putLong("sp_last_last_update_ins_vc", spFirstVersionCode);
            RegistrationHelper.putLong("key_u_first_use_a_l_time", System.currentTimeMillis());
        }

        // Stored tags are written straight back, but only when non-empty.
        List<String> tags = RegistrationHelper.getTags();
        if (tags != null && !tags.isEmpty()) {
            RegistrationHelper.saveTags(tags);
        }
        // Called for its effect only; the return value is dropped.
        RegistrationHelper.getGeneratedClientId("");
        // Saves the channel parsed from the APK only when the checked key is absent;
        // getDefaultChannelId gives "" when the APK has none.
        if (!RegistrationHelper.containsKey("")) {
            String channel = MetaInfFileUtil.getDefaultChannelId(BaseXalContext.getContext());
            RegistrationHelper.setChannelId(channel);
        }
        BaseXalContext.getGlobalConfigPropByTest();
    }

    private void importLegacyPreferences() {
        Context context = BaseXalContext.getContext();
        SharedPreferences obvabexPref = context.getSharedPreferences("obvabex", Context.MODE_PRIVATE);
        SharedPreferences neptunePref = context.getSharedPreferences("neptuneplus_pref", Context.MODE_PRIVATE);
        SharedPreferences commonPref = context.getSharedPreferences("", Context.MODE_PRIVATE);

        // When all three files are empty there is nothing to migrate, and importedLegacyData stays
        // false.
        if (obvabexPref.getAll().isEmpty() && neptunePref.getAll().isEmpty() && commonPref.getAll().isEmpty()) {
            return;
        }
        importedLegacyData = true;

        Set<String> removeKeys = new HashSet<>(10);

        // migrate oldCC
        String oldCC = obvabexPref.getString("", "");
        // Each value is migrated only when non-empty; missing or empty entries leave
        // RegistrationHelper untouched.
        if (!TextUtils.isEmpty(oldCC)) {
            RegistrationHelper.getGeneratedClientId(oldCC);
            removeKeys.add("");
        }
        String clientId = commonPref.getString("", "");
        if (!TextUtils.isEmpty(clientId)) {
            RegistrationHelper.setClientId(clientId);
            removeKeys.add("");
        }

        //migrate tlvcc
        String tlvCC = obvabexPref.getString("", "");
        if (!TextUtils.isEmpty(tlvCC)) {
            RegistrationHelper.setTLVClientId(tlvCC);
            removeKeys.add("");
        }

        // migrate channel
        String channel = commonPref.getString("", "");
        // commonPref is checked first; obvabexPref is used only when commonPref has no channel.
        if (TextUtils.isEmpty(channel)) {
            channel = obvabexPref.getString("", "");
        }
        if (!TextUtils.isEmpty(channel)) {
            RegistrationHelper.setChannelId(channel);
            removeKeys.add("");
            removeKeys.add("");
        }

        // migrate version
        long uFirstUseTime = 0L;
        // Version data comes from the first source that has it: neptunePref, then two entries in
        // obvabexPref, then the "default" file. Each later source is read only when every earlier
        // one is empty.
        long dataVersion = neptunePref.getLong("", 0L);
        long storedVersion;
        long lastLastVersion;
        long firstUseTime;
        // neptunePref holds the full set, so all five values are copied as they are.
        if (dataVersion != 0L) {
            storedVersion = neptunePref.getLong("", 0L);
            lastLastVersion = neptunePref.getLong("sp_last_last_update_ins_vc", 0L);
            firstUseTime = neptunePref.getLong("key_first_use_a_l_time", 0L);
            uFirstUseTime = neptunePref.getLong("key_u_first_use_a_l_time", 0L);
        } else {
            dataVersion = obvabexPref.getLong("", 0L);
            // obvabexPref supplies only version codes, so first use becomes now and the upgrade
            // time stays 0.
            if (dataVersion != 0L) {
                firstUseTime = System.currentTimeMillis();
                lastLastVersion = obvabexPref.getLong("sp_last_last_update_ins_vc", 0L);
                storedVersion = dataVersion;
            } else {
                dataVersion = obvabexPref.getLong("sp_last_last_update_ins_vc", 0L);
                // Only the previous version is known here. For example, 7 is used as the previous,
                // stored and data version, and first use is set to now.
                if (dataVersion > 0L) {
                    firstUseTime = System.currentTimeMillis();
                    lastLastVersion = dataVersion;
                    storedVersion = lastLastVersion;
                } else {
                    SharedPreferences defaultPref = context.getSharedPreferences("default", Context.MODE_PRIVATE);
                    long defaultVersion = defaultPref.getLong("", 0L);
                    if (defaultVersion != 0L) {
                        storedVersion = defaultPref.getLong("", defaultVersion);
                        lastLastVersion = defaultPref.getLong("sp_last_last_update_ins_vc", 0L);
                        // Missing time entries in the default file fall back to now, and a missing
                        // stored version falls back to defaultVersion.
                        firstUseTime = defaultPref.getLong("key_first_use_a_l_time", System.currentTimeMillis());
                        uFirstUseTime = defaultPref.getLong("key_u_first_use_a_l_time", System.currentTimeMillis());
                        dataVersion = defaultVersion;
                    } else {
                        // No source had a version, so dataVersion ends as 0 and the block below
                        // writes nothing.
                        lastLastVersion = dataVersion;
                        dataVersion = defaultVersion;
                        firstUseTime = 0L;
                        uFirstUseTime = 0L;
                        storedVersion = 0L;
                    }
                }
            }
        }

        // Written only when some source supplied a version; the values then overwrite any version
        // data already stored.
        if (dataVersion != 0L) {
            RegistrationHelper.putLong("", storedVersion);
            RegistrationHelper.putLong("", dataVersion);
            RegistrationHelper.putLong("sp_last_last_update_ins_vc", lastLastVersion);
            RegistrationHelper.putLong("key_first_use_a_l_time", firstUseTime);
            RegistrationHelper.putLong("key_u_first_use_a_l_time", uFirstUseTime);

            removeKeys.add("");
            removeKeys.add("");
            removeKeys.add("sp_last_last_update_ins_vc");
            removeKeys.add("key_first_use_a_l_time");
            removeKeys.add("key_u_first_use_a_l_time");
        }

        // migrate Referrer
        String referrer = commonPref.getString("", "");
        if (TextUtils.isEmpty(referrer)) {
            // The gp_url entry in obvabexPref is used only when commonPref has no referrer.
            referrer = obvabexPref.getString("gp_url", "");
        }
        if (!TextUtils.isEmpty(referrer)) {
            RegistrationHelper.storeReferrer(referrer);
            removeKeys.add("");
            removeKeys.add("gp_url");
        }

        // neptune plus 接收到的Referrer列表 和 命中次数
        String ReferrerListeString = neptunePref.getString("sp_key_referrer_list", null);
        if (!TextUtils.isEmpty(ReferrerListeString)) {
            // Split on commas and stored one by one; "a,b" stores "a" and then "b".
            String[] referrerList = ReferrerListeString.split(",");
            for (String referState : referrerList) {
                RegistrationHelper.storeReferrer(referState);
            }
            removeKeys.add("sp_key_referrer_list");
        }
        // Both counters are copied whatever their value, so a missing legacy count is written as
        // 0.
        long receiveCount = neptunePref.getLong("pref_key_receiver_referrer_count", 0L);
        RegistrationHelper.putLong("pref_key_receiver_referrer_count", receiveCount);
        removeKeys.add("pref_key_receiver_referrer_count");
        long installCount = neptunePref.getLong("sp_key_intall_referrer_count", 0L);
        RegistrationHelper.putLong("sp_key_intall_referrer_count", installCount);
        removeKeys.add("sp_key_intall_referrer_count");

        // api
        String apiData = neptunePref.getString("sp_key_referrer_api_data", "");
        if (!TextUtils.isEmpty(apiData)) {
            // The click, begin and log times are read only when API data exists; absent times are
            // passed on as 0.
            long clickTime = neptunePref.getLong("sp_key_referrer_api_click_time", 0L);
            long beginTime = neptunePref.getLong("sp_key_referrer_api_begin_time", 0L);
            long logTime = neptunePref.getLong("sp_key_referrer_api_diff_log", 0L);
            RegistrationHelper.saveReferrerApiDetails(apiData, clickTime, beginTime);
            RegistrationHelper.putLong("sp_key_referrer_api_diff_log", logTime);

            removeKeys.add("sp_key_referrer_api_data");
            removeKeys.add("sp_key_referrer_api_click_time");
            removeKeys.add("sp_key_referrer_api_begin_time");
            removeKeys.add("sp_key_referrer_api_diff_log");
        }

        //migrate tags
        Set<String> tags = commonPref.getStringSet("", null);
        if (tags != null && !tags.isEmpty()) {
            // The list follows the set's iteration order, which is not guaranteed to match the
            // order of insertion.
            ArrayList<String> values = new ArrayList<>();
            values.addAll(tags);
            RegistrationHelper.saveTags(values);
            removeKeys.add("");
        }

        //migrate token
        String token = commonPref.getString("", null);
        // Migrated only when non-empty; the null default means a missing token is skipped.
        if (!TextUtils.isEmpty(token)) {
            RegistrationHelper.saveToken(token);
            removeKeys.add("");
        }

        //migrate day
        String oldDay = commonPref.getString("", null);
        if (!TextUtils.isEmpty(oldDay)) {
            // The count is read with getInt from the legacy file and written with putLong, and
            // only when the day string is present.
            int oldDayCount = commonPref.getInt("", 0);
            RegistrationHelper.putString("", oldDay);
            RegistrationHelper.putLong("", oldDayCount);
            removeKeys.add("");
            removeKeys.add("");
        }
    }
}
