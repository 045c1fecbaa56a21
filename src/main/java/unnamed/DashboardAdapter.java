/*
 * Builds a home dashboard as one vertical list whose rows are different kinds of card: a points
 * summary with two donut charts, tier progress, referrals, announcements, featured rewards,
 * events, step counts, greetings, campaign tracking and an ATSN card. Each string in the items
 * list picks a card type in getItemViewType. onCreateViewHolder turns that type into an inflated
 * layout and its view holder. onBindViewHolder then fills the holder from one shared
 * RewardsProfile, often by attaching a nested horizontal RecyclerView. Button taps go back to the
 * hosting Context through two callback interfaces, and bind also writes tracker flags on the
 * AppController singleton and into this adapter's own fields.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.rewardz.knrewards.R;

import fragment.NavigationDrawerFragment.NavigationDrawerCallbacks;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import utils.AppController;

/**
 * The int constants are the view-type codes shared by getItemViewType and onCreateViewHolder. A
 * code added to one must be handled in the other, or creating the row throws.
 */
public final class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Key for the points-summary row. Unlike the other rows, it is matched against this literal
     * rather than a localized string resource.
     */
    private static final String ITEM_POINT_SUMMARY_HEADER = "POINT_SUMMARY_HEADER";
    private static final int POINT_SUMMARY = 0;
    private static final int REFERRALS = 1;
    private static final int ANNOUNCEMENTS = 2;
    private static final int FEATURED_REWARDS = 3;
    private static final int EVENTS = 4;
    private static final int STEPS_SUMMARY = 5;
    private static final int GREETINGS = 6;
    private static final int CAMPAIGN_TRACKER = 7;
    private static final int ATSN = 8;
    private static final int TIER_INFO = 9;
    /**
     * Two empty labels read by populatePieChart; the index i % length keeps any index in range.
     */
    private String[] legendLabels = new String[]{"", ""};
    /**
     * Ordered row keys, one per card. For most cards the same string is also shown as the card
     * title.
     */
    private ArrayList<String> items;
    private Context context;
    /**
     * The single data source for every card. Several cards dereference its nested objects
     * (greetings, atsnData, tierInfos, stepTracker) without null checks.
     */
    private RewardsProfile dashboardData;
    /**
     * Set by checkGreetingUsers during a greetings bind and passed on to GreetingsAdapter. Code
     * here only ever sets them to true.
     */
    private boolean isBirthdayUser = false;
    private boolean isAnniversaryUser = false;
    private boolean isProdUser;
    private boolean isHodUser;
    /**
     * Read once in the constructor and compared against greeting entries by exact, case-sensitive
     * equals.
     */
    private String userEmail = "";
    private AppSettings prefs;
    private NavigationDrawerCallbacks navigationListener;
    private ToggleListener atsnCallback;
    /**
     * Written inside the posted tier runnable and then shown. A tier value other than 1, 2 or 3
     * leaves whatever text it already held, which is empty at first.
     */
    String tierMessage = "";
    int pointsToNextTier;

    /**
     * The host Context must implement both NavigationDrawerCallbacks and ToggleListener; otherwise
     * the casts below throw ClassCastException when the adapter is built.
     */
    public DashboardAdapter(Context context, ArrayList<String> items, RewardsProfile dashboardData, boolean isProdUser, boolean isHodUser) {
        this.items = items;
        this.dashboardData = dashboardData;
        this.context = context;
        this.isProdUser = isProdUser;
        this.isHodUser = isHodUser;
        this.prefs = new AppSettings(context);
        this.userEmail = prefs.getUserEmail();
        navigationListener = (NavigationDrawerCallbacks) context;
        atsnCallback = (ToggleListener) context;
    }

    /**
     * Inflates with attachToRoot false, as RecyclerView requires, because the recycler attaches
     * the row itself. An unknown type, including the -1 that getItemViewType returns for an
     * unrecognized key, throws a RuntimeException here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case POINT_SUMMARY:
                View pointSummary = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_point_summary_header, parent, false);
                return new PointSummaryViewHolder(pointSummary);
            case REFERRALS:
                View referrals = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_dashboard_referrals, parent, false);
                return new ReferralsViewHolder(referrals);
            case ANNOUNCEMENTS:
                View announcement = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_dashboard_announcement, parent, false);
                return new AnnouncementViewHolder(announcement);
            case FEATURED_REWARDS:
                View rewards = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_dashboard_featured_rewards, parent, false);
                return new FeaturedRewardsViewHolder(rewards);
            case EVENTS:
                View events = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_dashboard_event_activities, parent, false);
                return new EventsViewHolder(events);
            case STEPS_SUMMARY:
                View stepsSummary = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_dashboard_steps_summary, parent, false);
                return new StepsViewHolder(stepsSummary);
            case GREETINGS:
                View greetings = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_dashboard_greetings, parent, false);
                return new GreetingsViewHolder(greetings);
            case CAMPAIGN_TRACKER:
                View campaignTracker = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_sales_tracker, parent, false);
                return new SalesTrackerViewHolder(campaignTracker);
            case ATSN:
                View atsn = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_atsn_dashboard, parent, false);
                return new AtsnViewHolder(atsn);
            case TIER_INFO:
                View tierInfo = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_dashboard_tier_info, parent, false);
                return new TierInfoViewHolder(tierInfo);
        }
        throw new RuntimeException("No match for " + viewType + ".");
    }

    /**
     * Picks a branch by the holder's runtime class, so it relies on onCreateViewHolder mapping
     * each view type to exactly one holder class. Every bind builds a new nested adapter and sets
     * a new layout manager, so recycled rows never keep another row's data.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PointSummaryViewHolder) {
            // The total is wrapped in bold black HTML and goes through Html.fromHtml. The redeemed
            // and remaining counts are shown as plain text.
            String totalPointsEarned = String.format("%s %s %s", context.getString(R.string.total_points_earned),
                    "<b><font color=\"#000000\">" + dashboardData.totalPoints + "</font></b>", context.getString(R.string.pts));
            PointSummaryViewHolder holder1 = (PointSummaryViewHolder) holder;
            holder1.totalPointsText.setText(Html.fromHtml(totalPointsEarned));
            holder1.redeemedPointsText.setText(String.valueOf(dashboardData.redeemedPoints));
            holder1.remainingPointsText.setText(String.valueOf(dashboardData.remainingPoints));

            // First colour is the light "rest" slice, second is the highlighted slice.
            String[] redeemedColor = new String[]{"#F0F0F0", "#004D98"};
            ArrayList<Integer> redeemedData = new ArrayList<>();
            // The charts are configured only when all three counts are non-null; otherwise the
            // chart views keep their earlier state.
            if (dashboardData.totalPoints != null && dashboardData.redeemedPoints != null && dashboardData.remainingPoints != null) {
                // For example, total 500 and redeemed 200 give slices [300, 200]. With percent
                // values on, these draw as 60% and 40%. A zero total or zero redeemed gives [0,
                // 0], which populatePieChart draws as one grey placeholder slice.
                if (dashboardData.totalPoints > 0 && dashboardData.redeemedPoints > 0) {
                    redeemedData.add(dashboardData.totalPoints - dashboardData.redeemedPoints);
                    redeemedData.add(dashboardData.redeemedPoints);
                } else {
                    redeemedData.add(0);
                    redeemedData.add(0);
                }
                setupPieChart(holder1.redeemedChart, redeemedData, redeemedColor);

                String[] remainingColor = new String[]{"#F0F0F0", "#4CE67A"};
                ArrayList<Integer> remainingData = new ArrayList<>();
                // Same split for remaining points; for example, total 500 and remaining 300 give
                // [200, 300].
                if (dashboardData.totalPoints > 0 && dashboardData.remainingPoints > 0) {
                    remainingData.add(dashboardData.totalPoints - dashboardData.remainingPoints);
                    remainingData.add(dashboardData.remainingPoints);
                } else {
                    remainingData.add(0);
                    remainingData.add(0);
                }
                setupPieChart(holder1.remainingChart, remainingData, remainingColor);
            }
            // The cast needs the button background to be a GradientDrawable. The stroke and text
            // use the theme colour from prefs, and Color.parseColor throws
            // IllegalArgumentException if that string cannot be parsed.
            GradientDrawable moreDrawable = (GradientDrawable) holder1.moreButton.getBackground();
            moreDrawable.setColor(Color.WHITE);
            moreDrawable.setStroke(3, Color.parseColor(prefs.getThemeColor()));
            holder1.moreButton.setTextColor(Color.parseColor(prefs.getThemeColor()));
            // The two ints are passed unchanged to the host's navigation callback; each card's
            // button uses its own pair.
            holder1.moreButton.setOnClickListener(view -> navigationListener.onTabSelected(0, 1));
        } else if (holder instanceof ReferralsViewHolder) {
            String referralCount = String.format("%s %s", String.valueOf(dashboardData.referralCount),
                    context.getResources().getString(R.string.referrals));
            ReferralsViewHolder holder1 = (ReferralsViewHolder) holder;
            holder1.referralCountText.setText(referralCount);
            // The nested list is built from the referral count alone, not from a list of referral
            // records.
            ReferralsAdapter adapter = new ReferralsAdapter(context, dashboardData.referralCount);
            holder1.referralsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holder1.referralsList.setAdapter(adapter);
        } else if (holder instanceof AnnouncementViewHolder) {
            AnnouncementViewHolder holder1 = (AnnouncementViewHolder) holder;
            // The card title is the row key itself.
            holder1.titleText.setText(items.get(position));
            AnnouncementsAdapter adapter = new AnnouncementsAdapter(context, dashboardData.announcements);
            // Fixed size, plus nested scrolling turned off, lets the inner horizontal list scroll
            // sideways without taking vertical scroll from the outer dashboard.
            holder1.announcementsList.setHasFixedSize(true);
            holder1.announcementsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holder1.announcementsList.setAdapter(adapter);
            holder1.announcementsList.setNestedScrollingEnabled(false);
            GradientDrawable moreDrawable = (GradientDrawable) holder1.moreButton.getBackground();
            moreDrawable.setColor(Color.WHITE);
            moreDrawable.setStroke(3, Color.parseColor(prefs.getThemeColor()));
            holder1.moreButton.setTextColor(Color.parseColor(new AppSettings(context).getThemeColor()));
            holder1.moreButton.setOnClickListener(view -> {
                // The navigation pair depends on the ATSN setting at the time of the tap, not at
                // bind time.
                if (prefs.isAtsnEnabled()) {
                    navigationListener.onTabSelected(3, 2);
                } else {
                    navigationListener.onTabSelected(3, 1);
                }
            });
        } else if (holder instanceof FeaturedRewardsViewHolder) {
            FeaturedRewardsViewHolder holder1 = (FeaturedRewardsViewHolder) holder;
            holder1.titleText.setText(items.get(position));
            FeaturedRewardsAdapter adapter = new FeaturedRewardsAdapter(context, dashboardData.featuredRewards);
            holder1.rewardsList.setHasFixedSize(true);
            holder1.rewardsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holder1.rewardsList.setAdapter(adapter);
            holder1.rewardsList.setNestedScrollingEnabled(false);
            GradientDrawable moreDrawable = (GradientDrawable) holder1.moreButton.getBackground();
            moreDrawable.setColor(Color.WHITE);
            moreDrawable.setStroke(3, Color.parseColor(prefs.getThemeColor()));
            holder1.moreButton.setTextColor(Color.parseColor(new AppSettings(context).getThemeColor()));
            holder1.moreButton.setOnClickListener(view -> navigationListener.onTabSelected(8, 0));
        } else if (holder instanceof EventsViewHolder) {
            EventsViewHolder holder1 = (EventsViewHolder) holder;
            holder1.titleText.setText(items.get(position));
            EventsAdapter adapter = new EventsAdapter(context, dashboardData.events);
            holder1.eventsList.setHasFixedSize(true);
            holder1.eventsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holder1.eventsList.setAdapter(adapter);
            holder1.eventsList.setNestedScrollingEnabled(false);
            GradientDrawable moreDrawable = (GradientDrawable) holder1.moreButton.getBackground();
            moreDrawable.setColor(Color.WHITE);
            moreDrawable.setStroke(3, Color.parseColor(prefs.getThemeColor()));
            holder1.moreButton.setTextColor(Color.parseColor(prefs.getThemeColor()));
            holder1.moreButton.setOnClickListener(view -> navigationListener.onTabSelected(3, 0));
        } else if (holder instanceof StepsViewHolder) {
            StepsViewHolder holder1 = (StepsViewHolder) holder;
            holder1.titleText.setText(items.get(position));
            // Two strings in a fixed order, daily steps then average steps, which StepsAdapter
            // receives by position.
            ArrayList<String> stepsSummaryData = new ArrayList<>();
            stepsSummaryData.add(String.valueOf(dashboardData.dailySteps));
            stepsSummaryData.add(String.valueOf(dashboardData.averageSteps));
            StepsAdapter adapter = new StepsAdapter(context, stepsSummaryData);
            holder1.stepsList.setHasFixedSize(true);
            holder1.stepsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holder1.stepsList.setAdapter(adapter);
            holder1.stepsList.setNestedScrollingEnabled(false);
            // stepTracker must be non-null, because equalsIgnoreCase is called on it. Matching
            // ignores case.
            String stepTracker = dashboardData.stepTracker;
            if (stepTracker.equalsIgnoreCase("Mobile")) {
                // The Google Fit label and icon are set only if it is already connected. If it is
                // not, the label and image keep whatever the layout or a recycled row held.
                if (AppController.getInstance().isGoogleFitConnected()) {
                    holder1.trackerNameText.setText(R.string.google_fit);
                    holder1.trackerImage.setImageResource(R.drawable.dashboard_fit);
                    // These binds also change app-wide state on the AppController singleton, so
                    // rebinding a row while scrolling repeats the same writes.
                    AppController.getInstance().setTrackerActive(false);
                    AppController.getInstance().setGoogleFitConnected(false);
                    AppController.getInstance().setGoogleFitActive(false);
                    AppController.getInstance().setSyncEnabled(true);
                }
            } else if (stepTracker.equalsIgnoreCase("fitbit")) {
                // Fitbit, Jawbone and Garmin share one flag pattern: tracker active on,
                // Fitbit-active off, Google Fit connected off. Only the label and icon differ.
                holder1.trackerNameText.setText(R.string.fitbit);
                holder1.trackerImage.setImageResource(R.drawable.fitbit_new);
                AppController.getInstance().setTrackerActive(true);
                AppController.getInstance().setFitbitActive(false);
                AppController.getInstance().setGoogleFitConnected(false);
            } else if (stepTracker.equalsIgnoreCase("jawbone")) {
                holder1.trackerNameText.setText(R.string.jawbone);
                holder1.trackerImage.setImageResource(R.drawable.jawbone_new);
                AppController.getInstance().setTrackerActive(true);
                AppController.getInstance().setFitbitActive(false);
                AppController.getInstance().setGoogleFitConnected(false);
            } else if (stepTracker.equalsIgnoreCase("garmin")) {
                holder1.trackerNameText.setText(R.string.garmin);
                holder1.trackerImage.setImageResource(R.drawable.garmin);
                AppController.getInstance().setTrackerActive(true);
                AppController.getInstance().setFitbitActive(false);
                AppController.getInstance().setGoogleFitConnected(false);
            }
        } else if (holder instanceof GreetingsViewHolder) {
            GreetingsViewHolder holder1 = (GreetingsViewHolder) holder;
            holder1.titleText.setText(items.get(position));
            // Tab order for GreetingsAdapter: "Birthday" first if that list is non-empty, then
            // "Anniversary". With neither, the list is empty.
            ArrayList<String> options = new ArrayList<>();
            if (dashboardData.greetings.eventBirthday != null && dashboardData.greetings.eventBirthday.size() > 0) {
                options.add("Birthday");
            }
            if (dashboardData.greetings.eventAnniversary != null && dashboardData.greetings.eventAnniversary.size() > 0) {
                options.add("Anniversary");
            }
            // Must run before the adapter is built so the two user flags it sets are passed into
            // GreetingsAdapter.
            checkGreetingUsers(dashboardData.greetings);
            GreetingsAdapter adapter = new GreetingsAdapter(context, dashboardData.greetings, options, isBirthdayUser, isAnniversaryUser);
            holder1.greetingsList.setHasFixedSize(true);
            holder1.greetingsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holder1.greetingsList.setAdapter(adapter);
            holder1.greetingsList.setNestedScrollingEnabled(false);
            GradientDrawable moreDrawable = (GradientDrawable) holder1.moreButton.getBackground();
            moreDrawable.setColor(Color.WHITE);
            moreDrawable.setStroke(3, Color.parseColor(new AppSettings(context).getThemeColor()));
            holder1.moreButton.setTextColor(Color.parseColor(new AppSettings(context).getThemeColor()));
            holder1.moreButton.setOnClickListener(view -> navigationListener.onTabSelected(3, 1));
        } else if (holder instanceof SalesTrackerViewHolder) {
            // No title or button is bound for the campaign card; it only hosts the nested campaign
            // list.
            CampaignAdapter adapter = new CampaignAdapter(dashboardData.campaigns);
            SalesTrackerViewHolder holder1 = (SalesTrackerViewHolder) holder;
            holder1.campaignList.setHasFixedSize(true);
            holder1.campaignList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holder1.campaignList.setAdapter(adapter);
            holder1.campaignList.setNestedScrollingEnabled(false);
        } else if (holder instanceof AtsnViewHolder) {
            AtsnViewHolder holder1 = (AtsnViewHolder) holder;
            // Reset to GONE first because holders are recycled. Without it, a row last bound for a
            // visible case could keep its button.
            holder1.viewMoreButton.setVisibility(View.GONE);
            if (isHodUser || isProdUser) {
                holder1.viewMoreButton.setVisibility(View.VISIBLE);
            }
            // Uses a method reference so the tap reads isHodUser and atsnData when clicked.
            holder1.viewMoreButton.setOnClickListener(this::onViewMoreClicked);
            GradientDrawable moreDrawable = (GradientDrawable) holder1.viewMoreButton.getBackground();
            moreDrawable.setColor(Color.WHITE);
            moreDrawable.setStroke(3, Color.parseColor(prefs.getThemeColor()));
            holder1.viewMoreButton.setTextColor(Color.parseColor(new AppSettings(context).getThemeColor()));
            // Joins the two period fields with no separator; atsnData and its period must be
            // non-null.
            holder1.periodText.setText(String.format("%s%s", dashboardData.atsnData.period.w, dashboardData.atsnData.period.y));
            AtsnAdapter adapter = new AtsnAdapter(dashboardData.atsnData);
            holder1.atsnList.setHasFixedSize(true);
            holder1.atsnList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holder1.atsnList.setAdapter(adapter);
            holder1.atsnList.setNestedScrollingEnabled(false);
        } else if (holder instanceof TierInfoViewHolder) {
            // Captured before the post so the runnable uses the points value read at bind time.
            int pointsSinceReset = dashboardData.pointsSinceTierReset;
            TierInfoViewHolder holder1 = (TierInfoViewHolder) holder;
            // width of the tier bar is known only after layout
            holder1.tierLayout.post(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator objectAnimator;
                    // maxWidth comes from the tier bar after layout, and the icon's end x is
                    // derived from it per tier.
                    int maxWidth = holder1.tierLayout.getWidth();
                    switch (dashboardData.currentTier) {
                        case 1:
                            // Tier 1 counts against the first tier's cap, and the message adds one
                            // because reaching the next tier needs one point past the cap. For
                            // example, cap 999 and 400 points give pointsToNextTier 599, and the
                            // message says 600 more points to become tierInfos[1].
                            pointsToNextTier = dashboardData.tierInfos.get(0).maxPoints - pointsSinceReset;
                            tierMessage = String.format("%s %s %s", pointsToNextTier + 1,
                                    context.getString(R.string.more_points_to_become), dashboardData.tierInfos.get(1).name);

                            // Moves the icon to one third of the bar, minus 100 px. For example, a
                            // width of 900 ends at x = 200.
                            int doubleWeightMarginStart = (maxWidth / 3) - 100;
                            objectAnimator = ObjectAnimator.ofFloat(holder1.tierIcon, "x", 0, doubleWeightMarginStart)
                                    .setDuration(2000);
                            if (!objectAnimator.isStarted()) {
                                objectAnimator.start();
                            }
                            break;
                        case 2:
                            // Tier 2 uses the second tier's cap and names the third tier. For
                            // example, cap 4999 and 3000 points show 2000 more points.
                            pointsToNextTier = dashboardData.tierInfos.get(1).maxPoints - pointsSinceReset;
                            tierMessage = String.format("%s %s %s", pointsToNextTier + 1,
                                    context.getString(R.string.more_points_to_become), dashboardData.tierInfos.get(2).name);
                            // Half the bar minus 100 px; a width of 900 ends at x = 350.
                            int marginStart = (maxWidth / 2) - 100;
                            objectAnimator = ObjectAnimator.ofFloat(holder1.tierIcon, "x", 0, marginStart)
                                    .setDuration(2000);
                            if (!objectAnimator.isStarted()) {
                                objectAnimator.start();
                            }
                            break;
                        case 3:
                            // The top tier has no next target, so no points are computed and the
                            // message only names the current tier.
                            tierMessage = String.format("%s %s", context.getString(R.string.congrats_you_are_now),
                                    dashboardData.tierInfos.get(2).name);

                            // Runs almost to the end of the bar; a width of 900 ends at x = 800.
                            objectAnimator = ObjectAnimator.ofFloat(holder1.tierIcon, "x", 0, maxWidth - 100)
                                    .setDuration(2000);
                            if (!objectAnimator.isStarted()) {
                                objectAnimator.start();
                            }
                            break;


                    }

                    holder1.congratsText.setText(tierMessage);
                    String tierEarnedPoints = String.valueOf(dashboardData.pointsSinceTierReset);

                    String tierResetDateText = dashboardData.rewardTierResetDate;
                    String formatedDate;
                    // With no reset date, today's date is shown instead in day/month/year form.
                    if (TextUtils.isEmpty(tierResetDateText)) {
                        Date date = Calendar.getInstance().getTime();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                        formatedDate = dateFormat.format(date);
                        holder1.earnedPointsText.setText(String.format("%s %s %s %s %s",
                                context.getString(R.string.you_have_earned), tierEarnedPoints, context.getString(R.string.points).toLowerCase(),
                                context.getString(R.string.since), formatedDate));
                    } else {
                        try {
                            // The server date is read as year-month-day and shown as
                            // day/month/year. Both formats use an English locale, so digits and
                            // parsing do not depend on the device locale.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                            Date date = dateFormat.parse(tierResetDateText);
                            SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                            formatedDate = dateFormat1.format(date);
                            holder1.earnedPointsText.setText(String.format("%s %s %s %s %s",
                                    context.getString(R.string.you_have_earned), tierEarnedPoints, context.getString(R.string.points).toLowerCase(),
                                    context.getString(R.string.since), formatedDate));
                        } catch (Exception e) {
                            // On a parse failure the raw string is shown as it came, so the
                            // sentence is always filled in.
                            e.printStackTrace();
                            holder1.earnedPointsText.setText(String.format("%s %s %s %s %s",
                                    context.getString(R.string.you_have_earned), tierEarnedPoints, context.getString(R.string.points).toLowerCase(),
                                    context.getString(R.string.since), tierResetDateText));
                        }
                    }

                }
            });

            // Tier names and caps are set right away, outside the post. tierInfos must hold at
            // least three entries, or get(2) throws IndexOutOfBoundsException.
            holder1.firstTierText.setText(dashboardData.tierInfos.get(0).name);
            holder1.secondTierText.setText(dashboardData.tierInfos.get(1).name);
            holder1.thirdTierText.setText(dashboardData.tierInfos.get(2).name);

            holder1.firstTierMaxText.setText(String.valueOf(dashboardData.tierInfos.get(0).maxPoints));
            holder1.secondTierMaxText.setText(String.valueOf(dashboardData.tierInfos.get(1).maxPoints));
            holder1.thirdTierMaxText.setText(String.valueOf(dashboardData.tierInfos.get(2).maxPoints));
        }
    }

    /**
     * The flag passed on is simply isHodUser.
     */
    private void onViewMoreClicked(View view) {
        // Reports the ATSN record's pk to the host's toggle callback.
        if (isHodUser) {
            atsnCallback.onToggle(dashboardData.atsnData.pk, true);
        } else {
            atsnCallback.onToggle(dashboardData.atsnData.pk, false);
        }
    }

    /**
     * Matches the row key ignoring case, first against the point-summary constant, then against
     * localized strings. A key that matches none returns -1, which onCreateViewHolder rejects by
     * throwing. Since the keys are compared with getString results, they must be built in the same
     * locale as the adapter's context.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position).equalsIgnoreCase(ITEM_POINT_SUMMARY_HEADER)) {
            return POINT_SUMMARY;
        } else if (items.get(position).equalsIgnoreCase(context.getString(R.string.membership_privileges))) {
            return TIER_INFO;
        } else if (items.get(position).equalsIgnoreCase(context.getString(R.string.referral))) {
            return REFERRALS;
        } else if (items.get(position).equalsIgnoreCase(context.getString(R.string.announcements))) {
            return ANNOUNCEMENTS;
        } else if (items.get(position).equalsIgnoreCase(context.getString(R.string.featured_rewards))) {
            return FEATURED_REWARDS;
        } else if (items.get(position).equalsIgnoreCase(context.getString(R.string.event_and_activities))) {
            return EVENTS;
        } else if (items.get(position).equalsIgnoreCase(context.getString(R.string.steps_summary))) {
            return STEPS_SUMMARY;
        } else if (items.get(position).equalsIgnoreCase(context.getString(R.string.greetings))) {
            return GREETINGS;
        } else if (items.get(position).equalsIgnoreCase(context.getString(R.string.campaign_tracker))) {
            return CAMPAIGN_TRACKER;
        } else if (items.get(position).equalsIgnoreCase(context.getString(R.string.atsn_dashboard))) {
            return ATSN;
        }
        return -1;
    }

    /**
     * A null items list is treated as an empty dashboard rather than throwing.
     */
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Holds the three point labels, the two donut charts and the button that opens the full point
     * history.
     */
    public final class PointSummaryViewHolder extends RecyclerView.ViewHolder {

        TextView totalPointsText, redeemedPointsText, remainingPointsText;
        PieChart redeemedChart, remainingChart;
        Button moreButton;

        PointSummaryViewHolder(View itemView) {
            super(itemView);
            totalPointsText = itemView.findViewById(R.id.tvTotalPointsEarned);
            redeemedPointsText = itemView.findViewById(R.id.tvRedeemedPoints);
            remainingPointsText = itemView.findViewById(R.id.tvRemainingPoints);
            redeemedChart = itemView.findViewById(R.id.chartRedeemed);
            remainingChart = itemView.findViewById(R.id.chartRemaining);
            moreButton = itemView.findViewById(R.id.btnPointSummaryMore);
        }
    }

    /**
     * Holds the referral count label and its horizontal list.
     */
    public final class ReferralsViewHolder extends RecyclerView.ViewHolder {

        TextView referralCountText;
        RecyclerView referralsList;

        ReferralsViewHolder(View itemView) {
            super(itemView);
            referralCountText = itemView.findViewById(R.id.tv_referral_count);
            referralsList = itemView.findViewById(R.id.rv_referrals);
        }
    }

    /**
     * Announcement card: title, horizontal list and a view-more button.
     */
    public final class AnnouncementViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        RecyclerView announcementsList;
        Button moreButton;

        AnnouncementViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.itemTitle);
            announcementsList = itemView.findViewById(R.id.rvAnnouncement);
            moreButton = itemView.findViewById(R.id.btnMore);
        }
    }

    /**
     * Its button id differs from the other cards, btn_view_more rather than btnMore, so the two
     * must match their own layouts.
     */
    public final class FeaturedRewardsViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        RecyclerView rewardsList;
        Button moreButton;

        FeaturedRewardsViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.itemTitle);
            rewardsList = itemView.findViewById(R.id.rvFeaturedRewards);
            moreButton = itemView.findViewById(R.id.btn_view_more);
        }
    }

    public final class EventsViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        RecyclerView eventsList;
        Button moreButton;

        EventsViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.itemTitle);
            eventsList = itemView.findViewById(R.id.rvEventsActivity);
            moreButton = itemView.findViewById(R.id.btnMore);
        }
    }

    /**
     * Also holds the tracker name and icon that the steps bind switches by tracker type.
     * moreButton is looked up but not bound.
     */
    public final class StepsViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        RecyclerView stepsList;
        Button moreButton;
        TextView trackerNameText;
        ImageView trackerImage;

        StepsViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.itemTitle);
            stepsList = itemView.findViewById(R.id.rvStepsSummary);
            moreButton = itemView.findViewById(R.id.btnMore);
            trackerNameText = itemView.findViewById(R.id.tvTrackerName);
            trackerImage = itemView.findViewById(R.id.ivTrackerImage);
        }
    }

    /**
     * Greetings card: title, horizontal list and view-more button.
     */
    public final class GreetingsViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        RecyclerView greetingsList;
        Button moreButton;

        GreetingsViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.itemTitle);
            greetingsList = itemView.findViewById(R.id.rvGreetings);
            moreButton = itemView.findViewById(R.id.btnMore);
        }
    }

    /**
     * Declared static because it needs nothing from the adapter instance.
     */
    public static final class SalesTrackerViewHolder extends RecyclerView.ViewHolder {

        RecyclerView campaignList;

        SalesTrackerViewHolder(View itemView) {
            super(itemView);
            campaignList = itemView.findViewById(R.id.rv_sales);
        }
    }

    /**
     * The view-more button shares the btn_view_more id with the featured-rewards layout, but lives
     * in the ATSN layout.
     */
    public static final class AtsnViewHolder extends RecyclerView.ViewHolder {
        RecyclerView atsnList;
        Button viewMoreButton;
        TextView periodText;

        AtsnViewHolder(View itemView) {
            super(itemView);
            atsnList = itemView.findViewById(R.id.rv_atsn);
            viewMoreButton = itemView.findViewById(R.id.btn_view_more);
            periodText = itemView.findViewById(R.id.tv_period);
        }
    }

    /**
     * Scans both greeting lists for an entry whose email exactly equals the stored user email. A
     * match sets the matching flag, and later entries do not clear it. Entries must have a
     * non-null userEmail, or equals throws.
     */
    private void checkGreetingUsers(RewardsProfile.Greetings greetings) {
        if (greetings.eventBirthday != null) {
            for (RewardsProfile.Greetings.BirthdayEntry entry : greetings.eventBirthday) {
                if (entry.userEmail.equals(userEmail)) {
                    isBirthdayUser = true;
                }
            }
        }

        if (greetings.eventAnniversary != null) {
            for (RewardsProfile.Greetings.AnniversaryEntry entry : greetings.eventAnniversary) {
                if (entry.userEmail.equals(userEmail)) {
                    isAnniversaryUser = true;
                }
            }
        }
    }

    /**
     * Sets up a donut chart: hole at 75% of the radius, a white translucent ring out to 80%, no
     * rotation, no centre text and no description text. Then it fills the chart and animates it in
     * along Y over 1400 ms. Any exception is printed and swallowed, which can leave the chart only
     * partly set up.
     */
    private void setupPieChart(PieChart mChart, ArrayList<Integer> numbers, String[] strings) {

        try {
            mChart.setUsePercentValues(true);
            Description description = new Description();
            description.setText("");
            mChart.setDescription(description);
            mChart.setDragDecelerationFrictionCoef(0.95f);
            mChart.setDrawHoleEnabled(true);
            mChart.setTransparentCircleColor(Color.WHITE);
            mChart.setTransparentCircleAlpha(110);
            mChart.setHoleRadius(75F);
            mChart.setTransparentCircleRadius(80F);

            mChart.setDrawCenterText(false);

            mChart.setRotationAngle(0);
            mChart.setRotationEnabled(false);
            populatePieChart(mChart, numbers, strings);
            mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
            mChart.getLegend().setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * numbers must hold two values and strings two parseable colour strings, which become the two
     * slice colours in entry order. Slice values and labels are hidden, because drawing values is
     * off and the text size is 0, so only the coloured arcs show.
     */
    private void populatePieChart(PieChart mChart, ArrayList<Integer> numbers, String[] strings) {

        ArrayList<PieEntry> values = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        int firstColor = Color.parseColor(strings[0]);
        int secondColor = Color.parseColor(strings[1]);
        ArrayList<Integer> mColor = new ArrayList<>();
        mColor.add(firstColor);
        mColor.add(secondColor);

        // When both values are zero there is nothing to split, so one dummy slice of weight 1 is
        // drawn. The colour list is replaced by a single grey so that slice is not tinted with the
        // theme colour.
        if (numbers.get(0) == 0 && numbers.get(1) == 0) {
            // no data: draw a single grey slice
            values.add(new PieEntry(1.0F, values.size()));
            labels.add("");
            mColor.clear();
            mColor.add(Color.parseColor("#cacaca"));
        } else {
            // Adds exactly two entries, the rest slice then the highlighted slice, matching the
            // two colours set above.
            for (int i = 0; i < 2; i++) {
                values.add(new PieEntry(numbers.get(i), i));
            }
        }

        for (int i = 0; i < 2; i++) {
            labels.add(legendLabels[i % legendLabels.length]);
        }

        PieDataSet set1 = new PieDataSet(values, "");
        set1.setSliceSpace(0f);
        set1.setDrawValues(false);

        set1.setColors(mColor);

        PieData data = new PieData(set1);

        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(0F);

        // The data is refreshed, assigned and the chart invalidated in this order so that the new
        // data set is measured and redrawn.
        data.notifyDataChanged();
        mChart.setData(data);
        mChart.notifyDataSetChanged();
        mChart.invalidate();
    }

    /**
     * Binds the tier card's texts plus the icon and bar that the posted runnable animates.
     * tierLayout's width sets how far tierIcon travels.
     */
    public final class TierInfoViewHolder extends RecyclerView.ViewHolder {

        ImageView tierIcon;
        LinearLayout tierLayout;
        TextView congratsText, earnedPointsText;
        TextView firstTierText, firstTierMaxText, secondTierText, secondTierMaxText, thirdTierText, thirdTierMaxText;


        TierInfoViewHolder(View itemView) {
            super(itemView);
            tierIcon = itemView.findViewById(R.id.ivRunningMan);
            tierLayout = itemView.findViewById(R.id.linearWeight);
            congratsText = itemView.findViewById(R.id.tvCongratsCurrentTier);
            earnedPointsText = itemView.findViewById(R.id.tvEarnedPoints);
            firstTierText = itemView.findViewById(R.id.tvFirstTier);
            firstTierMaxText = itemView.findViewById(R.id.tvFirstTierMaxCount);
            secondTierText = itemView.findViewById(R.id.tvSecondTier);
            secondTierMaxText = itemView.findViewById(R.id.tvSecondTierMaxCount);
            thirdTierText = itemView.findViewById(R.id.tvThirdTier);
            thirdTierMaxText = itemView.findViewById(R.id.tvThirdTierMaxCount);
        }
    }
}
