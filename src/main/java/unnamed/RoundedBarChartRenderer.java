package unnamed;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws each bar as a rectangle with all four corners rounded, including those at the baseline.
 */
public
final class RoundedBarChartRenderer extends BarChartRenderer {
    private RectF barRect = new RectF();

    RoundedBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public final void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        float left, right;

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        mBarBorderPaint.setColor(dataSet.getBarBorderColor());
        mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));

        final boolean drawBorder = dataSet.getBarBorderWidth() > 0.f;

        final float phaseX = mAnimator.getPhaseX();
        final float phaseY = mAnimator.getPhaseY();

        if (mChart.isDrawBarShadowEnabled()) {
            mShadowPaint.setColor(dataSet.getBarShadowColor());

            final float barWidth = mChart.getBarData().getBarWidth();

            // The count of shadow bars grows with phaseX and is capped at the entry count. For
            // example, 10 entries at phaseX 0.55 give ceil(5.5) = 6.
            final int shadowCount = Math.min((int) Math.ceil(dataSet.getEntryCount() * phaseX), dataSet.getEntryCount());

            for (int j = 0; j < shadowCount; j++) {
                float x = dataSet.getEntryForIndex(j).getX();

                // calculate the correct left and right bound for the bar with
                // barwidth
                left = x - barWidth / 2f;
                right = x + barWidth / 2f;

                barRect.left = left;
                barRect.right = right;

                trans.rectValueToPixel(barRect);

                // continue skips only this bar, while the break below ends the loop for every
                // later bar, so entries are expected in ascending x order.
                if (!mViewPortHandler.isInBoundsLeft(barRect.right))
                    continue;

                if (!mViewPortHandler.isInBoundsRight(barRect.left))
                    break;

                // set the top to the top of the chart and the bottom to
                // the bottom of the chart so the whole bar will be filled
                barRect.top = mViewPortHandler.contentTop();
                barRect.bottom = mViewPortHandler.contentBottom();

                // draw the bar
                c.drawRect(barRect, mShadowPaint);
            }
        }

        // With no buffer array, this data set draws only shadows, if any.
        if (this.mBarBuffers == null)
            return;

        // initialize the buffer
        final BarBuffer buffer = this.mBarBuffers[index];
        buffer.setPhases(phaseX, phaseY);
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());
        buffer.feed(dataSet);

        trans.pointValuesToPixel(buffer.buffer);

        // With one color the paint is set once. Otherwise each bar takes its color from index j /
        // 4.
        boolean isSingleColor = dataSet.getColors().size() == 1;

        // a single color is set once for all bars
        if (isSingleColor) {
            mRenderPaint.setColor(dataSet.getColor());
        }

        // draw the bar
        for (int j = 0; j < buffer.buffer.length; j += 4) {
            if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
                continue;

            // break the loop if the right bar is out of the chart bound
            if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                break;

            if (!isSingleColor) {
                // Set the color for the currently drawn value. If the index
                // is
                // out of bounds, reuse colors.
                mRenderPaint.setColor(dataSet.getColor(j / 4));
            }

            // A fixed 25 in canvas units, so the corner size does not change with bar height or
            // chart scale.
            float radius = 25.0f; // Set the radius for the rounded corners


            RectF rect = new RectF(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3]);
            c.drawRoundRect(rect, radius, radius, mRenderPaint);

            // draw the borders if needed
            if (drawBorder) {
                RectF roundRect = new RectF(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3]);
                c.drawRoundRect(roundRect, radius, radius, mBarBorderPaint);
            }
        }
    }
}
