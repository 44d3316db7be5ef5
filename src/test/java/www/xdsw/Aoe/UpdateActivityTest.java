package www.xdsw.Aoe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import www.xdsw.Aoe.google.R;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	HttpServer mServer;
	String mList; // update.txt to serve instead of stubs/update's
	/**
	 * Each requested path in order, without its leading slash.
	 */
	List<String> mAsked = new ArrayList<String>();

	void Serve() throws Exception {
		// A fixed port; Stop frees it after every test so that the next Serve can bind again.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		mServer.createContext("/", x -> {
			String strPath = x.getRequestURI().getPath().substring(1);
			mAsked.add(strPath);
			// For example, "/data/map.txt" is read from stubs/update/data/map.txt.
			byte[] lBody = mList != null && strPath.equals("update.txt") ? mList.getBytes() : Files.readAllBytes(Paths.get("stubs/update", strPath));
			x.sendResponseHeaders(200, lBody.length);
			x.getResponseBody().write(lBody);
			x.close();
		});
		mServer.start();
	}

	@After
	public void Stop() {
		if (mServer != null) mServer.stop(0);
	}

	// launches as Android does and pumps the main looper until the update has reached its end
	UpdateActivity Launch(String strEndText) throws Exception {
		Intent lIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		UpdateActivity lActivity = Robolectric.buildActivity(UpdateActivity.class, lIntent).setup().get();
		TextView lMemo = lActivity.findViewById(R.id.textView1);
		// Up to 500 rounds. With a null end text the equals check never matches, so only
		// finishing, a dialog or the round limit ends the loop.
		for (int i = 0; i < 500 && !lActivity.isFinishing() && !lMemo.getText().toString().equals(strEndText)
				&& ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return lActivity;
	}

	byte[] Saved(String strName) throws Exception {
		return Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), strName).toPath());
	}

	byte[] Served(String strName) throws Exception {
		return Files.readAllBytes(Paths.get("stubs/update", strName));
	}

	@Test
	public void DownloadsTheListedFilesThenStartsMainActivity() throws Exception {
		Serve();
		UpdateActivity lActivity = Launch(null);
		assertArrayEquals(Served("data/units.txt"), Saved("data/units.txt"));
		assertArrayEquals(Served("data/map.txt"), Saved("data/map.txt"));
		assertEquals("updating..,100%,0.0K", ((TextView) lActivity.findViewById(R.id.textView1)).getText().toString());
		assertEquals(MainActivity.class.getName(), shadowOf(lActivity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void DownloadsOnlyTheFileThatIsNotCurrent() throws Exception {
		// Saving the served bytes in advance makes the MD5s match, so only data/map.txt is fetched
		// after update.txt.
		File lFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data/units.txt");
		lFile.getParentFile().mkdirs();
		Files.write(lFile.toPath(), Served("data/units.txt"));
		Serve();
		UpdateActivity lActivity = Launch(null);
		assertEquals(Arrays.asList("update.txt", "data/map.txt"), mAsked);
		assertArrayEquals(Served("data/map.txt"), Saved("data/map.txt"));
		assertTrue(lActivity.isFinishing());
	}

	@Test
	public void NoServerSaysNetworkConnectionFailed() throws Exception {
		// No Serve here, so the connection is refused and Update reports -2.
		UpdateActivity lActivity = Launch("Network connection failed");
		assertEquals("Network connection failed", ((TextView) lActivity.findViewById(R.id.textView1)).getText().toString());
		assertFalse(lActivity.isFinishing());
	}

	@Test
	public void UnwritableFileSaysPermission() throws Exception {
		String strText = "Permission to open or write data or insufficient storage space";
		// A directory at the file's path makes opening the output stream fail, which takes the -1
		// path.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "data/units.txt").mkdirs();
		Serve();
		UpdateActivity lActivity = Launch(strText);
		assertEquals(strText, ((TextView) lActivity.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void TooOldVersionOffersTheDownloadPage() throws Exception {
		// Sets a minimum version of 2 with no file lines; the test expects the app's versionCode
		// to be below 2.
		mList = "2\n";
		Serve();
		UpdateActivity lActivity = Launch(null);
		AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your version is too old, please update it", shadowOf(lDialog).getMessage().toString());
		lDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted before the test reads the started activity.
		shadowOf(Looper.getMainLooper()).idle();
		Intent lView = shadowOf(lActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, lView.getAction());
		assertEquals("http://127.0.0.1:18080/", lView.getDataString());
	}
}
