/*
 * Produces new ARGB_8888 bitmaps from a source bitmap: greyscale copies, rounded-square and
 * rounded-rectangle masks, circular crops and center crops. Most shape methods share one pattern:
 * allocate the output, fill it with an opaque mask shape, then draw the source with SRC_IN so only
 * pixels inside the mask survive. Allocation OutOfMemoryError is caught and turned into a null
 * return rather than propagated. Also reads a picture's rotation from EXIF or the media store,
 * clears bitmaps from an ImageView tree, and prepares chat thumbnails, caching them in a Volley
 * image cache.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.mobileim.aop.Plugin;
import com.alibaba.mobileim.aop.advice.bubble.CustomBubbleAdvice;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.util.LogUtil;

import java.io.IOException;

public class BitmapUtils {
	private static final String TAG = "j";
	// A magic number which is a threashold to check the area of the bitmap
	private static final int[] AREA_THRESHOLDS = new int[] { 91700, 367500 };
	// A magic number which is a factor to enlarge or shrink corner radius
	// according SCALE_FACTOR
	private static final float[] SCALE_FACTORS = new float[] { 0.5f, 1f };

	/**
	 * Returns a same-sized copy drawn through a zero-saturation color matrix; returns null for a
	 * null source or when the output cannot be allocated.
	 */
	public static Bitmap toGrayscale(Bitmap src) {
		if(src == null) return null;
		int height = src.getHeight();
	    int width = src.getWidth();
	    Bitmap grayscale;
	    try {
			grayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return null;
		}
	    if(grayscale == null) return null;
	    Canvas c = new Canvas(grayscale);
	    Paint p = new Paint();
	    ColorMatrix cm = new ColorMatrix();
	    // Saturation 0 collapses each pixel's RGB to a single grey level while alpha is kept.
	    cm.setSaturation(0);
	    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
	    p.setColorFilter(f);
	    c.drawBitmap(src, 0, 0, p);
	    return grayscale;
	}
	
	/**
	 * Scales the whole source into a pixels-by-pixels square with rounded corners; the source
	 * aspect ratio is not kept, so a non-square input is stretched.
	 */
	public static Bitmap toRoundSquare(Bitmap bitmap, int pixels) {
		if(bitmap == null) 
			return null;
		Bitmap output = null;
    	try {
			output = Bitmap.createBitmap(pixels, pixels,
			        Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return null;
		}
    	// The corner radius grows with the side, so 100 pixels gives a radius of about 17.5.
    	float radis = (float) (pixels* 0.17544);
        Canvas canvas = new Canvas(output);

        canvas.drawColor(Color.TRANSPARENT);
        final Rect rect = new Rect(0, 0, pixels, pixels);
        final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        final RectF rectF = new RectF(rect);
        
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The rounded rectangle must be drawn before the xfermode is set: it is the mask that
        // SRC_IN later keeps the bitmap's pixels inside, and the corners outside stay transparent.
        canvas.drawRoundRect(rectF, radis, radis, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, rect, paint);
        
        canvas.save(Canvas.ALL_SAVE_FLAG); 
        canvas.restore();
        return output;
	}
	
	/**
	 * Same as toRoundSquare but with a caller-given corner radius; the bitmap argument is
	 * dereferenced without a null check.
	 */
	public static Bitmap toRoundedBitmap(Bitmap bitmap, int pixels, float corner) {
		Bitmap output = null;
    	try {
			output = Bitmap.createBitmap(pixels, pixels,
			        Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return null;
		}
    	
        Canvas canvas = new Canvas(output);

        canvas.drawColor(Color.TRANSPARENT);
        final Rect rect = new Rect(0, 0, pixels, pixels);
        final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        final RectF rectF = new RectF(rect);
        
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(rectF, corner, corner, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, rect, paint);
        
        canvas.save(Canvas.ALL_SAVE_FLAG); 
        canvas.restore();
        return output;
	}
	
	/**
	 * Rounds a width-by-height output; the given corner is first scaled by the output area, so
	 * callers pass a base radius, not the final one.
	 */
	public static Bitmap toRoundedBitmapRect(Bitmap bitmap, int width, int height, float corner) {			
		Bitmap output = null;
    	try {
			output = Bitmap.createBitmap(width, height,
			        Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return null;
		}
    	// For example a 300x300 output has area 90000, nearest the lower threshold, so the corner
    	// is halved.
    	corner = scaleByArea(width*height, corner);
        Canvas canvas = new Canvas(output);

        canvas.drawColor(Color.TRANSPARENT);
        final Rect rect = new Rect(0, 0, width, height);
        final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        final RectF rectF = new RectF(rect);
        
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(rectF, corner, corner, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, rect, paint);
        
        canvas.save(Canvas.ALL_SAVE_FLAG); 
        canvas.restore();
        return output;
	}
	
	/**
	 * Picks the threshold nearest to area and returns corner times the matching factor; with area
	 * 200000 the distances are 108300 and 167500, so index 0 wins and corner 10 becomes 5.
	 */
	public static float scaleByArea(int area, float corner) {
		int diff_index = 0;
		int diff = Math.abs(area - AREA_THRESHOLDS[0]);
		for (int i = 1; i < AREA_THRESHOLDS.length; i++) {
			// The strict comparison means a tie keeps the earlier, smaller factor.
			if (Math.abs(area - AREA_THRESHOLDS[i]) < diff) {
				diff = Math.abs(area - AREA_THRESHOLDS[i]);
				diff_index = i;
			}
		}
		return corner * SCALE_FACTORS[diff_index];
	}
		
	/**
	 * Circular crop of the full source, with no inset.
	 */
	static Bitmap cropCircle(Bitmap src, float radius) {
		return cropCircleWithInset(src, radius, 0);
	}
	
	// 以radius为半径裁剪出圆形，inset为原图四边向内缩进的像素
	public static Bitmap cropCircleWithInset(Bitmap src, float radius, int inset) {
		if(src == null) return null;
		// The cast binds to radius before doubling, so radius 10.7 gives a 20-pixel diameter while
		// the circle itself is still drawn with 10.7.
		int diameter = (int) radius*2;
		
		// A negative inset is treated as zero.
		if (inset < 0) {
			inset = 0;
		}
		
		Bitmap output = null;
		try {
			output = Bitmap.createBitmap(diameter, diameter,
			        Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			
			canvas.drawColor(Color.TRANSPARENT);
			final Rect rect = new Rect(0, 0, diameter, diameter);
			// Source region trimmed by inset on every side; the trimmed region is then scaled into
			// the circle's bounding square.
			final Rect rect2 = new Rect(inset, inset, src.getWidth() - inset, src.getHeight() - inset);
			
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setFilterBitmap(true);
			// The circle is the mask; SRC_IN on the next draw keeps the source only inside it.
			canvas.drawCircle(radius, radius, radius, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(src, rect2, rect, paint);
			
			canvas.save(Canvas.ALL_SAVE_FLAG); 

            canvas.restore();
            return output;
		} catch (Exception e) {
			LogUtil.error(TAG, e);
			return null;
		} catch (OutOfMemoryError e) {
			LogUtil.error(TAG, e);
			return null;
		}
	}
	
	/**
	 * 按目标尺寸居中裁剪
	 */
	public static Bitmap centerCropScale(Bitmap src, int dstWidth, int dstHeight) {
		// Returns a dstWidth-by-dstHeight image cut from the middle of src, never scaling up; a
		// dimension already within the target is kept and the output shrinks to match.
		if (null == src) {
			return null;
		}
		Rect rt = new Rect();
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		// A source no larger than the
		// target is returned as is, not copied.
		if (srcWidth <= dstWidth && srcHeight <= dstHeight) {
			return src;
		}
		// Only the width is too large: a dstWidth-wide strip is cut from the center at full
		// height, so 300x100 into 200x200 takes columns 50 to 250 and yields 200x100.
		if (srcWidth > dstWidth && srcHeight <= dstHeight) {// 横向
			int left = 0, top = 0, right = 0, bottom = 0;
			left = (srcWidth - dstWidth) / 2;
			right = left + dstWidth;
			top = 0;
			bottom = srcHeight;
			rt.set(left, top, right, bottom);
			// Output height follows the source so the strip is copied 1:1 without stretching.
			dstHeight = srcHeight;
		} else if (srcWidth <= dstWidth && srcHeight > dstHeight) {// 纵向
			int left = 0, top = 0, right = 0, bottom = 0;
			top = (srcHeight - dstHeight) / 2;
			bottom = top + dstHeight;
			left = 0;
			right = srcWidth;
			rt.set(left, top, right, bottom);
			dstWidth = srcWidth;
		} else {
			// Both sides too large: the axis with the smaller ratio sets the scale and the other
			// is cropped evenly; 400x300 into 200x200 gives ratios 2 and 1.5, so a 300-wide region
			// from x=50 to 350 is scaled down to 200x200.
			double rt1 = srcWidth * 1.0 / dstWidth;
			double rt2 = srcHeight * 1.0 / dstHeight;
			if (rt1 >= rt2) {// 以高为标准
				double width = rt2 * dstWidth;
				int left = (int) ((srcWidth - width) / 2);
				rt.set(left, 0, (int) (left + width), srcHeight);
			} else {
				double height = rt1 * dstHeight;
				int top = (int) ((srcHeight - height) / 2);
				rt.set(0, top, srcWidth, (int) (top + height));
			}
		}
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(dstWidth, dstHeight,
			        Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			return null; 
		} catch (OutOfMemoryError oom) {
			return null;
		}
		Canvas canvas = new Canvas(bitmap);		
		// White fill shows through wherever the scaled source leaves transparent pixels.
		canvas.drawColor(Color.WHITE);
		Rect rect = new Rect(0, 0, dstWidth, dstHeight);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		p.setFilterBitmap(true);
		canvas.drawBitmap(src, rt , rect, p);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bitmap;
	}
	
	
   /**
    * Returns 0, 90, 180 or 270 from the file's EXIF orientation when a path is given; otherwise,
    * when context and URI are both present, returns the media store's orientation column for that
    * URI, and 0 when neither source yields a value.
    */
   public static int getImageRotation(String filePath, Context ctx, Uri picUriReal) {
        int angle = 0;
        if (!TextUtils.isEmpty(filePath)) {
        	try {
        		ExifInterface exifInterface = new ExifInterface(
        				filePath);
        		int orientation = exifInterface.getAttributeInt(
        				ExifInterface.TAG_ORIENTATION,
        				ExifInterface.ORIENTATION_NORMAL);
        		// Orientations other than the three rotations, including flips, leave the angle at
        		// 0.
        		switch (orientation) {
        		case ExifInterface.ORIENTATION_ROTATE_90:
        			angle = 90;
        			break;
        		case ExifInterface.ORIENTATION_ROTATE_180:
        			angle = 180;
        			break;
        		case ExifInterface.ORIENTATION_ROTATE_270:
        			angle = 270;
        			break;
        		}
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }else if(ctx != null && picUriReal != null){
            Cursor cursor = null;
            try {        
                // Queries only the orientation column, with no selection or sort.
                String[] columns = new String[] {MediaStore.Images.ImageColumns.ORIENTATION};  
                cursor = ctx.getContentResolver().query(picUriReal,   
                        columns, // 我们想要返回的值  
                        null,           // 查询语句:相当于where中自己加的语句  
                        null,           // 查询条件  
                        null );         // 排序方式  
                // The value is used only when the URI matches exactly one row; zero or several
                // rows leave 0.
                if (cursor != null && cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    angle = cursor.getInt(0);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }finally{
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        return angle;
    } 
	
	/**
	 * Walks the view tree depth-first and drops the bitmap from every ImageView found, so nested
	 * layouts are cleared too; other views are left as they are.
	 */
	public static void clearImageViews(ViewGroup viewGroup){
		final int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View v = viewGroup.getChildAt(i);
			if (v instanceof ViewGroup) {
				clearImageViews((ViewGroup) v);
			} else if (v instanceof ImageView) {
				((ImageView) v).setImageBitmap(null);
			}
		}
	}
	
	/**
	 * 处理缩略图，裁减成气泡形状或是圆角
	 */
	public static Bitmap cacheThumbnail(final String url, 
			Bitmap bitmap, 
			boolean leftRightTheSame, 
			float corner, 
			final Plugin mPluginBase, 
			final com.android.volley.toolbox.ImageLoader.ImageCache imageListener, boolean isBubbleRight){
		// Either rounds the thumbnail's corners or cuts it to a left or right chat bubble through
		// the plugin, caches the result, and returns it in place of the input.
		long starttime = System.currentTimeMillis();
		// Rounded corners are used only when both sides share one shape and a positive corner is
		// given; the result is cached under the plain URL.
		if(leftRightTheSame && corner > 0){
			bitmap = BitmapUtils.toRoundedBitmapRect(bitmap, bitmap.getWidth(), bitmap.getHeight(), corner);
			LogUtil.debug(BitmapUtils.TAG+"@OriginalPic", "[缩略图]裁减出圆角的Time Cost："+(System.currentTimeMillis()-starttime)+"ms");
			imageListener.putBitmap(url, bitmap);
			if(ChannelConfig.debug){
				LogUtil.debug(BitmapUtils.TAG+"@OriginalPic",
						"cache [leftRightTheSame] thumbnail pic! url= "+ url);
			}
		}else{
			long thumbstart = System.currentTimeMillis();
			// Bubble crops need a CustomBubbleAdvice plugin; with any other plugin the bitmap is
			// returned unchanged and nothing is cached.
			if(isBubbleRight){
				if (mPluginBase instanceof CustomBubbleAdvice) {
					thumbstart = System.currentTimeMillis();
					bitmap = ((CustomBubbleAdvice)mPluginBase).cropRightBubble(bitmap);
					LogUtil.debug(BitmapUtils.TAG+"@OriginalPic", "[缩略图]切割出[右]气泡的Time Cost："+(System.currentTimeMillis()-thumbstart)+"ms");
					// The r suffix keeps the right-bubble crop apart from the left one and from
					// the plain-URL entry of the same image.
					imageListener.putBitmap(new StringBuilder(url).append("r").toString(), bitmap);
					if(ChannelConfig.debug){
						LogUtil.debug(BitmapUtils.TAG+"@OriginalPic", 
								"cache [right] thumbnail pic! url= "+ url);
					}
				}
			}else{
				if (mPluginBase instanceof CustomBubbleAdvice) {
					thumbstart = System.currentTimeMillis();
					bitmap = ((CustomBubbleAdvice)mPluginBase).cropLeftBubble(bitmap);
					LogUtil.debug(BitmapUtils.TAG+"@OriginalPic", "[缩略图]切割出[左]气泡的Time Cost："+(System.currentTimeMillis()-thumbstart)+"ms");
					// The l suffix marks the left-bubble crop of the same URL.
					imageListener.putBitmap(new StringBuilder(url).append("l").toString(), bitmap);
					if(ChannelConfig.debug){
						LogUtil.debug(BitmapUtils.TAG+"@OriginalPic",
								"cache [left] thumbnail pic! url= "+ url);
					}
				}
			}
			LogUtil.debug(TAG, "处理Bitmap的Time Cost："+(System.currentTimeMillis() - starttime)+"ms");
		}
		return bitmap;
	}
}
