/*
 * Stores and reads consent choices for personalized ads and content, plus a user age. Each read or
 * write goes either to a content provider or to local shared preferences, depending on
 * FantasyPref.hasFantasyProvider. Provider choices are rows keyed by a feature id and a data id:
 * setGoogleAdOption writes them in one batch, and queryDataModels reads the four ad rows back as
 * DataModel objects, which the is...Enable checks scan. Each ad option change ends with an
 * app-local broadcast carrying the data id and status, while sendAgreeBroadcast sends agree or
 * disagree intents separately.
 */
package org.obvabex.common.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FantasyUtils {

    /**
     * Action used by sendAgreeBroadcast when agree is true; the disagree action below is used
     * otherwise.
     */
    public final static String ACTION_AGREE_TRIGGER = "action.fantasy.agree";

    public final static String ACTION_DISAGREE_TRIGGER = "action.fantasy.disagree";

    public final static String TYPE_TERM = "1";

    public static final String EXTRA_TYPE = "extra_type";

    public static final String EXTRA_DATA_ID = "extra_dataid";

    public static final String EXTRA_STATUS = "extra_status";

    public static final String EXTRA_EUROPE = "extra_europe";

    public static final String EXTRA_USER_INTNET = "extra_user_intent";

    /**
     * Action of the broadcast sent after every ad option change, carrying EXTRA_DATA_ID and
     * EXTRA_STATUS.
     */
    public static final String ACTION_GOOGLE_AD_SELECT_OPTION = "fantasy.google.ad.agree";

    /**
     * Value written to the STATUS column; the checks below compare the status with a literal 1,
     * which equals this.
     */
    public static final int STATUS_ENABLE = 1;

    public static final int STATUS_DISABLE = 0;

    /**
     * Attached only to agree broadcasts.
     */
    public static final String EXTRA_OLD_USER = "extra_old_user";

    /**
     * Cache of the age lookup; -1 means not yet read. setUserAgeForGPFamilyPolicy updates it
     * with the stored value.
     */
    public static int cachedUserAge = -1;//avoid using DB or SP too much.

    /**
     * Table layout and selection clauses for the provider; the composite primary key (f_id, d_id)
     * allows one row per feature and data id pair.
     */
    public interface DbConstant {

        /************************ TABLE AND COLUMNS ************************/

        // table name
        String TABLE_DATA = "f_d";

        // table field
        String FEATURE_ID = "f_id";

        String DATA_ID = "d_id";

        String STATUS = "status";

        String UPDATE_TIME = "upd_time";

        String UPLOAD_TIME = "upl_time";

        String EXTRA1 = "extra1";

        String EXTRA2 = "extra2";

        String EXTRA3 = "extra3";

        String HAS_UPLOAD = "has_up";

        // table create
        String CREATE_DATA_TABLE = "CREATE TABLE IF NOT EXISTS " + "f_d" + "("

                                   + "f_id" + " TEXT, "

                                   + "d_id" + " TEXT ,"

                                   + "status" + " INTEGER,"

                                   + "upd_time" + " INTEGER,"

                                   + "upl_time" + " INTEGER,"

                                   + "extra1" + " TEXT,"

                                   + "extra2" + " TEXT, "

                                   + "extra3" + " TEXT, "

                                   + "has_up" + " INTEGER, "

                                   + "PRIMARY KEY(f_id,d_id));";

        /**
         * Takes two bound arguments in order, feature id then data id, as in the delete in
         * setGoogleAdOption.
         */
        String WHERE_SELECT = "f_id = ? AND d_id = ?";

        /**
         * Matches rows whose upload flag is zero or below, such as rows just written by
         * setGoogleAdOption.
         */
        String WHERE_SELECT_NO_UPLOAD = "has_up <= 0 ";

    }

    /**
     * The first four data ids are the only ones queryDataModels reads back.
     */
    public static class FantasyIDs {

        // feature id
        public static final String FEATURE_ID_GOOGLE_AD = "FDS_1001";

        // data id
        public static final String DATA_ID_ALL = "MDS_2001";

        public static final String DATA_ID_PERSONAL_CONTENT = "MDS_2002";

        public static final String DATA_ID_PERSONAL_AD = "MDS_2003";

        public static final String DATA_ID_PERSONAL_NONE = "MDS_2004";

        // no changes
        public static final String UPGRADE_DATA_ID_NOCHANGES = "MDS_2005";

        // takes effect
        public static final String UPGRADE_DATA_ID_CHANGES = "MDS_2006";

        // user doesn't agree to the upgrade
        public static final String UPGRADE_DATA_ID_DONTAGREE = "MDS_2007";

        public static final String ACCOUNT_DATA_ID = "MDS_2008";
    }

    /**
     * Reports agreement whatever is stored; setFantasyAgree still writes the flag under the same
     * key.
     */
    @Deprecated
    public static boolean isFantasyAgree(Context ctx) {
        return true;
    }

    @Deprecated
    public static void setFantasyAgree(Context ctx, boolean agree) {
        if (FantasyPref.hasFantasyProvider(ctx)) {
            FantasyPref.setBoolean(ctx, "p_k_fan_ag", agree);
        } else {
            FantasyPref.SharePrefLocal.setBoolean(ctx, "p_k_fan_ag", agree);
        }
    }

    /**
     * whether personalized ads are enabled
     */
    public static boolean isPersonalizedAdEnable(Context ctx) {
        // With no provider, the local flag is the only source and defaults to false.
        if (!FantasyPref.hasFantasyProvider(ctx)) {
            return FantasyPref.SharePrefLocal.getBoolean(ctx, "p_k_per_ad", false);
        }
        List<DataModel> modeData = queryDataModels(ctx);

        // An explicit PERSONAL_AD row decides the answer by its own status, so a row with status 0
        // returns false even when the ALL row is enabled.
        for (DataModel model : modeData) {
            if (model.dataId.equals(FantasyIDs.DATA_ID_PERSONAL_AD)) {
                return model.status == 1;
            }
        }

        // Reached only when there is no PERSONAL_AD row: an enabled ALL row turns it on, and no
        // rows at all gives false.
        for (DataModel model : modeData) {
            if (model.dataId.equals(FantasyIDs.DATA_ID_ALL) && model.status == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * The provider path writes the row and broadcasts through setGoogleAdOption; the local path
     * stores the flag and broadcasts itself, so each path sends one change broadcast.
     */
    public static void enablePersonlizedAd(Context ctx, boolean isEnable) {
        if (FantasyPref.hasFantasyProvider(ctx)) {
            setGoogleAdOption(ctx, FantasyIDs.DATA_ID_PERSONAL_AD, isEnable ? 1 : 0);
        } else {
            FantasyPref.SharePrefLocal.setBoolean(ctx, "p_k_per_ad", isEnable);
            sendGoogleAdSelectionChangeBroadcast(ctx, FantasyIDs.DATA_ID_PERSONAL_AD, isEnable ? 1
                                                                                             : 0);
        }

    }

    /**
     * whether personalized content is enabled
     */
    public static boolean isPersonalizedContentEnable(Context ctx) {
        // A true local flag wins before any provider lookup, so a provider row with status 0
        // cannot override it.
        boolean personContentEnable = FantasyPref.SharePrefLocal.getBoolean(ctx, "p_k_per_cont", false);
        if (personContentEnable) {
            return true;
        }
        if(!FantasyPref.hasFantasyProvider(ctx)) {
            return FantasyPref.SharePrefLocal.getBoolean(ctx, "p_k_per_cont", false);
        }
        List<DataModel> modeData = queryDataModels(ctx);

        // Same precedence as for ads: an explicit PERSONAL_CONTENT row decides first, then an
        // enabled ALL row.
        for (DataModel model : modeData) {
            if (model.dataId.equals(FantasyIDs.DATA_ID_PERSONAL_CONTENT)) {
                return model.status == 1;
            }
        }

        for (DataModel model : modeData) {
            if (model.dataId.equals(FantasyIDs.DATA_ID_ALL) && model.status == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * enable or disable personalized content
     */
    public static void enablePersonlizedContent(Context ctx, boolean isEnable) {
        // The local flag is written on every path, so the early check in
        // isPersonalizedContentEnable sees it even when a provider exists.
        FantasyPref.SharePrefLocal.setBoolean(ctx, "p_k_per_cont", isEnable);

        // google ad option changed
        if (FantasyPref.hasFantasyProvider(ctx)) {
            setGoogleAdOption(ctx, FantasyIDs.DATA_ID_PERSONAL_CONTENT, isEnable ? 1 : 0);
        } else {
            FantasyPref.SharePrefLocal.setBoolean(ctx, "p_k_per_cont", isEnable);
            sendGoogleAdSelectionChangeBroadcast(ctx,
                                                 FantasyIDs.DATA_ID_PERSONAL_CONTENT,
                                                 isEnable ? 1 : 0);
        }
    }

    /**
     * Returns the cached age once it is set; otherwise reads the stored age, defaults to 13 when
     * none is stored, and caches the result. The provider keeps an int, while local preferences
     * keep a string.
     */
    public static int getUserAgeForGPFamilyPolicy(Context ctx) {
        if (cachedUserAge >= 0) {
            return cachedUserAge;
        }
        int curAge = 13;
        if (FantasyPref.hasFantasyProvider(ctx)) {
            curAge = FantasyPref.getInt(ctx, "p_k_per_gfp_age",
                                        curAge);
        } else {
            String curAgeInString = FantasyPref.SharePrefLocal.getString(ctx,
                                                                         "p_k_per_gfp_age",
                                                                         String.valueOf(curAge));
            // A stored string that does not parse leaves the default 13 in place.
            try {
                curAge = Integer.valueOf(curAgeInString);
            } catch (Exception e) {
            }
        }
        cachedUserAge = curAge;
        return curAge;
    }

    /**
     * Tells whether any age has been stored, so callers can tell a chosen 13 from the default.
     */
    public static boolean isAlreadySettingUserAgeForGPFamilyPolicy(Context ctx) {
        if (FantasyPref.hasFantasyProvider(ctx)) {
            return FantasyPref.hasKey(ctx, "p_k_per_gfp_age");
        } else {
            return FantasyPref.SharePrefLocal.contains(ctx,
                                                       "p_k_per_gfp_age");
        }
    }

    /**
     * Also true for the default of 13 returned before any age is set.
     */
    public static boolean isAgeAbove13ForGPFamilyPolicy(Context ctx) {
        return getUserAgeForGPFamilyPolicy(ctx) >= 13;
    }

    /**
     * Accepts 0 to 120 inclusive; for example, 121 or -1 throws a RuntimeException without
     * touching storage or the cache.
     */
    public static void setUserAgeForGPFamilyPolicy(Context ctx, int curAge) {
        if (curAge >= 0 && curAge <= 120) {
            if (FantasyPref.hasFantasyProvider(ctx)) {
                FantasyPref.setInt(ctx, "p_k_per_gfp_age", curAge);
            } else {
                FantasyPref.SharePrefLocal.setString(ctx,
                                                     "p_k_per_gfp_age",
                                                     String.valueOf(curAge));
            }
            // Updating the cache lets the next get call skip the storage read.
            cachedUserAge = curAge;
        } else {
            throw new RuntimeException("Only in this range [0~120],curAge=" + curAge);
        }
    }

    /**
     * update data
     *
     * @param ctx
     * @param dataId
     * @param status
     */
    public static void setGoogleAdOption(Context ctx, String dataId, int status) {

        List<ContentProviderOperation> ops = new ArrayList<>();

        Uri uriDelete = Uri.parse(FantasyPref.getFantasyUri(ctx, "delete"));

        // Enabling any option other than PERSONAL_NONE first queues deletion of the PERSONAL_NONE
        // row. Disabling an option, or enabling PERSONAL_NONE itself, leaves other rows untouched.
        if (status == FantasyUtils.STATUS_ENABLE && !dataId.equals(FantasyUtils.FantasyIDs.DATA_ID_PERSONAL_NONE)) {
            // when user selects other options, remove the
            // DATA_ID_PERSONAL_NONE option
            ops.add(ContentProviderOperation.newDelete(uriDelete)
                    .withSelection(DbConstant.WHERE_SELECT,
                                   new String[] { FantasyUtils.FantasyIDs.FEATURE_ID_GOOGLE_AD,
                                                  FantasyUtils.FantasyIDs.DATA_ID_PERSONAL_NONE })
                    .build());
        }

        ContentValues cv = new ContentValues();
        cv.put(DbConstant.FEATURE_ID, FantasyUtils.FantasyIDs.FEATURE_ID_GOOGLE_AD);
        cv.put(DbConstant.DATA_ID, dataId);
        cv.put(DbConstant.STATUS, status);
        // Stored in seconds, not milliseconds.
        cv.put(DbConstant.UPDATE_TIME, System.currentTimeMillis() / 1000);
        // An upload time of 0 and HAS_UPLOAD 0 mark the row as not uploaded, which
        // WHERE_SELECT_NO_UPLOAD matches.
        cv.put(DbConstant.UPLOAD_TIME, 0);
        cv.put(DbConstant.HAS_UPLOAD, 0);

        Uri uriInsert = Uri.parse(FantasyPref.getFantasyUri(ctx, "insert"));

        // update
        ops.add(ContentProviderOperation.newInsert(uriInsert).withValues(cv).build());

        // Both operations go in one applyBatch call; the cast holds because ops was created as an
        // ArrayList. Any failure is swallowed, and the broadcast below is still sent.
        try {
            ctx.getContentResolver().applyBatch(FantasyPref.getAuthority(ctx), (ArrayList<ContentProviderOperation>) ops);
        } catch (final Exception e) { // ignore
        }

        // send a broadcast to notify that the option has changed
        sendGoogleAdSelectionChangeBroadcast(ctx, dataId, status);
    }

    /**
     * get all enabled options
     *
     * @param ctx
     * @return
     */
    public static List<String> getGoogleAdOptionResult(Context ctx) {
        // dataId options
        List<DataModel> modelData = queryDataModels(ctx);
        // Collects the data ids of rows with status 1, in cursor order; the list is empty when
        // there are no rows.
        List<String> mResultData = new ArrayList<String>();

        for (DataModel model : modelData) {
            if (model.status == 1) {
                mResultData.add(model.dataId);
            }
        }

        return mResultData;
    }

    public static List<DataModel> queryDataModels(Context ctx) {
        // Builds an OR of four (feature, data) matches under the ad feature; the upgrade and
        // account ids are left out.
        List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>(6);
        pairs.add(new Pair<String, String>(FantasyIDs.FEATURE_ID_GOOGLE_AD, FantasyIDs.DATA_ID_ALL));
        pairs.add(new Pair<String, String>(FantasyIDs.FEATURE_ID_GOOGLE_AD, FantasyIDs.DATA_ID_PERSONAL_CONTENT));
        pairs.add(new Pair<String, String>(FantasyIDs.FEATURE_ID_GOOGLE_AD, FantasyIDs.DATA_ID_PERSONAL_AD));
        pairs.add(new Pair<String, String>(FantasyIDs.FEATURE_ID_GOOGLE_AD, FantasyIDs.DATA_ID_PERSONAL_NONE));
        String where = buildSelection(pairs);

        Cursor mCursor = null;
        ContentResolver mContentResolver = ctx.getContentResolver();
        Uri uriQuery= Uri.parse(FantasyPref.getFantasyUri(ctx, "query"));

        List<DataModel> datas = new ArrayList<DataModel>(4);
        // A null cursor leaves the result list empty.
        mCursor = mContentResolver.query(uriQuery, null, where, null, null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {

                do {
                    String dataId = mCursor.getString(mCursor.getColumnIndex(DbConstant.DATA_ID));
                    int status = mCursor.getInt(mCursor.getColumnIndex(DbConstant.STATUS));
                    int hasUpload = mCursor.getInt(mCursor.getColumnIndex(DbConstant.HAS_UPLOAD));

                    DataModel model = new FantasyUtils.DataModel(dataId, status, hasUpload);
                    datas.add(model);
                } while (mCursor.moveToNext());

            }
            mCursor.close();
        }
        return datas;

    }

    /**
     * the event that the selection of google ad changes
     *
     * @param ctx
     * @param dataId
     * @param status
     */
    public static void sendGoogleAdSelectionChangeBroadcast(Context ctx, String dataId, int status) {
        Intent intent = new Intent();
        intent.setAction(FantasyUtils.ACTION_GOOGLE_AD_SELECT_OPTION);
        intent.putExtra(FantasyUtils.EXTRA_DATA_ID, dataId);
        intent.putExtra(FantasyUtils.EXTRA_STATUS, status);
        // Limited to this app's package, so only its own receivers get the intent.
        intent.setPackage(ctx.getPackageName());
        ctx.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Wraps each pair as (f_id='x' and d_id='y') and joins them with or. For example, two pairs
     * give (f_id='A' and d_id='B') or (f_id='A' and d_id='C'). Values are quoted inline rather
     * than bound, and an empty list gives an empty string.
     */
    public static String buildSelection(List<Pair<String, String>> pairs) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < pairs.size(); i++) {
            buffer.append("(");
            buffer.append(DbConstant.FEATURE_ID).append("=").append("'").append(pairs.get(i).first).append("'");
            buffer.append(" and ");
            buffer.append(DbConstant.DATA_ID).append("=").append("'").append(pairs.get(i).second).append("'");
            buffer.append(")");

            // Adds the separator only between pairs, so there is no trailing or.
            if (i + 1 < pairs.size()) {
                buffer.append(" or ");
            }
        }

        return buffer.toString();
    }

    /**
     * Fantasy sends an intent
     */
    public static void sendAgreeBroadcast(Context ctx, boolean isOldUser, boolean isEurope) {
        // Defaults: agree, the term type, no data id, and an explicit user.
        sendAgreeBroadcast(ctx, isOldUser, isEurope, true, TYPE_TERM, "", true);
    }

    public static void sendAgreeBroadcast(Context ctx,
                                           boolean isOldUser,
                                           boolean isEurope,
                                           boolean agree,
                                           String type,
                                           String dataId,
                                           boolean isExplicitUser) {
        Intent intent = new Intent(agree ? ACTION_AGREE_TRIGGER : ACTION_DISAGREE_TRIGGER);
        intent.setPackage(ctx.getPackageName());
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_EUROPE, isEurope);
        intent.putExtra(EXTRA_USER_INTNET, isExplicitUser);

        // The old-user flag and data id go only on agree intents; an empty data id, which the
        // short overload passes, is left off.
        if (agree) {
            intent.putExtra(EXTRA_OLD_USER, isOldUser);
            if (!TextUtils.isEmpty(dataId)) {
                intent.putExtra(EXTRA_DATA_ID, dataId);
            }
        }

        ctx.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * One provider row as read by queryDataModels; a status of 1 means the option is enabled.
     */
    public static class DataModel {
        public String dataId;

        public int status;

        public int hasUpload;

        public DataModel(String dataId, int status, int hasUpload) {
            this.dataId = dataId;
            this.status = status;
            this.hasUpload = hasUpload;
        }
    }
}
