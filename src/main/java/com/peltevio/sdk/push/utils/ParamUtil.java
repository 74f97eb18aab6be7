/*
 * Builds an extended parameter string from the app's install and update times, each entry of
 * PushBindManager's extra-params Bundle, the common parameters from ParamUtils, and the client id
 * when one is set.
 */
package com.peltevio.sdk.push.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.peltevio.sdk.push.PushBindManager;
import com.peltevio.sdk.push.PushSdk;

import org.obvabex.common.XalContext;
import org.obvabex.common.utils.PackageInfoUtil;
import org.obvabex.common.utils.ParamUtils;

public class ParamUtil {
    public static final Singleton<ParamUtil> INSTANCE = new Singleton<ParamUtil>() {
        @Override
        public ParamUtil create() {
            return new ParamUtil();
        }
    };

    public static ParamUtil getInstance(){
        return INSTANCE.get();
    }

    private ParamUtil() {
    }

    public static String getExtParams(Context context) {
        long firstInstallTime = PackageInfoUtil.getPackageFirstInstallTime(context, context.getPackageName());
        long updateTime = PackageInfoUtil.getPackageUpdateTime(context, context.getPackageName());
        // Result shape: firstInstallTime=A&updateTime=B, then &key=value per extra param, then
        // &<common params>, then &newClientId=C. For example, one extra {k: v} gives
        // firstInstallTime=A&updateTime=B&k=v&...
        StringBuilder builder = new StringBuilder();
        builder.append("firstInstallTime=");
        builder.append(firstInstallTime);
        builder.append("&updateTime=");
        builder.append(updateTime);

        Bundle extParams = PushBindManager.getInstance().getExtParam();
        if (extParams!=null && extParams.size()>0) {
            // Entries are appended in the Bundle's key-set order, which is not fixed.
            for (String key : extParams.keySet()) {
                builder.append("&");
                builder.append(key).append('=').append(extParams.get(key));
            }
        }

        // ParamUtils is initialised with the configured pid right before its common params are
        // read.
        ParamUtils.initParms(PushSdk.getConfig().getPid());
        builder.append("&").append(ParamUtils.getInstance().getCommonParams(context, null, XalContext.getChannelId()));

        if(!TextUtils.isEmpty(XalContext.getClientId())) {
            builder.append("&newClientId=").append(XalContext.getClientId());
        }
        return builder.toString();
    }
}
