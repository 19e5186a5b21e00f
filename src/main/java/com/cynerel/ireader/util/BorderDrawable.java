package com.cynerel.ireader.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.cynerel.ireader.R;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * Draws the cached photo inside a gray stroked border, or a placeholder while the photo file is
 * absent.
 */
public class BorderDrawable extends BitmapDrawable {

  protected Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
  protected int mBorder;
  private Context mContext;
  public String mPhotoURL;
  public SoftReference<Bitmap> mSRBitmap;
  private static Bitmap instance;
  private static Bitmap mFrameBitmap;


  public BorderDrawable(Context context) {
    super();
    mContext = context;
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    // Border width is 2dp in pixels, truncated: density 1.5 gives 3.
    mBorder = (int) (2 * dm.density);
    mPaint.setColor(android.graphics.Color.GRAY);
    mPaint.setStyle(Paint.Style.STROKE);
  }



  @Override
  public void draw(Canvas canvas) {
    if (mPhotoURL==null) {

      return;
    }
    String root = Environment.getExternalStorageDirectory()
        .getAbsolutePath()
        + "/CynerelCach";
    // Keeps the leading "/", so ".../pics/a.jpg" maps to "<root>/a.jpg.cach". A URL without "/"
    // throws here.
    String fileName = mPhotoURL.substring(mPhotoURL.lastIndexOf("/"));
    String mPhotoPath = root + fileName + ".cach";
    File mFile = new File(mPhotoPath);
    Rect mRect = getBounds();
    // The frame extends mBorder past the bounds on every side.
    canvas.drawRect(mRect.left - mBorder,
        mRect.top - mBorder,
        mRect.right + mBorder,
        mRect.bottom + mBorder, mPaint);
    if (mFile.exists()) {
      super.draw(canvas);
      if (mSRBitmap == null
          || mSRBitmap.get() == null) {
          mSRBitmap = new SoftReference<Bitmap>(BitmapFactory.decodeFile(mPhotoPath));
      }
      Bitmap mDrawable = mSRBitmap.get();
      canvas.drawBitmap(mDrawable, null, mRect, mPaint);
    } else {
      super.draw(canvas);
      if (mSRBitmap == null
          || mSRBitmap.get() == null) {
          mSRBitmap = new SoftReference<Bitmap>(getOutInstance(mContext.getResources()));
      }
      Bitmap mLoadingBG = mSRBitmap.get();
      Bitmap mLoading = getInInstance(mContext.getResources());
      canvas.drawBitmap(mLoadingBG, null, mRect, mPaint);
      // Centres by halving right and bottom, which assumes the bounds start at 0,0: right 200 with
      // an icon width of 40 gives x 80.
      canvas.drawBitmap(mLoading, (mRect.right >> 1) - (mLoading.getWidth() >> 1),
          (mRect.bottom >> 1) - (mLoading.getHeight() >> 1), mPaint);
    }
    
  }

  /**
   * Both placeholder bitmaps are decoded once and shared by all instances.
   */
  public static Bitmap getInInstance(Resources resources) {
    if (instance == null) {

      instance = BitmapFactory.decodeResource(resources, R.mipmap.image_placeholder);

    }
    return instance;
  }

  public static Bitmap getOutInstance(Resources resources) {
    if (mFrameBitmap == null) {
      mFrameBitmap = BitmapFactory.decodeResource(resources,
          R.mipmap.placeholder_bg);
    }

    return mFrameBitmap;
  }

}
