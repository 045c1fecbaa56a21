/*
 * Exercises the reward detail screen against the test server. Each case launches the screen with
 * the intent a reward row would send and waits for the title to load. It then clicks through
 * contacts, locations, quantity and each redemption path by redemption type. The helpers wrap
 * Robolectric's latest dialog and next started activity: alert waits for a dialog message and
 * dismisses it, and redeemed waits for either the redeemed-reward screen or an error dialog.
 * Balances are read back from server state, so each expected value is the starting balance minus
 * the costs spent so far in that case.
 */
package activity.rewardz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.rewardz.knrewards.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import activity.event.MultipleAddressActivity;
import testsupport.ServerTest;
import unnamed.AppSettings;

/** Reward detail, contact, location and quantity (job 5) and every redemption flow by redemption_type (job 6). */
public class RewardzDetailActivityTest extends ServerTest {

    @Before
    public void logInAnna() {
        // A fresh server (and balance) for each flow.
        restartServer();
        // The returned intent is unused; only the logged-in state matters here.
        logIn("anna@acme.test", "Anna#2024");
    }

    /** The detail screen as a reward row (RewardsAdapter) starts it, once the reward has loaded. */
    static RewardzDetailActivity detail(String pk) {
        // The extras mirror a start from a list row: not a nearby reward, with zero coordinates.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardzDetailActivity.class)
                .putExtra("pk", pk).putExtra("near_by_rewards", false).putExtra("latitude", 0d).putExtra("longitude", 0d);
        RewardzDetailActivity a = launch(RewardzDetailActivity.class, intent);
        // The title is empty until the reward's details arrive, so a non-empty title marks the
        // load as done.
        idleUntil(() -> text(a, R.id.tv_title).length() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the alert that follows a check or a server answer and returns its message. */
    static String alert() {
        // Polls until some dialog carries a message. The message is read again after the wait
        // because the lambda only tests it.
        idleUntil(() -> dialogMessage() != null);
        String message = dialogMessage();
        dialog().dismiss();
        return message;
    }

    static void type(Dialog d, int id, String value) {
        ((EditText) d.findViewById(id)).setText(value);
    }

    /** Waits for the redeemed-reward screen and returns the intent the detail screen started it with. */
    static Intent redeemed(Activity a) {
        // Runs queued main-thread work first, so the click's request is sent before polling
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the lambda store the intent it found, since a lambda can't
        // assign a local variable.
        Intent[] started = new Intent[1];
        // Stops at whichever comes first: a started activity, or a dialog, which means the
        // redemption was refused.
        idleUntil(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null || dialogMessage() != null);
        // If a dialog shows instead of the next screen, the case fails with that dialog's message.
        if (started[0] == null) throw new AssertionError(dialogMessage());
        Intent next = started[0];
        assertEquals(RedeemedRewardzActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    int points() {
        return server.state().points("anna@acme.test");
    }

    @Test
    public void detailContactsLocationsAndQuantity() {
        RewardzDetailActivity a = detail("1");
        assertEquals("Free pizza slice", text(a, R.id.tv_title));
        // Reward 1 costs 80 points at the default quantity of 1.
        assertEquals("80 Pts", text(a, R.id.totalpointstext));
        assertTrue(text(a, R.id.valid).startsWith("Valid"));
        assertEquals("Wood-fired pizza since 1999.", text(a, R.id.terms_conditions));
        assertEquals("http://pizza.example", text(a, R.id.website));
        assertEquals("10 Bras Basah Rd", text(a, R.id.description_textview));
        // Two numbers: a chooser, and the chosen one is dialled.
        a.findViewById(R.id.phonenumber).performClick();
        ListView numbers = dialog().findViewById(R.id.mobile_item_listview);
        // Row 1 is the second number. The dial URI is encoded, so a leading plus shows as %2B.
        numbers.performItemClick(null, 1, 1);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:%2B6562220012", dial.getData().toString());
        a.findViewById(R.id.email).performClick();
        // The email tap goes through a chooser, so the actual mail intent is the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("bras@pizza.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        a.findViewById(R.id.website).performClick();
        assertEquals("http://pizza.example", shadowOf(a).getNextStartedActivity().getDataString());
        // Two locations: the second one picked in the address list becomes the merchant's address and contact.
        a.findViewById(R.id.address_layout).performClick();
        Intent choose = shadowOf(a).getNextStartedActivity();
        MultipleAddressActivity list = launch(MultipleAddressActivity.class, choose);
        ListView rows = list.findViewById(R.id.listformultiple_address);
        rows.performItemClick(null, 1, 1);
        // Hands the list's own result back to the detail screen, as the system would on return.
        shadowOf(a).receiveResult(choose, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("2 Jurong East St", text(a, R.id.description_textview));
        assertEquals("jurong@pizza.example", text(a, R.id.email));
        // Back from the list keeps the address shown.
        a.findViewById(R.id.address_layout).performClick();
        choose = shadowOf(a).getNextStartedActivity();
        list = launch(MultipleAddressActivity.class, choose);
        list.findViewById(R.id.back_arrow).performClick();
        // Uses the list's own result code and intent rather than forcing RESULT_OK.
        shadowOf(a).receiveResult(choose, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("2 Jurong East St", text(a, R.id.description_textview));
        // Quantity (a bulk reward): never below 1, total = unit points x quantity.
        RewardzDetailActivity bulk = detail("4");
        // Minus at quantity 1 must keep the quantity at 1.
        bulk.findViewById(R.id.minus).performClick();
        assertEquals("1", text(bulk, R.id.pointstext));
        bulk.findViewById(R.id.plus).performClick();
        bulk.findViewById(R.id.plus).performClick();
        assertEquals("3", text(bulk, R.id.pointstext));
        // Reward 4 costs 100 points each, so quantity 3 gives 3 x 100 = 300.
        assertEquals("300 Pts", text(bulk, R.id.totalpointstext));
    }

    @Test
    public void aRewardThatFailsToLoadOffersNoRedeem() {
        // Reward 99 does not exist on the server. The screen is started without the list-row
        // extras and without waiting for a title, since none will load.
        RewardzDetailActivity a = launch(RewardzDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), RewardzDetailActivity.class).putExtra("pk", "99"));
        // The redeem button is hidden before the answer arrives and stays hidden after the failure
        // alert.
        assertFalse(a.findViewById(R.id.redeem).isShown());
        assertEquals("This reward is no longer available.", alert());
        assertFalse(a.findViewById(R.id.redeem).isShown());
    }

    @Test
    public void voucherRedemptionDeductsThePointsAndIsRefusedBeyondTheBalance() {
        int before = points();
        RewardzDetailActivity a = detail("4");
        // Quantity 2 of the 100-point voucher, so the confirmation names 200 points.
        a.findViewById(R.id.plus).performClick();
        a.findViewById(R.id.redeembutton).performClick();
        assertEquals("Redeeming this reward will deduct 200 points from your account", ((TextView) dialog().findViewById(R.id.points_text)).getText().toString());
        dialog().findViewById(R.id.submit).performClick();
        Intent done = redeemed(a);
        assertEquals(before - 200, points());
        // The voucher code comes back as the reference extra, and both the description and the
        // barcode image path are built from it.
        String code = done.getStringExtra("reference");
        assertEquals("Your voucher code is " + code + ".", done.getStringExtra("description"));
        assertTrue(done.getStringExtra("barcode").endsWith("media/barcodes/" + code + ".png"));
        // qwikcilver: the same confirmation, quantity 1.
        RewardzDetailActivity card = detail("9");
        card.findViewById(R.id.redeem).performClick();
        dialog().findViewById(R.id.submit).performClick();
        assertTrue(redeemed(card).getStringExtra("description").startsWith("Your voucher code is"));
        // Reward 9 took another 200, so the total spent is 200 + 200 = 400.
        assertEquals(before - 400, points());
        // physical_voucher costs 300: more than the balance left, refused with the server's text.
        RewardzDetailActivity gift = detail("5");
        gift.findViewById(R.id.redeem).performClick();
        dialog().findViewById(R.id.submit).performClick();
        // The refusal leaves the balance at before - 400, so nothing was deducted for the
        // 300-point reward.
        assertEquals("You don't have enough points to redeem this reward (300 needed, " + (before - 400) + " left).", alert());
        assertEquals(before - 400, points());
    }

    @Test
    public void passcodeQrAndFlashRedemptions() {
        int before = points();
        RewardzDetailActivity a = detail("1");
        a.findViewById(R.id.redeem).performClick();
        Dialog passcode = dialog();
        passcode.findViewById(R.id.submit).performClick();
        // An empty passcode is caught before anything is redeemed.
        assertEquals("Please enter vendor passcode", alert());
        // The passcode dialog stays open after each alert, so every retry types into the same
        // dialog.
        type(passcode, R.id.pass_code, "0000");
        passcode.findViewById(R.id.submit).performClick();
        assertEquals("Wrong vendor passcode.", alert());
        type(passcode, R.id.pass_code, "4321");
        passcode.findViewById(R.id.submit).performClick();
        Intent done = redeemed(a);
        assertEquals("Flash this screen at Pizza Place.", done.getStringExtra("description"));
        // Reward 1 costs 80 points.
        assertEquals(before - 80, points());
        // QR: zxing's capture screen; a cancelled scan says so, the scanned vendor code redeems.
        RewardzDetailActivity qr = detail("11");
        qr.findViewById(R.id.redeem).performClick();
        Intent scan = shadowOf(qr).getNextStartedActivity();
        // The QR reward starts the scanner screen for a result.
        assertEquals(PortraitCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // A result with no scanned text counts as a cancelled scan, even with RESULT_OK.
        shadowOf(qr).receiveResult(scan, Activity.RESULT_OK, new Intent(Intents.Scan.ACTION));
        assertEquals("Scan cancelled", alert());
        // A second result for the same request, this time with a scanned code, completes the
        // redemption.
        shadowOf(qr).receiveResult(scan, Activity.RESULT_OK, new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "1111"));
        assertEquals("Flash this screen at Bean Coffee.", redeemed(qr).getStringExtra("description"));
        // flash: sent at once.
        RewardzDetailActivity flash = detail("2");
        flash.findViewById(R.id.redeem).performClick();
        redeemed(flash);
        // On top of reward 1's 80, reward 11 cost 30 and reward 2 cost 60.
        assertEquals(before - 80 - 30 - 60, points());
    }

    @Test
    public void deliveryByCourierOrToTheOffice() {
        int before = points();
        RewardzDetailActivity a = detail("3");
        // Quantity 2 of reward 3 at 150 each gives the 300 in the confirmation.
        a.findViewById(R.id.plus).performClick();
        a.findViewById(R.id.redeembutton).performClick();
        Dialog mode = dialog();
        mode.findViewById(R.id.submit).performClick();
        assertEquals("Please select a delivery mode", alert());
        mode.findViewById(R.id.cb_organization).performClick();
        mode.findViewById(R.id.submit).performClick();
        Dialog confirm = dialog();
        assertEquals("Redeeming this reward will deduct 300 points from your account", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        ((android.app.AlertDialog) confirm).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // The cancelled confirmation leaves the unit points alone: one more gives 3 x 150.
        a.findViewById(R.id.plus).performClick();
        assertEquals("450 Pts", text(a, R.id.totalpointstext));
        a.findViewById(R.id.minus).performClick();
        a.findViewById(R.id.minus).performClick();
        // Two minuses bring the quantity back from 3 to 1, so the office delivery costs 150.
        a.findViewById(R.id.redeembutton).performClick();
        dialog().findViewById(R.id.cb_organization).performClick();
        dialog().findViewById(R.id.submit).performClick();
        ((android.app.AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals("Will be delivered to your office.", redeemed(a).getStringExtra("description"));
        assertEquals(before - 150, points());
        // Courier: one spa treatment plus the 20-point fee, to the address typed in the delivery step.
        a.findViewById(R.id.redeembutton).performClick();
        dialog().findViewById(R.id.cb_personal).performClick();
        dialog().findViewById(R.id.submit).performClick();
        // Lets queued work run so the delivery address form is on screen before it is filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.et_delivery_address)).setText("1 Orchard Rd #05-01");
        a.findViewById(R.id.btn_delivery_submit).performClick();
        Intent done = redeemed(a);
        assertEquals("Will be delivered to 1 Orchard Rd #05-01.", done.getStringExtra("description"));
        // The courier redemption costs 150 + 20 = 170, on top of the earlier 150.
        assertEquals(before - 150 - 170, points());
    }

    @Test
    public void topUpsAskForTheirNumber() {
        int before = points();
        // Clears the stored mobile so the top-up has to ask for a number.
        new AppSettings(RuntimeEnvironment.getApplication()).setMobile("");
        RewardzDetailActivity mobile = detail("6");
        mobile.findViewById(R.id.redeem).performClick();
        // Submitting the points confirmation opens the dialog that asks for the number.
        dialog().findViewById(R.id.submit).performClick();
        Dialog number = dialog();
        number.findViewById(R.id.submit).performClick();
        assertEquals("Please enter your phone", alert());
        type(number, R.id.mobile, "+6591234567");
        number.findViewById(R.id.submit).performClick();
        // The success answer arrives as a new dialog with a title view, and its text is in
        // vender_Pass.
        idleUntil(() -> dialog().findViewById(R.id.title) != null);
        assertEquals("Top-up sent to +6591234567.", ((TextView) dialog().findViewById(R.id.vender_Pass)).getText().toString());
        RewardzDetailActivity power = detail("7");
        power.findViewById(R.id.redeem).performClick();
        dialog().findViewById(R.id.submit).performClick();
        Dialog pln = dialog();
        pln.findViewById(R.id.submit).performClick();
        assertEquals("Please enter your pln number", alert());
        type(pln, R.id.pln_number, "5123456789");
        pln.findViewById(R.id.submit).performClick();
        redeemed(power);
        RewardzDetailActivity data = detail("8");
        data.findViewById(R.id.redeem).performClick();
        dialog().findViewById(R.id.submit).performClick();
        Dialog customer = dialog();
        customer.findViewById(R.id.submit).performClick();
        assertEquals("Please enter your customer id number", alert());
        type(customer, R.id.customer_id, "C-77");
        customer.findViewById(R.id.submit).performClick();
        redeemed(data);
        // Rewards 6, 7 and 8 cost 50, 100 and 40.
        assertEquals(before - 50 - 100 - 40, points());
    }

    @Test
    public void cashAsksForAnAmountAndAPhone() {
        int before = points();
        // Sets the server-side price of the cash reward before the screen loads it.
        server.state().t("rewards").get(9).addProperty("points", 3); // "Cash out" at 3 points a dollar
        RewardzDetailActivity a = detail("10");
        a.findViewById(R.id.redeem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText amount = a.findViewById(R.id.et_cash_amount);
        a.findViewById(R.id.btn_cash_submit).performClick();
        // An empty amount is reported as an error on the field itself, not in a dialog.
        assertEquals("Please enter the amount to cash", String.valueOf(amount.getError()));
        // A total past the balance is refused, however large: it can't wrap around into a gain.
        amount.setText("999999999");
        a.findViewById(R.id.btn_cash_submit).performClick();
        // 999999999 x 3 = 2999999997, which is past Integer.MAX_VALUE (2147483647), so the message
        // must show the full total.
        assertTrue(alert().startsWith("You don't have enough points to redeem this reward (2999999997 needed"));
        // Opens the cash form again for a valid amount, and the field is looked up afresh.
        a.findViewById(R.id.redeem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.et_cash_amount)).setText("25");
        a.findViewById(R.id.btn_cash_submit).performClick();
        assertEquals("Redeemed Cash out.", redeemed(a).getStringExtra("description"));
        // 25 x 3 = 75 points.
        assertEquals(before - 75, points());
        // After the redemption the cash amount field is no longer in the layout.
        assertNull(a.findViewById(R.id.et_cash_amount));
    }
}
