/*
 * Runs the courier-delivery redemption. onCreateView reads the reward's values from the arguments,
 * fills in the points summary and wires Submit and Cancel. Submit checks the address and the
 * network, saves the address in deliveryAddress and sends the redeem request with this fragment as
 * the callback. onSuccess then builds the result screen from the arguments, the server response
 * and that saved address. The arguments must hold title, total_points_redeem, delivery_fee,
 * points, pk and quantity.
 */
package unnamed;

import activity.rewardz.RedeemedRewardzActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.AppController;

/**
 * Courier delivery step of a physical_delivery redemption, shown over the reward detail screen in
 * its fragment container. It shows the points that the redemption takes (the reward total plus
 * the delivery fee), asks for the personal delivery address and redeems the reward with that
 * address. On success it opens RedeemedRewardzActivity with the values passed in its arguments,
 * the delivery address and the server's description and reference.
 */
public final class MultipleAddressFragment extends Fragment implements RestCallback {

    private EditText addressInput;
    /**
     * The address is kept here between the request and onSuccess, because the response does not
     * return it.
     */
    private String deliveryAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multiple_address, container, false);
        final Bundle args = getArguments();
        TextView titleView = (TextView) view.findViewById(R.id.tv_delivery_reward_title);
        TextView pointsView = (TextView) view.findViewById(R.id.tv_delivery_points);
        addressInput = (EditText) view.findViewById(R.id.et_delivery_address);
        Button submitButton = (Button) view.findViewById(R.id.btn_delivery_submit);
        Button cancelButton = (Button) view.findViewById(R.id.btn_delivery_cancel);

        String themeColor = new AppSettings(getActivity()).getThemeColor();
        // A blank theme colour keeps the layout's own colours. A non-blank value goes to
        // Color.parseColor, which throws on text that is not a colour.
        if (!themeColor.trim().equals("")) {
            LinearLayout titleBar = (LinearLayout) view.findViewById(R.id.ll_delivery_title);
            titleBar.setBackgroundColor(Color.parseColor(themeColor));
            submitButton.setBackgroundColor(Color.parseColor(themeColor));
        }

        titleView.setText(args.getString("title"));
        // The three integers fill courier_points_summary in the order total, delivery fee, points.
        // Missing keys read as 0 from the Bundle.
        pointsView.setText(getString(R.string.courier_points_summary, args.getInt("total_points_redeem"),
                args.getInt("delivery_fee"), args.getInt("points")));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so an address made only of spaces counts as empty and puts
                // an error on the field instead of sending a request.
                String address = addressInput.getText().toString().trim();
                if (address.isEmpty()) {
                    addressInput.setError(getString(R.string.please_enter_delivery_address));
                    return;
                }
                // Without a network only an alert is shown, and deliveryAddress keeps whatever
                // value it had before.
                if (!AppController.isNetworkAvailable()) {
                    AppController.showAlert(getActivity(), true, getString(R.string.error),
                            getString(R.string.no_internet_connection));
                    return;
                }
                // Saved only after both checks pass, so deliveryAddress always holds the address
                // of the request that was last sent.
                deliveryAddress = address;
                RewardRequest.UserData userData = new RewardRequest().new UserData();
                userData.address = address;

                RewardRequest request = new RewardRequest();
                request.reward = args.getString("pk");
                request.quantity = args.getString("quantity");
                request.user_data = userData;
                // The reward's pk and quantity come from the arguments as strings. MyCallback
                // sends the result to onSuccess or onFailure, tagged REDEEM_REWARD.
                RestService.getInstance(getActivity()).redeemReward(AppController.getInstance().getAuthToken(), request,
                        new MyCallback<>(getActivity(), MultipleAddressFragment.this, true,
                                getString(R.string.redeeming), Constants.RequestType.REDEEM_REWARD));
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this step and returns to the reward detail screen underneath it.
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {
        // Other request types are ignored. A fragment detached while the request was running has
        // no activity to start from, so it stops here.
        if (requestType != Constants.RequestType.REDEEM_REWARD || getActivity() == null) {
            return;
        }
        Bundle args = getArguments();
        try {
            JSONObject rewardObject = new JSONObject(response.body().toString());
            // Drops the "<" of a "<Flash" tag and removes every newline. For example "<Flash
            // sale\nends" becomes "Flash saleends".
            String description = rewardObject.getString("description").replace("<Flash", "Flash").replace("\n", "");
            // The reference may contain HTML markup or entities; Html.fromHtml turns it into the
            // plain text that is passed on.
            String reference = Html.fromHtml(rewardObject.getString("reference")).toString();

            // The arguments carry the RedeemedRewardzActivity extras; the server's answer and the
            // chosen address replace the detail screen's.
            Intent intent = new Intent(getActivity(), RedeemedRewardzActivity.class).putExtras(args);
            intent.putExtra("reference", reference);
            intent.putExtra("description", description);
            intent.putExtra("address", deliveryAddress);
            // This step is removed before the result screen opens, so going back from that screen
            // shows the detail screen and not this form.
            getFragmentManager().popBackStack();
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {
        // Server errors arrive as JSON-like text; brackets and quotes are dropped for display, as
        // the detail screen does.
        String error = t.getLocalizedMessage();
        // A null or blank message shows nothing. For example ["Not enough points"] is shown as Not
        // enough points.
        if (getActivity() != null && error != null && !error.trim().equals("")) {
            error = error.replace("[", "").replace("]", "").replace("\"", "");
            AppController.showAlert(getActivity(), true, getString(R.string.error), error);
        }
    }
}
