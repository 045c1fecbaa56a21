/*
 * Redeems a reward on its detail screen, then finds that redemption in the weekly points history
 * and opens its barcode dialog. It checks the code, reward name and image address the dialog
 * receives, and that the OK button removes it. The reference read from the screen the detail
 * activity starts links the two halves.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import activity.rewardz.RewardzDetailActivity;
import activity.userprofile.MainActivity;
import testsupport.ServerTest;

/** Job 7: the barcode of a redeemed voucher, from its row in the points history. */
public class BarcodeDialogTest extends ServerTest {

    @Test
    public void voucherBarcodeFromTheHistory() {
        // The intent of the screen that login opens. It is relaunched later as the main screen.
        Intent home = logIn("anna@acme.test", "Anna#2024");
        RewardzDetailActivity reward = launch(RewardzDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RewardzDetailActivity.class).putExtra("pk", "4"));
        // Waits for the reward's details to load before tapping redeem.
        idleUntil(() -> ((TextView) reward.findViewById(R.id.tv_title)).getText().length() > 0);
        reward.findViewById(R.id.redeembutton).performClick();
        // Confirms in the dialog that the redeem button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        String code = nextStarted(reward).getStringExtra("reference");

        MainActivity main = launch(MainActivity.class, home);
        Fragment history = openTab(main, R.id.history, HistoryFragment.class);
        Fragment week = child(history, WeekViewFragment.class);
        RecyclerView list = week.getView().findViewById(R.id.rv_weekly);
        idleUntil(() -> list.getAdapter() != null);
        // Binds each adapter position into a newly created holder instead of laying the list out,
        // so rows past the screen are reached too. Each row whose reason matches is clicked.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            if (((TextView) row.itemView.findViewById(R.id.tv_history_reason)).getText().toString().equals("ShopMart $10 e-voucher")) row.itemView.performClick();
        }
        // An effectively final copy of the fragment, for use in the lambdas below.
        Fragment shown = week;
        idleUntil(() -> shown.getChildFragmentManager().findFragmentByTag("barcode") != null);
        BarcodeDialog barcode = (BarcodeDialog) week.getChildFragmentManager().findFragmentByTag("barcode");
        assertEquals("Code: " + code, ((TextView) barcode.getView().findViewById(R.id.tvVoucherCode)).getText().toString());
        assertEquals("ShopMart $10 e-voucher", ((TextView) barcode.getView().findViewById(R.id.tvRewardName)).getText().toString());
        // The address is built from the server's base URL and the code, for example base +
        // "media/barcodes/" + code + ".png".
        assertEquals(server.baseUrl() + "media/barcodes/" + code + ".png", barcode.getArguments().getString("barcode_url"));
        barcode.getView().findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> shown.getChildFragmentManager().findFragmentByTag("barcode") == null);
        // Once dismissed, the fragment no longer holds a dialog.
        assertNull(barcode.getDialog());
    }
}
