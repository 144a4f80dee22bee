package de.quadato.common.views.textbox;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import androidx.annotation.NonNull;

/**
 * A stripped down version of the {@link TypefaceSpan}. It only accepts custom {@link Typeface}s.
 */
@SuppressWarnings("WeakerAccess")
class CustomTypefaceSpan extends TypefaceSpan
{
   public final Typeface typeface;

   public CustomTypefaceSpan(Typeface typeface){
      super("");
      this.typeface = typeface;
   }

   public static void applyTypefaceToPaint(Paint ds, Typeface tf) {
      // Fake the styles the old typeface had but the new one lacks.
      final Typeface old = ds.getTypeface();
      // A missing typeface is treated as style 0, i.e. no style to fake.
      final int oldStyle = old == null ? 0 : old.getStyle();
      // Styles the old typeface had but tf lacks. For example, old BOLD_ITALIC (3) and tf BOLD (1)
      // give fake = 2, so only the italic skew is applied. tf must not be null.
      final int fake = oldStyle & ~tf.getStyle();

      if ((fake & Typeface.BOLD) != 0) {
         ds.setFakeBoldText(true);
      }
      if ((fake & Typeface.ITALIC) != 0) {
         // A negative skew slants the glyphs to the right to imitate italic.
         ds.setTextSkewX(-0.25f);
      }

      ds.setTypeface(tf);
   }

   @Override public void updateDrawState(@NonNull TextPaint ds) {
      applyTypefaceToPaint(ds, typeface);
   }

   @Override public void updateMeasureState(@NonNull TextPaint paint) {
      applyTypefaceToPaint(paint, typeface);
   }
}
