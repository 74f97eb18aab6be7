/*
 * Records the default display's refresh rate and its width, height and density as a ScoredEntry
 * table, returning 0 when no WindowManager is available.
 */
package solsatec.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.flatbuffers.FlatBufferBuilder;

import org.odin.OdinConstants;

import odinsdk.base.BaseCollector2;
import odincore.report.ReportTask;
import solsatec.schema.ScoredEntry;

@SuppressLint("LongLogTag")
public class DisplayInfo extends BaseCollector2 {

    public DisplayInfo(Context context, ReportTask version) {
        super(context, version);
    }

    @Override
    public int getTypeId() {
        return 26;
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
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        final Display display = windowManager.getDefaultDisplay();
        final float refreshRate = display.getRefreshRate();

        final DisplayMetrics displayMetrics = new DisplayMetrics();

        display.getMetrics(displayMetrics);

        // The values are packed in a fixed order of width, height and dpi, so a 1080 by 2400
        // screen at 440 dpi gives [1080, 2400, 440]. The short casts wrap any value above 32767.
        short[] sizeDesc = new short[3];
        sizeDesc[0] = (short) displayMetrics.widthPixels;
        sizeDesc[1] = (short)displayMetrics.heightPixels;
        sizeDesc[2] = (short)displayMetrics.densityDpi;

        final int weights = ScoredEntry.createWeightsVector(builder, sizeDesc);

        // The refresh rate, for example 60.0, goes in as the entry's float and the three shorts as
        // its weights vector. That vector must exist before this call opens the table.
        return ScoredEntry.createScoredEntry(builder, refreshRate, weights);
    }
}
