/*
 * Blurs a bitmap with RenderScript's intrinsic blur after clamping the radius and shrinking large
 * images so neither side exceeds 1200 px. The input bitmap is returned unchanged when the radius
 * is not positive or when any step throws.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public abstract class BitmapBlurHelper {

    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        // Clamps the radius to 0–25, the range the intrinsic accepts; 40 becomes 25, and -3
        // becomes 0, which returns the original bitmap.
        final float blurRadius = radius < 0.0f ? 0.0f : (radius > 25.0f ? 25.0f : radius);
        if (blurRadius <= 0.0f)
            return bitmap;

        try {
            final int maxSide = 1200;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Bitmap scaledBitmap = bitmap;
            if (width > 0 && height > 0 && (width > maxSide || height > maxSide)) {
                // Scales by the larger ratio to keep the aspect ratio; for example, 3000x1500
                // gives a scale of 2.5 and a size of 1200x600.
                final float scale = Math.max((float) width / (float) maxSide, (float) height / (float) maxSide);
                int targetWidth = Math.max(1, Math.round((float) width / scale));
                int targetHeight = Math.max(1, Math.round((float) height / scale));

                try {
                    // If scaling throws, the full-size bitmap is blurred instead.
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
                } catch(Throwable ignored) {}
            }

            // The intrinsic uses U8_4 elements, which match ARGB_8888, so bitmaps in any other
            // config are copied to it first.
            if (scaledBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                scaledBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            // A separate output bitmap of the same size receives the blurred pixels, so the input
            // allocation is only read.
            Bitmap outBitmap = Bitmap.createBitmap(scaledBitmap);
            RenderScript rs = RenderScript.create(context.getApplicationContext());
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation tmpIn = Allocation.createFromBitmap(rs, scaledBitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, outBitmap);

            theIntrinsic.setRadius(blurRadius);
            // 从输入的tmpIn得到经过处理可输出的tmpOut
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            // 将输出数据保存在bitmap中返回一个模糊的图片
            tmpOut.copyTo(outBitmap);
            rs.destroy();
            return outBitmap;
        } catch (Throwable th) {
            Logger.error("ssp_ImageView2", "blurBitmap failed", th);
        }

        return bitmap;
    }
}
