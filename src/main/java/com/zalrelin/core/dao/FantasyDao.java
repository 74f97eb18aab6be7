/*
 * Reads and writes rows keyed by f_id and d_id, converting them to FantasyModel objects and back.
 * Reads go straight to the FantasyDB singleton when getFantasyDB can obtain one, and otherwise
 * through the content resolver. Every write and delete goes through the content resolver on a URI
 * that FantasyPref builds for the insert or delete mode. createContentValues and
 * createItemFromCursor are the shared converters, so their column names must stay in step.
 * setSafeBoolean and getSafeBoolean instead use the provider's call method to keep string flags in
 * the provider process's memory.
 */
package com.zalrelin.core.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.zalrelin.core.FantasyCore;

import java.util.ArrayList;
import java.util.List;

import org.obvabex.common.utils.FantasyPref;

public class FantasyDao {

    public static final boolean DEBUG = false;

    public static final String TAG = "Fantasy.FantasyDao";
    /**
     * Cached instance, filled by the first getFantasyDB call that finds a context; while
     * FantasyCore has no context it stays null and later calls try again.
     */
    public FantasyDB mFantasyDb;

    /**
     * Returns null, without caching anything, when FantasyCore has no context yet; after the first
     * success the same instance serves every later read.
     */
    private FantasyDB getFantasyDB() {
        if (mFantasyDb == null) {
            Context context = FantasyCore.getContext();
            if (context == null) {
                return null;
            }
            mFantasyDb = FantasyDB.getInstance(context);
        }
        return mFantasyDb;
    }

    public FantasyDao() {
    }

    /**
     * Builds a model from the row the cursor currently points at and does not move the cursor, so
     * callers must position it first with moveToFirst or moveToNext.
     */
    private FantasyModel createItemFromCursor(Cursor cursor) {

        if (cursor == null) {
            return null;
        }

        String feature_id = cursor.getString(cursor.getColumnIndex("f_id"));
        String data_id = cursor.getString(cursor.getColumnIndex("d_id"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        // Timestamps are read with getLong, matching the long fields of the model.
        long updateTime = cursor.getLong(cursor.getColumnIndex("upd_time"));
        long uploadTime = cursor.getLong(cursor.getColumnIndex("upl_time"));
        int hasUpload = cursor.getInt(cursor.getColumnIndex("has_up"));

        FantasyModel item = new FantasyModel(feature_id, data_id, status, updateTime, uploadTime, hasUpload);

        return item;
    }

    /**
     * Returns null when either key is empty, and every caller skips such an item. Fields still
     * equal to FantasyModel.NONE (-1) are left out, so an update touches only the columns that
     * were set: new FantasyModel("a", "b", 1) yields f_id=a, d_id=b, status=1 and nothing for the
     * two times or has_up.
     */
    @Nullable
    private ContentValues createContentValues(FantasyModel item) {
        ContentValues values = new ContentValues();
        if (TextUtils.isEmpty(item.featureId) || TextUtils.isEmpty(item.dataId)) {
            return null;
        }
        values.put("f_id", item.featureId);
        values.put("d_id", item.dataId);
        if (item.status != FantasyModel.NONE) {
            values.put("status", item.status);
        }
        if (item.updateTime != FantasyModel.NONE) {
            values.put("upd_time", item.updateTime);
        }
        if (item.hasUpload != FantasyModel.NONE) {
            values.put("has_up", item.hasUpload);
        }
        if (item.uploadTime != FantasyModel.NONE) {
            values.put("upl_time", item.uploadTime);
        }
        return values;
    }

    /**
     * (跨进程)通过主键查询数据条目
     */
    public FantasyModel queryDataItem(String featureId, String dataId) {
        FantasyModel item = null;
        Context context = FantasyCore.getContext();
        Uri uri = Uri.parse(FantasyPref.getFantasyUri(context, "query"));
        Cursor cursor = null;
        try {
            if (getFantasyDB() != null) {
                // Key lookup with bound arguments; only the first row becomes a model, so the
                // result is null when no row matches or the query throws a RuntimeException.
                cursor = getFantasyDB().query(uri, null, "f_id = ? AND d_id = ?", new String[]{featureId, dataId}, null);
            } else {
                cursor = context.getContentResolver().query(uri, null, "f_id = ? AND d_id = ?", new String[]{featureId, dataId}, null);
            }
            if (cursor != null && cursor.moveToFirst()) {

                item = createItemFromCursor(cursor);
            }
        } catch (RuntimeException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Builds "(f_id='a' and d_id='b') or (...)" for every pair; an empty list gives an empty
     * string, so callers must not query with it.
     */
    private String buildMultiSelect(List<Pair<String, String>> pairs) {
        StringBuffer select = new StringBuffer();

        // String.valueOf turns a null key into the text null, so it is matched as that literal
        // string, not as SQL NULL.
        for (int i = 0; i < pairs.size(); i++) {
            // 单引号转义，避免拼接进SQL的值破坏语句
            select.append("(").append("f_id").append("=").append("'").append(String.valueOf(pairs.get(i).first).replace("'", "''")).append("'");
            select.append(" and ").append("d_id").append("=").append("'").append(String.valueOf(pairs.get(i).second).replace("'", "''")).append("'").append(")");

            // The separator goes only between groups, so two pairs give (...) or (...) with no
            // trailing or.
            if (i + 1 < pairs.size()) {
                select.append(" or ");
            }
        }

        return select.toString();
    }

    /**
     * 根据特征和数据ID列表查找对应条目是否已插入数据库
     */
    public List<FantasyModel> queryItemsStatus(List<Pair<String, String>> pairs) {
        List<FantasyModel> list = new ArrayList<>();
        // Returns an empty list without touching the database.
        if (pairs.isEmpty()) {
            return list;
        }
        String select = buildMultiSelect(pairs);
        Context context = FantasyCore.getContext();
        Uri uri = Uri.parse(FantasyPref.getFantasyUri(context, "query"));
        Cursor datas = null;
        try {
            if (getFantasyDB() != null) {
                // One query covers every pair; pairs with no stored row get no entry, and rows
                // come back in the database's order, not the order of pairs. Unlike queryDataItem,
                // exceptions reach the caller, while the finally block still closes the cursor.
                datas = getFantasyDB().query(uri, null, select, null, null);
            } else {
                datas = context.getContentResolver().query(uri, null, select, null, null);
            }
            if (datas != null) {
                if (datas.moveToFirst()) {
                    do {
                        FantasyModel item = createItemFromCursor(datas);
                        list.add(item);
                    } while (datas.moveToNext());
                }
            }
        } finally {
            if (datas != null) {
                datas.close();
            }
        }

        return list;
    }

    /**
     * (跨进程)获取全部数据条目
     */
    public List<FantasyModel> getAll() {
        List<FantasyModel> list = new ArrayList<>();
        Context context = FantasyCore.getContext();
        Uri uri = Uri.parse(FantasyPref.getFantasyUri(context, "query"));
        Cursor cursor = null;
        try {
            if (getFantasyDB() != null) {
                cursor = getFantasyDB().query(uri, null, null, null, null);
            } else {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FantasyModel item = createItemFromCursor(cursor);
                        list.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * (跨进程)获取状态为0的全部条目
     */
    public List<FantasyModel> getRejectItems() {
        List<FantasyModel> list = new ArrayList<>();
        Context context = FantasyCore.getContext();
        Uri uri = Uri.parse(FantasyPref.getFantasyUri(context, "query"));
        Cursor cursor = null;
        try {
            if (getFantasyDB() != null) {
                // Selects rows whose status equals 0, passed as a bound string argument.
                cursor = getFantasyDB().query(uri, null, "status = ?", new String[]{"0"}, null);
            } else {
                cursor = context.getContentResolver().query(uri, null, "status = ?", new String[]{"0"}, null);
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FantasyModel item = createItemFromCursor(cursor);
                        list.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * (跨进程)查询所有未上传成功的条目
     */
    public List<FantasyModel> queryItemsNotUpload() {
        List<FantasyModel> list = new ArrayList<>();
        Context context = FantasyCore.getContext();
        Uri uri = Uri.parse(FantasyPref.getFantasyUri(context, "query"));
        Cursor cursor = null;
        try {
            if (getFantasyDB() != null) {
                // has_up <= 0 matches both 0 and the NONE value -1, while a NULL has_up does not
                // satisfy the comparison. Exceptions are swallowed, so a failure returns the rows
                // read before it, possibly none.
                cursor = getFantasyDB().query(uri, null, "has_up <= 0 ", null, null);
            } else {
                cursor = context.getContentResolver().query(uri, null, "has_up <= 0 ", null, null);
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FantasyModel item = createItemFromCursor(cursor);
                        list.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * (跨进程)跨进程插入数据条目到数据库
     */
    public void insertDataItem(FantasyModel item) {
        // A null item, or one with an empty key, writes nothing; resolver exceptions are not
        // caught here, unlike in insertOrUpdateItem.
        if (item != null) {
            ContentValues values = createContentValues(item);
            if (values != null) {
                Context context = FantasyCore.getContext();
                Uri uri = Uri.parse(FantasyPref.getFantasyUri(context, "insert"));
                context.getContentResolver().insert(uri, values);
            }
        }
    }

    /**
     * (跨进程)跨进程批量插入条目到数据库
     */
    public void batchInsertOrUpdateDataItems(List<FantasyModel> items) {
        List<ContentValues> values = new ArrayList<>();
        // Items with an empty key are skipped and the rest go in one bulkInsert call, which still
        // runs with an empty array when every item was skipped.
        for (int i = 0; i < items.size(); i++) {
            FantasyModel item = items.get(i);
            ContentValues value = createContentValues(item);
            if (value != null) {
                values.add(value);
            }
        }
        Context context = FantasyCore.getContext();
        Uri uri = Uri.parse(FantasyPref.getFantasyUri(context, "insert"));
        ContentValues[] array = new ContentValues[values.size()];
        context.getContentResolver().bulkInsert(uri, values.toArray(array));
    }

    /**
     * (跨进程)通过ContentProvider插入或更新数据条目在数据库
     */
    public void insertOrUpdateItem(FantasyModel item) {
        ContentValues values = createContentValues(item);
        if (values == null) {
            return;
        }
        Context context = FantasyCore.getContext();
        Uri uri = Uri.parse(FantasyPref.getFantasyUri(context, "insert"));
        try {
            // Same insert-mode request as insertDataItem, but any exception from the resolver is
            // dropped, so the method never throws once the key check passes.
            context.getContentResolver().insert(uri, values);
        } catch (Exception e) {
        }
    }

    /**
     * (跨进程)通过ContentProvider更新数据条目上传时间
     */
    public void updateItemUploadTime(FantasyModel item) {
        ContentValues values = createContentValues(item);
        if (values == null) {
            return;
        }
        Context context = FantasyCore.getContext();
        Uri uri = Uri.parse(FantasyPref.getFantasyUri(context, "insert"));
        try {
            // Only the non-NONE fields from createContentValues are written, so to change just the
            // upload columns the other fields must be NONE; the selection matches rows carrying
            // both keys.
            context.getContentResolver().update(uri, values, "f_id = ? AND d_id = ?", new String[]{item.featureId, item.dataId});
        } catch (Exception e) {
        }
    }

    /**
     * (跨进程)通过ContentProvider跟新数据条目在数据库
     */
    public void updateItem(FantasyModel item) {
        ContentValues values = createContentValues(item);
        if (values == null) {
            return;
        }
        Context context = FantasyCore.getContext();
        Uri uri = Uri.parse(FantasyPref.getFantasyUri(context, "insert"));
        try {
            // Same request as updateItemUploadTime: which columns change depends only on which
            // fields are not NONE.
            context.getContentResolver().update(uri, values, "f_id = ? AND d_id = ?", new String[]{item.featureId, item.dataId});
        } catch (Exception e) {
        }
    }

    /**
     * (跨进程)通过ContentProvider跟新数据条目上传时间和上传标记
     */
    public boolean batchUpdateItemsUploadTime(List<FantasyModel> items) {
        ArrayList<ContentProviderOperation> contentProviderOperation = new ArrayList<>();
        Context context = FantasyCore.getContext();
        Uri uri = Uri.parse(FantasyPref.getFantasyUri(context, "insert"));
        boolean success = true;
        for (int i = 0; i < items.size(); i++) {
            FantasyModel item = items.get(i);
            // Unlike createContentValues, upl_time and has_up are always written, so a NONE in the
            // model is stored as -1.
            ContentValues values = new ContentValues();
            values.put("f_id", item.featureId);
            values.put("d_id", item.dataId);
            values.put("upl_time", item.uploadTime);
            values.put("has_up", item.hasUpload);
            ContentProviderOperation operation = ContentProviderOperation.newUpdate(uri)
                    .withSelection("f_id = ? AND d_id = ?", new String[]{item.featureId, item.dataId})
                    .withValues(values)
                    .build();
            contentProviderOperation.add(operation);
        }
        try {
            // FantasyProvider.applyBatch runs the list inside one SQLite transaction; if any
            // operation throws, nothing is committed and this method returns false.
            ContentProviderResult[] results = context.getContentResolver()
                    .applyBatch(FantasyPref.getAuthority(context), contentProviderOperation);
            // An update that matched zero rows makes the result false, while the other updates
            // still commit. For three items where only the second is missing, the counts 1, 0, 1
            // give false; an empty list gives true.
            for (ContentProviderResult result : results) {
                if (result.count == 0) {
                    success = false;
                }
            }
            return success;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * (跨进程)通过主键删除数据条目
     *
     * @return 是否有条目被删除
     */

    public boolean deleteDataItem(FantasyModel item) {
        Context context = FantasyCore.getContext();
        Uri uri = Uri.parse(FantasyPref.getFantasyUri(context, "delete"));
        // Deletes by both keys only; the item's status and times play no part.
        int delete = context.getContentResolver().delete(uri, "f_id = ? AND d_id = ?", new String[]{item.featureId, item.dataId});
        return delete > 0;
    }

    /**
     * (跨进程)删除所有条目，包含默认特征
     *
     * @return 是否有条目被删除
     */

    public boolean deleteAll() {
        Context context = FantasyCore.getContext();
        Uri uri = Uri.parse(FantasyPref.getFantasyUri(context, "delete"));
        // A null selection removes every row, and the result comes from the removed count, so an
        // already empty table gives false.
        int delete = context.getContentResolver().delete(uri, null, null);
        return delete > 0;
    }

    /**
     * Stores the flag as the text true or false under name, passed both as the call argument and
     * as the bundle key, because the provider stores a value only when the bundle holds a key
     * equal to the argument. The value sits in a static map in the provider process, so it is lost
     * when that process ends.
     */
    public void setSafeBoolean(Context context, String name, boolean value) {
        String uri = FantasyProvider.getFantasyUri(context, FantasyProvider.FANTASY_CALL_ACTION);
        Bundle bundle = new Bundle();
        bundle.putString(name, Boolean.toString(value));
        context.getContentResolver().call(Uri.parse(uri), FantasyProvider.SET_SAFE_VALUE, name, bundle);
    }

    /**
     * Parses the stored text with Boolean.valueOf, which gives true only for true in any letter
     * case; any other stored text reads as false, not as defaultValue.
     */
    public boolean getSafeBoolean(Context context, String name, boolean defaultValue) {
        String uri = FantasyProvider.getFantasyUri(context, FantasyProvider.FANTASY_CALL_ACTION);
        // 读取数据库的call方法，数据库会注册section  GET_SAFE_VALUE，否则返回null
        Bundle result = context.getContentResolver().call(Uri.parse(uri), FantasyProvider.GET_SAFE_VALUE, name, null);

        // A null bundle, or a name never set (getString returns null), yields defaultValue.
        if (result == null) {
            return defaultValue;
        } else {
            try {
                String value = result.getString(name);
                if (value != null) {
                    return Boolean.valueOf(value);
                }
            } catch (Exception e) {
            }
        }

        return defaultValue;
    }

}
