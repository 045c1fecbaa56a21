/*
 * Lets the user choose one of the addresses the caller passed in. The "address_array" list feeds
 * an AddressAdapter in a ListView, and the tapped row's index is sent back so the caller can look
 * the address up in its own copy of that list.
 */
package activity.event;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rewardz.knrewards.R;

import java.util.ArrayList;

import unnamed.AddressAdapter;
import unnamed.AppSettings;

import utils.BaseActivity;

/**
 * Shows the addresses from the "address_array" extra and returns the tapped row's position with
 * RESULT_OK; back returns RESULT_CANCELED.
 */
public class MultipleAddressActivity extends BaseActivity {

  ArrayList<String> addresses;
  LinearLayout backArrow;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.multiple_location);
    AppSettings appSettings = new AppSettings(this);
    String titleColor = appSettings.getTitleBarColor();
    // A blank title color leaves the layout's default background.
    if (!titleColor.trim().equals(""))
      ((RelativeLayout) findViewById(R.id.titlebar)).setBackgroundColor(Color.parseColor(titleColor));
    ListView addressListView = findViewById(R.id.listformultiple_address);
    backArrow = findViewById(R.id.back_arrow);
    backArrow.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Back returns RESULT_CANCELED, so the caller keeps the address it shows.
        Intent i = new Intent();
        i.putExtra("position", 0);
        setResult(RESULT_CANCELED, i);
        finish();
      }

    });

    // The row order follows this list, which is why a row's position is also its index here.
    addresses = getIntent().getStringArrayListExtra("address_array");

    if (getApplicationContext() != null) {
      AddressAdapter addressAdapter = new AddressAdapter(getApplicationContext(), addresses);
      addressListView.setAdapter(addressAdapter);
    }

    addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("position", i);
        setResult(RESULT_OK, returnIntent);
        finish();
      }

    });
  }

}
