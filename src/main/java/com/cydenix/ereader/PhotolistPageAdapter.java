package com.cydenix.ereader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydenix.ereader.libs.PhotoView;
import com.cydenix.ereader.libs.PhotoViewAttacher;
import com.cydenix.ereader.pf.FBView;
import com.cydenix.ereader.pz.ImageFile;
import com.cydenix.ereader.pz.ZLApplication;
import com.cydenix.ereader.pz.ZLDisplay;
import com.cydenix.ereader.pz.ZLImageManager;

import java.util.ArrayList;

public class PhotolistPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private LayoutInflater myInflater;

    private Context myContext;

    private ArrayList<String> myPhotolistArrayList;
    private ArrayList<View> views = new ArrayList<View>();

    private Bitmap myBitmap;

    private String myPath;

    PhotoView imageview;

    private int textsize = 10;

    private int countLast = 0;

    public static Dialog openPhotolistImageDialog;

    private static LruCache<String, Bitmap> mMemoryCache;

    public TapListener l = null;

    public PhotolistPageAdapter(Context context, ArrayList<String> paths, String Path, Dialog photolistDialog) {
        super();

        this.myContext = context;
        this.myPhotolistArrayList = paths;
        this.myPath = Path;
        openPhotolistImageDialog = photolistDialog;
        textsize = ZLDisplay.Instance().getDisplayDPI() / 10;

        // Max available VM memory in bytes, narrowed to int as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory());

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Overridden sizeOf() to return the size of the bitmap in bytes.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }

            protected void entryRemoved(boolean evicted, String key,
                                        Bitmap oldValue, Bitmap newValue) {
                // Recycle the bitmap that left the cache, unless a page of the open viewer may
                // still show it.
                if (!openPhotolistImageDialog.isShowing())
                    oldValue.recycle();
            }

        };
    }

    @Override
    public int getCount() {
        // return the number of images
        return this.myPhotolistArrayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        if (position >= myPhotolistArrayList.size()) {
            return null;
        }
        myInflater = (LayoutInflater) myContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = myInflater.inflate(R.layout.viewpager_item, container,
                false);

        imageview = (PhotoView) itemView.findViewById(R.id.photolist_img);
        imageview.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            public void onPhotoTap(View view, float x, float y) {
                if (l != null)
                    l.OnTapListener();
            }
        });

        TextView imageName = (TextView) itemView.findViewById(R.id.txt_caption);
        // Each entry is "path::caption"; the caption is optional.
        String[] imgSrc = myPhotolistArrayList.get(position).split("::");
        String strImageCacheId = myPath + imgSrc[0] + "\u0000\u00001\u00000\u00000";

        myBitmap = getBitmapFromMemoryCache(strImageCacheId);
        if (myBitmap == null) {
            ImageFile myUrlPath = ImageFile.byUrlPath(strImageCacheId);
            myBitmap = ZLImageManager.Instance().getImageData(myUrlPath).getFullSizeBitmap();
            addBitmapToMemoryCache(strImageCacheId, myBitmap);
        }
        imageview.setImageBitmap(myBitmap);

        imageName.setVisibility(View.GONE);
        if (imgSrc.length > 1 && imgSrc[1] != null) {
            imageName.setText(imgSrc[1]);
            Paint paint = imageName.getPaint();
            paint.setTextSize(textsize);
            paint.setStyle(Paint.Style.STROKE);
            imageName.setVisibility(View.VISIBLE);
        }
        container.addView(itemView);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    public void onPageScrollStateChanged(int state) {

    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Repeated overscroll on the last page closes the dialog.
        if (position + 1 == this.getCount() && positionOffset == 0 && positionOffsetPixels == 0) {
            countLast++;
            if (countLast > 5) {
                openPhotolistImageDialog.dismiss();
            }
        } else {
            countLast = 0;
        }
    }

    public void onPageSelected(int position) {
        FBView fbview = (FBView) ZLApplication.Instance().getCurrentView();
        EPUBReader activity = fbview.myFbReader;
        EPUBReader.myFBReaderApp.getViewWidget().changeImageSliderPosition(position);
    }

    public void setOnTapListener(TapListener listener) {
        l = listener;
    }

    public interface TapListener {
        public void OnTapListener();
    }

    @SuppressLint("NewApi")
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // A picture the book lacks has no bitmap to keep.
        if (bitmap != null && getBitmapFromMemoryCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    @SuppressLint("NewApi")
    public Bitmap getBitmapFromMemoryCache(String key) {
        return mMemoryCache.get(key);
    }

    public void clearBitmap() {
        if (myBitmap != null) {
            myBitmap.recycle();
            myBitmap = null;
        }
        mMemoryCache.evictAll();
        System.gc();
    }
}
