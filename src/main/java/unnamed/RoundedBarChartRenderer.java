package unnamed;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Draws each bar as a rectangle with all four corners rounded, including those at the baseline.
 */
public
final class RoundedBarChartRenderer extends aax {
    private RectF barRect = new RectF();

    RoundedBarChartRenderer(aaf chart, yl animator, abw viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public final void a(Canvas c, aai dataSet, int index) {
        float left, right;

        abt trans = a.a(dataSet.B());

        e.setColor(dataSet.e());
        e.setStrokeWidth(abv.a(dataSet.d()));

        final boolean drawBorder = dataSet.d() > 0.f;

        final float phaseX = g.b();
        final float phaseY = g.a();

        if (a.d()) {
            d.setColor(dataSet.c());

            final float barWidth = a.getBarData().a;

            // The count of shadow bars grows with phaseX and is capped at the entry count. For
            // example, 10 entries at phaseX 0.55 give ceil(5.5) = 6.
            final int buffer = Math.min((int) Math.ceil((float) (dataSet.C()) * phaseX), dataSet.C());

            for (int j = 0; j < buffer; j++) {
                float x = dataSet.c(j).b();

                // calculate the correct left and right bound for the bar with
                // barwidth
                left = x - barWidth / 2f;
                right = x + barWidth / 2f;

                barRect.left = left;
                barRect.right = right;

                trans.a(barRect);

                // continue skips only this bar, while the break below ends the loop for every
                // later bar, so entries are expected in ascending x order.
                if (!p.g(barRect.right))
                    continue;

                if (!p.h(barRect.left))
                    break;

                // set the top to the top of the chart and the bottom to
                // the bottom of the chart so the whole bar will be filled
                barRect.top = p.e();
                barRect.bottom = p.h();

                // draw the bar
                c.drawRect(barRect, d);
            }
        }

        // With no buffer array, this data set draws only shadows, if any.
        if (this.c == null)
            return;

        // initialize the buffer
        final yp buffer = this.c[index];
        buffer.a(phaseX, phaseY);
        buffer.a(index);
        buffer.a(a.b(dataSet.B()));
        buffer.a(a.getBarData().a);
        buffer.a(dataSet);

        trans.a(buffer.b);

        // With one color the paint is set once. Otherwise each bar takes its color from index j /
        // 4.
        boolean isSingleColor = dataSet.i().size() == 1;

        // a single color is set once for all bars
        if (isSingleColor) {
            h.setColor(dataSet.j());
        }

        // draw the bar
        for (int j = 0; j < buffer.b.length; j += 4) {
            if (!p.g(buffer.b[j + 2]))
                continue;

            // break the loop if the right bar is out of the chart bound
            if (!p.h(buffer.b[j]))
                break;

            if (!isSingleColor) {
                // Set the color for the currently drawn value. If the index
                // is
                // out of bounds, reuse colors.
                h.setColor(dataSet.a(j / 4));
            }

            // A fixed 25 in canvas units, so the corner size does not change with bar height or
            // chart scale.
            float radius = 25.0f; // Set the radius for the rounded corners


            RectF rect = new RectF(buffer.b[j], buffer.b[j + 1], buffer.b[j + 2], buffer.b[j + 3]);
            c.drawRoundRect(rect, radius, radius, h);

            // draw the borders if needed
            if (drawBorder) {
                RectF roundRect = new RectF(buffer.b[j], buffer.b[j + 1], buffer.b[j + 2], buffer.b[j + 3]);
                c.drawRoundRect(roundRect, radius, radius, h);
            }
        }
    }
}
