/*
 * Negative-button handler for the disconnect warning dialog; it only dismisses the dialog and
 * never uses the fragment it holds.
 */
package unnamed;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final StepTrackerFragment fragment;

    CancelClickListener(StepTrackerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
