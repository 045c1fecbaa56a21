/*
 * Displays a voucher's barcode image, code and reward in a centred dialog. newInstance stores the
 * four values in the fragment arguments, where they survive recreation. onCreateView reads them
 * back to fill the views, and onStart then sizes and styles the dialog window.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.rewardz.knrewards.R;

import utils.AppController;

/**
 * Dialog showing a voucher's barcode, code and reward.
 */
public final class BarcodeDialog extends DialogFragment {

    public static BarcodeDialog newInstance(String barcodeUrl, String voucherCode, String rewardName, String rewardImgUrl) {
        BarcodeDialog fragment = new BarcodeDialog();

        Bundle args = new Bundle();
        args.putString("barcode_url", barcodeUrl);
        args.putString("voucher_code", voucherCode);
        args.putString("reward_name", rewardName);
        args.putString("reward_img", rewardImgUrl);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.barcode_dialog_2, container);
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        ImageView iv_barcode = (ImageView) view.findViewById(R.id.iv_barcode);
        ImageView iv_reward = (ImageView) view.findViewById(R.id.ivReward);
        TextView tvVoucherCode = (TextView) view.findViewById(R.id.tvVoucherCode);
        TextView tvRewardName = (TextView) view.findViewById(R.id.tvRewardName);

        // Without arguments the views stay empty, but the button still dismisses the dialog.
        if (getArguments() != null) {
            String barcodeUrl = getArguments().getString("barcode_url");
            String voucherCode = getArguments().getString("voucher_code");
            String rewardName = getArguments().getString("reward_name");
            String rewardImgUrl = getArguments().getString("reward_img");

            // A blank primary colour keeps the button's layout style; any other value must be one
            // that Color.parseColor accepts.
            String colorPrimary = new AppSettings(getActivity()).getPrimaryColor();
            if (!colorPrimary.equals("")) {
                btn_ok.setBackgroundColor(Color.parseColor(colorPrimary));
                btn_ok.setTextColor(Color.parseColor("#ffffff"));
            }
            // The reward image path is joined to the base URL, while the barcode URL is loaded as
            // given.
            Glide.with(this).load(AppController.getInstance().getBaseUrl() + rewardImgUrl).into(iv_reward);
            Glide.with(this).load(barcodeUrl).into(iv_barcode);
            tvVoucherCode.setText(String.format("%s: %s", getString(R.string.code), voucherCode));
            tvRewardName.setText(rewardName);
            // Selecting the name view lets it scroll if its layout uses marquee ellipsizing.
            tvRewardName.setSelected(true);
        }
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // In onStart the dialog window exists, so it is sized to its content and centred here,
        // with a transparent background that lets the layout's own shape show.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Touches outside the dialog do not close it, so the button is the way out; the flag dims
        // the screen behind.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
