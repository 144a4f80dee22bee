/*
 * Mutable four-sided float spacing (left, top, right, bottom). Parse splits text on spaces, commas
 * or semicolons and accepts one, two or four values: one applies to all sides, two mean horizontal
 * then vertical, four mean left, top, right, bottom. A value ending in "px" is taken as pixels;
 * otherwise a trailing "dp" is trimmed and the value is converted from density-independent pixels
 * with the context's display metrics. The setters and the one-value constructor clamp negatives to
 * zero, while the four-value constructor stores its arguments unchanged.
 */
package de.quadato.common.types;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.util.StringUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Locale;
import java.util.Objects;

public final class Thickness implements Serializable, Cloneable {
    private static final long serialVersionUID = 62956652346L;
    private float bottom;
    private float right;
    private float top;
    private float left;

    public Thickness() {
        this.bottom = 0.0F;
        this.right = 0.0F;
        this.top = 0.0F;
        this.left = 0.0F;
    }

    @NonNull
    public static Thickness Parse(final Context ctx, final String value) throws ParseException {
        // A null context makes requireNonNull throw NullPointerException; with a valid context, a
        // blank value throws ParseException.
        if (ctx == null || StringUtil.IsNullOrWhitespace(value)) {
            Objects.requireNonNull(ctx, "context");
            throw new ParseException("Invalid format: " + value, 0);
        } else {
            final DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
            // The number of parts selects the format; any other count, including zero, ends in the
            // last "Invalid format" branch.
            final String[] parts = StringUtil.SplitMany(value, true, " ", ",", ";");

            if (parts.length == 2) {
                parts[0] = StringUtil.Trim(parts[0]);
                parts[1] = StringUtil.Trim(parts[1]);

                boolean isXPixels = parts[0].endsWith("px");
                boolean isYPixels = parts[1].endsWith("px");

                if (isXPixels) {
                    // The unit letters are trimmed from the part so that only the number remains
                    // for TryParse.
                    parts[0] = StringUtil.Trim(parts[0], 'p', 'x');
                } else {
                    parts[0] = StringUtil.Trim(parts[0], 'd', 'p');
                }

                if (isYPixels) {
                    parts[1] = StringUtil.Trim(parts[1], 'p', 'x');
                } else {
                    parts[1] = StringUtil.Trim(parts[1], 'd', 'p');
                }

                // Unparseable text falls back to -1 and is rejected below. In this branch values
                // are rounded before the dp conversion: "1.4,1.4" at density 2 becomes 1 and then
                // 2 pixels, while the four-value branch would give 3.
                int x = Math.round(StringUtil.TryParse(parts[0], -1F));
                int y = Math.round(StringUtil.TryParse(parts[1], -1F));

                if (x < 0 || y < 0) {
                    throw new ParseException("Invalid value: " + value, 0);
                }

                if (!isXPixels) {
                    // The cast truncates the converted value; 3dp at density 1.5 is 4.5 and
                    // becomes 4.
                    x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, metrics);
                }

                if (!isYPixels) {
                    y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y, metrics);
                }

                // x is used for both left and right, and y for both top and bottom.
                return new Thickness(x, y, x, y);
            } else if (parts.length == 4) {
                boolean[] isPixels = new boolean[4];

                for (int i = 0; i < 4; i++) {
                    parts[i] = StringUtil.Trim(parts[i]);

                    isPixels[i] = parts[i].endsWith("px");

                    if (isPixels[i]) {
                        parts[i] = StringUtil.Trim(parts[i], 'p', 'x');
                    } else {
                        parts[i] = StringUtil.Trim(parts[i], 'd', 'p');
                    }
                }

                float[] values = new float[4];

                for (int i = 0; i < 4; i++) {
                    // A failed parse stays at -1, and scaling by the density keeps it negative, so
                    // the check below rejects it.
                    values[i] = StringUtil.TryParse(parts[i], -1F);

                    if (!isPixels[i]) {
                        values[i] = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, values[i], metrics);
                    }
                }

                // Unlike the two-value branch, rounding happens here after the dp conversion.
                int left = Math.round(values[0]);
                int top = Math.round(values[1]);
                int right = Math.round(values[2]);
                int bottom = Math.round(values[3]);

                if (left < 0 || top < 0 || right < 0 || bottom < 0) {
                    throw new ParseException("Invalid value: " + value, 0);
                }

                return new Thickness(left, top, right, bottom);
            } else if (parts.length == 1) {
                parts[0] = StringUtil.Trim(parts[0]);

                boolean isPixels = parts[0].endsWith("px");

                if (isPixels) {
                    parts[0] = StringUtil.Trim(parts[0], 'p', 'x');
                } else {
                    parts[0] = StringUtil.Trim(parts[0], 'd', 'p');
                }

                float value2 = StringUtil.TryParse(parts[0], -1F);

                if (!isPixels) {
                    value2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value2, metrics);
                }

                // The check uses the converted float before rounding, so any negative result is
                // rejected.
                if (value2 >= 0) {
                    return new Thickness(Math.round(value2));
                } else {
                    throw new ParseException("Invalid value: " + value, 0);
                }
            } else {
                throw new ParseException("Invalid format: " + value, 0);
            }
        }
    }

    public float getBottom() {
        return this.bottom;
    }

    public boolean isEmpty() {
        // True only when all four sides are equal and left, and therefore every side, is zero.
        return this.left == 0 && isUniform();
    }

    public boolean isUniform() {
        // Uses exact float equality, so 1.0 and 1.0000001 are not uniform.
        return this.bottom == this.left && this.left == this.right && this.right == this.top;
    }

    public float getLeft() {
        return this.left;
    }

    public float getRight() {
        return this.right;
    }

    public float getTop() {
        return this.top;
    }

    public void setBottom(@FloatRange(from = 0.0, to = Float.MAX_VALUE) float bottom) {
        // Negatives are clamped, so setBottom(-3) stores 0; the same applies to the other setters.
        this.bottom = Math.max(0.0F, bottom);
    }

    public void setLeft(@FloatRange(from = 0.0, to = Float.MAX_VALUE) float left) {
        this.left = Math.max(0.0F, left);
    }

    public void setRight(@FloatRange(from = 0.0, to = Float.MAX_VALUE) float right) {
        this.right = Math.max(0.0F, right);
    }

    public void setTop(@FloatRange(from = 0.0, to = Float.MAX_VALUE) float top) {
        this.top = Math.max(0.0F, top);
    }

    public void set(@FloatRange(from = 0.0, to = Float.MAX_VALUE) float uniformValue) {
        uniformValue = Math.max(0, uniformValue);

        this.bottom = uniformValue;
        this.right = uniformValue;
        this.top = uniformValue;
        this.left = uniformValue;
    }

    public void set(Thickness source) {
        // A null source resets every side to zero instead of throwing.
        if (source == null) {
            this.bottom = 0.0F;
            this.right = 0.0F;
            this.top = 0.0F;
            this.left = 0.0F;
        } else {
            this.left = source.left;
            this.top = source.top;
            this.right = source.right;
            this.bottom = source.bottom;
        }
    }

    /**
     * No clamping here, unlike the one-value constructor, so negative arguments are stored as
     * given.
     */
    public Thickness(@FloatRange(from = 0.0, to = Float.MAX_VALUE) float left, @FloatRange(from = 0.0, to = Float.MAX_VALUE) float top, @FloatRange(from = 0.0, to = Float.MAX_VALUE) float right, @FloatRange(from = 0.0, to = Float.MAX_VALUE) float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public Thickness(@FloatRange(from = 0.0, to = Float.MAX_VALUE) float uniformValue) {
        uniformValue = Math.max(0, uniformValue);

        this.bottom = uniformValue;
        this.right = uniformValue;
        this.top = uniformValue;
        this.left = uniformValue;
    }

    public Thickness(Thickness source) {
        if (source == null) {
            this.bottom = 0.0F;
            this.right = 0.0F;
            this.top = 0.0F;
            this.left = 0.0F;
        } else {
            this.left = source.left;
            this.top = source.top;
            this.right = source.right;
            this.bottom = source.bottom;
        }
    }

    @Nullable
    public static Thickness TryParse(final Context ctx, final String value) {
        try {
            return Parse(ctx, value);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Object clone() {
        return new Thickness(this.left, this.top, this.right, this.bottom);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.left, this.top, this.right, this.bottom);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Thickness)) {
            return false;
        } else {
            Thickness that = (Thickness) other;
            return that.left == this.left && that.top == this.top && that.right == this.right && that.bottom == this.bottom;
        }
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps '.' as the decimal separator on every device, and each side is shown
        // with two decimals.
        return String.format(Locale.ROOT, "Thickness (%.2f, %.2f, %.2f, %.2f)", this.left, this.top, this.right, this.bottom);
    }
}
