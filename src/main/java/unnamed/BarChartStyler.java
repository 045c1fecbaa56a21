/*
 * Configures the given bar chart for static display and fills it from string rows. Each row's
 * first cell is an x-axis label and its second cell is the bar's number. The constructor applies
 * chart, axis and legend styling, installs the multi-line label renderer and the rounded-bar
 * renderer, and only then calls populateData, so both renderers are in place before data is set
 * and the chart redrawn. Row i becomes the bar at x = i, and the x-axis formatter maps a value
 * back to row i to fetch its label.
 */
package unnamed;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public
final class BarChartStyler {
    private String barColor;
    /**
     * Every row needs at least two cells; a second cell that is not a number makes
     * Float.parseFloat throw during construction.
     */
    private List<List<String>> rows;
    private BarChart chart;

    public BarChartStyler(BarChart chart, List<List<String>> rows, String barColor) {
        this.chart = chart;
        this.rows = rows;
        this.barColor = barColor;
        this.chart.setDrawBarShadow(false);
        this.chart.setDrawValueAboveBar(false);
        this.chart.getDescription().setEnabled(false);
        this.chart.setMaxVisibleValueCount(60);
        this.chart.setPinchZoom(false);
        this.chart.setDrawGridBackground(false);

        // Labels are read from rows through formatXLabel each time the axis asks for one, not
        // stored up front.
        IAxisValueFormatter xAxisFormatter = (value, axis) -> formatXLabel(value, axis);
        // With touch turned off, the chart has no zoom, pan or highlight interaction.
        this.chart.setTouchEnabled(false);

        XAxis xAxis = this.chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        // Granularity 1 and one label per row give each whole x from 0 to rows.size()-1 its own
        // label.
        xAxis.setLabelCount(this.rows.size());
        xAxis.setValueFormatter(xAxisFormatter);

        YAxis leftAxis = this.chart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // The y axis starts at zero, and setSpaceTop(15f) leaves 15 percent headroom above the
        // tallest bar.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(false);
        this.chart.getAxisRight().setEnabled(false);

        // Setup legend
        Legend l = this.chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.NONE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);


        // Set custom renderer for X-axis to handle multi-line labels
        chart.setXAxisRenderer(new MultiLineXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));

        chart.setRenderer(new RoundedBarChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));
        populateData();

    }

    /**
     * Truncates the axis value to a row index, e.g. 2.0 selects rows.get(2) and returns its first
     * cell.
     */
    private String formatXLabel(float value, AxisBase axis) {
        // Map the X-axis value to the corresponding label in the dataset
        return rows.get((int) value).get(0); // Labels are in the first column
    }

    private void populateData() {
        // Prepare the data set
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        // The entry x is the row index, e.g. rows [["Jan","12.5"],["Feb","7"]] give bars (0, 12.5)
        // and (1, 7).
        for (int i = 0; i < rows.size(); i++) {
            String fieldValue = rows.get(i).get(1); // The value is in the second column
            barEntries.add(new BarEntry(i, Float.parseFloat(fieldValue)));
        }

        // Set the data set
        BarDataSet dataSet = new BarDataSet(barEntries, "");
        dataSet.setDrawIcons(false);
        dataSet.setHighlightEnabled(false);
        // A single color, so the rounded renderer sets the paint once for all bars.
        dataSet.setColors(new int[] {Color.parseColor(barColor)});
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        // Assign the data set to the chart
        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        // Width is in x units, so each bar fills a quarter of the one-unit step between
        // neighbours.
        data.setBarWidth(0.25f); // Bar width
        chart.setData(data);
        chart.invalidate();
    }
}
