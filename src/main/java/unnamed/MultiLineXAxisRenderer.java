package unnamed;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

// Custom X-Axis Renderer to support multi-line labels
public final
class MultiLineXAxisRenderer extends XAxisRenderer {

    MultiLineXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    public final void drawLabel(Canvas c, String label, float x, float y, MPPointF anchor, float angleDegrees) {
        // Split the label at its first space to trigger a new line
        if (label.contains(" ")) {
            String[] lines = label.split(" ", 2);

            // Draw the first line
            Utils.drawXAxisValue(c, lines[0], x, y, mAxisLabelPaint, anchor, angleDegrees);

            // Draw the second line below the first
            Utils.drawXAxisValue(c, lines[1], x, y + mAxisLabelPaint.getTextSize(), mAxisLabelPaint, anchor, angleDegrees);
        } else {
            // If no space, draw the label as it is
            Utils.drawXAxisValue(c, label, x, y, mAxisLabelPaint, anchor, angleDegrees);
        }
    }
}
