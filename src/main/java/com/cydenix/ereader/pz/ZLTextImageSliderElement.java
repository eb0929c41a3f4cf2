package com.cydenix.ereader.pz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.cydenix.ereader.EPUBReader;
import com.cydenix.ereader.libs.EReaderConstants;
import com.cydenix.ereader.pf.FBView;

import java.util.ArrayList;
import java.util.Map;

public final class ZLTextImageSliderElement extends ZLTextElement {
	
	public int sourceWidth = 0;
	public int sourceHeight = 0;
	
	private int contentWidth = 0;
	private int contentHeight = 0;
	
	public int displayWidth;
	public int displayHeight;
	
	private Bitmap myBitmap;
	private Canvas myCanvas;
	
	private int border = 15;
	
	private int startX = 0;
	private int startY = 0;
	
	private int image_count = 0;
	private int titleHeight = 0;
	
	private int currentIndex = 0;
	
	private int borderColor = Color.argb(255, 240, 240, 240);
	
	private int paginationHeight = 15;
	private int paginationdDiam = 15;
	private int paginationPadding = 15;
	
	private EPUBView myWidget;
	
	private ArrayList<String> PhotolistArray = new ArrayList<String>();
	
	private Bitmap[] bitmaps;
	private String[] captions;
	
	private float offsetX = 0;
	
	private boolean isAnimation = false;
	
	private boolean myPendingClick;
        private boolean isFocus = false;
	// -1 while no press of this slider is under way.
	private int myPressedX = -1;

	public Map<String, String> Sources;
	
	private String ParagraphIndex;

        private int x1=0;
        private int x2=0;

	private int direction=0;

	public boolean perpareFirstFrame = false;
	
	ZLTextImageSliderElement(Map<String, String> sources) {
		Sources = sources;
		sourceWidth = Integer.valueOf(Sources.get("width"));
		sourceHeight = Integer.valueOf(Sources.get("height"));

		image_count = Integer.valueOf(Sources.get("image_count"));

		bitmaps = new Bitmap[image_count];
		captions = new String[image_count];

		ZLApplication app = ZLApplication.Instance();
		FBView v = (FBView)app.getCurrentView();
		EPUBReader fb = v.myFbReader;
		String folderPath = EPUBReader.myFBReaderApp.Model.Book.File.getPath() + ":" + EReaderConstants.FOLDERNAME + "/";

		for(int i=0; i<image_count; i++){
			ImageFile imageFile = ImageFile.byUrlPath(Sources.get("image_" + (i+1)) + "\0\u00001\u00000\u00000");
			if (imageFile != null) {
				ZLAndroidImageData imageData = ZLImageManager.Instance().getImageData(imageFile);
				int size1[] = getDisplayWidthHeight(sourceWidth, sourceHeight);
				bitmaps[i] = imageData.getBitmap(new ZLPaintContext.Size(size1[0], size1[1], false));
			}
			// An image that can't be read shows as an empty frame.
			if (bitmaps[i] == null)
				bitmaps[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

                        captions[i] = Sources.get("title_" + (i+1));
    
                        if(captions[i]==null) {
                          PhotolistArray.add(Sources.get("image_" + (i+1)).replace(folderPath, "") + "::");
                        } else {
			  titleHeight = 30;

                          PhotolistArray.add(Sources.get("image_" + (i+1)).replace(folderPath, "") + "::" + captions[i]);
                        }
		}
	}

	public void updateIndex(int index, String paragraphIndex) {
		updateIndex(index);
		this.ParagraphIndex = paragraphIndex;
	}

	public void updateIndex(int imgIndex) {
		this.offsetX = 0;
		this.currentIndex = imgIndex;
		ZLApplication app = ZLApplication.Instance();
                ZLTextView v = (ZLTextView)app.getCurrentView();
                v.updateImageSliderParagraph(currentIndex, this.ParagraphIndex);
	}

	public int[] getDisplayWidthHeight(int contentWidth, int contentHeight) {
		this.contentWidth = contentWidth;
		this.contentHeight = contentHeight;

		if(sourceWidth > this.contentWidth) {
			displayWidth = this.contentWidth;
		} else {
			displayWidth = sourceWidth;
		}
		displayWidth = (int)(this.contentWidth*0.9);
		float percent = (float) displayWidth/(float) sourceWidth;
		displayHeight = (int) (sourceHeight * percent)+paginationHeight+titleHeight;

		if(displayHeight > this.contentHeight) {

			displayHeight = this.contentHeight;
			displayWidth = (int)((float) sourceWidth*((float)displayHeight-paginationHeight-titleHeight)/(float)sourceHeight);
		}

		return new int[]{displayWidth, displayHeight};
	}

	public void setContentSize(int width, int height) {
		if(width != contentWidth || height != contentHeight) {
			getDisplayWidthHeight(width, height);

			try {
				myBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_4444);
			} catch (OutOfMemoryError e) {
				    	System.gc();
			    		System.gc();
					myBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_4444);
			}
			myCanvas = new Canvas(myBitmap);
			myCanvas.drawColor(Color.argb(0,255,255,255));
			drawImage(myCanvas, border, border);
		}
	}

	private void drawBorder(Canvas canvas, int startX, int startY) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(borderColor);
		
		Rect topRect = new Rect(startX + border, startY, startX + displayWidth - border, startY + border);
		canvas.drawRect(topRect, paint);
		
		Rect leftRect = new Rect(startX, startY + border, startX + border, startY + displayHeight - border);
		canvas.drawRect(leftRect, paint);
	
		Rect bottomRect = new Rect(startX + border, startY + displayHeight - border, startX + displayWidth - border, startY + displayHeight);
		canvas.drawRect(bottomRect, paint);
		
		Rect rightRect = new Rect(startX + displayWidth - border, startY + border, startX + displayWidth, startY + displayHeight - border);
		canvas.drawRect(rightRect, paint);
		
		RectF rf1 = new RectF(startX, startY, startX+border*2,startY+border*2);
		canvas.drawArc(rf1, 180, 90, true, paint);
		
		RectF rf2 = new RectF(startX+displayWidth-border*2, startY, startX+displayWidth, startY+border*2);
		canvas.drawArc(rf2, 270, 90, true, paint);
		
		RectF rf3 = new RectF(startX+displayWidth-border*2, startY + displayHeight-border*2, startX+displayWidth, startY+displayHeight);
		canvas.drawArc(rf3, 0, 90, true, paint);
		
		RectF rf4 = new RectF(startX, startY + displayHeight-border*2, startX+border*2, startY+displayHeight);
		canvas.drawArc(rf4, 90, 90, true, paint);
	}

	public synchronized void updatePagination(Canvas canvas, int startX, int startY) {
		drawBorder(canvas, startX, startY);
		
		int baseSX = startX + displayWidth/2 - (image_count * paginationdDiam + (image_count - 1) * paginationPadding)/2;
		int baseSY = startY + displayHeight - border/2 - paginationdDiam;

		Paint paint = new Paint();

		paint.setAntiAlias(true);
                paint.setTextSize(24);
		paint.setColor(borderColor);
		
		Rect underRect = new Rect(startX + border, startY + displayHeight - border - paginationHeight - titleHeight, startX + displayWidth - border, startY + displayHeight - border);
		canvas.drawRect(underRect, paint);
		
		for(int i=0; i<image_count; i++) {
			if(currentIndex == i) {
				paint.setColor(Color.BLACK);

                                if (captions[i] != null) {
                                  float fontWidth = paint.measureText(captions[i]);
                                  float fontX = displayWidth/2 - fontWidth/2;
                                  canvas.drawText(captions[i], startX + fontX, baseSY-12, paint);
                                }
			} else {
				paint.setColor(Color.argb(255, 127, 127, 127));
			}
			RectF rf = new RectF(baseSX, baseSY, baseSX + paginationdDiam, baseSY + paginationdDiam);
			canvas.drawArc(rf, 0, 360, true, paint);
			baseSX += paginationdDiam+paginationPadding;
		}
	}

	public void setPosition(int x, int y) {
		this.startX = x;
		this.startY = y;
	}
	
	public void drawImage(final Canvas canvas) {
		drawImage(canvas, startX + border, startY + border);
		updatePagination(canvas, startX, startY);
	}

	public synchronized void drawImage(final Canvas canvas, int startX, int startY) {
                int imgIndex = currentIndex;
                // index of the neighbouring image shown while sliding
                int reIndex = currentIndex;

                ImageInfo imgInfo = calBitmapSize(imgIndex);
  
                Paint bgPaint = new Paint();
                bgPaint.setColor(Color.WHITE);
                canvas.drawRect(new Rect(startX, startY, startX+imgInfo.imgW, startY+imgInfo.imgH), bgPaint);

                if(offsetX < 0) {
                  Rect dstRect = new Rect(startX, startY, (int)(startX+imgInfo.imgW+offsetX), startY+imgInfo.imgH); 
                  Rect srcRect = new Rect((int)-imgInfo.srcX, 0, imgInfo.width, imgInfo.height);
                  canvas.drawBitmap(bitmaps[imgIndex], srcRect, dstRect, bgPaint);

                  reIndex = currentIndex == image_count-1 ? 0 : currentIndex+1;
                  ImageInfo imgReInfo = calBitmapSize(reIndex); 
                  Rect dstReRect = new Rect((int)(startX+imgReInfo.imgW+offsetX), startY, startX+imgReInfo.imgW, startY+imgReInfo.imgH);
                  Rect srcReRect = new Rect(0, 0, (int)-imgReInfo.srcX, imgReInfo.height);
                  canvas.drawBitmap(bitmaps[reIndex], srcReRect, dstReRect, bgPaint);
                } else {

                  Rect dstRect = new Rect((int)(startX+offsetX), startY, startX+imgInfo.imgW, startY+imgInfo.imgH);
                  Rect srcRect = new Rect(0, 0, (int)(imgInfo.width-imgInfo.srcX), imgInfo.height);
                  canvas.drawBitmap(bitmaps[imgIndex], srcRect, dstRect, bgPaint);

                  if(offsetX > 0) {
                    reIndex = currentIndex == 0 ? image_count-1 : currentIndex-1;
                    ImageInfo imgReInfo = calBitmapSize(reIndex); 

                    Rect dstReRect = new Rect(startX, startY, (int)(startX+offsetX), startY+imgReInfo.imgH);
                    Rect srcReRect = new Rect((int)(imgReInfo.width-imgReInfo.srcX), 0, imgReInfo.width, imgReInfo.height);

                    canvas.drawBitmap(bitmaps[reIndex], srcReRect, dstReRect, bgPaint);
                  }
                }
	
		if(isAnimation) {
			if(direction==-1 && Math.pow(((double)imgInfo.imgW-(double)offsetX),2) < 2) {
                        	offsetX = imgInfo.imgW;
				isAnimation = false;
				offsetX = 0;	
				currentIndex = reIndex;
				myWidget.releaseImageSlider();
				drawImage(canvas, startX, startY);
                                updatePagination(canvas, startX-border, startY-border);

				ZLApplication app = ZLApplication.Instance();
				ZLTextView v = (ZLTextView)app.getCurrentView();
				v.updateImageSliderParagraph(currentIndex, this.ParagraphIndex);
			} else if(direction==1 && Math.pow(((double)-imgInfo.imgW-(double)offsetX),2) < 2) {
				offsetX = -imgInfo.imgW;
				isAnimation = false;
				offsetX = 0;
				currentIndex = reIndex;
				myWidget.releaseImageSlider();
				drawImage(canvas, startX, startY);
                                updatePagination(canvas, startX-border, startY-border);

				ZLApplication app = ZLApplication.Instance();
				ZLTextView v = (ZLTextView)app.getCurrentView();
				v.updateImageSliderParagraph(currentIndex, this.ParagraphIndex);
			} else {
				repaint();
			}
		} else {
                	updatePagination(canvas, startX-border, startY-border);
		}
	}

	public boolean isAnimation() {
		return isAnimation;
	}

	private ImageInfo calBitmapSize(int index) {
		int width = bitmaps[index].getWidth();
		int height = bitmaps[index].getHeight();
		int imgW = displayWidth - border*2;
		int imgH = displayHeight - border*2 - paginationHeight - titleHeight;

		// ease the slide offset towards the full image width
		if(isAnimation) {
			if(direction==-1) {
				offsetX = offsetX+(imgW-offsetX)/7;
			} else if(direction==1) {
				offsetX = offsetX+(-imgW-offsetX)/7;
			}	
		}

		if(offsetX > imgW) {
			offsetX = imgW;
		}

		if(offsetX < -imgW) {
			offsetX = -imgW;
		}
			
		float srcX = offsetX*width/imgW;

		return new ImageInfo(index, width, height, imgW, imgH, srcX);
	}
	
	public Bitmap getBitmap() {
		return myBitmap;
	}

	public boolean isDrawFirstFrame() {
		if (perpareFirstFrame) {
			perpareFirstFrame = false;
			return true;
		}
		return perpareFirstFrame;
	}

  	public boolean onTouchEvent(MotionEvent event, int slop, EPUBView wt) {	
    		if(isAnimation) {
      			return true;
    		}

    		if(myWidget == null) {
      			myWidget = wt;
    		}

    		x1 = (int)event.getX();

    		switch(event.getAction()) {

      			case MotionEvent.ACTION_DOWN : {
				if((event.getX() > startX && event.getX() < startX+displayWidth && event.getY() > startY && event.getY() < startY+displayHeight)) {
					myWidget.isTouch = true;
        		        	isFocus = true;
			                myPressedX = x1;
        			        myPendingClick = true;
					perpareFirstFrame = true;
                                } else {
                                	isFocus = false;
				}
        			break;
			}
		        case MotionEvent.ACTION_MOVE: {
        			if (myPressedX == -1) {
          				return isFocus;
        			}
				myWidget.isTouch = true;
		
		        	boolean flag = Math.abs(myPressedX - x1) > slop;
		
		        	if(flag && myPendingClick) {
	  				myPendingClick = false;
					x2 = x1;
        			}

				offsetX = x1-x2;

        			if(!myPendingClick) {
					repaint();
				}

        			break;
			}
		
		        case MotionEvent.ACTION_UP : {
				if(myPressedX == -1) {
					return isFocus;
				}
	
        			if(!myPendingClick) {
					isAnimation = true;

					if(offsetX > 0)
						direction = -1;
					else
						direction = 1;

					drawImage(myCanvas, border, border);
				} else {
					ZLApplication app = ZLApplication.Instance();
                                        FBView v = (FBView)app.getCurrentView();
					EPUBReader fb = v.myFbReader;
					String folderPath = EPUBReader.myFBReaderApp.Model.Book.File.getPath() + ":" + EReaderConstants.FOLDERNAME + "/";
					v.myFbReader.openPhotolistImage(folderPath, PhotolistArray, currentIndex);

					offsetX = 0;
					perpareFirstFrame = true;
				}
			    	myPressedX = -1;
			    	myWidget.isTouch = false;
          		        break;
			}
		}
		 return isFocus;
  	}

	public void repaint(){
		this.myWidget.repaint();
	}

	public class ImageInfo {
		int index;
		int width;
		int height;
		int imgW;
		int imgH;
		float srcX;

		public ImageInfo(int index, int width, int height, int imgW, int imgH, float srcX) {
			this.index = index;
			this.width = width;
			this.height = height;
			this.imgW = imgW;
			this.imgH = imgH;

                	this.srcX = srcX;
		}
	}
}
