/*
 * Lets the user pick one appreciation strength from a list fetched from the server, then returns
 * the choice to the caller. onCreate stores the incoming strength and user extras in fields, binds
 * the adapter to strengthItems, and requests the strengths through RestService with this activity
 * as the callback. onSuccess parses the JSON "strengths" array into that same list and refreshes
 * the adapter. Both a row tap (onStrengthSelected) and the back button finish through
 * returnResult, which sends the three fields back with RESULT_OK.
 */
package activity.appreciate;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.Constants.RequestType;
import unnamed.AppSettings;
import unnamed.StrengthAdapter;

import utils.AppController;

public class StrengthFilterActivity extends AppCompatActivity
    implements StrengthAdapter.OnStrengthSelectedListener, RestCallback {

  /**
   * This is the list given to the adapter in onCreate, so onSuccess clears and refills this
   * instance rather than assigning a new one.
   */
  private List<StrengthItem> strengthItems = new ArrayList<>();

  private StrengthAdapter adapter;

  /**
   * These fields start from the launch extras, which are -1 for missing ids and null for a missing
   * name. onStrengthSelected overwrites the pk and name, and returnResult sends whatever the
   * fields hold.
   */
  private int strengthPk;
  private String strengthName;
  private int userPk;

  /**
   * Name: onCreate Called when the activity is created.
   *
   * @param savedInstanceState : The save instance.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_strength_filter);

    AppSettings settings = new AppSettings(this);
    String color = settings.getTitleBarColor();
    // A blank setting leaves the title bar with the layout's own background.
    if (!color.trim().equals("")) {
      ((RelativeLayout) findViewById(R.id.titlebar)).setBackgroundColor(Color.parseColor(color));
    }

    RecyclerView rv = findViewById(R.id.rv_strength);
    rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

    adapter = new StrengthAdapter(this, strengthItems);
    rv.setAdapter(adapter);

    LinearLayout linearBack = findViewById(R.id.linear_back);
    linearBack.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            returnResult();
          }
        });

    // If the user leaves with back before choosing, these values are returned unchanged.
    if (getIntent() != null) {
      strengthPk = getIntent().getIntExtra("strength_pk", -1);
      strengthName = getIntent().getStringExtra("strength_name");
      userPk = getIntent().getIntExtra("user_pk", -1);
    }

    // With no network the request is skipped and only an error message is shown, so the list stays
    // empty.
    if (AppController.isNetworkAvailable()) {
      RestService restService = RestService.getInstance(StrengthFilterActivity.this);

      restService.getAppreciateStrengths(
          AppController.getInstance().getUserToken(),
          new MyCallback<>(
              this,
              StrengthFilterActivity.this,
              true,
              getString(R.string.loading_data),
              RequestType.APPRECIATE_STRENGTHS));
    } else AppController.getInstance().showMessage(
        this,
        true,
        getString(R.string.error),
        getString(R.string.no_internet_connection));
  }

  private void returnResult() {
    Intent returnIntent = new Intent();
    returnIntent.putExtra("strength_pk", strengthPk);
    returnIntent.putExtra("strength_name", strengthName);
    returnIntent.putExtra("user_pk", userPk);
    setResult(RESULT_OK, returnIntent);
    finish();
  }

  /**
   * Name: onSuccess Callback when the request succeeded.
   *
   * @param response : A Response object containing the fetched response.
   * @param type     : The request type.
   */
  @Override
  public void onSuccess(Response response, RequestType type) {
    // The list is cleared only once a body has arrived, so earlier rows stay until a new response
    // replaces them.
    String string_response = response.body().toString();
    try {
      strengthItems.clear();
      JSONObject responseJson = new JSONObject(string_response);
      // A missing "strengths" key, or an entry without "id" or "name", throws JSONException and
      // ends the loop. Entries parsed before the bad one stay: if the third entry lacks "name",
      // two items remain.
      JSONArray strengthsJson = responseJson.getJSONArray("strengths");
      for (int i = 0; i < strengthsJson.length(); i++) {
        JSONObject strengthJson = strengthsJson.getJSONObject(i);
        int id = strengthJson.getInt("id");
        String name = strengthJson.getString("name");
        strengthItems.add(new StrengthItem(id, name));
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }

    // The refresh is skipped when nothing was parsed, for example when the array is empty.
    if (strengthItems.size() > 0) adapter.notifyDataSetChanged();
  }

  /**
   * Name: onFailure Callback when the request failed with failure.
   *
   * @param call : A Call object from the request.
   * @param t    : The failure response.
   * @param type : The request type.
   */
  @Override
  public void onFailure(Call call, Throwable t, RequestType type) {
  }

  @Override
  public final void onStrengthSelected(int pk, String name) {
    // One tap stores the choice and finishes at once, so there is no separate confirm step.
    strengthPk = pk;
    strengthName = name;
    returnResult();
  }

  /**
   * Holds one parsed entry: the server's "id" and its "name".
   */
  public final class StrengthItem {
    public int id;
    public String name;

    StrengthItem(int id, String name) {
      this.id = id;
      this.name = name;
    }
  }
}
