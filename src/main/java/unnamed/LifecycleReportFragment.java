/*
 * Forwards lifecycle events to the host activity: injectLifecycleFragment adds one instance per
 * activity under a fixed tag. Each callback from onActivityCreated to onDestroy hands its matching
 * event to dispatchEvent. dispatchEvent forwards the event to a LifecycleRegistryOwner's lifecycle
 * or to a LifecycleOwner whose lifecycle is a LifecycleRegistry, and any other host gets nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LifecycleRegistryOwner;
import android.os.Bundle;

/**
 * Headless fragment that turns its own lifecycle callbacks into Lifecycle.Event events for the host activity.
 */
public final class LifecycleReportFragment
        extends Fragment {

    interface LifecycleHost {
    }

    private LifecycleHost observer;

    public
    LifecycleReportFragment() {

    }

    /**
     * The tag lookup makes repeated calls add nothing. executePendingTransactions applies the
     * commit at once, so a second call in the same pass already finds the tag.
     */
    public static
    void injectLifecycleFragment(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        if (fm.findFragmentByTag("android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            fm.beginTransaction().add(new LifecycleReportFragment(), "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            fm.executePendingTransactions();
        }
    }

    @Override
    public
    void onActivityCreated(Bundle savedInstanceState) {
        // ON_CREATE is sent from onActivityCreated, which runs after the activity's own onCreate.
        super.onActivityCreated(savedInstanceState);
        this.dispatchEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public
    void onStart() {
        super.onStart();
        this.dispatchEvent(Lifecycle.Event.ON_START);
    }

    @Override
    public
    void onResume() {
        super.onResume();
        this.dispatchEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public
    void onPause() {
        super.onPause();
        this.dispatchEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public
    void onStop() {
        super.onStop();
        this.dispatchEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    public
    void onDestroy() {
        super.onDestroy();
        this.dispatchEvent(Lifecycle.Event.ON_DESTROY);
        this.observer = null;
    }

    // Forwards the event to the lifecycle of the hosting activity
    private
    void dispatchEvent(Lifecycle.Event event) {
        // getActivity is null when the fragment is not attached; instanceof is then false and no
        // event is sent.
        Activity activity = getActivity();
        if (activity instanceof LifecycleRegistryOwner) {
            ((LifecycleRegistryOwner) activity).getLifecycle().handleLifecycleEvent(event);
            return;
        }

        // A LifecycleOwner whose lifecycle is not a LifecycleRegistry gets no event from this
        // fragment.
        if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }
    }
}
