/*
 * Decodes bitmaps downscaled to the screen size, and fits an aspect ratio inside the screen. Both
 * decode methods first read only the image bounds, then pick a power-of-two inSampleSize by
 * comparing those bounds with getScreenDimention, then decode again with that sample size.
 */
package com.brinedex.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;

import java.io.IOException;
import java.io.InputStream;

public class UIUtil
{
	/**
	 * Doubles the sample size while both halved dimensions, divided by it, still exceed the
	 * request, so the decoded image stays at least as large as the request on one side. Example:
	 * 4000x3000 against 1000x700 gives halves 2000 and 1500; at 1 both exceed, so the size becomes
	 * 2; at 2 the width 1000 is not above 1000, so the result is 2.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth)
		{
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
			{
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmapFromInputStream(Activity activity, InputStream inStream) throws IOException
	{
		final Point screenSize = getScreenDimention(activity);

		int reqWidth, reqHeight;
		reqWidth = screenSize.x;
		reqHeight = screenSize.y;

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(inStream, null, options);

		// The bounds pass consumes the stream, so reset must return it to a point where decoding
		// can start again; a stream that cannot reset throws IOException here.
		inStream.reset();

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		inStream.reset();

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeStream(inStream, null, options);
	}

	public static Bitmap decodeSampledBitmapFromResource(Activity activity, int resId)
	{
		final Point screenSize = getScreenDimention(activity);

		int reqWidth, reqHeight;
		reqWidth = screenSize.x;
		reqHeight = screenSize.y;

		System.gc();

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(activity.getResources(), resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(activity.getResources(), resId, options);
	}

	public static Point getLayoutBounds(Activity activity, int width, int height)
	{
		Point point = getScreenDimention(activity);

		int reqWidth, reqHeight;
		reqWidth = point.x;
		reqHeight = point.y;

		float imageRatio = ((float) width) / ((float) height);

		// select one side using display ratio and image bound aspect ratio
		if ((((float) reqWidth) / ((float) reqHeight)) > imageRatio)
		{
			reqWidth = (int) (reqHeight * imageRatio);
		}
		else
		{
			reqHeight = (int) (((float) height) / ((float) width) * reqWidth);
		}

		point.set(reqWidth, reqHeight);
		return point;
	}

	public static Point getScreenDimention(Activity activity)
	{
		Point point = new Point();
		Display display = activity.getWindowManager().getDefaultDisplay();
		// The size is written into a new Point on each call, so getLayoutBounds can modify and
		// return it.
		display.getSize(point);
		return point;
	}
}
