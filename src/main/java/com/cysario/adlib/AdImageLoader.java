/*
 * Fetches one ad image, whose URL is built by putting the key into a fixed template. The bitmap is
 * stored in AdActivity's static map under that key, and the map is created on first use.
 */
package com.cysario.adlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.util.HashMap;

final class AdImageLoader extends BitmapLoader {

	Context context;
	String cacheKey;
	String imageUrl = "https://advrts.s3.amazonaws.com/sdk2/IMAGE.png";
	
	public AdImageLoader(Context context, String forKey, Object activityReference)
	{
		super(null, activityReference);
		imageUrl = imageUrl.replace("IMAGE", forKey);
		cacheKey = forKey;
		this.context = context;
	}

	@Override
	protected final void onBitmapReady(Bitmap bitmap) {
		cacheBitmap(bitmap);
		
	}

	@Override
	protected final void cacheBitmap(Bitmap bitmap) {
		try
		{
			// Marks the bitmap as high-density before caching. If memory runs out or anything else
			// fails, the trace is printed and the image is just left out of the map.
			bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
			if (AdActivity.mBitmaps == null)
			{
				AdActivity.mBitmaps = new HashMap<String, Bitmap>();
			}
			
			AdActivity.mBitmaps.put(cacheKey, bitmap);
		}
		catch (OutOfMemoryError o)
		{
			o.printStackTrace();

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public final String getUrl() {
		return imageUrl;
	}

}
