/*
 * Shows a birthday or work anniversary passed as JSON under the selected_announcement_json extra.
 * It picks a message by whether the event belongs to the logged-in user and whether its date is
 * today, ahead or past. Dates are compared at day precision, and formatOrdinalDate turns a
 * yyyy-MM-dd string into day-with-suffix, month and year. For a colleague's event the wish button
 * opens an email client addressed to that colleague; for the user's own event it is hidden. The
 * userEmail and eventType fields carry parsed values to the click handler.
 */
package activity.history;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppSettings;
import com.bumptech.glide.Glide;

import utils.AppController;
import utils.BaseActivity;
import de.hdodenhof.circleimageview.CircleImageView;

public class BirthdayWishActivity extends BaseActivity {

    public AppSettings session;

    /**
     * Address of the person the event belongs to; used both to decide own versus colleague event
     * and as the recipient of the wish email.
     */
    private String userEmail;

    /**
     * Event kind from the JSON; only the exact text Birthday counts as a birthday, anything else
     * is handled as an anniversary.
     */
    private String eventType;

    @Override
    public void onCreate(Bundle paramBundle) {

        super.onCreate(paramBundle);

        setContentView(R.layout.birthday_wish);

        CircleImageView avatarView = (CircleImageView) findViewById(R.id.imageurl);
        TextView commenttext = (TextView) findViewById(R.id.announcement_from);
        TextView emailText = (TextView) findViewById(R.id.desc_text);
        TextView wishText = (TextView) findViewById(R.id.sendwish_button);

        session = new AppSettings(getApplicationContext());

        String loggedInEmail = session.getUserEmail();

        Intent localIntent = getIntent();

        String jsonObj = localIntent.getStringExtra("selected_announcement_json");
        try {
            // Locale.ENGLISH keeps digit and month parsing independent of the device locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // Formatting today and parsing it back drops the time of day, so today is midnight
            // like the parsed event date. compareTo then compares calendar days only: 0 means
            // today, below 0 means the event is still ahead, above 0 means it has passed.
            Date todayDate = simpleDateFormat.parse(simpleDateFormat.format(new Date()));

            JSONObject jsonObject = new JSONObject(jsonObj);
            userEmail = jsonObject.getString("user_email");
            String inputDate = jsonObject.getString("date");
            Date eventDate = simpleDateFormat.parse(inputDate);
            eventType = jsonObject.getString("type");
            String image_url = AppController.getInstance().getImageBaseUrl() + jsonObject.getString("thumbnail");
            Glide.with(getApplicationContext()).load(image_url).into(avatarView);

//      Event text
            if (eventType.equals("Birthday")) {

//          Colleague birthday
                if (!loggedInEmail.equals(userEmail)) {

                    // Own versus colleague is decided by comparing the session email with the
                    // event's user_email; within each branch the sign of compareTo picks the
                    // today, upcoming or past wording.
                    if (todayDate.compareTo(eventDate) == 0) {
                        commenttext.setText(R.string.colleague_bday_today);
                    }
                    else {
                        if (todayDate.compareTo(eventDate) < 0) {
                            commenttext.setText(String.format("%s %s", getString(R.string.is_your_colleague_bday_on), formatOrdinalDate(inputDate)));
                        }
                        else if (todayDate.compareTo(eventDate) > 0) {

                            commenttext.setText(String.format("%s %s", getString(R.string.was_your_colleague_bday_on), formatOrdinalDate(inputDate)));
                        }
                    }
                }
                else {//Your birthday
                    if (todayDate.compareTo(eventDate) == 0) {
                        commenttext.setText(R.string.your_bday_today);
                    }
                    else {
                        if (todayDate.compareTo(eventDate) < 0) {
                            commenttext.setText(String.format("%s %s", getString(R.string.is_your_bday_on), formatOrdinalDate(inputDate)));

                        }
                        else if (todayDate.compareTo(eventDate) > 0) {
                            commenttext.setText(String.format("%s %s", getString(R.string.was_your_bday_on), formatOrdinalDate(inputDate)));
                        }
                    }
//              don't wish urself
                    wishText.setVisibility(View.GONE);
                }
            }
            else {
                if (!loggedInEmail.equals(userEmail)) { //Colleague anniversary
                    if (todayDate.compareTo(eventDate) == 0) {
                        commenttext.setText(R.string.colleague_anniversary_today);
                    }
                    else if (todayDate.compareTo(eventDate) < 0) {
                        commenttext.setText(String.format("%s %s", getString(R.string.is_colleague_anniversary_on), formatOrdinalDate(inputDate)));
                    }
                    else if (todayDate.compareTo(eventDate) > 0) {
                        commenttext.setText(String.format("%s %s", getString(R.string.was_colleague_anniversary_on), formatOrdinalDate(inputDate)));
                    }
                }
                else {//Your Anniversary
                    if (todayDate.compareTo(eventDate) == 0) {
                        commenttext.setText(R.string.your_anniversary_today);
                    }
                    else if (todayDate.compareTo(eventDate) < 0) {
                        commenttext.setText(String.format("%s %s", getString(R.string.is_your_anniversary_on), formatOrdinalDate(inputDate)));
                    }
                    else if (todayDate.compareTo(eventDate) > 0) {
                        commenttext.setText(String.format("%s %s", getString(R.string.was_your_anniversary_on), formatOrdinalDate(inputDate)));
                    }
//              don't wish urself
                    wishText.setVisibility(View.GONE);
                }
            }

            // The email is passed through Html.fromHtml twice: the first pass decodes entities
            // into text, and that text is parsed again before display.
            Spanned text1 = Html.fromHtml(jsonObject.getString("user_email"));
            emailText.setText((Html.fromHtml(text1.toString())));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
//      Send the wish by e-mail
        wishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/plain");
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{userEmail});

                // eventType is null when JSON parsing failed before it was read, in which case the
                // anniversary subject and text are used.
                if (eventType != null && eventType.equals("Birthday")) {

                    intent.putExtra(Intent.EXTRA_SUBJECT, "Happy Birthday");
                    intent.putExtra(Intent.EXTRA_TEXT, "Wish you a wonderful birthday!");
                }
                else {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Happy Anniversary");
                    intent.putExtra(Intent.EXTRA_TEXT, "Wish you a wonderful anniversary!");
                }

                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    if (getApplicationContext() != null) {
                        String message = getString(R.string.no_email_client_installed);

                        AppController.showAlertDialog(BirthdayWishActivity.this, true, getString(R.string.error), message);
                    }
                }
            }
        });

        ((LinearLayout) findViewById(R.id.back)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * Converts a yyyy-MM-dd string to day with an English ordinal suffix, abbreviated month and
     * four-digit year, e.g. day 22 becomes 22nd; on a parse failure it returns the input
     * unchanged.
     */
    private static String formatOrdinalDate(String inputDate) {
        SimpleDateFormat dateFormatPrintDay = new SimpleDateFormat("dd", Locale.ENGLISH);
        SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat getMonthFormat = new SimpleDateFormat("MMM", Locale.ENGLISH); // May Or Jun
        SimpleDateFormat getYearFormat = new SimpleDateFormat("yyyy", Locale.ENGLISH); // 2006 Or 2020

        try {
            Date inputDateDb = dbDateFormat.parse(inputDate);
            // Formatting the day and parsing it to int removes the leading zero, so a day of 05
            // becomes 5 and takes the suffix th.
            int date = Integer.parseInt(dateFormatPrintDay.format(inputDateDb));
            String suffix;
            if ((date <= 0) && (date > 31)) {
                return ("");
            }
            else if ((date >= 11) && (date <= 13)) {
                suffix = "th";
            }
            else {
                // Otherwise the last digit decides: 21 gives 1 and st, 22 gives nd, 23 gives rd,
                // and 24 or 30 give th.
                switch (date % 10) {
                    case 1:
                        suffix = "st";
                        break;
                    case 2:
                        suffix = "nd";
                        break;
                    case 3:
                        suffix = "rd";
                        break;
                    default:
                        suffix = "th";
                        break;
                }
            }
            // The result is the day with suffix, a space, the English month abbreviation, a space
            // and the year, e.g. 3rd followed by month and year.
            inputDate = date + suffix + " " + getMonthFormat.format(inputDateDb) + " " + getYearFormat.format(inputDateDb);

        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return inputDate;
    }
}
