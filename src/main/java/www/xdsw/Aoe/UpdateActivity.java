/*
 * Start-up screen that runs an Update check on a background thread and follows its progress
 * through messages posted to handler, which Update receives as mMsgHandler. The what code of each
 * message selects the step: -1 and -2 set error text, -3 offers a full reinstall, 3 sets up the
 * progress bar, 0 and 1 show download progress, and 2 loads the native libraries and, after a
 * delay, opens MainActivity. mUpdate and mActivity are static fields set in onCreate.
 */
package www.xdsw.Aoe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import www.xdsw.Aoe.google.R;
import www.xdsw.Aoe.update.CPUInfo;
import www.xdsw.Aoe.update.Update;

public class UpdateActivity extends Activity {
	private static final int LOAD_DISPLAY_TIME = 1000; 
	public static Update mUpdate;
	public static UpdateActivity mActivity;
	TextView mMemo1;
	ProgressBar mBar1;
	ProgressBar mBar2;
	String strPath;

	/**
	 * Maps the locale language to 1 or 3 for the switch in CheckVersion, which sets the same text
	 * for both values.
	 */
	public int GetLengType() {
    	String lStr = getResources().getConfiguration().locale.getLanguage();
    	if (lStr != "zh") return 3;
    	else return 1;
	}

	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	
	    	if (!Thread.currentThread().isInterrupted()) {
	        switch (msg.what) {
	        case -1:
	        	mMemo1.setText("Permission to open or write data or insufficient storage space");
	        	break;
	        case -2:
	        	mMemo1.setText("Network connection failed");
	        	break;
	        case -3:
	        	BigUpdate();
	        	break;
	        case 3: 
	        	// With nothing to download the status text is hidden. Otherwise the second bar's
	        	// maximum is the total byte count divided by 2000, the same scale case 1 uses for
	        	// progress.
	        	if (mUpdate.mNeedUpdateFileCount>0) {
	        		mMemo1.setText("Upgrading...");
	        		mBar2.setVisibility(mBar2.VISIBLE);
	        		mBar2.setMax(mUpdate.mAllWillDownSize/2000);
	        	}
	        	else {
	        		mMemo1.setVisibility(mMemo1.INVISIBLE);
	        	}
	        	break;
	        // Sets the bar to the file index, then falls into case 1, which overwrites the
	        // progress with the byte-based value.
	        case 0: {
	        	mBar2.setProgress(mUpdate.mDownFileIndex);
	        }
	        	// falls through to refresh the progress text
	        case 1: {
	        	// Multiplying by 100L keeps the product in long so large byte counts don't
	        	// overflow int; for example, 1,572,864 of 3,145,728 bytes gives 50.
	        	int nPer = (int)(mUpdate.mAllDownedSize*100L/mUpdate.mAllWillDownSize);
	        	// Size is shown in MiB, or in KiB when it is under 1 MiB. For example, 3,145,728
	        	// bytes at 50% gives "updating..,50%,3.0M", while 512,000 bytes is 0.49 MiB, so
	        	// "500.0K" is shown instead.
	        	float fSize=(mUpdate.mAllWillDownSize*1.0f)/(1024.0f*1024.0f);
	        	int nSizeType=1;
	        	if (fSize<1) {
	        		fSize=(mUpdate.mAllWillDownSize*1.0f)/(1024.0f);
	        		nSizeType=0;
	        	}
	        	
	        	String strType="M";
	        	if (nSizeType==0) strType="K";
	        	String strMem1;
	        	if (nSizeType==1) {
	        		strPath = String.format("updating..,%d",nPer);
	        		strPath = strPath + "%";
	        		strMem1 = String.format("%3.1f",fSize);
	        		strPath = strPath + "," + strMem1 + strType;
	        	}
	        	else {
	        		strPath = String.format("updating..,%d",nPer);
	        		strPath = strPath + "%";
	        		strMem1 = String.format("%3.1f",fSize);
	        		strPath = strPath + "," + strMem1 + strType;
	        	}
	        	mMemo1.setText(strPath);

	        	mBar2.setProgress(mUpdate.mAllDownedSize/2000);	           
	        	
	        	
	        } 
	        	break;
	        case 2:
	        	String cpuABI;
	        	// The ABI suffix selects which downloaded library files to look for.
	        	if (CPUInfo.getArchType()=="32") {
	        		cpuABI = "_32";
	        	}
	        	else {
	        		cpuABI = "_64";
	        	}
	        	// fmod always comes from the app's bundled libraries. The next four libraries load
	        	// in this order, each from mSavePath when Update reports a downloaded copy and
	        	// otherwise from the bundled one.
	        	System.loadLibrary("fmod");

	        	// prefer downloaded native libraries over the bundled ones
	        	strPath = "libcocos2d"+cpuABI+".so";
	        	if (mUpdate.isFileExist(strPath)) {
	        		System.load(mUpdate.mSavePath + strPath);
	        	}
	        	else {
	        		System.loadLibrary("cocos2d");
	        	}
	        	
	        	strPath = "libextension"+cpuABI+".so";
	        	if (mUpdate.isFileExist(strPath)) {
	        		System.load(mUpdate.mSavePath + strPath);
	        	}
	        	else {
	        		System.loadLibrary("extension");
	        	}
	        	
				strPath = "libpng3ds"+cpuABI+".so";
	        	if (mUpdate.isFileExist(strPath)) {
	        		System.load(mUpdate.mSavePath + strPath);
	        	}
	        	else {
	        		System.loadLibrary("png3ds");
	        	}

	        	strPath = "libwar"+cpuABI+".so";
	        	if (mUpdate.isFileExist(strPath)) {
	        		System.load(mUpdate.mSavePath + strPath);
	        	}
	        	else {
	        		System.loadLibrary("war");
	        	}
	        	
	            
	            // MainActivity starts only after every library has loaded and LOAD_DISPLAY_TIME,
	            // 1000 ms, has passed; finish() then removes this screen from the back stack.
	            new Handler().postDelayed(new Runnable() {  
	            public void run() {  
	                Intent intent = new Intent(UpdateActivity.this, MainActivity.class);  
	                startActivity(intent);        
	                  
	                finish();  //结束启动动画界面
	                } 
	            }, LOAD_DISPLAY_TIME);
	            
	            break;
	        }//switch
	        }
	        super.handleMessage(msg);
	    }
	};
	ImageView myImageView;
	Button myButtonSwitchImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // mUpdate gets the handler before any download starts, so every message it posts reaches
	    // handleMessage.
	    mActivity = this;
	    mUpdate = new Update(this);
	    mUpdate.mMsgHandler = handler;
		// When the task already holds other activities and this launch came from the launcher's
		// MAIN intent, this instance finishes without starting another update check.
		if (!isTaskRoot()) {
	        Intent intent = getIntent();
	        String action = intent.getAction();
	        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN))
	        {
	                finish();
	                return;
	        }
		}
		CheckVersion();
	}

	/**
	 * Keeps the screen on, shows the update layout with both bars hidden, then starts the
	 * download. The views must be found before Download runs, because the handler's messages use
	 * mMemo1 and mBar2.
	 */
	public void CheckVersion() {
		int nLeng = GetLengType();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    WindowManager.LayoutParams params=getWindow().getAttributes();
	    
		getWindow().setAttributes(params);		
		setContentView(R.layout.update);  
			
		mMemo1 = (TextView)findViewById(R.id.textView1);    	    	
		mMemo1.setShadowLayer(3,2,2,Color.BLACK);
		switch (nLeng) {    			
		case 3: mMemo1.setText("Checking the new version...");
			break;
		case 1: mMemo1.setText("Checking the new version...");
			break;
		}//switch

		mBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		mBar2 = (ProgressBar)findViewById(R.id.progressBar2);
		mBar1.setProgress(0);
		mBar2.setProgress(0);
		mBar1.setVisibility(mBar1.INVISIBLE);
		mBar2.setVisibility(mBar2.INVISIBLE);
		Download();    		
	}
	
	/**
	 * Runs Update.Run off the UI thread; its results reach the UI only through messages to
	 * handler.
	 */
	public void Download()
	{
    	Thread thread = new Thread(){ 

    		@Override
			public void run() {
				mUpdate.Run();
			}
    	};
    	thread.start();
	}
	
	
	/**
	 * Both buttons end the process. Download first opens mStrRootURL in a viewer Activity, while
	 * Cancel just closes the dialog, so the app cannot go on with the old version from here.
	 */
	public void BigUpdate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Your version is too old, please update it");
		builder.setTitle("");
		builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
	    @Override
	            public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(mUpdate.mStrRootURL);
                intent.setData(uri);
                startActivity(intent);
                dialog.dismiss();
                android.os.Process.killProcess(android.os.Process.myPid());
	            }
	        });
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                    android.os.Process.killProcess(android.os.Process.myPid());
	                }
	            });
		
	    builder.create().show();
	}

	/**
	 * Opens MainActivity right away, without loading the libraries as case 2 does, and finishes
	 * this screen.
	 */
	public void  ShowMainFrom() {		
		Intent intent = new Intent(this,MainActivity.class);  
        startActivity(intent);      
        finish();  
	}
}
