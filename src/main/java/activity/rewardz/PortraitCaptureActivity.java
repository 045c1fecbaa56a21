/*
 * Barcode scanner screen that only delegates to the library capture activity.
 */
package activity.rewardz;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

public class PortraitCaptureActivity extends CaptureActivity {
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}
}
