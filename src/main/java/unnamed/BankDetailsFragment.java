/*
 * Reads the amount and phone number, checks them, and reports them to the host. The stored mobile
 * number fills in the phone field, and a saved theme color, when set, tints the title bar and
 * Submit button. Both buttons pop this fragment off the back stack, and only Submit passes values
 * on.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rewardz.knrewards.R;

/**
 * Cash redemption step of the reward detail screen, shown over it in its fragment container. The
 * user gives the amount to cash and the phone number that receives it; Submit hands both to the
 * host (an ItemChoiceListener), which sends the redemption, and closes this step. Back or Cancel
 * closes it without redeeming.
 */
public final class BankDetailsFragment extends Fragment {

    private ItemChoiceListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ItemChoiceListener, or the cast throws
        // ClassCastException on attach.
        listener = (ItemChoiceListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bank_details, container, false);
        final EditText amountInput = (EditText) view.findViewById(R.id.et_cash_amount);
        final EditText phoneInput = (EditText) view.findViewById(R.id.et_cash_phone);
        Button submitButton = (Button) view.findViewById(R.id.btn_cash_submit);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cash_cancel);

        AppSettings settings = new AppSettings(getActivity());
        // The phone field starts with the stored mobile number, which the user can edit before
        // submitting.
        phoneInput.setText(settings.getMobile());
        String themeColor = settings.getThemeColor();
        // A blank color keeps the layout's own colors; a set one must be a form Color.parseColor
        // accepts.
        if (!themeColor.trim().equals("")) {
            LinearLayout titleBar = (LinearLayout) view.findViewById(R.id.ll_cash_title);
            titleBar.setBackgroundColor(Color.parseColor(themeColor));
            submitButton.setBackgroundColor(Color.parseColor(themeColor));
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amountText = amountInput.getText().toString().trim();
                String phoneNumber = phoneInput.getText().toString().trim();
                // The empty check runs first, so an empty field never reaches parseInt. "0" or
                // "-5" gets the amount error, and only the first failing field is marked.
                if (amountText.isEmpty() || Integer.parseInt(amountText) <= 0) {
                    amountInput.setError(getString(R.string.please_enter_cash_amount));
                    return;
                }
                if (phoneNumber.isEmpty()) {
                    phoneInput.setError(getString(R.string.please_enter_your_phone));
                    return;
                }
                // popBackStack is asynchronous, so the fragment is still attached while the
                // listener runs just after it.
                getFragmentManager().popBackStack();
                // The amount is parsed again from the same trimmed text that passed the check.
                listener.onItemChosen(Integer.parseInt(amountText), phoneNumber);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the step, and the listener is never called.
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }
}
