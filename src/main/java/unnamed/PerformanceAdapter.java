/*
 * Feeds a RecyclerView grid of tiles. The isHodDepartments flag, fixed at construction, decides
 * which list is used for both the item count and binding, and the list that is not used may be
 * null. Department tiles hide their value and report a tapped pk to the host. Measure tiles show
 * one period's value chosen by the isWeek and isMonth flags.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.List;

/**
 * Tiles of a performance grid. With isHodDepartments, one tile per department in the
 * department's colour; tapping it opens that department's performance (through the host's
 * IndexListener). Otherwise one tile per measure, showing the week's value (isWeek), the month's
 * (isMonth) or else the quarter's.
 */
public final class PerformanceAdapter extends RecyclerView.Adapter<PerformanceAdapter.TileHolder> {

    private final Context context;
    private final List<PerformanceData.Measure> measures;
    private final List<DepartmentGroup.Department> departments;
    private final boolean isWeek;
    private final boolean isMonth;
    private final boolean isHodDepartments;

    public PerformanceAdapter(Context context, List<PerformanceData.Measure> measures,
                              List<DepartmentGroup.Department> departments, boolean isWeek, boolean isMonth,
                              boolean isHodDepartments) {
        this.context = context;
        this.measures = measures;
        this.departments = departments;
        this.isWeek = isWeek;
        this.isMonth = isMonth;
        this.isHodDepartments = isHodDepartments;
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_performance_tile, parent, false);
        return new TileHolder(view);
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        // Both tile kinds use the same layout, so each branch sets the visibility of valueText
        // itself.
        if (isHodDepartments) {
            final DepartmentGroup.Department department = departments.get(position);
            holder.valueText.setVisibility(View.GONE);
            holder.nameText.setText(department.name);
            // A blank or missing colour code keeps the layout's background. The code is trimmed
            // before parsing, so " #FF0000 " works.
            if (department.colorCode != null && !department.colorCode.trim().isEmpty()) {
                holder.itemView.setBackgroundColor(Color.parseColor(department.colorCode.trim()));
            }
            // The context given to the constructor must implement IndexListener; a tap casts it
            // and passes the department's pk.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((IndexListener) context).onIndexChanged(department.pk);
                }
            });
        } else {
            PerformanceData.Measure measure = measures.get(position);
            // isWeek is checked before isMonth. For example (false, true) shows m, and (false,
            // false) shows q.
            String value = isWeek ? measure.w : isMonth ? measure.m : measure.q;
            holder.valueText.setVisibility(View.VISIBLE);
            holder.valueText.setText(value);
            holder.nameText.setText(measure.name);
        }
    }

    @Override
    public int getItemCount() {
        // Only the list of the chosen mode is counted, and a null list counts as zero tiles.
        if (isHodDepartments) {
            return departments != null ? departments.size() : 0;
        }
        return measures != null ? measures.size() : 0;
    }

    static final class TileHolder extends RecyclerView.ViewHolder {
        final TextView valueText;
        final TextView nameText;

        TileHolder(View itemView) {
            super(itemView);
            valueText = (TextView) itemView.findViewById(R.id.tv_tile_value);
            nameText = (TextView) itemView.findViewById(R.id.tv_tile_name);
        }
    }
}
