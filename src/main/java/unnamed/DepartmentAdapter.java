/*
 * Single-choice list of departments. It shows each department's name in a CheckedTextView and
 * keeps the chosen row in selectedPosition. A tap moves the check to that row and then reports the
 * department's pk and name to selectionListener, when one is set. setSelectedPosition can also be
 * called from outside to preselect a row.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.rewardz.knrewards.R;

import java.util.List;

/**
 * Single-choice list of departments. Tapping a row checks it and reports the department's pk and
 * name to selectionListener.
 */
public final class DepartmentAdapter extends RecyclerView.Adapter<DepartmentAdapter.ViewHolder> {

    /**
     * Hears the department the user picked.
     */
    public interface OnDepartmentSelectedListener {
        void onDepartmentSelected(int pk, String name);
    }

    /**
     * Public and read on every bind and click, so a caller that replaces it must call a notify
     * method before the next layout.
     */
    public List<DepartmentListFragment.Department> departments;
    /**
     * May stay null: the click handler checks it before calling it.
     */
    public OnDepartmentSelectedListener selectionListener;
    /**
     * -1 means no row is checked, because no adapter position equals -1.
     */
    private int selectedPosition = -1;

    public DepartmentAdapter(List<DepartmentListFragment.Department> departments) {
        this.departments = departments;
    }

    /** Checks the row at position (and unchecks the one before). */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinding every row clears the old check. For example, choosing row 3 while row 1 is
        // checked rebinds both rows: row 1 unchecked, row 3 checked.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_department, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DepartmentListFragment.Department department = departments.get(position);
        holder.nameView.setText(department.name);
        // Set on every bind, because a reused holder may still carry the checked state of the row
        // it showed before.
        holder.nameView.setChecked(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time instead of using the bind position, since rows may have moved
                // since binding; NO_POSITION means the holder is being removed or the data changed
                // without a new layout yet.
                int clicked = holder.getAdapterPosition();
                if (clicked == RecyclerView.NO_POSITION) {
                    return;
                }
                // The check moves before the listener runs, so the list already shows the new
                // choice when the listener is called.
                setSelectedPosition(clicked);
                if (selectionListener != null) {
                    DepartmentListFragment.Department picked = departments.get(clicked);
                    selectionListener.onDepartmentSelected(picked.pk, picked.name);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return departments.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = (CheckedTextView) itemView.findViewById(R.id.tv_department_name);
        }
    }
}
