/*
 * Shows the user's push notifications as a paged list with swipe-to-delete, a launcher badge count
 * and a popup for each tapped item. onCreateView asks for the first page; onSuccess parses each
 * page from JSON and appends it to the adapter, and the adapter's end-reached callback asks for
 * nextUrl while reachedEnd and isLoading allow. The popup's button marks an unread item read
 * before opening its event, reward or link. All requests come back through one onSuccess and
 * onFailure, told apart by RequestType, and fields carry the tapped or swiped item over to the
 * response.
 */
package unnamed;

import activity.event.EventDetailActivity;
import activity.rewardz.RewardzDetailActivity;
import activity.userprofile.MainActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rewardz.knrewards.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.Constants.RequestType;

import utils.AppController;

public final class NotificationsFragment extends Fragment implements RestCallback, SwipeCallback.SwipeListener
{
    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private NotificationAdapter adapter;

    /**
     * After each page this holds just that page's items; the click handler points it back at
     * adapter.items before using a position.
     */
    ArrayList<NotificationItem> notifications;

    /**
     * Set by onItemSwiped and read when the NOTIFICATION_DELETE response arrives, so the row is
     * removed only after the server answers.
     */
    private int deletePosition;

    /**
     * True once a page comes back with no "next" link; it stops the end-reached callback from
     * asking for more.
     */
    private boolean reachedEnd = false;

    /**
     * True from sending a page request until onSuccess (NOTIFICATION) or onFailure clears it, so a
     * second page request is not sent while one is pending.
     */
    private boolean isLoading = false;

    /**
     * First page, set again each time the view is made. After each response this becomes the
     * server's "next" link, or this start URL again once the last page is reached.
     */
    private String nextUrl = AppController.getInstance().getBaseUrl() + "push_notifications/api/notifications/";

    /**
     * Id of the tapped unread item, added to adapter.readIds when the NOTIFICATION_READ response
     * comes back.
     */
    String readNotificationId = "";

    /**
     * Together with objectId and actionUrl, keeps the tapped item's data so the NOTIFICATION_READ
     * response can open the right screen.
     */
    String notificationType;

    private TextView errorView;

    private String titleBarColor;

    String objectId;

    String actionUrl;

    /**
     * Kept in a field so the close and button listeners can dismiss the popup; each tap replaces
     * it.
     */
    AlertDialog dialog;


    LinearLayout swipeToDeleteLayout,menuPanel;
    Context context;


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.push_notification_list, container, false);

        AppSettings appSettings = new AppSettings(context);
        titleBarColor = appSettings.getTitleBarColor();

        // Only a non-blank stored color is applied; with a blank one the title bar keeps the
        // layout's background.
        if(!titleBarColor.trim().equals(""))
        {
            RelativeLayout titleBar = rootView.findViewById(R.id.titlebar);
            titleBar.setBackgroundColor(Color.parseColor(titleBarColor));

        }
        errorView =rootView.findViewById(R.id.tv_error);
        recyclerView = rootView.findViewById(R.id.rv_notification);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        // Swipes on the list are passed to onItemSwiped through this SwipeCallback.
        ItemTouchHelper.Callback callback = new SwipeCallback(this);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

        notifications = new ArrayList<>();
        adapter = new NotificationAdapter(context,notifications);
        swipeToDeleteLayout  = rootView.findViewById(R.id.swipe_todelete_layout);

        // Requests the first page, also when the view is made again after going back. The adapter
        // is attached to the RecyclerView only when a non-empty page comes back.
        nextUrl = AppController.getInstance().getBaseUrl() + "push_notifications/api/notifications/";
        loadNotifications(nextUrl);
        menuPanel = rootView.findViewById(R.id.menupanel);
        menuPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.openDrawer();
            }
        });


        adapter.clickListener = new NotificationAdapter.OnNotificationClickListener()
        {
            @Override
            public void onNotificationClick(int position)
            {
                // With no network the popup is not built and only the no-connection dialog
                // appears.
                if(AppController.isNetworkAvailable())
                {
                    // onSuccess replaces notifications with the latest page alone, so the position
                    // would point at the wrong item without reading from the adapter's full list.
                    notifications = adapter.items;
                    LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE);

                    notificationType = notifications.get(position).objectType;
                    actionUrl = notifications.get(position).url;
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

                    View dialogView = inflater2.inflate(R.layout.push_notification_popup, null);

                    TextView titleText = dialogView.findViewById(R.id.popupeventmessage);
                    TextView messageText = dialogView.findViewById(R.id.popupeventmessage1);
                    ImageView image = dialogView.findViewById(R.id.userimage);
                    int msglength = notifications.get(position).message.length();

                    boolean isImagePresent = true;

                    Button button_center = dialogView.findViewById(R.id.view_morelable_center);
                    Button button_two = dialogView.findViewById(R.id.view_morelable);

                    if(!titleBarColor.trim().equals(""))
                    {
                        button_center.setTextColor(Color.WHITE);
                        button_two.setTextColor(Color.WHITE);

                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setCornerRadius(45);
                        gradientDrawable.setColor(Color.parseColor(titleBarColor));

                        button_center.setBackground(gradientDrawable);
                        button_two.setBackground(gradientDrawable);

                    }



                    String imageUrl = notifications.get(position).image;
                    // The text "null" counts as no image, as well as an empty string. Without an
                    // image the view is 60dp square and later gets a per-type drawable; with one
                    // it is 120dp and loads display_img_url, prefixed with the base URL, or else
                    // the image value as given.
                    if (imageUrl.equals("null") || imageUrl.equals(""))
                    {
                        isImagePresent = false;
                        image.getLayoutParams().height = dpToPx(60);
                        image.getLayoutParams().width = dpToPx(60);
                    }
                    else
                    {
                        image.getLayoutParams().height = dpToPx(120);
                        image.getLayoutParams().width = dpToPx(120);
                        if (notifications.get(position).displayImageUrl != null && !notifications.get(position).displayImageUrl.equals(""))
                        {
                            Glide.with(context).load(AppController.getInstance().getBaseUrl() + notifications.get(position).displayImageUrl).into(image);
                        }
                        else if (notifications.get(position).image != null && !notifications.get(position).image.equals(""))
                        {
                            Glide.with(context).load(notifications.get(position).image).into(image);
                        }
                    }
                    messageText.setText(notifications.get(position).message);
                    // "None" and "Survey" hide the title and default to an okay label; with a
                    // usable actionUrl the label becomes view more for "None" or take survey for
                    // "Survey". A type not matched by any branch keeps the layout's texts.
                    if(notificationType.equals("None") || notificationType.equalsIgnoreCase("Survey"))
                    {
                        titleText.setText(R.string.none);
                        button_two.setText(getString(R.string.okay));
                        button_center.setText(getString(R.string.okay));
                        titleText.setVisibility(View.GONE);
                        if(!isImagePresent)
                        {
                            image.setImageResource(R.drawable.announcements_new);
                        }

                        if (actionUrl != null && !actionUrl.trim().equals("")&&!actionUrl.equals("null") && notificationType.equalsIgnoreCase("None"))
                        {
                            button_two.setText(getString(R.string.view_more));
                            button_center.setText(getString(R.string.view_more));
                        }
                        else if (actionUrl != null && !actionUrl.trim().equals("")&&!actionUrl.equals("null") && notificationType.equalsIgnoreCase("Survey"))
                        {
                            button_two.setText(getString(R.string.take_survey));
                            button_center.setText(getString(R.string.take_survey));
                        }
                    }
                    else if (notificationType.equals("Announcement"))
                    {
                        titleText.setText(R.string.announcement);
                        button_center.setText(getString(R.string.okay));
                        button_two.setText(getString(R.string.okay));
                        if(!isImagePresent)
                        {
                            image.setImageResource(R.drawable.announcements_new);
                        }
                    }
                    else if (notificationType.equals("Reward"))
                    {
                        // Only button_center's label is set for rewards and events; button_two
                        // keeps whatever the layout gives it.
                        titleText.setText(R.string.reward);
                        button_center.setText(getString(R.string.view_detail));
                        if(!isImagePresent)
                        {
                            image.setImageResource(R.drawable.greetings_new);
                        }
                    }
                    else if (notificationType.equals("Event"))
                    {
                        titleText.setText(R.string.event);
                        button_center.setText(R.string.view_detail);
                        if(!isImagePresent)
                        {
                            image.setImageResource(R.drawable.events_new);
                        }
                    }
                    else if (notificationType.equals("Point allocation"))
                    {

                        titleText.setVisibility(View.GONE);
                        button_center.setText(getString(R.string.okay));
                        button_two.setText(context.getString(R.string.okay));
                        if(!isImagePresent)
                        {
                            image.setImageResource(R.drawable.greetings_new);
                        }
                    }
                    else if (notificationType.equals("Repeated event"))
                    {
                        titleText.setText("");
                        button_center.setText(getString(R.string.okay));
                        button_two.setText(getString(R.string.okay));
                        if(!isImagePresent)
                        {
                            image.setImageResource(R.drawable.greetings_new);
                        }
                    }

                    RelativeLayout close_popup = dialogView.findViewById(R.id.logo);
                    close_popup.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            dialog.dismiss();

                        }
                    });

                    // A message of 70 characters or fewer shows only the centered button, for
                    // example a 70-character message. Longer messages leave both buttons as the
                    // layout sets them.
                    if(msglength<=70)
                    {
                        button_center.setVisibility(View.VISIBLE);
                        button_two.setVisibility(View.GONE);

                    }
                    dialogBuilder.setView(dialogView);
                    // create alert dialog
                    AlertDialog alertDialog = dialogBuilder.create();
                    dialog = alertDialog;
                    // show it
                    alertDialog.show();


                    button_center.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0)
                        {
                            dialog.dismiss();
                            // objectId is stored in a field because, for an unread item, the
                            // screen is opened only later from the NOTIFICATION_READ response.
                            objectId = notifications.get(position).objectId;
                            if(AppController.isNetworkAvailable())
                            {
                                // State "0" means unread: a read request is sent first and
                                // onSuccess then opens the target. Any other state, including the
                                // empty state given to items without one, opens the target here.
                                if (notifications.get(position).state.equals("0"))
                                {
                                    readNotificationId = notifications.get(position).id;

                                    HashMap<String, String> params = AppController.getInstance().getRequestParams();

                                    RestService restService = RestService.getInstance(context);

                                    restService.markNotificationAsRead(params, notifications.get(position).id,
                                            new MyCallback<>(context, NotificationsFragment.this, true,
                                                    context.getString(R.string.loading_data),
                                                    RequestType.NOTIFICATION_READ));
                                }
                                else
                                {

                                    if (notificationType.equalsIgnoreCase("Event"))
                                    {

                                        openActivityWithExtra("id",objectId,EventDetailActivity.class);
                                    }
                                    else if (notificationType.equalsIgnoreCase("Reward"))
                                    {

                                        openActivityWithExtra("pk",objectId,RewardzDetailActivity.class);
                                    }
                                    else if ((notificationType.equals("Survey")||notificationType.equals("None")) && actionUrl != null && !actionUrl.trim().equals("")&&!actionUrl.equals("null"))
                                    {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl)));
                                    }
                                }
                            }
                            else
                            {
                                AppController.showDialog(getActivity(), true, getString(R.string.error), getString(R.string.no_internet_connection));
                            }
                        }

                    });
                    // Behaves the same as button_center: dismiss, mark read if unread, otherwise
                    // open the event, reward or link.
                    button_two.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                            objectId = notifications.get(position).objectId;
                            if(AppController.isNetworkAvailable())
                            {

                                if (notifications.get(position).state.equals("0"))
                                {
                                    readNotificationId = notifications.get(position).id;

                                    HashMap<String, String> params = AppController.getInstance().getRequestParams();

                                    RestService restService = RestService.getInstance(context);

                                    restService.markNotificationAsRead(params, notifications.get(position).id,
                                            new MyCallback<>(context, NotificationsFragment.this, true,
                                                    context.getString(R.string.loading_data),
                                                    RequestType.NOTIFICATION_READ));
                                }
                                else
                                {
                                    if (notificationType.equalsIgnoreCase("Event"))
                                    {
                                        openActivityWithExtra("id",objectId, EventDetailActivity.class);
                                    }
                                    else if (notificationType.equalsIgnoreCase("Reward"))
                                    {
                                        openActivityWithExtra("pk",objectId, RewardzDetailActivity.class);
                                    }
                                    else if ((notificationType.equals("Survey")||notificationType.equals("None")) && actionUrl != null && !actionUrl.trim().equals("")&&!actionUrl.equals("null"))
                                    {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl)));
                                    }
                                }
                            }
                            else
                            {
                                AppController.showDialog(getActivity(), true, getString(R.string.error), getString(R.string.no_internet_connection));
                            }
                        }

                    });
                }
                else
                {
                    AppController.showDialog(getActivity(), true, getString(R.string.error), getString(R.string.no_internet_connection));
                }
            }
        };

        adapter.endReachedListener = new OnEndReachedListener()
        {
            @Override
            public void onEndReached()
            {
                // Both flags must be false: reachedEnd stops paging after the last page and
                // isLoading stops a second request while one is pending.
                if (!reachedEnd && !isLoading)
                {
                    loadNotifications(nextUrl);
                }
            }
        };

        return rootView;
    }

    /**
     * Opens a detail screen with the item id under the given extra name ("id" for events, "pk" for
     * rewards) plus is_from_notification set to true. It checks the network again because it is
     * also called from the read response.
     */
    private void openActivityWithExtra(String extraName,String extraValue,Class<? extends AppCompatActivity> cls)
    {

            if (AppController.isNetworkAvailable())
            {
                Intent intent = new Intent(context,cls);
                intent.putExtra(extraName, extraValue);
                intent.putExtra("is_from_notification", true);
                context.startActivity(intent);
            }
            else
            {
                AppController.showDialog(getActivity(), true, getString(R.string.error), getString(R.string.no_internet_connection));
            }


    }

    private void loadNotifications(String url)
    {
        if(AppController.isNetworkAvailable())
        {
            // Set only when a request is sent; with no network isLoading stays as it was.
            isLoading = true;

            HashMap<String, String> params = AppController.getInstance().getRequestParams();

            RestService restService = RestService.getInstance(context);

            restService.getNotifications(params, url, new MyCallback<>(context, this, true,
                    context.getString(R.string.loading_data), RequestType.NOTIFICATION));
        }
        else
        {
            AppController.showDialog(getActivity(), true, getString(R.string.error), getString(R.string.no_internet_connection));
        }
    }

    /**
     * Converts the server's created timestamp to a short day-and-month label in English.
     * parse(String) may stop before the end of the text, so anything after the seconds is ignored;
     * text that does not parse at all is returned unchanged.
     */
    private static String formatDate(String time)
    {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss", Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("EEE, d MMM", Locale.ENGLISH);
        try {
            Date date = inputFormat.parse(time);
            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
    }
    /**
     * Converts density-independent pixels using the display density and cuts off any fraction; at
     * a density of 2.0, 60dp gives 120px.
     */
    private int dpToPx(int dp) {
        Resources r = getContext().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    @Override
    public void onFailure(Call call, Throwable t, RequestType requestType)
    {
        // Cleared for every failed request type, so paging can be tried again at the next
        // end-reached callback.
        isLoading = false;

        AppController.showDialog((Activity) context, true, context.getString(R.string.error), t.getLocalizedMessage());
    }

    @Override
    public void onSuccess(Response response, RequestType requestType)
    {
        switch (requestType)
        {
            case NOTIFICATION:
                isLoading = false;
                // The body's toString() is parsed as JSON. The root object must hold "next",
                // "notifications" and "badge_counter", or a JSONException drops the whole page.
                String jsonData = response.body().toString();
                try
                {
                    notifications = new ArrayList<>();
                    JSONObject rootObject = new JSONObject(jsonData);

                    nextUrl = rootObject.getString("next");
                    // A JSON null comes back from getString as the text "null". Then paging ends
                    // and nextUrl goes back to the first-page URL.
                    if (nextUrl == null || nextUrl.equalsIgnoreCase("null"))
                    {
                        nextUrl = AppController.getInstance().getBaseUrl() + "push_notifications/api/notifications/";
                        reachedEnd = true;
                    }
                    else
                    {
                        reachedEnd = false;
                    }

                    JSONArray jsonNotifications = rootObject.getJSONArray("notifications");
                    String badgeCount = rootObject.getString("badge_counter");

                    // Visibility depends on this page alone, so an empty page also hides the list
                    // area and shows the error text.
                    if(jsonNotifications.length()!=0)
                    {
                        swipeToDeleteLayout.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                    }
                    else
                    {
                        swipeToDeleteLayout.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }

                    // A non-blank badge_counter becomes the launcher badge count. It is skipped
                    // when the fragment is no longer attached to an activity.
                    if (badgeCount != null && !badgeCount.trim().equals(""))
                    {
                        int number = Integer.parseInt(badgeCount);
                        if(getActivity() != null)
                        {
                            ShortcutBadger.applyCount(getActivity(), number);
                        }
                    }

                    for (int i = 0; i < jsonNotifications.length(); i++)
                    {
                        JSONObject jsonItem = jsonNotifications.getJSONObject(i);

                        String id = jsonItem.getString("pk");
                        String sender = jsonItem.getString("sender");
                        String message = jsonItem.getString("message");
                        String image = jsonItem.getString("image");
                        String imgUrlSmall = jsonItem.getString("thumbnail_img_url");
                        String imgUrlLarge = jsonItem.getString("display_img_url");
                        String objectId = jsonItem.getString("object_id");
                        String objectType = jsonItem.getString("object_type");
                        // "state" is optional; an item without it gets an empty state and is
                        // treated as read when tapped.
                        String state = "";
                        if (jsonItem.has("state"))
                        {
                            state = jsonItem.getString("state");
                        }
                        String created = jsonItem.getString("created");
                        String url = jsonItem.getString("url");
                        created = formatDate(created);

                        NotificationItem item = new NotificationItem(id, sender, message, image, imgUrlSmall, imgUrlLarge, objectId, objectType, state, created, url);

                        notifications.add(item);

                    }

                    // New items are appended to the adapter's list and the view scrolls to the
                    // first of them. For example, 20 items already shown plus 10 new ones give a
                    // count of 30 and a scroll to position 20.
                    if (notifications.size() > 0)
                    {
                        if (adapter.items != null)
                        {
                            adapter.items.addAll(notifications);
                        }
                        else
                        {
                            adapter.items = notifications;
                        }

                        // The adapter is set again on every non-empty page; this is also where it
                        // first reaches the RecyclerView.
                        recyclerView.setAdapter(adapter);
                        layoutManager.scrollToPosition(adapter.getItemCount() - notifications.size());
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;

            case NOTIFICATION_DELETE:


                // deletePosition is the position recorded when the row was swiped.
                adapter.items.remove(deletePosition);
                adapter.notifyItemRemoved(deletePosition);
                break;

            case NOTIFICATION_READ:
                // Recording the id lets the adapter draw the item as read. The screen to open is
                // then chosen from the fields saved at tap time.
                adapter.readIds.add(readNotificationId);
                adapter.notifyDataSetChanged();
                if (notificationType.equals("Event"))
                {
                    openActivityWithExtra("id",objectId,EventDetailActivity.class);
                }
                else if (notificationType.equals("Reward"))
                {
                    openActivityWithExtra("pk",objectId,RewardzDetailActivity.class);
                }
                else if (notificationType.equals("Survey")||notificationType.equals("None"))
                {
                    if (actionUrl != null && !actionUrl.trim().equals("")&&!actionUrl.equals("null"))
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl)));
                    }
                }
                break;
        }
    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder)
    {
        // Only notification rows can be deleted; other holders are ignored.
        if (viewHolder instanceof NotificationAdapter.NotificationViewHolder)
        {
            // The position and id are read now, and the row is removed later in onSuccess under
            // NOTIFICATION_DELETE.
            deletePosition = viewHolder.getAdapterPosition();
            String id = adapter.items.get(deletePosition).id;

            if(AppController.isNetworkAvailable())
            {
                HashMap<String, String> params = AppController.getInstance().getRequestParams();

                RestService restService = RestService.getInstance(context);

                restService.deleteNotification(params, id, new MyCallback<>(context, NotificationsFragment.this, true,
                        context.getString(R.string.deleting), RequestType.NOTIFICATION_DELETE));
            }
            else
            {
                AppController.showDialog(getActivity(), true, getString(R.string.error), getString(R.string.no_internet_connection));
            }
        }
    }

}
