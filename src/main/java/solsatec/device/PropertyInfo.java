/*
 * Copies two strings stored in OdinPrefs under the keys g_v_d and g_r_d into a PropertyInfoTable;
 * nothing is read from the system here.
 */
package solsatec.device;

import android.content.Context;

import com.google.flatbuffers.FlatBufferBuilder;

import org.odin.OdinConstants;

import odinsdk.base.BaseCollector2;
import solsatec.core.BufferHelper;
import odincore.prefs.OdinPrefs;
import odincore.report.ReportTask;
import solsatec.schema.PropertyInfoTable;

public class PropertyInfo extends BaseCollector2 {

    public PropertyInfo(Context context, ReportTask version) {
        super(context, version);
    }

    @Override
    public int getTypeId() {
        return 25;
    }

    @Override
    public String getKeyBase() {
        return null;
    }

    @Override
    public OdinConstants.BoundSource getLowerBoundSource() {
        return null;
    }

    @Override
    public OdinConstants.BoundSource getUpperBoundSource() {
        return null;
    }

    @Override
    public int build(FlatBufferBuilder builder) {
        final String gvd = OdinPrefs.getString(getContext(), "g_v_d");
        final String grd = OdinPrefs.getString(getContext(), "g_r_d");

        // grd, the value read second, fills the first table field and gvd the second, so swapping
        // these arguments would swap the stored fields.
        return PropertyInfoTable.createPropertyInfo(builder,
                BufferHelper.createString(builder, grd),
                BufferHelper.createString(builder, gvd));
    }
}
