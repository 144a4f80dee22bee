/*
 * Static helpers for an Android app: reflection lookups and invocation, class discovery from the
 * app's dex file, color conversions between RGB, CIE xy, hue/saturation and color temperature, IP
 * and version string handling, stream reading, intents that open other apps, view updates that act
 * only on change, and requests against the active profile's device. Class discovery works through
 * lazily filled static caches: readDexClassNames fills classNames, getClassMap builds classMap
 * from those names, and GetClasses loads each class into classMap and caches the list in classes,
 * so later calls reuse whatever the first call found. The color methods share kelvinTable and the
 * per-channel ranges the static initializer derives from it. Token, policy and system queries
 * choose SSL settings per profile, build their URI from profile data, and parse the JSON reply by
 * key or by substring.
 */
package de.quadato.common.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AnyThread;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.UiThread;
import androidx.annotation.XmlRes;

import dalvik.system.DexFile;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.Strings;
import de.quadato.common.collections.concurrency.OrderedHashMap;
import de.quadato.common.core.adapter.XTAdapter;
import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.core.ssl.CertificatePinningException;
import de.quadato.common.core.ssl.ProfileSecuritySettings;
import de.quadato.common.core.ssl.SSLContextProvider;
import de.quadato.common.core.ssl.SecuritySettings;
import de.quadato.common.core.xmpp.XmppSettings;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.ThumbView;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.types.web.HttpMethod;
import de.quadato.common.types.web.HttpRequest;
import de.quadato.common.types.web.HttpRequestFactory;
import de.quadato.common.types.web.HttpResponse;
import de.quadato.common.types.web.Schemes;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.colortextview.ColorTextView;
import de.quadato.common.views.textbox.PasswordBox;
import de.quadato.lupusec.HttpResponses;
import de.quadato.lupusec.ProfileEquality;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.GenericSignatureFormatError;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.drakeet.support.toast.ToastCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"SameParameterValue", "unused"})
public final class MiscUtil {
// Finds a "Name: number" pair anywhere in a line; for "MemTotal:   3918 kB" group 1 is "MemTotal"
// and group 2 is "3918". A name holding other characters right before the colon, such as
// parentheses, does not match.
public static final Pattern memInfoPattern = Pattern.compile("([a-zA-Z]+):\\s*(\\d+)");
// Marks the top of a class hierarchy: HasInterface, IsSuperClassOf and hasSuperclassNamed stop
// climbing when they reach it.
public static final Class<?>objectClass = Object.class;
// GetPackages filters this list by prefix and hands it back as is when the filter is empty.
public static List<String> packageNames;
// Cache filled once by readDexClassNames; it stays null after a failed read, so the next call
// tries again.
public static List<String> classNames;
// Cache filled once by GetClasses; later changes to classMap do not reach it.
public static List<Class<?>> classes;
// Maps each dex class name without '$' to its loaded Class, or to null until GetClasses or
// GetClasses(Class, String...) resolves it.
public static ClassMap classMap;
// Each range array holds {minimum, maximum} for one channel; the static initializer narrows it to
// the table, and GetKelvinFromColor rejects colors whose channels fall outside.
public static final int[]redRange = {255, 0};
public static final int[]greenRange = {255, 0};
public static final int[]blueRange = {255, 0};
// RGB values in steps of 100 K; the index is kelvin / 100
public static final int[][]kelvinTable = {
{0, 0, 0},
{0, 0, 0},
{0, 0, 0},
{0, 0, 0},
{0, 0, 0},
{0, 0, 0},
{0, 0, 0},
{0, 0, 0},
{0, 0, 0},
{0, 0, 0},
{255, 56, 0},
{255, 71, 0},
{255, 83, 0},
{255, 93, 0},
{255, 101, 0},
{255, 109, 0},
{255, 115, 0},
{255, 121, 0},
{255, 126, 0},
{255, 131, 0},
{255, 138, 18},
{255, 142, 33},
{255, 147, 44},
{255, 152, 54},
{255, 157, 63},
{255, 161, 72},
{255, 165, 79},
{255, 169, 87},
{255, 173, 94},
{255, 177, 101},
{255, 180, 107},
{255, 184, 114},
{255, 187, 120},
{255, 190, 126},
{255, 193, 132},
{255, 196, 137},
{255, 199, 143},
{255, 201, 148},
{255, 204, 153},
{255, 206, 159},
{255, 209, 163},
{255, 211, 168},
{255, 213, 173},
{255, 215, 177},
{255, 217, 182},
{255, 219, 186},
{255, 221, 190},
{255, 223, 194},
{255, 225, 198},
{255, 227, 202},
{255, 228, 206},
{255, 230, 210},
{255, 232, 213},
{255, 233, 217},
{255, 235, 220},
{255, 236, 224},
{255, 238, 227},
{255, 239, 230},
{255, 240, 233},
{255, 242, 236},
{255, 243, 239},
{255, 244, 242},
{255, 245, 245},
{255, 246, 247},
{255, 248, 251},
{255, 249, 253},
{254, 249, 255},
{252, 247, 255},
{249, 246, 255},
{247, 245, 255},
{245, 243, 255},
{243, 242, 255},
{240, 241, 255},
{239, 240, 255},
{237, 239, 255},
{235, 238, 255},
{233, 237, 255},
{231, 236, 255},
{230, 235, 255},
{228, 234, 255},
{227, 233, 255},
{225, 232, 255},
{224, 231, 255},
{222, 230, 255},
{221, 230, 255},
{220, 229, 255},
{218, 229, 255},
{217, 227, 255},
{216, 227, 255},
{215, 226, 255},
{214, 225, 255},
{212, 225, 255},
{211, 224, 255},
{210, 223, 255},
{209, 223, 255},
{208, 222, 255},
{207, 221, 255},
{207, 221, 255},
{206, 220, 255},
{205, 220, 255},
{207, 218, 255},
{207, 218, 255},
{206, 217, 255},
{205, 217, 255},
{204, 216, 255},
{204, 216, 255},
{203, 215, 255},
{202, 215, 255},
{202, 214, 255},
{201, 214, 255},
{200, 213, 255},
{200, 213, 255},
{199, 212, 255},
{198, 212, 255},
{198, 212, 255},
{197, 211, 255},
{197, 211, 255},
{197, 210, 255},
{196, 210, 255},
{195, 210, 255},
{195, 209, 255}
	};
static {
	// Only rows from index 10 on are scanned, so the all-zero rows below it never widen a range.
	// Each range starts inverted as {255, 0}, so the first scanned row sets both ends and every
	// later row can only push them outward.
	int[]last = kelvinTable[kelvinTable.length - 1];
	for(int i = 10; i < kelvinTable.length; i++){
		int[]row = kelvinTable[i];
		if(row[0] < redRange[0]) redRange[0] = row[0];
		if(row[0] > redRange[1]) redRange[1] = row[0];
		if(row[1] < greenRange[0]) greenRange[0] = row[1];
		if(row[1] > greenRange[1]) greenRange[1] = row[1];
		if(row[2] < blueRange[0]) blueRange[0] = row[2];
		if(row[2] > blueRange[1]) blueRange[1] = row[2];
	}
}
/** @noinspection JavaReflectionInvocation, RedundantSuppression, rawtypes*/
public static Object CallMethod(
	Object targetObject,
	String methodName,
	Object... parameters)
throws
	NoSuchMethodException,
	IllegalArgumentException,
	IllegalAccessException,
	InvocationTargetException{
	// Parameter types come from the runtime classes, so a primitive argument arrives boxed: an int
	// value yields Integer.class, and getMethod then accepts only methods whose parameter is
	// assignable from Integer, not one declared as int.
	Class[]parameterTypes = new Class[parameters.length];
	for(int i = 0; i < parameters.length; i++){
		Objects.requireNonNull(parameters[i],
			"No arguments may be null when using " +
				"CallMethod(Object, String, Object...) because every argument is needed in order to determine" +
				" the parameter" +
				" types. Use CallMethod(Object, " +
				"String, Class<?>[], Object...) instead and specify parameter types.");
		parameterTypes[i] = parameters[i].getClass();
	}
	return CallMethod(targetObject, methodName, parameterTypes, parameters);
}
// ACTION_DIAL only fills in the dialer; the call itself still needs the user. NEW_TASK lets a
// non-activity context start it, and the clear flags start the dialer in a fresh task. A null
// context does nothing.
public static void CallSupport(Context context){
	if(context != null){
		Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+490000000000", null));
		phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(phoneIntent);
	}
}
/**
 @param targetObject
 The object to invoke the method on.
 @param methodName
 The name of the method to invoke.
 @param fallback
 The value to return if the method invocation failed.
 @param <T>
 The datatype of the object to return.
 @return Returns the result of the method invocation or the value passed via fallback
 if any exception occurred during method invocation.
*/
@SuppressWarnings("unchecked")
public static <T> T CallWithDefault(
	Object targetObject, String methodName,
	T fallback){
	// The four-argument overload swallows missing-method, access and target exceptions and returns
	// fallback for them; this catch also turns its wrapped "Execution failed!" exception, such as
	// from a null target, into fallback. Only public methods without parameters are found, and the
	// unchecked cast means a result of the wrong type fails later at the caller's assignment.
	try{
		return CallWithDefault(targetObject, methodName, fallback, false);
	} catch(Exception ex){
		return fallback;
	}
}
// Sends a HEAD request and reports true for a success or redirect status. The request runs through
// Async.Start and the flag is read after Async.Join returns; the lambda writes into a one-element
// array because a captured local must be effectively final. Any failure, including a malformed
// URL, yields false; a null URL throws.
@AnyThread
public static boolean CanReachWebsite(String url){
	if(url == null) throw new IllegalArgumentException("url is null");
	final boolean[]canReachWebsite = new boolean[]{ false };
	try{
		final HttpRequest request = HttpRequestFactory.createRequest(HttpMethod.Head, XmppSettings.PointAt(de.quadato.common.types.web.Uri.Parse(url)));
		Async.Join(Async.Start(() -> {
			try{
				canReachWebsite[0] = HttpResponses.isSuccessOrRedirect(request.getResponse());
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}));
	} catch(MalformedURLException e){
		e.printStackTrace();
	}
	return canReachWebsite[0];
}
/**
 @param className
 The name of the class to find.
 @return Returns the class or <code>null</code> if nothing was found.
 If an exception occurred <code>null</code> will be returned.
*/
public static Class<?> GetClass(String className){
	// Class.forName with one argument also initializes the class, so its static initializers run
	// here. Only ClassNotFoundException becomes null; linkage or initializer errors reach the
	// caller.
	if(StringUtil.IsNullOrWhitespace(className)) return null;
	Class<?> result;
	try{
		result = Class.forName(className);
	} catch(ClassNotFoundException ignored){
		result = null;
	}
	return result;
}
/**
 Returns a list of all classes for the given package-filter.
 If a given package starts with any of the filters it will be included.
 @param packageName
 The name of a package to seek for all classes.
 @return Returns a list of all classes. If the classMap was used a kind of read-only list is returned.
*/
public static List<String> GetClassNames(String packageName, boolean useClassMap){
	// The filter is a plain prefix test: "de.quadato.common" also matches "de.quadato.commonx.A".
	// The class-map source excludes names containing '$', the dex list includes them. An empty
	// filter delegates to the unfiltered overload.
	if(StringUtil.IsNullOrEmpty(packageName)){
		return GetClassNames(useClassMap);
	}
	List<String> result = new ArrayList<>();
	for(String s : (useClassMap ? getClassMap().keySet() : readDexClassNames())){
		if(s.startsWith(packageName)){
			result.add(s);
		}
	}
	return CollectionsUtil.GetReadOnlyList(result);
}
/**
 Returns a list of all classes for the given package-filter.
 If a given package starts with any of the filters it will be included.
 @param baseClass
 Only classes inheriting from this class are returned.
 @param packageFilter
 A collection of packages which allows to collect only classes
 of the same package(s). Without packageNames all packages are processed.
 @return Returns possibly found classes. Never <code>null</code>.
*/
public static List<Class<?>> GetClasses(Class<?> baseClass, String... packageFilter){
	// Each class-map name is checked against the filters in order and the loop breaks at the first
	// matching prefix, so a class is examined once even when several filters match. Classes absent
	// from the cache are loaded through GetClass but not stored back into classMap, and the base
	// class itself is never included because IsInheritedFrom excludes it. Unlike the unfiltered
	// overload, the result is a plain mutable list.
	if(baseClass == null) throw new IllegalArgumentException("baseClass is null");
	if(packageFilter.length == 0){
		return GetClasses(baseClass);
	}
	boolean IsInterface = baseClass.isInterface();
	List<String> packageNames = CollectionsUtil.GetList(packageFilter);
	List<Class<?>> result = new ArrayList<>();
	for(String s : getClassMap().keySet()){
		for(String packageName : packageNames){
			if(s.startsWith(packageName)){
				Class<?>cls = classMap.get(s);
				if(cls == null) cls = GetClass(s);
				if(cls == null) continue;
				if(IsInheritedFrom(cls, baseClass) && !result.contains(cls)) result.add(cls);
				break;
			}
		}
	}
	return result;
}
// The table holds one row per 100 K, so kelvin / 100 is the row index. Values below zero or at or
// past the last row give black, because the next row must exist for interpolation; integer
// division makes -50 land on row 0, which is black as well.
@ColorInt
public static int GetColorFromKelvin(int kelvin){
	if(kelvin / 100 < 0 || kelvin / 100 >= kelvinTable.length - 1){
		return android.graphics.Color.BLACK;
	}
	int red, green, blue;
	if(kelvin / 100 * 100 == kelvin){
		// Its exact
		red = kelvinTable[kelvin / 100][0];
		green = kelvinTable[kelvin / 100][1];
		blue = kelvinTable[kelvin / 100][2];
	} else{
		// tmp is the weight of the lower row, (index + 1) minus kelvin / 100. For 2050 K: index
		// 20, tmp = 21 - 20.5 = 0.5, so rows {255, 138, 18} and {255, 142, 33} blend to {255, 140,
		// 26}, with 25.5 rounded up. For 2025 K the lower row gets weight 0.75.
		float tmp = kelvin / 100 + 1;
		tmp -= kelvin / 100.0f;
		float tmp1 = 1.0f - tmp;
		red = Math.round(kelvinTable[kelvin / 100][0] * tmp + kelvinTable[kelvin / 100 + 1][0] * tmp1);
		green = Math.round(kelvinTable[kelvin / 100][1] * tmp + kelvinTable[kelvin / 100 + 1][1] * tmp1);
		blue = Math.round(kelvinTable[kelvin / 100][2] * tmp + kelvinTable[kelvin / 100 + 1][2] * tmp1);
	}
	return android.graphics.Color.argb(255, red, green, blue);
}
@ColorInt
public static int GetColorFromXY(PointF xyValue){
	if(xyValue == null) throw new IllegalArgumentException("xyValue is null");
	// Multiplying by 10000 and dividing by 0xFEFF (65279) undoes the factor of 6.5279 that
	// GetXYFromRgb applies, so xy values from that method come back as plain chromaticity here.
	PointF xyLum = new PointF(xyValue.x * 10000, xyValue.y * 10000);
	float Y = xyLum.y / (float)0xFEFF;
	float X = xyLum.x / (float)0xFEFF;
	float Z = 1.0f - X - Y;
	// X1 and Z1 equal X / Y and Z / Y, which is the XYZ color at luminance Y = 1; that is why the
	// matrix rows below use fixed constants in place of the Y column.
	float X1 = 100.0f / Y * X;
	float Z1 = 100.0f / Y * Z;
	X1 /= 100;
	Z1 /= 100;
	// Standard linear-sRGB matrix, followed by the sRGB transfer curve: a linear segment below
	// 0.0031308 and a 1/2.4 power above it. The power branch only sees positive values.
	float R = (3.2406f * X1) - 1.5372f + (-0.4986f * Z1);
	float G = (-0.9689f * X1) + 1.8758f + (0.0415f * Z1);
	float B = (0.0557f * X1) - 0.2040f + (1.0570f * Z1);
	R = R > 0.0031308f ? 1.055f * (float)Math.pow(R, 1.0 / 2.4f) - 0.055f : 12.92f * R;
	G = G > 0.0031308f ? 1.055f * (float)Math.pow(G, 1.0 / 2.4f) - 0.055f : 12.92f * G;
	B = B > 0.0031308f ? 1.055f * (float)Math.pow(B, 1.0 / 2.4f) - 0.055f : 12.92f * B;
	R *= 255.0f;
	Math.round(R);
	G *= 255.0f;
	Math.round(G);
	B *= 255.0f;
	Math.round(B);
	// Channels are scaled to 0..255 and clamped. With y = 0 the divisions give infinite or NaN
	// values; Math.round turns NaN into 0 and infinity into Integer.MAX_VALUE, and the clamp
	// brings both into range.
	int r = Math.max(0, Math.min(Math.round(R), 255));
	int g = Math.max(0, Math.min(Math.round(G), 255));
	int b = Math.max(0, Math.min(Math.round(B), 255));
	return (255 << 24) | (r << 16) | (g << 8) | b;
}
// getDeclaredField searches only the given class, not its superclasses, so an inherited field is
// reported as missing. A found field is made accessible; an empty name, a null class or a lookup
// failure gives null, the failure printing its stack trace.
public static Field GetField(
	Class<?> clazz,
	String fieldName){
	if(clazz != null && !TextUtils.isEmpty(fieldName)){
		Field field;
		try{
			field = clazz.getDeclaredField(fieldName);
			if(!field.isAccessible()) field.setAccessible(true);
		} catch(SecurityException | NoSuchFieldException e){
			e.printStackTrace();
			field = null;
		}
		return field;
	}
	return null;
}
// A null field or any failure of the read, such as an instance of the wrong type, returns
// defaultValue. For a static field the instance argument is ignored.
public static Object GetFieldValue(
	Object instance,
	Field field, Object defaultValue){
	if(field == null){
		return defaultValue;
	}
	try{
		if(!field.isAccessible()){
			field.setAccessible(true);
		}
		return field.get(instance);
	} catch(Exception ex){
		return defaultValue;
	}
}
// Maps hue from degrees (0..360) and saturation from 0..1 onto 0..255; pure green has hue 120 and
// gives {85, 255}. Brightness is dropped, so GetColorFromHueSaturation gives back the color at
// full value.
@NonNull
public static int[]GetHueSaturationFromColor(@ColorInt int color){
	int[]hs = new int[]{ -1, -1 };
	float[]hsv = new float[3];
	Color.colorToHSV(color, hsv);
	hs[0] = Math.round((hsv[0] * 255) / 360);
	hs[1] = Math.round(hsv[1] * 255);
	return hs;
}
// Leaves out interfaces implemented only by superclasses; use the two-argument overload with
// checkSuper for those.
@NonNull
public static Class<?>[] GetInterfaces(Class<?> clazz){
	List<Class<?>> interfaces = new ArrayList<>();
	collectInterfaces(interfaces, clazz, false);
	return interfaces.toArray(new Class<?>[0]);
}
@Nullable
public static String GetIpString(int[]ip){
	if(ip == null) return null;
	if(ip.length == 4){
		String[]tmp = new String[4];
		for(int i = 0; i < 4; i++){
			if(ip[i] < 0 || ip[i] > 255){
				return null;
			} else{
				tmp[i] = String.valueOf(ip[i]);
			}
		}
		return StringUtil.Join(".", tmp);
	}
	return null;
}
// Alpha is ignored. The first check rejects colors outside the per-channel bounding box of the
// table, before any search.
@Nullable
public static Integer GetKelvinFromColor(@ColorInt int color){
	int red = (color >> 16) & 0xFF;
	int green = (color >> 8) & 0xFF;
	int blue = (color) & 0xFF;
	if(!(red >= redRange[0] && red <= redRange[1] && green >= greenRange[0] && green <= greenRange[1] && blue >= blueRange[0] && blue <= blueRange[1])){
		// Color is out of range
		return null;
	}
	int maxDifference = 255;
	int result_Index = 0;
	int sec_Index = 0;
	int sec_Before = 0;
	// Scans rows 22 to 64, that is 2200 K to 6400 K, by sum of absolute channel differences,
	// keeping the best row and the runner-up. Starting at 255 means a row further off than that
	// never becomes best.
	for(int index = 22; index < 65; ++index){
		int difference = Math.abs(kelvinTable[index][0] - red) + Math.abs(kelvinTable[index][1] - green) + Math.abs(kelvinTable[index][2] - blue);
		if(difference < maxDifference){
			sec_Before = maxDifference;
			sec_Index = result_Index;
			maxDifference = difference;
			result_Index = index;
		} else if(difference < sec_Before){
			sec_Before = difference;
			sec_Index = index;
		}
	}
	// A best match further than 75 from every row is not treated as a color temperature.
	if(maxDifference > 75){
		return null;
	}
	int beginTemp, endTemp;
	// The search interval spans the two nearest rows, ordered so that beginTemp is the lower
	// temperature.
	if(result_Index > sec_Index){
		beginTemp = sec_Index * 100;
		endTemp = result_Index * 100;
	} else{
		beginTemp = result_Index * 100;
		endTemp = sec_Index * 100;
	}
	int loopCount = 0;
	int m = 0;
	// Bisection: the end whose color lies further from the target moves to the midpoint, until the
	// span is at most 10 K. Two neighbouring rows, 100 K apart, take four rounds (100, 50, 25, 12,
	// 6); even a 6400 K span needs only ten, below the limit of the loop counter.
	while(endTemp - beginTemp > 10){
		m = (beginTemp + endTemp) / 2;
		int beginColor = GetColorFromKelvin(beginTemp);
		int endColor = GetColorFromKelvin(endTemp);
		int difference_0 = Math.abs((beginColor >> 16 & 0xFF) - red) + Math.abs((beginColor >> 8 & 0xFF) - green) + Math.abs(
			(beginColor & 0xFF) - blue);
		int difference_1 = Math.abs((endColor >> 16 & 0xFF) - red) + Math.abs((endColor >> 8 & 0xFF) - green) + Math.abs(
			(endColor & 0xFF) - blue);
		if(difference_0 > difference_1){
			beginTemp = m;
		} else
			endTemp = m;
		if(loopCount++ > 10){
			new StringBuilder().append("null after ").append(loopCount).append(" Loops");
			return null;
		}
	}
	// Rounds the last midpoint to the nearest 10 K: 2273 becomes 2270, 2276 becomes 2280.
	m = Math.round(0.1f * m) * 10;
	new StringBuilder().append("").append(m).append("K after ").append(loopCount).append(" Loops");
	return m;
}
// Reads /proc/meminfo line by line. total comes from MemTotal; free adds MemFree, Buffers, Cached
// and SwapFree, names compared case-insensitively. Values keep the file's unit, kilobytes on
// Linux. An I/O error returns null; a missing MemTotal leaves total at 0.
@Nullable
public static MemorySize GetMemorySize(){
	long total = 0, free = 0;
	try{
		RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
		String load;
		while((load = reader.readLine()) != null){
			Matcher m = memInfoPattern.matcher(load);
			if(m.find()){
				String attribute = m.group(1);
				String value = m.group(2);
				if(StringUtil.IsNullOrEmpty(value)) continue;
				if("MemTotal".equalsIgnoreCase(attribute)){
					total = Long.parseLong(value);
				} else if("MemFree".equalsIgnoreCase(attribute) ||
					"Buffers".equalsIgnoreCase(attribute) ||
					"Cached".equalsIgnoreCase(attribute) ||
					"SwapFree".equalsIgnoreCase(attribute)){
					free += Long.parseLong(value);
				}
			}
		}
		reader.close();
	} catch(IOException e){
		e.printStackTrace();
		return null;
	}
	return new MemorySize(total, free);
}
/**
 This method retrieves the method "methodName" from the given target object using the
 provided <code>parameterTypes</code>.
 @param targetObject
 The object to which the given method belongs.
 @param methodName
 The method to retrieve.
 @param parameterTypes
 The parameter types of the method to retrieve.
 @return Returns the retrieved method or <code>null</code>.
*/
public static Method GetMethod(Object targetObject, String methodName, Class<?>... parameterTypes){
	// getMethod finds public methods including inherited ones; when that fails, getDeclaredMethod
	// finds a method of any visibility, but only one declared on the object's own class. The
	// result is made accessible so private methods can be invoked.
	if(targetObject == null || StringUtil.IsNullOrEmpty(methodName)) return null;
	Method method;
	try{
		method = targetObject.getClass().getMethod(methodName, parameterTypes);
	} catch(SecurityException | NoSuchMethodException e){
		try{
			method = targetObject.getClass().getDeclaredMethod(methodName, parameterTypes);
		} catch(NoSuchMethodException ignored){
			method = null;
		}
	}
	if(method != null){
		method.setAccessible(true);
	}
	return method;
}
/**
 Returns a list of all packages which starts with packageFilter.
 @param packageFilter The prefix of the package to search for
 @return A list of all packages starting with packageFilter.
*/
public static List<String> GetPackages(String packageFilter){
	// Returns the shared list itself for an empty filter, but a read-only copy of the matches
	// otherwise.
	if(StringUtil.IsNullOrEmpty(packageFilter)) return packageNames;
	List<String> result = new ArrayList<>();
	for(String s : packageNames){
		if(s.startsWith(packageFilter)){
			result.add(s);
		}
	}
	return CollectionsUtil.GetReadOnlyList(result);
}
// Searches only methods declared on classObj itself, of any visibility; inherited methods are not
// found. A lookup failure or empty name gives null.
public static Method GetPrivateMethod(Class<?> classObj, String methodName, Class<?>... parameterTypes){
	if(classObj == null || StringUtil.IsNullOrEmpty(methodName)) return null;
	Method method;
	try{
		method = classObj.getDeclaredMethod(methodName, parameterTypes);
		method.setAccessible(true);
	} catch(SecurityException | NoSuchMethodException ignored){
		method = null;
	}
	return method;
}
/**
 This method returns a URL for the given resource.
 @param resource
 A relative path which points to resource.
 @return Returns the Uri on success.
 @throws IllegalArgumentException
 This exception is thrown if a required component is missing, e.g. the active profile is null.
*/
@SuppressWarnings("JavadocReference")
@NonNull
public static de.quadato.common.types.web.Uri GetStaticResourceLocation(String resource) throws MalformedURLException{
	// Resolves against the active user; when there is none, the Profile overload throws
	// IllegalArgumentException for the null profile.
	if(resource == null)
		throw new IllegalArgumentException("url is null");
	return GetStaticResourceLocation(ProfilesManager.GetActiveUser(), resource);
}
// Trimmed text, never null; a null view gives an empty string.
@NonNull
@UiThread
public static String GetText(TextView text){
	return text != null ? text.getText().toString().trim() : "";
}
// Climbs the generic superclass chain from childClass and records which actual type fills each
// type variable on the way. Example: A<T>, B<U> extends A<U>, C extends B<String>; from C the loop
// maps U to String at B<String>, moves on to A<U>, stops there, and chasing U gives [String]. Only
// superclasses are followed, so baseClass must lie on that chain; an interface is never reached. A
// variable left unresolved, as when a class extends baseClass raw, becomes a null entry.
@SuppressWarnings("TryWithIdenticalCatches")
public static <T> List<Class<?>> GetTypeArguments(Class<T> baseClass, Class<? extends T> childClass){
	Type type = childClass;
	Map<TypeVariable<?>, Type> resolvedTypes = new HashMap<>();
	do{
		if(Objects.equals(toRawClass(type), baseClass)){
			break;
		}
		if(type instanceof Class){
			type = ((Class<?>)type).getGenericSuperclass();
		} else{
			// Must be a ParameterizedType
			ParameterizedType parameterizedType = (ParameterizedType)type;
			Class<?>rawType = (Class<?>)parameterizedType.getRawType();
			Type[]actualTypeArguments = parameterizedType.getActualTypeArguments();
			TypeVariable<?>[]typeParameters = rawType.getTypeParameters();
			for(int i = 0; i < actualTypeArguments.length; i++){
				resolvedTypes.put(typeParameters[i], actualTypeArguments[i]);
			}
			// When the raw type already is baseClass, type stays on this parameterized form and
			// the check at the loop's top ends it, so its actual arguments are read below.
			if(!rawType.equals(baseClass)){
				type = rawType.getGenericSuperclass();
			}
		}
	} while(true);
	Type[]actualTypeArguments;
	if(type instanceof Class){
		actualTypeArguments = ((Class<?>)type).getTypeParameters();
	} else{
		actualTypeArguments = ((ParameterizedType)type).getActualTypeArguments();
	}
	List<Class<?>> typeArgumentsAsClasses = new ArrayList<>();
	// resolve types by chasing down type variables.
	for(Type baseType : actualTypeArguments){
		// Follows chains of variables, such as T to U to String, until it hits a type not recorded
		// as a variable.
		while(resolvedTypes.containsKey(baseType)){
			baseType = resolvedTypes.get(baseType);
		}
		typeArgumentsAsClasses.add(toRawClass(baseType));
	}
	return typeArgumentsAsClasses;
}
// Applies the inverse sRGB transfer curve, converts linear RGB to XYZ, then to chromaticity x = X
// / (X + Y + Z), y = Y / (X + Y + Z).
@NonNull
public static PointF GetXYFromRgb(
	@IntRange(from = 0, to = 255) int r,
	@IntRange(from = 0, to = 255) int g,
	@IntRange(from = 0, to = 255) int b){
	float red = (float)r / 255;
	float blue = (float)b / 255;
	float green = (float)g / 255;
	PointF xyValue = new PointF();
	float R = red > 0.04045f ? (float)Math.pow((red + 0.055) / 1.055, 2.4f) : (red / 12.92f);
	float G = green > 0.04045f ? (float)Math.pow((green + 0.055) / 1.055, 2.4f) : (green / 12.92f);
	float B = blue > 0.04045f ? (float)Math.pow((blue + 0.055) / 1.055, 2.4f) : (blue / 12.92f);
	/*Wide gamut conversion D65*/
	float X = R * 0.4124f + G * 0.3576f + B * 0.1805f;
	float Y = R * 0.2126f + G * 0.7152f + B * 0.0722f;
	float Z = R * 0.0193f + G * 0.1192f + B * 0.9505f;
	float cx = 0, cy = 0;
	float FdivDenomenator = X + Y + Z;
	// Black has X + Y + Z = 0; the guard keeps x and y at 0 instead of dividing by zero.
	if(FdivDenomenator != 0){
		cx = X / FdivDenomenator;
		cy = Y / FdivDenomenator;
	}
	// White (255, 255, 255) gives x about 0.3127 and y about 0.3290, which become about 2.041 and
	// 2.148 after this scaling; GetColorFromXY removes the factor again.
	xyValue.x = cx * 6.5279f;
	xyValue.y = cy * 6.5279f;
	return xyValue;
}
// FEATURE_CAMERA_ANY counts front, back and external cameras. A null context throws.
public static boolean HasCamera(Context context){
	if(context == null) throw new IllegalArgumentException("context is null");
	PackageManager cameraManager = context.getPackageManager();
	return cameraManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
}
// Checks the activity currently known to ApplicationContextProvider; with none, the overload
// throws NullPointerException.
@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public static boolean HasHardwareAcceleration(){
	return HasHardwareAcceleration(ApplicationContextProvider.GetCurrentActivity());
}
/**
 * Checks if a given object implements a given interface.
 *
 * @param objectType The type of object to check for the given interface.
 * @param iFace      The interface to check for.
 * @return Returns <code>true</code> if the given object implements
 * the given interface otherwise <code>false</code>.
 */
@SuppressWarnings("rawtypes")
public static boolean HasInterface(Class<?> objectType, Class<?> iFace){
	// A null interface counts as implemented. Interfaces are compared by canonical name, and the
	// search covers superinterfaces recursively, then the superclass chain up to, but not
	// including, Object.
	if(iFace == null){
		return true;
	}
	if(!iFace.isInterface()){
		throw new IllegalArgumentException(iFace.getCanonicalName() + " is not an interface.");
	}
	if(objectType == null) return false;
	Class[]objectInterfaces = objectType.getInterfaces();
	if(objectInterfaces.length > 0){
		String name = iFace.getCanonicalName();
		for(Class aInterface : objectInterfaces){
			if(StringUtil.Equals(name, aInterface.getCanonicalName()) || HasInterface(aInterface, iFace)){
				return true;
			}
		}
	}
	Class typeObj = objectType.getSuperclass();
	return typeObj != objectClass && typeObj != null && HasInterface(typeObj, iFace);
}
// Any failure during inflation, such as a resource that is not a color-state-list XML, gives null.
public static ColorStateList InflateColorStateList(@NonNull Context context, @ColorRes @XmlRes int id){
	final Resources r = context.getResources();
	final XmlResourceParser parser = r.getXml(id);
	ColorStateList dd;
	try{
		dd = ColorStateListInflater.inflate(r, parser, context.getTheme());
	} catch(Exception e){
		return null;
	}
	return dd;
}
/**
 * Instantiates an object of a given type
 *
 * @param type       The type of the object to create an instance of.
 * @param parameters The parameters for the constructor
 * @param <T>        The type of the object to create an instance of.
 * @return Returns an instance of the given type on success,
 * otherwise <code>null</code> will be returned.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
@Nullable
public static <T> T Instantiate(Class<T> type, Object[]parameters, Class<?>[]parameterTypes){
	// The caller supplies the parameter types, so primitive or null arguments can be matched
	// exactly. Constructors of any visibility are found and made accessible. Construction errors
	// print only in debuggable builds, and any failure gives null.
	Constructor<T>constructor = null;
	try{
		if(parameters.length == 0){
			constructor = type.getDeclaredConstructor();
		} else
			constructor = type.getDeclaredConstructor(parameterTypes);
	} catch(NoSuchMethodException e){
		e.printStackTrace();
	}
		if(constructor == null){
		try{
			if(parameters.length == 0){
				constructor = type.getConstructor();
			} else{
				constructor = type.getDeclaredConstructor(parameterTypes);
			}
		} catch(NoSuchMethodException e){
			e.printStackTrace();
			return null;
		}
	}
	T instance = null;
	try{
		List<Object> parameterList = new ArrayList<>();
		Collections.addAll(parameterList, parameters);
		Object[]p = new Object[parameterList.size()];
		for(int i = 0; i < parameterList.size(); i++){
			p[i] = parameterList.get(i);
		}
		if(!constructor.isAccessible()){
			constructor.setAccessible(true);
		}
		instance = constructor.newInstance(p);
	} catch(InstantiationException | IllegalAccessException | InvocationTargetException e){
		if(ApplicationContextProvider.IsDebugable()){
			e.printStackTrace();
		}
	} catch(Throwable t){
		t.printStackTrace();
	}
	return instance;
}
// Any failure, including an exception thrown inside the invoked method, gives fallback. For a
// static method container may be null.
public static Object Invoke(Object container, Object fallback, Method method, Object... parameters){
	if(method == null) return fallback;
	try{
		method.setAccessible(true);
		return method.invoke(container, parameters);
	} catch(Exception ignored){
		return fallback;
	}
}
// Looks only at the runtime class of object, so the annotation must have runtime retention to be
// seen; annotations on fields or methods are not considered.
public static boolean IsAnnotatedBy(Object object, Class<? extends Annotation> annotation){
	if(object == null || annotation == null) return false;
	if(!annotation.isAnnotation()){
		throw new RuntimeException(annotation.getCanonicalName() + " is not an annotation.");
	}
	Annotation att = object.getClass().getAnnotation(annotation);
	return att != null;
}
// A device counts as locked when the keyguard says so or, otherwise, when the screen is not
// interactive, so a switched-off screen counts as locked even without a keyguard.
@SuppressWarnings("BooleanMethodIsAlwaysInverted")
@RequiresApi(api = 22)
public static boolean IsDeviceLocked(Context context){
	KeyguardManager kgMgr = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
	boolean deviceLocked = false;
	if(kgMgr.isDeviceLocked()){
		deviceLocked = true;
	} else{
		PowerManager pwMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		if(!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? pwMgr.isInteractive() : pwMgr.isScreenOn())){
			deviceLocked = true;
		}
	}
	String.format("Now device is %s.", deviceLocked ? "locked" : "unlocked");
	return deviceLocked;
}
/**
 * Tests if a given class is a subclass of another one or if it implements a given interface.
 *
 * @param classObj  The class to check against a given base.
 * @param classBase The base to check against the class.
 * @return Returns true is classObj implements the given interface or if it is a derivative from the
 * given parent class.
 */
public static boolean IsInheritedFrom(Class<?> classObj, Class<?> classBase){
	// Classes go to IsSuperClassOf, which tests only proper superclasses: a class is not inherited
	// from itself, and no class counts as inherited from Object. A null base matches everything.
	if(classBase == null){
		return true;
	}
	return classBase.isInterface() ? HasInterface(classObj, classBase) : IsSuperClassOf(classObj, classBase);
}
/**
 Checks if the mode change for the given UserProfile is allowed.
 @param loginPolicy
 The policy to check. Use '1' for User, '2' for Expert; '3' is always allowed.
 @param userProfile
 The user/NES for which the policy must be checked.
 @return
 <code>true</code> if the policy must be allowed.
 <code>false</code> if the policy must be denied
 <code>null</code> if the system settings could not be retrieved.
*/
@Nullable
public static Boolean IsModeChangeAllowed(String loginPolicy, @NonNull UserProfile userProfile){
	// Policies "1" and "2" read the user_set_mode or expert_set_mode flag from the device's system
	// form; a missing flag counts as 0 and so denies. Any policy other than "1", "2" or "3"
	// denies. null is returned only when the system form could not be fetched.
	if(loginPolicy == null){
		throw new IllegalArgumentException("policy is null");
	}
	boolean result;
	switch(loginPolicy){
		case "1":
			{
				JSONObject object = retrieveSystemGetJson(userProfile);
				if(object == null) return null;
				result = object.optInt("user_set_mode", 0) == 1;
			}
			break;
		case "2":
			{
				JSONObject object = retrieveSystemGetJson(userProfile);
				if(object == null) return null;
				result = object.optInt("expert_set_mode", 0) == 1;
			}
			break;
		case "3":
			result = true;
			break;
		default:
			result = false;
			break;
	}
	return result;
}
/**
 Checks if the manifest-version name is newer than the given
 version.
 @param version
 The version to check.
 @return Returns <code>true</code> if manifest-version name is newer.
 <code>false</code> if manifest-version name is not newer.
*/
public static boolean IsNewVersion(@Nullable String version){
	if(version == null) return true;
	// manifest
	String manifestVersion = ReadVersionNameFromManifest();
	char sep = '.';
	final char sep2 = ';';
	// The dots become ';' before splitting because String.split takes a regular expression, in
	// which a bare '.' would match every character.
	String[]split1 = manifestVersion.replace(sep, sep2).split(String.valueOf(sep2));
	String[]split2 = version.replace(sep, sep2).split(sep2 + "");
	int max = Math.max(split2.length, split1.length);
	if(max > 3) max = 3;
	for(int x = 0; x < max; x++){
		int launchedVersion;
		int mustBeVersion;
		try{
			launchedVersion = x < split1.length ? Integer.parseInt(split1[x]) : 0;
			mustBeVersion = x < split2.length ? Integer.parseInt(split2[x]) : 0;
		} catch(NumberFormatException ignored){
			return true;
		}
		if(launchedVersion > mustBeVersion){
			return true;
		}
		if(launchedVersion < mustBeVersion){
			return false;
		}
	}
	return false;
}
// classObj must be non-null even when classBase is null, since its superclass is read first. The
// comparison starts at the direct superclass and climbs by canonical name, stopping before Object.
public static boolean IsSuperClassOf(Class<?> classObj, Class<?> classBase){
	Class typeObj = classObj.getSuperclass();
	if(classBase == null) return true;
	if(classBase.isInterface()) throw new RuntimeException(classBase.getCanonicalName() + " is an interface.");
	if(typeObj == objectClass || typeObj == null) return false;
	String typeName = classBase.getCanonicalName();
	return StringUtil.Equals(typeObj.getCanonicalName(), classBase.getCanonicalName()) || hasSuperclassNamed(typeObj, typeName);
}
// Blends each channel toward 255 by amount: c' = c * (1 - amount) + 255 * amount. For c = 100 and
// amount 0.5 this is 177.5, cast down to 177. Alpha is kept.
public static int LightenColor(@ColorInt int color, @FloatRange(from = 0, to = 1) float amount){
	int red = Color.red(color);
	int green = Color.green(color);
	int blue = Color.blue(color);
	int alpha = Color.alpha(color);
	float inverseAmount = 1.0f - amount;
	red = (int)((red * inverseAmount / 255.0f + amount) * 255.0f);
	green = (int)((green * inverseAmount / 255.0f + amount) * 255.0f);
	blue = (int)((blue * inverseAmount / 255.0f + amount) * 255.0f);
	return Color.argb(alpha, red, green, blue);
}
/** @noinspection ExtractMethodRecommender*/
public static boolean OpenFacebook(Context context){
	// getPackageInfo throws when the app is not installed, which the catch turns into false.
	// Installed version codes at or above the threshold get the web-modal deep link, older ones
	// the page link.
	if(context == null) return false;
	try{
		int versionCode = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
		Intent facebookIntent;
		if(versionCode >= 3002850){
			String uri = "fb://facewebmodal/f?href=https://www.facebook.com/examplevendor";
			facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		} else{
			facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/examplevendor"));
		}
		facebookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(facebookIntent);
		return true;
	} catch(Exception e){
		return false;
	}
}
/** @noinspection ExtractMethodRecommender*/
public static boolean OpenInstagram(Context context){
	// The package lookup only tests that the app is installed; the intent itself is an ordinary
	// http view that Android routes to whatever handles that link. False when the app is absent or
	// the start fails.
	if(context == null) return false;
	try{
		@SuppressWarnings("UnusedReturnValue")
		PackageInfo pi = context.getPackageManager().getPackageInfo("com.instagram.android", 0);
		Intent instaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/example_vendor"));
		instaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(instaIntent);
		return true;
	} catch(Exception e){
		return false;
	}
}
// ACTION_SENDTO with a mailto URI reaches only mail apps; with none installed, a toast tells the
// user instead of the activity start failing.
public static void OpenSupportMail(Context context){
	if(context == null) return;
	Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@vendor.example"));
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	try{
		context.startActivity(intent);
	} catch(ActivityNotFoundException ignore){
		ToastCompat.makeText(context, Strings.Get(de.quadato.common.R.string.no_email_app_message), Toast.LENGTH_LONG).show();
	}
}
/** @noinspection ExtractMethodRecommender*/
public static boolean OpenTwitter(Context context){
	// False when the app is not installed, since getPackageInfo then throws, or when the deep link
	// cannot be started.
	if(context == null) return false;
	try{
		context.getPackageManager().getPackageInfo("com.twitter.android", 0);
		Intent instaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=USER_ID"));
		instaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(instaIntent);
		return true;
	} catch(Exception e){
		return false;
	}
}
public static int[]ParseIpString(String ipString) throws RuntimeException{
	String[]tmp = StringUtil.Split(ipString, ".");
	if(tmp.length != 4){
		throw new RuntimeException("Invalid IP");
	}
	int[]ip = new int[4];
	for(int i = 0; i < 4; i++){
		int subIp = StringUtil.TryParse(tmp[i], -1);
		if(subIp < 0 || subIp > 255){
			throw new RuntimeException("Invalid IP");
		}
		ip[i] = subIp;
	}
	return ip;
}
/**
 This method attempts to read from the given inStream as much as length
 specifies. If nothing can be read at all, an IOException is thrown; if the
 stream ends early, fewer bytes are returned.
 @param inStream
 An opened inStream which bytes you'd like to read.
 @param buffer
 An initialized buffer to store intermediate data if return value is
 > 0.
 @param length
 This parameter specifies how many bytes you'd like to read.
 @return Returns the bytes read; -1 if buffer was
 <code>null</code>.
*/
public static int ReadStream(InputStream inStream, byte[]buffer, int length) throws IOException{
	// The first read asks for up to buffer.length bytes; then the loop keeps reading until length
	// bytes are in or the stream ends, so fewer bytes can come back. End of stream on the very
	// first read throws IOException, which is how ReadStreamToEnd notices the end. A null buffer
	// makes read throw NullPointerException, caught and returned as -1.
	if(inStream == null) throw new IllegalArgumentException("inputStream is null");
	try{
		int bytesRead = inStream.read(buffer, 0, buffer.length);
		if(bytesRead < 0){
			throw new IOException();
		}
		while(bytesRead < length){
			int bytes = inStream.read(buffer, bytesRead, length - bytesRead);
			if(bytes == -1){
				break;
			}
			bytesRead += bytes;
		}
		return bytesRead;
	} catch(NullPointerException e){
		e.printStackTrace();
		return -1;
	}
}
// Never null; an empty stream gives an empty array. A null stream throws IllegalArgumentException
// from ReadStream, which is not an IOException and so reaches the caller.
@NonNull
public static byte[]ReadStreamToEnd(InputStream inputStream){
	List<Byte> temp = new ArrayList<>();
	byte[]readBuffer = new byte[1204];
	int readBytes;
	do{
		try{
			readBytes = ReadStream(inputStream, readBuffer, readBuffer.length);
		} catch(IOException e){
			break;
		}
		// A short read means the stream ended; the next ReadStream call then throws IOException
		// and ends the loop. Only the first readBytes bytes of a partly filled buffer are valid.
		if(readBytes == -1){
			break;
		} else if(readBytes == readBuffer.length){
			List<Byte> addMe = CollectionsUtil.GetList(readBuffer);
			temp.addAll(addMe);
		} else{
			for(int i = 0; i < readBytes; i++){
				temp.add(readBuffer[i]);
			}
		}
	} while(true);
	return CollectionsUtil.ToArray(temp.toArray(new Byte[0]));
}
/** @noinspection ExtractMethodRecommender*/
public static String ReadVersionNameFromManifest(){
	// Empty string when there is no application context or the own package cannot be looked up.
	Context context = ApplicationContextProvider.GetContext();
	if(context == null){
		return "";
	}
	PackageInfo packageInfo = null;
	try{
		packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	} catch(Exception e){
		e.printStackTrace();
	}
	if(packageInfo != null){
		return packageInfo.versionName;
	} else{
		return "";
	}
}
// Restarts only to the profile list; see the overload with fullRestart.
public static void RestartActivity(Activity activity){
	RestartActivity(activity, false);
}
// Fetches the password-change policy of profile.getUser() from the device, optionally with a token
// header. The reply's "updates" may be one object or an array of objects: for user "b",
// [{"name":"a","policy":2},{"name":"b","policy":1}] gives "1". A reply without a matching entry
// gives "0"; an empty reply or malformed JSON gives null.
@Nullable
public static String RetrievePolicy(UserProfile profile, String currentToken, int timeout){
	if(profile == null) return null;
	SecuritySettings settings = null;
	UserProfile profileClone = UserProfile.Clone(profile);
	final UserProfile activeProfile = ProfilesManager.GetActiveUser();
	// A profile that is not among the known profiles, or that differs from the active user, gets
	// its own SSL settings; for the active, known profile settings stays null and
	// TryDownloadString receives null. A certificate-pinning failure also leaves it null.
	if(!ProfilesManager.Contains(profileClone) || !ProfileEquality.equalsViaComparator(profile, activeProfile)){
		try{
			// profile is not among the known profiles or differs from activeProfile
			settings = SSLContextProvider.GetForProfile(profile);
		} catch(CertificatePinningException cpe){
			new StringBuilder().append("RetrievePolicy will fail, due to a CertificatePinningException:\n").append(cpe);
			settings = null;
		}
	} else{
		settings = null;
	}
	String uri = profile.buildUri("/action/changePasswdGet");
	Map<String, String> headers = new HashMap<>();
	if(currentToken != null){
		headers.put("X-Token", currentToken);
	}
	String json = NetworkUtil.TryDownloadString(uri, AuthMethod.Basic, profile.getUser(), profile.getPass(), headers, timeout, settings);
	if(!StringUtil.IsNullOrEmpty(json)){
		try{
			JSONObject rootObj = new JSONObject(json);
			JSONObject obj = rootObj.optJSONObject("updates");
			int policy = 0;
			if(obj != null){
				if(obj.getString("name").equals(profile.getUser())){
					policy = obj.getInt("policy");
				}
			} else{
				JSONArray arr = rootObj.optJSONArray("updates");
				if(arr != null){
					for(int i = 0; i < arr.length(); i++){
						obj = arr.getJSONObject(i);
						if(obj.getString("name").equals(profile.getUser())){
							policy = obj.getInt("policy");
							break;
						}
					}
				}
			}
			return Integer.toString(policy);
		} catch(JSONException ignored){
			return null;
		}
	}
	return null;
}
// Passes a timeout of 0 to the two-argument overload.
@Nullable
public static String RetrieveToken(Profile profile){
	return RetrieveToken(profile, 0);
}
// Only P2P profiles with both the panel and the XMPP password set are asked. The xmppAuth command
// is sent over XMPP; an unanswered request, a JSON build error or a missing or non-numeric policy
// all give null.
@Nullable
public static String RetrieveXmppPolicy(XmppProfile profile){
	if(profile == null) return null;
	if(!profile.isP2P()) return null;
	if(StringUtil.IsNullOrEmpty(profile.getPass()) || StringUtil.IsNullOrEmpty(profile.getXmppPass())){
		return null;
	}
	JSONObject requestObj;
	String result;
	String policy = "";
	try{
		// Get the policy ...
		requestObj = new JSONObject()
			.put("action", "jcmd/xmppAuth")
			.put("user", profile.getUser())
			.put("passwd", profile.getPass());
		//noinspection deprecation
		result = XMPPAdapter.TrySend(profile, requestObj);
		if(result == null){
			return null;
		}
		// All spaces are removed so the substring search does not depend on formatting: {"policy":
		// 3, ...} becomes "policy":3, and the text between "policy": and the next comma, "3", is
		// the policy.
		result = StringUtil.Replace(MiscUtil.GetValueOrDefault(result, ""), " ", "");
		policy = StringUtil.Intermediate(result, "\"policy\":", ",");
	} catch(JSONException e){
		return null;
	}
	if(StringUtil.IsNullOrEmpty(policy) || !StringUtil.IsNumeric(policy)){
		return null;
	}
	return StringUtil.Trim(policy);
}
// Same xmppAuth request as RetrieveXmppPolicy, but without the password checks. The token is the
// text between "token":" and the next quote once every space has been removed, so {"token": "abc"}
// gives "abc", and a token that itself contained spaces would lose them.
@Nullable
public static String RetrieveXmppToken(XmppProfile profile){
	if(profile == null) return null;
	if(!profile.isP2P()) return null;
	JSONObject requestObj;
	String result;
	String token;
	try{
		// Get the token ...
		requestObj = new JSONObject()
			.put("action", "jcmd/xmppAuth")
			.put("user", profile.getUser())
			.put("passwd", profile.getPass());
		//noinspection deprecation
		result = XMPPAdapter.TrySend(profile, requestObj);
		if(result == null){
			return null;
		}
		result = StringUtil.Replace(MiscUtil.GetValueOrDefault(result, ""), " ", "");
		token = StringUtil.Intermediate(result, "\"token\":\"", "\"");
	} catch(JSONException e){
		return null;
	}
	return token;
}
/**
 This method sets the value of the field with the field-name on the
 object. If the field-accessibility value of the field is set to false it
 will be set to <code>true</code>.
 @param object
 The object to set the field value to.
 @param fieldName
 The name of the field to set the value to.
 @param value
 The value to set the field to.
 @return Returns true on success, otherwise false.
*/
public static boolean SetFieldValue(Object object, String fieldName, Object value){
	// Finds only fields declared on the object's runtime class, not inherited ones; the overload
	// taking a parentType covers those. Any failure, such as a missing field or a value of the
	// wrong type, prints and gives false.
	if(fieldName == null || fieldName.isEmpty() || object == null) return false;
	try{
		Field field = object.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(object, value);
		return true;
	} catch(Throwable t){
		t.printStackTrace();
		return false;
	}
}
// Needs a current activity. NO_HISTORY keeps the browser out of the back stack, and NEW_DOCUMENT
// with MULTIPLE_TASK open it as a separate task. Any failure, such as no app handling the URL,
// gives false.
public static boolean StartWebBrowser(@Nullable String url){
	if(url == null) return false;
	Activity activity = ApplicationContextProvider.GetCurrentActivity();
	if(activity == null) return false;
	try{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
		return true;
	} catch(Throwable ignored){
		return false;
	}
}
/**
 This method attempts to invoke a method using <code>paramTypes</code> and
 <code>parameters</code> on the given target using the given
 <code>type-information</code>.
 @param target
 The target object to invoke the method on.
 @param type
 The type information to use in order to retrieve the method.
 @param methodName
 The name of the method to invoke.
 @param climbClassHierarchy
 This value is used in order to identify if the method-search shall
 climb the class hierarchy.
 @param paramTypes
 An array of parameter types used to invoke the method.
 @param parameters
 An array of parameters used to invoke the method.
 @return Returns the result of the method-invocation or <code>null</code>
 on failure.
*/
@Nullable
public static Object TryInvoke(
	final Object target,
	final Class<?> type,
	final String methodName,
	boolean climbClassHierarchy,
	final @NonNull Class<?>[]paramTypes,
	final Object[]parameters){
	// Lookup order: public methods including inherited ones, then any method declared on type,
	// then a scan by name and argument count only. getDeclaredMethods can fail to parse a generic
	// signature; such methods are skipped. An IllegalArgumentException from invoke, such as
	// arguments that do not fit the method found, is not caught here and reaches the caller; other
	// failures give null.
	try{
		Method method;
		Class<?> currentType = type;
		try{
			method = type.getMethod(methodName, paramTypes);
		} catch(NoSuchMethodException e){
			method = null;
		}
		if(method == null){
			try{
				method = type.getDeclaredMethod(methodName, paramTypes);
			} catch(NoSuchMethodException e){
				method = null;
			}
		}
		if(method == null){
			ArrayList<Method> matchMethods = new ArrayList<>();
			do{
				for(Method evMethod : currentType.getDeclaredMethods()){
					try{
						if(StringUtil.Equals(evMethod.getName(), methodName) && evMethod.getParameterTypes().length == parameters.length){
							new StringBuilder().append("Matching method for \"")
								.append(methodName)
								.append("\" found in \"")
								.append(currentType.getSimpleName())
								.append("\": ")
								.append(evMethod.getName())
								.append(" (params={ ")
								.append(StringUtil.Join(", ", evMethod.getParameterTypes()))
								.append(" })");
							matchMethods.add(evMethod);
						}
					} catch(GenericSignatureFormatError ignored){
					}
				}
				// Climbing stops at Object, so its methods are never scanned, and also at a null,
				// annotation, array, primitive, interface or synthetic type.
				if(climbClassHierarchy){
					currentType = currentType.getSuperclass();
					if(currentType == null ||
						currentType == Object.class ||
						currentType.isAnnotation() ||
						currentType.isArray() ||
						currentType.isPrimitive() ||
						currentType.isInterface() ||
						currentType.isSynthetic()){
						break;
					}
				} else{
					break;
				}
			} while(true);
			// With one name-and-count match it is invoked normally below. With several, each is
			// tried in order and the first that neither denies access nor throws inside wins; if
			// all fail the result is null.
			if(matchMethods.size() > 0){
				if(matchMethods.size() == 1){
					method = matchMethods.get(0);
				} else{
					for(Method m : matchMethods){
						if(m != null){
							try{
								m.setAccessible(true);
								return m.invoke(target, parameters);
							} catch(IllegalAccessException | InvocationTargetException ignored){
							}
						}
					}
					return null;
				}
			}
		}
		if(method != null){
			method.setAccessible(true);
			return method.invoke(target, parameters);
		} else{
			return null;
		}
	} catch(IllegalAccessException | InvocationTargetException | NullPointerException ignored){
	}
	return null;
}
// Calls a static method, so the target is null; only type itself is searched, the hierarchy is not
// climbed.
@Nullable
public static Object TryInvoke(@NonNull Class<?> type, @NonNull String methodName, @NonNull Class<?>[]parameterTypes, @NonNull Object... parameters){
	return TryInvoke(null, type, methodName, false, parameterTypes, parameters);
}
// Null for anything but four parts in 0..255, non-numeric parts included since they parse to -1.
public static int[]TryParseIpString(String ipString){
	String[]tmp = StringUtil.Split(ipString, ".");
	if(tmp.length != 4){
		return null;
	}
	int[]ip = new int[4];
	for(int i = 0; i < 4; i++){
		int subIp = StringUtil.TryParse(tmp[i], -1);
		if(subIp < 0 || subIp > 255){
			return null;
		}
		ip[i] = subIp;
	}
	return ip;
}
// Like the other Update methods, this touches the view only when the value differs and reports
// whether it did, so callers can skip follow-up work when nothing changed.
@UiThread
public static boolean UpdateAlpha(View targetView, @FloatRange(from = 0, to = 1) float alpha){
	if(targetView == null) return false;
	if(targetView.getAlpha() != alpha){
		targetView.setAlpha(alpha);
		return true;
	}
	return false;
}
// Passes false for disableInput.
@UiThread
public static boolean UpdateBusy(BusyLayout sMveBusyLayout, boolean busy){
	return UpdateBusy(sMveBusyLayout, busy, false);
}
@UiThread
public static boolean UpdateChecked(Checkable checkedTextView, boolean checked){
	if(checkedTextView != null){
		if(checked != checkedTextView.isChecked()){
			checkedTextView.setChecked(checked);
			return true;
		}
	}
	return false;
}
@UiThread
public static boolean UpdateEnabled(View view, boolean enable){
	if(view != null){
		if(view.isEnabled() != enable){
			view.setEnabled(enable);
			return true;
		}
	}
	return false;
}
// Throws ClassCastException when the view's layout params are not MarginLayoutParams.
// setLayoutParams is called again because changing the params object alone does not request a new
// layout.
@UiThread
public static void UpdateMarginBottom(View targetView, int margin){
	if(targetView == null) return;
	ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)targetView.getLayoutParams();
	if(params == null) return;
	if(params.bottomMargin != margin){
		params.bottomMargin = margin;
		targetView.setLayoutParams(params);
	}
}
@UiThread
public static void UpdateMarginLeft(View targetView, int margin){
	if(targetView == null) return;
	ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)targetView.getLayoutParams();
	if(params == null) return;
	if(params.leftMargin != margin){
		params.leftMargin = margin;
		targetView.setLayoutParams(params);
	}
}
@UiThread
public static void UpdateMarginRight(View targetView, int margin){
	if(targetView == null) return;
	ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)targetView.getLayoutParams();
	if(params == null) return;
	if(params.rightMargin != margin){
		params.rightMargin = margin;
		targetView.setLayoutParams(params);
	}
}
@UiThread
public static void UpdateMarginTop(View targetView, int margin){
	if(targetView == null) return;
	ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)targetView.getLayoutParams();
	if(params == null) return;
	if(params.topMargin != margin){
		params.topMargin = margin;
		targetView.setLayoutParams(params);
	}
}
// A null side keeps its current margin. Integer values are unboxed for the comparison, and all
// changes share one setLayoutParams call, so at most one layout pass is requested.
@UiThread
public static void UpdateMargins(View targetView, @Nullable Integer left, @Nullable Integer top, @Nullable Integer right, @Nullable Integer bottom){
	if(targetView == null) return;
	ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)targetView.getLayoutParams();
	if(params == null) return;
	boolean changed = false;
	if(left != null && left != params.leftMargin){
		params.leftMargin = left;
		changed = true;
	}
	if(top != null && top != params.topMargin){
		params.topMargin = top;
		changed = true;
	}
	if(right != null && right != params.rightMargin){
		params.rightMargin = right;
		changed = true;
	}
	if(bottom != null && bottom != params.bottomMargin){
		params.bottomMargin = bottom;
		changed = true;
	}
	if(changed){
		targetView.setLayoutParams(params);
	}
}
// The ColorTextView test comes first; in the other order, a ColorTextView that is also a TextView
// would take the plain TextView path. Any other view, or null, gives false.
@UiThread
public static boolean UpdateText(View v, String text){
	if(v instanceof ColorTextView){
		return updateColorTextView((ColorTextView)v, text);
	} else if(v instanceof TextView){
		return updateTextView((TextView)v, text);
	}
	return false;
}
// Compares against the current color only, not the full state list, so a view with a
// state-dependent color is replaced whenever the current state's color differs.
@UiThread
public static void UpdateTextColor(TextView text, @ColorInt int textColor){
	if(text != null){
		if(text.getCurrentTextColor() != textColor){
			text.setTextColor(textColor);
		}
	}
}
@UiThread
public static boolean UpdateThumb(ThumbView targetView, boolean showThumb){
	if(targetView == null) return false;
	if(targetView.isThumbShown() != showThumb){
		targetView.setShowThumb(showThumb);
		return true;
	}
	return false;
}
// Only VISIBLE, INVISIBLE and GONE are accepted; other values give false. postInvalidate after
// becoming visible asks for a redraw from any thread.
@UiThread
public static boolean UpdateVisibility(View view, int visibility){
	if(view == null || visibility != View.VISIBLE && visibility != View.INVISIBLE && visibility != View.GONE){
		return false;
	}
	if(view.getVisibility() != visibility){
		view.setVisibility(visibility);
		if(visibility == View.VISIBLE) view.postInvalidate();
		return true;
	}
	return false;
}
// Updates the connection-lost flag in NetworkUtil. The reachability checks block the calling
// thread until their HEAD request finishes. Device types not listed in a switch leave the flag
// unchanged.
@AnyThread
public static void VerifyConnectionError(){
	// With an adapter error, the flag is cleared when the network is up and either no one is
	// logged in or the device's endpoint answers; otherwise it stays as it is.
	if(XTAdapter.HasError()){
		if(NetworkUtil.IsNetworkAvailable()){
			if(ProfilesManager.IsLoggedIn()){
				switch(ProfilesManager.GetDeviceType()){
					case XT1:
					case XT1Plus:
					case XT2:
					case XT2Plus:
					case XT3:
					case XT4:
						// For the XT family, a profile that was originally P2P is checked against
						// the fixed cloud host, any other against its own device address.
						if(ProfilesManager.IsOriginallyP2P()){
							if(CanReachWebsite(Schemes.Https + "cloud.iot.example/")){
								MiscUtil.SetConnectionLost(false);
							}
						} else{
							UserProfile userProfile = ProfilesManager.GetActiveUser();
							if(userProfile != null && CanReachWebsite(userProfile)){
								MiscUtil.SetConnectionLost(false);
							}
						}
						break;
					case NETHD:
					case LE200:
						// For NETHD and LE200 only direct, non-P2P profiles are checked, so an
						// originally P2P profile never clears the flag here.
						if(!ProfilesManager.IsOriginallyP2P()){
							UserProfile userProfile = ProfilesManager.GetActiveUser();
							if(userProfile != null && CanReachWebsite(userProfile)){
								MiscUtil.SetConnectionLost(false);
							}
						}
						break;
				}
			}else{
				MiscUtil.SetConnectionLost(false);
			}
		}
	} else{
		// Without an adapter error the flag can only be set: no network at all, or an endpoint
		// that does not answer for a logged-in user. This branch asks IsP2P where the error branch
		// asks IsOriginallyP2P.
		if(!NetworkUtil.IsNetworkAvailable()){
			MiscUtil.SetConnectionLost(true);
		} else if(ProfilesManager.IsLoggedIn()){
			switch(ProfilesManager.GetDeviceType()){
				case XT1:
				case XT1Plus:
				case XT2:
				case XT2Plus:
				case XT3:
				case XT4:
					if(ProfilesManager.IsP2P()){
						if(!CanReachWebsite(Schemes.Https + "cloud.iot.example/")){
							MiscUtil.SetConnectionLost(true);
						}
					} else{
						UserProfile userProfile = ProfilesManager.GetActiveUser();
						if(userProfile != null && !CanReachWebsite(userProfile)){
							MiscUtil.SetConnectionLost(true);
						}
					}
					break;
				case NETHD:
				case LE200:
					if(!ProfilesManager.IsP2P()){
						UserProfile userProfile = ProfilesManager.GetActiveUser();
						if(userProfile != null && !CanReachWebsite(userProfile)){
							MiscUtil.SetConnectionLost(true);
						}
					}
					break;
			}
		}
	}
}
// A generic array such as List<String>[] becomes List[].class through an empty array instance.
// Type variables, wildcards and null give null.
public static Class<?>toRawClass(Type type){
	if(type instanceof Class){
		return (Class<?>)type;
	} else if(type instanceof ParameterizedType){
		return toRawClass(((ParameterizedType)type).getRawType());
	} else if(type instanceof GenericArrayType){
		Type componentType = ((GenericArrayType)type).getGenericComponentType();
		Class<?> componentClass = toRawClass(componentType);
		if(componentClass != null){
			return Array.newInstance(componentClass, 0).getClass();
		} else{
			return null;
		}
	} else{
		return null;
	}
}
// Lists every class name in the app's dex file and caches it read-only. A failed read leaves
// classNames null, so this call gets a new empty list and the next call tries again.
public static List<String> readDexClassNames(){
	if(classNames == null){
		try{
			DexFile dexFile = new DexFile(ApplicationContextProvider.GetContext().getPackageCodePath());
			try{
				classNames = CollectionsUtil.GetReadOnlyList(dexFile.entries());
			} finally{
				dexFile.close();
			}
		} catch(IOException e){
			e.printStackTrace();
			classNames = null;
		}
	}
	if(classNames == null) return new ArrayList<>();
	return classNames;
}
// For an interface, the interface itself and its direct superinterfaces are passed through
// CollectionsUtil.Except against what is already collected before they are added. For a class,
// each directly implemented interface is visited, and superclasses only when checkSuper is true.
public static void collectInterfaces(List<Class<?>> interfaces, Class<?> clazz, boolean checkSuper){
	if(clazz.isInterface()){
		interfaces.addAll(
			CollectionsUtil.Except(
				CollectionsUtil.Concat(
					Arrays.asList(clazz.getInterfaces()),
					CollectionsUtil.GetList(new Class<?>[]{ clazz })
				),
				interfaces));
	} else{
		for(Class<?> intF : clazz.getInterfaces())
			collectInterfaces(interfaces, intF, checkSuper);
		if(checkSuper){
			Class<?> sClass = clazz.getSuperclass();
			if(sClass != null) collectInterfaces(interfaces, sClass, true);
		}
	}
}
// Built once from readDexClassNames, with every value null until GetClasses loads the class. When
// the dex list is empty or building fails, classMap stays null and an empty OrderedHashMap is
// returned instead; writes to that map are lost, and the next call tries again.
public static Map<String, Class<?>> getClassMap(){
	if(classMap == null){
		classMap = new ClassMap();
		List<String> classNames = readDexClassNames();
		if(classNames.size() > 0){
			try{
				for(String className : classNames){
					// '$' marks nested, inner and anonymous classes in binary names, so only
					// top-level classes enter the map.
					if(!className.contains("$")){
						try{
							if(!classMap.containsKey(className)){
								classMap.put(className, null);
							}
						} catch(Exception ignored){
						}
					}
				}
			} catch(Throwable t){
				t.printStackTrace();
				classMap = null;
			}
		} else{
			classMap = null;
		}
	}
	if(classMap == null) return new OrderedHashMap<>();
	return classMap;
}
// Starts at the superclass of typeObj, since callers have already compared typeObj itself, and
// climbs by canonical name, stopping before Object.
public static boolean hasSuperclassNamed(Class<?> typeObj, String typeName){
	Class tmpObj = typeObj.getSuperclass();
	return tmpObj != objectClass && tmpObj != null && (StringUtil.Equals(tmpObj.getCanonicalName(), typeName) || hasSuperclassNamed(tmpObj, typeName));
}
/**
 This method returns a matching method for the object. A matching method
 has the same name and parameter types than the given parameterTypes array
 contains. The most precise available method will be returned.
 @param type
 The object to determine the method used later for the actual
 method-invocation.
 @param methodName
 The name of the method to retrieve.
 @param paramTypes
 The parameter types of the method to retrieve.
 @return Returns the retrieved, most-precise method for the given previously created instance.
*/
/** @noinspection RedundantSuppression, AutoUnboxing, deprecation, JavadocReference*/
public static Method getMethod(Class<?> type, String methodName, Class<?>... paramTypes){
	// In order to iterate through the object methods
	Method[]methods = type.getMethods();
	// holds all method candidates
	List<Method> candidates = new ArrayList<>();
	// itemFound is a reused mismatch flag: every check that sets it is followed by a reset and
	// continue, so it is false again when the next method is examined. A null entry in paramTypes
	// matches any parameter type.
	boolean itemFound = false;
	// iteration init
	for(Method method : methods){
		// If we got a different name, we don't need to care
		if(!method.getName().equals(methodName)){
			continue;
		}
		// in order to retrieve the parameter types of the current
		// iterated method
		Class<?>[]currParamTypes = method.getParameterTypes();
		// If the current iterated method does not have the same amount
		// of parameters, we can be sure nothing matches
		// for varArgs methods, the caller may have the parameters to the Objects Array in which case currParamTypes would have one parameter less but that is still okay
		if(paramTypes.length != currParamTypes.length && (!method.isVarArgs() || paramTypes.length < currParamTypes.length - 1)){
			continue;
		}
		// check if we have a varArgs Method if so we do not need to check if the last parameter of the method matches the current parameter
		if(method.isVarArgs()){
			// first check all except the last parameter
			for(int i = 0; i < currParamTypes.length - 1; i++){
				// If anyone of the parameters did not match, we won't get this method anyway
				if(paramTypes[i] != null && !currParamTypes[i].isAssignableFrom(paramTypes[i])){
					// Unlike the plain case, a varargs method is accepted with one parameter fewer
					// than declared, since the vararg array may be empty.
					itemFound = true;
					break;
				}
			}
			if(itemFound){
				itemFound = false;
				continue;
			}
			// unless the last argument can be passed directly, the remaining arguments are checked against the component type of the vararg array
			if(!(currParamTypes.length == paramTypes.length + 1 || (currParamTypes.length == paramTypes.length && currParamTypes[paramTypes.length - 1].isAssignableFrom(paramTypes[paramTypes.length - 1])))){
				// the remaining parameters must have the arrays component type
				// or be null
				Class<?> componentType = currParamTypes[currParamTypes.length - 1].getComponentType();
				for(int i = currParamTypes.length - 1; i < paramTypes.length; i++){
					if(paramTypes[i] != null && (componentType == null || !componentType.isAssignableFrom(paramTypes[i]))){
						itemFound = true;
						break;
					}
				}
			}
			if(itemFound){
				itemFound = false;
				continue;
			}
		} else{
			// They have the same amount of parameters, now we're checking if
			// they have a valid type or not.
			for(int i = 0; i < currParamTypes.length; i++){
				// If anyone of the parameters did not match, we won't get this method anyway
				if(paramTypes[i] != null && !currParamTypes[i].isAssignableFrom(paramTypes[i])){
					itemFound = true;
					break;
				}
			}
		}
		if(itemFound){
			itemFound = false;
			continue;
		}
		// At last, add the method to the list of candidates
		candidates.add(method);
	}
	// By the way, we can return null
	if(candidates.size() == 0){
		return null;
	}
	// If we got only one possible candidate, we can return it
	if(candidates.size() == 1){
		return candidates.get(0);
	}
	// If we still have two or more possible candidates we enter the hard part, determine the best candidate.
	// sort out varArgs methods which cant be invoked later
	for(Iterator<Method> it = candidates.iterator();it.hasNext();)
	{
		final Method method = it.next();
		if(method.isVarArgs())
		{
			// make sure the last parameter can be filled
			if(!(method.getParameterTypes().length == paramTypes.length && method.getParameterTypes()[paramTypes.length - 1].isAssignableFrom(paramTypes[paramTypes.length - 1])))
			{
				it.remove();
			}
		}
	}
	// check if there is still a candidate where we did not remove all methods
	if(candidates.size() == 0){
		return null;
	}
	// We have already one candidate as target, used for comparing. This is the candidate at the top of the list
	Method target = candidates.get(0);
	// Pairwise selection: target is compared with each later candidate, parameter by parameter,
	// and a smaller inheritance distance counts as better. For f(Object) and f(String) with a
	// String argument the distances are 2000 and 0, so f(String) wins whichever comes first. The
	// ambiguity flag reflects only the comparisons since the last change of target.
	boolean possibleAmbiguousAggregation = false;
	for(int i = 1; i < candidates.size(); i++){
		// One candidate to check for
		Method testMethod = candidates.get(i);
		Class<?>[]tempPara1 = target.getParameterTypes();
		Class<?>[]tempPara2 = testMethod.getParameterTypes();
		// number of parameters for which target is more specific
		int targetBetter = 0;
		// number of parameters for which testMethod is more specific
		int testBetter = 0;
		for(int j = 0; j < tempPara1.length; j++){
			if(tempPara1[j] == null)
				continue;
			// Inheritance distance of parent
			int tempInhDist1 = getInheritanceDistance(tempPara1[j], paramTypes[j]);
			// Inheritance distance of child
			int tempInhDist2 = getInheritanceDistance(tempPara2[j], paramTypes[j]);
			if(tempInhDist1 > tempInhDist2){
				testBetter++;
			} else if(tempInhDist2 > tempInhDist1){
				targetBetter++;
			} else if(tempInhDist1 == 1000){
				// Both parameter types are interfaces at equal distance 1000; the more specific
				// one wins. With Collection against List for an ArrayList argument, Collection is
				// assignable from List, so List is preferred.
				if(tempPara1[j].equals(tempPara2[j])){
					// both are equal -> no decision
				} else if(tempPara1[j].isAssignableFrom(tempPara2[j])){
					testBetter++;
				} else if(tempPara2[j].isAssignableFrom(tempPara1[j])){
					targetBetter++;
				}
			}
		}
		if(targetBetter == testBetter){
			// neither method is more specific, all we can do is ambiguity
			possibleAmbiguousAggregation = true;
		} else if(testBetter > targetBetter){
			target = testMethod;
			possibleAmbiguousAggregation = false;
		}
	}
	if(possibleAmbiguousAggregation){
		// two methods had a param that was only assignable to their parameter but not to the others, all we can do is ambiguity
		return null;
	}
	return target;
}
// P2P profiles ask over XMPP; others send an HTTP GET with basic auth and the token from
// JSONAdapter. Either way the result is the forms.sysform object of the reply. Any failure,
// including a reply without those keys, gives null.
@Nullable
public static JSONObject retrieveSystemGetJson(@NonNull UserProfile userProfile){
	if(userProfile.isP2P()){
		try{
			String json = XMPPAdapter.TrySend(userProfile, "/action/systemGet");
			if(!StringUtil.IsNullOrEmpty(json)){
				return new JSONObject(json).getJSONObject("forms").getJSONObject("sysform");
			}
		} catch(Throwable t){
			t.printStackTrace();
		}
	} else{
		ProfileSecuritySettings settings;
		// Only a profile other than the active user gets its own SSL settings; for the active user
		// settings stays null, as it does after a certificate-pinning failure.
		if(!ProfileEquality.equalsViaComparator(userProfile, ProfilesManager.GetActiveUser())){
			try{
				// profile differs from activeProfile
				settings = SSLContextProvider.GetForProfile(userProfile);
			} catch(CertificatePinningException cpe){
				new StringBuilder().append("RetrieveSystemGetJson will fail, due to a CertificatePinningException:\n").append(cpe);
				settings = null;
			}
		} else{
			settings = null;
		}
		de.quadato.common.types.web.Uri uri = de.quadato.common.types.web.Uri.TryParse(userProfile.buildUri("/action/systemGet"));
		if(uri != null){
			HttpRequest request = HttpRequestFactory.createRequest(HttpMethod.Get, uri);
			request.getCredentials().setAuthMethod(AuthMethod.Basic);
			request.getCredentials().setUsername(userProfile.getUser());
			request.getCredentials().setPassword(userProfile.getPass());
			request.getHeaders().add("X-Token", JSONAdapter.GetToken());
			request.setSecuritySettings(settings);
			HttpResponse response;
			try{
				response = request.getResponse();
			} catch(Exception e){
				return null;
			}
			if(response.wasSuccessful() && HttpResponses.isSuccessOrRedirect(response)){
				String body = response.getBody();
				if(body != null){
					try{
						return new JSONObject(body).getJSONObject("forms").getJSONObject("sysform");
					} catch(JSONException e){
						e.printStackTrace();
						return null;
					}
				}
			}
		}
	}
	return null;
}
// The current text is trimmed before comparing but the new value is not, so a value with leading
// or trailing whitespace never compares equal and is set and reported as a change on every call. A
// null text counts as empty.
@UiThread
public static boolean updateTextView(TextView view, String text){
	if(view != null){
		String value = GetValueOrDefault(text, "");
		if(!StringUtil.Equals(view.getText().toString().trim(), value)){
			view.setText(new SpannableString(value));
			return true;
		}
	}
	return false;
}
// Same comparison as updateTextView, passing the string straight to the ColorTextView instead of
// wrapping it in a SpannableString.
@UiThread
public static boolean updateColorTextView(ColorTextView view, String text){
	if(view != null){
		String value = GetValueOrDefault(text, "");
		if(!StringUtil.Equals(view.getText().toString().trim(), value)){
			view.setText(value);
			return true;
		}
	}
	return false;
}
/**
 Returns how far the argument type is away from the parameter type:
 0 for equal types, the number of superclass steps for subclasses,
 1000 for interfaces, 2000 for Object and 3000 for an array passed to a non-array.
*/
public static int getInheritanceDistance(@NonNull Class<?> parameterType, @NonNull Class<?> argumentType){
	// Examples: Number from Integer is 1, Object from anything is 2000, String[] passed to
	// Object[] compares the components and so is also 2000. In the loop's case the count ends only
	// when parameterType turns up in argumentType's superclass chain, so callers must pass an
	// argument type assignable to the parameter type; getMethod passes only such pairs.
	if(argumentType.isArray()){
		if(!parameterType.isArray()){
			return 3000;
		}
		parameterType = parameterType.getComponentType();
		argumentType = argumentType.getComponentType();
	}
	if(Objects.equals(parameterType, argumentType)){
		return 0;
	}
	if(Objects.equals(parameterType, Object.class)){
		return 2000;
	}
	if(parameterType != null && parameterType.isInterface()){
		return 1000;
	}
	int distance = 0;
	do{
		distance++;
		if(argumentType != null){
			argumentType = argumentType.getSuperclass();
		} else{
			argumentType = null;
		}
	} while(!Objects.equals(parameterType, argumentType));
	return distance;
}
// Finds only public methods without parameters. Missing-method, access and target exceptions are
// rethrown when throwExceptions is true and otherwise leave fallback as the result; any other
// throwable, such as a NullPointerException from a null target, is always wrapped into an
// Exception.
@SuppressWarnings("unchecked")
public static <T> T CallWithDefault(Object targetObject, String methodName, T fallback, boolean throwExceptions) throws Exception{
	try{
		fallback = (T)targetObject.getClass().getMethod(methodName).invoke(targetObject);
	} catch(NoSuchMethodException e){
		if(throwExceptions) throw e;
	} catch(InvocationTargetException e){
		if(throwExceptions) throw e;
	} catch(IllegalAccessException e){
		if(throwExceptions) throw e;
	} catch(Throwable t){
		throw new Exception("Execution failed!", t);
	}
	return fallback;
}
// Trimmed text; a null view or null Editable gives an empty string.
@NonNull
@UiThread
public static String GetText(EditText text){
	if(text != null){
		Editable editable = text.getText();
		if(editable != null){
			return editable.toString().trim();
		}
	}
	return "";
}
// The window flag reflects acceleration turned on at runtime; the activity-info flag covers
// acceleration declared for the activity. An activity the package manager does not know gives
// false.
public static boolean HasHardwareAcceleration(Activity activity){
	Objects.requireNonNull(activity, "activity");
	Window window = activity.getWindow();
	// FLAG_HARDWARE_ACCELERATED of the window attributes
	if(window != null && (window.getAttributes().flags & 0x1000000) != 0){
		return true;
	}
	try{
		// FLAG_HARDWARE_ACCELERATED of the activity info
		if((activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).flags & 0x200) != 0){
			return true;
		}
	} catch(PackageManager.NameNotFoundException ignored){
	}
	return false;
}
// Runs on the UI thread and does nothing once the activity is finishing. The active profile and
// settings are reset before the launch activity starts, so the new instance starts without a
// selected profile. NEW_TASK with CLEAR_TASK replaces the task; without fullRestart an extra asks
// the launched activity to reopen only the profile list.
public static void RestartActivity(Activity activity, boolean fullRestart){
	if(activity == null) throw new IllegalArgumentException("activity is null");
	ApplicationContextProvider.RunOnUiThread(new WeakRunnable<Activity>(activity){
		@Override
		public void run(@NonNull Activity target){
			if(!target.isFinishing()){
				Intent launchIntent = target.getPackageManager().getLaunchIntentForPackage(target.getPackageName());
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				if(!fullRestart){
					launchIntent.putExtra("RESTARTONLYPROFILELIST", true);
				}
				ProfilesManager.SetActiveProfile(-1);
				SettingsManager.Unload();
				target.startActivity(launchIntent);
				target.finish();
			}
		}
	});
}
// Synchronized on the class, so concurrent token refreshes run one at a time. P2P XMPP profiles
// use XMPP; others call tokenGet, with a URL built from scheme, host, a colon, the port and the
// path. Locale.ROOT keeps the port in ASCII digits whatever the device locale.
@Nullable
public static synchronized String RetrieveToken(Profile profile, long timeout){
	if(profile == null) return null;
	if(profile.isP2P() && profile instanceof XmppProfile){
		return RetrieveXmppToken((XmppProfile)profile);
	}
	SecuritySettings settings = null;
	UserProfile profileClone = UserProfile.Clone(profile);
	final UserProfile activeProfile = ProfilesManager.GetActiveUser();
	if(!ProfilesManager.Contains(profileClone) || !ProfileEquality.equalsViaComparator(profile, activeProfile)){
		try{
			// profile is not among the known profiles or differs from activeProfile
			settings = SSLContextProvider.GetForProfile(profile);
		} catch(CertificatePinningException cpe){
			new StringBuilder().append("RetrieveToken will fail, due to a CertificatePinningException:\n").append(cpe);
			settings = null;
		}
	} else{
		settings = null;
	}
	String uri = String.format(
		Locale.ROOT,
		"%s%s:%d%s",
		profile.isSsl()
			? Schemes.Https
			: Schemes.Http,
		profile.getHost(),
		Integer.valueOf(profile.getPort()),
		"/action/tokenGet");
	String json = NetworkUtil.TryDownloadString(uri, AuthMethod.Basic, profile.getUser(), profile.getPass(), null, timeout, settings);
	String token = null;
	// Spaces are removed before the checks, so {"result": 1, "message": "abc"} gives "abc". The
	// plain substring test for "result":1 also accepts values such as 10. Any other reply, or
	// none, gives null.
	if(json != null){
		json = json.replace(" ", "");
		if(json.contains("\"result\":1")){
			token = StringUtil.Intermediate(json, "message\":\"", "\"");
			new StringBuilder().append("Refreshed token: ").append(token);
		}
	}
	return token;
}
// Invokes a static method without parameters on type.
@Nullable
public static Object TryInvoke(@NonNull Class<?> type, @NonNull String methodName){
	return TryInvoke(null, type, methodName, false, new Class[0], new Object[0]);
}
// Passes disableInput through to setBusy only when the busy state actually changes.
@SuppressWarnings("JavadocReference")
@UiThread
public static boolean UpdateBusy(BusyLayout sMveBusyLayout, boolean b, boolean disableInput){
	if(sMveBusyLayout != null && sMveBusyLayout.isBusy() != b){
		sMveBusyLayout.setBusy(b, disableInput);
		return true;
	}
	return false;
}
// instance must not be null: its runtime class names the class searched, and only fields declared
// there are found. Failures return defaultValue.
public static Object GetFieldValue(Object instance, String fieldName, Object defaultValue){
	Field field = GetField(instance.getClass(), fieldName);
	if(field == null){
		return defaultValue;
	}
	try{
		if(!field.isAccessible()){
			field.setAccessible(true);
		}
		return field.get(instance);
	} catch(Exception ex){
		return defaultValue;
	}
}
// The profile is converted into a UserProfile clone; a null firmwareVersion is filled in later
// from the profile or from ProfilesManager.
@NonNull
public static de.quadato.common.types.web.Uri GetStaticResourceLocation(Profile profile, String foundResourceLocation, @Nullable FirmwareVersion firmwareVersion)
	throws MalformedURLException{
	if(profile == null){
		throw new IllegalArgumentException("profile is null");
	}
	if(foundResourceLocation == null){
		throw new IllegalArgumentException("url is null");
	}
	UserProfile profileClone = UserProfile.Clone(profile);
	return GetStaticResourceLocation(profileClone, foundResourceLocation, firmwareVersion, profileClone.useLatestFirmwarePath());
}
// Headers travel in the "com.android.browser.headers" extra, which only browsers that read it
// honour. Unlike the one-argument overload, a failed start is not caught, so
// ActivityNotFoundException reaches the caller.
public static boolean StartWebBrowser(@Nullable String url, @Nullable Map<String, String> headers){
	if(headers == null || headers.size() == 0) return StartWebBrowser(url);
	if(url == null) return false;
	Activity activity = ApplicationContextProvider.GetCurrentActivity();
	if(activity == null) return false;
	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	Bundle bundle = new Bundle();
	for(String key : headers.keySet()){
		bundle.putString(key, headers.get(key));
	}
	intent.putExtra("com.android.browser.headers", bundle);
	activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
	return true;
}
// Searches the target's runtime class without climbing the hierarchy.
@Nullable
public static Object TryInvoke(@NonNull Object target, @NonNull String methodName, @NonNull Class<?>[]parameterTypes, @NonNull Object... parameters){
	return TryInvoke(target, target.getClass(), methodName, false, parameterTypes, parameters);
}
// With checkSuper true, interfaces implemented by superclasses are collected as well.
@NonNull
public static Class<?>[] GetInterfaces(Class<?> clazz, boolean checkSuper){
	List<Class<?>> interfaces = new ArrayList<>();
	collectInterfaces(interfaces, clazz, checkSuper);
	return interfaces.toArray(new Class<?>[0]);
}
// Trimmed text; a null box or null text gives an empty string.
@NonNull
@UiThread
public static String GetText(PasswordBox text){
	if(text != null){
		Spannable spannable = text.getText();
		if(spannable != null){
			return spannable.toString().trim();
		}
	}
	return "";
}
// Types come from runtime classes, so arguments arrive boxed and must not be null: a null argument
// throws NullPointerException here, before the lookup's own error handling starts.
@Nullable
public static Object TryInvoke(Object target, String methodName, Object... parameters){
	if(target == null) return null;
	Class<?>[]paramTypes = new Class[parameters.length];
	for(int i = 0; i < parameters.length; i++){
		paramTypes[i] = parameters[i].getClass();
	}
	return TryInvoke(target, target.getClass(), methodName, false, paramTypes, parameters);
}
// Hiding uses GONE. An INVISIBLE view counts as not visible, so asking for false leaves it
// INVISIBLE and returns false.
@UiThread
public static boolean UpdateVisibility(View view, boolean visible){
	if(view == null) return false;
	if((view.getVisibility() == View.VISIBLE) != visible){
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		if(visible) view.postInvalidate();
		return true;
	}
	return false;
}
// Same blocking HEAD check as the String overload, aimed at the root of the profile's IP-based URI
// and sent without per-profile SSL settings.
@AnyThread
public static boolean CanReachWebsite(UserProfile userProfile){
	if(userProfile == null) throw new IllegalArgumentException("profile is null");
	boolean[]canReachWebsite = new boolean[]{ false };
	try{
		final HttpRequest request = HttpRequestFactory.createRequest(HttpMethod.Head, de.quadato.common.types.web.Uri.Parse(userProfile.buildUri4IP("/")));
		Async.Join(Async.Start(() -> {
			try{
				canReachWebsite[0] = HttpResponses.isSuccessOrRedirect(request.getResponse());
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}));
	} catch(MalformedURLException e){
		e.printStackTrace();
	}
	return canReachWebsite[0];
}
// The field is looked up on parentType, so a field declared in a superclass of the instance's
// class can be read. The cast to R is unchecked; a wrong type surfaces at the caller.
public static <R, T, E extends T> R GetFieldValue(E instance, Class<T> parentType, String fieldName, R defaultValue){
	Field field = GetField(parentType, fieldName);
	if(field == null){
		return defaultValue;
	}
	try{
		if(!field.isAccessible()){
			field.setAccessible(true);
		}
		//noinspection unchecked
		return (R)field.get(instance);
	} catch(Exception ignore){
		return defaultValue;
	}
}
// Looks up the field on parentType, so superclass fields can be written. A value of the wrong type
// throws IllegalArgumentException inside set, which gives false.
public static <T, E extends T> boolean SetFieldValue(E instance, Class<T> parentType, String fieldName, Object value){
	Field field = GetField(parentType, fieldName);
	if(field == null){
		return false;
	}
	try{
		if(!field.isAccessible()){
			field.setAccessible(true);
		}
		try{
			field.set(instance, value);
		} catch(IllegalAccessException | IllegalArgumentException | ClassCastException ignore){
			return false;
		}
		return true;
	} catch(Exception ignore){
		return false;
	}
}
// Resolves the method with getMethod, which sees only public methods. For a varargs method the
// trailing arguments are packed into a new array of the component type: m(String, Object...) with
// ("a", 1, 2) declares 2 parameters, so the array holds 3 - 2 + 1 = 2 values and the call receives
// ["a", [1, 2]]. A primitive vararg such as int... cannot be cast to Object[] and fails there.
public static Object CallMethod(
	Object targetObject,
	String methodName,
	Class<?>[]parameterTypes,
	Object... parameters)
throws
	NoSuchMethodException,
	IllegalArgumentException,
	IllegalAccessException,
	InvocationTargetException{
	Method method = getMethod(targetObject.getClass(), methodName, parameterTypes);
	if(method == null){
		throw new NoSuchMethodException("Method: " + methodName + " not found on Class: " + targetObject.getClass());
	}
	Object[]realParameters;
	if(method.isVarArgs()){
		realParameters = new Object[method.getParameterTypes().length];
		Class<?>componentType = method.getParameterTypes()[method.getParameterTypes().length - 1].getComponentType();
		if(componentType == null){
			throw new RuntimeException("Unable to determine componentType.");
		}
		Object[]varArgs = (Object[])Array.newInstance(componentType, parameters.length - method.getParameterTypes().length + 1);
		if(method.getParameterTypes().length - 1 >= 0)
			System.arraycopy(parameters, 0, realParameters, 0, method.getParameterTypes().length - 1);
		for(int i = 0; i < parameters.length - method.getParameterTypes().length + 1; i++){
			varArgs[i] = parameters[method.getParameterTypes().length - 1 + i];
		}
		realParameters[method.getParameterTypes().length - 1] = varArgs;
	} else{
		realParameters = parameters;
	}
	return method.invoke(targetObject, realParameters);
}
// Uses the firmware version and the latest-path setting of the cloned profile.
@NonNull
public static de.quadato.common.types.web.Uri GetStaticResourceLocation(Profile profile, String foundResourceLocation) throws MalformedURLException{
	if(profile == null){
		throw new IllegalArgumentException("profile is null");
	}
	if(foundResourceLocation == null){
		throw new IllegalArgumentException("url is null");
	}
	UserProfile profileClone = UserProfile.Clone(profile);
	return GetStaticResourceLocation(profileClone, foundResourceLocation, profileClone.getFirmwareVersion(), profileClone.useLatestFirmwarePath());
}
// The class-map variant drops names containing '$'; the dex variant keeps them.
public static List<String> GetClassNames(boolean useClassMap){
	return useClassMap
		? CollectionsUtil.GetReadOnlyList(getClassMap().keySet())
		: GetClassNames();
}
// Unlike the other overloads, an empty filter returns the cached classNames field as it is,
// without calling readDexClassNames first.
public static List<String> GetClassNames(String packageName){
	if(StringUtil.IsNullOrEmpty(packageName)){
		return classNames;
	}
	List<String> result = new ArrayList<>();
	for(String s : readDexClassNames()){
		if(s.startsWith(packageName)){
			result.add(s);
		}
	}
	return CollectionsUtil.GetReadOnlyList(result);
}
// Reads a static field, so no instance is passed to get; only fields declared on clazz itself are
// found.
public static <T> T GetFieldValue(Class<?> clazz, String fieldName, T defaultValue){
	Field field = GetField(clazz, fieldName);
	if (field == null) {
		return defaultValue;
	}
	try {
		if (!field.isAccessible()) {
			field.setAccessible(true);
		}
		//noinspection unchecked
		return (T)field.get(null);
	} catch(Exception ex){
		return defaultValue;
	}
}
// The firmware version falls back from the argument to the profile and then to ProfilesManager. A
// P2P profile needs one even when useLatest is set and throws without it. The non-P2P branch takes
// scheme, host, port and credentials from the profile and keeps only the path of the URI that
// buildUri4IP produces.
@NonNull
public static de.quadato.common.types.web.Uri GetStaticResourceLocation(UserProfile profile, String foundResourceLocation, @Nullable FirmwareVersion firmwareVersion, boolean useLatest)
	throws MalformedURLException{
	new StringBuilder().append("UseLatest: ").append(useLatest);
	if(profile == null){
		throw new IllegalArgumentException("profile is null");
	}
	if(foundResourceLocation == null){
		throw new IllegalArgumentException("url is null");
	}
	if(firmwareVersion == null){
		firmwareVersion = profile.getFirmwareVersion();
	}
	if(firmwareVersion == null){
		firmwareVersion = ProfilesManager.GetFirmwareVersion();
	}
	de.quadato.common.types.web.Uri uri;
	if(profile.isP2P()){
		if(firmwareVersion == null){
			throw new IllegalArgumentException("P2P-Profiles recommend a firmware, but 'fw' is null");
		}
		uri = de.quadato.common.types.web.Uri.Parse(foundResourceLocation);
		uri.setScheme(XmppSettings.PanelFilesScheme);
		uri.setHost("cloud.iot.example");
		uri.setPort(XmppSettings.PanelFilesPort);
		XmppSettings.PointAt(uri);
		uri.getAuthorization().setAuthMethod(XmppSettings.PanelFilesAuthMethod);
		uri.getAuthorization().setUsername("dev");
		uri.getAuthorization().setPassword("<PASSWORD>");
		// Without useLatest the prefix is /content/ plus revision, a dot, build and appendix:
		// revision 3, build 12, appendix "a" give "/content/3.12a/". A path that already starts
		// with the prefix is left alone, so it is not prefixed twice.
		String contentPath;
		if(useLatest){
			contentPath = "/content/latest/";
		} else{
			contentPath = String.format(Locale.ROOT, "/content/%d.%d%s/", Integer.valueOf(firmwareVersion.getRevision()),
				Integer.valueOf(firmwareVersion.getBuild()), firmwareVersion.getAppendix());
		}
		if(!uri.getPath().startsWith(contentPath)){
			uri.setPath(String.format(Locale.ROOT, "%s%s", contentPath, StringUtil.TrimStart(uri.getPath(), '/', ' ')));
		}
	} else{
		uri = de.quadato.common.types.web.Uri.Parse(foundResourceLocation);
		uri.setScheme(profile.isSsl() ? Schemes.Https : Schemes.Http);
		uri.setHost(profile.getHost());
		uri.setPort(profile.getPort());
		uri.getAuthorization().setAuthMethod(AuthMethod.Basic);
		uri.getAuthorization().setUsername(profile.getUser());
		uri.getAuthorization().setPassword(profile.getPass());
		uri.setPath(de.quadato.common.types.web.Uri.Parse(profile.buildUri4IP(uri.getPathAndQuery())).getPath());
	}
	return uri;
}
// Read-only result. The base class itself is left out, since IsInheritedFrom does not count a
// class as inheriting from itself.
public static List<Class<?>> GetClasses(Class<?> baseClass){
	if(baseClass == null) throw new IllegalArgumentException("baseClass is null");
	List<Class<?>> result = new ArrayList<>();
	for(Class<?> cls : GetClasses()){
		cls.getCanonicalName();
		if(IsInheritedFrom(cls, baseClass) && !result.contains(cls)){
			result.add(cls);
		}
	}
	return CollectionsUtil.GetReadOnlyList(result);
}
// Same as readDexClassNames: a cached read-only list, or a new empty list when reading failed.
public static List<String> GetClassNames(){
	return readDexClassNames();
}
// Parameter types are the runtime classes of the arguments, and getDeclaredConstructor needs exact
// matches, so an Integer argument finds no constructor declared with int. Null arguments are left
// out of the type list, so the lookup then searches for a constructor with fewer parameters than
// values are passed.
@SuppressWarnings({ "rawtypes", "unchecked" })
@Nullable
public static <T> T Instantiate(Class<T> type, Object... parameters){
	Constructor<T>constructor = null;
	try{
		if(parameters.length == 0){
			constructor = type.getDeclaredConstructor();
		} else{
			List<Class<?>> parameterTypes = new ArrayList<>();
			for(Object parameter : parameters){
				if(parameter != null){
					parameterTypes.add(parameter.getClass());
				}
			}
			constructor = type.getDeclaredConstructor(parameterTypes.toArray(new Class<?>[0]));
		}
	} catch(NoSuchMethodException e){
		e.printStackTrace();
	}
	if(constructor == null){
		try{
			if(parameters.length == 0){
				constructor = type.getConstructor();
			} else{
				List<Class<?>> parameterTypes = new ArrayList<>();
				for(Object parameter : parameters){
					if(parameter != null){
						parameterTypes.add(parameter.getClass());
					}
				}
				constructor = type.getConstructor(parameterTypes.toArray(new Class<?>[0]));
			}
		} catch(NoSuchMethodException e){
			e.printStackTrace();
			return null;
		}
	}
	T instance = null;
	try{
		List<Object> parameterList = new ArrayList<>();
		Collections.addAll(parameterList, parameters);
		Object[]p = new Object[parameterList.size()];
		for(int i = 0; i < parameterList.size(); i++){
			p[i] = parameterList.get(i);
		}
		if(!constructor.isAccessible()){
			constructor.setAccessible(true);
		}
		instance = constructor.newInstance(p);
	} catch(InstantiationException | IllegalAccessException | InvocationTargetException e){
		if(ApplicationContextProvider.IsDebugable()){
			e.printStackTrace();
		}
	} catch(Throwable t){
		t.printStackTrace();
	}
	return instance;
}
// The first call loads every class named in the map with Class.forName, which also runs their
// static initializers, and stores each in classMap. Names that cannot be found are removed; other
// loading errors reach the caller. Later calls return the cached list.
public static List<Class<?>> GetClasses(){
	if(classes == null){
		List<Class<?>> result = new ArrayList<>();
		for(String className : getClassMap().keySet()){
			Class<?> cls = classMap.get(className);
			if(cls == null){
				try{
					cls = Class.forName(className);
					classMap.put(className, cls);
				} catch(ClassNotFoundException e){
					classMap.remove(className);
					continue;
				}
			}
			result.add(cls);
		}
		classes = CollectionsUtil.GetReadOnlyList(result);
	}
	return classes;
}
// Boxed runtime classes serve as parameter types, so arguments must not be null; only type itself
// is searched.
@Nullable
public static Object TryInvoke(Object target, Class<?> type, String methodName, Object... parameters){
	Class<?>[]paramTypes = new Class[parameters.length];
	for(int i = 0; i < parameters.length; i++){
		paramTypes[i] = parameters[i].getClass();
	}
	return TryInvoke(target, type, methodName, false, paramTypes, parameters);
}
// Invokes a method without parameters on the target's runtime class.
public static Object TryInvoke(Object target, String methodName){
	return TryInvoke(target, methodName, new Object[0]);
}
@SuppressWarnings("BooleanMethodIsAlwaysInverted")
@ColorInt
public static int DarkenColor(@ColorInt int color, @FloatRange(from = 0, to = 1) float amount){
	int red = (int)((float)Color.red(color) * amount);
	red = Math.max(red, 0);
	int green = (int)((float)Color.green(color) * amount);
	green = Math.max(green, 0);
	int blue = (int)((float)Color.blue(color) * amount);
	blue = Math.max(blue, 0);
	int transparency = Color.alpha(color);
	return Color.argb(transparency, red, green, blue);
}
// Inverse of GetHueSaturationFromColor at full brightness: hue 85 and saturation 255 give 120
// degrees and 1.0, pure opaque green.
@ColorInt
public static int GetColorFromHueSaturation(int hue, int saturation){
	float h = (float)hue * 360 / 255;
	float s = (float)saturation / 255;
	float v = (float)255 / 255;
	return Color.HSVToColor(255, new float[]{ h, s, v });
}
// Returns value unless it is null.
@NonNull
public static <T> T GetValueOrDefault(@Nullable T value, @NonNull T defaultValue){
	if(value == null){
		return defaultValue;
	}
	return value;
}
// Alpha is discarded; only the RGB channels are converted.
@NonNull
public static PointF GetXYFromColor(@ColorInt int color){
	int r = (color >> 16) & 0xFF;
	int g = (color >> 8) & 0xFF;
	int b = (color) & 0xFF;
	return GetXYFromRgb(r, g, b);
}
// True exactly when GetKelvinFromColor finds a temperature, so it runs the same search.
public static boolean IsColorTemperature(@ColorInt int color){
	return GetKelvinFromColor(color) != null;
}
// Fixed answers that callers branch on; each of these three methods always returns the same
// constant.
public static boolean IsEEsec(){
	return true;
}
public static boolean IsKathrein(){
	return false;
}
public static boolean IsLupus(){
	return false;
}
// INVISIBLE and GONE both count as not visible, as does a null view.
public static boolean IsVisible(View view){
	return view != null && view.getVisibility() == View.VISIBLE;
}
public static void SetConnectionLost(boolean connectionLost){
	NetworkUtil.SetConnectionLost(connectionLost);
}
// Memory figures in the unit of /proc/meminfo; free includes buffers, cache and free swap.
public static final class MemorySize{
	public final long total, free;
	public MemorySize(long total, long free) {
		this.total = total;
		this.free = free;
	}
}
}
