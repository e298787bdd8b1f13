/*
 * Runs a single-screen image browser over numbered pose pictures and intro texts stored under a
 * folder on external storage. On first launch onCreate unpacks a bundled archive into that folder,
 * then reads index.txt to fill a spinner of topics. The shared fields iIndex and iSubIndex pick
 * the current topic and picture, and updateImage loads the matching jpg and txt pair. Buttons,
 * flings and spinner picks only change those two fields and then call updateImage again. Touching
 * the image briefly shows the previous and next buttons, and a timer hides them again.
 */
package cn.cynelin.antyoga;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.cynelin.util.ZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import net.youmi.android.AdManager;

public class antyogaActivity extends Activity {

	static
	{  
		// Runs once when the class is loaded, before any instance or onCreate exists.
		AdManager.init("YOUR_APP_ID", "YOUR_APP_SECRET", 60, false, "2.1");  
	}
	
	private static final String TAG = "antyogaActivity";
	/**
	 * Holds the index, pictures and texts; every path in this class is built on it.
	 */
	private static final String FilePath = "/sdcard/cynelin/yoga/";
	private static final String AllFilePath="/sdcard/cynelin/";
	private static final String ENCODING = "UTF-8";
	private Spinner spinnerIndex;
	private String[] rawIndex = null;
	private GestureDetector mGestureDetector = new GestureDetector(new myOnGestureListener());
	private TextView IntroText;

	ImageView imageView;
	ImageButton preBtn;
	ImageButton nextBtn;
	/**
	 * Both indexes are zero-based, while file names use them plus one, written as two digits.
	 */
	int iIndex = 0;
	int iSubIndex = 0;
	int FLINGTHRESHOLD = 0;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        imageView = findViewById(R.id.image);
        imageView.setOnTouchListener(myOnTouchListener);
        
        IntroText = findViewById(R.id.intro_text);
        IntroText.setMovementMethod(ScrollingMovementMethod.getInstance());
        
        preBtn = findViewById(R.id.view_btn_pre);
        nextBtn = findViewById(R.id.view_btn_next);
        preBtn.setVisibility(View.INVISIBLE);
        nextBtn.setVisibility(View.INVISIBLE);
        
        preBtn.setOnClickListener(myOnClickListener);
        nextBtn.setOnClickListener(myOnClickListener);

        // The archive is unpacked unless the folder was already there. If the folder had to be
        // created, or storage is not mounted, the method returns false, so the copy is attempted.
        if (!isExistFolderAndCreate())
        {
        	copyDataFromAssets("data.dat");
        }
        
        // Must run before initSpinner, because the spinner adapter is built from rawIndex.
        initIndex();
        initSpinner();        
        updateImage();
        
        float density = getResources().getDisplayMetrics().density;
        
        // Converts 20 dp to pixels, rounding to nearest, e.g. a density of 1.5 gives (int)(30.5) =
        // 30.
        FLINGTHRESHOLD = (int)(20 * density + 0.5f);  
    }
    
    View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "ABD");
			switch (v.getId())
			{
				case R.id.view_btn_pre:
					preImage();
					break;
				case R.id.view_btn_next:
					nextImage();
					break;
			}
		}
	};

	public void showView(Boolean show) {

		if (show) {
			preBtn.setVisibility(View.VISIBLE);
			preBtn.setEnabled(true);
			nextBtn.setVisibility(View.VISIBLE);
			nextBtn.setEnabled(true);
			nextBtn.setFocusable(true);
		} else {
			preBtn.setVisibility(View.INVISIBLE);
			nextBtn.setVisibility(View.INVISIBLE);
			preBtn.setEnabled(false);
			nextBtn.setEnabled(false);
		}

	}
    
    // On touch, show the navigation buttons and hide them again after 3 seconds
    View.OnTouchListener myOnTouchListener = new View.OnTouchListener() { 
        @Override 
        public boolean onTouch(View v, MotionEvent event) { 
        	// Only schedules a hide while the buttons are hidden, so repeated touches do not stack
        	// timers.
        	if (!preBtn.isShown()) 
        	{ 
        		final Timer timer = new Timer(); 
        		TimerTask task = new TimerTask() { 
	        		// The Handler is built when the task object is constructed, here on the UI
	        		// thread. Its messages therefore run there, so showView touches views on the
	        		// thread that owns them, not on the timer thread.
	        		Handler handler = new Handler() { 
	        			public void handleMessage(Message msg) { 
	        				
	        				switch (msg.what) { 
	        					case 1: 
	        						if (preBtn.getVisibility() == View.VISIBLE) { 
	        							showView(false); 
	        							if (timer != null) { 
	        								// Cancelling ends the timer thread, because each touch
	        								// cycle creates its own Timer.
	        								timer.cancel(); 
	        							} 
	        						} 
	        					break; 
	        				} 
	        				
	        				super.handleMessage(msg); 
	        			} 
	        		}; 
	        		
	        		public void run() { 
	        			Message message = new Message(); 
	        			message.what = 1; 
	        			handler.sendMessage(message); 
	        		} 
        		}; 
        		showView(true); 
        		timer.schedule(task, 3000); 
        	} 
        	// Every touch is still passed on, so flings on the image reach myOnGestureListener.
        	return mGestureDetector.onTouchEvent(event); 
        } 
    }; 
    
	void initIndex()
	{
		if (rawIndex == null)
		{
			// Lines were joined with CRLF in getFromSD, so this split gives one spinner entry per
			// index line.
			rawIndex = getFromSD("index.txt").split("\r\n");
	        Log.d(TAG, rawIndex[0]);
		}
	}
	void initSpinner()
	{
		spinnerIndex = findViewById(R.id.view_sp_index);
		
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item,rawIndex);  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerIndex.setAdapter(adapter);
		
		spinnerIndex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){  
			@Override  
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				iIndex = position;
				// A new topic always starts at its first picture.
				iSubIndex = 0;
				updateImage();
			}
			@Override  
			public void onNothingSelected(AdapterView<?> arg0){}  
		});
	}
	
	void updateImage()
	{
		// Builds names like this: iIndex 2 and iSubIndex 0 give "03" and "01", so FilePath plus
		// 0301.jpg and 0301.txt.
		String strIndex = String.format("%02d",iIndex+1);
		String strSubIndex = String.format("%02d",iSubIndex+1);
		String ImageFileName = FilePath+strIndex+strSubIndex+".jpg";
		// decodeFile yields null when the file is absent, which clears the image view.
		Bitmap bm=BitmapFactory.decodeFile(ImageFileName);
		imageView.setImageBitmap(bm);

		String IntroFileName = strIndex+strSubIndex+".txt";
		Log.d(TAG, IntroFileName);
		String strIntro = getFromSD(IntroFileName);
		IntroText.setText(strIntro);
	}
	
	void nextImage()
	{
		// Looks one picture ahead (iSubIndex+2 in one-based numbering) and advances only if that
		// file exists. For example, iIndex 0 and iSubIndex 0 check 0102.jpg.
		String strIndex = String.format("%02d",iIndex+1);
		String strSubIndex = String.format("%02d",iSubIndex+2);
		
		String ImageFileName = FilePath+strIndex+strSubIndex+".jpg";
		File file = new File(ImageFileName);
		if (file.exists() == true)
		{
			iSubIndex++;
		}
		// Reloads even when the index did not move, so the current picture is redrawn.
		updateImage();
	}
	void preImage()
	{
		String strIndex = String.format("%02d",iIndex+1);
		// Checks the one-based number of the previous picture. For example, iSubIndex 1 checks
		// 0101.jpg before stepping back to 0.
		String strSubIndex = String.format("%02d",iSubIndex+1-1);
		
		String ImageFileName = FilePath+strIndex+strSubIndex+".jpg";
		File file = new File(ImageFileName);
		if (file.exists() == true)
		{
			iSubIndex--;
		}
		updateImage();
	}

	public String getFromAssets(String fileName){
		String result = "";
		try {
			InputStream file = getResources().getAssets().open(fileName);
			BufferedReader br = new BufferedReader(
					new InputStreamReader(file));
			String row;
			// Each line gets a CRLF, and the last two characters are removed after the loop. For
			// an empty file, the substring call throws, and the catch leaves result as "".
			while ((row = br.readLine()) != null)
				result += row + "\r\n";
			br.close();
			result = result.substring(0, result.length()-2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String getFromSD(String fileName)
	{
		String result = "";
		try {
			String dataFileName = FilePath + fileName;
			InputStream file = new FileInputStream(dataFileName);
					BufferedReader br = new BufferedReader(
							new InputStreamReader(file));
					String row;
					while ((row = br.readLine()) != null)
						result += row + "\r\n";
					br.close();
					result = result.substring(0, result.length()-2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public byte[] getBinaryFromAssets(String fileName){
		byte[] result = null;
		try {
			InputStream in = getResources().getAssets().open(fileName);
			// Sizes the buffer from available() and fills it with one read call.
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			in.close();
			result = buffer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	boolean isExistFolderAndCreate()
	{
		boolean bRet = false;
		if (Environment.getExternalStorageState().equals(
			      Environment.MEDIA_MOUNTED)) 
		{
			File file = new File(FilePath);
			if(file.exists())
			{
				bRet = true;
			}
			else
			{
				try {
						
						File Allfile = new File(AllFilePath);
						if (!Allfile.exists())
						{
							// The parent is created first, because mkdir makes only the last level
							// of the path.
							Allfile.mkdir();
						}
						file.mkdir(); 
					} catch (Exception e) { 
						
					} 
			}
		}
		return bRet;
	}
	
private void copyDataFromAssets(String strFileName)
	{
		InputStream myInput = null;
		OutputStream myOutput = null;
		try {

			myInput = getAssets().open(strFileName);
			String outFileName = FilePath + strFileName;

			// The archive is first copied out of the APK into the data folder, so it can be
			// unzipped from a real file.
			myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			// Output is flushed and closed before unzipping, so the archive on disk is complete.
			myOutput.close();

			myInput.close();
			File zipFile = new File(outFileName);
			// Unpacks into the same folder, and the archive copy is deleted afterwards.
			ZipUtils.upZipFile(zipFile,FilePath);
			zipFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
			// On a failed copy, close both streams and drop the partial archive.
			try {
				if (myOutput != null) myOutput.close();
				if (myInput != null) myInput.close();
			} catch (Exception e2) {
			}
			new File(FilePath + strFileName).delete();
		}
	}
	
	class myOnGestureListener implements GestureDetector.OnGestureListener
	{  
		public boolean onDown(MotionEvent e)
		{  
			System.out.println("onDown");  
			// Returning true here lets the detector keep following this gesture, so later onFling
			// calls can happen.
			return true;  
		}  
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// A positive horizontal velocity means a rightward swipe, which goes back one picture.
			// Any other fling, including a purely vertical one, goes forward.
			if (velocityX > 0)
			{
				preImage();
			}
			else
			{
				nextImage();
			}
			return true;  
		}
		
		public void onLongPress(MotionEvent e)
		{  
			System.out.println("onLongPress");  
		}
		
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{  
			System.out.println("onScroll");  
			// Returning false leaves scroll events unconsumed.
			return false;  
		}
		
		public void onShowPress(MotionEvent e)
		{  
			System.out.println("onShowPress");  
		}
		
		public boolean onSingleTapUp(MotionEvent event)
		{  
			System.out.println("onSingleTapUp");  
			return true;  
		}  
	}  
}
