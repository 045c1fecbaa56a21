/*
 * Shows a list of ChartSeries, one row each. Binding sets the series name and footer text, hides
 * the footer when it is null or blank, and hands the row's BarChart with the series data and
 * colour to a new BarChartStyler. The list is held as passed, so changes to it appear only after
 * the adapter is notified.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.rewardz.knrewards.R;

import java.util.List;

/**
 * One row per KPI series: its name, a bar chart of its rows (styled by BarChartStyler) and its
 * footer. The KPI tabs keep no recycled rows, so every row gets a fresh chart.
 */
public final class KpiAdapter extends RecyclerView.Adapter<KpiAdapter.KpiHolder> {

    private final List<ChartSeries> series;

    public KpiAdapter(List<ChartSeries> series) {
        this.series = series;
    }

    @Override
    public KpiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_kpi_chart, parent, false);
        return new KpiHolder(view);
    }

    @Override
    public void onBindViewHolder(KpiHolder holder, int position) {
        ChartSeries item = series.get(position);
        holder.nameText.setText(item.name);
        holder.footerText.setText(item.footer);
        // GONE rather than INVISIBLE, so an empty footer takes no space in the row.
        holder.footerText.setVisibility(item.footer == null || item.footer.trim().isEmpty() ? View.GONE : View.VISIBLE);
        // Only the constructor is called; the styler instance is not kept.
        new BarChartStyler(holder.chart, item.data, item.color);
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the list given to the constructor must not be null.
        return series.size();
    }

    static final class KpiHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final BarChart chart;
        final TextView footerText;

        KpiHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_kpi_name);
            chart = (BarChart) itemView.findViewById(R.id.chart_kpi);
            footerText = (TextView) itemView.findViewById(R.id.tv_kpi_footer);
        }
    }
}
