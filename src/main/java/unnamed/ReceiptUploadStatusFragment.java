/*
 * Builds the receipt status screen: onViewCreated tints the title bar, tab strip and FAB with the
 * primary colour and links the tabs to the pager; onResume registers on the default EventBus and
 * fetches receipts. A successful fetch rebuilds the pager with four ReceiptListFragment pages,
 * each given the same receipt list and one status. The FAB opens an image picker whose result
 * onActivityResult forwards to PickImageUploadReceiptActivity, and the search panel opens
 * SearchReceiptActivity. Views are reached through findCachedView, a per-id cache emptied in
 * onDestroyView and onDestroy.
 */
package unnamed;

import activity.luxottica.PickImageUploadReceiptActivity;
import activity.luxottica.SearchReceiptActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nguyenhoanglam.imagepicker.model.Config;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.AppController;

/**
 * Hosts four receipt-status tabs over one receipt list and a FAB that opens an image picker.
 * Receipts reload on each onResume(), on refresh and on every String event.
 */
public final class ReceiptUploadStatusFragment extends Fragment implements View.OnClickListener, ReceiptListFragment.ReceiptListListener, RestCallback<ReceiptListResponse> {

    /**
     * Matches the picker library's own request code, so onActivityResult can tell the picker's
     * result from others.
     */
    private static final int REQUEST_CODE = Config.RC_PICK_IMAGES;
    private AppSettings preferences;
    /**
     * Replaced on each successful fetch and handed unchanged to all four tab fragments, which
     * filter it by status.
     */
    private ArrayList<ReceiptRecord> receipts;
    /**
     * Passed to the picker as its preselected images; nothing here adds to it, so each picker
     * opens with the list as it stands.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();
    private ViewPager receiptPager;
    /**
     * Null until the first onRefresh; afterwards each rebuilt pager is moved back to this tab.
     */
    private Integer selectedTabIndex;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_receipt_upload_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assigned before the tab setup below because setupWithViewPager needs the pager; it is
        // looked up directly rather than through the cache.
        receiptPager = view.findViewById(R.id.pagerReceiptUpload);
        ((LinearLayout) findCachedView(R.id.linear_search)).setOnClickListener(this);

        ((LinearLayout) findCachedView(R.id.menupanel)).setOnClickListener(MenuClickListener.INSTANCE);

        // preferences must be set before the colour calls below; Color.parseColor throws
        // IllegalArgumentException on a string it can't read.
        preferences = AppSettings.getInstance(getActivity());

        //Set background tint and tab color according to the primary color
        ((RelativeLayout)findCachedView(R.id.titlebar)).setBackgroundColor(Color.parseColor(preferences.getPrimaryColor()));
        ((TabLayout) findCachedView(R.id.tabs)).setBackgroundColor(Color.parseColor(preferences.getPrimaryColor()));
        ((TabLayout)findCachedView(R.id.tabs)).setupWithViewPager(receiptPager);
        ((TabLayout)findCachedView(R.id.tabs)).setTabGravity(TabLayout.GRAVITY_CENTER);
        ((TabLayout)findCachedView(R.id.tabs)).setTabMode(TabLayout.MODE_SCROLLABLE);
        ((TabLayout)findCachedView(R.id.tabs)).setSelectedTabIndicatorColor(Color.parseColor("#FFFFFF"));
        ((TabLayout)findCachedView(R.id.tabs)).setSelectedTabIndicatorHeight((int) getResources().getDisplayMetrics().density * 3);
        ((TabLayout)findCachedView(R.id.tabs)).setTabTextColors(Color.parseColor("#AAFFFFFF"), Color.parseColor("#FFFFFF"));

        ((FloatingActionButton)findCachedView(R.id.fab)).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(preferences.getPrimaryColor())));
        ((FloatingActionButton)findCachedView(R.id.fab)).setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering only when isRegistered(this) is false keeps repeated onResume() calls from
        // adding this fragment twice; onDestroy() reverses it with unregister(this).
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Fetching on every resume means returning from the search or upload screens reloads the
        // list.
        loadReceipts();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                // The two literals differ, so savePath is always "BrandOne".
                String savePath = "com.example.app".equals("com.example.partner.loyalty.program") ? "BrandTwo" : "BrandOne";
                // Allows up to 10 images from folders or the camera; the selection comes back to
                // onActivityResult under REQUEST_CODE.
                ImagePicker.with(this)
                        .setToolbarColor(preferences.getPrimaryColor())
                        .setStatusBarColor("#000000")
                        .setToolbarTextColor("#FFFFFF")
                        .setToolbarIconColor("#FFFFFF")
                        .setProgressBarColor("#4CAF50")
                        .setBackgroundColor("#212121")
                        .setCameraOnly(false)
                        .setMultipleMode(true)
                        .setFolderMode(true)
                        .setShowCamera(true)
                        .setFolderTitle("Albums")
                        .setImageTitle("Galleries")
                        .setDoneTitle("Done")
                        .setLimitMessage("You have reached selection limit.")
                        .setMaxSize(10)
                        .setSavePath(savePath)
                        .setSelectedImages(selectedImages)
                        .setAlwaysShowDoneButton(true)
                        .start();
                break;

            case R.id.linear_search:
                startActivity(new Intent(getActivity(), SearchReceiptActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results, other request codes and a null Intent are ignored without a message,
        // and super is not called for them.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {

            // Read raw from the key the picker uses; null when the extra is absent.
            ArrayList images = data.getParcelableArrayListExtra("ImagePickerImages");

            // The instanceof test fails only for null, so images stays whatever the extra held.
            if (images instanceof ArrayList) {
                //NOP
            } else {
                images = null;
            }

            if (images != null) {
                // The picked images are handed on under the "imageList" key; the upload itself
                // happens in that activity.
                Intent intent = new Intent(getContext(), PickImageUploadReceiptActivity.class);
                intent.putParcelableArrayListExtra("imageList", images);
                startActivity(intent);
                // super.onActivityResult is reached only on this path.
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                // A null image list after an OK result shows this long toast instead of opening
                // the upload screen.
                Toast.makeText(getActivity(), "Something went wrong with camera, please capture receipt pic using camera application and try to pick it from gallery in this app.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void loadReceipts() {
        // Each call sends a new request with the current headers and a loading message; it reads
        // context, so it must run after onAttach. The reply arrives at onSuccess or onFailure with
        // type GET_RECEIPTS.
        RestService.getInstance(getActivity()).getReceipts(AppController.getInstance().getHeaders(), new MyCallback<>(this.getActivity(), this, true, context.getString(R.string.loading_receipts), Constants.RequestType.GET_RECEIPTS));
    }

    @Override
    public void onFailure(Call<ReceiptListResponse> call, Throwable t, Constants.RequestType type) {
        // findCachedView returns null when getView() gives no view, hence the check.
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findCachedView(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // The tabs from the previous fetch stay as they were; the failure is only logged.
        t.printStackTrace();
    }

    @Override
    public void onSuccess(Response<ReceiptListResponse> response, Constants.RequestType type) {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findCachedView(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // The refresh spinner is stopped before this return, so a null type still ends the
        // pull-to-refresh.
        if (type == null) {
            return;
        }

        switch (type) {
            case GET_RECEIPTS:
                ReceiptListResponse receiptListResponse = response.body();

                // A null body throws here, and a null receipt list throws the explicit
                // NullPointerException below, so tabs are only rebuilt from a real list.
                receipts = receiptListResponse.receipts;
                if (receipts == null) {
                    throw new NullPointerException();
                }

                // Tabs are rebuilt with a new adapter only when isAdded() is true; otherwise the fetched
                // list is kept but not shown.
                if (isAdded()) {
                    // A new adapter replaces all pages on each fetch; tab order is all,
                    // processing, approved, rejected, and each page gets the full list plus its
                    // status.
                    ReceiptTabsAdapter receiptTabsAdapter = new ReceiptTabsAdapter(getChildFragmentManager());
                    receiptTabsAdapter.addFragment(ReceiptListFragment.FACTORY.create(getContext(), this, Constants.ReceiptStatus.ALL, receipts), context.getString(R.string.all));
                    receiptTabsAdapter.addFragment(ReceiptListFragment.FACTORY.create(getContext(), this, Constants.ReceiptStatus.PROCESSING, receipts), context.getString(R.string.process));
                    receiptTabsAdapter.addFragment(ReceiptListFragment.FACTORY.create(getContext(), this, Constants.ReceiptStatus.APPROVED, receipts), context.getString(R.string.approved));
                    receiptTabsAdapter.addFragment(ReceiptListFragment.FACTORY.create(getContext(), this, Constants.ReceiptStatus.REJECTED, receipts), context.getString(R.string.rejected));

                    receiptPager.setAdapter(receiptTabsAdapter);
                    // With four pages, a limit of 4 keeps the three off-screen pages alive while
                    // swiping.
                    receiptPager.setOffscreenPageLimit(4);
                    // A pull to refresh stays on the tab it was made on.
                    if (selectedTabIndex != null) receiptPager.setCurrentItem(selectedTabIndex);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Called through ReceiptListListener by a tab's pull to refresh; the tab is stored before
        // reloading so onSuccess can return to it.
        selectedTabIndex = receiptPager.getCurrentItem();
        loadReceipts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearCachedViews();
        // Pairs with the register in onResume, so String events still reload the list while
        // paused, until the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String data) {
        loadReceipts();
    }


    /**
     * Raw map from boxed view id to View, created lazily on the first lookup.
     */
    private HashMap cachedViews;

    private void clearCachedViews() {
        if (this.cachedViews != null) {
            this.cachedViews.clear();
        }
    }

    // Looks up a view by id once and keeps it for later calls
    private View findCachedView(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }

        View view = (View) this.cachedViews.get(id);
        // A missing id is stored as null, so the next call for that id looks it up again rather
        // than returning a cached miss.
        if (view == null) {
            View view2 = getView();
            // getView() is null before onCreateView returns and after the view is destroyed, so
            // nothing is cached then.
            if (view2 == null) {
                return null;
            }

            view = view2.findViewById(id);
            this.cachedViews.put(id, view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the cache a second time so onDestroyView() and onDestroy() each leave it empty.
        clearCachedViews();
    }
}
