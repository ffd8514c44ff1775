/*
 * Loads drawable resources as bitmaps and resizes them by the shared scaleSize factor before
 * returning them. The parsing methods get a bitmap from BitmapFactory or from the resource's
 * BitmapDrawable and pass it to scaleToFit. The Drawable variants then wrap that result and target
 * the screen density. readBitMap decodes a raw resource stream instead and does not scale it.
 */
package com.velrito.mini.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import unnamed.BitmapRecycleTask;

public class BitmapUtil {

	public static final int JELLY_BEAN = 16;

	/**
	 * Public and static, so a value set anywhere applies to every later scaleToFit call from any
	 * caller.
	 */
	public static float scaleSize = 0f;

	/**
	 * The resource must resolve to a BitmapDrawable, or the cast in loadDrawableBitmap throws
	 * ClassCastException.
	 */
	public static final Bitmap parsingBitmap(Context ctx, int resid) {
		return scaleToFit(loadDrawableBitmap(ctx.getResources(), resid));
	}

	public static final BitmapDrawable parsingBitmapDrawable(Context ctx, int resid) {

		Bitmap bmp = parsingBitmap(ctx, resid);

		BitmapDrawable d = new BitmapDrawable(bmp);

		// When drawn, the bitmap is scaled from its own density to the screen's density.
		d.setTargetDensity(ctx.getResources().getDisplayMetrics());
		return d;
	}

	public static final Bitmap parsingThemeBitmap(Context ctx, int resid) {
		Bitmap bmp = null;
		bmp = BitmapFactory.decodeResource(ctx.getResources(), resid);
		// A null decode falls back to the resource's BitmapDrawable; an OutOfMemoryError there
		// returns null without scaling.
		if (bmp != null)
			return scaleToFit(bmp);
		try {
			bmp = loadDrawableBitmap(ctx.getResources(), resid);
		} catch (OutOfMemoryError e) {
			return bmp;
		}
		return scaleToFit(bmp);
	}

	public static final BitmapDrawable parsingThemeBitmapDrawable(Context ctx, int resid) {

		Bitmap bmp = parsingThemeBitmap(ctx, resid);

		BitmapDrawable d = new BitmapDrawable(bmp);

		d.setTargetDensity(ctx.getResources().getDisplayMetrics());
		return d;
	}

	public static final void recycleBitmap(Bitmap bm) {
		if (bm != null && !bm.isRecycled()) {
			// Recycling is handed to a BitmapRecycleTask on a new thread; null and already
			// recycled bitmaps are skipped.
			new Thread(new BitmapRecycleTask(bm)).start();
		}
	}

	/**
	 * 按 scaleSize 等比缩放图片
	 * 
	 * @param bitmap
	 * @return
	 */
	public static final Bitmap scaleToFit(Bitmap bitmap) {

		Bitmap resizeBmp = null;
		// Stays 1 when scaleSize or either side is 0, so the bitmap keeps its original size.
		float scale = 1;

		// 图片的宽高
		int bgWidth = 0;
		int bgHeight = 0;
		bgWidth = bitmap.getWidth();
		bgHeight = bitmap.getHeight();

		// 要展示的图片宽度
		int movieWidth = (int) (bgWidth * scaleSize);
		int movieheight = (int) (bgHeight * scaleSize);

		int dstWidth = movieWidth;
		int dstHeight = movieheight;
		// 计算缩放比
		if (bgWidth != 0 && bgHeight != 0 && movieWidth != 0 && movieheight != 0) {
			// The larger ratio becomes the divisor, so both sides end at or under their targets.
			// For example, 300x105 at scaleSize 0.5 gives targets 150x52 and ratios 2.0 and about
			// 2.019, so the height comes out at about 52 and the width at 148 rather than 150.
			float xRatio = (float) bgWidth / dstWidth;
			float yRatio = (float) bgHeight / dstHeight;
			if (xRatio > yRatio) {
				scale = xRatio;
			} else {
				scale = yRatio;
			}
			Log.d("jdoe", "缩放比例为：" + scale);
		}

		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		int[] dims = null;
		if (bmpWidth != 0 && bmpHeight != 0) {
			dims = new int[] { (int) (bmpWidth / scale), (int) (bmpHeight / scale) };
		}

		// On OutOfMemoryError the error is logged, a collection is requested and null is returned.
		try {
			resizeBmp = Bitmap.createScaledBitmap(bitmap, dims[0], dims[1], true);
		} catch (OutOfMemoryError e) {
			L.e("BitmapUtil", "scaleToFit " + e.getMessage());
			System.gc();
		}
		return resizeBmp;
	}

	public static Bitmap readBitMap(Resources res, int resId) {

		Bitmap bmp = null;

		try {
			// Decodes at ARGB_8888; an OutOfMemoryError or IOException leaves the result null.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inPurgeable = true;
			options.inInputShareable = true;

			// try-with-resources closes the raw stream whether or not decoding succeeds.
			try (InputStream ins = res.openRawResource(resId)) {
				bmp = BitmapFactory.decodeStream(ins, null, options);
			}
		} catch (OutOfMemoryError e) {
			Log.e("ImageUtil", "readBitMap OutOfMemoryError ");
		} catch (IOException e) {
		}

		return bmp;
	}

	@SuppressWarnings("deprecation")
	private static final Bitmap loadDrawableBitmap(Resources res, int resid) {

		Bitmap bmp = ((BitmapDrawable) res.getDrawable(resid)).getBitmap();

		return bmp;
	}

}
