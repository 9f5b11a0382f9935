/*
 * Builds a texture bitmap from a zip archive that holds photo.jpg and an optional mask.png,
 * working on a worker thread. loadBitmaps first picks a sample size from the photo's bounds and
 * the display size. It then decodes the photo, with EXIF rotation, and the mask, and composes them
 * in renderLandscapeBitmap. It retries at a doubled sample size after any OutOfMemoryError. The
 * finished bitmap is kept in myLandscapeBitmap until doFinish hands it to the base texture.
 * Success and error are passed to myThreadController, and both paths lower the counter raised in
 * doStart.
 */
package yo.lib.stage.landscape.photo;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import rs.lib.bitmap.c_2;
import rs.lib.p_2;
import rs.lib.q.b_2;
import rs.lib.t.e;
import rs.lib.util.h;
import rs.lib.util.i;

import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.utils.ExifUtils;
import yo.lib.utils.IoUtils;

/**
 * Loads *.zip file content and composes it all into texture.
  */

public class PhotoLandscapeTextureLoadTask extends b_2 {
	/**
	 * Divisor for the downscale step of the blur; a 1000×600 masked photo is shrunk to 500×300 and
	 * scaled back up.
	 */
	private static final int BLUR_FACTOR = 2;
	public Context activityContext;
	private Bitmap myLandscapeBitmap;
	private Bitmap myPictureBitmap;
	private Bitmap myMaskBitmap;
	private final LandscapeInfo myLandscapeInfo;
	public float scale = 1;
	private int mySampleSize;
	/**
	 * Upper bound of the retry loop; the sample size only ever doubles, so it stays a power of two
	 * once i.a has picked it.
	 */
	private static final int MAX_SAMPLE_SIZE = 16;

	/**
	 * Factory for the base class, carrying the target texture and the landscape info into each new
	 * task.
	 */
	public static class Builder extends b_2.a_2 {
		private final rs.lib.q.a_2 myTexture; 
		private LandscapeInfo myLandscapeInfo;

		public Builder(rs.lib.q.a_2 texture, LandscapeInfo info) {
			myTexture = texture;
			myLandscapeInfo = info;
		}
		
		
		@Override
		public b_2 create() {
			return new PhotoLandscapeTextureLoadTask(myTexture, myLandscapeInfo);
		}
		

	}

	protected PhotoLandscapeTextureLoadTask(rs.lib.q.a_2 texture, LandscapeInfo info) {
		super(texture);
		myLandscapeInfo = info;
	}
	
	@Override
	protected void doStart() {
		rs.lib.a_2.o += 1;
		rs.lib.a_2.n += 1;
		Thread t = new Thread(new Runnable() {
			public void run() {
				loadBitmaps();
			}
		}, "PhotoLandscapeTextureLoadTask thread");
		t.start();
	}

	private void loadBitmaps() {
		p_2.b().e();
		ZipFile archive = null;
		Uri uri = Uri.parse(myLandscapeInfo.getUrl());
		try {
			if ("file".equals(uri.getScheme())) {
				File file = new File(uri.getPath());
				if (!file.exists()) {
					onBitmapsThreadError(new IOException("file NOT found " + uri.toString()));
					return;
				}
				archive = new ZipFile(file.getAbsolutePath());

	        } else {
	            throw new RuntimeException("Unexpected input");
	        }
	    } catch (FileNotFoundException e) {
	        onBitmapsThreadError(e);
	        return;
	    } catch (IOException e) {
            onBitmapsThreadError(e);
            return;
        }
        
		// get the dimensions and scale
      	mySampleSize = 1;
      	// The photo is decoded once with inJustDecodeBounds, which reads its size without
      	// allocating pixels, and the stream is closed again at once.
      	ZipEntry photoEntry = archive.getEntry("photo.jpg");
      	InputStream in = null;
  		try {
  			if (photoEntry == null) throw new FileNotFoundException("photo.jpg NOT found " + uri.toString());
  			in = archive.getInputStream(photoEntry);
  			BitmapFactory.Options opt = new BitmapFactory.Options();//you just request the bounds
	        opt.inJustDecodeBounds = true;
	        BitmapFactory.decodeStream(in, null, opt);
	        IoUtils.closeSilently(in);
	        
	        int dw = rs.lib.b_2.c();
			int dh = rs.lib.b_2.d();
			
			int iw = opt.outWidth;
			int ih = opt.outHeight;
			// Ratio of image width to the longer display side, floored before i.a turns it into
			// the starting sample size. For a 1080×1920 display and a 4000-pixel-wide photo,
			// 4000/1920 gives 2.
			int s = (int)Math.floor((float) iw / Math.max(dw,dh)); 
			mySampleSize = i.a(s);
			rs.lib.a_2.a("NEW PHOTO OPTIONS, Display: " + dw +" : " + dh + " Image: " + iw + " : " + ih + " best sSize: " + mySampleSize);
		} catch (IOException e) {
        	IoUtils.closeSilently(in);
        	IoUtils.closeSilently(archive);
        	onBitmapsThreadError(e);
        	return;
		}
        
        // Each OutOfMemoryError frees the partial bitmaps and doubles the sample size. Starting at
        // 2, the tries run at 2, 4, 8 and 16. A failure at 16 raises it to 32, which ends the loop
        // and triggers the error below.
        while(mySampleSize <= MAX_SAMPLE_SIZE){
	        try {
				myPictureBitmap = readPhoto(archive, archive.getEntry("photo.jpg"));
		        rs.lib.a_2.a("after photo loaded, available memory=" + h.a());
				myMaskBitmap = readMask(archive, archive.getEntry("mask.png"), myPictureBitmap, 0);
		        rs.lib.a_2.a("after mask loaded, available memory=" + h.a());
				myLandscapeBitmap = renderLandscapeBitmap();
				break;
			} catch (IOException e) {
				recycleBitmaps();
				IoUtils.closeSilently(archive);
				onBitmapsThreadError(e);
				return;
			}
			catch(OutOfMemoryError e){
				recycleBitmaps();
				mySampleSize*=2;
			}
        }
        
        IoUtils.closeSilently(archive);
        // Reaching this point with a sample size above the maximum means every try ran out of
        // memory.
        if(mySampleSize > MAX_SAMPLE_SIZE) {
        	onBitmapsThreadError(new Exception("Can't load landscape"));
        	return;
        }
        
	    onBitmapsThreadSuccess();

	}

	private void recycleBitmaps() {
		if (myPictureBitmap != null) {
			myPictureBitmap.recycle();
			myPictureBitmap = null;
		}
		if (myMaskBitmap != null) {
			myMaskBitmap.recycle();
			myMaskBitmap = null;
		}
	}
	
	private Bitmap renderLandscapeBitmap() {
		Bitmap pictureBitmap = myPictureBitmap;
		// A photo with zero width or height is rejected before any canvas work.
		if (pictureBitmap.getWidth() <= 0 || pictureBitmap.getHeight() <= 0) {
			throw new RuntimeException("Unexpected bitmap dimensions, width=" + pictureBitmap.getWidth() + ", height=" + pictureBitmap.getHeight() + ", url=" + myLandscapeInfo.getUrl());
		}

        boolean hasMask = myMaskBitmap != null;
        Bitmap textureBitmap = pictureBitmap;
        // Without a mask the decoded photo itself becomes the texture, with no blur.
        if (hasMask) {
        	pictureBitmap.setHasAlpha(true);
        	Canvas canvas = new Canvas();
        	canvas.setBitmap(pictureBitmap);
        	Paint paint = new Paint();
        	// DST_OUT keeps the photo only where the mask is transparent, so opaque mask pixels
        	// erase the photo to transparency.
        	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        	canvas.drawBitmap(myMaskBitmap, 0, 0, paint);
        	myMaskBitmap.recycle();
        	myMaskBitmap = null;
        	// blur by scaling down and back up
       		Bitmap blur1 = null;
       		try {
				// A blur1 of null is turned into OutOfMemoryError, so the caller's retry loop
				// handles it like a real allocation failure.
				blur1 = Bitmap.createScaledBitmap(pictureBitmap, pictureBitmap.getWidth() / BLUR_FACTOR, pictureBitmap.getHeight() / BLUR_FACTOR, true);
	        	if (blur1 == null) throw new OutOfMemoryError("blur1 is null");
	        	textureBitmap = Bitmap.createScaledBitmap(blur1, pictureBitmap.getWidth(), pictureBitmap.getHeight(), true);

        	}
        	catch(OutOfMemoryError e) {
        		if (blur1 != null) blur1.recycle();
        		throw e;
        	}
        	blur1.recycle();
        	// canvas with mask
        	Canvas c2 = new Canvas();
        	Paint paintCopy = new Paint();
        	c2.setBitmap(textureBitmap);
        	// SRC_ATOP draws the sharp photo inside the blurred copy's alpha. The kept areas stay
        	// sharp, while the blurred pixels soften the edge around the erased region.
        	paintCopy.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        	c2.drawBitmap(pictureBitmap, 0, 0, paintCopy);
        	pictureBitmap.recycle();
        	myPictureBitmap = null;
        }
        
    	return textureBitmap;
	}
	
	
	/**
	 * Lowers the counter and reports the error through myThreadController; used for every failure
	 * in loadBitmaps.
	 */
	private void onBitmapsThreadError(final Exception e) {
		myThreadController.c(new Runnable() {
			public void run() {
				rs.lib.a_2.n -= 1;
				errorFinish(e);
			}
		});
	}

	private void onBitmapsThreadSuccess() {
		// Nothing is posted when the controller's f() returns true.
		if (myThreadController.f()) return;
		myThreadController.c(new Runnable() {
			public void run() {
				rs.lib.a_2.n -= 1;
				finish();
			}
		});
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void doFinish(e errorBox) {
		super.doFinish(errorBox);
		// The bitmap is passed on only for an uncancelled, error-free finish and is recycled right
		// after.
		if (!isCancelled() && myError == null && myLandscapeBitmap != null) {
			myBaseTexture.a(myLandscapeBitmap);
			myLandscapeBitmap.recycle();
			myLandscapeBitmap = null;
		}
	}
	
	
	/**
	 * Rewinds to the last mark if possible. If reset throws, the stream is closed and the zip
	 * entry is opened again from its start.
	 */
	private static InputStream resetStream(InputStream in, ZipFile archive, ZipEntry entry) throws IOException {
		try{
			in.reset();			
		}
		catch(IOException e) {
			// java.io.IOException: Resetting past invalidation point
			IoUtils.closeSilently(in);
			in = archive.getInputStream(entry);	
		}
		return in;
	}
	
	private Bitmap readPhoto(ZipFile archive, ZipEntry entry) throws IOException {
		InputStream in = null;
    	Bitmap decoded = null;
    	
    	try {
    		BitmapFactory.Options opt = new BitmapFactory.Options();
    		opt.inSampleSize = mySampleSize;
    		opt.inMutable = true;
    		in = archive.getInputStream(entry);
    		if (!in.markSupported()) 
            	in = new BufferedInputStream(in);
    		
    		// The EXIF rotation is read first; the stream is then rewound or reopened so the full
    		// decode starts from the beginning.
    		int rotation = ExifUtils.getRotation(in);
    		in = resetStream(in, archive, entry);
    		
    		rs.lib.a_2.a("photo, before decodeStream(), availableMb=" + h.a());
	        decoded = BitmapFactory.decodeStream(in, null, opt);
	        rs.lib.a_2.a("photo, after decodeStream(), availableMb=" + h.a());
	        
	        if(decoded == null)
	        	throw(new IOException("Can't load photo"));	        
    
	        
    		rs.lib.a_2.a("NEW PHOTO loaded, Dimensions " + decoded.getWidth() + " : " + decoded.getHeight() + ", rotation " + rotation);
    		decoded = c_2.a(decoded, rotation);
    		rs.lib.a_2.a("photo, after rotateBitmap(), availableMb=" + h.a());	    

    		// Records the downscale actually used, for example 0.25 at sample size 4.
    		scale = 1f/ mySampleSize;
    
    	}
    	catch (OutOfMemoryError e){
    		
    		if(decoded != null)
    			decoded.recycle();
    		
    		throw e;
    		
    	}
    	finally {
        	IoUtils.closeSilently(in);
    	}	                        
    	return decoded;
    }
	
	
	
	public Bitmap readMask(ZipFile archive, ZipEntry entry, Bitmap maskedBitmap, int rotation) throws IOException {
		// An archive without mask.png gives no mask, and the texture is then the photo itself.
		if (entry == null) return null;
		InputStream in = null;
		Bitmap mask = null;
      	try {          		
      		in = archive.getInputStream(entry);
      		BitmapFactory.Options opt = new BitmapFactory.Options();//you just request the bounds
      		opt.inJustDecodeBounds = true;
      		if (!in.markSupported()) 
            	in = new BufferedInputStream(in);
      		// The mark limit is the byte count available now, so the bounds pass can be rewound
      		// without reopening the entry.
      		in.mark(in.available());
      		BitmapFactory.decodeStream(in, null, opt);
      		int width = opt.outWidth;
        	int height = opt.outHeight;
        	in = resetStream(in, archive, entry);
        	opt = new BitmapFactory.Options();
        	// A mask smaller than the photo in either dimension is decoded at full size and
        	// enlarged later. A larger mask is subsampled instead. For a 4000-wide mask on a
        	// 1000-wide photo the rounded ratio 4 gives a sample size of 4, and a ratio of 3
        	// rounds down to 2.
        	boolean enlarge = height < maskedBitmap.getHeight() || width < maskedBitmap.getWidth();
        	if (enlarge)
        		opt.inSampleSize = 1;
        	else
        		opt.inSampleSize = toNearestPower2(Math.round((float)width / maskedBitmap.getWidth()), false);

        	in = resetStream(in, archive, entry);
        	mask = BitmapFactory.decodeStream(in, null, opt);

        	if (mask == null) throw new IOException("BitmapFactory.decodeStream() produced null, inputStream=" + in + ", opt=" + opt);
        	// The enlargement is taken from the widths only. A 500-wide mask over a 1000-wide
        	// photo gives a factor of 2.0; without enlargement the factor is 1 and no extra bitmap
        	// is made unless rotation is non-zero.
        	float scaleFactor = enlarge ? (float)maskedBitmap.getWidth() / width : 1;

        	if (rotation != 0 || scaleFactor > 1) {
        		Matrix matrix = new Matrix();
        		matrix.setRotate(rotation);
        		matrix.setScale(scaleFactor, scaleFactor);
        		Bitmap m1 = Bitmap.createBitmap(mask, 0, 0, mask.getWidth(), mask.getHeight(), matrix, false);
        		mask.recycle();
        		mask = m1;
        	}
      	}
      	catch (OutOfMemoryError e){
    		if(mask != null)
    			mask.recycle();
    		throw e;
    	}
      	finally{
      		IoUtils.closeSilently(in);    		
      	}	
    	
		return mask;
	}

	 /**
	  * Rounds down, or up when higher is true, to a power of two through log2. A value of 5 gives
	  * 4, or 8 with higher set, and any value of zero or less gives 1.
	  */
	 public static int toNearestPower2(int value, boolean higher) {
	        if(value <= 0){
	        	return 1;
	        }
	        else {
	        	double p2d = Math.log(value) / Math.log(2);
	        	double pow = higher ? Math.ceil(p2d) : Math.floor(p2d);
	        	return (int)Math.pow(2, pow);
	        }
	 }
}
