/*
 * Rebuilds personalization settings after a policy upgrade. On a pool thread, it carries an old
 * user's stored ad and content choices into settings and enables both for new non-European users.
 * It then imports either the necessary or the full data map, depending on region.
 */
package com.zalrelin.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zalrelin.core.util.FantasyThreadPool;

import org.obvabex.common.utils.FantasyUtils;

@SuppressLint("LongLogTag")
public class FantasyDataMapController {

    public static final String TAG = "Fantasy.FantasyDataMapController";
    public static final boolean DEBUG = false;

    /**
     * 老用户：将已有的个性化广告及个性化内容记录同步到设置中，并清除这些记录；
     * 没有记录的非欧洲用户默认开启；最后按是否欧洲导入必要或全部的数据映射
     */
    public static void authorizationDataMap(Context context) {
        // The work runs asynchronously, so the call returns before any setting changes.
        FantasyThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // -1 marks a missing record; new users keep both values at -1.
                int adInt = -1;
                int contentInt = -1;
                if (FantasyCore.getInstance().isOldUser()) {
                    adInt = FantasyHelper.getPersonalizedAdStatus();
                    contentInt = FantasyHelper.getPersonalContentRecord();
                    // Both statuses are read before deleteAll wipes storage, otherwise they would
                    // be lost.
                    FantasyCore.getInstance().getStorage().deleteAll();
                }
                if (adInt == -1 && contentInt == -1) {
                    if (!FantasyHelper.isEurope(FantasyCore.getContext())) {
                        FantasyHelper.enablePersonalizedAdAndContent(context, true);
                    }

                } else {
                    // A status of 1 enables and any other recorded value disables. For example,
                    // adInt 0 with contentInt -1 turns ads off and leaves content unchanged.
                    if (adInt != -1 || contentInt != -1) {
                        if (adInt != -1) {
                            FantasyUtils.enablePersonlizedAd(context, adInt == 1 ? true : false);
                        }
                        if (contentInt != -1) {
                            FantasyUtils.enablePersonlizedContent(context, contentInt == 1 ? true : false);
                        }


                    }
                }
                if (FantasyHelper.isEurope(FantasyCore.getContext())) {
                    FantasyOperator.importNecessaryDataMap(context);
                } else {
                    FantasyOperator.importAllDataMap(context);
                }
            }
        });
    }

}
