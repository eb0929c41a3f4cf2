/*
 * Pages through image files horizontally, keeping three children (previous, current, next) side by
 * side and normally showing index 1. On release, a fling or the nearest screen is chosen and
 * animated with a Scroller. When it ends, computeScroll reports the screen to
 * onScreenSwitchListener, which moves page, swaps the outer child and jumps back to index 1. Lists
 * of one or two images are repeated to four entries so the ring has neighbours. Every
 * computeScroll call, and each tap, reports page modulo imageCount to OnSliderListener.
 */
package com.symetor.jinyong.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.symetor.jinyong.other.BitmapCache;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class SliderView extends ViewGroup {
	/**
	 * Release speed in px/s beyond which the pager moves one screen whatever its position.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurrentScreen;
	/**
	 * Target of the running snap. It stays INVALID_SCREEN otherwise, so computeScroll reports each
	 * switch only once.
	 */
	private int mNextScreen = INVALID_SCREEN;
	private float mLastMotionX;
	private static final int INVALID_SCREEN = -1;
	private int mTouchSlop;
	private int mMaximumVelocity;
	private int mTouchState = TOUCH_STATE_REST;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private OnScreenSwitchListener mOnScreenSwitchListener;
	private boolean mFirstLayout = true;
	/**
	 * Index into fPath of the image shown at child index 1.
	 */
	private int page = 0;
	private Handler handler = new Handler();
	private String fPath[];
	// The caller's image count; page runs over the repeated entries too.
	private int imageCount;
	private BitmapCache bitmapCache;
	float startX = 0;

	public static interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}
	
	public static interface OnSliderListener {
		void onData(int i,String str);
	}

	// Keeps three child views (previous, current, next) and rebuilds the outer one after each switch
	private final OnScreenSwitchListener onScreenSwitchListener = new OnScreenSwitchListener() {
		@Override
		public void onScreenSwitched(int screen) {
			// Landed on the right child. With 5 entries, page 3 becomes 4 and appends fPath[0],
			// while page 4 becomes 5, wraps to 0 and appends fPath[1]. The swap is posted so the
			// tree changes outside the current computeScroll pass.
			if(screen>1){
				page += 1;
				new Handler().post(new Runnable(){
					@Override
					public void run() {
						removeViewAt(0);
						if(page>(fPath.length-1)){
							page = 0;
							addView(getStringImgView(fPath[1]));
						}else if(page==(fPath.length-1)){
							addView(getStringImgView(fPath[0]));
						}else{
							addView(getStringImgView(fPath[page+1]));
						}
						setCurrentScreen(1);
					}
				});
			}else if(screen<1){
				page -= 1;
				new Handler().post(new Runnable(){
					@Override
					public void run() {
						removeViewAt(2);
						// Moving back from page 0 wraps to the last entry, whose previous image is
						// fPath[length-2].
						if(page<0){
							page = fPath.length-1;
							addView(getStringImgView(fPath[fPath.length-2]),0);
						}else if(page==0){
							addView(getStringImgView(fPath[fPath.length-1]),0);
						}else{
							addView(getStringImgView(fPath[page-1]),0);
						}
						setCurrentScreen(1);	
					}
				});
			}
		}
	};

	public SliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SliderView(Context context) {
		super(context);
		bitmapCache = new BitmapCache();
		init();
	}

	public SliderView(Context context,String rootPath,String[] filePath) {
		this(context);
		startSlider(rootPath, filePath, 0);
	}

	/**
	 * Shows the images rootPath/filePath[i], starting at image startIndex.
	 */
	public void startSlider(String rootPath, String[] filePath, int startIndex) {
		fPath = filePath;
		imageCount = filePath.length;
		for(int i=0;i<fPath.length;i++){
			// Rewrites the caller's array in place, since fPath is that same array.
			fPath[i] = rootPath+"/"+fPath[i];
		}		
		if(fPath.length>=1){
			// One image becomes four copies, and two images a,b become a,b,a,b. imageCount stays
			// at the caller's count, so page 3 reports 3%2 = 1.
			if(fPath.length<2){
				fPath = new String[4];
				fPath[0] = filePath[0];
				fPath[1] = filePath[0];
				fPath[2] = filePath[0];
				fPath[3] = filePath[0];
			}else if(fPath.length<3){
				fPath = new String[4];
				fPath[0] = filePath[0];
				fPath[1] = filePath[1];
				fPath[2] = filePath[0];
				fPath[3] = filePath[1];
			}
			if(fPath!=null&&fPath.length>2){
				// Children start as the images before, at and after startIndex, showing it at index 1.
				page = startIndex % fPath.length;
				addView(getStringImgView(fPath[(page+fPath.length-1)%fPath.length]));
				addView(getStringImgView(fPath[page]));
				addView(getStringImgView(fPath[(page+1)%fPath.length]));		
				setCurrentScreen(1);
			}else if(fPath!=null&&fPath.length>1){
				addView(getStringImgView(fPath[1]));
				addView(getStringImgView(fPath[0]));
				addView(getStringImgView(fPath[1]));
				setCurrentScreen(1);					
			}else{
				if(fPath!=null){
					addView(getStringImgView(fPath[0]));
				}
			}
	
			setOnScreenSwitchListener(onScreenSwitchListener);
			init();
		}
	}
	
	public void destroy(){
		if(bitmapCache!=null)bitmapCache.destroy();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		// Exact sizes are needed because children are measured with the pager's own specs, and
		// scroll offsets are multiples of its width.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
		}

		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
		}

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		if (mFirstLayout) {
			// setCurrentScreen before the first layout scrolls with width 0, so the first measure
			// reapplies the screen with the real width.
			scrollTo(mCurrentScreen * width, 0);
			mFirstLayout = false;
		}
	}
	
	private View getStringImgView(String imgPath) {
		ImageView img = new ImageView(getContext());
		img.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));		
		img.setImageBitmap(bitmapCache.getBitmapFromFile(imgPath,3));		
		return img;
	}
	
	
	public Bitmap bitmapFromFile(String imgPath){
		System.gc();
		
		try {
			FileInputStream fis = new FileInputStream(imgPath);
			BitmapFactory.Options opts=new BitmapFactory.Options();
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bmp = BitmapFactory.decodeStream(fis,null,opts);
			return bmp;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError o) {
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		
		return null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		int left = 0;

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				// Child i starts at i*width when every child matches the pager's width, which
				// snapping relies on.
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();// 记录按下时候的坐标
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				mLastMotionX = x;
				// A touch during an animation stops it and continues as a drag.
				mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
				break;
			case MotionEvent.ACTION_MOVE:
				boolean xMoved = (int) Math.abs(x - mLastMotionX) > mTouchSlop;

				if (xMoved) {
					mTouchState = TOUCH_STATE_SCROLLING;
				}
				if (mTouchState == TOUCH_STATE_SCROLLING) {
					final int deltaX = (int) (mLastMotionX - x);
					mLastMotionX = x;
					int scrollX = getScrollX();
					// Clamps the drag between 0 and the last child's right edge. For example,
					// scrollX 30 with deltaX -50 scrolls only -30.
					if (deltaX < 0) {
						if (scrollX > 0) {
							scrollBy(Math.max(-scrollX, deltaX), 0);
						}
					} else if (deltaX > 0) {
						final int availableToScroll = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
						if (availableToScroll > 0) {
							scrollBy(Math.min(availableToScroll, deltaX), 0);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mTouchState == TOUCH_STATE_SCROLLING) {
					final VelocityTracker velocityTracker = mVelocityTracker;
					// The units of 1000 give px per second, capped at the system's maximum fling
					// speed.
					velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
					int velocityX = (int) velocityTracker.getXVelocity();

					// Positive velocity means the finger moved right, so the previous screen is
					// chosen.
					if (velocityX > SNAP_VELOCITY) {
						setSelectPos(mCurrentScreen - 1);
					} else if (velocityX < -SNAP_VELOCITY) {
						setSelectPos(mCurrentScreen + 1);
					} else {
						snapToDestination();
					}

					if (mVelocityTracker != null) {
						mVelocityTracker.recycle();
						mVelocityTracker = null;
					}
				}else{
					// Without a drag, a release within 20 px of the press counts as a tap.
					float f = event.getX();
					float fm = Math.abs(startX-f);
					if(fm<20){
						if(sliderListener!=null)
							sliderListener.onData(page % imageCount,"click");
					}
				}
				mTouchState = TOUCH_STATE_REST;
				break;

			case MotionEvent.ACTION_CANCEL:
				mTouchState = TOUCH_STATE_REST;
				break;

		}
		return true;
	}

	private void snapToDestination() {
		final int screenWidth = getWidth();
		// Rounds to the nearest screen. Width 1000 and scrollX 1600 give (1600+500)/1000 = 2.
		final int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
		snapToScreen(whichScreen);
	}
	
	public void setSelectPos(int pos){
		snapToScreen(pos);
	}

	private void snapToScreen(int whichScreen) {
		// Requests made while an animation runs are dropped.
		if (!mScroller.isFinished())
			return;
		mNextScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		final int newX = mNextScreen * getWidth();
		final int delta = newX - getScrollX();
		// Lasts 2 ms per pixel, so 400 px take 800 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			mCurrentScreen = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
			if (mOnScreenSwitchListener != null) {
				mOnScreenSwitchListener.onScreenSwitched(mCurrentScreen);
			}
			mNextScreen = INVALID_SCREEN;
		}
		// Reports on every call, including when no animation runs.
		if(sliderListener!=null)
			sliderListener.onData(imageCount > 0 ? page % imageCount : page,"slide");
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	public void setCurrentScreen(int currentScreen) {
		// Clamps to the existing children and jumps there without animation.
		mCurrentScreen = Math.max(0, Math.min(currentScreen, getChildCount() - 1));
		scrollTo(mCurrentScreen * getWidth(), 0);
		invalidate();
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
		mOnScreenSwitchListener = onScreenSwitchListener;
	}
	
	private OnSliderListener sliderListener = null;
	public void setOnSliderListener(OnSliderListener listener){
		sliderListener = listener;
	}

}
