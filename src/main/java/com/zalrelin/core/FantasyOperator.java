/*
 * Reads the bundled JSON asset of feature/data entries, parses it with JsonModelFactory into
 * FantasyModel objects, filters them against what the storage singleton already holds, and writes
 * the result back in one batch. The four entry points differ only in the parser used (statuses
 * from the asset, or all forced to 1) and in the filter applied. Each returns false when the asset
 * cannot be opened, is empty or unparsable, yields no models, or when any later step throws. The
 * filter helpers read storage through FantasyCore, so it must be set up before any of them run.
 */
package com.zalrelin.core;

import android.content.Context;

import com.zalrelin.core.dao.FantasyModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * 特征获取操作类
 */
public class FantasyOperator {
    public static final boolean DEBUG = false;
    public static final String TAG = "Fantasy.FantasyOperator";
    /**
     * 位于Assets路径的文件名称
     */
    public static final String FANTASY_NECESSARY = "fantasy_necessary.json";


    /**
     * 导入必要映射数据
     */
    public static boolean importNecessaryDataMap(Context context) {
        // Stays null if open throws, so the null check below turns a missing asset into a false
        // result.
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(FANTASY_NECESSARY);
        } catch (Exception e) {
            //ignore
        }
        if (inputStream == null) {
            IOUtils.closeQuietly(inputStream);
            return false;
        }

        try {
            // readLines drops line terminators, so the loop below joins lines with no separator;
            // JSON ignores whitespace between tokens, so this does not change the parse.
            List<String> lines = IOUtils.readLines(inputStream, "utf-8");
            if (lines == null || lines.isEmpty()) {
                return false;
            }
            StringBuilder sb = new StringBuilder();
            for (String line : lines) {
                sb.append(line);
            }

            //制作Json对象
            JSONObject jsonObj = new JSONObject(sb.toString());
            // fromJson returns null on any malformed entry, so one bad item rejects the whole
            // asset here.
            List<FantasyModel> arrays = JsonModelFactory.fromJson(jsonObj);
            if (arrays == null || arrays.isEmpty()) {
                return false;
            }

            // Keeps only entries whose status is not 0; for asset statuses [0, 1, 2] this leaves
            // [1, 2], and an all-zero asset returns false without writing anything.
            arrays = filterUnnecessaryFeatures(arrays);
            if (arrays == null || arrays.isEmpty()) {
                return false;
            }
            // Any exception from parsing or storage makes the method return false below.
            FantasyCore.getInstance().getStorage().batchSetItemsStatus(arrays);

        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        // True means the asset was parsed and the batch write completed without throwing.
        return true;
    }

    /**
     * 导入全部映射数据(状态均置为1)
     */
    public static boolean importAllDataMap(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(FANTASY_NECESSARY);
        } catch (Exception e) {
            //ignore
        }
        if (inputStream == null) {
            IOUtils.closeQuietly(inputStream);
            return false;
        }

        try {
            List<String> lines = IOUtils.readLines(inputStream, "utf-8");
            if (lines == null || lines.isEmpty()) {
                return false;
            }
            StringBuilder sb = new StringBuilder();
            for (String line : lines) {
                sb.append(line);
            }

            //制作Json对象
            JSONObject jsonObj = new JSONObject(sb.toString());
            // fromJsonAll sets every entry to status 1, whatever status the asset holds.
            List<FantasyModel> arrays = JsonModelFactory.fromJsonAll(jsonObj);
            if (arrays == null || arrays.isEmpty()) {
                return false;
            }
            FantasyCore.getInstance().getStorage().batchSetItemsStatus(arrays);
        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return true;
    }

    /**
     * 执行数据同意操作
     */
    public static boolean implementAgreeData(Context context) {
        InputStream inputStream = null;

        try {
            inputStream = context.getAssets().open(FANTASY_NECESSARY);
        } catch (Exception e) {
            //ignore
        }
        if (inputStream == null) {
            IOUtils.closeQuietly(inputStream);
            return false;
        }

        try {
            List<String> lines = IOUtils.readLines(inputStream, "utf-8");
            if (lines == null || lines.isEmpty()) {
                return false;
            }
            StringBuilder sb = new StringBuilder();
            for (String line : lines) {
                sb.append(line);
            }

            //制作Json对象
            JSONObject jsonObj = new JSONObject(sb.toString());
            // Uses the asset's own statuses; the filter below then compares them with stored
            // items.
            List<FantasyModel> arrays = JsonModelFactory.fromJson(jsonObj);
            if (arrays == null || arrays.isEmpty()) {
                return false;
            }
            List<FantasyModel> mergeArray = new ArrayList<>();

            // Unlike importNecessaryDataMap, an empty filtered result is not a failure: an empty
            // batch is written and the method still returns true.
            arrays = filterUnNeccessaryFeatures(arrays);
            if (arrays != null && !arrays.isEmpty()) {
                mergeArray.addAll(arrays);
            }
            FantasyCore.getInstance().getStorage().batchSetItemsStatus(mergeArray);

        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return true;
    }


    /**
     * 实施全量数据
     */
    public static boolean implementAllData(Context context) {
        InputStream inputStream = null;

        try {
            inputStream = context.getAssets().open(FANTASY_NECESSARY);
        } catch (Exception e) {
            //ignore
        }
        if (inputStream == null) {
            IOUtils.closeQuietly(inputStream);
            return false;
        }

        try {
            List<String> lines = IOUtils.readLines(inputStream, "utf-8");
            if (lines == null || lines.isEmpty()) {
                return false;
            }
            StringBuilder sb = new StringBuilder();
            for (String line : lines) {
                sb.append(line);
            }

            //制作Json对象
            JSONObject jsonObj = new JSONObject(sb.toString());
            // All entries arrive with status 1; the two helpers below pick which of them to write.
            List<FantasyModel> arrays = JsonModelFactory.fromJsonAll(jsonObj);
            if (arrays == null || arrays.isEmpty()) {
                return false;
            }
            // Collects new entries first, then previously rejected ones. New entries are absent
            // from storage and rejected ones are present, so under consistent equals the two sets
            // do not overlap.
            List<FantasyModel> mergeArray = new ArrayList<>();

            //过滤掉现有数据
            List<FantasyModel> newArrays = filterNewFeatures(arrays);
            if (newArrays != null && !newArrays.isEmpty()) {
                mergeArray.addAll(newArrays);
            }
            //重置已拒绝的特征
            List<FantasyModel> rejectArrays = resetRejectFeaturesStatus(arrays);
            if (rejectArrays != null && !rejectArrays.isEmpty()) {
                mergeArray.addAll(rejectArrays);
            }
            FantasyCore.getInstance().getStorage().batchSetItemsStatus(mergeArray);

        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return true;
    }


    /**
     * 过滤掉状态为0的特征
     */
    public static List<FantasyModel> filterUnnecessaryFeatures(List<FantasyModel> src) {
        // Null rather than an empty list for empty input; every caller checks for both.
        if (src == null || src.isEmpty()) {
            return null;
        }
        List<FantasyModel> resultList = new ArrayList<>();
        for (FantasyModel fantasyModel : src) {
            // Example: statuses [0, 1, -1] give [1, -1], because only exactly 0 is dropped.
            if (fantasyModel.status != 0) {
                resultList.add(fantasyModel);
            }
        }
        return resultList;
    }


    /**
     * 过滤掉已拉取的特征
     */
    public static List<FantasyModel> filterNewFeatures(List<FantasyModel> src) {
        if (src == null || src.isEmpty()) {
            return null;
        }
        // Loads every stored item on each call; contains relies on FantasyModel.equals to match an
        // asset entry with a stored one.
        List<FantasyModel> storageModels = FantasyCore.getInstance().getStorage().getAllItems();
        List<FantasyModel> resultList = new ArrayList<>();
        for (FantasyModel fantasyModel : src) {
            //本地不存在的为新数据
            if (!storageModels.contains(fantasyModel)) {
                resultList.add(fantasyModel);
            }
        }
        return resultList;
    }

    /**
     * 过滤掉本地已存在且状态为0的特征
     */
    public static List<FantasyModel> filterUnNeccessaryFeatures(List<FantasyModel> src) {
        // Returns null for empty input, matching the other helpers.
        if (src == null || src.isEmpty()) {
            return null;
        }
        List<FantasyModel> storageModels = FantasyCore.getInstance().getStorage().getAllItems();
        List<FantasyModel> resultList = new ArrayList<>();
        for (FantasyModel fantasyModel : src) {
            // Example: a status-0 entry already stored is dropped; a status-0 entry not yet stored
            // is kept; any non-zero entry is kept whether or not it is stored.
            if (fantasyModel.status == 0 && storageModels.contains(fantasyModel)) {//已存在的无必要数据过滤掉
                //ignore
            } else {
                resultList.add(fantasyModel);
            }
        }
        return resultList;
    }

    /**
     * 更新已拒绝特征
     */
    public static List<FantasyModel> resetRejectFeaturesStatus(List<FantasyModel> src) {
        if (src == null || src.isEmpty()) {
            return null;
        }
        // Iterates the stored rejected items rather than src, so the result holds storage's
        // objects, with their stored identifiers, for every rejected item that the asset also
        // lists.
        List<FantasyModel> storageModels = FantasyCore.getInstance().getStorage().getRejectItems();
        List<FantasyModel> resultList = new ArrayList<>();
        for (FantasyModel fantasyModel : storageModels) {
            if (src.contains(fantasyModel)) {
                // Mutates the object returned by storage; the change persists only once the caller
                // passes it to batchSetItemsStatus.
                fantasyModel.status = 1;
                resultList.add(fantasyModel);
            }
        }
        return resultList;
    }
}
