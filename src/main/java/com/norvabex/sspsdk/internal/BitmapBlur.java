/*
 * Produces a blurred, downscaled copy of a bitmap. It shrinks the bitmap, converts it to ARGB_8888
 * if needed, then runs RenderScript's intrinsic blur at radius 20 into a second bitmap.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public abstract class BitmapBlur {

	public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
		final int MAX_IMAGE_WIDTH = 1200;
		final float BASE_SCALE_FACTOR = 0.5f;
		final int MAX_TIME_TO_HANDLE = 8;

		float scaleFactor = BASE_SCALE_FACTOR;
		// An image over 1200 px on either side is scaled to a quarter rather than a half, so
		// 2000x1000 becomes 500x250.
		if (bitmap.getWidth() > MAX_IMAGE_WIDTH || bitmap.getHeight() > MAX_IMAGE_WIDTH) {
			scaleFactor = BASE_SCALE_FACTOR / 2;
		}

		Bitmap outputBitmap = null;
		int tryTime = MAX_TIME_TO_HANDLE;
		// Up to eight attempts are made. Each failure, such as running out of memory, halves the
		// factor again, and null is returned if every attempt fails.
		while (tryTime-- > 0) {
			try {
				outputBitmap = Bitmap.createScaledBitmap(bitmap,
						Math.round(bitmap.getWidth() * scaleFactor),
						Math.round(bitmap.getHeight() * scaleFactor), false);
				break;
			} catch (Throwable oom) {
				scaleFactor = scaleFactor / 2;
			}
		}
		if (outputBitmap == null) {
			return null;
		}

		// The blur uses U8_4 elements, which match ARGB_8888 pixels, so any other config is
		// converted first.
		if (outputBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
			outputBitmap = outputBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}

		// This copy is the blur's output target, while the input allocation reads outputBitmap.
		Bitmap blurredBitmap = Bitmap.createBitmap(outputBitmap);

		RenderScript rs = RenderScript.create(context);
		ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(
				rs, Element.U8_4(rs));
		Allocation blurInput = Allocation.createFromBitmap(rs, outputBitmap);
		Allocation blurOutput = Allocation.createFromBitmap(rs, blurredBitmap);
		scriptIntrinsicBlur.setRadius(20f);
		scriptIntrinsicBlur.setInput(blurInput);
		scriptIntrinsicBlur.forEach(blurOutput);
		blurOutput.copyTo(blurredBitmap);
		blurInput.destroy();
		blurOutput.destroy();
		scriptIntrinsicBlur.destroy();
		rs.destroy();

		return blurredBitmap;
	}
}
