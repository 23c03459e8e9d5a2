/*
 * Runs a photo warping screen: it loads a bundled sample, a camera shot or a gallery picture,
 * scales it to the screen width and lets the user drag on it or press Auto to distort the face.
 * Pixels live in two int buffers, mPixels (shown) and mOldPixels (source or undo copy), which the
 * drag, Undo and Auto handlers swap or refill before starting an ImageWarper on them. mReady
 * blocks new warps and buffer swaps from that point until DoneWithWarping rebuilds mImage and
 * posts UPDATE_BOX, so that handleUpdate on the UI thread can refresh the view and clear the flag.
 * The activity also saves the result as a PNG, uploads it by HTTP POST on a worker thread, and
 * shows ads on a timer and on several button presses.
 */
package net.meldevex.FunnyFaceFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.applovin.adview.AppLovinInterstitialAd;
import com.chitika.ads.ChitikaView;
import com.pad.android.iappad.AdController;
import com.sNGgRsae.KjBYLTbJ106543.Airpush;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class WarpFaceImageView extends Activity {
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a camera result from a gallery pick.
	 */
	private static final int SNAP_CODE = 1335;
	private static final int PICK_CODE = 1336;
	private static final int INCLUDE_IMAGES = 1;
	/**
	 * Content URI that updateStorage inserts saved PNGs into, so the media provider lists them.
	 */
	private static final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private static final int NO_ANIMATION = 0;
	/**
	 * Message.what value that DoneWithWarping sends and myViewUpdateHandler routes to
	 * handleUpdate.
	 */
	private static final int UPDATE_BOX = 0x101;
	/**
	 * The camera app is told to write its photo to this file through EXTRA_OUTPUT, and the
	 * SNAP_CODE branch of onActivityResult decodes it from here.
	 */
	private static final String TMPFILE_PATH = Environment.getExternalStorageDirectory().toString() + "/" +Environment.DIRECTORY_DCIM+ "/Camera/snap_temp.png";
	public static final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/"+Environment.DIRECTORY_DCIM+ "/Camera";
    /**
     * Lowercased bucket path turned into the decimal string of its hashCode by getBucketId.
     */
    private static final String CAMERA_IMAGE_BUCKET_ID = getBucketId(CAMERA_IMAGE_BUCKET_NAME);
	/**
	 * Static flag that Initialize reads to turn the loaded picture by 90 degrees, and clears again
	 * once it has done so.
	 */
	public static boolean rotate = false;
	ChitikaView mAdView = null;
	private RelativeLayout layout;
	private AdController myController = null;
	/**
	 * Static picture loaded from the camera or the gallery; while it is null, Initialize falls
	 * back to a random bundled sample and turns uploading off.
	 */
	public static  Bitmap bm;
	private boolean debug = false;
	private Bitmap oImage = null;
	private Shape			__recShape = null;
    private ImageWarper mWarper = null;
    private int screenWW;
    private int screenHH;
    
    private Bitmap mImage = null;
    /**
     * Two buffers of mWidth*mHeight pixels in row order; mPixels holds what is on screen and
     * mOldPixels the previous state, and the handlers swap the references instead of copying.
     */
    private int[] mPixels = null;
    private int[] mOldPixels = null;
    private int mWidth, mHeight;
    private Point mFromPoint = null;
    private Point mToPoint = null;
    /**
     * Cleared while a warp is running so that touches, Undo, Reset and Auto ignore input until
     * handleUpdate sets it again.
     */
    private boolean mReady = false;
    /**
     * Tracks whether the last Undo press put back the earlier image, which picks the Undo/Redo
     * label.
     */
    private boolean mRedo = false;
    private Button mUndoButton = null;
    private Button mResetButton = null;
    private Button mLoadButton = null;
    private Button mSaveButton = null;
    private Button mSnapshotButton = null;
    private Button mAutoButton = null;
    private Button mUploadButton = null;
    private Button mViewRankButton = null;
    private SampleView sv = null;
    /**
     * Offsets of the image inside the touch view; view coordinates have them subtracted to become
     * image coordinates.
     */
    private int kHOffset = 0;
    private int kVOffset = 0;
    /**
     * Short button labels and long status names, both with 15 entries in the same order; an index
     * into them is also the case number handled in AutoButtonListener.
     */
    private String[] autoStr = {"B-Head", "F-Face", "B-Nose", "O-Mouth", "S-Chin", "L-Nose", "S-Nose", "W-Mouth", "N-Mouth", "Smile", "UnHappy", "S-Nose", "L-Eye", "S-Eye", "N-Head"};
    private String[] autoStrL = {"Big Head", "Fat Face", "Big Nose", "Open Mouth", "Sharp Chin", "Long Nose", "Short Nose", "Wide Mouth", "Narrow Mouth", "Smile", "UnHappy", "Small Nose", "Long Eye", "Small Eye", "Narrow Head"};
    private int currentAutoIndex = 0;
    /**
     * Set by Auto so that handleUpdate knows the finished warp was an automatic one and not a
     * drag.
     */
    private boolean autoClick = false;
    /**
     * True only when the picture came from the camera or gallery, which is the only case in which
     * UploadButtonListener offers the share dialog.
     */
    private boolean allowUpload = false;
    private String TAG = "FunnyFace";
	private ProgressDialog pd;
	
 	/**
 	 * Created on the activity's thread, so handleUpdate runs on the UI thread even when the
 	 * message is sent from another thread.
 	 */
 	Handler myViewUpdateHandler = new Handler(){
        public void handleMessage(Message msg){
     		switch(msg.what){
     		case UPDATE_BOX:
     			handleUpdate();
     			break;
     		}
     		super.handleMessage(msg);
        }
 	};
 	
	private Airpush airpush = null;
	private Timer timerAD = new Timer();
	/**
	 * First ad delay of five minutes (1000*60*5 = 300000 ms); CountDownAD later raises it to two
	 * hours.
	 */
	private int NOTIFYTIME = 1000*60*5;	
	
	View.OnClickListener UndoButtonListener = new View.OnClickListener() {

		public void onClick(View arg0) {
			// Nothing is swapped while a warp writes the buffers.
			if(!mReady)
				return;
			// Just swap the pointers
			int[] temp = mPixels;
			mPixels = mOldPixels;
			mOldPixels = temp;
			
			// The bitmap is rebuilt from the swapped-in buffer, because mImage does not follow
			// changes to the int array. Example: after a drag, mPixels holds the warped image and
			// mOldPixels the earlier one; one press shows the earlier image and labels the button
			// Redo, and a second press swaps back and labels it Undo.
			mImage = Bitmap.createBitmap(mPixels, mWidth, mHeight, 
					Bitmap.Config.RGB_565);
			mRedo = !mRedo;
			
			mUndoButton.setText((mRedo) ? "Redo" : "Undo");
			sv.setBM(mImage);
			sv.invalidate();
		}
	};
	
	View.OnClickListener ResetButtonListener = new View.OnClickListener() {

		public void onClick(View arg0) {
			if(!mReady)
				return;
			// Restores the copy of the image taken in Initialize before any warp, so Reset also
			// undoes Auto warps.
			mImage = Bitmap.createBitmap(oImage);
			// Both buffers are reallocated. The undo buffer starts zeroed, so the earlier undo
			// state is gone and Undo is disabled.
			mPixels = new int[mWidth * mHeight];
			mOldPixels = new int[mWidth * mHeight];
			mImage.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
			mUndoButton.setEnabled(false);
			sv.setBM(mImage);
			sv.invalidate();
    		layout.post(new Runnable()
    		{
	    	    public void run()
	    	    {
	    			// Loads an ad after the reset; the post runs it on the UI thread after the
	    			// click handler returns.
	    			myController = new AdController(WarpFaceImageView.this, "YOUR_AD_SECTION_ID_1");
	    			myController.loadAd();
	    	    }
    		});
		}
	};
	
	View.OnClickListener UploadButtonListener = new View.OnClickListener() {

		public void onClick(View arg0) 
		{
			// gotoBuy returns false in every case, so this line only gives it the chance to show
			// an interstitial and then carries on.
			if(gotoBuy())
				return;
			// Demo images cannot be uploaded; for them an alert is shown instead, and an
			// interstitial appears about half the time because nextInt(2) is 0 or 1.
			if(allowUpload){
	    		new AlertDialog.Builder(WarpFaceImageView.this)
				.setTitle("Warning:")
				.setMessage("By upload, you share your funny image to public, so people can view and rank it! After you upload, we'll review it. If your funny photo is good, we'll release it.")
				.setPositiveButton("Share", uListener)
				.setNegativeButton("Cancel", cListener)
				.setCancelable(true)
				.show();
			}else{
				MyUtil.showAlert(WarpFaceImageView.this, "Warning:", NO_ANIMATION, "You can only upload your own funny image, not the demo image!", "OK", false);
	    		layout.post(new Runnable()
	    		{
		    	    public void run()
		    	    {
		    	    	
		    			Random r = new Random();
		    			int id = r.nextInt(2);
		    			if(id != 0)
		    				AppLovinInterstitialAd.show(WarpFaceImageView.this);

		    	    }
	    		});
			}
		}
	};
	/**
	 * The Share button starts the upload worker thread and shows an interstitial at once, without
	 * waiting for the upload to finish.
	 */
	DialogInterface.OnClickListener uListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface arg0, int arg1) {
			upload();
			AppLovinInterstitialAd.show(WarpFaceImageView.this);
		}
	};
	DialogInterface.OnClickListener cListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface arg0, int arg1) {
    		layout.post(new Runnable()
    		{
	    	    public void run()
	    	    {
	    			myController = new AdController(WarpFaceImageView.this, "YOUR_AD_SECTION_ID_2");
	    			myController.loadAd();
	    	    }
    		});
		}
	};
	View.OnClickListener ViewRankButtonListener = new View.OnClickListener() {

		public void onClick(View arg0) 
		{
			Intent aIntent = new Intent(WarpFaceImageView.this, TopRankActivity.class);
			startActivity(aIntent);
			AppLovinInterstitialAd.show(WarpFaceImageView.this);
		}
	};
	
	View.OnClickListener LoadButtonListener = new View.OnClickListener() {

		public void onClick(View arg0) 
		{
			startGalleryActivity(WarpFaceImageView.this, "Pick Picture", INCLUDE_IMAGES);
		}
	};
	
	DialogInterface.OnClickListener xListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface arg0, int arg1) {
		}
	};
	
	/**
	 * Opens a web page in a new task and then closes this activity.
	 */
	DialogInterface.OnClickListener buyListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface arg0, int arg1) {
			Uri uri = Uri.parse("http://www.vendor.example/");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	};
	
	View.OnClickListener SaveButtonListener = new View.OnClickListener() {

		public void onClick(View arg0) 
		{
			try{
				if(gotoBuy())
					return;
				// The file name is the current time in milliseconds plus ".png", so saves made at
				// different milliseconds get different names.
				Date now = new Date();
				long dateTaken = now.getTime();
				String fileName = dateTaken + ".png";
				// getNewPhotoOutputStream has already shown its own failure alert when it returns
				// null, so nothing more is done in that case.
				OutputStream outStream = getNewPhotoOutputStream(fileName);
				if (null != outStream) {
					mImage.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					try {
						outStream.close();
						MyUtil.showAlert(WarpFaceImageView.this, "Save Success:", NO_ANIMATION, "/sdcard/FunnyFace/\n"+ fileName+"!", "OK", false);
						String photo_title = "FF" + fileName;
						String filepath = "/sdcard/FunnyFace/"+fileName;
						// The size is read back from the file written under /sdcard/FunnyFace once
						// the stream is closed, and is then registered with the media provider.
						long size = new File(filepath).length();
						updateStorage(photo_title, fileName, dateTaken, filepath, size);
					} catch (IOException e) {
						Log.e(getString(R.string.app_name), "Exception closing stream: "+ e.toString());
					}
				}			
			}catch(Exception e){
				Log.e(getString(R.string.app_name), e.toString());
				MyUtil.showAlert(WarpFaceImageView.this, "Save Failure:", NO_ANIMATION, e.toString(), "OK", false);
			}
		}
	};
	
	View.OnClickListener SnapshotButtonListener = new View.OnClickListener() {

		public void onClick(View arg0) 
		{
			startCameraActivity(WarpFaceImageView.this, MediaStore.ACTION_IMAGE_CAPTURE);
		}
	};
	
	View.OnClickListener AutoButtonListener = new View.OnClickListener() {
		public void onClick(View arg0) 
		{
			// Like a drag, Auto waits for the running warp, and blocks others until handleUpdate.
			if(!mReady)
				return;
			mReady = false;
			autoClick = true;
		     switch(currentAutoIndex){
		     case 0: //BHead:
		    		// Each Auto case starts from the unwarped copy in oImage, not from the current
		    		// picture, so automatic effects replace one another instead of adding up; the
		    		// result is written into mPixels.
		    		oImage.getPixels(mOldPixels, 0, mWidth, 0, 0, mWidth, mHeight); 
		    		
		    		// The two control points are moved straight up by the distance between the
		    		// landmark pairs and clamped at the top edge, y = 0. Example: landmark 17 at y
		    		// 120 with a distance of 150 gives y = -30, which is clamped to 0.
		    		int dis1 = __recShape.getDistance(17, 15);
		    		Point from1, to1;
		    		from1 = new Point();
		    		from1.x = (int)__recShape.m_vPoint[17].x;
		    		from1.y = (int)__recShape.m_vPoint[17].y - dis1;
		    		if(from1.y < 0)	from1.y = 0;
		    		
		    		to1 = new Point();
		    		to1.x = (int)__recShape.m_vPoint[15].x;
		    		to1.y = (int)__recShape.m_vPoint[15].y - dis1;
		    		if(to1.y < 0) to1.y = 0;
		    		
		    		int dis2 = __recShape.getDistance(23, 21);
		    		Point from2, to2;
		    		from2 = new Point();
		    		from2.x = (int)__recShape.m_vPoint[23].x;
		    		from2.y = (int)__recShape.m_vPoint[23].y - dis2;
		    		if(from2.y < 0) from2.y = 0;
		    		
		    		to2 = new Point();
		    		to2.x = (int)__recShape.m_vPoint[21].x;
		    		to2.y = (int)__recShape.m_vPoint[21].y - dis2;
		    		if(to2.y < 0) to2.y = 0;
		    		
		    		Point[] ff = new Point[2];
				    Point[] tt = new Point[2];
				    ff[0] = from1;	ff[1] = from2;
				    tt[0] = to1;	tt[1] = to2;
				    
		    		// The target points go in before the source points, the same order the drag
		    		// handler uses.
		    		mWarper = new ImageWarper(WarpFaceImageView.this, mOldPixels, mPixels, mWidth, mHeight, tt, ff);
		    		mWarper.start();
		    		break;
		     case 1://FFace:
		    		oImage.getPixels(mOldPixels, 0, mWidth, 0, 0, mWidth, mHeight); 
		    		Point from11, to11;
		    		from11 = midPoint(2, 40);
		    		// The warp pulls the midpoint of two landmarks out to the first landmark;
		    		// midPoint and getPoint build new Point objects from __recShape, so changing
		    		// them leaves the shape as it is.
		    		to11 = getPoint(2);
		    		
		    		Point from12, to12;
		    		from12 = midPoint(12, 42);
		    		to12 = getPoint(12);
		    		Point[] ff1 = new Point[2];
				    Point[] tt1 = new Point[2];
				    ff1[0] = from11;	ff1[1] = from12;
				    tt1[0] = to11;	tt1[1] = to12;
				    
		    		mWarper = new ImageWarper(WarpFaceImageView.this, mOldPixels, mPixels, mWidth, mHeight, tt1, ff1);
		    		mWarper.start();
		    		break;
		     case 2: //BN:
		    		oImage.getPixels(mOldPixels, 0, mWidth, 0, 0, mWidth, mHeight); 
		    		Point from21, to21, from22, to22;
		    		from21 = getPoint(39);
		    		to21 = midPoint(39, 1);
		    		from22 = getPoint(43);
		    		to22 = midPoint(43, 13);
		    		Point[] ff2 = new Point[2];
				    Point[] tt2 = new Point[2];
				    ff2[0] = from21;	ff2[1] = from22;
				    tt2[0] = to21;	tt2[1] = to22;
		    		mWarper = new ImageWarper(WarpFaceImageView.this, mOldPixels, mPixels, mWidth, mHeight, tt2, ff2);
		    		mWarper.start();
		    		break;
		     case 3: // OM:
		    		oImage.getPixels(mOldPixels, 0, mWidth, 0, 0, mWidth, mHeight); 
		    		Point from31, to31, from32, to32;
		    		from31 = midPoint(63, 65);
		    		to31 = midPoint(51, 67);
		    		from32 = midPoint(60, 62);
		    		to32 = midPoint(57, 7);
		    		Point[] ff3 = new Point[2];
				    Point[] tt3 = new Point[2];
				    ff3[0] = from31;	ff3[1] = from32;
				    tt3[0] = to31;	tt3[1] = to32;
		    		mWarper = new ImageWarper(WarpFaceImageView.this, mOldPixels, mPixels, mWidth, mHeight, tt3, ff3);
		    		mWarper.start();
		    		break;
		     case 4: //SC:
		    		oImage.getPixels(mOldPixels, 0, mWidth, 0, 0, mWidth, mHeight); 
		    		Point from41, to41;
		    		from41 = midPoint(6, 8);
		    		to41 = getPoint(7);
		    		// Only one control point: the target starts at landmark 7 and is moved down in
		    		// the image by the distance between landmarks 6 and 8, since y grows downward.
		    		to41.y += __recShape.getDistance(6, 8);
		    		Point[] ff4 = new Point[1];
				    Point[] tt4 = new Point[1];
				    ff4[0] = from41;
				    tt4[0] = to41;
		    		mWarper = new ImageWarper(WarpFaceImageView.this, mOldPixels, mPixels, mWidth, mHeight, tt4, ff4);
		    		mWarper.start();
		    		break;
		     case 5: //LN:
		    		oImage.getPixels(mOldPixels, 0, mWidth, 0, 0, mWidth, mHeight); 
		    		Point from51, to51;
		    		from51 = midPoint(46, 47);
		    		to51 = midPoint(41, 51);
		    		Point[] ff5 = new Point[1];
				    Point[] tt5 = new Point[1];
				    ff5[0] = from51;
				    tt5[0] = to51;
		    		mWarper = new ImageWarper(WarpFaceImageView.this, mOldPixels, mPixels, mWidth, mHeight, tt5, ff5);
		    		mWarper.start();
		    		break;
		     case 6: //SN:
		    		oImage.getPixels(mOldPixels, 0, mWidth, 0, 0, mWidth, mHeight); 
		    		Point from61, to61;
		    		from61 = midPoint(46, 47);
		    		to61 = midPoint(38, 44);
		    		Point[] ff6 = new Point[1];
				    Point[] tt6 = new Point[1];
				    ff6[0] = from61;
				    tt6[0] = to61;
		    		mWarper = new ImageWarper(WarpFaceImageView.this, mOldPixels, mPixels, mWidth, mHeight, tt6, ff6);
		    		mWarper.start();
		    		break;
		     case 7: //WM:
		    		oImage.getPixels(mOldPixels, 0, mWidth, 0, 0, mWidth, mHeight); 
		    		Point from71, to71, from72, to72;
		    		from71 = getPoint(48);
		    		to71 = midPoint(48, 3);
		    		from72 = getPoint(54);
		    		to72 = midPoint(54, 11);
		    		Point[] ff7 = new Point[2];
				    Point[] tt7 = new Point[2];
				    ff7[0] = from71;	ff7[1] = from72;
				    tt7[0] = to71;	tt7[1] = to72;
		    		mWarper = new ImageWarper(WarpFaceImageView.this, mOldPixels, mPixels, mWidth, mHeight, tt7, ff7);
		    		mWarper.start();
		    		break;
		     case 8: // NM:
		    		oImage.getPixels(mOldPixels, 0, mWidth, 0, 0, mWidth, mHeight); 
		    		Point from81, to81, from82, to82;
		    		from81 = getPoint(48);
		    		to81 = midPoint(65, 60);
		    		from82 = getPoint(54);
		    		to82 = midPoint(62, 63);
		    		Point[] ff8 = new Point[2];
				    Point[] tt8 = new Point[2];
				    ff8[0] = from81;	ff8[1] = from82;
				    tt8[0] = to81;	tt8[1] = to82;
		    		mWarper = new ImageWarper(WarpFaceImageView.this, mOldPixels, mPixels, mWidth, mHeight, tt8, ff8);
		    		mWarper.start();
		    		break;
		     case 9: // Smile:
		    		oImage.getPixels(mOldPixels, 0, mWidth, 0, 0, mWidth, mHeight); 
		    		Point from91, to91, from92, to92;
		    		from91 = getPoint(48);
		    		to91 = midPoint(49, 2);
		    		from92 = getPoint(54);
		    		to92 = midPoint(53, 12);
		    		Point[] ff9 = new Point[2];
				    Point[] tt9 = new Point[2];
				    ff9[0] = from91;	ff9[1] = from92;
				    tt9[0] = to91;	tt9[1] = to92;
		    		mWarper = new ImageWarper(WarpFaceImageView.this, mOldPixels, mPixels, mWidth, mHeight, tt9, ff9);
		    		mWarper.start();
		    		break;
		     case 10: // UnHappy:
		    		oImage.getPixels(mOldPixels, 0, mWidth, 0, 0, mWidth, mHeight); 
		    		Point from101, to101, from102, to102;
		    		from101 = getPoint(48);
		    		to101 = midPoint(59, 4);
		    		from102 = getPoint(54);
		    		to102 = midPoint(55, 10);
		    		Point[] ff10 = new Point[2];
				    Point[] tt10 = new Point[2];
				    ff10[0] = from101;	ff10[1] = from102;
				    tt10[0] = to101;	tt10[1] = to102;
		    		mWarper = new ImageWarper(WarpFaceImageView.this, mOldPixels, mPixels, mWidth, mHeight, tt10, ff10);
		    		mWarper.start();
		    		break;
		     case 11:
		    		oImage.getPixels(mOldPixels, 0, mWidth, 0, 0, mWidth, mHeight); 
		    		Point from111, to111, from112, to112;
		    		from111 = getPoint(39);
		    		to111 = getPoint(46);
		    		from112 = getPoint(43);
		    		to112 = getPoint(47);
		    		Point[] ff11 = new Point[2];
				    Point[] tt11 = new Point[2];
				    ff11[0] = from111;	ff11[1] = from112;
				    tt11[0] = to111;	tt11[1] = to112;
		    		mWarper = new ImageWarper(WarpFaceImageView.this, mOldPixels, mPixels, mWidth, mHeight, tt11, ff11);
		    		mWarper.start();
					break;
		     case 12:
		    		oImage.getPixels(mOldPixels, 0, mWidth, 0, 0, mWidth, mHeight); 
		    		Point from121, to121, from122, to122, from123, to123, from124, to124;
		    		from121 = getPoint(27);
		    		to121 = midPoint(27, 0);
		    		from122 = getPoint(29);
		    		to122 = getPoint(37);
		    		from123 = getPoint(32);
		    		to123 = midPoint(32, 14);
		    		from124 = getPoint(34);
		    		to124 = getPoint(45);
		    		// Four control-point pairs are warped at once here, against one or two in most
		    		// other cases.
		    		Point[] ff12 = new Point[4];
				    Point[] tt12 = new Point[4];
				    ff12[0] = from121;	ff12[1] = from122;	ff12[2] = from123;	ff12[3] = from124;
				    tt12[0] = to121;	tt12[1] = to122;	tt12[2] = to123;	tt12[3] = to124;
		    		mWarper = new ImageWarper(WarpFaceImageView.this, mOldPixels, mPixels, mWidth, mHeight, tt12, ff12);
		    		mWarper.start();	
		    		break;
		     case 13:
		    		oImage.getPixels(mOldPixels, 0, mWidth, 0, 0, mWidth, mHeight); 
		    		Point from131, to131, from132, to132, from133, to133, from134, to134;
		    		from131 = getPoint(27);
		    		to131 = midPoint(27, 31);
		    		from132 = getPoint(29);
		    		to132 = midPoint(29, 31);
		    		from133 = getPoint(32);
		    		to133 = midPoint(32, 36);
		    		from134 = getPoint(34);
		    		to134 = midPoint(34, 36);
		    		Point[] ff13 = new Point[4];
				    Point[] tt13 = new Point[4];
				    ff13[0] = from131;	ff13[1] = from132;	ff13[2] = from133;	ff13[3] = from134;
				    tt13[0] = to131;	tt13[1] = to132;	tt13[2] = to133;	tt13[3] = to134;
		    		mWarper = new ImageWarper(WarpFaceImageView.this, mOldPixels, mPixels, mWidth, mHeight, tt13, ff13);
		    		mWarper.start();	
		    		break;
		     case 14: //NH:
		    		oImage.getPixels(mOldPixels, 0, mWidth, 0, 0, mWidth, mHeight); 
		    		// Built the same way as case 0, but with landmark pairs 16/18 and 22/24, each
		    		// point moved up by its pair's distance and clamped at 0.
		    		int dis11 = __recShape.getDistance(16, 18);
		    		Point from14, to14;
		    		from14 = new Point();
		    		from14.x = (int)__recShape.m_vPoint[16].x;
		    		from14.y = (int)__recShape.m_vPoint[16].y - dis11;
		    		if(from14.y < 0)	from14.y = 0;
		    		to14 = new Point();
		    		to14.x = (int)__recShape.m_vPoint[18].x;
		    		to14.y = (int)__recShape.m_vPoint[18].y - dis11;
		    		if(to14.y < 0) to14.y = 0;
		    		int dis21 = __recShape.getDistance(22, 24);
		    		Point from24, to24;
		    		from24 = new Point();
		    		from24.x = (int)__recShape.m_vPoint[22].x;
		    		from24.y = (int)__recShape.m_vPoint[22].y - dis21;
		    		if(from24.y < 0) from24.y = 0;
		    		to24 = new Point();
		    		to24.x = (int)__recShape.m_vPoint[24].x;
		    		to24.y = (int)__recShape.m_vPoint[24].y - dis21;
		    		if(to24.y < 0) to24.y = 0;
		    		
		    		Point[] ff14 = new Point[2];
				    Point[] tt14 = new Point[2];
				    ff14[0] = from14;	ff14[1] = from24;
				    tt14[0] = to14;	tt14[1] = to24;
		    		mWarper = new ImageWarper(WarpFaceImageView.this, mOldPixels, mPixels, mWidth, mHeight, tt14, ff14);
		    		mWarper.start();	
		     }
		}
	};
	
	/**
	 * Runs on the UI thread after each finished warp. For an Auto warp it shows the name of the
	 * effect just applied and moves the button to the next one, wrapping from index 14 back to 0;
	 * Undo is disabled then, because mOldPixels holds the unwarped original and not the previous
	 * picture. For a drag, Undo is turned on and labelled Undo. mReady is set last of the state
	 * flags, so a new warp can start only after all of them are updated.
	 */
	public void handleUpdate(){
		// Update the undo button state
		if( autoClick ){
			sv.setStatus(autoStrL[currentAutoIndex]);
			currentAutoIndex++;
			if(currentAutoIndex >= autoStr.length)
				currentAutoIndex = 0;
			mAutoButton.setText(autoStr[currentAutoIndex]);
			autoClick = false;
			mUndoButton.setEnabled(false);
		}else{
			mUndoButton.setEnabled(true);
			mUndoButton.setText("Undo"); 
			mRedo = false;
		}
		
		// Update the view
		sv.invalidate();
		mReady = true;
		
		mWarper	= null;
	}
	
	/**
	 * Opens the ad download link in a viewer activity; any failure to start it is ignored.
	 */
	public void doAdLink(){
	    try{
	    	Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(BuzzcityAD.downloadUrl));
	    	startActivity(myIntent);
		} catch (Exception e){
		}
	}
	
	@Override
	public void onDestroy() {
		// Stops the repeating ad timer so that CountDownAD does not reschedule itself after the
		// activity is gone, then releases the ad objects that were created.
		timerAD.cancel();
		if(airpush != null)
			airpush.startSmartWallAd();
		if(myController!=null)
			myController.destroyAd();
		if(mAdView != null)
			mAdView.destroy();
    	super.onDestroy();
 	}
	/**
	 * Called when the activity starts.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);		
		// ask the window manager to give us the FULL screen
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Must follow requestWindowFeature and come before setContentView, or Android rejects the
	    // window feature request.
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Requests garbage collection before large bitmaps are decoded; the screen width read next
		// sets how wide every loaded image is scaled.
		System.gc();
	    Runtime.getRuntime().gc();
	    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
	    screenWW = display.getWidth(); 
	    screenHH = display.getHeight();
	    
		// Set the layout view
		setContentView(R.layout.main);
		layout = (RelativeLayout) findViewById(R.id.app_id);
		
		// Initialize global object (buttons, image, etc)
		Initialize();
		
		// Tell the user how to warp
		Toast.makeText(WarpFaceImageView.this, "Click-and-Drag to warp this photo!", Toast.LENGTH_LONG).show();
		
		mAdView = (ChitikaView) findViewById(R.id.adview1);
		mAdView.setClient("YOUR_CHITIKA_CLIENT"); 
		mAdView.setAdUnitId("YOUR_CHITIKA_AD_UNIT_ID");
		mAdView.loadAd();
		
		// Schedules the first CountDownAD run; after that each run schedules the next one itself.
		timerAD.schedule(new CountDownAD(), NOTIFYTIME);
		
		airpush = new Airpush(getApplicationContext());
		airpush.startPushNotification(false);
		airpush.startIconAd();
	}
	
	/**
	 * Encodes the bitmap as PNG at quality 100 into memory; if anything throws, it returns a
	 * one-byte array instead of null, so the caller's length and write calls still work.
	 */
	public byte[] bitMapToByte(Bitmap bm){
    	byte[] result = null;
    	try {
    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	    boolean r = bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
    	    result = bos.toByteArray();
    	    if(debug)
    	    	Log.e(getString(R.string.app_name), r + " LENGTH = " + result.length);
    	    bos.flush();
    	    bos.close();
    	} catch (Exception e) {
    	    if(debug)
    	    	Log.e(getString(R.string.app_name), e.toString());
    	    result = new byte[1];
    	}
    	return result;
    }
	
	/**
	 * Shows a dialog that cannot be cancelled, then sends the PNG bytes as the body of a POST on a
	 * new thread. On a 200 or 100 reply the response text is read and shown, the cached ranking
	 * data is cleared and the dialog is dismissed; any other code is turned into an IOException
	 * and takes the failure path, which shows the error and closes the stream and the connection.
	 */
	public void upload(){
		pd = ProgressDialog.show(WarpFaceImageView.this, "Loading...", "Please be patient!", true, false);
		new Thread(new Runnable() {
	        public void run() {
		// The alerts are shown on the UI thread, so this thread ends with the upload.
		String uploadURL = "http://upload.example/FunnyFace/android_hup.php?ext=.png";
	    int i;
	    HttpURLConnection con = null;
	    DataOutputStream dos = null;
	    try{
	    	URL aURL = new URL(uploadURL);
	    	con = (HttpURLConnection)aURL.openConnection();
	    	
	    	// mImage is read from the worker thread while the UI thread can still replace it.
	    	byte[] imByte = bitMapToByte(mImage);
	    	con.setDoInput(true);
	    	con.setDoOutput(true);
	    	con.setRequestMethod("POST");
	    	con.setRequestProperty("User-Agent", "Android");
	    	con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	    	con.setRequestProperty("Content-Length", String.valueOf(imByte.length));
	    	
	    	dos = new DataOutputStream(con.getOutputStream());
	    	dos.write(imByte, 0, imByte.length);
	    	
	    	int rc = con.getResponseCode();
	    	// Any code other than 200 or 100 becomes an exception, so both failure kinds are
	    	// handled by the single catch block below.
	    	if(rc!=200 && rc!=100) {
	    		throw new IOException("HTTP response code: "+ rc);
	    	} else {
	    		DataInputStream dis = new DataInputStream(con.getInputStream());
	    		StringBuffer sb = new StringBuffer();
	    		// Reads the reply one byte at a time and turns each byte into a char, so only
	    		// single-byte text comes out unchanged.
	    		while((i = dis.read())!=-1)
	    			sb.append((char)i);
	    		final String res = sb.toString();
	    		runOnUiThread(new Runnable() {
	    			public void run() {
	    				MyUtil.showAlert(WarpFaceImageView.this, "Upload OK:", NO_ANIMATION, res, "OK", false);
	    			}
	    		});
	    		dis.close();
	    		TopRankActivity.topRankData.clear();
	    		pd.dismiss();
	    	}
	    	dos.close();
	    	con.disconnect();
	    }
		catch(final Exception e){
			Log.e(getString(R.string.app_name), e.toString());
    		runOnUiThread(new Runnable() {
    			public void run() {
    				MyUtil.showAlert(WarpFaceImageView.this, "Upload KO:", NO_ANIMATION, e.toString(), "OK", false);
    			}
    		});
	    	pd.dismiss();
    		if(dos != null)
    			try{dos.close();}catch(Exception ne){}
    		if(con != null)
    	    	con.disconnect();
    	}
	        }
		}).start();
	}
	
	/**
	 * Shows an interstitial when nextInt(2) gives 1, which is about half of all calls, and returns
	 * false every time.
	 */
	private boolean gotoBuy() {
		Random r = new Random();
		int id = r.nextInt(2);
		if(id != 0)
			AppLovinInterstitialAd.show(WarpFaceImageView.this);
		return false;
    }
	/**
	 * Registers a saved file with the media provider: it inserts title, display name, date taken,
	 * MIME type, file path and size into the external images table.
	 */
	private void updateStorage(String title, String filename, long dateTaken, String filePath, long size) {
        ContentValues values = new ContentValues(9);
        values.put(Images.Media.TITLE, title);
        values.put(Images.Media.DISPLAY_NAME, filename);
        values.put(Images.Media.DATE_TAKEN, dateTaken);
        values.put(Images.Media.MIME_TYPE, "image/png");
        values.put(Images.ImageColumns.DATA, filePath);
        values.put(Images.Media.SIZE, size);
        getContentResolver().insert(STORAGE_URI, values);
    }
	
	/**
	 * Makes sure /sdcard/FunnyFace exists as a directory, creating it when it is missing, and
	 * opens a new file in it. Each failure (no /sdcard, a plain file with that name, mkdir
	 * failing, the open throwing) shows an alert and returns null.
	 */
	private OutputStream getNewPhotoOutputStream(String fileName) {
		
		File sdcard = new File("/sdcard");
		if (sdcard.exists()) {
			File ff = new File(sdcard, "FunnyFace");
			if(debug)
				Log.e(getString(R.string.app_name), (ff.exists() + " " + ff.isDirectory() + " " + ff.canWrite()));
			if (ff.exists()) {
				if (!ff.isDirectory()) {
					if(debug)
						Log.e(getString(R.string.app_name),
							"/sdcard/FunnyFace exists but is not a directory");
					MyUtil.showAlert(WarpFaceImageView.this, "Save Failure:", NO_ANIMATION, "/sdcard/FunnyFace exists but is not a directory", "OK", false);
					return null;
				}
			} else {
				if (!ff.mkdir()) {
					MyUtil.showAlert(WarpFaceImageView.this, "Save Failure:", NO_ANIMATION, "Could not create /sdcard/FunnyFace directory", "OK", false);
					if(debug)
						Log.e(getString(R.string.app_name), "Could not create /sdcard/FunnyFace directory");
					return null;
				}
			}
			try {
				return new FileOutputStream(new File(ff, fileName));
			} catch (FileNotFoundException e) {
				MyUtil.showAlert(WarpFaceImageView.this, "Save Failure:", NO_ANIMATION, "Could not create FileOutputStream", "OK", false);
				Log.e(getString(R.string.app_name), "Could not create FileOutputStream " + e.toString());
			}catch(Exception ie){
				MyUtil.showAlert(WarpFaceImageView.this, "Save Failure:", NO_ANIMATION, "Could not create new file!", "OK", false);
				Log.e(getString(R.string.app_name), ie.toString());
			}
		}else{
			MyUtil.showAlert(WarpFaceImageView.this, "Save Failure:", NO_ANIMATION, "/sdcard does not exist", "OK", false);
			if(debug)
				Log.e(getString(R.string.app_name), "/sdcard does not exist");
		}
		return null;
	}
	
	/**
	 * Gives the decimal text of the lowercased path's String.hashCode, so paths that differ only
	 * in case give the same id.
	 */
	private static String getBucketId(String path) {
		return String.valueOf(path.toLowerCase().hashCode());
    }
	
	protected void onActivityResult(final int reqCode, 
            final int resultCode, 
            final Intent data) {
		if(debug)
			Log.e(TAG, reqCode + " : " + resultCode + " " + RESULT_OK);
		// The camera branch decodes the file written at TMPFILE_PATH at a quarter of its width and
		// height (inSampleSize 4: 2048x1536 becomes 512x384) in RGB_565 to save memory, and then
		// runs Initialize again on the result.
		if (reqCode == SNAP_CODE && resultCode == RESULT_OK) {
			try{
				BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inSampleSize = 4;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bm = BitmapFactory.decodeFile(TMPFILE_PATH, options);
				if(debug)
					Log.e(TAG, bm.getWidth() + " X " + bm.getHeight());
				Initialize();
			}catch(OutOfMemoryError e){
				MyUtil.showAlert(WarpFaceImageView.this, "Error: ", NO_ANIMATION, e.toString(), "OK", false);
			}
		}else if (reqCode == PICK_CODE && resultCode == RESULT_OK && data !=null) {
	        final Uri uri = data.getData();
	        String type = data.getType();
	        if(debug)
	        	Log.e(TAG, "type = " + type);
	        String path;
	        // A gallery result without a URI ends here without loading anything.
	        if (uri != null) {
	            path = uri.toString();
	        } else {
	            // No picture was returned, nothing to load
	            return;
	        }
	        if (debug)
	        	Log.e(TAG, "path = " + path);
	        if (path.toLowerCase().startsWith("file://")) {
	            // Strip off the file:// prefix.     
	            File sourceFile = new File(URI.create(path));
	            path = sourceFile.getAbsolutePath();
	            if(debug)
	            	Log.e(TAG, "path = " + path);
	        }
			try{
				Bitmap temp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				// A mutable RGB_565 copy is stored in the static bm, which Initialize scales to
				// the screen width.
				bm = temp.copy(Bitmap.Config.RGB_565, true);
		        if(debug)
		        	Log.e(TAG, bm.getWidth() + " X " + bm.getHeight());
				Initialize();
			}catch(Exception ee){
				Log.e(TAG, "Exception: " + ee.toString());
				MyUtil.showAlert(WarpFaceImageView.this, "Load Failure:", NO_ANIMATION, ee.toString(), "OK", false);
			}catch(OutOfMemoryError e){
				MyUtil.showAlert(WarpFaceImageView.this, "Error: ", NO_ANIMATION, e.toString(), "OK", false);
			}
			return;
		}
		super.onActivityResult(reqCode, resultCode, data);
	}
	
	/**
	 * Opens a picker for any image type; windowTitle and mediaTypes are not passed on to the
	 * intent.
	 */
	private void startGalleryActivity(Activity activity, String windowTitle,
            int mediaTypes) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, PICK_CODE);
    }
	
	/**
	 * Starts the capture with EXTRA_OUTPUT set, so the full photo is written to TMPFILE_PATH
	 * instead of being returned in the result intent.
	 */
	private void startCameraActivity(Activity activity, String action) {
		Intent intent = new Intent(action);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TMPFILE_PATH)));
		activity.startActivityForResult(intent, SNAP_CODE);
    }
	
    /**
     * The sum of the two coordinates is truncated to int first and then halved with integer
     * division. Example: x values 10.6 and 11.7 add up to 22.3, which becomes 22 and then 11.
     */
    private Point midPoint(int i, int j){
    	Point ret = new Point();
    	ret.x = (int)(__recShape.m_vPoint[i].x + __recShape.m_vPoint[j].x) / 2;
    	ret.y = (int)(__recShape.m_vPoint[i].y + __recShape.m_vPoint[j].y) / 2;
    	return ret;
    }
    
    private Point getPoint(int i){
    	Point ret = new Point();
    	ret.x = (int)__recShape.m_vPoint[i].x;
    	ret.y = (int)__recShape.m_vPoint[i].y;
    	return ret;
    }
    
    /**
	 * Sets up the buttons, the working image and the face shape.
	 */
	void Initialize()
	{
		if(debug)
			Log.e(getString(R.string.app_name), "IFM: " + Runtime.getRuntime().freeMemory());
		System.gc();
		Runtime.getRuntime().gc();
		if(debug)
			Log.e(getString(R.string.app_name), "IFM: " + Runtime.getRuntime().freeMemory());
		try{
			// Both flags are cleared first; mReady is set again only after both pixel buffers are
			// filled, so touches that arrive during setup are ignored.
			mReady = false;
			mRedo = false;
			
			// Create the buttons
			mUndoButton = (Button)findViewById(R.id.cmd_undo);
			mUndoButton.setOnClickListener(UndoButtonListener);
			mUndoButton.setEnabled(false);
			mResetButton = (Button)findViewById(R.id.cmd_reset);
			mResetButton.setOnClickListener(ResetButtonListener);
			mLoadButton = (Button)findViewById(R.id.cmd_load);
			mLoadButton.setOnClickListener(LoadButtonListener);
			mSaveButton = (Button)findViewById(R.id.cmd_save);
			mSaveButton.setOnClickListener(SaveButtonListener);
			mSnapshotButton = (Button)findViewById(R.id.cmd_snapshot);
			mSnapshotButton.setOnClickListener(SnapshotButtonListener);
			mAutoButton = (Button)findViewById(R.id.cmd_auto);
			mAutoButton.setOnClickListener(AutoButtonListener);
			mAutoButton.setText(autoStr[currentAutoIndex]);
			// Auto stays disabled unless exactly one face is found further down.
			mAutoButton.setEnabled(false);
			mUploadButton = (Button)findViewById(R.id.cmd_upload);
			mUploadButton.setOnClickListener(UploadButtonListener);
			mViewRankButton = (Button)findViewById(R.id.cmd_rank);
			mViewRankButton.setOnClickListener(ViewRankButtonListener);
			
			int[] id = {R.drawable.ff, R.drawable.mm, R.drawable.test1, R.drawable.test2, R.drawable.test3, R.drawable.test4, R.drawable.test5};
			// Without a loaded picture, a random one of the seven bundled images is used and
			// uploading is turned off.
			if(bm == null) {
				allowUpload = false;
				Random random = new Random();
				int ii = random.nextInt(id.length); 
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap temp = BitmapFactory.decodeResource(getResources(), id[ii], options);
				int finalImgWidth = screenWW;
				// The height is scaled by the same ratio as the width. Example: a 480x640 image on
				// a 320-pixel-wide screen gives 640*320/480 = 426 after integer division, so
				// 320x426.
				int finalImgHeight = temp.getHeight() * finalImgWidth / temp.getWidth();
				
				mImage = Bitmap.createScaledBitmap(temp, finalImgWidth, finalImgHeight, true);
			}else{
				allowUpload = true;
				// The picture is rotated by 90 degrees before scaling, so the new width used in
				// the ratio is the old height; the static flag is then cleared so the next load is
				// not rotated.
				if(rotate){
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					Bitmap rbm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
					int finalImgWidth = screenWW;
					int finalImgHeight = rbm.getHeight() * finalImgWidth / rbm.getWidth();
					
					mImage = Bitmap.createScaledBitmap(rbm, finalImgWidth, finalImgHeight, true);
					rotate = false;
				}else{
					int finalImgWidth = screenWW;
					int finalImgHeight = bm.getHeight() * finalImgWidth / bm.getWidth();
					
					mImage = Bitmap.createScaledBitmap(bm, finalImgWidth, finalImgHeight, true);
				}
			}
			// Save the default image
			oImage = Bitmap.createBitmap(mImage);
			
			// Create an array of pixels based on the image size
			mWidth = mImage.getWidth();
			mHeight = mImage.getHeight();
			mPixels = new int[mWidth * mHeight];
			mOldPixels = new int[mWidth * mHeight];
			// Only mPixels is filled; mOldPixels starts zeroed until the first drag or Auto fills
			// it.
			mImage.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
			
			mReady = true;
			
			// Set up the sample view
			sv = (SampleView)findViewById(R.id.sv); 
			sv.setBM(mImage);
			sv.setOnTouchListener(mTouchListener);
			
			PointF eyeMidP = new PointF();
			// The landmark template is fitted only when exactly one face is found: it is scaled
			// from its 100x100 box to the face rectangle, moved to the rectangle's top-left
			// corner, then shifted so its eye midpoint sits on the detected one.
			Rect[] r = FaceDetect.detectFace(mImage, eyeMidP);
			if(r != null && r.length == 1){
				__recShape = new Shape(true);
				// Example: a 200x240 face rectangle scales x by 2.0 and y by 2.4.
				__recShape.ScaleXY(r[0].width()/100.0, r[0].height()/100.0);
				__recShape.Translate(r[0].left, r[0].top);
				
				PointF p = __recShape.getEyeMidPoint();
				
				__recShape.Translate(-p.x+eyeMidP.x, -p.y+eyeMidP.y);
				
				sv.setShape(__recShape, r[0]);
				mAutoButton.setEnabled(true);
			}else
				Toast.makeText(WarpFaceImageView.this, "No single face be detected. Auto warp feature is disabled!", Toast.LENGTH_LONG).show();
			
			sv.invalidate();
		}
		catch(Exception e){
			Log.e(getString(R.string.app_name), e.toString());
			MyUtil.showAlert(WarpFaceImageView.this, "Initialize Fail:", NO_ANIMATION, e.toString(), "OK", false);
		}catch(OutOfMemoryError e){
			MyUtil.showAlert(WarpFaceImageView.this, "Error: ", NO_ANIMATION, e.toString(), "OK", false);
		}
	}
	
	protected void onResume(){
		super.onResume();
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	/**
	 * Logs a labelled point only when debug is set.
	 */
	void logPoint(String s, Point p)
	{
		if(debug)
			Log.e(getString(R.string.app_name), (s + ": " + p.x + "," + p.y));
	}
	
	
	/**
	 * Builds an average template of 68 landmarks from two bundled face images. Each shape read
	 * from a raw resource is moved so the face rectangle's corner is at 0,0 and scaled to a
	 * 100x100 box, then the coordinates are added up, divided by the number of images and printed.
	 * A shape whose image does not yield exactly one face is added without being normalized.
	 */
	void generateRecMap(){
		Shape avgShape = new Shape(false);
		
		int[] id = {R.raw.mm, R.raw.ff};
		int[] idbm = {R.drawable.mm, R.drawable.ff};
		for(int i = 0; i < id.length; i++){
			Bitmap bm = BitmapFactory.decodeResource(getResources(), idbm[i]);
			Shape aShape = new Shape(false);
			aShape.context = this;
			aShape.readDataFromFile(id[i]);
			
			PointF eyeMidP = new PointF();
			Rect[] r = FaceDetect.detectFace(bm, eyeMidP);
			if(r != null && r.length == 1)
			{
				aShape.Translate(-r[0].left, -r[0].top);
				// The translate comes before the scale here, the reverse of the order Initialize
				// uses to place the template on a real face.
				aShape.ScaleXY(100.0/r[0].width(), 100.0/r[0].height());
			}
			
			for(int j = 0; j < 68; j++){
				avgShape.m_vPoint[j].x += aShape.m_vPoint[j].x;
				avgShape.m_vPoint[j].y += aShape.m_vPoint[j].y;
			}
		}
		// Dividing by id.length, which is 2, turns the sums into averages.
		for(int j = 0; j < 68; j++){
			avgShape.m_vPoint[j].x /= id.length;
			avgShape.m_vPoint[j].y /= id.length;
		}
		
		avgShape.printData();
	}
	
	/**
	 * Half-open ranges: x from kHOffset up to kHOffset + mWidth - 1 counts as inside, and kHOffset
	 * + mWidth does not.
	 */
	boolean PointInImage(int x, int y)
	{
		return (x >= kHOffset) && (x < kHOffset + mWidth)
				&& (y >= kVOffset) && (y < kVOffset + mHeight);
	}
	
	/**
	 * Clamps the end of a drag to the image while keeping it on the line from the start point.
	 * Straight vertical and horizontal drags are clamped on one axis only, which also avoids
	 * dividing by a zero dx or dy. Other drags are clamped in x and then in y, and each time the
	 * other coordinate is recomputed from the slope. Example with zero offsets and a 100x80 image:
	 * from (50,40) to (150,60) has slope 0.2, x becomes 99 and y = 40 + (int)(49*0.2) = 49, giving
	 * (99,49).
	 */
	Point ClipToImage(Point from, int x, int y)
	{
		int dx = x - from.x;
		int dy = y - from.y;
		
		// Check for trivial cases first
		// Handle division by zero!
		if (dx==0)
		{
			// Vertical Line
			if (y < kVOffset)
				y = kVOffset;
			if ( y >= kVOffset + mHeight)
				y = kVOffset + mHeight - 1;
			
		}
		else if (dy==0)
		{
			// Horizontal Line
			if (x < kHOffset)
				x = kHOffset;
			if (x >= kHOffset + mWidth)
				x = kHOffset + mWidth - 1;
			
		}
		else
		{
			double slope = (double)dy/dx;
			
			// Clamp to the image border along the drag line
			if (x < kHOffset)
			{
				x = kHOffset;
				y = from.y + (int)((x-from.x)*slope);
			}
			if (x >= kHOffset + mWidth)
			{
				x = kHOffset + mWidth-1;
				y = from.y + (int)((x-from.x)*slope);
			}
			if (y < kVOffset)
			{
				y = kVOffset;
				// Dividing by the slope cannot divide by zero here, because dy is not 0 in this
				// branch.
				x = from.x + (int)((y-from.y)/slope);
			}
			if (y >= kVOffset + mHeight)
			{
				y = kVOffset + mHeight-1;
				x = from.x + (int)((y-from.y)/slope);
			}
		}
		return new Point(x, y);
	}
	
	void DoneWithWarping()
	{
		try{
				if(debug)
					Log.e(getString(R.string.app_name), "DFM: " + Runtime.getRuntime().freeMemory());
				System.gc();
				Runtime.getRuntime().gc();
				if(debug)
					Log.e(getString(R.string.app_name), "DFM: " + Runtime.getRuntime().freeMemory());
				// Rebuilds the displayed bitmap from the warped buffer and hands it to the view
				// before posting UPDATE_BOX, so handleUpdate redraws the new image. This method
				// can run off the UI thread, which is why the update goes through the handler.
				mImage = Bitmap.createBitmap(mPixels, mWidth, mHeight, Bitmap.Config.RGB_565);
				sv.setBM(mImage);
				Message m = new Message();				
				m.what = UPDATE_BOX;
				myViewUpdateHandler.sendMessage(m);
		}catch(final OutOfMemoryError e){
			// The alert is shown on the UI thread, and the next warp may start.
			runOnUiThread(new Runnable() {
				public void run() {
					MyUtil.showAlert(WarpFaceImageView.this, "Error: ", NO_ANIMATION, e.toString(), "OK", false);
					mReady = true;
				}
			});
		}
	}
	
	/**
	 * A drag is made of three steps: DOWN inside the image while idle records the start, MOVE
	 * updates a preview line clipped to the image, and UP starts the warp.
	 */
	View.OnTouchListener mTouchListener = new View.OnTouchListener(){

		public boolean onTouch(View v, MotionEvent e) {
			
			try{
				int x = (int)e.getX();
				int y = (int)e.getY();
				
				if( e.getAction() == MotionEvent.ACTION_DOWN ){
					// Returning false on DOWN turns down the whole gesture, so no MOVE or UP
					// events follow for it.
					if( !PointInImage(x, y) || !mReady )
						return false;
					mFromPoint = new Point(x,y);
					if(debug)
						logPoint("Fr", mFromPoint);
				}
				else if( e.getAction() == MotionEvent.ACTION_MOVE ){
					if( mFromPoint == null)
						return false;
					// The preview is recomputed unless the last clipped end equals the start
					// point.
					if( mToPoint == null || !mToPoint.equals(mFromPoint) ){
						mToPoint = ClipToImage(mFromPoint, x, y);
						if(debug)
							logPoint("To", mToPoint);
						sv.setPoints(mFromPoint, mToPoint);
						sv.invalidate();
					}
				}
				else if( e.getAction() == MotionEvent.ACTION_UP ){
					if( mFromPoint == null )
						return false;
					// Busy is set before the swap: the current image becomes the warp source in
					// mOldPixels and stays there as the undo state, and the result is written into
					// the other buffer.
					mReady = false;
					int[] temp = mOldPixels;
					mOldPixels = mPixels;
					mPixels    = temp;
					
					Point fromPoints[] = new Point[1];
					Point p = ClipToImage(mFromPoint, x, y);
					// Start and end are converted from view coordinates to image coordinates by
					// taking off the image offsets.
					fromPoints[0] = new Point(mFromPoint.x - kHOffset, mFromPoint.y - kVOffset);
					Point toPoints[] = new Point[1];
					toPoints[0] = new Point(p.x - kHOffset,       p.y - kVOffset);
					
					mWarper = new ImageWarper(WarpFaceImageView.this, mOldPixels, mPixels, mWidth, mHeight, toPoints, fromPoints);
					mWarper.start();
					mToPoint = null;
					mFromPoint = null;
				}
			}
			catch(Exception ee){
				Log.e(getString(R.string.app_name), ee.toString());
				MyUtil.showAlert(WarpFaceImageView.this, "OnTouch Fail:", NO_ANIMATION, ee.toString(), "OK", false);
			}
			
			// Every event the method does not turn down earlier is consumed, and this includes
			// events after a caught exception.
			return true;
		}

		
	};
	
	/**
	 * BACK is always consumed: on DOWN it opens the quit dialog, and the UP event is swallowed
	 * without action; all other keys go to the default handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keycode = event.getKeyCode();
		boolean result = true;
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			if(event.getAction()==KeyEvent.ACTION_DOWN){
				dialog();
			}
			break;
		default:
			result = super.dispatchKeyEvent(event);
			break;
		}
		return result;
	} 
	
	/**
	 * YES closes the activity. NO shows one of two kinds of ad, picked by nextInt(2), and then
	 * closes the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setTitle("Quit");
		builder.setMessage("Are you sure you want to quit?");
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Random r = new Random();
				int id = r.nextInt(2);
				if(id == 0){
					if(airpush != null)
						airpush.startSmartWallAd();
				}else
					AppLovinInterstitialAd.show(WarpFaceImageView.this);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Runs on the Timer thread: it shows an ad when the ad client exists, then schedules a new
	 * copy of itself two hours later (1000*60*60*2 = 7200000 ms).
	 */
	private class CountDownAD extends TimerTask{
	    public void run(){
	    	if(airpush != null){
					airpush.startSmartWallAd();
	    	}
	    	// The field is updated before the new task is scheduled, so every run after the first
	    	// uses the two-hour delay.
	    	NOTIFYTIME = 1000*60*60*2;
	    	timerAD.schedule(new CountDownAD(), NOTIFYTIME);
	    }
	}
	
	
}
