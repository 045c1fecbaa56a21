/*
 * Binds facility rows in a RecyclerView: a thumbnail under the base URL, the name, the category
 * and the address of the first location. Each tap starts FacilityCheckinDetailView and passes only
 * the facility's pk under "facility_pk", so that screen finds the rest from the pk.
 */
package unnamed;

import activity.facilitychecking.FacilityCheckinDetailView;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rewardz.knrewards.R;

import java.util.List;

import utils.AppController;

/**
 * Facility rows: thumbnail (a path under the base URL), name, category and first address. A tap
 * opens the facility's details with "facility_pk".
 */
public final class FacilityAdapter extends RecyclerView.Adapter<FacilityAdapter.FacilityHolder> {
    private final Context context;
    private final List<Facility> facilities;

    public FacilityAdapter(Context context, List<Facility> facilities) {
        this.context = context;
        this.facilities = facilities;
    }

    @Override
    public FacilityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FacilityHolder(LayoutInflater.from(context).inflate(R.layout.item_facility, parent, false));
    }

    @Override
    public void onBindViewHolder(FacilityHolder holder, int position) {
        final Facility facility = facilities.get(position);
        // The thumbnail path goes under getBaseUrl(), not under getImageBaseUrl() as event
        // thumbnails do.
        Glide.with(context).load(AppController.getInstance().getBaseUrl() + facility.thumbnailUrl).into(holder.thumbnail);
        holder.name.setText(facility.name);
        holder.category.setText(facility.category);
        // A facility with no locations shows a blank address instead of failing on get(0); with
        // several locations, only the first address appears.
        holder.address.setText(facility.locations.isEmpty() ? "" : facility.locations.get(0).address);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FacilityCheckinDetailView.class);
                // Passed as an int extra, so the receiving screen must read it with getIntExtra.
                intent.putExtra("facility_pk", facility.pk);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return facilities.size();
    }

    static final class FacilityHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;
        final TextView category;
        final TextView address;

        FacilityHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_facility_thumbnail);
            name = itemView.findViewById(R.id.tv_facility_name);
            category = itemView.findViewById(R.id.tv_facility_category);
            address = itemView.findViewById(R.id.tv_facility_address);
        }
    }
}
