/*
 * Saves bitmaps as JPEG files and builds blurred backgrounds. blur shrinks the image with
 * scaleRectBitmap, runs boxBlur once along rows and once down columns on its pixel array, and
 * writes the pixels back. It then sets the small result as the view background, which is drawn
 * stretched to the view's bounds.
 */
package com.obvanex.panxiaofen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class BitmapUtils {

	/** 模糊前缩小的倍数 */
	private static final int BLUR_SCALE = 8;
	/** 模糊半径 */
	private static final int BLUR_RADIUS = 4;

	/**
	 * 把图片以JPEG格式保存到dirPath/fileName，成功返回true
	 */
	public static boolean saveBitmap(String dirPath, String fileName, Bitmap bitmap) {
		File dir = new File(dirPath);
		// If the directory still cannot be created, opening the stream throws
		// FileNotFoundException, an IOException, and the method returns false.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
			// Quality 100 is the top JPEG setting; the result of compress is returned, and the
			// finally block closes the stream on both paths.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 模糊图片并设为view的背景。bitmap可以在返回后回收，这里只用它的副本。
	 */
	public static void blur(Context context, Bitmap bitmap, View view) {
		if (bitmap == null) {
			return;
		}
		// Divides each side by 8, to at least 1 pixel: 1080x1920 becomes 135x240, and 5x5 becomes
		// 1x1.
		int width = Math.max(1, bitmap.getWidth() / BLUR_SCALE);
		int height = Math.max(1, bitmap.getHeight() / BLUR_SCALE);
		Bitmap small = scaleRectBitmap(bitmap, width, height);
		int[] pixels = new int[width * height];
		small.getPixels(pixels, 0, width, 0, 0, width, height);
		// Rows first, then columns: two passes of radius 4 (9 samples each) give the mean over a
		// 9x9 square.
		boxBlur(pixels, width, height, true);
		boxBlur(pixels, width, height, false);
		small.setPixels(pixels, 0, width, 0, 0, width, height);
		view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), small));
	}

	/**
	 * 把图片缩放到width x height，总是返回新的图片
	 */
	public static Bitmap scaleRectBitmap(Bitmap bitmap, int width, int height) {
		// The result is always a new ARGB_8888 bitmap, so the source is only read; the bitmap
		// filter flag smooths the downscale.
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	/**
	 * 沿一个方向做均值模糊，边缘取最近的像素
	 */
	private static void boxBlur(int[] pixels, int width, int height, boolean horizontal) {
		// In a horizontal pass each of the height rows is a line of width pixels; in a vertical
		// pass each of the width columns is a line of height pixels.
		int lines = horizontal ? height : width;
		int length = horizontal ? width : height;
		// Each line is copied out first, so every average reads the values from before this pass,
		// not ones already blurred.
		int[] line = new int[length];
		int count = BLUR_RADIUS * 2 + 1;
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < length; i++) {
				line[i] = pixels[horizontal ? l * width + i : i * width + l];
			}
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = -BLUR_RADIUS; k <= BLUR_RADIUS; k++) {
					// Indexes past either end clamp to the end pixel: at i = 0, offsets -4 to -1
					// all read pixel 0, so that pixel counts five times.
					int c = line[Math.min(length - 1, Math.max(0, i + k))];
					// The unsigned shift keeps alpha in 0..255 instead of sign-extending it.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				// Each channel is the truncated mean of 9 samples, so it stays within 0..255 and
				// cannot spill into the next channel.
				pixels[horizontal ? l * width + i : i * width + l] =
						((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
			}
		}
	}
}
