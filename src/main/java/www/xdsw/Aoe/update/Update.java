/*
 * Keeps the game's files current: Run downloads update.txt from the root URL and stops if the
 * app's versionCode is below its first number. It then compares each listed file's MD5 with the
 * copy under the app's files directory and downloads every file that differs. Progress goes to
 * mMsgHandler as empty messages: 3 once the totals are known, 1 after each chunk, 0 after each
 * file and 2 at the end. Failures are sent as -2 (server), -3 (version too old) and -1 (write).
 * Run does blocking network I/O, so Android requires it off the main thread, and mMsgHandler must
 * be set before it is called.
 */
package www.xdsw.Aoe.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import www.xdsw.Aoe.google.R;

// The game's file updater: update.txt on the server holds the lowest versionCode still served,
// then one "path size md5" line for each game file.
public class Update {
	/**
	 * Never assigned in this class; every path through Run sends to it.
	 */
	public Handler mMsgHandler;
	public String mSavePath;
	public String mStrRootURL;
	public int mNeedUpdateFileCount;
	/**
	 * Sum of the sizes listed in update.txt, whereas mAllDownedSize counts the bytes actually
	 * received.
	 */
	public int mAllWillDownSize;
	public int mAllDownedSize;
	public int mDownFileIndex;
	Context mContext;

	public Update(Context pContext) {
		mContext = pContext;
		mSavePath = pContext.getFilesDir().getAbsolutePath() + "/";
		mStrRootURL = pContext.getString(R.string.update_root_url);
	}

	public boolean isFileExist(String strName) {
		return new File(mSavePath + strName).exists();
	}

	public void Run() {
		List<String[]> lFiles = new ArrayList<String[]>();
		int nMinVersion;
		try (BufferedReader lList = new BufferedReader(new InputStreamReader(new URL(mStrRootURL + "update.txt").openStream()))) {
			// An empty body gives null here, and a non-numeric first line fails to parse; both are
			// caught and reported as -2.
			nMinVersion = Integer.parseInt(lList.readLine().trim());
			String strLine;
			while ((strLine = lList.readLine()) != null) {
				// Each line splits on whitespace into path, size and md5, for example
				// "data/map.txt 1200 <md5>" becomes three fields.
				if (!strLine.trim().isEmpty()) lFiles.add(strLine.trim().split("\\s+"));
			}
		} catch (Exception e) {
			mMsgHandler.sendEmptyMessage(-2);
			return;
		}
		// Stays 0 if the package lookup fails, so any minimum above 0 gives -3.
		int nVersion = 0;
		try {
			nVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (nVersion < nMinVersion) {
			mMsgHandler.sendEmptyMessage(-3);
			return;
		}

		List<String[]> lNeed = new ArrayList<String[]>();
		mAllWillDownSize = 0;
		for (String[] lFile : lFiles) {
			// A missing or unreadable file hashes to "", which matches no listed hash, so that
			// file is downloaded; listed hashes may be upper case.
			if (!lFile[2].equalsIgnoreCase(GetFileMD5(mSavePath + lFile[0]))) {
				lNeed.add(lFile);
				mAllWillDownSize += Integer.parseInt(lFile[1]);
			}
		}
		mNeedUpdateFileCount = lNeed.size();
		mAllDownedSize = 0;
		// Sent even when nothing needs downloading, in which case the loop is skipped and 2
		// follows at once.
		mMsgHandler.sendEmptyMessage(3);

		for (mDownFileIndex = 0; mDownFileIndex < lNeed.size(); mDownFileIndex++) {
			// DownFile has already reported the error, so Run simply stops at the first failed
			// file.
			if (!DownFile(lNeed.get(mDownFileIndex)[0])) return;
			mMsgHandler.sendEmptyMessage(0);
		}
		mMsgHandler.sendEmptyMessage(2);
	}

	// tells the handler -2 when the server fails, -1 when the file can't be written
	boolean DownFile(String strPath) {
		// -2 while connecting or reading, -1 while creating or writing the file. For example, a
		// directory at the target path makes FileOutputStream throw while the code is -1.
		int nError = -2;
		try (InputStream lIn = new URL(mStrRootURL + strPath).openStream()) {
			nError = -1;
			File lFile = new File(mSavePath + strPath);
			lFile.getParentFile().mkdirs();
			try (OutputStream lOut = new FileOutputStream(lFile)) {
				byte[] lBuf = new byte[8192];
				while (true) {
					nError = -2;
					int nRead = lIn.read(lBuf);
					if (nRead < 0) break;
					nError = -1;
					lOut.write(lBuf, 0, nRead);
					mAllDownedSize += nRead;
					mMsgHandler.sendEmptyMessage(1);
				}
			}
			return true;
		} catch (IOException e) {
			mMsgHandler.sendEmptyMessage(nError);
			return false;
		}
	}

	static String GetFileMD5(String strPath) {
		try (InputStream lIn = new FileInputStream(strPath)) {
			MessageDigest lMD5 = MessageDigest.getInstance("MD5");
			byte[] lBuf = new byte[8192];
			int nRead;
			while ((nRead = lIn.read(lBuf)) > 0) lMD5.update(lBuf, 0, nRead);
			// %032x restores leading zeros that BigInteger drops, so every hash is 32 hex digits;
			// signum 1 keeps it positive.
			return String.format("%032x", new BigInteger(1, lMD5.digest()));
		} catch (Exception e) {
			return "";
		}
	}
}
