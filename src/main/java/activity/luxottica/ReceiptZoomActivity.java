package activity.luxottica;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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

        // The view at photo_view must be a PhotoView, or the cast fails.
        Glide.with((FragmentActivity) this)
                .load(getIntent().getStringExtra("imageUrl"))
                .into((PhotoView) _$_findCachedViewById(R.id.photo_view));
    }

    private HashMap _$_findViewCache;

    /**
     * Each view is looked up once per id and then reused. A null result is cached but not trusted,
     * so it is searched again next call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(i, view);
        }
        return view;
    }
}
