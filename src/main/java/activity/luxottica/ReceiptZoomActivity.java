/*
 * Displays a zoomable receipt image whose URL arrives in the imageUrl intent extra, loaded by
 * Glide into a PhotoView.
 */
package activity.luxottica;

import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.rewardz.knrewards.R;

import java.util.HashMap;

import utils.BaseActivity;

public class ReceiptZoomActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_zoom);

        Glide.with(this)
                .load(getIntent().getStringExtra("imageUrl"))
                .into((PhotoView) findCachedView(R.id.photo_view));
    }

    private HashMap cachedViews;

    /**
     * Creates the map on first use, then returns the view for the id, searching the hierarchy only
     * once per id; a null lookup is stored but still triggers a fresh findViewById on the next
     * call.
     */
    public View findCachedView(int id) {
        if (this.cachedViews == null) {
            cachedViews = new HashMap();
        }
        View view = (View) this.cachedViews.get(id);
        if (view == null) {
            view = findViewById(id);
            this.cachedViews.put(id, view);
        }
        return view;
    }
}
