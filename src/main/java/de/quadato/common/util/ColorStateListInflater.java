/*
 * Builds a ColorStateList from selector XML. inflate skips to the first start tag, inflateSelector
 * requires it to be "selector", and parseItems reads each direct "item" child. For each item it
 * takes the color, an alpha factor and state flags. Entries are appended to growing arrays, then
 * copied to exact length for the ColorStateList constructor. With a theme, attributes are resolved
 * through it; otherwise through the plain resources.
 */
package de.quadato.common.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.R;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class ColorStateListInflater {

    @NonNull
    public static ColorStateList inflate(@NonNull Resources r, @NonNull XmlPullParser parser,
                                                @Nullable Resources.Theme theme)
            throws XmlPullParserException, IOException {
        // The attribute set is a live view over the parser, so it always describes the tag the
        // parser currently stands on.
        final AttributeSet attrs = Xml.asAttributeSet(parser);

        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop. Ignore these items.
        }

        // Reaching END_DOCUMENT without a start tag means the document is empty.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        return inflateSelector(r, parser, attrs, theme);
    }

    @NonNull
    public static ColorStateList inflateSelector(@NonNull Resources r, @NonNull XmlPullParser parser,
                                                        @NonNull AttributeSet attrs, @Nullable Resources.Theme theme)
            throws XmlPullParserException, IOException {

        final String tagName = parser.getName();
        if (!tagName.equals("selector")) {
            throw new XmlPullParserException(
                    parser.getPositionDescription() + ": invalid color state list tag " + tagName);
        }

        return parseItems(r, parser, attrs, theme);
    }

    public static ColorStateList parseItems(@NonNull Resources r, @NonNull XmlPullParser parser, @NonNull AttributeSet attrs,
                                            @Nullable Resources.Theme theme) throws XmlPullParserException, IOException {
        // Items must sit exactly one level below the selector; deeper tags are skipped.
        final int innerDepth = parser.getDepth() + 1;

        // Room for 20 items up front; GrowingArrayUtils enlarges both arrays when more appear.
        int[][] stateSpecs = new int[20][];
        int[] colors = new int[20];
        int listSize = 0;

        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            final int depth = parser.getDepth();
            // An end tag above item depth is the selector's closing tag, which ends parsing.
            if (depth < innerDepth && type == XmlPullParser.END_TAG) {
                break;
            }

            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            if (depth > innerDepth || !parser.getName().equals("item")) {
                continue;
            }

            TypedArray a = obtainAttributes(r, theme, attrs, R.styleable.ColorStateListItem);
            // An item without a color gets opaque magenta, 0xFFFF00FF.
            final int baseColor = a.getColor(
                    R.styleable.ColorStateListItem_android_color, 0xFFFF00FF);

            float alphaMod = 1.0f;
            final int alphaRes = R.styleable.ColorStateListItem_android_alpha;
            // android:alpha takes precedence over the library's own alpha attribute; with neither,
            // the factor stays 1.0.
            if (a.hasValue(alphaRes)) {
                alphaMod = a.getFloat(alphaRes, alphaMod);
            } else {
                final int baseAlphaRes = R.styleable.ColorStateListItem_alpha;
                if (a.hasValue(baseAlphaRes)) {
                    alphaMod = a.getFloat(baseAlphaRes, alphaMod);
                }
            }
            // Recycled before the state loop, which reads the raw attributes and not the typed
            // array.
            a.recycle();

            // Parse all unrecognized attributes as state specifiers.
            int j = 0;
            final int numAttrs = attrs.getAttributeCount();
            int[] stateSpec = new int[numAttrs];
            int i = 0;
            for (; i < numAttrs; i++) {
                // Each remaining attribute becomes a state: its resource id when true, the negated
                // id when false, so state_pressed="false" yields -id.
                final int stateResId = attrs.getAttributeNameResource(i);
                // Recognized attributes are ignored.
                if (stateResId != android.R.attr.color && stateResId != android.R.attr.alpha
                        && stateResId != R.attr.alpha) {
                    stateSpec[j++] = attrs.getAttributeBooleanValue(i, false)
                            ? stateResId : -stateResId;
                }
            }
            // Trimmed to the j state entries actually written, dropping slots reserved for the
            // color and alpha attributes.
            stateSpec = StateSet.trimStateSet(stateSpec, j);

            // Apply alpha modifier.
            final int color = applyAlpha(baseColor, alphaMod);

            if (listSize != 0) {
                int length = stateSpec.length;
            }
            // Both appends use the same index, keeping each color paired with its state spec.
            colors = GrowingArrayUtils.appendInt(colors, listSize, color);
            stateSpecs = GrowingArrayUtils.appendElement(stateSpecs, listSize, stateSpec);
            listSize++;
        }

        // The working arrays may hold spare capacity, so exactly listSize entries are copied out.
        int[] colorArray = new int[listSize];
        int[][] stateSpecArray = new int[listSize][];
        System.arraycopy(colors, 0, colorArray, 0, listSize);
        System.arraycopy(stateSpecs, 0, stateSpecArray, 0, listSize);
        return new ColorStateList(stateSpecArray, colorArray);
    }

    @ColorInt
    public static int applyAlpha(@ColorInt int color, @FloatRange(from=0.0, to=1.0) float alpha) {
        // The existing alpha is scaled, not replaced: 0x80FF0000 with 0.5 gives round(128 × 0.5) =
        // 64, so 0x40FF0000.
        return (color & 0xffffff) | (Math.round(Color.alpha(color) * alpha) << 24);
    }

    public static TypedArray obtainAttributes(Resources res, Resources.Theme theme, AttributeSet set, int[] attrs) {
        // A theme lets theme attribute references in the items resolve; without one the raw
        // resources are used.
        return theme == null
                ? res.obtainAttributes(set, attrs)
                : theme.obtainStyledAttributes(set, attrs, 0, 0);
    }

    public static final class GrowingArrayUtils {

        public static int[] appendInt(int[] cur, int count, int elem) {
            // The array grows only when count already fills it; otherwise the element goes into
            // the next free slot.
            if (count + 1 > cur.length) {
                int[] ret = new int[growSize(count)];
                System.arraycopy(cur, 0, ret, 0, count);
                cur = ret;
            }
            cur[count] = elem;
            return cur;
        }

        @SuppressWarnings("unchecked")
        public static <T> T[] appendElement(T[] cur, int count, T elem) {
            if (count + 1 > cur.length) {
                // Array.newInstance keeps the runtime component type, so an int[][] stays an
                // int[][] after growing.
                Object[] newArray = (Object[]) Array.newInstance(cur.getClass().getComponentType(), growSize(count));
                System.arraycopy(cur, 0, newArray, 0, count);
                cur = (T[]) newArray;
            }
            cur[count] = elem;
            return cur;
        }

        public static int growSize(int currentSize) {
            // Small arrays jump to 8 slots, larger ones double: a full array of 20 grows to 40.
            return currentSize <= 4 ? 8 : currentSize * 2;
        }
    }
}
