package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rewardz.knrewards.R;

/**
 * Confirmation shown before an appreciation is sent. The user can also choose to share it with the
 * recipient's team.
 */
public final class AppreciateConfirmDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Both fields are static, so every caller shares one dialog, and the most recent getInstance
     * call decides which listener is told. Both are released when the dialog detaches.
     */
    private static OnConfirmListener listener;
    private static AppreciateConfirmDialog instance;
    private CheckBox pushCheckBox;
    boolean pushChecked = false;
    private LinearLayout pushLayout;
    private TextView pushLabel;
    private Context context;

    public AppreciateConfirmDialog() {

    }

    /**
     * Returns the same instance until it is closed and replaces the listener; a closed dialog is
     * not reused.
     */
    public static AppreciateConfirmDialog getInstance(OnConfirmListener confirmListener) {
        listener = confirmListener;
        if (instance == null)
            instance = new AppreciateConfirmDialog();
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A dialog restored with its recreated screen tells that screen.
        if (context instanceof OnConfirmListener) listener = (OnConfirmListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A closed dialog or a destroyed screen is not kept reachable.
        instance = null;
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_appreciate_confirmation, container);
        final TextView messageTextView = (TextView) view.findViewById(R.id.tvPreviewMesssage);
        final Button btnOkay = (Button) view.findViewById(R.id.btnOkay);
        btnOkay.setOnClickListener(this);
        final Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        pushLayout = (LinearLayout) view.findViewById(R.id.ll_push);
        pushCheckBox = (CheckBox) view.findViewById(R.id.cb_push);
        pushLabel = (TextView) view.findViewById(R.id.tv_push);

        if ("com.rewardz.knrewards".equals("com.root.gurustars"))
            pushLayout.setVisibility(View.VISIBLE);

        // The dialog must have arguments holding "userName", "point" and "strength". The "message"
        // value is overwritten below.
        String message = getArguments().getString("message");

        String userName = getArguments().getString("userName");

        String points = getArguments().getString("point");

        String strength = getArguments().getString("strength");

        String appreciatingText = getString(R.string.you_are_appreciating);
        if ("com.rewardz.knrewards".equals("com.root.astellas"))
            appreciatingText = getString(R.string.you_are_nominating);
        else if ("com.rewardz.knrewards".equals("com.root.pmo"))
            appreciatingText = getString(R.string.you_are_recognizing);

        message = String.format("%s %s %s %s", appreciatingText, userName, getString(R.string.for_), strength);
        // A non-empty "point" must be a whole number, or parseInt throws.
        if (points != null && !points.equals("") && (Integer.parseInt(points) > 0 && AppSettings.getInstance(context).getPointsSetting() != -1 || AppSettings.getInstance(context).isPointsDisplayEnabled())) {
            message = String.format("%s %s %s%s", message, getString(R.string.by_awarding), points, getString(R.string.pts));
        }

        messageTextView.setText(message);

        AppSettings prefs = new AppSettings(getActivity());
        // A blank primary colour keeps the layout's colours; any other must be a value
        // Color.parseColor accepts. Both button backgrounds must be GradientDrawables for the
        // casts to succeed.
        if (!prefs.getPrimaryColor().trim().equals("")) {
            messageTextView.setTextColor(Color.parseColor(prefs.getPrimaryColor()));
            ((GradientDrawable) btnOkay.getBackground()).setColor(Color.parseColor(prefs.getPrimaryColor()));
            ((GradientDrawable) btnCancel.getBackground()).setColor(Color.parseColor(prefs.getPrimaryColor()));
        }

        pushLabel.setText(String.format("%s %s's %s", context.getString(R.string.share_with), userName, context.getString(R.string.team).toLowerCase()));

        // The field mirrors the checkbox, so onConfirm receives its state at the moment of the
        // click.
        pushCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pushChecked = isChecked;
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // There is no break here. After confirming, control falls through into the cancel path
            // so the dialog is reset and closed.
            case R.id.btnOkay:
                listener.onConfirm(pushChecked);
            case R.id.btnCancel:
                // The checkbox is cleared here. Clearing it fires the change listener, which also
                // resets pushChecked.
                pushCheckBox.setChecked(false);
                dismiss();
                break;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public interface OnConfirmListener {
        void onConfirm(boolean notifyDepartment);
    }
}
