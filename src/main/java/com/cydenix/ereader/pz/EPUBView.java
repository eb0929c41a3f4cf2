/*
 * Draws the reader's current page through the application's current view and animates page turns
 * with an AnimationProvider that it swaps out when the view's animation type changes. It also
 * turns touch, trackball and key input into the view's callbacks. onDraw either steps the running
 * animation or draws the cached current-page bitmap, and then draws the footnote popup on top from
 * its own bitmap. Single taps, double taps and long presses are told apart by delayed runnables,
 * which share the pending flags with onTouchEvent. Turning to the next page is blocked and sends
 * the user to the purchase flow when that page is a purchase page and the book is not purchased.
 */
package com.cydenix.ereader.pz;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cydenix.ereader.EPUBReader;
import com.cydenix.ereader.libs.SharedPref;
import com.cydenix.ereader.pf.FBView;
import com.cydenix.ereader.pz.ZLView.Animation;
import com.cydenix.ereader.pz.ZLView.Direction;
import com.cydenix.ereader.pz.ZLView.PageIndex;

public class EPUBView extends View implements ZLViewWidget, View.OnLongClickListener {
	/**
	 * Static, so all instances share it. When a forward animation ends it holds the page to draw
	 * statically, and it goes back to current right after that draw.
	 */
	private static PageIndex lastPageIndex = PageIndex.current;
	private final Paint myPaint = new Paint();
	private EPUBReader mContext;
	/**
	 * Page bitmap cache drawn by onDrawStatic. It is shifted after a forward animation and reset
	 * when the footnote is hidden, so pages are painted again.
	 */
	private final BitmapManager myBitmapManager = new BitmapManager(this);
	/**
	 * Holds the geometry and bitmap of the footnote popup. resetContentSize places it from the
	 * display metrics and the touch point, and while isVisable is true onDrawFootnote paints it on
	 * every frame.
	 */
	public class footnoteView{
		private int width=deviceWidth;
		private int height=deviceHeight;
		private int contentWidth=deviceWidth;
		private int contentHeight=deviceHeight;
		private int DEVICE_WIDTH;
		private int DEVICE_HEIGHT;
		private int myX;
		private int myY;
		private boolean isVisable=false; 
		private int padding=10;
		private Bitmap myFootnoteBitmap;
		private int ParagraphIndex;
		/**
		 * 0 in portrait, 1 when the left half was touched in landscape, 2 for the right half. setX
		 * adds half the width only for 2.
		 */
		private int viewType=0;
		private int touchX=0;
		private int touchY=0;
		/**
		 * Stores the touch point and paragraph, then recomputes the geometry. myY starts at the
		 * touch y and may be moved above it later.
		 */
		public void resetContentSize(int x,int y,int paraNo)
		{
			touchX=x;
			touchY=y;
			myY=y;
			this.ParagraphIndex=paraNo;
			resetContentSize();
		}
		public void resetContentSize()
		{
			final DisplayMetrics dm = new DisplayMetrics();
			
			// Reads the full display size from the activity's window rather than from this view's
			// size.
			mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
			DEVICE_WIDTH = dm.widthPixels; 
			DEVICE_HEIGHT = dm.heightPixels;
			// in landscape the footnote is centred in the half of the screen that was touched
			if(DEVICE_WIDTH>DEVICE_HEIGHT)
			{
				width = (int)((DEVICE_WIDTH/2)*0.8);
				contentWidth=width;
				// Example at 1920x1080: width is 960*0.8 = 768. A touch at x=1200 falls in the
				// right half, so myX = 480-384+960 = 1056. A left-half touch gives 480-384 = 96,
				// which centres the popup in that half.
				if(touchX>DEVICE_WIDTH/2)
				{
					viewType=2;
					myX=(DEVICE_WIDTH/4 - contentWidth/2+DEVICE_WIDTH/2);
				}
				else
				{
					viewType=1;
					myX= (DEVICE_WIDTH/4 - contentWidth/2);
				}
			}
			else
			{
				// Example in portrait at 1080 wide: width is 864 and myX = 540-432 = 108, which
				// centres the popup.
				width = (int)(DEVICE_WIDTH*0.8);
				contentWidth=width;
				myX=DEVICE_WIDTH/2 - contentWidth/2;
			}
			height=DEVICE_HEIGHT;
			contentHeight=DEVICE_HEIGHT;

			// Removes four paddings (40 px). With width 864, content is 824, and
			// getFootnoteBitmapNew adds the 40 back, so the bitmap is as wide as width.
			contentWidth=contentWidth-padding*4;
			

			final ZLView view = ZLApplication.Instance().getCurrentView();
			// With no current view, the height is left at the full display height.
			if (view == null) {
				return;
			}
			// The view measures the footnote text, and setcontentHeight sets height to that plus
			// 40.
			setcontentHeight(view.calfootnoteHeight());
			// A touch in the lower half puts the popup above the finger. For example, touch y 1500
			// and content 300 give height 340, so myY = 1500-340-40 = 1120.
			if(myY>EPUBReader.DEVICE_Height/2)
			{
				myY=myY-height-padding*4;
			}
		}
		public boolean isVisable() {
			return isVisable;
		}
		public void isVisable(boolean isVisable) {
			this.isVisable = isVisable;
		}
		public int getParagraphIndex() {
			return ParagraphIndex;
		}
		void setParagraphIndex(int paragraphIndex) {
			ParagraphIndex = paragraphIndex;
		}
		public void setWidth(int width){
			this.width = width;
		}
		public void setHeight(int height){
			this.height = height;
		}
		public int getX(){
			return myX;
		}
		public int getY(){
			return myY;
		}
		/**
		 * In the right-half landscape layout the caller passes x relative to that half, so half
		 * the device width is added.
		 */
		public void setX(int x){
			myX = x;
			if(viewType==2)
			{
				myX +=DEVICE_WIDTH/2;
			}
		}
		public void setY(int y){
			myY = y;
		}
		public int getWidth(){
			return width;
		}
		public int getHeight(){
			return height;
		}
		public int getcontentWidth(){
			return contentWidth;
		}
		public int getcontentHeight(){
			return contentHeight;
		}
		/**
		 * Keeps height equal to content height plus four paddings, the same margin
		 * getFootnoteBitmapNew adds.
		 */
		public void setcontentHeight( int h){
			contentHeight = h;
			height = h+padding*4;
		}
		/**
		 * Allocates a new RGB_565 bitmap on every call, sized to the content plus 40 in each
		 * dimension. On OutOfMemoryError it asks for garbage collection twice and retries once; a
		 * second failure propagates to the caller.
		 */
		Bitmap getFootnoteBitmapNew()
		{
			try{
				myFootnoteBitmap = Bitmap.createBitmap(contentWidth+padding*4, contentHeight+padding*4, Bitmap.Config.RGB_565);
			}catch (OutOfMemoryError e) {
				System.gc();
				System.gc();
				myFootnoteBitmap = Bitmap.createBitmap(contentWidth+padding*4, contentHeight+padding*4, Bitmap.Config.RGB_565);
			}
			return myFootnoteBitmap;
		}
		Bitmap getFootnoteBitmap()
		{
			if (myFootnoteBitmap == null) {
				return null;
			}
			return myFootnoteBitmap;
		}
		/**
		 * Recycles the current bitmap and does nothing if there is none or it is already recycled.
		 * The reference is kept.
		 */
		public void clearFootnoteBitmap()
		{
			if (myFootnoteBitmap == null || myFootnoteBitmap.isRecycled()) {
				return;
			}
			myFootnoteBitmap.recycle();
		}
	}
	/**
	 * Null until showFootnote first creates it.
	 */
	public footnoteView fnview;
	private AnimationProvider myAnimationProvider;
	private Animation myAnimationType;
	private Bitmap myFooterBitmap;
	public Bitmap myHeaderBitmap;
	/**
	 * init reads getHeight(), which is 0 before the first layout, so the working value comes from
	 * onSizeChanged. getMainAreaHeight returns it.
	 */
	private int deviceHeight=0;
	private int deviceWidth=0;
	boolean isPurchasePage =false;
	/**
	 * Created without a looper, so it posts to the looper of the thread that built the view.
	 */
	Handler handler = new Handler();
	private long myTrackingStartTime;
	/**
	 * -1 means no key with a long-press binding is being tracked between onKeyDown and onKeyUp.
	 */
	private int myKeyUnderTracking = -1;
	/**
	 * Pending-gesture flags shared by onTouchEvent and the delayed ShortClickRunnable and
	 * LongClickRunnable.
	 */
	private volatile boolean myPendingPress;
	private volatile boolean myPendingDoubleTap;
	private volatile boolean myLongClickPerformed;
	private int myPressedX, myPressedY;
	private float x1 = 0, x2 = 0, y1 = 0, y2 = 0, xMove = 0, yMove = 0;
	/**
	 * Image slider returned by the view's onPress. It sees touch events first and is drawn over
	 * the current page bitmap in onDrawStatic.
	 */
	ZLTextImageSliderElement hitElement = null;
	 
	private volatile ShortClickRunnable myPendingShortClickRunnable;
	private volatile LongClickRunnable myPendingLongClickRunnable;
	private boolean isRedrawHightlight;
	
	/**
	 * Set when the view's onTouchEvent consumes an event. The rest of that gesture then skips this
	 * class's tap logic until ACTION_UP clears it.
	 */
	boolean preTouch = false;
	public boolean isTouch = false;
	
	  
	public EPUBView(Context context) {
		super(context);
		init(context);
	}

	public EPUBView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Takes EPUBReader directly. The other constructors cast in init, so a context that is not an
	 * EPUBReader fails there with ClassCastException.
	 */
	public EPUBView(EPUBReader context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		mContext = (EPUBReader) context;
		
		deviceHeight = getHeight();		
		setFocusableInTouchMode(true);
		setDrawingCacheEnabled(false);
		
		// Long clicks arrive through onLongClick when LongClickRunnable calls performLongClick.
		setOnLongClickListener(this);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		hitElement = null;
		getAnimationProvider().terminate();
		deviceHeight = h;
		if (w > 1 && h > 1) {
			FBView fbview = ((FBView) ZLApplication.Instance()
					.getCurrentView());
			if (EPUBReader.isbookinited) {
				fbview.myReader.resetPageCountSize(w, h);
				mContext.ConfigurationChanged();
			}
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (getAnimationProvider().inProgress()) {
			onDrawInScrolling(canvas);
			onDrawFootnote(canvas);
		} else {
			onDrawStatic(canvas, lastPageIndex);
			onDrawFootnote(canvas);
			ZLApplication.Instance().onRepaintFinished();
		}
	}

	/**
	 * Returns the cached provider unless the view's animation type changed, in which case a new
	 * provider of the matching kind is built around the shared bitmap manager.
	 */
	private AnimationProvider getAnimationProvider() {
		final Animation type = ZLApplication.Instance().getCurrentView().getAnimationType();
		if ((myAnimationProvider == null) || (myAnimationType != type)) {
			myAnimationType = type;
			switch (type) {
			case none:
				myAnimationProvider = new NoneAnimationProvider(myBitmapManager);
				break;
			case fadein:
				myAnimationProvider = new FadeInAnimationProvider(myBitmapManager);
				break;
			case overlay:
				myAnimationProvider = new OverlayAnimationProvider(myBitmapManager);
				break;
			case shift:
				myAnimationProvider = new ShiftAnimationProvider(myBitmapManager);
				break;
			case curl:
				myAnimationProvider = new CurlAnimationProvider(myBitmapManager);
				break;
				
			}
		}
		return myAnimationProvider;
	}

	private void onDrawInScrolling(Canvas canvas) {
		final ZLView view = ZLApplication.Instance().getCurrentView();
		final AnimationProvider animator = getAnimationProvider();
		// The mode is read before doStep, because doStep can end the animation and the later mode
		// would no longer show which way it was going.
		final AnimationProvider.Mode oldMode = animator.getMode();
		animator.doStep();
		
		if (animator.inProgress()) {
			animator.draw(canvas);

			// Auto modes request another frame, so the animation advances one step per draw.
			if (animator.getMode().Auto) {
				postInvalidate();
			}
		} else {
			final PageIndex index = animator.getPageToScrollTo();
			switch (oldMode) {
			case AnimatedScrollingForward:
				lastPageIndex = index;
				// Posted, so the view hears the scroll finished only after this draw pass returns.
				handler.post(new Runnable() {
					public void run() {
						view.onScrollingFinished(index);
					}
				});
				ZLApplication.Instance().onRepaintFinished();
				// Rotates the cache toward the new page: true when the target was next, false
				// otherwise.
				myBitmapManager.shift(index == PageIndex.next);
				break;
			case AnimatedScrollingBackward:
				// The view stays on the current page.
				view.onScrollingFinished(PageIndex.current);
				if (index != lastPageIndex) {
					lastPageIndex = PageIndex.current;
				}
				break;
			}
			// The finished frame is drawn statically, then lastPageIndex goes back to current for
			// later draws.
			onDrawStatic(canvas, lastPageIndex);
			lastPageIndex = PageIndex.current;
		}
	}

	public void reset() {
		myBitmapManager.reset();
	}

	public void clearBitmap() {
		if (myBitmapManager != null) {
			myBitmapManager.clearBitmap();
		}
		if (myHeaderBitmap != null && !myHeaderBitmap.isRecycled()) {
			myHeaderBitmap.recycle();
		}
		if (myFooterBitmap != null && !myFooterBitmap.isRecycled()) {
			myFooterBitmap.recycle();
		}
		if (fnview != null) {
			fnview.clearFootnoteBitmap();
		}
	}

	public void repaint( int l, int t, int r, int b ) {
		// postInvalidate may be called from threads other than the UI thread.
		postInvalidate( l, t, r, b );
	}
	
	public void repaint() {
		postInvalidate();
	}

	/**
	 * The flag is read back through isRedrawHightlight.
	 */
	public void redrawHightlight() {
		myBitmapManager.redrawHightlight();
		isRedrawHightlight = true;
	}

	public void setRedrawHightlight(boolean isDraw) {
		isRedrawHightlight = isDraw;
	}

	public void startManualScrolling(int x, int y, Direction direction) {
		final AnimationProvider animator = getAnimationProvider();
		// The provider must be set up with the direction and size before scrolling starts.
		animator.setup(direction, getWidth(), getMainAreaHeight());
		animator.startManualScrolling(x, y);
	}

	/**
	 * Moves the drag only if the view can scroll to the page under the finger. A drag toward an
	 * unpurchased purchase page is dropped without the purchase prompt, which the animated
	 * variants show.
	 */
	public void scrollManuallyTo(int x, int y) {
		final ZLView view = ZLApplication.Instance().getCurrentView();
		FBView fbview = ((FBView) ZLApplication.Instance().getCurrentView());
		final AnimationProvider animator = getAnimationProvider();
		final PageIndex pageIndex = animator.getPageToScrollTo(x, y);
		if (view.canScroll(pageIndex)) {
			if (fbview.getPage(PageIndex.next).isPurchasePage
					&& EPUBReader.isPurchase == false
					&& pageIndex
							.toString()
							.equals(
									ZLView.PageIndex.next
											.toString())) {
				return;
			}
			animator.scrollTo(x, y);
			postInvalidate();
		}
	}

	/**
	 * Checks the purchase gate first. A target of current starts no animation and may only show
	 * the last-page message. This variant does not check canScroll.
	 */
	public void startAnimatedScrolling(PageIndex pageIndex, int x, int y, Direction direction, int speed) {
		FBView view = ((FBView) ZLApplication.Instance().getCurrentView());
		if (view.getPage(PageIndex.next).isPurchasePage
				&& !EPUBReader.isPurchase && pageIndex.equals(PageIndex.next)) {
			Purchase();
			return;
		}
		if (pageIndex == PageIndex.current) {
			if (view.getPage(PageIndex.current).isSpecialEnd) {
				(view.myReader).message_lastpage();
			}
			return;
		}
		final AnimationProvider animator = getAnimationProvider();
		animator.setup(direction, getWidth(), getMainAreaHeight());
		animator.startAnimatedScrolling(pageIndex, x, y, speed);

		if (animator.getMode().Auto) {
			postInvalidate();
		}
	}

	/**
	 * Closes every overlay first. If the view cannot scroll, or the target is current, nothing
	 * animates, and a request for next on a special end page shows the last-page message.
	 */
	public void startAnimatedScrolling(PageIndex pageIndex, Direction direction, int speed) {
		FBView view = ((FBView) ZLApplication.Instance().getCurrentView());
		view.hideAllView();
		if (pageIndex != PageIndex.current 
				&& view.canScroll(pageIndex)) {
			if (view.getPage(PageIndex.next).isPurchasePage
					&& !EPUBReader.isPurchase
					&& pageIndex.toString().equals(
							ZLView.PageIndex.next
									.toString())) {
				Purchase();
				return;
			}
			final AnimationProvider animator = getAnimationProvider();
			animator.setup(direction, getWidth(), getMainAreaHeight());
			animator.startAnimatedScrolling(pageIndex,null,null, speed);

			if (animator.getMode().Auto) {
				postInvalidate();
			}
			return;
			

		} 
		else if (view.getPage(PageIndex.current).isSpecialEnd
				&& pageIndex.toString().equals(PageIndex.next.toString())) {
			view.myReader.message_lastpage();
		}
	}
	/**
	 * Finishes a manual drag toward the page under the release point. When that page is not
	 * allowed, it prompts for purchase or shows the last-page message and terminates the
	 * animation, so the partial drag does not stay on screen.
	 */
	public void startAnimatedScrolling(int x, int y, int speed) {
		FBView view = ((FBView) ZLApplication.Instance().getCurrentView());
		final AnimationProvider animator = getAnimationProvider();
		final PageIndex pageIndex = animator.getPageToScrollTo(x, y);
		if (view.canScroll(pageIndex) && !(view.getPage(PageIndex.next).isPurchasePage
				&& !EPUBReader.isPurchase && pageIndex.toString().equals(
				ZLView.PageIndex.next.toString()))) {
			animator.startAnimatedScrolling(x, y, speed);
			postInvalidate();
		} else {
			if (view.getPage(PageIndex.next).isPurchasePage
					&& !EPUBReader.isPurchase) {
				Purchase();
			} else if (view.getPage(PageIndex.current).isSpecialEnd) {
				view.myReader.message_lastpage();
			}
			animator.terminate();
		}
	}
	public footnoteView getFootnote() {
		if (fnview != null) {
			return fnview;
		}
		return null;
	}
	/**
	 * Paints the footnote into a new bitmap on every frame, then draws it at the popup position.
	 */
	private void onDrawFootnote(Canvas canvas) {
		if(fnview != null && fnview.isVisable()){
			drawFootnote();
			canvas.drawBitmap(fnview.getFootnoteBitmap(),fnview.getX(), fnview.getY(),myPaint);
		}
	}
	
	/**
	 * Only marks the popup visible and does not invalidate. It is painted on the next onDraw, and
	 * geometry must come from resetContentSize.
	 */
	public void showFootnote() {
		if (fnview == null) {
			fnview = new footnoteView();
		}
		if (!fnview.isVisable()) {
			Log.e("debug_footnote","showFootnote:");
			fnview.isVisable(true);

		}
	}
	public void hideFootnote() {
		if (fnview != null && fnview.isVisable()) {
			Log.e("debug_footnote","hideFootnote:");
			fnview.isVisable(false);
			// Resets the page cache and repaints, so the page is drawn again without the popup.
			reset();
			repaint();
		}
	}
	/**
	 * Paints the view's footnote page into a new bitmap of the popup's width and height, with no
	 * scroll bar space.
	 */
	public void drawFootnote() {
		if (fnview != null && fnview.isVisable()) {
			if (fnview == null) {
				fnview = new footnoteView();
			}
			final ZLView view = ZLApplication.Instance().getCurrentView();
			if (view == null) {
				return;
			}
			
			ZLAndroidPaintContext context = new ZLAndroidPaintContext(getContext(), 
				new Canvas(fnview.getFootnoteBitmapNew()), fnview.getWidth(),fnview.getHeight(), 0);
			view.paint(context,PageIndex.footnote,false);
		}
	}
	/**
	 * Paints one page into the given bitmap at the view's width and main-area height, leaving room
	 * for the scroll bar when it is shown.
	 */
	void drawOnBitmap(Bitmap bitmap, PageIndex index) {
		final ZLView view = ZLApplication.Instance().getCurrentView();
		if (view == null) {
			return;
		}

		final ZLAndroidPaintContext context;

		int scrollBarWidth = 0;

		if (view.isScrollbarShown())
			scrollBarWidth = getVerticalScrollbarWidth();

		context = new ZLAndroidPaintContext(getContext(), 
				new Canvas(bitmap), getWidth(),getMainAreaHeight(), scrollBarWidth);
		
 
		// The header and footer are added only when paint returns true.
		boolean needShowImageSlider = view.paint(context,index,false);
		if (needShowImageSlider) {
			drawHeader(new Canvas(bitmap), index);
			drawFooter(new Canvas(bitmap), index);
		}
		
	}
	
	/**
	 * Repaints just the footer onto the cached bitmap for that page.
	 */
	public void updateFooter(PageIndex index) {
		ZLView view = ZLApplication.Instance().getCurrentView();
		drawFooter(new Canvas(myBitmapManager.getBitmap(index)),index);
	}
	
	public void preDraw(PageIndex index){
		Bitmap b = myBitmapManager.getBitmap(index);
	}

	/**
	 * Builds a new ARGB_4444 header bitmap on each call, paints the view's header area into it and
	 * draws it 5 px below the top. It returns early when the view has no header.
	 */
	private void drawHeader(Canvas canvas, PageIndex index) { 
		final ZLView view = ZLApplication.Instance().getCurrentView();
		final ZLView.HeaderArea headerArea = view.getHeaderArea();
		myHeaderBitmap = null;
		if (headerArea == null) {
			myHeaderBitmap = null;
			return;
		}

		if (myHeaderBitmap != null) {
			if ((myHeaderBitmap.getWidth() != getWidth()) || (myHeaderBitmap.getHeight() != headerArea.getHeight())) {
				myHeaderBitmap = null;
			}
		}

		if (myHeaderBitmap == null) {
			myHeaderBitmap = Bitmap.createBitmap(getWidth(), headerArea.getHeight(), Bitmap.Config.ARGB_4444);
		}
		int scrollBarWidth = 0;
		
		if (view.isScrollbarShown()) {
			scrollBarWidth = getVerticalScrollbarWidth();
		}
		
		final ZLAndroidPaintContext context = new ZLAndroidPaintContext(getContext(), 
			new Canvas(myHeaderBitmap), getWidth(), headerArea.getHeight(), scrollBarWidth);
		headerArea.paint(context, index);
		Paint p = new Paint(0);
		canvas.drawBitmap(myHeaderBitmap, 0, (float)5, p);
	}
	
	public boolean isRedrawHightlight(){
		return isRedrawHightlight;
	}
	
	/**
	 * Recycles the previous footer bitmap before anything else, so a view without a footer leaves
	 * none. Example: view height 1920 and footer 60 put the footer at y = 1920-60-5 = 1855.
	 */
	private void drawFooter(Canvas canvas, PageIndex index) {
		final ZLView view = ZLApplication.Instance().getCurrentView();
		final ZLView.FooterArea footerArea = view.getFooterArea();
		
		if (myFooterBitmap != null) {
			myFooterBitmap.recycle();
			myFooterBitmap = null;
		}

		if (footerArea == null) {
			return;
		}
		myFooterBitmap = Bitmap.createBitmap(getWidth(), footerArea.getHeight(), Bitmap.Config.ARGB_4444);
		int scrollBarWidth = 0;
		if (view.isScrollbarShown()) {
			scrollBarWidth = getVerticalScrollbarWidth();
		}
		final ZLAndroidPaintContext context = new ZLAndroidPaintContext(getContext(), new Canvas(myFooterBitmap), getWidth(), footerArea.getHeight(), scrollBarWidth);
		footerArea.paint(context, index);
		Paint p = new Paint(0);
		canvas.drawBitmap(myFooterBitmap, 0, getHeight() - footerArea.getHeight() - 5, p);

	}

	private void onDrawStatic(Canvas canvas, PageIndex index) {
		// Sizes the cache before fetching, so the bitmap matches the current view size.
		myBitmapManager.setSize(getWidth(), getMainAreaHeight());
		
		canvas.drawBitmap(myBitmapManager.getBitmap(PageIndex.current), 0, 0, myPaint);
		if(hitElement != null &&index==PageIndex.current){
	    	// The slider draws into the cached bitmap after it was drawn to the canvas, so its
	    	// frame appears on the next draw. The slider is kept while it animates or a finger is
	    	// down.
	    	hitElement.drawImage(new Canvas(myBitmapManager.getBitmap(PageIndex.current)));
	    	if(!hitElement.isAnimation() && !isTouch){
	    		hitElement = null;
	    	}
		}   
	}
	
	/**
	 * A trackball press acts like the D-pad centre key. Motion is scaled by 10 before it goes to
	 * the view.
	 */
	public boolean onTrackballEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
		} else {
			ZLApplication.Instance().getCurrentView().onTrackballRotated((int) (10 * event.getX()), (int) (10 * event.getY()));
		}
		return true;
	}

	/**
	 * Runs when no second tap arrived within the double-tap timeout, delivers the single tap and
	 * clears the pending state.
	 */
	private class ShortClickRunnable implements Runnable {
		public void run() {
			ZLApplication.Instance().getCurrentView().onFingerSingleTap(myPressedX, myPressedY);
			myPendingPress = false;
			myPendingShortClickRunnable = null;
		}
	}

	/**
	 * Skipped when EReaderVer equals the fixed value checked here. performLongClick calls
	 * onLongClick, and myLongClickPerformed is set only if that returns true.
	 */
	private class LongClickRunnable implements Runnable {
		public void run() {
			if(EPUBReader.EReaderVer.equals("JinYong")) return;
			if (performLongClick()) {
				myLongClickPerformed = true;
			}
		}
	}
	
	/**
	 * The delay is twice the system long-press timeout, for example 1000 ms with a 500 ms timeout.
	 * myPendingPress is cleared here, so the caller sets it after this call.
	 */
	private void postLongClickRunnable() {
		myLongClickPerformed = false;
		myPendingPress = false;
		if (myPendingLongClickRunnable == null) {
			myPendingLongClickRunnable = new LongClickRunnable();
		}
		postDelayed(myPendingLongClickRunnable, 2 * ViewConfiguration.getLongPressTimeout());
	}
	
	public boolean isLongPress() {
		return myLongClickPerformed;
	}
	
	public void clearCache() {
	}

	public void releaseImageSlider() {
		if (hitElement != null) {
			hitElement.drawImage(new Canvas(myBitmapManager.getBitmap(PageIndex.current)));
		}
	}

	public void changeImageSliderPosition(int pos) {
		if(hitElement != null){
	        hitElement.updateIndex(pos);
	        hitElement.perpareFirstFrame = true;
	        hitElement.repaint();
		}
	}
	 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		try{
			if(hitElement != null &&
					hitElement.onTouchEvent(event, ViewConfiguration.get(getContext()).getScaledTouchSlop(), this)){
					return true;
			}
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			final FBView view = ((FBView) ZLApplication.Instance().getCurrentView());
			boolean v = view.onTouchEvent(event);
			
			// On the first event the view consumes, pending taps and long presses are cancelled,
			// so they do not fire alongside the view's own handling.
			if(v && !preTouch){
				preTouch = true;
				if (myPendingShortClickRunnable != null) {
					removeCallbacks(myPendingShortClickRunnable);
					myPendingShortClickRunnable = null;
					myPendingDoubleTap = false;
				}
				if (myPendingLongClickRunnable != null) {
					removeCallbacks(myPendingLongClickRunnable);
					myPendingLongClickRunnable = null;
				}
				return true;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isTouch = true;
				if(!preTouch) {
					x1 = event.getX();
					y1 = event.getY();

					// A down while a single tap is still pending is the second tap of a double
					// tap.
					if (myPendingShortClickRunnable != null) {
						removeCallbacks(myPendingShortClickRunnable);
						myPendingShortClickRunnable = null;
						myPendingDoubleTap = true;
					} else {
						postLongClickRunnable();
						myPendingPress = true;
					}
					myPressedX = x;
					myPressedY = y;

					hitElement = view.onPress(x, y);
					if(hitElement != null){
						hitElement.onTouchEvent(event, ViewConfiguration.get(getContext()).getScaledTouchSlop(), this);
					}
					
				}
				break;
			case MotionEvent.ACTION_UP:
				if(preTouch == false){
					x2 = event.getX();
					y2 = event.getY();
	
					if (myPendingDoubleTap) {
						view.onFingerDoubleTap(x, y);
					} else if (myLongClickPerformed) {
						myLongClickPerformed = false;
						if (!view.onFingerReleaseAfterLongPress(x, y)) {
							hideFootnote();
						}
						
					} else {
						if (myPendingLongClickRunnable != null) {
							removeCallbacks(myPendingLongClickRunnable);
							myPendingLongClickRunnable = null;
						}
						if (myPendingPress) {
							if (view.isDoubleTapSupported()) {
								
									if (myPendingShortClickRunnable == null) {
										myPendingShortClickRunnable = new ShortClickRunnable();
									}
									// The single tap is delayed, so a second down within the
									// double-tap timeout can cancel it.
									postDelayed(myPendingShortClickRunnable, ViewConfiguration.getDoubleTapTimeout());
								
							} else {
								if (!view.onFingerSingleTap(x, y)) {
									hideFootnote();
								}
							}
						} else {
								view.onFingerRelease(x, y);
						}
					}
					myPendingDoubleTap = false;
					myPendingPress = false;
					x1 = x2 = y1 = y2 = (float)0;
					
					// Restarts the keep-screen-on timer from the stored setting, default "60".
					EPUBReader.startKeepScreenOn(SharedPref.readData("is_screen_lock_text", "60"));
				}
				// Cleared on every up, so the next gesture starts fresh.
				preTouch = false;
				isTouch = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!preTouch) {
					// Twice the scaled touch slop, for example 48 px when the slop is 24.
					final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2;
					final boolean isAMove = Math.abs(myPressedX - x) > slop || Math.abs(myPressedY - y) > slop;
					if (isAMove) {
						myPendingDoubleTap = false;
					}
					if (myLongClickPerformed) {
						if (isAMove) {
							view.onFingerMoveAfterLongPress(x, y);
						}
					} else {
						if (myPendingPress) {
							if (isAMove) {
								// a mostly vertical drag near the press position adjusts brightness
								if (Math.abs(myPressedY - y) > slop && Math.abs(myPressedY - y) > Math.abs(myPressedX - x)
										&& Math.abs(myPressedX - x) < 30) {
									// Example: a 100 px vertical and 10 px horizontal move passes
									// all three tests.
									view.enableBrightnessAdjustmentInProgress(y, x);
								}
								if (myPendingShortClickRunnable != null) {
									removeCallbacks(myPendingShortClickRunnable);
									myPendingShortClickRunnable = null;
								}
								if (myPendingLongClickRunnable != null) {
									removeCallbacks(myPendingLongClickRunnable);
								}
								// The press is reported only once movement passes the slop, then
								// followed by move events.
								view.onFingerPress(x, y);
								myPendingPress = false;
							}
						}
						if (!myPendingPress && isAMove) {
							view.onFingerMove(x, y);
						}
					}
				}
				break;
			}
		}catch(Exception e){
			Log.d("Touch Error","Err:: " + e);
			isTouch = false;
		}

		return true;
	}

	public boolean onLongClick(View v) {
		// Consumed without action while the view owns the gesture.
		if (preTouch) {
			return true;
		}
		final ZLView view = ZLApplication.Instance().getCurrentView();
		return view.onFingerLongPress(myPressedX, myPressedY);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isTouch) {
			return true;
		}
		
		if(hitElement != null && hitElement.isAnimation()){
			return true;
		}

		
		ZLApplication application = ZLApplication.Instance();
		ZLKeyBindings bindings = application.keyBindings();
		
		
		SharedPreferences shared_pre =  PreferenceManager.getDefaultSharedPreferences(mContext);
		
		int vol = shared_pre.getInt("setting_volume_flip", 1);
		
		if(keyCode==KeyEvent.KEYCODE_VOLUME_UP && vol== 1){
			startAnimatedScrolling(ZLView.PageIndex.previous,
					ZLView.Direction.rightToLeft, 4);
			return true;
		}
		if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN && vol== 1){
			startAnimatedScrolling(ZLView.PageIndex.next,
					ZLView.Direction.rightToLeft, 4);
			return true;
		}
		
		if (bindings.hasBinding(keyCode, true) || bindings.hasBinding(keyCode, false)) {
			if (myKeyUnderTracking != -1) {
				if (myKeyUnderTracking == keyCode) {
					return true;
				} else {
					myKeyUnderTracking = -1;
				}
			}
			if (bindings.hasBinding(keyCode, true)) {
				myKeyUnderTracking = keyCode;
				myTrackingStartTime = System.currentTimeMillis();
				return true;
			}
			// Keys with only a short binding run at once.
			return application.runActionByKey(keyCode, false);
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (myKeyUnderTracking != -1) {
			if ( myKeyUnderTracking == keyCode) {
				// Held longer than the long-press timeout counts as a long press, for example more
				// than 500 ms.
				final boolean longPress = System.currentTimeMillis() > myTrackingStartTime + ViewConfiguration.getLongPressTimeout();
				ZLApplication.Instance().runActionByKey(keyCode, longPress);
			}
			myKeyUnderTracking = -1;
			return true;
		}
		
		ZLKeyBindings bindings = ZLApplication.Instance().keyBindings();
		return bindings.hasBinding(keyCode, false) || bindings.hasBinding(keyCode, true);
	}

	@Override
	protected int computeVerticalScrollExtent() {
		final ZLView view = ZLApplication.Instance().getCurrentView();
		if (!view.isScrollbarShown()) {
			return 0;
		} else {
			final AnimationProvider animator = getAnimationProvider();
			if (animator.inProgress()) {
				final int from = view.getScrollbarThumbLength(PageIndex.current);
				final int to = view.getScrollbarThumbLength(animator.getPageToScrollTo());
				final int percent = animator.getScrolledPercent();
				// Interpolates the thumb length during a turn: from 100 to 140 at 25% gives
				// (7500+3500)/100 = 110.
				return (from * (100 - percent) + to * percent) / 100;
			} else {
				return view.getScrollbarThumbLength(PageIndex.current);
			}
		}
	}

	@Override
	protected int computeVerticalScrollOffset() {
		final ZLView view = ZLApplication.Instance().getCurrentView();
		if (!view.isScrollbarShown()) {
			return 0;
		} else {
			final AnimationProvider animator = getAnimationProvider();
			if (animator.inProgress()) {
				final int from = view.getScrollbarThumbPosition(PageIndex.current);
				final int to = view.getScrollbarThumbPosition(animator.getPageToScrollTo());
				final int percent = animator.getScrolledPercent();
				// Same interpolation for the thumb position, weighted by the scrolled percent.
				return (from * (100 - percent) + to * percent) / 100;
			} else {
				return view.getScrollbarThumbPosition(PageIndex.current);
			}
		}
	}

	@Override
	protected int computeVerticalScrollRange() {
		final ZLView view = ZLApplication.Instance().getCurrentView();
		if (!view.isScrollbarShown()) {
			return 0;
		} else {
			return view.getScrollbarFullSize();
		}
	}
	/**
	 * Returns the height recorded by onSizeChanged. It is used as the height for page bitmaps and
	 * animations.
	 */
	public int getMainAreaHeight(){
		final ZLView.FooterArea footerArea = ZLApplication.Instance().getCurrentView().getFooterArea();
		return deviceHeight;
	}
	
	/**
	 * Hands off to the reader activity's purchase flow through its static context.
	 */
	private void Purchase(){
		EPUBReader.context.tryPurchaseBook();
	}
}
