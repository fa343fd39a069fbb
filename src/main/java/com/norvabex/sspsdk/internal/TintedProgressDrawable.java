/*
 * Builds a three-layer progress drawable for a progress bar. The layers are a background tinted
 * with the theme's colorControlHighlight, a secondary-progress layer with a fully transparent
 * tint, and a progress layer tinted with colorControlActivated. The two progress layers sit inside
 * horizontal ClipDrawables, so the bar's level decides how much of them shows. Every layer is a
 * TintableDrawableWrapper: createTintedLayer builds and tints one, and getLayer unwraps one by
 * layer id.
 */
package com.norvabex.sspsdk.internal;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

public final class TintedProgressDrawable extends LayerDrawable {
   public TintedProgressDrawable(int progressRes, int backgroundRes, AppCompatActivity activity, boolean forceNoTint) {
      // The array order fixes layer indexes 0, 1 and 2, which the setId calls below bind to the
      // background, secondary progress and progress ids. getLayer relies on the last two being
      // ClipDrawables. Gravity 3 with orientation 1 clips horizontally from the left.
      super(new Drawable[] {
         createTintedLayer(backgroundRes, android.R.attr.colorControlHighlight, activity, forceNoTint),
         createProgressClip(progressRes, activity),
         new ClipDrawable(createTintedLayer(progressRes, android.R.attr.colorControlActivated, activity, forceNoTint), 3, 1)});
      this.setId(0, android.R.id.background);
      this.setId(1, android.R.id.secondaryProgress);
      this.setId(2, android.R.id.progress);
   }

   // Secondary progress layer: the progress drawable with a transparent tint
   private static ClipDrawable createProgressClip(int drawableRes, AppCompatActivity activity) {
      Drawable base = AppCompatResources.getDrawable(activity, drawableRes);
      Drawable tintable = new TintableDrawableWrapper(base);
      // The wrapper is mutated before tinting so the tint stays on this instance and is not shared
      // with other drawables loaded from the same resource.
      tintable.mutate();
      // Colour 0 is fully transparent, so this layer stays invisible whatever the secondary
      // progress level is.
      tintable.setTintList(ColorStateList.valueOf(0));
      return new ClipDrawable(tintable, 3, 1);
   }

   /**
    * Returns the wrapper for the background, progress or secondaryProgress id. The two progress
    * layers are unwrapped from their ClipDrawable first. Any other id throws RuntimeException.
    */
   public final TintableDrawableWrapper getLayer(int id) {
      Drawable drawable = this.findDrawableByLayerId(id);
      if (id != android.R.id.background) {
         if (id == android.R.id.progress || id == android.R.id.secondaryProgress) {
            Drawable inner = ((ClipDrawable)drawable).getDrawable();
            return (TintableDrawableWrapper)inner;
         }

         throw new RuntimeException();
      } else {
         return (TintableDrawableWrapper)drawable;
      }
   }

   /**
    * Tint value -1 means "leave the drawable's own colours". It is used when forceNoTint is set or
    * when reading the attribute throws. Because -1 is also the int value of opaque white, a
    * resolved white colour also leaves the layer untinted.
    */
   public static TintableDrawableWrapper createTintedLayer(int drawableRes, int highlightColor, AppCompatActivity activity, boolean forceNoTint) {
      int tint;
      resolveTint: {
         if (!forceNoTint) {
            TypedArray attributes = activity.obtainStyledAttributes(new int[]{highlightColor});

            try {
               tint = attributes.getColor(0, 0);
               break resolveTint;
            } catch (Exception ignored) {
            } finally {
               // The finally block recycles the TypedArray on both paths, including after the
               // break out of the labelled block on success.
               attributes.recycle();
            }
         }

         tint = -1;
      }

      Drawable asset = AppCompatResources.getDrawable(activity, drawableRes);
      Drawable tintable = new TintableDrawableWrapper(asset);
      tintable.mutate();
      if (tint != -1) {
         tintable.setTintList(ColorStateList.valueOf(tint));
      }

      return (TintableDrawableWrapper)tintable;
   }
}
