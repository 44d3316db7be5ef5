package www.xdsw.Aoe;

import android.app.Activity;
import android.os.Bundle;

// The game's activity. The native engine draws the game and is not rebuilt here; this holds
// what MyBilling reports for the engine to read.
public class MainActivity extends Activity {
	public static MyBilling mBilling;
	public static int mCommandType;
	public static String mSDKDingDanCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBilling = new MyBilling();
		mBilling.Init(this);
	}

	public static void SetCommandType(int nType) {
		mCommandType = nType;
	}

	public static void SetSDKDingDanCode(String strCode) {
		mSDKDingDanCode = strCode;
	}
}
