/*
 * The request the Zeus network layer sends, with the URL plus common query parameters and a
 * prebuilt FlatBuffers body. buildBodyContent reads ids and install facts from XalContext,
 * BaseXalContext, RegistrationHelper, ReportManager's DeviceInfo and the Shumeng preferences. It
 * builds every string, vector and child table first, then the root EventTable that points to them.
 * ReportManager sends it with module "xrg" to activate, and TeltabexUserTagSDK with module "xut"
 * to fetch tags.
 */
package org.teltabex.xrg.registration;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.google.flatbuffers.FlatBufferBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.galsatia.model.XalProtocolRequest;
import org.galsatia.utils.ZeusUtils;
import org.obvabex.common.XalContext;
import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.impl.RegistrationHelper;
import org.teltabex.xrg.schema.EventTable;
import org.teltabex.xrg.schema.FlaggedTable;
import org.teltabex.xrg.schema.ItemsTable;
import org.teltabex.xrg.schema.PairTable;
import org.teltabex.xrg.shumeng.ShumengIdProvider;

/**
 * The device record sent to the activation and user-tag servers: an EventTable with the ids,
 * install facts, tags, referrer (ItemsTable), device ids (PairTable) and referrer list
 * (FlaggedTable).
 */
public class RegRequest extends XalProtocolRequest {

    /**
     * url is the raw server address, reason goes into the record's state string, and force is
     * copied into the record as a flag.
     */
    public final String url;
    public final String appId;
    public final String reason;
    public final boolean force;

    public RegRequest(Context context, String moduleName, String url, String appId, String reason, boolean force) {
        super(context, moduleName);
        this.url = url;
        this.appId = appId;
        this.reason = reason;
        this.force = force;
    }

    @Override
    public String getServerUrl() {
        return ZeusUtils.appendCommonRequestQueryParameters(getContext(), url);
    }

    @Override
    public boolean supportPreBuildBody() {
        return true;
    }

    @Override
    public boolean uploadOSType() {
        return true;
    }

    @Override
    public boolean includePackageInfoHeader() {
        return true;
    }

    @Override
    public byte getProtocolVersion() {
        return 1;
    }

    @Override
    public byte getXORKey() {
        return 0x5a;
    }

    @Override
    public byte[] buildBodyContent() throws IOException {
        Context ctx = getContext();
        // FlatBuffers needs every string, vector and child table finished before the table that
        // refers to them is started, so all offsets are made before createEventTable.
        FlatBufferBuilder fbb = new FlatBufferBuilder();
        // ZeusUtils.createString takes the values that can be null here, such as the process name
        // below API 28; the direct fbb.createString calls get strings already checked or built
        // non-null.
        int clientId = ZeusUtils.createString(fbb, XalContext.getClientId());
        int oldClientId = ZeusUtils.createString(fbb, XalContext.getOldClientId());
        int channel = ZeusUtils.createString(fbb, XalContext.getChannelId());
        int app = ZeusUtils.createString(fbb, appId);
        int token = ZeusUtils.createString(fbb, RegistrationHelper.getToken());
        int state = ZeusUtils.createString(fbb, reason);
        int installer = ZeusUtils.createString(fbb, BaseXalContext.getInstallSource());
        int versionName = ZeusUtils.createString(fbb, BaseXalContext.getVersionName());
        int locale = ZeusUtils.createString(fbb, Locale.getDefault().toString());
        // The install tags become string offsets first, through strings, and then a vector holding
        // those offsets.
        int tags = EventTable.createIntVector(fbb, strings(fbb, RegistrationHelper.getFirstInstallTags()));

        RegistrationHelper.ReferrerApiDetails details = RegistrationHelper.getReferrerApiDetails();
        // The two referrer timestamps are sent as decimal text, e.g. 12345 becomes "12345".
        int referrer = ItemsTable.createItemsTable(fbb, ZeusUtils.createString(fbb, details.referrer_data),
                fbb.createString(String.valueOf(details.referrer_click_timestamp)),
                fbb.createString(String.valueOf(details.install_begin_timestamp)));

        // Device ids become kind/value pairs: one "device" pair per stored phone id, then
        // "shumeng" and "android" only when non-null. One phone id plus an Android id and no
        // Shumeng id gives two pairs, device then android.
        List<Integer> ids = new ArrayList<>();
        for (String id : ReportManager.getInstance().getDeviceInfo().getPhoneIdList()) {
            ids.add(PairTable.createPairTable(fbb, fbb.createString("device"), fbb.createString(id)));
        }
        String shumengId = ShumengIdProvider.getShumengId(ctx);
        if (shumengId != null) {
            ids.add(PairTable.createPairTable(fbb, fbb.createString("shumeng"), fbb.createString(shumengId)));
        }
        String androidId = ZeusUtils.getAndroidId(ctx);
        if (androidId != null) {
            ids.add(PairTable.createPairTable(fbb, fbb.createString("android"), fbb.createString(androidId)));
        }
        // Unboxes the offsets, since the vector call takes an int array.
        int[] idArray = new int[ids.size()];
        for (int i = 0; i < idArray.length; i++) {
            idArray[i] = ids.get(i);
        }
        int scenes = EventTable.createIntVector2(fbb, idArray);

        // Referrers are joined with commas, e.g. {"a", "b"} becomes "a,b"; a null array passes 0
        // in place of a string offset, as the unused arguments of the root table do.
        String[] referrers = RegistrationHelper.getReferrers();
        int referrerList = FlaggedTable.createFlaggedTable(fbb,
                ZeusUtils.createString(fbb, RegistrationHelper.getFirstReferrer()),
                referrers == null ? 0 : fbb.createString(String.join(",", referrers)),
                RegistrationHelper.isHasReferrerApiData());

        // Application.getProcessName exists only from API 28, so older devices send a null process
        // name.
        int procName = ZeusUtils.createString(fbb, Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null);
        int packageName = fbb.createString(ctx.getPackageName());
        int os = ZeusUtils.createString(fbb, Build.VERSION.RELEASE);

        // Arguments must follow createEventTable's parameter order exactly. The zero and false
        // values fill fields this request leaves unset, with force, the SDK level, the version
        // code and the time since boot in ms at their positions.
        int root = EventTable.createEventTable(fbb, clientId, oldClientId, System.currentTimeMillis(), (short) 0,
                channel, app, token, 0, state, BaseXalContext.getFirstInstallTime(),
                BaseXalContext.getLastUpdateTime(), installer, 0, versionName, locale, 0, tags, referrer,
                RegistrationHelper.getActivateServerTime(), scenes, (short) Build.VERSION.SDK_INT, procName,
                packageName, os, force, false, false, false, false, false, 0, 0, 0, 0, 0, 0, 0,
                BaseXalContext.getVersionCode(), SystemClock.elapsedRealtime(), 0, 0, (short) 0, referrerList,
                0, (short) 0, 0);
        // finish records the root offset; sizedByteArray copies out only the used bytes, since the
        // builder fills its buffer from the end.
        fbb.finish(root);
        return fbb.sizedByteArray();
    }

    /**
     * A null list gives an empty array; null entries become "" so positions are kept, e.g. ["a",
     * null] gives offsets for "a" and "".
     */
    private static int[] strings(FlatBufferBuilder fbb, List<String> list) {
        if (list == null) {
            return new int[0];
        }
        int[] offsets = new int[list.size()];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = fbb.createString(list.get(i) == null ? "" : list.get(i));
        }
        return offsets;
    }
}
