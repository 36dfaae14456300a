/*
 * Builds and animates an analog clock scene. The clock is a tree of Transformation nodes under the
 * supplied scene root, each holding scaled bitmaps, with the hands rotated from the current time.
 * The constructor attaches the background node, then the clock group with its child layers, then
 * the move node, all in a fixed order of addTransformation calls. onSurfaceChanged picks one of
 * four resource resolutions from the zoomed clock size and reloads every layer through the load
 * methods, each reading the entry at mScaleVersion of its id arrays. update runs per frame: it
 * turns the hands, refreshes the date tiles and applies hide, unhide and background requests
 * raised through public fields, then returns the delay before the next frame.
 */
package com.drarevio.analogclock;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Calendar;
import java.util.Date;

// some measurements are relative to the surface size and must be adjusted 
// when the surface is resized

public class Manager 
{
	/**
	 * Static, so all Manager instances share it; it is set at construction and by resetStartTime.
	 */
	static long mStartTimeInMs= 0;
	/**
	 * Index 0..3 into every four-entry resource array below, 0 for the full-size entry and 3 for
	 * the eighth-size one. It stays 0 until onSurfaceChanged runs, so the loadMove call in the
	 * constructor reads the full-size entry.
	 */
	int mScaleVersion= 0;
	
	// resources, one entry per resolution (full, 1/2, 1/4, 1/8)
	int[] border3d= { R.raw.border3d, R.raw.border3d_2, R.raw.border3d_4, R.raw.border3d_8 };
	/**
	 * Each array lists four ids in the same order as border3d, indexed by mScaleVersion. The R.raw
	 * arrays (border3d, the scale arrays, shadow, move) are read as bytes through
	 * ResourceManager.getResource and decoded with decodeByteArray. The R.drawable arrays go
	 * through BitmapFactory.decodeResource or loadBitmap.
	 */
	int[] borderflat= { R.drawable.borderflat, R.drawable.borderflat_2, R.drawable.borderflat_4, R.drawable.borderflat_8 };
	int[] clockface= { R.drawable.clockface, R.drawable.clockface_2, R.drawable.clockface_4, R.drawable.clockface_8 };
	int[] clockfacemetal= { R.drawable.clockfacemetal, R.drawable.clockfacemetal_2, R.drawable.clockfacemetal_4, R.drawable.clockfacemetal_8 };
	/**
	 * loadDay maps mDayId 0 to day1 and so on up to 30 to day31; the declaration order of these
	 * fields plays no part.
	 */
	int[] day1= { R.drawable.day1, R.drawable.day1_2, R.drawable.day1_4, R.drawable.day1_8 };
	int[] day10= { R.drawable.day10, R.drawable.day10_2, R.drawable.day10_4, R.drawable.day10_8 };
	int[] day11= { R.drawable.day11, R.drawable.day11_2, R.drawable.day11_4, R.drawable.day11_8 };
	int[] day12= { R.drawable.day12, R.drawable.day12_2, R.drawable.day12_4, R.drawable.day12_8 };
	int[] day13= { R.drawable.day13, R.drawable.day13_2, R.drawable.day13_4, R.drawable.day13_8 };
	int[] day14= { R.drawable.day14, R.drawable.day14_2, R.drawable.day14_4, R.drawable.day14_8 };
	int[] day15= { R.drawable.day15, R.drawable.day15_2, R.drawable.day15_4, R.drawable.day15_8 };
	int[] day16= { R.drawable.day16, R.drawable.day16_2, R.drawable.day16_4, R.drawable.day16_8 };
	int[] day17= { R.drawable.day17, R.drawable.day17_2, R.drawable.day17_4, R.drawable.day17_8 };
	int[] day18= { R.drawable.day18, R.drawable.day18_2, R.drawable.day18_4, R.drawable.day18_8 };
	int[] day19= { R.drawable.day19, R.drawable.day19_2, R.drawable.day19_4, R.drawable.day19_8 };
	int[] day2= { R.drawable.day2, R.drawable.day2_2, R.drawable.day2_4, R.drawable.day2_8 };
	int[] day20= { R.drawable.day20, R.drawable.day20_2, R.drawable.day20_4, R.drawable.day20_8 };
	int[] day21= { R.drawable.day21, R.drawable.day21_2, R.drawable.day21_4, R.drawable.day21_8 };
	int[] day22= { R.drawable.day22, R.drawable.day22_2, R.drawable.day22_4, R.drawable.day22_8 };
	int[] day23= { R.drawable.day23, R.drawable.day23_2, R.drawable.day23_4, R.drawable.day23_8 };
	int[] day24= { R.drawable.day24, R.drawable.day24_2, R.drawable.day24_4, R.drawable.day24_8 };
	int[] day25= { R.drawable.day25, R.drawable.day25_2, R.drawable.day25_4, R.drawable.day25_8 };
	int[] day26= { R.drawable.day26, R.drawable.day26_2, R.drawable.day26_4, R.drawable.day26_8 };
	int[] day27= { R.drawable.day27, R.drawable.day27_2, R.drawable.day27_4, R.drawable.day27_8 };
	int[] day28= { R.drawable.day28, R.drawable.day28_2, R.drawable.day28_4, R.drawable.day28_8 };
	int[] day29= { R.drawable.day29, R.drawable.day29_2, R.drawable.day29_4, R.drawable.day29_8 };
	int[] day3= { R.drawable.day3, R.drawable.day3_2, R.drawable.day3_4, R.drawable.day3_8 };
	int[] day30= { R.drawable.day30, R.drawable.day30_2, R.drawable.day30_4, R.drawable.day30_8 };
	int[] day31= { R.drawable.day31, R.drawable.day31_2, R.drawable.day31_4, R.drawable.day31_8 };
	int[] day4= { R.drawable.day4, R.drawable.day4_2, R.drawable.day4_4, R.drawable.day4_8 };
	int[] day5= { R.drawable.day5, R.drawable.day5_2, R.drawable.day5_4, R.drawable.day5_8 };
	int[] day6= { R.drawable.day6, R.drawable.day6_2, R.drawable.day6_4, R.drawable.day6_8 };
	int[] day7= { R.drawable.day7, R.drawable.day7_2, R.drawable.day7_4, R.drawable.day7_8 };
	int[] day8= { R.drawable.day8, R.drawable.day8_2, R.drawable.day8_4, R.drawable.day8_8 };
	int[] day9= { R.drawable.day9, R.drawable.day9_2, R.drawable.day9_4, R.drawable.day9_8 };
	/**
	 * loadWeekDay chooses fr, mo, sa, su, th, tu and wd for mWeekDayId 4, 0, 5, 6, 3, 1 and 2
	 * respectively. These are the indices that update derives from Calendar.DAY_OF_WEEK.
	 */
	int[] fr= { R.drawable.fr, R.drawable.fr_2, R.drawable.fr_4, R.drawable.fr_8 };
	int[] glass= { R.drawable.glass, R.drawable.glass_2, R.drawable.glass_4, R.drawable.glass_8 };
	int[] hourhandfiligran= { R.drawable.hourhandfiligran, R.drawable.hourhandfiligran_2, R.drawable.hourhandfiligran_4, R.drawable.hourhandfiligran_8 };
	int[] hourhandrectthick= { R.drawable.hourhandrectthick, R.drawable.hourhandrectthick_2, R.drawable.hourhandrectthick_4, R.drawable.hourhandrectthick_8 };
	int[] hourhandrectthin= { R.drawable.hourhandrectthin, R.drawable.hourhandrectthin_2, R.drawable.hourhandrectthin_4, R.drawable.hourhandrectthin_8 };
	int[] hourhandtriangle= { R.drawable.hourhandtriangle, R.drawable.hourhandtriangle_2, R.drawable.hourhandtriangle_4, R.drawable.hourhandtriangle_8 };
	int[] minutehandfiligran= { R.drawable.minutehandfiligran, R.drawable.minutehandfiligran_2, R.drawable.minutehandfiligran_4, R.drawable.minutehandfiligran_8 };
	int[] minutehandrectthick= { R.drawable.minutehandrectthick, R.drawable.minutehandrectthick_2, R.drawable.minutehandrectthick_4, R.drawable.minutehandrectthick_8 };
	int[] minutehandrectthin= { R.drawable.minutehandrectthin, R.drawable.minutehandrectthin_2, R.drawable.minutehandrectthin_4, R.drawable.minutehandrectthin_8 };
	/**
	 * Shared by minute hand style 2 and second hand style 2.
	 */
	int[] minutesecondhandtriangle= { R.drawable.minutesecondhandtriangle, R.drawable.minutesecondhandtriangle_2, R.drawable.minutesecondhandtriangle_4, R.drawable.minutesecondhandtriangle_8 };
	int[] mo= { R.drawable.mo, R.drawable.mo_2, R.drawable.mo_4, R.drawable.mo_8 };
	/**
	 * quad and quadshadow are added around each day and weekday image: quad below, quadshadow on
	 * top.
	 */
	int[] quad= { R.drawable.quad, R.drawable.quad_2, R.drawable.quad_4, R.drawable.quad_8 };
	int[] quadshadow= { R.drawable.quadshadow, R.drawable.quadshadow_2, R.drawable.quadshadow_4, R.drawable.quadshadow_8 };
	int[] sa= { R.drawable.sa, R.drawable.sa_2, R.drawable.sa_4, R.drawable.sa_8 };
	int[] scaledot= { R.raw.scaledot, R.raw.scaledot_2, R.raw.scaledot_4, R.raw.scaledot_8 };
	int[] scaledotlow= { R.raw.scaledotlow, R.raw.scaledotlow_2, R.raw.scaledotlow_4, R.raw.scaledotlow_8 };
	int[] scalefont1= { R.raw.scalefont1, R.raw.scalefont1_2, R.raw.scalefont1_4, R.raw.scalefont1_8 };
	int[] scalefont2= { R.raw.scalefont2, R.raw.scalefont2_2, R.raw.scalefont2_4, R.raw.scalefont2_8 };
	int[] scalefont3= { R.raw.scalefont3, R.raw.scalefont3_2, R.raw.scalefont3_4, R.raw.scalefont3_8 };
	int[] scalefont4= { R.raw.scalefont4, R.raw.scalefont4_2, R.raw.scalefont4_4, R.raw.scalefont4_8 };
	int[] scalefont5= { R.raw.scalefont5, R.raw.scalefont5_2, R.raw.scalefont5_4, R.raw.scalefont5_8 };
	int[] scalefont6= { R.raw.scalefont6, R.raw.scalefont6_2, R.raw.scalefont6_4, R.raw.scalefont6_8 };
	int[] scalering= { R.raw.scalering, R.raw.scalering_2, R.raw.scalering_4, R.raw.scalering_8 };
	int[] scaleringlow= { R.raw.scaleringlow, R.raw.scaleringlow_2, R.raw.scaleringlow_4, R.raw.scaleringlow_8 };
	int[] scalestroke= { R.raw.scalestroke, R.raw.scalestroke_2, R.raw.scalestroke_4,  R.raw.scalestroke_8 };
	int[] scalestrokelow= { R.raw.scalestrokelow, R.raw.scalestrokelow_2, R.raw.scalestrokelow_4, R.raw.scalestrokelow_8 };
	/**
	 * Selected by second hand styles 0 and 3.
	 */
	int[] secondhandrect= { R.drawable.secondhandrect, R.drawable.secondhandrect_2, R.drawable.secondhandrect_4, R.drawable.secondhandrect_8 };
	int[] secondhandtrain= { R.drawable.secondhandtrain, R.drawable.secondhandtrain_2, R.drawable.secondhandtrain_4, R.drawable.secondhandtrain_8 };
	int[] shadow= { R.raw.shadow, R.raw.shadow_2, R.raw.shadow_4, R.raw.shadow_8 };
	int[] su= { R.drawable.su, R.drawable.su_2, R.drawable.su_4, R.drawable.su_8 };
	int[] th= { R.drawable.th, R.drawable.th_2, R.drawable.th_4, R.drawable.th_8 };
	int[] tu= { R.drawable.tu, R.drawable.tu_2, R.drawable.tu_4, R.drawable.tu_8 };
	int[] wd= { R.drawable.wd, R.drawable.wd_2, R.drawable.wd_4, R.drawable.wd_8 };
	/**
	 * Only loaded when the manager was built for a preview.
	 */
	int[] move= { R.raw.move, R.raw.move_2, R.raw.move_4, R.raw.move_8 };

	// clock state
	long mDateUpdateTimestamp= 0;
	/**
	 * Created in the constructor; each one rotates both its hand node and that hand's shadow node.
	 */
	SecondHand mSecondHand= null;
	MinuteHand mMinuteHand= null;
	HourHand mHourHand= null;
	
	// root transformation
	Transformation mScene= null;
	
	// transformations
	// translation to correctly display clock in surface or preview
	Transformation mTClock= new Transformation();
	/**
	 * Attached to the scene root after mTClock rather than inside it, so it is not one of
	 * mTClock's children. It only receives an image in preview mode.
	 */
	Transformation mTMove= new Transformation();
	Transformation mTBorder= new Transformation();
	Transformation mTClockFace= new Transformation();
	Transformation mTWeekDay= new Transformation();
	Transformation mTDay= new Transformation();
	Transformation mTScaleNumber= new Transformation();
	Transformation mTScale= new Transformation();
	/**
	 * Private, but reachable from outside through the hand objects' mTransformation fields, which
	 * hold the same node references.
	 */
	private Transformation mTHourHand= new Transformation();
	private Transformation mTHourHandShadow= new Transformation();
	private Transformation mTMinuteHand= new Transformation();
	private Transformation mTMinuteHandShadow= new Transformation();
	private Transformation mTSecondHand= new Transformation();
	private Transformation mTSecondHandShadow= new Transformation();
	Transformation mTShadow= new Transformation();
	Transformation mTReflection= new Transformation();
	Transformation mGroundTrans= new Transformation();
	
	// clock state data
	Date mDate= new Date();
	/**
	 * Calendar.getInstance uses the default time zone and locale. Here it only supplies day of
	 * week and day of month.
	 */
	Calendar mCalendar= Calendar.getInstance();
	
	// default values
	int mBorderId= -1;		// 0 = 3D, 1 = flat
	/**
	 * The load methods compare these indices against fixed values. At -1, or any index outside a
	 * method's cases, no branch matches and the layer is left with no image.
	 */
	int mClockFaceId= -1;	// 0 = plain, 1 = metal
	/**
	 * Stored zero-based (day of month minus one). The initial -1 never equals a real day, so the
	 * first date refresh in update always loads a tile.
	 */
	int mDayId= -1;
	int mWeekDayId= -1;
	int mScaleNumberId= -1;
	int mScaleId= -1;
	int mHourHandId= -1;
	int mMinuteHandId= -1;
	int mSecondHandId= -1;
	private Image mImgBackground= null;
	private Bitmap mBmpBackground= null;
	/**
	 * Degrees; backgroundToSurface handles 0, 90, 180 and 270. It is read only when
	 * backgroundToSurface runs, on a surface change or background swap, so changing this field
	 * alone does not re-fit the background.
	 */
	public int mBackgroundOrientation= 0;
	private Transformation mTBackground= null;
	/**
	 * Fraction of the shorter surface side that the clock occupies; setZoom stores zoom / 10, so 5
	 * gives 0.5.
	 */
	private float mZoom= 0.5f;
	float angleInRad= 0;
	/**
	 * Starts true; update copies it into a local, hands it to the second and minute hands, then
	 * clears it.
	 */
	public boolean mForceUpdate= true;
	/**
	 * mHide and mUnhide are requests consumed by the next update call. If both are set, hide runs
	 * first and unhide second, so the clock ends up enabled.
	 */
	public boolean mHide= false;
	public boolean mUnhide= false;
	// set by the loaders when an image does not fit in memory
	private boolean mOutOfMemory= false;
	private boolean mIsPreview= false;
	// surface dimensions
	private float mBitmapScaling= 1.0f;
	/**
	 * Always 128, 256, 512 or 1024, matching mScaleVersion 3..0. Pixel offsets written for the
	 * 1024 size are multiplied by mBitmapScaling * mBaseSize / 1024 so they track the displayed
	 * size.
	 */
	private float mBaseSize= 1024.0f;	// resources are calculated out this surface size
	/**
	 * Placeholder sizes used by setZoom, setOffset and backgroundToSurface until the first
	 * onSurfaceChanged.
	 */
	private int mSurfaceWidth= 240;
	private int mSurfaceHeight= 480;
	/**
	 * Set these two together, then the next update swaps the background. A null mNewBmpBackground
	 * removes the background image.
	 */
	public Bitmap mNewBmpBackground= null;
	public boolean mResetBackground= false;
	private Resources mResources;
	
	/**
	 * Only the background and the move layer get bitmaps here. The other layers stay empty until
	 * onSurfaceChanged calls reloadBitmaps and the style setters choose indices.
	 */
	public Manager(Transformation scene, Resources resources, boolean isPreview)
	{
		mScene= scene;
		mResources= resources;
		mIsPreview= isPreview;
		
		mTBackground= new Transformation();
		mTBackground.mPaintAlphaOverwrite= 255;
		
		// loadEBitmap returns null after an OutOfMemoryError. The background node then stays empty
		// and mBmpBackground null, which backgroundToSurface and update both check for.
		mBmpBackground= loadEBitmap(resources, R.raw.greenhouse);
		if(mBmpBackground != null)
		{
			mImgBackground= new Image(mBmpBackground);
			mTBackground.addImage(mImgBackground);
		}
		
		// Added before mTClock and mTMove, ahead of them in the scene root's child order.
		mScene.addTransformation(mTBackground);
		
		// Child order: face layers, then the three hand shadows, then the hands, then shadow and
		// reflection, so every hand shadow precedes every hand node.
		mTClock.addTransformation(mTBorder);
		mTClock.addTransformation(mTClockFace);
		mTClock.addTransformation(mTDay);
		mTClock.addTransformation(mTWeekDay);
		mTClock.addTransformation(mTScale);
		mTClock.addTransformation(mTScaleNumber);
		mTClock.addTransformation(mTHourHandShadow);
		mTClock.addTransformation(mTMinuteHandShadow);
		mTClock.addTransformation(mTSecondHandShadow);
		mTClock.addTransformation(mTHourHand);
		mTClock.addTransformation(mTMinuteHand);
		mTClock.addTransformation(mTSecondHand);
		mTClock.addTransformation(mTShadow);
		mTClock.addTransformation(mTReflection);
		
		// Each hand gets its node and its shadow node so one rotation call moves both.
		mHourHand= new HourHand(mTHourHand, mTHourHandShadow);
		mMinuteHand= new MinuteHand(mTMinuteHand, mTMinuteHandShadow);
		mSecondHand= new SecondHand(mTSecondHand, mTSecondHandShadow);
		
		mScene.addTransformation(mTClock);
		mScene.addTransformation(mTMove);
		
		// loadMove catches its own OutOfMemoryError; this outer catch covers the same error type
		// around the whole call.
		try
		{
			loadMove();
		}
		catch(OutOfMemoryError err)
		{			
		}
		
		resetStartTime();
	}
	
	public static void resetStartTime() {
		mStartTimeInMs= System.currentTimeMillis();
	}
	
	/**
	 * Returns the delay in ms before the next frame. It is 100 when updateClock is false, the
	 * second hand's delay when true, and 16 whenever a hide or unhide request was applied in this
	 * call.
	 */
	public long update(boolean updateClock) {
	    long ms= System.currentTimeMillis();
	    long nextFrameDelay= 100;
	    boolean forceUpdate= mForceUpdate;
	    // mDate is reused each frame rather than reallocated; the hands read hours, minutes and
	    // seconds from it.
	    mDate.setTime(ms);

	    if(updateClock) {
	    	nextFrameDelay= mSecondHand.update(mDate, ms, forceUpdate);
	    	mMinuteHand.update(mDate, ms, forceUpdate);
	    	mHourHand.update(mDate, ms);
	 
	    	// only update the date if the last update is at least 1000 ms old or if the system time has been changed
	    	if(ms - mDateUpdateTimestamp > 1000 || ms - mDateUpdateTimestamp < 0) {
	    		// Reached when more than 1000 ms have passed since the last date refresh, or when
	    		// the clock went backwards (negative difference). With mDateUpdateTimestamp
	    		// starting at 0, the first call always gets here. Example: last refresh at 5000
	    		// and now 6001 gives 1001 > 1000, so it refreshes; now 5900 skips; now 4000 gives
	    		// -1000 < 0, so it refreshes.
	    		mCalendar.setTimeInMillis(ms);
	    	
		    	// update week day
		    	int day= 0;
		    	// Calendar numbers days from SUNDAY = 1 to SATURDAY = 7; this remaps them so
		    	// Monday is 0 and Sunday is 6, the index loadWeekDay expects.
		    	switch(mCalendar.get(Calendar.DAY_OF_WEEK)) {
			    	case Calendar.MONDAY: day= 0; break;
			    	case Calendar.TUESDAY: day= 1;	break;
			    	case Calendar.WEDNESDAY: day= 2; break;
			    	case Calendar.THURSDAY: day= 3; break;
			    	case Calendar.FRIDAY: day= 4; break;
			    	case Calendar.SATURDAY: day= 5; break;
			    	case Calendar.SUNDAY: day= 6; break;
		    	}

		    	// Reloads only on change, so the tile bitmaps are decoded once per new day rather
		    	// than every second.
		    	if(day != mWeekDayId) {
		    		mWeekDayId= day;
		    		loadWeekDay();
		    	}
		    	
		    	// update day of month
		    	day= mCalendar.get(Calendar.DAY_OF_MONTH);
		    	// DAY_OF_MONTH is 1-based; the 15th becomes mDayId 14, which loadDay maps to
		    	// day15.
		    	if(mDayId != day - 1) {
		    		mDayId= day - 1;
		    		loadDay();
		    	}
		    	
		    	// Updated only inside this branch, so the 1000 ms window counts from the last
		    	// actual refresh.
		    	mDateUpdateTimestamp= ms;
	    	}
		}
	    
	    // Cleared after the hands have used it, even when updateClock is false, so a forced update
	    // is dropped if the clock was not updated.
	    mForceUpdate= false;
	    
		if(mHide) {
			mTClock.setEnabled(false);
			
			mHide= false;
			
			nextFrameDelay= 16;
		}
		
		if(mUnhide)	{
			mTClock.setEnabled(true);

			mUnhide= false;
			
			nextFrameDelay= 16;
		}

	    // replace image if the background image has been replaced
		if(mResetBackground) {
			// The old Image is removed only if a previous bitmap existed; the constructor leaves
			// mImgBackground null when loading failed.
			if(mBmpBackground != null)
				mTBackground.removeImage(mImgBackground);
			
			if(mNewBmpBackground != null) {
				mImgBackground= new Image(mNewBmpBackground);
				mTBackground.addImage(mImgBackground);
			}
			
			// Assigned even when null, so later backgroundToSurface calls skip fitting until a new
			// bitmap arrives.
			mBmpBackground= mNewBmpBackground;
			mResetBackground= false;
			
			// Re-fits the new bitmap, whose size may differ from the old one's.
			backgroundToSurface();
		}
	    
		return nextFrameDelay;
	}
	
	public void onSurfaceChanged(int iw, int ih)
	{
		// dim is the clock's target size in pixels. Example: 480x800 at zoom 0.5 gives 480 * 0.5 =
		// 240, which falls under 358, so version 2 with base 256 and scaling 240 / 256 = 0.9375.
		float dim= (iw<ih)?iw:ih;
		dim*= mZoom;		
		
		// pick the resource resolution that fits the zoomed clock size
		if(dim < 180) {
			// Each base size serves clocks up to about 1.4 times its size (180/128, 358/256,
			// 716/512). Scaling therefore stays below 1.4, except at base 1024, where dims of 1434
			// and up give values of 1.4 or more.
			mScaleVersion= 3;
			mBaseSize= 128;
		}
		else if(dim < 358) {
			mScaleVersion= 2;
			mBaseSize= 256;
		}
		else if(dim < 716) {
			mScaleVersion= 1;
			mBaseSize= 512;
		}
		else {
			mScaleVersion= 0;
			mBaseSize= 1024;
		}
		
		// Multiplies every bitmap dimension and every 1024-based offset in the loaders.
		mBitmapScaling= dim / mBaseSize;

		// scale bitmaps
		reloadBitmaps();
		
		// Stored after reloadBitmaps because the loaders do not read it, but backgroundToSurface
		// below does.
		mSurfaceWidth= iw;
		mSurfaceHeight= ih;
		
		// adjust background bitmap to fit the surface
		backgroundToSurface();
	}

	/**
	 * The load methods share one pattern. Each clears its node, decodes the entry at mScaleVersion
	 * without density scaling, resizes by mBitmapScaling and offsets by minus half the resized
	 * size. It then recycles the decoded source if a new bitmap was made. An OutOfMemoryError only
	 * sets mOutOfMemory, for setZoom to act on.
	 */
	private void loadBorder()
	{
		Bitmap bmp= null;
		BitmapFactory.Options opts= new BitmapFactory.Options();
		// With inScaled false, decoding keeps the resource's own pixel size, so mBitmapScaling is
		// the only scaling applied.
		opts.inScaled= false;
		
		// Cleared before decoding, so a failed or unmatched load leaves the layer empty rather
		// than showing the previous bitmap.
		mTBorder.removeImages();
		
		try {
			if(mBorderId == 0) 
				bmp= loadEBitmap(mResources, border3d[mScaleVersion], opts);
			else if(mBorderId == 1) 
				bmp= loadBitmap(mResources, borderflat[mScaleVersion], opts);			
			
			if(bmp != null) {
				// Sizes are truncated by the int cast; a 256-pixel source at scaling 0.9375
				// becomes 240 pixels.
				Bitmap b2= Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*mBitmapScaling), (int)(bmp.getHeight()*mBitmapScaling), true);
				
				mTBorder.addImage(new Image(b2));
				// Translating by minus half the size places the bitmap's center at the node's
				// origin.
				mTBorder.setTranslation(-b2.getWidth()/2f, -b2.getHeight()/2f);
				
				// createScaledBitmap returns the source itself when the size is unchanged, for
				// example at scaling 1.0. Recycling in that case would free the bitmap just handed
				// to the Image.
				if(b2 != bmp)
					bmp.recycle();
			}
		}
		catch(OutOfMemoryError err) {			
			mOutOfMemory= true;
		}
	}
	
	/**
	 * Decodes through BitmapFactory.decodeResource directly, so any OutOfMemoryError is caught by
	 * this method's own handler.
	 */
	private void loadClockFace() {
		Bitmap bmp= null;
		BitmapFactory.Options opts= new BitmapFactory.Options();
		opts.inScaled= false;
		
		mTClockFace.removeImages();
		
		try {
			if(mClockFaceId == 0)
				bmp= BitmapFactory.decodeResource(mResources, clockface[mScaleVersion], opts);
			else if(mClockFaceId == 1)
				bmp= BitmapFactory.decodeResource(mResources, clockfacemetal[mScaleVersion], opts);				

			if(bmp != null) {
				Bitmap b2= Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*mBitmapScaling), (int)(bmp.getHeight()*mBitmapScaling), true);
				
				mTClockFace.addImage(new Image(b2));
				mTClockFace.setTranslation(-b2.getWidth()/2f, -b2.getHeight()/2f);
				
				if(b2 != bmp)
					bmp.recycle();
			}
		}
		catch(OutOfMemoryError err) {			
			mOutOfMemory= true;
		}
	}	
	
	private void loadMove() {
		// Outside preview mode this returns at once, leaving mTMove untouched.
		if(mIsPreview) {
			Bitmap bmp= null;
			BitmapFactory.Options opts= new BitmapFactory.Options();
			opts.inScaled= false;
			
			mTMove.removeImages();
			
			try {
				byte[] data= ResourceManager.getResource(mResources, move[mScaleVersion]);
				// Skips the layer when no bytes come back, rather than decoding a null array.
				if(data != null) {
					bmp= BitmapFactory.decodeByteArray(data, 0, data.length, opts);

					Bitmap b2= Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*mBitmapScaling), (int)(bmp.getHeight()*mBitmapScaling), true);
					
					mTMove.addImage(new Image(b2));
					mTMove.setTranslation(-b2.getWidth()/2f, -b2.getHeight()/2f);
					
					if(b2 != bmp)
						bmp.recycle();
				}
			}
			catch(OutOfMemoryError err) {			
				mOutOfMemory= true;
			}
		}
	}
	
	/**
	 * The tile is three images added in order: quad, the day number, then quadshadow. The tile is
	 * centered on quadshadow's size and then moved right by 150 units at base 1024.
	 */
	private void loadDay() {
		Bitmap bmp= null;
		BitmapFactory.Options opts= new BitmapFactory.Options();
		opts.inScaled= false;
		
		mTDay.removeImages();
		
		try {
			// Indices outside 0..30, such as the initial -1, leave bmp null, so the layer stays
			// empty.
			switch(mDayId) {
				case 0: bmp= BitmapFactory.decodeResource(mResources, day1[mScaleVersion], opts); break;
				case 1: bmp= BitmapFactory.decodeResource(mResources, day2[mScaleVersion], opts); break;
				case 2: bmp= BitmapFactory.decodeResource(mResources, day3[mScaleVersion], opts); break;
				case 3: bmp= BitmapFactory.decodeResource(mResources, day4[mScaleVersion], opts); break;
				case 4: bmp= BitmapFactory.decodeResource(mResources, day5[mScaleVersion], opts); break;
				case 5: bmp= BitmapFactory.decodeResource(mResources, day6[mScaleVersion], opts); break;
				case 6: bmp= BitmapFactory.decodeResource(mResources, day7[mScaleVersion], opts); break;
				case 7: bmp= BitmapFactory.decodeResource(mResources, day8[mScaleVersion], opts); break;
				case 8: bmp= BitmapFactory.decodeResource(mResources, day9[mScaleVersion], opts); break;
				case 9: bmp= BitmapFactory.decodeResource(mResources, day10[mScaleVersion], opts); break;
				case 10: bmp= BitmapFactory.decodeResource(mResources, day11[mScaleVersion], opts); break;
				case 11: bmp= BitmapFactory.decodeResource(mResources, day12[mScaleVersion], opts); break;
				case 12: bmp= BitmapFactory.decodeResource(mResources, day13[mScaleVersion], opts); break;
				case 13: bmp= BitmapFactory.decodeResource(mResources, day14[mScaleVersion], opts); break;
				case 14: bmp= BitmapFactory.decodeResource(mResources, day15[mScaleVersion], opts); break;
				case 15: bmp= BitmapFactory.decodeResource(mResources, day16[mScaleVersion], opts); break;
				case 16: bmp= BitmapFactory.decodeResource(mResources, day17[mScaleVersion], opts); break;
				case 17: bmp= BitmapFactory.decodeResource(mResources, day18[mScaleVersion], opts); break;
				case 18: bmp= BitmapFactory.decodeResource(mResources, day19[mScaleVersion], opts); break;
				case 19: bmp= BitmapFactory.decodeResource(mResources, day20[mScaleVersion], opts); break;
				case 20: bmp= BitmapFactory.decodeResource(mResources, day21[mScaleVersion], opts); break;
				case 21: bmp= BitmapFactory.decodeResource(mResources, day22[mScaleVersion], opts); break;
				case 22: bmp= BitmapFactory.decodeResource(mResources, day23[mScaleVersion], opts); break;
				case 23: bmp= BitmapFactory.decodeResource(mResources, day24[mScaleVersion], opts); break;
				case 24: bmp= BitmapFactory.decodeResource(mResources, day25[mScaleVersion], opts); break;
				case 25: bmp= BitmapFactory.decodeResource(mResources, day26[mScaleVersion], opts); break;
				case 26: bmp= BitmapFactory.decodeResource(mResources, day27[mScaleVersion], opts); break;
				case 27: bmp= BitmapFactory.decodeResource(mResources, day28[mScaleVersion], opts); break;
				case 28: bmp= BitmapFactory.decodeResource(mResources, day29[mScaleVersion], opts); break;
				case 29: bmp= BitmapFactory.decodeResource(mResources, day30[mScaleVersion], opts); break;
				case 30: bmp= BitmapFactory.decodeResource(mResources, day31[mScaleVersion], opts); break;
			}
			
			if(bmp != null) {
				Bitmap b2= Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*mBitmapScaling), (int)(bmp.getHeight()*mBitmapScaling), true);
				
				// The number image is wrapped now but added after quad, so quad is the first image
				// on the node.
				Image imageDay= new Image(b2);
				
				if(b2 != bmp)
					bmp.recycle();
				// bmp and b2 are reused for quad and then quadshadow, at the same resolution and
				// scaling as the number.
				bmp= BitmapFactory.decodeResource(mResources, quad[mScaleVersion], opts);
				b2= Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*mBitmapScaling), (int)(bmp.getHeight()*mBitmapScaling), true);

				mTDay.addImage(new Image(b2));
				
				mTDay.addImage(imageDay);
				
				if(b2 != bmp)
					bmp.recycle();
				bmp= BitmapFactory.decodeResource(mResources, quadshadow[mScaleVersion], opts);
				b2= Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*mBitmapScaling), (int)(bmp.getHeight()*mBitmapScaling), true);

				mTDay.addImage(new Image(b2));
				
				// Example: base 256 and scaling 0.9375 give 150 * 0.9375 * 256 / 1024 = 35.16
				// pixels right of center. loadWeekDay applies the same amount to the left.
				mTDay.setTranslation(-b2.getWidth()/2f+150f*mBitmapScaling*mBaseSize/1024f, -b2.getHeight()/2f);
				
				if(b2 != bmp)
					bmp.recycle();
			}
		}
		catch(OutOfMemoryError err) {			
			mOutOfMemory= true;
		}
	}
	
	/**
	 * Mirrors loadDay with weekday images; the finished tile is shifted 150 units at base 1024
	 * left of center instead of right.
	 */
	private void loadWeekDay() {
		Bitmap bmp= null;
		BitmapFactory.Options opts= new BitmapFactory.Options();
		opts.inScaled= false;
		
		mTWeekDay.removeImages();
		
		try {
			switch(mWeekDayId) {
				case 0: bmp= BitmapFactory.decodeResource(mResources, mo[mScaleVersion], opts); break;
				case 1: bmp= BitmapFactory.decodeResource(mResources, tu[mScaleVersion], opts);	break;
				case 2: bmp= BitmapFactory.decodeResource(mResources, wd[mScaleVersion], opts); break;
				case 3: bmp= BitmapFactory.decodeResource(mResources, th[mScaleVersion], opts); break;
				case 4: bmp= BitmapFactory.decodeResource(mResources, fr[mScaleVersion], opts); break;
				case 5: bmp= BitmapFactory.decodeResource(mResources, sa[mScaleVersion], opts); break;
				case 6: bmp= BitmapFactory.decodeResource(mResources, su[mScaleVersion], opts); break;
			}
			
			if(bmp != null) {
				Bitmap b2= Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*mBitmapScaling), (int)(bmp.getHeight()*mBitmapScaling), true);
				
				Image imageDay= new Image(b2);
				
				if(b2 != bmp)
					bmp.recycle();
				bmp= BitmapFactory.decodeResource(mResources, quad[mScaleVersion], opts);
				b2= Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*mBitmapScaling), (int)(bmp.getHeight()*mBitmapScaling), true);

				mTWeekDay.addImage(new Image(b2));
				
				mTWeekDay.addImage(imageDay);
				
				if(b2 != bmp)
					bmp.recycle();
				bmp= BitmapFactory.decodeResource(mResources, quadshadow[mScaleVersion], opts);
				b2= Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*mBitmapScaling), (int)(bmp.getHeight()*mBitmapScaling), true);

				mTWeekDay.addImage(new Image(b2));
				
				mTWeekDay.setTranslation(-b2.getWidth()/2f-150f*mBitmapScaling*mBaseSize/1024f, -b2.getHeight()/2f);
				
				if(b2 != bmp)
					bmp.recycle();
			}
		}
		catch(OutOfMemoryError err) {			
			mOutOfMemory= true;
		}
	}

	/**
	 * Style indices 0..5 pick scalefont1..scalefont6; any other index leaves data null and the
	 * layer empty.
	 */
	private void loadScaleNumber() {
		byte[] data= null;
		BitmapFactory.Options opts= new BitmapFactory.Options();
		opts.inScaled= false;
		
		mTScaleNumber.removeImages();
		
		try {
			if(mScaleNumberId == 0)
				data= ResourceManager.getResource(mResources, scalefont1[mScaleVersion]);
			else if(mScaleNumberId == 1)
				data= ResourceManager.getResource(mResources, scalefont2[mScaleVersion]);
			else if(mScaleNumberId == 2)
				data= ResourceManager.getResource(mResources, scalefont3[mScaleVersion]);
			else if(mScaleNumberId == 3)
				data= ResourceManager.getResource(mResources, scalefont4[mScaleVersion]);
			else if(mScaleNumberId == 4)
				data= ResourceManager.getResource(mResources, scalefont5[mScaleVersion]);
			else if(mScaleNumberId == 5)
				data= ResourceManager.getResource(mResources, scalefont6[mScaleVersion]);
			
			if(data != null) {
				// Decoded from the bytes ResourceManager returned, with the same inScaled false
				// options as the drawable loaders.
				Bitmap bmp= BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				Bitmap b2= Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*mBitmapScaling), (int)(bmp.getHeight()*mBitmapScaling), true);
				
				mTScaleNumber.addImage(new Image(b2));
				mTScaleNumber.setTranslation(-b2.getWidth()/2f, -b2.getHeight()/2f);
				
				if(b2 != bmp)
					bmp.recycle();
			}
		}
		catch(OutOfMemoryError err) {			
			mOutOfMemory= true;
		}		
	}
	
	/**
	 * Style indices 0..5 pick scalering, scaleringlow, scaledot, scaledotlow, scalestroke and
	 * scalestrokelow in that order.
	 */
	private void loadScale() {
		byte[] data= null;
		BitmapFactory.Options opts= new BitmapFactory.Options();
		opts.inScaled= false;
		
		mTScale.removeImages();
		
		try {
			if(mScaleId == 0)
				data= ResourceManager.getResource(mResources, scalering[mScaleVersion]);
			else if(mScaleId == 1)
				data= ResourceManager.getResource(mResources, scaleringlow[mScaleVersion]);				
			else if(mScaleId == 2)
				data= ResourceManager.getResource(mResources, scaledot[mScaleVersion]);
			else if(mScaleId == 3)
				data= ResourceManager.getResource(mResources, scaledotlow[mScaleVersion]);
			else if(mScaleId == 4)
				data= ResourceManager.getResource(mResources, scalestroke[mScaleVersion]);
			else if(mScaleId == 5)
				data= ResourceManager.getResource(mResources, scalestrokelow[mScaleVersion]);
			
			if(data != null) {
				Bitmap bmp= BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				Bitmap b2= Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*mBitmapScaling), (int)(bmp.getHeight()*mBitmapScaling), true);
				
				mTScale.addImage(new Image(b2));
				mTScale.setTranslation(-b2.getWidth()/2f, -b2.getHeight()/2f);
				
				if(b2 != bmp)
					bmp.recycle();
			}
		}
		catch(OutOfMemoryError err) {			
			mOutOfMemory= true;
		}		
	}

	/**
	 * Styles 0..3 pick the thin rectangle, thick rectangle, triangle and filigran hour hand
	 * bitmaps. Both the hand and its shadow node are cleared, because they share one Image.
	 */
	private void loadHourHand() {
		Bitmap bmp= null;
		BitmapFactory.Options opts= new BitmapFactory.Options();
		opts.inScaled= false;
		
		mTHourHand.removeImages();
		mTHourHandShadow.removeImages();
		
		try {
			if(mHourHandId == 0)
				bmp= BitmapFactory.decodeResource(mResources, hourhandrectthin[mScaleVersion], opts);
			else if(mHourHandId == 1)
				bmp= BitmapFactory.decodeResource(mResources, hourhandrectthick[mScaleVersion], opts);				
			else if(mHourHandId == 2)
				bmp= BitmapFactory.decodeResource(mResources, hourhandtriangle[mScaleVersion], opts);				
			else if(mHourHandId == 3)
				bmp= BitmapFactory.decodeResource(mResources, hourhandfiligran[mScaleVersion], opts);				
			
			if(bmp != null) {
				Bitmap b2= Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*mBitmapScaling), (int)(bmp.getHeight()*mBitmapScaling), true);
				
				// The same Image is added to both nodes, so only one scaled bitmap is held for
				// hand and shadow.
				Image image= new Image(b2); 
				
				mTHourHand.addImage(image);
				// The hand node offsets through setTranslationPreRot, unlike the plain
				// setTranslation used by the static layers.
				mTHourHand.setTranslationPreRot(-b2.getWidth()/2f, -b2.getHeight()/2f);
				
				mTHourHandShadow.addImage(image);
				// The shadow draws the same bitmap with mPaintAlphaMul 0.3 and an extra offset.
				mTHourHandShadow.mPaintAlphaMul= 0.3f;
				mTHourHandShadow.setTranslationPreRot(-b2.getWidth()/2f, -b2.getHeight()/2f);
				// The shadow offset is 12 units at base 1024 on both axes. At base 256 with
				// scaling 0.9375 that is 12 * 0.9375 * 256 / 1024 = 2.8125 pixels.
				mTHourHandShadow.setTranslation(mBitmapScaling*12f*mBaseSize/1024f, mBitmapScaling*12f*mBaseSize/1024f);
								
				if(b2 != bmp)
					bmp.recycle();
			}
		}
		catch(OutOfMemoryError err) {			
			mOutOfMemory= true;
		}		
	}
	
	/**
	 * Same as loadHourHand for the minute hand. Style 2 uses the triangle bitmap also used by
	 * second hand style 2.
	 */
	private void loadMinuteHand() {
		Bitmap bmp= null;
		BitmapFactory.Options opts= new BitmapFactory.Options();
		opts.inScaled= false;
		
		mTMinuteHand.removeImages();
		mTMinuteHandShadow.removeImages();
		
		try {
			if(mMinuteHandId == 0)
				bmp= BitmapFactory.decodeResource(mResources, minutehandrectthin[mScaleVersion], opts);
			else if(mMinuteHandId == 1)
				bmp= BitmapFactory.decodeResource(mResources, minutehandrectthick[mScaleVersion], opts);				
			else if(mMinuteHandId == 2)
				bmp= BitmapFactory.decodeResource(mResources, minutesecondhandtriangle[mScaleVersion], opts);				
			else if(mMinuteHandId == 3)
				bmp= BitmapFactory.decodeResource(mResources, minutehandfiligran[mScaleVersion], opts);				
			
			if(bmp != null) {
				Bitmap b2= Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*mBitmapScaling), (int)(bmp.getHeight()*mBitmapScaling), true);
				
				Image image= new Image(b2); 
				
				mTMinuteHand.addImage(image);
				mTMinuteHand.setTranslationPreRot(-b2.getWidth()/2f, -b2.getHeight()/2f);
				
				mTMinuteHandShadow.addImage(image);
				mTMinuteHandShadow.mPaintAlphaMul= 0.3f;
				mTMinuteHandShadow.setTranslationPreRot(-b2.getWidth()/2f, -b2.getHeight()/2f);
				mTMinuteHandShadow.setTranslation(mBitmapScaling*12f*mBaseSize/1024f, mBitmapScaling*12f*mBaseSize/1024f);
								
				if(b2 != bmp)
					bmp.recycle();
			}
		}
		catch(OutOfMemoryError err) {			
			mOutOfMemory= true;
		}		
	}
	
	/**
	 * Same as loadHourHand for the second hand. Style 3 loads the same bitmap as style 0.
	 */
	private void loadSecondHand() {
		Bitmap bmp= null;
		BitmapFactory.Options opts= new BitmapFactory.Options();
		opts.inScaled= false;
		
		mTSecondHand.removeImages();
		mTSecondHandShadow.removeImages();
		
		try {
			if(mSecondHandId == 0)
				bmp= BitmapFactory.decodeResource(mResources, secondhandrect[mScaleVersion], opts);
			else if(mSecondHandId == 1)
				bmp= BitmapFactory.decodeResource(mResources, secondhandtrain[mScaleVersion], opts);				
			else if(mSecondHandId == 2)
				bmp= BitmapFactory.decodeResource(mResources, minutesecondhandtriangle[mScaleVersion], opts);				
			else if(mSecondHandId == 3)
				bmp= BitmapFactory.decodeResource(mResources, secondhandrect[mScaleVersion], opts);				
			
			if(bmp != null) {
				Bitmap b2= Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*mBitmapScaling), (int)(bmp.getHeight()*mBitmapScaling), true);
				
				Image image= new Image(b2); 
				
				mTSecondHand.addImage(image);
				mTSecondHand.setTranslationPreRot(-b2.getWidth()/2f, -b2.getHeight()/2f);
				
				mTSecondHandShadow.addImage(image);
				mTSecondHandShadow.mPaintAlphaMul= 0.3f;
				mTSecondHandShadow.setTranslationPreRot(-b2.getWidth()/2f, -b2.getHeight()/2f);
				mTSecondHandShadow.setTranslation(mBitmapScaling*12f*mBaseSize/1024f, mBitmapScaling*12f*mBaseSize/1024f);
								
				if(b2 != bmp)
					bmp.recycle();
			}
		}
		catch(OutOfMemoryError err) {			
			mOutOfMemory= true;
		}		
	}

	private void loadShadow() {
		BitmapFactory.Options opts= new BitmapFactory.Options();
		opts.inScaled= false;
		
		mTShadow.removeImages();
		
		try {
			// The single shadow bitmap has no style choice; only enableShadow turns it on or off.
			byte[] data= ResourceManager.getResource(mResources, shadow[mScaleVersion]);
			Bitmap bmp= BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			
			if(bmp != null) {
				Bitmap b2= Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*mBitmapScaling), (int)(bmp.getHeight()*mBitmapScaling), true);
				
				mTShadow.addImage(new Image(b2));
				mTShadow.setTranslation(-b2.getWidth()/2f, -b2.getHeight()/2f);
				
				if(b2 != bmp)
					bmp.recycle();
			}
		}
		catch(OutOfMemoryError err) {			
			mOutOfMemory= true;
		}		
	}
	
	private void loadReflection() {
		BitmapFactory.Options opts= new BitmapFactory.Options();
		opts.inScaled= false;
		
		mTReflection.removeImages();
		
		try {
			// The glass bitmap is the only reflection image; enableReflection toggles the node.
			Bitmap bmp= BitmapFactory.decodeResource(mResources, glass[mScaleVersion], opts);
			if(bmp != null) {
				Bitmap b2= Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*mBitmapScaling), (int)(bmp.getHeight()*mBitmapScaling), true);			
				
				mTReflection.addImage(new Image(b2));
				mTReflection.setTranslation(-b2.getWidth()/2f, -b2.getHeight()/2f);
				
				if(b2 != bmp)
					bmp.recycle();
			}
		}
		catch(OutOfMemoryError err) {			
			mOutOfMemory= true;
		}		
	}
	
	/**
	 * Removes images from the listed nodes, then asks the VM to collect garbage before the reload
	 * decodes new bitmaps.
	 */
	public void freeBitmaps() {
		mTBorder.removeImages();
		mTClockFace.removeImages();
		mTDay.removeImages();
		mTWeekDay.removeImages();
		mTScaleNumber.removeImages();
		mTHourHand.removeImages();
		mTMinuteHand.removeImages();
		mTSecondHand.removeImages();
		mTShadow.removeImages();
		mTReflection.removeImages();
		mTMove.removeImages();
		
		System.gc();
	}
	
	/**
	 * Each loader catches its own OutOfMemoryError, so one failing layer does not stop the later
	 * ones. Afterwards mOutOfMemory reports whether any failed.
	 */
	public void reloadBitmaps() {
		freeBitmaps();
		
		loadBorder();
		loadClockFace();
		loadDay();
		loadWeekDay();
		loadScaleNumber();
		loadScale();
		loadHourHand();
		loadMinuteHand();
		loadSecondHand();
		loadShadow();
		loadReflection();
		loadMove();
	}

	// rotate background bitmap and scale it to cover the surface's width and height
	private void backgroundToSurface() {		
		// Does nothing without a background bitmap. For 90 and 270 width and height are swapped,
		// because the rotated image spans the surface the other way round. Orientation 180 keeps
		// the sizes but sets dx to -1.
		if(mBmpBackground != null)
		{
			float sx, sy, iw, ih, max;
			int dx= 1;
			
			iw= mBmpBackground.getWidth();
			ih= mBmpBackground.getHeight();
		    
		    if(mBackgroundOrientation == 90) {
		    	iw= mBmpBackground.getHeight();
				ih= mBmpBackground.getWidth();
			}
			else if(mBackgroundOrientation == 180) {
				dx= -1;
				iw= mBmpBackground.getWidth();
				ih= mBmpBackground.getHeight();
			}
			else if(mBackgroundOrientation == 270) {
				iw= mBmpBackground.getHeight();
				ih= mBmpBackground.getWidth();
			}
		    
		    // iw and ih are floats, so these are float divisions rather than integer ones.
		    sx= mSurfaceWidth/iw;
		    sy= mSurfaceHeight/ih;
	        
	        // Taking the larger factor makes the image cover both dimensions, cropping the other.
	        // Example: a 1000x600 bitmap on a 480x800 surface gives sx 0.48 and sy 1.333, so it is
	        // drawn 1333x800, with the width cropped.
	        if(sx > sy) {
	         	max= sx;
	        }
	        else {
	        	max= sy;
	        }
	        
	        if(mBackgroundOrientation == 0 || mBackgroundOrientation == 180) {
	        	mTBackground.setRotation(0);
		        // center image on surface
		        mTBackground.setTranslation(-max*iw/2*dx, -max*ih/2*dx);
		        mTBackground.setScale(dx*max, dx*max);
	        }
	        else if(mBackgroundOrientation == 90) {
		        // For 90 and 270 the translation signs differ per axis to match the direction of
		        // rotation.
		        mTBackground.setRotation(mBackgroundOrientation);
		        mTBackground.setScale(max, max);
		        mTBackground.setTranslation(max*iw/2, -max*ih/2);
	        }
	        else if(mBackgroundOrientation == 270) {
		        mTBackground.setRotation(mBackgroundOrientation);
		        mTBackground.setScale(max, max);
		        mTBackground.setTranslation(-max*iw/2, max*ih/2);
	        }
		}
	}

	// set values and load bitmaps accordingly
	
	public void setBorderId(int id) {
		// Each setter stores the index and reloads only its layer, at the resolution and scaling
		// from the last onSurfaceChanged.
		mBorderId= id;
		loadBorder();
	}
	
	public void setClockFaceId(int id) {
		mClockFaceId= id;
		loadClockFace();
	}
	
	public void setDayId(int id) {
		mDayId= id;
		loadDay();
	}
	
	public void setWeekDayId(int id) {
		mWeekDayId= id;
		loadWeekDay();
	}

	public void setScaleNumberId(int id) {
		mScaleNumberId= id;
		loadScaleNumber();
	}
	
	public void setScaleId(int id) {
		mScaleId= id;
		loadScale();
	}

	public void setHourHandId(int id) {
		mHourHandId= id;
		loadHourHand();
	}
	
	public void setMinuteHandId(int id) {
		mMinuteHandId= id;
		loadMinuteHand();
	}
	
	public void setSecondHandId(int id) {
		mSecondHandId= id;
		loadSecondHand();
	}

	public void enableShadow(boolean en) {
		// Toggles only the mTShadow layer; the hand shadow nodes are not affected.
		mTShadow.setEnabled(en);
	}
	
	public void enableReflection(boolean en) {
		mTReflection.setEnabled(en);
	}
	
	public void setClockFaceColor(Integer color) {
		// Colors the node only; the bitmaps are not reloaded.
		mTClockFace.setPaintColorAdd(color);
	}
	
	public void setHourHandColor(Integer color) {
		// Goes through the hand object, whose mTransformation is the mTHourHand node; the hand's
		// shadow node is not recolored.
		mHourHand.mTransformation.setPaintColorAdd(color);
	}

	public void setMinuteHandColor(Integer color) {
		mMinuteHand.mTransformation.setPaintColorAdd(color);
	}
	
	public void setSecondHandColor(Integer color) {
		mSecondHand.mTransformation.setPaintColorAdd(color);
	}
	
	public void setScaleColor(Integer color) {
		mTScale.setPaintColorAdd(color);
	}

	public void setScaleNumberColor(Integer color) {
		mTScaleNumber.setPaintColorAdd(color);
	}
	
	public void enableDayOfWeek(boolean en) {
		mTWeekDay.setEnabled(en);
	}
	
	public void enableDayOfMonth(boolean en) {
		mTDay.setEnabled(en);
	}
	
	/**
	 * zoom is in tenths, so 7 gives 0.7. If any loader reports an out-of-memory error, everything
	 * is freed and the zoom drops to 0.1, the result then being false. At 0.1 even a 1024-pixel
	 * shorter side gives a dim of 102, below 180, so the smallest resources are used.
	 */
	public boolean setZoom(int zoom) {
		boolean result= true;
		
		mZoom= zoom / 10f;
		// Cleared first so only failures from this reload count.
		mOutOfMemory= false;
		
		try {
			onSurfaceChanged(mSurfaceWidth, mSurfaceHeight);
			// Rethrown so loader failures, which were caught and flagged, reach the same fallback
			// path as an error thrown directly.
			if(mOutOfMemory)
				throw new OutOfMemoryError();
		} catch(OutOfMemoryError err) {
			freeBitmaps();
			
			mZoom= 0.1f;
			onSurfaceChanged(mSurfaceWidth, mSurfaceHeight);
			
			result= false;
		}
		
		return result;
	}
	
	public void setOffset(float x, float y, boolean clip) {
		// Clamps each axis to plus or minus half the surface size. For a 480-wide surface, x = 300
		// becomes 240 and x = -300 becomes -240.
		if(clip) {
			if(x > mSurfaceWidth/2f)
				x= mSurfaceWidth/2f;
			
			if(x < -mSurfaceWidth/2f)
				x= -mSurfaceWidth/2f;
			
			if(y > mSurfaceHeight/2f)
				y= mSurfaceHeight/2f;
			
			if(y < -mSurfaceHeight/2f)
				y= -mSurfaceHeight/2f;
		}

		mTClock.setTranslation(x, y);
	}

	
	public float[] getOffset() {
		// Returns mTClock's translation, the value last passed in through setOffset.
		return mTClock.getTranslation();
	}
	
	public int getSurfaceWidth() {
		return mSurfaceWidth;
	}

	public int getSurfaceHeight() {
		return mSurfaceHeight;
	}

	// caller is responsible for handling return value of null
	protected Bitmap loadBitmap(Resources res, int id, BitmapFactory.Options opts) {
		// Returns null on an OutOfMemoryError after setting mOutOfMemory, so callers can tell a
		// failed decode apart from a thrown error.
		Bitmap bmp= null;
		
		try {
			bmp= BitmapFactory.decodeResource(res, id, opts);
		}
		catch(OutOfMemoryError err) {
			mOutOfMemory= true;
		}
		
		return bmp;
	}
	
	protected Bitmap loadBitmap(Resources res, int id) {
		// Null options mean BitmapFactory defaults, which apply density scaling, unlike the
		// inScaled false options used by the layer loaders.
		return loadBitmap(res, id, null);
	}

	protected Bitmap loadEBitmap(Resources res, int id, BitmapFactory.Options opts) {
		// Reads the raw bytes through ResourceManager.getResource, then decodes them, setting
		// mOutOfMemory and returning null on an OutOfMemoryError.
		Bitmap bmp= null;

		try {
			byte[] data= ResourceManager.getResource(res, id);
			bmp= BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		}
		catch(OutOfMemoryError err) {
			mOutOfMemory= true;
		}
		
		return bmp;
	}
	
	protected Bitmap loadEBitmap(Resources res, int id) {
		return loadEBitmap(res, id, null);
	}
	
	// class that sets hand position based on time
	class HourHand {
		/**
		 * Hours come from Date.getHours, 0..23 in the default time zone.
		 */
		int mHour= 0;
	    int mMinute= 0;
	    Transformation mTransformation= null; 
	    Transformation mTransformationShadow= null;
	    
    	public HourHand(Transformation trans, Transformation shadowtrans) {
    		mTransformation= trans;
    		mTransformationShadow= shadowtrans;
	    }
    	
    	public int getHour()
    	{
    		return mHour;
    	}
    	
    	public int getMinute()
    	{
    		return mMinute;
    	}
    	
    	// set position of the hour hand based on hour and minute
    	public void setHourAndMinute(int hour, int minute)
    	{
    		float rot;
    		
    		mHour= hour;
    		// 30 degrees per hour plus half a degree per minute. 3:30 gives 90 + 15 = 105. Hour 15
    		// gives 450, the same direction as 90.
    		rot= hour * 180f/6 + minute * 180f/360;
    		   		
    	    mTransformation.setRotation(rot);
    	    mTransformationShadow.setRotation(rot);
    	}
    	
    	public void update(Date currentDate, long ms)
    	{
    		// Sets the rotation on every call, not only when the time changes.
    		setHourAndMinute(currentDate.getHours(), currentDate.getMinutes());
    	}
    }
	
	class MinuteHand {
		int mMinute= 0;
	    Transformation mTransformation= null; 
	    Transformation mTransformationShadow= null;
	    
    	public MinuteHand(Transformation trans, Transformation shadowtrans) {
    		mTransformation= trans;
    		mTransformationShadow= shadowtrans;
	    }
    	
    	public int getMinute()
    	{
    		return mMinute;
    	}
    	
    	// set position of the minute hand
    	public void setMinute(int minute)
    	{
    		float rot;
    		
    		mMinute= minute;
    		// 6 degrees per minute, so minute 45 gives 270.
    		rot= minute * 180f/30;
    		   		
    	    mTransformation.setRotation(rot);
    	    mTransformationShadow.setRotation(rot);
    	}
    	
    	public void update(Date currentDate, long ms, boolean forceUpdate) {	    		
    		// Rotates only when the minute differs from the stored one, so most frames leave the
    		// nodes untouched.
    		if(getMinute() != currentDate.getMinutes())
    			setMinute(currentDate.getMinutes());
    	}
    }
	
	// same as above
	class SecondHand
    {
	    int mSecond= 0;
	    boolean mIsMoving= false;
	    Transformation mTransformation= null; 
	    Transformation mTransformationShadow= null;
	    
    	public SecondHand(Transformation trans, Transformation shadowtrans) {
    		mTransformation= trans;
    		mTransformationShadow= shadowtrans;
	    }
    	
    	public int getSecond()
    	{
    		return mSecond;
    	}
    	
    	public void setSecond(int second)
    	{
    		mSecond= second;
    		// 6 degrees per second, the same step as the minute hand, so second 15 gives 90.
    		mTransformation.setRotation(second * 180f/30);
    		mTransformationShadow.setRotation(second * 180f/30);
    	}
    	
    	public long update(Date currentDate, long ms, boolean forceUpdate)
    	{
    		long timeToNextFrame;
       		
    		// Rotates only when the second differs from the stored one.
    		if(getSecond() != currentDate.getSeconds())
    			setSecond(currentDate.getSeconds());

    		// wake up shortly before the next full second
    		timeToNextFrame= (1000-(ms-ms/1000*1000))-32;
    		
    		// Very short or negative waits become 0: a time ending in 950 gives 18 and one ending
    		// in 980 gives -12, both returned as 0.
    		if(timeToNextFrame < 32)
    			timeToNextFrame= 0;
    		
    		return timeToNextFrame;
    	}
    }
}
