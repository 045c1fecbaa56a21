package unnamed;

import android.graphics.Canvas;

// Custom X-Axis Renderer to support multi-line labels
public final
class MultiLineXAxisRenderer extends abh {

    MultiLineXAxisRenderer(abw viewPortHandler, za xAxis, abt trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    public final void a(Canvas c, String label, float x, float y, abr anchor, float angleDegrees) {
        // Split the label by space to trigger a new line
        if (label.contains(" ")) {
            String[] lines = label.split(" ");

            // Draw the first line
            abv.a(c, lines[0], x, y, d, anchor, angleDegrees);

            // Draw the second line below the first
            abv.a(c, lines[1], x, y + d.getTextSize(), d, anchor, angleDegrees);
        } else {
            // If no space, draw the label as it is
            abv.a(c, label, x, y, d, anchor, angleDegrees);
        }
    }
}
