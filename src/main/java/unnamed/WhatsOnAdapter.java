/*
 * Builds each card of a dashboard list from a list of section keys such as "steps", "greetings",
 * "announcements" and "events", taking each section's JSON array from
 * WhatsOnFragment.cachedResponses. getView picks a branch by the key at the position, sets the
 * card's header and colours, and appends child rows made by createStepsView, createEventItem,
 * createAnnouncementView and createBirthdayRow. Colours depend on AppSettings' text colour: a
 * blank value gives coloured backgrounds with white text, and any other value is used as the text
 * colour on light backgrounds. The helpers write to the allItems and defaultText fields, which
 * getView points at the current card first, so they are only called from inside getView. Taps
 * start detail activities or ask the hosting context to switch drawer tabs.
 */
package unnamed;

import activity.event.EventDetailActivity;
import activity.history.AnnouncementDetailActivity;
import activity.history.BirthdayWishActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rewardz.knrewards.R;

import de.hdodenhof.circleimageview.CircleImageView;

import fragment.NavigationDrawerFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppController;

/**
 * Adapter over a list of section keys. The base ArrayAdapter gets the same list, so
 * getItem(position) returns the key that getView branches on.
 */
public final class WhatsOnAdapter extends ArrayAdapter<String>
{
    /**
     * The context that inflates views, loads fonts and strings, starts activities and is cast to
     * NavigationDrawerCallbacks when a tab switch is needed.
     */
    Context context;
    ArrayList<String> entries;
    LayoutInflater inflater;
    String[] sectionTitles;
    /**
     * Section keys in display order. This is the same list object the constructor passes to the
     * base adapter, so getCount and getItem agree.
     */
    private ArrayList<String> items;
    /**
     * Maps each key to its index in items. A repeated key keeps only its last index.
     */
    private HashMap<String, Integer> positions;
    /**
     * Background palette for the blank-text-colour theme. getView uses index 0 for announcements,
     * 1 for greetings and 2 for events.
     */
    private String[] colors;
    /**
     * Both fields are reassigned to the views of the card that getView is building. The helper
     * methods read them, so during a call they only refer to that card.
     */
    private TextView allItems,defaultText;
    /**
     * Source of the custom text colour, the signed-in user's email and the greetings-tab flag.
     */
    private AppSettings settings;
    /**
     * A single flag for the whole adapter, not one per card. Every read-more click on any
     * announcement row reads and flips it.
     */
    private boolean expanded=false;

    /**
     * Passes items to the base adapter, then records each key's position and caches the inflater.
     */
    public WhatsOnAdapter(final Context context, final ArrayList<String> items)
    {
        super(context, R.layout.whats_on_adapter, items);
        positions = new HashMap<String, Integer>();
        this.items = new ArrayList<String>();
        entries = new ArrayList<String>();

        colors = new String[]{"#42d583", "#ba68c8", "#4db1f7", "#ffbe10"};
        sectionTitles = new String[]{"Events & Training", "Announcements", "Greetings", "Appointsments"};

        this.context = context;
        settings = new AppSettings(context);
        this.items = items;
        // With a repeated key the later index overwrites the earlier one. For example,
        // ["events","steps","events"] maps "events" to 2 and "steps" to 1.
        for (int i = 0; i < this.items.size(); i++)
        {
            positions.put(this.items.get(i), i);
        }
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        // Sized by the key list rather than by the positions map, so keys that appear twice still
        // count twice.
        return this.items.size();
    }

    @Override
    public long getItemId(int position)
    {
        // The bound is the map's size, which is smaller than the list when keys repeat. For
        // ["events","steps","events"] the size is 2, so position 2 returns -1, and position 0
        // returns 2, the last index recorded for "events".
        if ((position >= 0) && (position < positions.size()))
        {
            String item = getItem(position);
            return positions.get(item);
        }
        return -1;
    }

    /**
     * Builds the card for one section key. A key of "steps" (any letter case) gives a step
     * summary, "greetings" gives birthday and anniversary rows, "announcements" gives up to two
     * announcement rows, and any other key gets the events header with up to two event rows. Rows
     * are appended to parentlayout after the header section.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new card is inflated on every call instead of reusing convertView, so each card starts
        // with no appended rows.
        View view = inflater.inflate(R.layout.whats_on_adapter, null);

        LinearLayout parentlayout = (LinearLayout) view.findViewById(R.id.parentlayout);
        TextView header_title = (TextView) view.findViewById(R.id.header_title);
        // Assigned before any helper runs, because createBirthdayRow hides this view once it adds
        // an avatar.
        defaultText= (TextView) view.findViewById(R.id.defaulttext);
        // A blank or whitespace-only setting selects the white-text theme. Any other value must be
        // a colour string that Color.parseColor accepts, such as "#333333", because it is parsed
        // directly.
        String text_color = settings.getTextColor();

        if (!text_color.trim().equals(""))
        {
            header_title.setTextColor(Color.parseColor(text_color));
            defaultText.setTextColor(Color.parseColor(text_color));
        } else
        {
            header_title.setTextColor(Color.parseColor("#ffffff"));
            defaultText.setTextColor(Color.parseColor("#ffffff"));
        }
        // Set on the field so that createBirthdayRow can show this card's all-items link when
        // there are more than two entries.
        allItems = (TextView) view.findViewById(R.id.all_items);
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "appfont/RobotoCondensed-Regular.ttf");
        header_title.setTypeface(typeFace);

        RelativeLayout rel_layout = (RelativeLayout) view.findViewById(R.id.rel_content);
        ImageView header_image = (ImageView) view.findViewById(R.id.header_image);

        try
        {
            // Only the steps key ignores letter case. The other keys must match exactly.
            if (items.get(position).equalsIgnoreCase("steps"))
            {
                if (!text_color.trim().equals(""))
                {
                    parentlayout.setBackgroundColor(Color.parseColor("#ffffff"));
                } else
                {
                    parentlayout.setBackgroundColor(Color.parseColor("#E8554D"));
                }
                // The steps layout carries its own title, so the card's header row with its image
                // and all-items link is hidden.
                rel_layout.setVisibility(View.GONE);
                // The first object of the cached steps array must hold average_steps, daily_steps
                // and step_tracker, otherwise createStepsView leaves those fields as inflated.
                JSONArray jsonArray = WhatsOnFragment.cachedResponses.get("steps");
                View inflatedView = createStepsView(jsonArray);
                parentlayout.addView(inflatedView);
            } else if (items.get(position).equals("greetings"))
            {
                rel_layout.setVisibility(View.VISIBLE);
                if(!text_color.trim().equals(""))
                {
                    parentlayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
                }else {
                    parentlayout.setBackgroundColor(Color.parseColor(colors[1]));
                }

                View innerView;
                header_title.setText(items.get(position).toUpperCase());
                header_image.setBackgroundResource(R.drawable.greetings_new);
                // The greetings response is a one-element array whose first object may hold
                // event_birthday and event_anniversary lists. Each list present becomes its own
                // summary row.
                JSONArray jsonArray = WhatsOnFragment.cachedResponses.get(items.get(position));
                if(jsonArray.length()>0)
				{
					defaultText.setVisibility(View.VISIBLE);
					defaultText.setText(R.string.no_greetings_for_today);
				}
				else
				{
					defaultText.setVisibility(View.VISIBLE);
					defaultText.setText(context.getString(R.string.no_greetings_for_today));
				}
                // An empty array makes getJSONObject(0) throw JSONException. The catch at the end
                // of getView absorbs it, so the card keeps only its header and default text.
                final JSONObject jsonObject = jsonArray.getJSONObject(0);
                if (jsonObject.has("event_birthday"))
                {
                    JSONArray birthdayArray = jsonObject.getJSONArray("event_birthday");
                    // The array's own length is passed as the size, so the summary count equals
                    // the number of people listed.
                    innerView = createBirthdayRow(birthdayArray, birthdayArray.length());
                    parentlayout.addView(innerView);
                }
                if (jsonObject.has("event_anniversary"))
                {
                    JSONArray anniversaryArray = jsonObject.getJSONArray("event_anniversary");
                    innerView = createBirthdayRow(anniversaryArray, anniversaryArray.length());
                    parentlayout.addView(innerView);
                }
                // The hosting context must implement NavigationDrawerCallbacks. The cast happens
                // only at click time, and it opens tab 3, page 1.
                allItems.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ((NavigationDrawerFragment.NavigationDrawerCallbacks) context).onTabSelected(3, 1);
                    }
                });
            } else if (items.get(position).equals("announcements"))
            {
                String defaultTitle = context.getResources().getString(R.string.announcements);
                // The header uses the alternate announcements title when the package name contains
                // "isc2", and the default title otherwise.
                header_title.setText(context.getPackageName().contains("isc2") ? context.getResources().getString(R.string.isc_announcements) : defaultTitle);

                rel_layout.setVisibility(View.VISIBLE);
                if(!text_color.trim().equals(""))
                {
                    parentlayout.setBackgroundColor(Color.parseColor("#ffffff"));
                }else
                {
                    parentlayout.setBackgroundColor(Color.parseColor(colors[0]));
                }
                header_image.setBackgroundResource(R.drawable.announcements_new);
                // The empty-state text follows the same package-name check as the header title.
                if (context.getPackageName().contains("isc2"))
                {
                    defaultText.setText(context.getString(R.string.no_updates));
                } else
                {
                    defaultText.setText(R.string.no_announcements);
                }

                JSONArray jsonArray = WhatsOnFragment.cachedResponses.get(items.get(position));
                // The empty-state text shows only when the section has no entries.
                if(jsonArray.length()>0)
                {
                    defaultText.setVisibility(View.GONE);
                }else{
                    defaultText.setVisibility(View.VISIBLE);
                }
                // At most two announcements are shown, the rest via "all items"
                int count;
                if (jsonArray.length() > 2)
                {
                    allItems.setVisibility(View.VISIBLE);
                    count = 2;
                } else
                    count = jsonArray.length();

                for (int index = 0; index < count; index++)
                {
                    // Declared final inside the loop so that each row's click listener captures
                    // its own announcement object.
                    final JSONObject jsonObject = jsonArray.getJSONObject(index);
                    View innerView = createAnnouncementView(jsonObject);
                    header_image.setBackgroundResource(R.drawable.announcements_new);

                    // The detail screen receives the whole announcement as a JSON string under
                    // "selected_announcement_json".
                    innerView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(context, AnnouncementDetailActivity.class);
                            intent.putExtra("selected_announcement_json", jsonObject.toString());
                            context.startActivity(intent);
                        }
                    });
                    if(!text_color.trim().equals(""))
                    {
                        parentlayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    }else {
                        parentlayout.setBackgroundColor(Color.parseColor(colors[0]));
                    }
                    parentlayout.addView(innerView);
                }
                // The announcements page in tab 3 shifts when a greetings tab exists: it is page 1
                // without that tab and page 2 with it.
                allItems.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ((NavigationDrawerFragment.NavigationDrawerCallbacks) context).onTabSelected(3, !settings.hasGreetingsTab() ? 1 : 2);
                    }
                });
            } else
            {
                rel_layout.setVisibility(View.VISIBLE);
                defaultText.setVisibility(View.GONE);
                // Declared final so that it can be captured by listeners created inside the loop.
                final JSONArray jsonArray = WhatsOnFragment.cachedResponses.get(items.get(position));
                View innerView = null;
                if(jsonArray.length()>0)
                {
                    defaultText.setVisibility(View.GONE);
                }else
                {
                    defaultText.setVisibility(View.VISIBLE);
                }

                if (items.get(position).equals("announcements"))
                {
                    rel_layout.setVisibility(View.VISIBLE);
                    String defaultTitle = context.getResources().getString(R.string.announcements);
                    header_title.setText(context.getPackageName().contains("isc2") ? context.getResources().getString(R.string.isc_announcements) : defaultTitle);
                    header_image.setBackgroundResource(R.drawable.announcements_new);
                    if(!text_color.trim().equals(""))
                    {
                        parentlayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    }else {
                        parentlayout.setBackgroundColor(Color.parseColor(colors[0]));
                    }
                    header_image.setBackgroundResource(R.drawable.announcements_new);
                    if (context.getPackageName().contains("isc2"))
                    {
                        defaultText.setText(context.getString(R.string.no_updates));
                    } else
                    {
                        defaultText.setText(context.getString(R.string.no_announcements));
                    }
                } else
                {
                    // Every key that reaches this branch, apart from "announcements", gets the
                    // events title, icon, colour and empty-state text.
                    rel_layout.setVisibility(View.VISIBLE);
                    String defaultTitle = context.getResources().getString(R.string.activities_and_events);
                    header_title.setText(context.getPackageName().contains("isc2") ? context.getResources().getString(R.string.isc_activities_and_events) : defaultTitle);
                    header_image.setBackgroundResource(R.drawable.events_new);
                    if(!text_color.trim().equals(""))
                    {
                        parentlayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    }else {
                        parentlayout.setBackgroundColor(Color.parseColor(colors[2]));
                    }
                    defaultText.setText(R.string.no_events_or_training);
                }
                int count;
                // Shows at most the first two entries. For example, 5 events give count 2 and 1
                // event gives count 1.
                if (jsonArray.length() < 2)
                    count = jsonArray.length();
                else
                    count = 2;

                for (int index = 0; index < count; index++)
                {
                    final JSONObject eventObject = jsonArray.getJSONObject(index);
                    if (items.get(position).equals("announcements"))
                    {
                        rel_layout.setVisibility(View.VISIBLE);
                        final JSONObject jsonObject = eventObject;
                        innerView = createAnnouncementView(eventObject);
                        header_image.setBackgroundResource(R.drawable.announcements_new);

                        innerView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Intent intent = new Intent(context, AnnouncementDetailActivity.class);
                                intent.putExtra("selected_announcement_json", jsonObject.toString());
                                context.startActivity(intent);
                            }
                        });
                        if(!text_color.trim().equals(""))
                        {
                            parentlayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        }else {
                            parentlayout.setBackgroundColor(Color.parseColor(colors[0]));
                        }
                    } else if (items.get(position).equals("events"))
                    {
                        rel_layout.setVisibility(View.VISIBLE);

                        // Only the events key shows the all-items link, and only when more than
                        // two events exist.
                        if (jsonArray.length() > 2)
                        {
                            allItems.setVisibility(View.VISIBLE);
                        }
                        // The index passed is 0 or 1 because count is at most 2, and
                        // createEventItem uses it only to decide on loading the thumbnail.
                        innerView = createEventItem(eventObject, jsonArray, index);
                        header_image.setBackgroundResource(R.drawable.events_new);
                        if(!text_color.trim().equals(""))
                        {
                            parentlayout.setBackgroundColor(Color.parseColor("#F7F7F7"));
                        }else {
                            parentlayout.setBackgroundColor(Color.parseColor(colors[2]));
                        }
                        // The listener is set again for each event row. Every assignment opens tab
                        // 3, page 0.
                        allItems.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                ((NavigationDrawerFragment.NavigationDrawerCallbacks) context).onTabSelected(3, 0);
                            }
                        });
                    }
                    parentlayout.addView(innerView);
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a step-summary view from the first object of the steps array and, depending on the
     * reported tracker, updates the tracker flags on AppController.
     */
    private View createStepsView(final JSONArray jsonArray)
    {
        View view = inflater.inflate(R.layout.steps_layout, null);
        TextView tv_avg_steps = (TextView) view.findViewById(R.id.tv_avg_steps);
        TextView tv_today_steps = (TextView) view.findViewById(R.id.tv_today_steps);
        TextView tv_tracker = (TextView) view.findViewById(R.id.tv_tracker);
        ImageView iv_tracker = (ImageView) view.findViewById(R.id.iv_tracker);
        TextView header_title = (TextView) view.findViewById(R.id.tv_title);
        String headercolor = settings.getTextColor();
        // A custom colour is applied only to the title. With the blank setting, every label and
        // value is set to white.
        if (!headercolor.trim().equals(""))
        {
            header_title.setTextColor(Color.parseColor(headercolor));
        } else
        {
            tv_today_steps.setTextColor(Color.parseColor("#ffffff"));
            header_title.setTextColor(Color.parseColor("#ffffff"));
            tv_avg_steps.setTextColor(Color.parseColor("#ffffff"));
            tv_tracker.setTextColor(Color.parseColor("#ffffff"));
            TextView tv_title_steps_tracked = (TextView) view.findViewById(R.id.tv_title_steps_tracked);
            TextView tv_title_avg_steps = (TextView) view.findViewById(R.id.tv_title_avg_steps);
            TextView tv_title_connected_with = (TextView) view.findViewById(R.id.tv_title_connected_with);

            tv_title_steps_tracked.setTextColor(Color.parseColor("#ffffff"));
            tv_title_avg_steps.setTextColor(Color.parseColor("#ffffff"));
            tv_title_connected_with.setTextColor(Color.parseColor("#ffffff"));
        }
        try
        {
            String avgSteps = jsonArray.getJSONObject(0).getString("average_steps");
            // Android's org.json getString returns the text "null" for a JSON null, and that case
            // is shown as 0 average steps.
            if (avgSteps.equalsIgnoreCase("null"))
            {
                tv_avg_steps.setText("0");
            } else
            {
                tv_avg_steps.setText(avgSteps);
            }
            // A missing daily_steps or step_tracker throws JSONException. The steps and tracker
            // views then keep their inflated content, and no flags change.
            tv_today_steps.setText(jsonArray.getJSONObject(0).getString("daily_steps"));
            String tracker = jsonArray.getJSONObject(0).getString("step_tracker");
            tv_tracker.setText(tracker);
            // Update the controller's tracker flags to match the connected tracker
            if (tracker.equalsIgnoreCase("Mobile"))
            {
                // "Mobile" changes the display only when Google Fit was requested. It then shows
                // Google Fit, marks Fit as connected and clears the external, requested and
                // pending flags. Without that request the text stays "Mobile".
                if (AppController.getInstance().isGoogleFitRequested())
                {
                    tv_tracker.setText(R.string.google_fit);
                    iv_tracker.setImageResource(R.drawable.dashboard_fit);
                    AppController.getInstance().setExternalTrackerConnected(false);
                    AppController.getInstance().setGoogleFitRequested(false);
                    AppController.getInstance().setTrackerSetupPending(false);
                    AppController.getInstance().setGoogleFitConnected(true);
                }
            } else if (tracker.equalsIgnoreCase("fitbit"))
            {
                // Fitbit, Jawbone and Garmin each set their own icon. All three mark an external
                // tracker as connected, the mobile tracker as not connected and clear the Google
                // Fit request.
                iv_tracker.setImageResource(R.drawable.fitbit_new);
                AppController.getInstance().setExternalTrackerConnected(true);
                AppController.getInstance().setMobileTrackerConnected(false);
                AppController.getInstance().setGoogleFitRequested(false);
            } else if (tracker.equalsIgnoreCase("jawbone"))
            {
                iv_tracker.setImageResource(R.drawable.jawbone_new);
                AppController.getInstance().setExternalTrackerConnected(true);
                AppController.getInstance().setMobileTrackerConnected(false);
                AppController.getInstance().setGoogleFitRequested(false);
            } else if (tracker.equalsIgnoreCase("garmin"))
            {
                iv_tracker.setImageResource(R.drawable.garmin);
                AppController.getInstance().setExternalTrackerConnected(true);
                AppController.getInstance().setMobileTrackerConnected(false);
                AppController.getInstance().setGoogleFitRequested(false);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Builds one event row with its name, date range, decoded address and type-dependent
     * thumbnail. Tapping the row opens the event's detail screen.
     */
    private View createEventItem(final JSONObject event, final JSONArray data, final int index)
    {
        View view = inflater.inflate(R.layout.event_list_item, null);
        LinearLayout view_list_item = (LinearLayout) view.findViewById(R.id.parentlayout_list_item);
        TextView header_subtitle_list_item = (TextView) view.findViewById(R.id.header_subtitle);
        TextView addressText = (TextView) view.findViewById(R.id.subtitle);
        TextView tv_date_time = (TextView) view.findViewById(R.id.tv_date_time);
        String headercolor = settings.getTextColor();
        TextView tv_time = (TextView) view.findViewById(R.id.time_event);
        // A custom colour tints the title and date-range text. The blank setting makes the title,
        // time and address white and leaves the date-range view's own colour.
        if (!headercolor.trim().equals(""))
        {
            header_subtitle_list_item.setTextColor(Color.parseColor(headercolor));
            tv_date_time.setTextColor(Color.parseColor(headercolor));
        } else
        {
            header_subtitle_list_item.setTextColor(Color.parseColor("#ffffff"));
            tv_time.setTextColor(Color.parseColor("#ffffff"));
            addressText.setTextColor(Color.parseColor("#ffffff"));
        }

        view.findViewById(R.id.readmore);
        CircleImageView imageView = (CircleImageView) view.findViewById(R.id.header_subimage);
        view.findViewById(R.id.relativelayout);
        ImageView downarrow = (ImageView) view.findViewById(R.id.downarrow);

        try
        {
            header_subtitle_list_item.setText(event.getString("name"));
            String eventStartDate = event.getString("start");
            String eventEndDate = event.getString("end");
            // The single time view is hidden in favour of the combined start-to-end text from
            // formatDateRange.
            tv_time.setVisibility(View.GONE);
            tv_date_time.setVisibility(View.VISIBLE);
            // The start and end must use the "yyyy-MM-dd'T'HH:mm:ss" form, otherwise
            // formatDateRange returns an empty string.
            tv_date_time.setText(formatDateRange(eventStartDate,eventEndDate));
            // The text is decoded twice. The first pass turns escaped markup into real markup, and
            // the second renders it. For example, "&lt;b&gt;Hall&lt;/b&gt;" becomes "<b>Hall</b>",
            // then a bold "Hall".
            addressText.setText(Html.fromHtml(Html.fromHtml(event.getString("address")).toString()));
            downarrow.setVisibility(View.GONE);

            // The checks for index 0, index 1 and a one-item array all apply the same thumbnail
            // rule. Since getView passes only 0 or 1, every row built here reaches at least one of
            // them.
            if (index == 0)
            {
                // Only "General Event" and "Training Event" load an image. Any other type keeps
                // the image from the layout.
                if (event.getString("type").equals("General Event"))
                {
                    if (!event.getString("thumbnail").equals(""))
                    {
                        // The image URL is the controller's base URL followed by the thumbnail
                        // path from the event. An empty path uses the bundled event icon instead.
                        Glide.with(context)
                                .load(AppController.getInstance().getImageBaseUrl() +
                                        event.getString("thumbnail")).into(imageView);
                    } else
                    {
                        imageView.setImageResource(R.drawable.events_layers_new);
                    }
                } else if (event.getString("type").equals("Training Event"))
                {
                    if (!event.getString("thumbnail").equals(""))
                    {
                        Glide.with(context)
                                .load(AppController.getInstance().getImageBaseUrl() +
                                        event.getString("thumbnail")).into(imageView);
                    } else
                    {
                        imageView.setImageResource(R.drawable.events_layers_new);
                    }
                }
            }

            if (index == 1)
            {
                if (event.getString("type").equals("General Event"))
                {
                    if (!event.getString("thumbnail").equals(""))
                    {
                        Glide.with(context)
                                .load(AppController.getInstance().getImageBaseUrl() +
                                        event.getString("thumbnail")).into(imageView);

                    } else
                    {
                        imageView.setImageResource(R.drawable.events_layers_new);
                    }
                } else if (event.getString("type").equals("Training Event"))
                {
                    if (!event.getString("thumbnail").equals(""))
                    {

                        Glide.with(context)
                                .load(AppController.getInstance().getImageBaseUrl() +
                                        event.getString("thumbnail")).into(imageView);
                    } else
                    {
                        imageView.setImageResource(R.drawable.events_layers_new);
                    }
                }
            }


            if (data.length() == 1)
            {
                if (event.getString("type").equals("General Event"))
                {
                    if (!event.getString("thumbnail").equals(""))
                    {
                        Glide.with(context)
                                .load(AppController.getInstance().getImageBaseUrl() +
                                        event.getString("thumbnail")).into(imageView);


                    } else
                    {
                        imageView.setImageResource(R.drawable.events_layers_new);
                    }
                } else if (event.getString("type").equals("Training Event"))
                {
                    if (!event.getString("thumbnail").equals(""))
                    {
                        Glide.with(context)
                                .load(AppController.getInstance().getImageBaseUrl() +
                                        event.getString("thumbnail")).into(imageView);


                    } else
                    {
                        imageView.setImageResource(R.drawable.events_layers_new);
                    }
                }
            }


            // Only the event's id is passed to the detail screen, which has to load the rest
            // itself.
            view_list_item.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        Intent intent = new Intent(context, EventDetailActivity.class);
                        intent.putExtra("id", event.getString("id"));
                        context.startActivity(intent);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Builds one announcement row showing its name, start date, description (shortened when long)
     * and thumbnail. A read-more link switches between the short and full text.
     */
    private View createAnnouncementView(final JSONObject jsonObject)
    {
        final View view = inflater.inflate(R.layout.event_list_item, null);
        view.findViewById(R.id.parentlayout_list_item);
        TextView header_subtitle_list_item = (TextView) view.findViewById(R.id.header_subtitle);
        // Announcements show their date in the time view, while event rows use the date-range
        // view.
        TextView tv_date_time = (TextView) view.findViewById(R.id.time_event);
        final TextView descriptionText = (TextView) view.findViewById(R.id.subtitle);
        RelativeLayout relativelayout = (RelativeLayout) view.findViewById(R.id.relativelayout);
        String text_color = settings.getTextColor();
        if(!text_color.trim().equals(""))
        {
            header_subtitle_list_item.setTextColor(Color.parseColor(text_color));
            relativelayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
            tv_date_time.setTextColor(Color.parseColor(text_color));
        }else
        {
            header_subtitle_list_item.setTextColor(Color.parseColor("#ffffff"));
            tv_date_time.setTextColor(Color.parseColor("#ffffff"));
            descriptionText.setTextColor(Color.parseColor("#ffffff"));
            relativelayout.setBackgroundResource(R.drawable.textbox);
        }
        final TextView readMoreText = (TextView) view.findViewById(R.id.readmore);
        CircleImageView imageView = (CircleImageView) view.findViewById(R.id.header_subimage);
        ImageView downarrow = (ImageView) view.findViewById(R.id.downarrow);

        try
        {
            header_subtitle_list_item.setText(jsonObject.getString("name"));
            String eventStartDate = jsonObject.getString("start");
            // The end key must be present even though it is not displayed. A missing key throws,
            // which skips the description, the read-more setup and the thumbnail.
            jsonObject.getString("end");

            final String description = jsonObject.getString("description");

            tv_date_time.setVisibility(View.VISIBLE);
            // Only the start date is shown, as "MMM dd", for example "Mar 05".
            tv_date_time.setText(formatDate(eventStartDate));

            // Long descriptions are cut to 90 characters with a "read more" link
            if(description.length()<=100)
            {
                descriptionText.setText(Html.fromHtml(Html.fromHtml(jsonObject.getString("description")).toString()));
            }else
            {
                String html = description.replace("<\\/p>", "</p>");
                html = html.replaceAll("\n", " ");
                html = html.replaceAll("&nbsp;", " ");
                html = html.replaceAll("</p>\r\n<p></p>\r\n", "</p>");
                html = html.replaceAll("\r\n", " ");
                // The cut is made on the raw markup before decoding, so tags and entities count
                // toward the 90 characters. A 120-character description shows its first 90 raw
                // characters, decoded, followed by "...".
                descriptionText.setText(Html.fromHtml(Html.fromHtml(description.substring(0, 90)).toString()).toString() +"..." );
                readMoreText.setVisibility(View.VISIBLE);
            }


            // Resets the read-more label and, for descriptions over 100 characters, puts back the
            // shortened text and shows the link.
            downarrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){

                    String read_more;
                    read_more= context.getString(R.string.read_more);
                    SpannableString spannableString=new SpannableString(read_more);
                    spannableString.setSpan(new UnderlineSpan(),0,spannableString.length(),0);
                    readMoreText.setTextColor(Color.parseColor("#000000"));
                    readMoreText.setText(spannableString);

                    if(description.length()>100) {
                        String html = description.replace("<\\/p>", "</p>");
                        html = html.replaceAll("\n", " ");
                        html = html.replaceAll("&nbsp;", " ");
                        html = html.replaceAll("</p>\r\n<p></p>\r\n", "</p>");
                        html = html.replaceAll("\r\n", " ");
                        descriptionText.setText(Html.fromHtml(Html.fromHtml(description.substring(0, 90)).toString()).toString() + "...");
                        readMoreText.setVisibility(View.VISIBLE);
                    }

                }


            });



            // The underlined label is set on every row, but this method only makes the link
            // visible for descriptions longer than 100 characters.
            String read_more= context.getString(R.string.read_more);
            SpannableString spannableString=new SpannableString(read_more);
            spannableString.setSpan(new UnderlineSpan(),0,spannableString.length(),0);
            readMoreText.setTextColor(Color.parseColor("#000000"));
            readMoreText.setText(spannableString);

            // Toggles between the full and the shortened description
            readMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the flag is false, the click shows the full decoded description and
                    // sets the flag. When it is true, the click restores the 90-character cut and
                    // clears it. The label text stays the same in both states.
                    if(!expanded) {

                        String read_more= context.getString(R.string.read_more);
                        SpannableString spannableString=new SpannableString(read_more);
                        spannableString.setSpan(new UnderlineSpan(),0,spannableString.length(),0);
                        readMoreText.setTextColor(Color.parseColor("#000000"));
                        readMoreText.setText(spannableString);
                        expanded=true;
                        descriptionText.setText(Html.fromHtml(Html.fromHtml(description).toString()));
                    }else{

                        String read_more= context.getString(R.string.read_more);
                        SpannableString spannableString=new SpannableString(read_more);
                        spannableString.setSpan(new UnderlineSpan(),0,spannableString.length(),0);
                        readMoreText.setTextColor(Color.parseColor("#000000"));
                        readMoreText.setText(spannableString);
                        expanded=false;
                        String html = description.replace("<\\/p>", "</p>");
                        html = html.replaceAll("\n", " ");
                        html = html.replaceAll("&nbsp;", " ");
                        html = html.replaceAll("</p>\r\n<p></p>\r\n", "</p>");
                        html = html.replaceAll("\r\n", " ");
                        descriptionText.setText(Html.fromHtml(Html.fromHtml(description.substring(0, 90)).toString()).toString() +"..." );
                    }

                }
            });

            // Arrow visibility does not depend on the description's length, unlike the read-more
            // link.
            downarrow.setVisibility(View.VISIBLE);

            // The announcement icon is shown as a placeholder until the image from base URL plus
            // thumbnail path loads.
            Glide.with(context)
                    .load(AppController.getInstance().getImageBaseUrl() + jsonObject.getString("thumbnail")).apply(new RequestOptions().placeholder(R.drawable.announcements_new)).into(imageView);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Builds a greeting row with a sentence summarising who is celebrating and up to four tappable
     * avatars. The size argument is the array length at both call sites.
     */
    private View createBirthdayRow(JSONArray jsonArray, int size)
    {
        View view = inflater.inflate(R.layout.event_list_item, null);
        TextView header_subtitle_list_item = (TextView) view.findViewById(R.id.header_subtitle);
        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        String headercolor = settings.getTextColor();
        if (!headercolor.trim().equals(""))
        {
            header_subtitle_list_item.setTextColor(Color.parseColor(headercolor));
        } else
        {
            header_subtitle_list_item.setTextColor(Color.parseColor("#ffffff"));
            subtitle.setTextColor(Color.parseColor("#ffffff"));
        }
        subtitle.setVisibility(View.GONE);
        ImageView header_image = (ImageView) view.findViewById(R.id.header_subimage);
        header_image.setVisibility(View.INVISIBLE);
        ArrayList<String> userEmailList = new ArrayList<String>();
        JSONObject jsonObject;
        String type = "";
        String userEmail = "";
        String myEmail = settings.getUserEmail();
        int length = 0;
        try
        {
            // Gathers every entry's email. type ends up holding the last entry's type. A JSON
            // error stops the loop, and only the emails read so far are kept.
            for (int i = 0; i < jsonArray.length(); i++)
            {
                jsonObject = jsonArray.getJSONObject(i);
                userEmail = jsonObject.getString("user_email");
                type = jsonObject.getString("type");
                userEmailList.add(userEmail);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (!userEmailList.equals("null"))
        {
            // The sentence depends on how many emails there are and whether the user's own email
            // is among them. With one entry that is not the user's it reads count, "colleague",
            // type, "today". An empty array also takes this branch and shows a count of 0.
            if (userEmailList.size() < 2)
            {
                if (userEmailList.contains(myEmail))
                {
                    header_subtitle_list_item.setText(String.format("%s %s %s", context.getString(R.string.its_your), type, context.getString(R.string.today)));
                } else
                {
                    length = size;
                    header_subtitle_list_item.setText(String.format("%s %s %s %s", String.valueOf(length), context.getString(R.string.colleague), type, context.getString(R.string.today)));
                }
            }
            if (userEmailList.size() == 2)
            {
                if (userEmailList.contains(myEmail))
                {
                    header_subtitle_list_item.setText(String.format("%s %s %s", context.getString(R.string.its_your_and_one_colleague), type, context.getString(R.string.today)));
                } else
                {
                    length = size;
                    header_subtitle_list_item.setText(String.format("%s %s %s %s", String.valueOf(length), context.getString(R.string.colleagues), type, context.getString(R.string.today)));
                }
            }
            // With more than two entries that include the user, the count excludes the user. For
            // example, 5 entries give "its your and", then "4", "colleagues", the type and
            // "today".
            if (userEmailList.size() > 2)
            {
                if (userEmailList.contains(myEmail))
                {
                    header_subtitle_list_item.setText(String.format("%s %s %s %s %s", context.getString(R.string.its_your_and), String.valueOf(size - 1), context.getString(R.string.colleagues), type, context.getString(R.string.today)));
                } else
                {
                    length = size;
                    header_subtitle_list_item.setText(String.format("%s %s %s %s", String.valueOf(length), context.getString(R.string.colleagues), type, context.getString(R.string.today)));
                }
            }
        }
        LinearLayout user_image_layout = (LinearLayout) view.findViewById(R.id.user_image_layout);
        user_image_layout.setVisibility(View.VISIBLE);
        // This acts on the all-items link of the card getView is currently building, which is why
        // that field must be set before this method is called.
        if (jsonArray.length() > 2)
        {
            allItems.setVisibility(View.VISIBLE);
        }
        // Up to four avatars; the remainder is shown as a "+n" bubble
        int count;
        if (jsonArray.length() > 4)
        {
            count = 4;

        } else
            count = jsonArray.length();

        // Each avatar is wrapped in its own LinearLayout. Any attempt to add an avatar hides the
        // card's default text.
        for (int i = 0; i < count; i++)
        {
            try
            {
                defaultText.setVisibility(View.GONE);
                LinearLayout linsubmain = new LinearLayout(context.getApplicationContext());
                final JSONObject birthday = jsonArray.getJSONObject(i);
                CircleImageView imageview = new CircleImageView(context, null);
                if (!headercolor.trim().equals(""))
                {
                    imageview.setBorderColor(Color.parseColor(headercolor));
                } else
                {
                    imageview.setBorderColor(Color.parseColor("#ffffff"));
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The margins and the 90 by 90 size are raw pixels, not density-independent units.
                layoutParams.setMargins(10, 0, 0, 15);
                String birthdayThumbnail = birthday.getString("thumbnail");
                imageview.setLayoutParams(layoutParams);

                if (birthdayThumbnail.equals(""))
                {
                    imageview.setBackgroundResource(R.drawable.default_user);
                } else
                {
                    Glide.with(context)
                            .load(AppController.getInstance().getImageBaseUrl() + birthday.getString("thumbnail")).into(imageview);
                }

                linsubmain.addView(imageview);
                // The size is set after the view is attached, and requestLayout below makes it
                // take effect.
                imageview.getLayoutParams().height = 90;
                imageview.getLayoutParams().width = 90;

                if ("com.example.mainapp".equals("com.example.otherapp"))
                {
                    imageview.setEnabled(false);
                }
                // Each avatar opens the wish screen with that one person's JSON and an "istoday"
                // flag set to true.
                imageview.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(context, BirthdayWishActivity.class);
                        intent.putExtra("selected_announcement_json", birthday.toString());
                        intent.putExtra("istoday", true);
                        context.startActivity(intent);
                    }
                });
                imageview.requestLayout();
                user_image_layout.addView(linsubmain);

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // People beyond the first four become a "+n" bubble. For example, 7 entries show four
        // avatars and "+3". The bubble opens tab 3, page 1.
        if (jsonArray.length() > 4)
        {
            TextView moreText = new TextView(getContext());
            moreText.setTextColor(Color.WHITE);
            moreText.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 0, 0, 15);
            moreText.setLayoutParams(layoutParams);
            moreText.setBackgroundResource(R.drawable.joining_circle);
            moreText.setText("+" + (jsonArray.length() - 4));
            user_image_layout.addView(moreText);
            moreText.getLayoutParams().height = 100;
            moreText.getLayoutParams().width = 100;
            moreText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((NavigationDrawerFragment.NavigationDrawerCallbacks) context).onTabSelected(3, 1);
                }
            });
        }

        return view;
    }
    /**
     * Turns a "yyyy-MM-dd'T'HH:mm:ss" timestamp into "MMM dd" with English month names whatever
     * the device locale. If parsing fails, the input is returned unchanged.
     */
    private static String formatDate(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
        try {
            Date d = simpleDateFormat.parse(date);
            return sdf.format(d);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return date;
    }
    /**
     * Formats a start and end timestamp for event rows. On the same calendar day the end shows
     * only its time; otherwise both sides show "MMM dd, HH:mm". Unlike formatDate, a parse failure
     * returns an empty string.
     */
    public static String formatDateRange(String fromDate,String toDate){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, HH:mm", Locale.ENGLISH);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        try {
            Date fDate = simpleDateFormat.parse(fromDate);
            Date tDate = simpleDateFormat.parse(toDate);
            // Parsing with the day-only pattern reads the leading date and ignores the time,
            // giving midnight values. Two timestamps on the same day therefore compare as equal
            // even when their hours differ.
            Date sStartDate = dayFormat.parse(fromDate);
            Date sEndDate = dayFormat.parse(toDate);
            // Same day: show only the end time
            if(sStartDate.compareTo(sEndDate)==0){
                return sdf.format(fDate)+" - "+timeFormat.format(tDate);
            }else{
                return sdf.format(fDate)+" - "+sdf.format(tDate);
            }

        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return "";
    }

}
