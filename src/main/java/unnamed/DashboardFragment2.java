/*
 * Shows the home dashboard. onCreateView styles the toolbar and chat button and requests dashboard
 * data, and onSuccess turns the RewardsProfile response into an ordered list of section keys for
 * DashboardAdapter, storing flags in AppSettings and adjusting the navigation drawer along the
 * way. A successful dashboard load sends a second request for the notification count, and the same
 * onSuccess handles it by switching on the request type. Reloads come from swipe-to-refresh and
 * from a local broadcast that is registered only between onResume and onPause. The stepsUpdated
 * flag is cleared on resume and refresh and set by the broadcast, and it decides whether a load
 * also starts a fitness connection. context is stored in onAttach and cast to Activity,
 * AppCompatActivity and NavigationDrawerCallbacks, so the host must be all three.
 */
package unnamed;

import activity.userprofile.MainActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.freshchat.consumer.sdk.ConversationOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.google.gson.Gson;
import com.rewardz.knrewards.R;

import fragment.NavigationDrawerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.AppController;

/**
 * A dashboard fragment for displaying the dashboard data.
 * A simple {@link Fragment} subclass.
 */
public final class DashboardFragment2 extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, RestCallback {

    /**
     * Stores the inflated layout
     */
    private View rootView;

    /**
     * The recycler view instance
     */
    private RecyclerView recyclerView;

    /**
     * The context
     */
    private Context context;

    /**
     * The refresh view instance
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Whether the steps broadcast was received
     */
    private boolean stepsUpdated = false;

    /**
     * Sets stepsUpdated before reloading, so the load it starts skips the fitness connect
     * block in onSuccess. The reload shows no progress dialog.
     */
    private BroadcastReceiver stepsReceiver = new BroadcastReceiver() {
        // Only delivered while the fragment is resumed, because onResume registers this receiver
        // and onPause removes it.
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Must be set before loadDashboard, since onSuccess reads the flag when the response
            // arrives.
            stepsUpdated = true;
            loadDashboard(false);
        }
    };

    /**
     * A mandatory empty constructor
     */
    public DashboardFragment2() {}

    /**
     * Inflates the layout, wires the toolbar, refresh and chat controls, and starts the first
     * load. That load passes true, so it is the only automatic load that shows a progress dialog.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        // rootView is kept because onSuccess later looks up the notification counter in it.
        rootView = inflater.inflate(R.layout.fragment_new_dashboard, container,
                false);

        recyclerView = rootView.findViewById(R.id.rvDashboard);
        // Fixed size lets the list skip re-measuring itself when the adapter's contents change.
        recyclerView.setHasFixedSize(true);

        TextView title = rootView.findViewById(R.id.toolbar_title);
        LinearLayout menupanel = (LinearLayout) rootView.findViewById(R.id.menupanel);
        menupanel.setOnClickListener(view -> onMenuPanelClick(view));
        // context is already set here, because onAttach runs before onCreateView.
        String themeColor = AppSettings.getInstance(context).getThemeColor();
        if (themeColor != null && !themeColor.trim().isEmpty() && !themeColor.trim().equalsIgnoreCase("")) {
            // Applied only for a non-blank color. A value Color.parseColor cannot read makes it
            // throw IllegalArgumentException.
            rootView.findViewById(R.id.titlebar).setBackgroundColor(Color.parseColor(themeColor));
        }
        rootView.findViewById(R.id.rlNotification).setOnClickListener(view -> onNotificationClick(view));
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.black,
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_dark);
        // The fragment is its own listener, so a swipe calls onRefresh below.
        refreshLayout.setOnRefreshListener(this);
        FloatingActionButton chatButton = rootView.findViewById(R.id.fabFreshChat);
        if (themeColor != null && !themeColor.trim().isEmpty()) {
            chatButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(AppSettings.getInstance(context).getThemeColor())));
        }
        chatButton.setOnClickListener(view -> onChatClick(view));

        if ("com.example.loyaltyapp".contains("clienta")) {
            title.setText(R.string.title_dashboard_nexperia);
        } else {
            title.setText(R.string.dashboard);
        }
        // Progress is shown only for this first load. Refreshes and broadcast reloads pass false.
        loadDashboard(true);
        return rootView;
    }

    /**
     * Handles the navigation drawer click event
     *
     * @param view the view
     */
    private static void onMenuPanelClick(final View view) {
        // The drawer is reached through MainActivity's static instance, not through the fragment's
        // host.
        MainActivity.getInstance().openDrawer();
    }

    /**
     * Handles the on click event for notification
     * @param view the view
     */

    private void onNotificationClick(View view) {
        ((NavigationDrawerFragment.NavigationDrawerCallbacks) context).onTabSelected(5, 0);
    }

    /**
     * Loads the dashboard data from server
     *
     * @param showProgress whether the progress need to be showed
     */
    private void loadDashboard(final boolean showProgress) {
        // With no network, no request is sent, the refresh spinner stops and the error dialog
        // appears. The cast requires context to be an Activity.
        if (AppController.isNetworkAvailable()) {
                // The callback gets this fragment and NEW_DASHBOARD, which is the type onSuccess
                // switches on for this response.
                RestService.getInstance(context).getDashboardData(
                        AppController.getInstance().getHeaders(),
                        new MyCallback<RewardsProfile>(context, this, showProgress,
                                context.getString(R.string.loading_data),
                                Constants.RequestType.NEW_DASHBOARD));
        } else {
            // Stopping the spinner here keeps a pull-to-refresh from spinning forever when no
            // request is sent.
            refreshLayout.setRefreshing(false);
            AppController.getInstance().showDialog((Activity) context,
                    true, context.getString(R.string.error),
                    context.getString(R.string.no_internet));
        }
    }

    @Override
    public void onFailure(final Call call, final Throwable error,
                          final Constants.RequestType type) {
        // Failures only stop the spinner. No message or retry is issued from this method.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onSuccess(final Response response,
                          final Constants.RequestType type) {
        // Runs first for both request types, so a notification count response also stops a running
        // spinner.
        refreshLayout.setRefreshing(false);

        switch (type) {
            case NEW_DASHBOARD:
                // May be null. Every later use of the drawer checks for null first.
                NavigationDrawerFragment navigationDrawerFragment
                        = (NavigationDrawerFragment) ((AppCompatActivity) context).getSupportFragmentManager()
                        .findFragmentById(R.id.navigation_drawer);
                // The notification count is requested only after a dashboard load succeeds, and
                // only while the fragment is added.
                if (isAdded()) {
                    HashMap<String, String> map = AppController.getInstance().getHeaders();
                    // Sent without a progress dialog. Its response comes back into this method as
                    // NOTIFICATION_COUNT.
                    RestService.getInstance(context).getNotificationCount(map,
                            new MyCallback<Object>(context, this, false,
                                    getString(R.string.loading_data),
                            Constants.RequestType.NOTIFICATION_COUNT));
                }

                // The casts here assume the body is a RewardsProfile. Fields below are read
                // without a null check on dataModel.
                RewardsProfile dataModel = (RewardsProfile) response.body();
                AppSettings.getInstance(context).setShowGreetings(dataModel.showGreetings);
                // These values are written under fixed keys, each put followed by its own apply().
                AppSettings.getInstance(context).editor.putInt("is_events_available", dataModel.showEvents).apply();
                AppSettings.getInstance(context).editor.putBoolean("isHideLeaderboard", dataModel.hideLeaderboard).apply();
                AppSettings.getInstance(context).editor.putBoolean("isHideTeamLeaderboard", dataModel.hideTeamLeaderBoard).apply();
                AppSettings.getInstance(context).setP2PStaff(dataModel.isP2PStaff);
                if (dataModel.cashMultiplier != null) {
                    // Written only when present, so a null multiplier leaves any earlier stored
                    // value in place.
                    AppSettings.getInstance(context).editor.putString("cash_multiplier", String.valueOf(dataModel.cashMultiplier)).apply();
                }

                // Each added string is one section key. The order of the adds below is the order
                // of the list handed to DashboardAdapter with dataModel.
                ArrayList<String> items = new ArrayList<>();
                if (!"com.example.loyaltyapp".equals("com.example.clientd")) {
                    // This key is a fixed literal, unlike the later keys, which are localized
                    // strings.
                    items.add("POINT_SUMMARY_HEADER");
                }
                if ("com.example.loyaltyapp".equals("com.example.cliente")) {
                    if (dataModel.tierInfos != null && dataModel.tierInfos.size() > 0) {
                        items.add(context.getString(R.string.membership_privileges));
                        if (dataModel.currentTier != null) {
                            String tierName = "";
                            // Tiers 1 to 3 map to tierInfos indexes 0 to 2, so currentTier 2
                            // yields tierInfos.get(1).name. Any other tier leaves the name empty,
                            // which hides the drawer's tier view. tierInfos must hold at least
                            // currentTier entries.
                            switch (dataModel.currentTier) {
                                case 1:
                                    tierName = dataModel.tierInfos.get(0).name;
                                    break;
                                case 2:
                                    tierName = dataModel.tierInfos.get(1).name;
                                    break;
                                case 3:
                                    tierName = dataModel.tierInfos.get(2).name;
                                    break;
                            }
                            if (navigationDrawerFragment != null) {
                                if (!TextUtils.isEmpty(tierName)) {
                                    navigationDrawerFragment.currentTierNameView.setVisibility(View.VISIBLE);
                                    navigationDrawerFragment.currentTierNameView.setText(tierName);
                                } else {
                                    navigationDrawerFragment.currentTierNameView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }


                // The section needs both atsnData and its data to be non-null. The whole atsnData
                // object is then serialized with Gson and stored under atsn_tab_names.
                if (dataModel.atsnData != null) {
                    if (dataModel.atsnData.data != null) {
                        items.add(context.getString(R.string.atsn_dashboard));
                        String dataString = new Gson().toJson(dataModel.atsnData);
                        AppSettings.getInstance(context).editor.putString("atsn_tab_names", dataString).apply();
                    }
                }

                // Only the exact value 1 enables the referral section.
                if (dataModel.enableReferralPage == 1) {
                    items.add(context.getString(R.string.referral));
                }

                if (dataModel.campaigns != null && dataModel.campaigns.size() > 0) {
                    items.add(context.getString(R.string.campaign_tracker));
                }

                // announcements and featuredRewards are read without a null check, so the response
                // must carry both lists.
                if (dataModel.announcements.size() > 0) {
                    items.add(context.getString(R.string.announcements));
                }

                if (dataModel.featuredRewards.size() > 0) {
                    items.add(context.getString((R.string.featured_rewards)));
                }
                // The events section needs showEvents equal to 1 and a non-empty events list.
                // showEvents is stored above regardless.
                if (dataModel.showEvents == 1) {
                    if (dataModel.events != null) {
                        if (dataModel.events.size() > 0) {
                            items.add(context.getString(R.string.event_and_activities));
                        }
                    }
                }

                // A positive limit adds the steps section, stores the limit as the step count and
                // shows the drawer's connect-apps entry. Zero or less hides that entry and stores
                // "0".
                if (dataModel.stepActivityLimit > 0) {
                    items.add(context.getString(R.string.steps_summary));
                    AppSettings.getInstance(context)
                            .setStepCount(String.valueOf(dataModel.stepActivityLimit));
                    if (navigationDrawerFragment != null) {
                        navigationDrawerFragment.setConnectAppsHidden(false);
                    }
                    // Skipped when the load came from the steps broadcast, the user is logged
                    // out or Google Fit is not this user's step source (as in MainActivity's
                    // resume sync). A refresh or onResume clears the flag so the block runs again.
                    if (!stepsUpdated && !AppController.getInstance().isLoggedOut() && AppController.getInstance().isGoogleFitEnabled()) {
                        // A client that is already connecting is simply asked to connect.
                        // Otherwise MainActivity.connectFitness() runs first, and connect is
                        // called only if that left a non-null static client.
                        if (MainActivity.fitnessClient != null && MainActivity.fitnessClient.isConnecting()) {
                            MainActivity.fitnessClient.connect();
                        } else {
                            MainActivity.getInstance().connectFitness();
                            if (MainActivity.fitnessClient != null) {
                                MainActivity.fitnessClient.connect();
                            }
                        }
                    }
                } else {
                    if (navigationDrawerFragment != null) {
                        navigationDrawerFragment.setConnectAppsHidden(true);
                    }
                    AppSettings.getInstance(context)
                            .setStepCount(String.valueOf(0));
                }

                // greetings itself is dereferenced without a null check once showGreetings is 1.
                // The section then needs at least one anniversary or birthday entry.
                if (dataModel.showGreetings == 1 && ((dataModel.greetings.eventAnniversary != null && dataModel.greetings.eventAnniversary.size() > 0)
                        || (dataModel.greetings.eventBirthday != null && dataModel.greetings.eventBirthday.size() > 0))) {
                    items.add(context.getString(R.string.greetings));
                }

                // With no sections, the previous adapter and its data stay on screen. Each
                // successful load otherwise installs a new adapter and layout manager.
                if (items.size() > 0) {
                    DashboardAdapter mDashBoardAdapter = new DashboardAdapter(context, items, dataModel, dataModel.isUserProd, dataModel.isUserHod);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                    recyclerView.setAdapter(mDashBoardAdapter);
                }

                if (navigationDrawerFragment != null) {
                    // Visibility follows the drawer's userSession state, not the hideLeaderboard
                    // value stored above.
                    if (navigationDrawerFragment.userSession.isLeaderboardHidden()) {
                        navigationDrawerFragment.leaderboardLayout.setVisibility(View.GONE);
                    } else {
                        navigationDrawerFragment.leaderboardLayout.setVisibility(View.VISIBLE);
                    }
                }

                if (navigationDrawerFragment != null) {
                    if (navigationDrawerFragment.userSession.isAdmin()) {
                        // tabViews[1] is relabelled on every successful load. Admins always get
                        // allocate_points.
                        navigationDrawerFragment.tabViews[1].setText(R.string.allocate_points);
                    } else {
                        if ("com.example.loyaltyapp".contains("clientb")) {
                            navigationDrawerFragment.tabViews[1].setText(R.string.nominate);
                        } else if ("com.example.loyaltyapp".contains("clientc")) {
                            navigationDrawerFragment.tabViews[1].setText(R.string.recognize);
                        } else {
                            navigationDrawerFragment.tabViews[1].setText(R.string.appreciate);
                        }
                    }
                }

                // Example: 5 days with the prompt flag set shows the request dialog with the
                // number 5 and the plural form for 5. 5 days without the flag shows nothing. 0 or
                // fewer days shows the alert with true as the last argument, whatever the flag.
                int daysUntilPasswordExpiry = dataModel.daysForPasswordExpiry;
                boolean showPasswordPrompt = dataModel.shouldShowPasswordPrompt;

                if (showPasswordPrompt && daysUntilPasswordExpiry > 0) {
                    // Dialogs are shown only when getActivity() is non-null, and its result is cast to
                    // MainActivity.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showConfirmDialog(getActivity().getString(R.string.request),
                                String.format("%s %s %s",
                                        context.getString(R.string.your_pwd_expire), String.valueOf(daysUntilPasswordExpiry),
                                        context.getResources()
                                                .getQuantityString(R.plurals.days_kindly_update, daysUntilPasswordExpiry,
                                                        daysUntilPasswordExpiry)), false);
                    }
                } else if (daysUntilPasswordExpiry <= 0) {
                    // This branch ignores shouldShowPasswordPrompt and depends only on the day
                    // count.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showConfirmDialog(getActivity().getString(R.string.alert),
                                getActivity().getString(R.string.pwd_update_logout_message), true);
                    }
                }

                break;

            case NOTIFICATION_COUNT:
                // The body's toString() text must parse as a JSON object with an integer
                // badge_counter.
                String responseData = response.body().toString();
                if (responseData != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        int badgeCount = jsonObject.getInt("badge_counter");
                        // A positive count is shown on the toolbar and set as the launcher badge; zero
                        // or less clears the badge and hides the counter.
                        if (badgeCount > 0) {
                            rootView.findViewById(R.id.searchcounter).setVisibility(View.VISIBLE);
                            ((TextView) rootView.findViewById(R.id.searchcounter)).setText(String.valueOf(badgeCount));
                            ShortcutBadger.applyCount(context,badgeCount);
                        } else {
                            ShortcutBadger.removeCount(context);
                            rootView.findViewById(R.id.searchcounter).setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        // Bad JSON or a missing badge_counter lands here, and the counter view and
                        // launcher badge keep their previous state.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the flag lets this user-driven reload run the fitness connect block again.
        stepsUpdated = false;
        loadDashboard(false);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Stored for all later calls. Every method in this class reads it rather than calling
        // getActivity(), except the password dialogs.
        this.context = context;
    }

    @Override
    public void onResume() {
        // The flag is reset before the receiver is registered, so a broadcast arriving after
        // registration still sets it for its own load.
        super.onResume();
        // Each visit starts with the flag cleared and registers for "steps_receive_intent". The
        // registration is undone in onPause().
        stepsUpdated = false;
        // The receiver field is the same object each time, which lets onPause unregister exactly
        // this registration.
        LocalBroadcastManager.getInstance(context).registerReceiver(stepsReceiver,
                new IntentFilter("steps_receive_intent"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts sent while the fragment is paused are not handled and trigger no reload.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(stepsReceiver);
    }

    /**
     * Opens the chat conversations for the current user
     *
     * @param view the view
     */
    private void onChatClick(View view) {
        // The stored first name, last name and email are copied onto the chat user and set back
        // before any conversation opens.
        FreshchatUser freshchatUser = Freshchat.getInstance(context).getUser();
        freshchatUser.setFirstName(AppSettings.getInstance(context).getFirstName());
        freshchatUser.setLastName(AppSettings.getInstance(context).getLastName());
        freshchatUser.setEmail(AppSettings.getInstance(context).getEmail());
        Freshchat.getInstance(context).setUser(freshchatUser);
        List<String> tags = new ArrayList<String>();
        if ("com.example.loyaltyapp".equals("com.example.cliente")) {
            tags.add("cliente");
        } else {
            tags.add("inbox");
        }
        // The conversation list is filtered by exactly one tag and titled Inbox either way.
        String filteredViewTitle = "Inbox";
        ConversationOptions convOptions = new ConversationOptions()
                .filterByTags(tags, filteredViewTitle);
        // Opened with the application context, not the activity context used elsewhere.
        Freshchat.showConversations(context.getApplicationContext(), convOptions);
    }

}
