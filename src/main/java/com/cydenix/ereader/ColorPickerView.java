/*
 * Implements a two-part colour picker view: a panel drawn from a lazily built bitmap, with hue
 * running left to right and a white-to-black wash running top to bottom, and below it a bar that
 * shades from white through the colour picked on the panel to black. The panel holds two markers,
 * one for each entry of types ("bg" and "txt"). Touching a marker makes its type current, and the
 * bar slider position is kept separately per type. onMeasure must run before drawing or touch
 * handling, because it sets mWidth, restores the saved marker and slider positions through
 * SharedPref and seeds the bar colour. Each drag clamps the point, saves it and tells the
 * OnColorChangedListener the type, the bar colour under the slider and the panel colour.
 */
package com.cydenix.ereader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cydenix.ereader.libs.SharedPref;

public class ColorPickerView extends View {


	/**
	 * Pressed, normal and disabled images of the "bg" marker. init scales each to a square twice
	 * the bar height.
	 */
	private Bitmap mLeftBitmap;
	private Bitmap mLeftBitmap2;
	private Bitmap mLeftBitmap3;
	/**
	 * Half the scaled marker width. It centres the marker image on its point and is the half-side
	 * of the square hit area tested in inLeftPanel.
	 */
	private float mLeftBitmapRadius;
	private PointF mLeftSelectPoint;
	
	/**
	 * Same three images for the "txt" marker, scaled to the same square size.
	 */
	private Bitmap mLeft2Bitmap;
	private Bitmap mLeft2Bitmap2;
	private Bitmap mLeft2Bitmap3;
	private float mLeft2BitmapRadius;
	private PointF mLeft2SelectPoint;
	
	/**
	 * Decoded without scaling. Its raw width and height set the slider offsets computed in init.
	 */
	private Bitmap mRightBitmap;
	private Bitmap mRightBitmap2;
	private PointF mRightSelectPoint;
	/**
	 * Subtracted from the default slider x and from the right-hand slider clamp in proofRight.
	 */
	private float mRightBitmapQuarterWidth;
	private float mRightBitmapHalfHeight;

	
	/**
	 * Cached panel bitmap. getGradual builds it on the first call and returns the same object
	 * afterwards.
	 */
	private Bitmap mGradualChangeBitmap;
	private Paint mRightPaint;
	private Paint mBitmapPaint;
	private Paint borderPaint;
	/**
	 * Three stops for the bar: white, the colour picked on the panel, then black. Slot 1 stays 0
	 * until onMeasure copies mRightPaint's colour into it.
	 */
	private int[] mRightColors;
	private int mWidth;
	private int mHeight;


	private String[] types;
	private String type;
	private PointF currentPoint;

	private int LEFT_WIDTH;
	private int RIGHT_WIDTH;
	private  int color_pricker_magrin_left_right ; 
	private  int color_pricker_height ; 
	private  int color_pricker_bar_magrin_top; 
	private  int color_pricker_bar_magrin_bottom; 
	private  int color_pricker_bar_height; 
	/**
	 * Set on ACTION_DOWN. They decide whether the following moves drag the slider or a marker,
	 * until ACTION_UP.
	 */
	private boolean downInLeft=false;
 	private boolean downInLeft2 = false;
	private boolean downInRight = false;

	/**
	 * True only while a marker is being dragged. onDraw then shows that marker's pressed image.
	 */
	private boolean mLeftMove = false, mLeft2Move = false, mRightMove = false;

	/**
	 * Integer.MAX_VALUE marks that no colour has been reported yet, so the first move always
	 * notifies the listener.
	 */
	private int mCallBackColor = Integer.MAX_VALUE;
	private OnColorChangedListener mChangedListener;
	
	/**
	 * Appended to the type to form the slider's storage key, for example "bg" + this for the "bg"
	 * slider.
	 */
	private static final String RIGHT_COLOR ="right_color";
	
	/**
	 * Divides by the display density and rounds half up. For example, 45 px at density 2 gives
	 * 22.5 + 0.5, truncated to 23.
	 */
	int px2dip(Context context, float pxValue) {    
	    final float scale = context.getResources().getDisplayMetrics().density;    
	    return (int) (pxValue / scale + 0.5f);    
	    }  
	
	public ColorPickerView(Context context) {
		this(context, null);
	}

	/**
	 * Reads the dimension resources before init, because init sizes the marker bitmaps and the
	 * placeholder points from them.
	 */
	public ColorPickerView(Context context , AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        Resources rs = mContext.getResources();
        color_pricker_magrin_left_right = (int) rs.getDimension(R.dimen.color_pricker_magrin_left_right);
        color_pricker_height = (int) rs.getDimension(R.dimen.color_pricker_height);
        color_pricker_bar_magrin_top = (int) rs.getDimension(R.dimen.color_pricker_bar_magrin_top);
        color_pricker_bar_magrin_bottom = (int) rs.getDimension(R.dimen.color_pricker_bar_magrin_bottom);
        color_pricker_bar_height = (int) rs.getDimension(R.dimen.color_pricker_bar_height);
        init();
        
    }
	
	public void setOnColorChangedListenner(OnColorChangedListener l) {
		mChangedListener = l;
	}

	/**
	 * mWidth is still 0 here, so the points created below are placeholders. onMeasure replaces
	 * them with restored positions.
	 */
	private void init() {

	    types = new String[] { "bg", "txt" };
		mRightPaint = new Paint();
		mRightPaint.setStyle(Paint.Style.FILL);
		mRightPaint.setStrokeWidth(1);

		borderPaint = new Paint();
		borderPaint.setColor(0xFFFFFFFF);
		borderPaint.setStrokeWidth(2);

		mRightColors = new int[3];
		mRightColors[0] = 0xFFFFFFFF;
		mRightColors[2] = 0xFF000000;

		mBitmapPaint = new Paint();

		// Marker side length. For example, a 20 px bar gives 40 px marker images and a radius of
		// 20.
		int height=color_pricker_bar_height*2;
		mLeftBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.custom_colour_press);
		mLeftBitmap = Bitmap.createScaledBitmap(mLeftBitmap, height, height, true);
		mLeftBitmap2 = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.custom_colour_normal);
		mLeftBitmap2 = Bitmap.createScaledBitmap(mLeftBitmap2, height, height, true);
		mLeftBitmap3 = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.custom_colour_disable);
		mLeftBitmap3 = Bitmap.createScaledBitmap(mLeftBitmap3, height, height, true);
		mLeftBitmapRadius = (float) (mLeftBitmap.getWidth() / 2);
		mLeftSelectPoint = new PointF(color_pricker_height/2, color_pricker_height/2);
		
		
		mLeft2Bitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.custom_font_press);
		mLeft2Bitmap = Bitmap.createScaledBitmap(mLeft2Bitmap, height, height, true);
		mLeft2Bitmap2 = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.custom_font_normal);
		mLeft2Bitmap2 = Bitmap.createScaledBitmap(mLeft2Bitmap2, height, height, true);
		mLeft2Bitmap3 = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.custom_font_disable);
		mLeft2Bitmap3 = Bitmap.createScaledBitmap(mLeft2Bitmap3, height, height, true);
		// Taken from mLeftBitmap. Both marker sets are scaled to the same size, so the two radii
		// are equal.
		mLeft2BitmapRadius = (float) (mLeftBitmap.getWidth() / 2);
		mLeft2SelectPoint = new PointF(color_pricker_height/2, color_pricker_height/2);
		
		mRightBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.custom_font_press);
		mRightBitmap2 = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.custom_font_normal);
		
		// Integer division happens before the cast. A 61 px tall image gives 30, and a 90 px wide
		// image gives a quarter width of 22.
		mRightBitmapHalfHeight = (float) (mRightBitmap.getHeight() / 2 );
		mRightBitmapQuarterWidth = (float) (mRightBitmap.getWidth() / 4);
		// Default slider point, pulled left of the bar edge by a quarter of the image width.
		mRightSelectPoint = new PointF(color_pricker_magrin_left_right - mRightBitmapQuarterWidth,
				color_pricker_magrin_left_right);
		RIGHT_WIDTH = mRightBitmap.getWidth()/2;

		
		// currentPoint refers to the same object as a select point, not a copy. proofLeft moves
		// whichever point it refers to, and reStoreLeftPosition replaces both point objects with
		// new ones and points currentPoint at the new one of the current type.
		currentPoint = mLeft2SelectPoint;
		// type starts as "bg" while currentPoint refers to the "txt" point. reStoreLeftPosition in
		// onMeasure aligns currentPoint with the type.
		type = types[0];

		
	}

	/**
	 * Parses a stored "x,y,width" string and expects at least three comma-separated numbers. x is
	 * rescaled by the ratio of the current drawable width to the saved width, and y and width are
	 * returned unchanged. For example, "200,50,400" read back when the width is 600 gives x = 200
	 * * 600 / 400 = 300.
	 */
	private Float[] arrayToFloat(String str ){
		String storeStr[] = str.split(",");
		Float rtn[] = new Float[3];
		rtn[0] = Float.valueOf(storeStr[0])*( (float) (mWidth - color_pricker_magrin_left_right *2) / (Float.valueOf(storeStr[2])) );
		rtn[1] = Float.valueOf(storeStr[1]);
		rtn[2] = Float.valueOf(storeStr[2]);
		return rtn;
	}
	
	/**
	 * Joins three floats as "x,y,width", the format arrayToFloat reads.
	 */
	private String floatToArray(Float [] rtn){
		String str ="";
		str += Float.toString(rtn[0])+",";
		str += Float.toString(rtn[1])+",";
		str += Float.toString(rtn[2]);
		return str;
	}

	@Override
	protected void onDraw(Canvas canvas) { 
		// White rectangle 2 px larger than the panel on each side, which shows as a border around
		// the bitmap drawn next.
		canvas.drawRect(color_pricker_magrin_left_right -2, 0,
				mWidth - color_pricker_magrin_left_right +2,
				color_pricker_height+2, borderPaint);
		mBitmapPaint.setStrokeWidth(0);
		// The cached bitmap is scaled into the panel rectangle, which lies between the side
		// margins.
		canvas.drawBitmap(getGradual(), null, new Rect(color_pricker_magrin_left_right, 0,
				mWidth - color_pricker_magrin_left_right, color_pricker_height), mBitmapPaint);

		// Refreshes the middle stop from the picked colour before the shader is rebuilt, so the
		// bar follows the latest panel pick.
		mRightColors[1] = mRightPaint.getColor();
		LinearGradient linearGradient = new LinearGradient(
				0, 
				mWidth - color_pricker_magrin_left_right,
				mWidth  - color_pricker_magrin_left_right, 
				color_pricker_height,
				mRightColors, null, Shader.TileMode.MIRROR);
		canvas.drawRect(new Rect(color_pricker_magrin_left_right-2, color_pricker_height+color_pricker_bar_magrin_top-2,
				mWidth - color_pricker_magrin_left_right+2, 
				color_pricker_height+color_pricker_bar_magrin_top+color_pricker_bar_height+2),borderPaint);
		mRightPaint.setShader(linearGradient);
		canvas.drawRect(new Rect(color_pricker_magrin_left_right, color_pricker_height+color_pricker_bar_magrin_top,
				mWidth - color_pricker_magrin_left_right, 
				color_pricker_height+color_pricker_bar_magrin_top+color_pricker_bar_height),mRightPaint);

		// A marker shows its pressed image while dragged. When idle, the "bg" marker shows its
		// disabled image when the type is "txt", and the normal image otherwise.
		if(mLeftMove){
			canvas.drawBitmap(mLeftBitmap, mLeftSelectPoint.x-mLeftBitmapRadius,
					mLeftSelectPoint.y-mLeftBitmapRadius,
					mBitmapPaint);
		}else{
			if(type.equals(types[1])){
				canvas.drawBitmap(mLeftBitmap3, mLeftSelectPoint.x-mLeftBitmapRadius,
						mLeftSelectPoint.y-mLeftBitmapRadius,
						mBitmapPaint);
			}else{
				canvas.drawBitmap(mLeftBitmap2, mLeftSelectPoint.x-mLeftBitmapRadius,
						mLeftSelectPoint.y-mLeftBitmapRadius,
						mBitmapPaint);
			}
		}
		// Mirror of the rule above: the "txt" marker is shown disabled while the type is "bg".
		if(mLeft2Move){
			canvas.drawBitmap(mLeft2Bitmap, mLeft2SelectPoint.x-mLeft2BitmapRadius,
					mLeft2SelectPoint.y-mLeft2BitmapRadius,
					mBitmapPaint);
		}else{
			if(type.equals(types[0])){
				canvas.drawBitmap(mLeft2Bitmap3, mLeft2SelectPoint.x-mLeft2BitmapRadius,
						mLeft2SelectPoint.y-mLeft2BitmapRadius,
						mBitmapPaint);
			}else{
				canvas.drawBitmap(mLeft2Bitmap2, mLeft2SelectPoint.x-mLeft2BitmapRadius,
						mLeft2SelectPoint.y-mLeft2BitmapRadius,
						mBitmapPaint);
			}
		}
		
			 // The slider icon reuses the current type's normal marker image. Its y is fixed
			 // relative to the bar bottom rather than taken from mRightSelectPoint.y. For example,
			 // a half height of 30 lifts it 20 px above the bar's bottom edge.
			 if (type.equals(types[0])){
				 canvas.drawBitmap(mLeftBitmap2, mRightSelectPoint.x, 
						 color_pricker_height+color_pricker_bar_magrin_top+color_pricker_bar_height- (int)(mRightBitmapHalfHeight/1.5),
						 mBitmapPaint);
				}
			 else if(type.equals(types[1])){
				 canvas.drawBitmap(mLeft2Bitmap2, mRightSelectPoint.x, 
						 color_pricker_height+color_pricker_bar_magrin_top+color_pricker_bar_height- (int)(mRightBitmapHalfHeight/1.5),
						 mBitmapPaint);
			 }
		
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		boolean isSet = false;
		if (widthMode == MeasureSpec.EXACTLY) {
			mWidth = widthSize;
		} else {
			mWidth = 480;
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			mHeight = heightSize;
			isSet = true;
		}

		if (!isSet) {
			mHeight = 350;

		}
		
		LEFT_WIDTH = mWidth - color_pricker_magrin_left_right*3 -RIGHT_WIDTH;
		
		// These run only after mWidth is known, because arrayToFloat rescales the saved x values
		// by the current width.
		reStoreRightPosition();
		reStoreLeftPosition();
		
		 // Subtracting the margin turns view coordinates into panel-bitmap coordinates. This first
		 // call also builds the cached bitmap at the size given by this mWidth.
		 mRightPaint.setColor(getLeftColor(currentPoint.x-color_pricker_magrin_left_right, 
				 currentPoint.y-color_pricker_magrin_left_right));

		mRightColors[1] = mRightPaint.getColor();
		
		 LinearGradient linearGradient = 
		 new LinearGradient(
		 0,
		 mWidth - color_pricker_magrin_left_right,
		 mWidth - color_pricker_magrin_left_right,
		 color_pricker_height,
		 mRightColors, null,
		 Shader.TileMode.MIRROR);
		 mRightPaint.setShader(linearGradient);
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The ACTION_DOWN flags decide what a whole gesture edits.
		float touchX = event.getX();
		float touchY = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downInLeft = inLeftPanel(touchX, touchY);
			downInRight = inRightPanel(touchX, touchY);
			// falls through to handle the touch point like a move
		case MotionEvent.ACTION_MOVE:
			// The bar is checked first. Otherwise the current marker is moved and the bar's middle
			// colour is taken from the panel pixel under it.
			if (downInRight) {
				mRightMove = true;
				proofRight(touchX, touchY);
			}
              else if (downInLeft) {
				proofLeft(currentPoint , touchX, touchY);
					mRightPaint.setColor(getLeftColor(currentPoint.x-color_pricker_magrin_left_right  ,
							currentPoint.y-color_pricker_magrin_left_right));
			}
			
			invalidate();

			// Bar colour under the slider, with x measured from the bar's left edge.
			int touchColor = getRightColor(mRightSelectPoint.x- color_pricker_magrin_left_right);
			
			// During a drag the listener hears only about colour changes. Repeated moves over the
			// same colour are not reported.
			if (mCallBackColor == Integer.MAX_VALUE || mCallBackColor != touchColor) {
				mCallBackColor = touchColor;
				if (mChangedListener != null) { 
					// The last argument is the slider's y as a fraction. For example, y = 120 with
					// a margin of 20 and a height of 350 gives 100 / 310, about 0.32.
					mChangedListener.onColorChanged(type, mCallBackColor  , mRightPaint.getColor()  ,(float)(mRightSelectPoint.y - color_pricker_magrin_left_right) / (mHeight-color_pricker_magrin_left_right*2));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only the first set flag is cleared. The move flags are all reset below.
			if(downInLeft){
				downInLeft = false;
			}
			else if(downInLeft2){
				downInLeft2 = false;
			}
			else if(downInRight){
				downInRight = false;
			}
			
			mLeftMove = false;
			mLeft2Move = false;
			mRightMove = false;
			invalidate();
			// Lifting the finger always notifies, even when the colour did not change.
			if (mChangedListener != null) {
				mChangedListener.onColorChanged(type,getRightColor(mRightSelectPoint.x- color_pricker_magrin_left_right),
						 mRightPaint.getColor(),
						 (float)(mRightSelectPoint.y - color_pricker_magrin_left_right) / (mHeight-color_pricker_magrin_left_right*2));
				
			}
			break;
		}

		// Returning true for every event keeps the move and up events of the gesture coming to
		// this view.
		return true;
	}
	
    @Override  
    protected void onDetachedFromWindow(){  
            if(mGradualChangeBitmap!=null && !mGradualChangeBitmap.isRecycled()){  
            	mGradualChangeBitmap.recycle();  
            }  
            
            if(mLeftBitmap!=null && !mLeftBitmap.isRecycled()){  
            	mLeftBitmap.recycle();  
            }  
            
            if(mLeftBitmap2!=null && !mLeftBitmap2.isRecycled()){  
            	mLeftBitmap2.recycle();  
            }  
            
            if(mLeftBitmap3!=null && !mLeftBitmap3.isRecycled()){  
            	mLeftBitmap3.recycle(); 
            }  
            
            if(mLeft2Bitmap!=null && !mLeft2Bitmap.isRecycled()){  
            	mLeft2Bitmap.recycle();  
            }  
            
            if(mLeft2Bitmap2!=null && !mLeft2Bitmap2.isRecycled()){  
            	mLeft2Bitmap2.recycle();  
            }  
            
            if(mLeft2Bitmap3!=null && !mLeft2Bitmap3.isRecycled()){  
            	mLeft2Bitmap3.recycle(); 
            }  
            
            if(mRightBitmap!=null && !mRightBitmap.isRecycled()){  
            	mRightBitmap.recycle();  
            }  
            
            if(mRightBitmap2!=null && !mRightBitmap2.isRecycled()){  
            	mRightBitmap2.recycle();  
            }  
            
            super.onDetachedFromWindow();  
    }  

	/**
	 * Builds the panel bitmap once, on the first call, using the mWidth at that moment. Later
	 * width changes do not rebuild it.
	 */
	private Bitmap getGradual() {
		if (mGradualChangeBitmap == null) {
			Paint paint = new Paint();
			paint.setStrokeWidth(1);
			mGradualChangeBitmap = Bitmap.createBitmap(mWidth - color_pricker_magrin_left_right,
					color_pricker_height - color_pricker_magrin_left_right , Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(mGradualChangeBitmap);
			// Also overwrites LEFT_WIDTH with the bitmap width.
			int width = LEFT_WIDTH = mGradualChangeBitmap.getWidth();
			int height = mGradualChangeBitmap.getHeight();

			// Hue stops spread evenly across the width, from red through yellow, green, cyan and
			// blue to magenta.
			int[] colors = new int[] { 0xFFFF0000, 0xFFFFFF00,
					0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF };
			LinearGradient linearGradient = new LinearGradient(0, height / 2,
					width, height / 2, colors, null, Shader.TileMode.REPEAT);
			LinearGradient linearGradient2 = new LinearGradient(width / 2, 0,
					width / 2, height, 0xFFFFFFFF, 0xFF000000,
					Shader.TileMode.CLAMP);
			// SCREEN blending with the vertical white-to-black gradient turns the top row white
			// and leaves the pure hues along the bottom row.
			ComposeShader shader = new ComposeShader(linearGradient,
					linearGradient2, PorterDuff.Mode.SCREEN);
			paint.setShader(shader);
			canvas.drawRect(0, 0, width, height, paint);
		}
		return mGradualChangeBitmap;
	}
	

	
	/**
	 * Accepts touches inside the panel, with half a margin of slack at the sides. A touch on the
	 * "bg" marker's square wins over the "txt" marker where the two overlap. A touch inside the
	 * panel that hits neither marker keeps the current type and point, so the drag moves the
	 * current marker to the finger.
	 */
	private boolean inLeftPanel(float touchX, float touchY) {

		if ((color_pricker_magrin_left_right/2 < touchX && touchX < mWidth
				- color_pricker_magrin_left_right/2)&&(color_pricker_magrin_left_right/2 < touchY && touchY < color_pricker_height)) {
			if (touchX > mLeftSelectPoint.x - mLeftBitmapRadius
					&& touchX < mLeftSelectPoint.x + mLeftBitmapRadius
					&& touchY > mLeftSelectPoint.y - mLeftBitmapRadius
					&& touchY < mLeftSelectPoint.y + mLeftBitmapRadius){
				mLeftMove = true;
				currentPoint = mLeftSelectPoint;
				type = types[0];
			}
			else if (touchX > mLeft2SelectPoint.x - mLeftBitmapRadius
					&& touchX < mLeft2SelectPoint.x + mLeftBitmapRadius
					&& touchY > mLeft2SelectPoint.y - mLeftBitmapRadius
					&& touchY < mLeft2SelectPoint.y + mLeftBitmapRadius){
				mLeft2Move = true;
				currentPoint = mLeft2SelectPoint;
				type = types[1];
			}
			// Reloads the slider position saved for the type that may have just become current.
			reStoreRightPosition();
			return true;
		}
		return false;
	}

	/**
	 * Saves the current marker under its type key, together with the drawable width at save time
	 * for later rescaling.
	 */
	private void SaveLeftPosition(){
		Float rtn[] = new Float[3]; 
		rtn[0] = currentPoint.x;
		rtn[1] = currentPoint.y;
		rtn[2] = (float) (mWidth - color_pricker_magrin_left_right*2);
		SharedPref.saveData(type, floatToArray(rtn) );
	}
	
	/**
	 * With no saved value, the markers start at (mWidth − margin) / 2.5 and / 1.5 across the panel
	 * and at half its height. For example, a width of 480 and a margin of 20 give x = 184 and
	 * about 306.7.
	 */
	private void reStoreLeftPosition(){
        
		String defaultvalue1=Float.toString((float)((mWidth  - color_pricker_magrin_left_right)/2.5)) + "," + (float)(color_pricker_height / 2) + "," + (mWidth - color_pricker_magrin_left_right*2);
		String defaultvalue2=Float.toString((float)((mWidth  - color_pricker_magrin_left_right)/1.5)) + "," + (float)(color_pricker_height / 2) + "," + (mWidth - color_pricker_magrin_left_right*2);
	    String tempStore1 = SharedPref.readData(types[0], defaultvalue1);
	    String tempStore2 = SharedPref.readData(types[1], defaultvalue2);
	    
	    Float rtn1[] = arrayToFloat(tempStore1);
	    Float rtn2[] = arrayToFloat(tempStore2);
	    mLeftSelectPoint = new PointF(rtn1[0],rtn1[1]);
	    mLeft2SelectPoint = new PointF(rtn2[0],rtn2[1]);
	    // currentPoint follows the new point of the current type.
	    currentPoint = type.equals(types[1]) ? mLeft2SelectPoint : mLeftSelectPoint;
	    // Clamps the restored points without saving, so restoring never writes values back.
	    proofLeftWithOutSave(mLeftSelectPoint, mLeftSelectPoint.x, mLeftSelectPoint.y);
	    proofLeftWithOutSave(mLeft2SelectPoint, mLeft2SelectPoint.x, mLeft2SelectPoint.y);
	}
	

	
	/**
	 * Clamps x to [margin, mWidth − margin] and y to [margin, color_pricker_height].
	 */
	private void proofLeftWithOutSave(PointF point,float touchX,float touchY){
		if (touchX < color_pricker_magrin_left_right){
			point.x = color_pricker_magrin_left_right;
		}
			
		else if (touchX > mWidth - color_pricker_magrin_left_right)
			point.x = mWidth - color_pricker_magrin_left_right;
		else
			point.x = touchX;

		if (touchY < color_pricker_magrin_left_right )
			point.y = color_pricker_magrin_left_right;
		else if (touchY > color_pricker_height)
			point.y = color_pricker_height;
		else
			point.y = touchY;
	}
	
	
	/**
	 * Saved under type + RIGHT_COLOR, so each type keeps its own slider position.
	 */
	private void SaveRightPosition(){
		Float rtn[] = new Float[3]; 
		rtn[0] = mRightSelectPoint.x;
		rtn[1] = mRightSelectPoint.y;
		rtn[2] = (float) mWidth - color_pricker_magrin_left_right*2;
		SharedPref.saveData(type+RIGHT_COLOR, floatToArray(rtn) );
	}
	
	/**
	 * The default is the init placeholder point, passed through arrayToFloat so that x is rescaled
	 * like any saved value.
	 */
	private void reStoreRightPosition(){
	    String tempStore = SharedPref.readData(type+RIGHT_COLOR,Float.toString(color_pricker_magrin_left_right-mRightBitmapQuarterWidth)+","+
	    Float.toString(color_pricker_magrin_left_right)+
        "," + (mWidth - color_pricker_magrin_left_right*2));
	    Float rtn[] = arrayToFloat(tempStore);
	    mRightSelectPoint = new PointF(rtn[0],rtn[1]);
	}
	
	/**
	 * Strict bounds on all sides. Touches exactly on the bar's top or bottom edge do not count.
	 */
	private boolean inRightPanel(float touchX, float touchY) {
		if (color_pricker_magrin_left_right/2 < touchX && touchX < mWidth - color_pricker_magrin_left_right/2
				&& color_pricker_height+color_pricker_bar_magrin_top < touchY
				&& touchY < color_pricker_height+color_pricker_bar_magrin_top+color_pricker_bar_height){
			return true; 
		}
			
		return false;
	}

	/**
	 * Applies the same clamping as proofLeftWithOutSave to the passed point, then saves it. In
	 * onTouchEvent the point is currentPoint, so the save records the moved point.
	 */
	private void proofLeft(PointF point,float touchX,float touchY) { 
		if (touchX < color_pricker_magrin_left_right)
			point.x = color_pricker_magrin_left_right;
		else if (touchX > mWidth - color_pricker_magrin_left_right)
			point.x = mWidth - color_pricker_magrin_left_right;
		else
			point.x = touchX;

		if (touchY < color_pricker_magrin_left_right )
			point.y = color_pricker_magrin_left_right;
		else if (touchY > color_pricker_height)
			point.y = color_pricker_height;
		else
			point.y = touchY;
		SaveLeftPosition();
	}

	/**
	 * x is kept between half a margin and mWidth − margin − quarter width. y is kept within the
	 * bar's vertical extent. Each call saves the result.
	 */
	private void proofRight(float touchX,float touchY) {
		if (touchX < color_pricker_magrin_left_right/2)
			mRightSelectPoint.x = color_pricker_magrin_left_right/2;
		else if (touchX > mWidth - color_pricker_magrin_left_right - mRightBitmapQuarterWidth)
			mRightSelectPoint.x = mWidth - color_pricker_magrin_left_right-
			mRightBitmapQuarterWidth;
		else
			mRightSelectPoint.x = touchX;

		if(touchY < color_pricker_height+color_pricker_bar_magrin_top)
			mRightSelectPoint.y = color_pricker_height+color_pricker_bar_magrin_top;
		else if(touchY > color_pricker_height+color_pricker_bar_magrin_top+color_pricker_bar_height)
			mRightSelectPoint.y = color_pricker_height+color_pricker_bar_magrin_top+color_pricker_bar_height;
		else
		    mRightSelectPoint.y = touchY;
		SaveRightPosition();
		
	}

	/**
	 * Only the upper bounds are clamped. Callers pass points already clamped to at least the
	 * margin, so after the margin is subtracted col and row are at least 0.
	 */
	private int getLeftColor(float x, float y) {
		Bitmap bitmap = getGradual();
		int col = (int) x;
		int row = (int) y;
		col = (col >= bitmap.getWidth()) ? bitmap.getWidth() - 1 : col;
		row = (row >= bitmap.getHeight()) ? bitmap.getHeight() - 1 : row;
		int pixel = bitmap.getPixel(col, row);
		return pixel;
	}

	/**
	 * bounds is half the bar width. Below half a margin the result is white, which also covers
	 * negative x. Up to bounds it blends white toward the picked colour, and beyond that toward
	 * black. For example, with a width of 480 and a margin of 20, bounds is 220, x = 110 gives
	 * halfway to the picked colour, and x = 330 gives halfway from it to black.
	 */
	private int getRightColor(float x) {
		int color = Color.WHITE;
		int result;
		float bounds = (mWidth - color_pricker_magrin_left_right * 2.0f) / 2.0f;
		if (x < color_pricker_magrin_left_right /2) {
			float factor = (x / bounds);
            
			int a = ave(Color.alpha(Color.WHITE), Color.alpha(color), factor);
			int r = ave(Color.red(Color.WHITE), Color.red(color), factor);
			int g = ave(Color.green(Color.WHITE), Color.green(color), factor);
			int b = ave(Color.blue(Color.WHITE), Color.blue(color), factor);

			result = Color.argb(a, r, g, b);
			return result;

		}

		else if (x < bounds) {
			float factor = (x / bounds);
			int left = mRightColors[0];
			int right = mRightColors[1];

			int a = ave(Color.alpha(left), Color.alpha(right), factor);
			int r = ave(Color.red(left), Color.red(right), factor);
			int g = ave(Color.green(left), Color.green(right), factor);
			int b = ave(Color.blue(left), Color.blue(right), factor);

			result = Color.argb(a, r, g, b);

			return result;
		}
		float factor = (x - bounds) / bounds;
		int right = mRightColors[1];
		color = mRightColors[2];

		int a = ave(Color.alpha(right), Color.alpha(color), factor);
		int r = ave(Color.red(right), Color.red(color), factor);
		int g = ave(Color.green(right), Color.green(color), factor);
		int b = ave(Color.blue(right), Color.blue(color), factor);

		result = Color.argb(a, r, g, b);

		return result;
	}

	/**
	 * Linear interpolation per channel, with Math.round. For example, s = 255, d = 0 and p = 0.5
	 * give 255 + round(−127.5) = 255 − 127 = 128.
	 */
	private int ave(int s, int d, float p) {
		return s + Math.round(p * (d - s));
	}

	/**
	 * Receives the current type, the bar colour under the slider, the panel colour and the
	 * slider's vertical fraction.
	 */
	public interface OnColorChangedListener { 
		void onColorChanged(String name,int param1, int color, float diejiatu_value);
	}
	
	
	/**
	 * Set in the constructor before init, which loads resources through it.
	 */
	private Context mContext;
}
