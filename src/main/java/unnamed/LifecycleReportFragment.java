package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Headless fragment that turns its own lifecycle callbacks into bl.a events for the host activity.
 */
public final class LifecycleReportFragment
        extends Fragment {

    interface LifecycleHost {
    }

    private LifecycleHost observer;

    public
    LifecycleReportFragment() {

    }

    public static
    void injectLifecycleFragment(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        // The fixed tag keeps one instance per activity across repeated calls.
        if (fm.findFragmentByTag("android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            fm.beginTransaction().add(new LifecycleReportFragment(), "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            // commit() is asynchronous. Executing at once attaches the fragment before this method
            // returns, so a second call finds it by tag.
            fm.executePendingTransactions();
        }
    }

    @Override
    public
    void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each event is sent after the matching super call.
        this.dispatchEvent(bl.a.ON_CREATE);
    }

    @Override
    public
    void onStart() {
        super.onStart();
        this.dispatchEvent(bl.a.ON_START);
    }

    @Override
    public
    void onResume() {
        super.onResume();
        this.dispatchEvent(bl.a.ON_RESUME);
    }

    @Override
    public
    void onPause() {
        super.onPause();
        this.dispatchEvent(bl.a.ON_PAUSE);
    }

    @Override
    public
    void onStop() {
        super.onStop();
        this.dispatchEvent(bl.a.ON_STOP);
    }

    @Override
    public
    void onDestroy() {
        super.onDestroy();
        this.dispatchEvent(bl.a.ON_DESTROY);
        this.observer = null;
    }

    // Forwards the event to the lifecycle of the hosting activity
    private
    void dispatchEvent(bl.a event) {
        Activity activity = getActivity();
        // Only the first matching host type receives the event.
        if (activity instanceof bp) {
            ((bp) activity).a().a(event);
            return;
        }

        if (activity instanceof bn) {
            bl lifecycle = ((bn) activity).getLifecycle();
            // Any other lifecycle type drops the event.
            if (lifecycle instanceof bo) {
                ((bo) lifecycle).a(event);
            }
        }
    }
}
