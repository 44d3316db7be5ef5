/*
 * Runs the launcher path under Robolectric. UpdateActivity is started and each change to its text
 * view is printed. The test then pumps the main looper until it sees a failure text, a dialog or a
 * started activity. That intent starts MainActivity, and for each id in the "buy" system property
 * the test prints the static fields MyBilling leaves, first after SchOldProduct and then after
 * Buy.
 */
package www.xdsw.Aoe;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import www.xdsw.Aoe.google.R;

// Starts the program as Android and the engine would, printing what the screen shows (README's start command).
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void Run() throws Exception {
		Intent lIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<UpdateActivity> lController = Robolectric.buildActivity(UpdateActivity.class, lIntent).create();
		UpdateActivity lActivity = lController.get();
		TextView lMemo = lActivity.findViewById(R.id.textView1);
		System.out.println("screen: " + lMemo.getText());
		// The listener is attached after create() but before start(), so every later text is
		// caught. strShown skips repeated sets of the same text.
		lMemo.addTextChangedListener(new TextWatcher() {
			String strShown = lMemo.getText().toString();

			public void beforeTextChanged(CharSequence s, int nStart, int nCount, int nAfter) {}
			public void onTextChanged(CharSequence s, int nStart, int nBefore, int nCount) {}
			public void afterTextChanged(Editable s) {
				if (!strShown.equals(s.toString())) System.out.println("screen: " + (strShown = s.toString()));
			}
		});
		lController.start().postCreate(null).resume().visible();
		Intent lNext = null;
		// Up to 3000 rounds. The real 10 ms sleep lets other threads progress, while idleFor runs
		// what the main looper has due within 100 ms.
		for (int i = 0; i < 3000 && lNext == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// These texts mean the update failed, so no next activity will come.
			if (lMemo.getText().toString().equals("Network connection failed") || lMemo.getText().toString().startsWith("Permission")) return;
			AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();
			if (lDialog != null) {
				System.out.println("dialog: " + shadowOf(lDialog).getMessage());
				return;
			}
			lNext = shadowOf(lActivity).getNextStartedActivity();
		}
		// The round limit ran out without a started activity.
		if (lNext == null) return;
		System.out.println("started: " + lNext.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, lNext).setup();
		// For example, -Dbuy=gold,gems buys two ids. When the property is unset, "".split gives
		// one empty id, which is skipped.
		for (String strId : System.getProperty("buy", "").split(",")) {
			if (strId.isEmpty()) continue;
			MainActivity.mBilling.SchOldProduct();
			System.out.println("old purchases: command type " + MainActivity.mCommandType + ", order code " + MainActivity.mSDKDingDanCode);
			MainActivity.mBilling.Buy(strId);
			System.out.println("buy " + strId + ": command type " + MainActivity.mCommandType + ", order code " + MainActivity.mSDKDingDanCode);
		}
	}
}
