package org.teltabex.xut;

import android.content.Context;
import android.content.Intent;

import java.nio.ByteBuffer;
import java.util.Map;

import org.bridevo.sharedpref.SharedPref;
import org.galsatia.ZeusNetworkLayer;
import org.galsatia.ZeusRequestResult;
import org.galsatia.parser.FlatBufferParser;
import org.obvabex.common.impl.BaseXalContext;
import org.teltabex.xrg.registration.RegRequest;
import org.teltabex.xrg.schema.LabelTable;

/**
 * User tags from the user-tag server, kept in the "loki_kws_pref" preferences. Each fetch
 * replaces the stored tag with the server's LabelTable (NAME = key, LABEL = value).
 */
public final class TeltabexUserTagSDK {

    public static final String ACTION_UPDATE_TAG_TELTABEX_USER_TAG = "org.teltabex.xut.ACTION_UPDATE_TAG_TELTABEX_USER_TAG";
    public static final String PREF_NAME = "loki_kws_pref";

    public static Map<String, ?> getAllKeyWords() {
        return SharedPref.getAll(BaseXalContext.getContext(), PREF_NAME);
    }

    /**
     * Blocking: posts the device record to url and stores the answer. Returns true when stored.
     */
    public static boolean fetch(Context context, String url, String appId) {
        RegRequest request = new RegRequest(context, "xut", url, appId, "user_tag", false);
        ZeusRequestResult<LabelTable> result = new ZeusNetworkLayer<>(context, request,
                new FlatBufferParser<LabelTable>(context) {
                    @Override
                    public LabelTable onParse(ByteBuffer bb) {
                        return LabelTable.getRootAsLabelTable(bb);
                    }
                }).execute();
        LabelTable table = result.obj;
        if (result.zeusErrorCode != 0 || table == null) {
            return false;
        }
        SharedPref.clear(context, PREF_NAME);
        if (table.NAME() != null && table.LABEL() != null) {
            SharedPref.setString(context, PREF_NAME, table.NAME(), table.LABEL());
        }
        Intent intent = new Intent(ACTION_UPDATE_TAG_TELTABEX_USER_TAG);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        return true;
    }
}
