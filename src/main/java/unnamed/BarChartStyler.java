package unnamed;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a bar chart from rows where column 0 is the X label and column 1 is the numeric value,
 * giving one bar per row.
 */
public
final class BarChartStyler {
    private String barColor;
    private List<List<String>> rows;
    private BarChart chart;

    public BarChartStyler(BarChart chart, List<List<String>> rows, String barColor) {
        this.chart = chart;
        this.rows = rows;
        this.barColor = barColor;
        this.chart.setDrawBarShadow(false);
        this.chart.setDrawValueAboveBar(false);
        this.chart.getDescription().x();
        this.chart.setMaxVisibleValueCount(60);
        this.chart.setPinchZoom(false);
        this.chart.setDrawGridBackground(false);

        zt xAxisFormatter = (value, axis) -> formatXLabel(value, axis);
        this.chart.setTouchEnabled(false);

        za xAxis = this.chart.getXAxis();
        xAxis.O = za.a.b;
        xAxis.a();
        xAxis.a(this.rows.size());
        xAxis.a(xAxisFormatter);

        zb leftAxis = this.chart.getAxisLeft();
        leftAxis.Q = zb.b.a;
        leftAxis.A();
        leftAxis.n();
        leftAxis.e();
        this.chart.getAxisRight().x();

        // Setup legend
        yx l = this.chart.getLegend();
        l.e_2 = yx.f.c;
        l.d_2 = yx.c.a;
        l.f_2 = yx.d.a;
        l.g = false;
        l.i = yx.b.a;
        l.j = 9f;
        l.u();
        l.m = 4f;

        populateData();

        // Set custom renderer for X-axis to handle multi-line labels
        chart.setXAxisRenderer(new MultiLineXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.a(zb.a.a)));

        chart.setRenderer(new RoundedBarChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));

    }

    /**
     * The X value is the bar index set in populateData, so it is cast straight to a row index. A
     * value outside 0..rows.size()-1 throws IndexOutOfBoundsException.
     */
    private String formatXLabel(float value, yt axis) {
        // Map the X-axis value to the corresponding label in the dataset
        return rows.get((int) value).get(0); // Labels are in the first column
    }

    /**
     * Row i becomes an entry at x = i, so the fourth row sits at x = 3. An empty rows list gives
     * an empty data set.
     */
    private void populateData() {
        // Prepare the data set
        ArrayList<ze> barEntries = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            String fieldValue = rows.get(i).get(1); // The value is in the second column
            // A non-numeric second column throws NumberFormatException. A row with fewer than two
            // columns throws IndexOutOfBoundsException.
            barEntries.add(new ze(i, Float.parseFloat(fieldValue)));
        }

        // Set the data set
        zd dataSet = new zd(barEntries, "");
        dataSet.x();
        dataSet.v();
        // barColor must be a string Color.parseColor accepts, such as "#FF8800". Otherwise it
        // throws IllegalArgumentException.
        dataSet.a(new int[] {Color.parseColor(barColor)});
        ArrayList<aai> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        // Assign the data set to the chart
        zc data = new zc(dataSets);
        data.a(10f);
        data.a = 0.25f; // Bar width
        chart.setData(data);
        chart.invalidate();
    }
}
