/*
 * Loads drawables for a chosen screen density and wraps bitmaps into bitmap or nine-patch
 * drawables, reaching newer framework methods and constructors through reflection cached in static
 * fields. getDrawableForDensity either calls the framework's density-aware getter or, when that is
 * missing, decodes the resource through a second Resources object whose metrics are switched to
 * the requested dpi, caching the decoded bitmap per resource id. A main-looper handler clears the
 * remembered density shortly after each switch. Static helpers set view backgrounds, layer types,
 * elevation and mirroring, and save or load PNG files in the cache area.
 */
package com.evmeRen.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evmeRen.superlight.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DrawableHelper implements MessageCallback
{
    /**
     * Cached reflective constructors; the paired flags record whether the variant taking Resources
     * was found.
     */
    private static Constructor bitmapDrawableConstructor;
    private static boolean bitmapCtorWithResources = false;
    private static Constructor ninePatchDrawableConstructor;
    private static boolean ninePatchCtorWithResources = false;
    private static Method setBackgroundMethod;
    private static boolean layerTypeResolved;
    private static Method setLayerTypeMethod;
    private static Method setAutoMirroredMethod;
    static Method setElevationMethod;

    /**
     * Pixel multiplier for scalePixels: the chosen dpi divided by 160, or the screen density when
     * no dpi was chosen.
     */
    private final float scale;
    /**
     * Requested dpi, or 0 for the device's own density; also 0 whenever density scaling is
     * disabled.
     */
    private final int density;
    /**
     * Only enabled above DONUT; when off, every request is served at the device density.
     */
    private boolean densityScalingEnabled;
    /**
     * Fallback-path cache from resource id to the last decoded bitmap and the dpi it was decoded
     * at.
     */
    private LruMap drawableCache;
    private Resources resources;

    private TypedValue tempValue;
    private Method getDrawableForDensityMethod;
    /**
     * Second Resources object, built only when the framework lacks getDrawableForDensity; its
     * metrics are rewritten for each requested dpi.
     */
    private Resources densityResources;
    private WeakHandler handler;
    /**
     * Dpi currently applied to densityResources, or 0 when none; cleared by onMessage and by the
     * default-density path.
     */
    private int currentDensity = 0;

    public DrawableHelper(Context context, int density)
    {
        ScreenMetrics.init(context);
        resources = context.getResources();
        densityScalingEnabled = AndroidUtils.getSdkVersion() > Build.VERSION_CODES.DONUT;
        // Negative input is clamped to 0, so a density of 240 gives scale 1.5, while -1 falls back
        // to the screen density.
        if (density < 0 || !densityScalingEnabled)
            density = 0;
        this.density = density;
        if (density > 0)
            scale = ScreenMetrics.densityFromDpi(density);
        else
            scale = ScreenMetrics.getDensity();
        // Bound to the main looper, so the density reset in onMessage runs there.
        handler = new WeakHandler(Looper.getMainLooper(), this);
    }

    public static Bitmap loadBitmapFromFile(Context context, String name)
    {
        // Returns null when the file cannot be opened or decoded; the stream is closed in either
        // case.
        Bitmap bitmap = null;
        FileInputStream in = null;
        try
        {
            in = AndroidUtils.openCacheInput(context, name);
            bitmap = BitmapFactory.decodeStream(in);
        }
        catch (Exception ex)
        {
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception ex)
                {
                }
            }
        }
        return bitmap;
    }

    private static BitmapDrawable createBitmapDrawable(Resources resources, Bitmap bitmap)
    {
        // The constructor taking Resources is preferred. If neither variant exists, the lookup is
        // repeated on later calls and null is returned.
        if (bitmapDrawableConstructor == null)
        {
            try
            {
                bitmapDrawableConstructor = BitmapDrawable.class.getConstructor(Resources.class, Bitmap.class);
                bitmapCtorWithResources = true;
            }
            catch (Exception ex)
            {
                try
                {
                    bitmapDrawableConstructor = BitmapDrawable.class.getConstructor(Bitmap.class);
                }
                catch (Exception ex2)
                {
                }
            }
        }
        BitmapDrawable drawable = null;
        try
        {
            if (bitmapCtorWithResources)
                drawable = (BitmapDrawable)bitmapDrawableConstructor.newInstance(resources, bitmap);
            else
                drawable = (BitmapDrawable)bitmapDrawableConstructor.newInstance(bitmap);
        }
        catch (Exception ex)
        {
        }
        return drawable;
    }

    private static NinePatchDrawable createNinePatchDrawable(Resources resources, Bitmap bitmap, byte[] chunk)
    {
        if (ninePatchDrawableConstructor == null)
        {
            try
            {
                // Same scheme as createBitmapDrawable; each drawable gets a new empty padding rect
                // and a null name.
                ninePatchDrawableConstructor = NinePatchDrawable.class.getConstructor(Resources.class, Bitmap.class, byte[].class, Rect.class, String.class);
                ninePatchCtorWithResources = true;
            }
            catch (Exception ex)
            {
                try
                {
                    ninePatchDrawableConstructor = NinePatchDrawable.class.getConstructor(Bitmap.class, byte[].class, Rect.class, String.class);
                }
                catch (Exception ex2)
                {
                }
            }
        }
        NinePatchDrawable drawable = null;
        try
        {
            if (ninePatchCtorWithResources)
                drawable = (NinePatchDrawable)ninePatchDrawableConstructor.newInstance(resources, bitmap, chunk, new Rect(), null);
            else
                drawable = (NinePatchDrawable)ninePatchDrawableConstructor.newInstance(bitmap, chunk, new Rect(), null);
        }
        catch (Exception ex)
        {
        }
        return drawable;
    }

    public static void setAutoMirrored(Drawable drawable)
    {
        // Only from KITKAT, letting the drawable flip in right-to-left layouts; earlier versions
        // leave it untouched.
        if (AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT)
        {
            try
            {
                if (setAutoMirroredMethod == null)
                    setAutoMirroredMethod = Drawable.class.getMethod("setAutoMirrored", boolean.class);
                setAutoMirroredMethod.invoke(drawable, true);
            }
            catch (Exception ex)
            {
            }
        }
    }

    public static void enableHardwareLayer(View view)
    {
        resolveLayerType();
        // Where setLayerType does not exist, the view's drawing cache is turned on instead.
        if (setLayerTypeMethod != null)
        {
            try
            {
                setLayerTypeMethod.invoke(view, View.LAYER_TYPE_HARDWARE, null);
            }
            catch (Exception ex)
            {
            }
        }
        else
        {
            view.setDrawingCacheEnabled(true);
        }
    }

    public static void setViewElevation(View view, float elevation)
    {
        int sdkVersion = AndroidUtils.getSdkVersion();
        try
        {
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP)
            {
                if (setElevationMethod == null)
                    setElevationMethod = View.class.getMethod("setElevation", float.class);
                // Buttons get the elevation through a runnable posted to the view, so it is
                // applied on a later pass of its queue; other views get it at once. Below LOLLIPOP
                // nothing changes.
                if (view instanceof Button)
                    view.post(new ElevationRunnable(view, elevation));
                else
                    setElevationMethod.invoke(view, elevation);
            }
        }
        catch (Exception ex)
        {
        }
    }

    public static void setViewBackground(View view, Drawable drawable)
    {
        if (setBackgroundMethod == null)
        {
            try
            {
                // Prefers setBackground, falls back to setBackgroundDrawable, and caches whichever
                // is found.
                setBackgroundMethod = View.class.getMethod("setBackground", Drawable.class);
            }
            catch (Exception ex)
            {
                try
                {
                    setBackgroundMethod = View.class.getMethod("setBackgroundDrawable", Drawable.class);
                }
                catch (Exception ex2)
                {
                }
            }
        }
        try
        {
            setBackgroundMethod.invoke(view, drawable);
        }
        catch (Exception ex)
        {
        }
    }

    public static void setViewBackgroundWithPadding(View view, Drawable drawable, int padding)
    {
        setViewBackground(view, drawable);
        // Padding is set after the background, because setting a background can replace the view's
        // padding with the drawable's.
        view.setPadding(padding, padding, padding, padding);
    }

    public static boolean saveBitmapAsync(Context context, Bitmap bitmap, String name)
    {
        // Starts a new thread per call and returns true at once; whether the write succeeded is
        // not reported.
        new Thread(new BitmapSaveTask(context, bitmap, name)).start();
        return true;
    }

    // Serialized nine-patch chunk with two x divs, two y divs and nine colors
    public static byte[] createNinePatchChunk(int paddingLeft, int paddingRight, int paddingTop, int paddingBottom)
    {
        // Four header bytes plus twenty four-byte ints fill exactly 84 bytes, written in the
        // device's native byte order.
        ByteBuffer buf = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
        buf.put((byte)1);
        buf.put((byte)2);
        buf.put((byte)2);
        buf.put((byte)9);
        buf.putInt(0);
        buf.putInt(0);
        buf.putInt(0);
        buf.putInt(0);
        buf.putInt(0);
        buf.putInt(0);
        buf.putInt(0);
        // Padding is written left, top, right, bottom, which differs from the parameter order.
        buf.putInt(paddingLeft);
        buf.putInt(paddingTop);
        buf.putInt(paddingRight);
        buf.putInt(paddingBottom);
        // The nine trailing ints are the color entries named above, each written as 1.
        buf.putInt(1);
        buf.putInt(1);
        buf.putInt(1);
        buf.putInt(1);
        buf.putInt(1);
        buf.putInt(1);
        buf.putInt(1);
        buf.putInt(1);
        buf.putInt(1);
        return buf.array();
    }

    private Bitmap loadScaledBitmap(int resourceId, int dpi)
    {
        Bitmap bitmap = null;
        // On a dpi change, only the density in densityResources' metrics is rewritten and applied.
        // The delayed message then clears currentDensity, so a later call reapplies the metrics
        // instead of relying on them.
        if (dpi != currentDensity)
        {
            DisplayMetrics metrics = densityResources.getDisplayMetrics();
            metrics.density = ScreenMetrics.densityFromDpi(dpi);
            densityResources.updateConfiguration(null, metrics);
            currentDensity = dpi;
            handler.sendEmptyMessageDelayed(0, 1);
        }
        if (tempValue == null)
            tempValue = new TypedValue();
        // tempValue is reused across calls and receives the resource's value data while the stream
        // is opened.
        InputStream in = densityResources.openRawResource(resourceId, tempValue);
        if (in != null)
        {
            bitmap = BitmapFactory.decodeStream(in, null, null);
            try
            {
                in.close();
            }
            catch (Exception ex)
            {
            }
        }
        return bitmap;
    }

    private Drawable bitmapToDrawable(Bitmap bitmap)
    {
        Drawable result;
        if (bitmap != null)
        {
            byte[] chunk = bitmap.getNinePatchChunk();
            // A bitmap with a valid nine-patch chunk becomes a NinePatchDrawable; any other bitmap
            // becomes a BitmapDrawable.
            if (chunk != null && NinePatch.isNinePatchChunk(chunk))
                result = createNinePatchDrawable(resources, bitmap, chunk);
            else
                result = toDrawable(bitmap);
        }
        else
        {
            result = null;
        }
        return result;
    }

    public static void disableHardwareLayer(View view)
    {
        // Mirror of enableHardwareLayer: layer type NONE, or the drawing cache turned off.
        resolveLayerType();
        if (setLayerTypeMethod != null)
        {
            try
            {
                setLayerTypeMethod.invoke(view, View.LAYER_TYPE_NONE, null);
            }
            catch (Exception ex)
            {
            }
        }
        else
        {
            view.setDrawingCacheEnabled(false);
        }
    }

    static boolean saveBitmapPng(Context context, Bitmap bitmap, String name)
    {
        FileOutputStream out = null;
        try
        {
            // Writes at full quality into the cache file. Returns false when opening or
            // compressing throws, and the stream is closed in either case.
            out = AndroidUtils.openCacheOutput(context, name);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception ex)
                {
                }
            }
        }
    }

    private static void resolveLayerType()
    {
        if (!layerTypeResolved)
        {
            // Marked resolved before the lookup, so a missing method is searched for only once and
            // setLayerTypeMethod stays null.
            layerTypeResolved = true;
            try
            {
                setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
            }
            catch (Exception ex)
            {
            }
        }
    }

    public final int getDensity()
    {
        return density;
    }

    public final BitmapDrawable toDrawable(Bitmap bitmap)
    {
        return createBitmapDrawable(resources, bitmap);
    }

    public final Drawable getDrawable(int resourceId)
    {
        return getDrawableForDensity(resourceId, 0);
    }

    @SuppressWarnings("deprecation")
    public final Drawable getDrawableForDensity(int resourceId, int dpi)
    {
        // A dpi of 0 means the normal getDrawable path, and a negative dpi means this helper's
        // density. For example, -1 with density 240 becomes 240, while -1 with density 0 stays on
        // the normal path.
        if (!densityScalingEnabled)
            dpi = 0;
        if (dpi < 0)
            dpi = density;
        if (dpi > 0)
        {
            // The framework method is tried first; the separate Resources is built only when that
            // method is missing.
            if (getDrawableForDensityMethod == null && densityResources == null)
            {
                try
                {
                    getDrawableForDensityMethod = Resources.class.getMethod("getDrawableForDensity", int.class, int.class);
                }
                catch (Exception ex)
                {
                    try
                    {
                        // Copies the configuration and display metrics, so loadScaledBitmap has to
                        // change only the density.
                        densityResources = new Resources(resources.getAssets(), new DisplayMetrics(), new Configuration(resources.getConfiguration()));
                        densityResources.getDisplayMetrics().setTo(resources.getDisplayMetrics());
                    }
                    catch (Exception ex2)
                    {
                    }
                }
            }
            if (getDrawableForDensityMethod != null)
            {
                try
                {
                    // If the reflective call throws, control falls through to the normal
                    // getDrawable below.
                    return (Drawable)getDrawableForDensityMethod.invoke(resources, resourceId, dpi);
                }
                catch (Exception ex)
                {
                }
            }
            else
            {
                if (drawableCache == null)
                    drawableCache = new LruMap();
                CachedBitmap entry = (CachedBitmap)drawableCache.get(resourceId);
                // A cached bitmap is reused only when its dpi matches; any other dpi decodes again
                // and overwrites the entry in place.
                if (entry != null && entry.dpi == dpi)
                    return bitmapToDrawable(entry.bitmap);
                Bitmap bitmap = loadScaledBitmap(resourceId, dpi);
                if (bitmap != null)
                {
                    if (entry != null)
                    {
                        entry.bitmap = bitmap;
                        entry.dpi = dpi;
                    }
                    else
                    {
                        drawableCache.put(resourceId, new CachedBitmap(bitmap, dpi));
                    }
                    return bitmapToDrawable(bitmap);
                }
            }
        }
        if (currentDensity != 0)
        {
            // Restores the main resources' configuration with their own metrics and clears the
            // remembered density before the normal lookup.
            resources.updateConfiguration(null, resources.getDisplayMetrics());
            currentDensity = 0;
        }
        return resources.getDrawable(resourceId);
    }

    public final NinePatchDrawable toNinePatchDrawable(Bitmap bitmap, byte[] chunk)
    {
        return createNinePatchDrawable(resources, bitmap, chunk);
    }

    @Override
    public final void onMessage(Message message, int handlerId)
    {
        // Arrives one millisecond after each density switch in loadScaledBitmap.
        currentDensity = 0;
    }

    public final void setScaledTextSize(TextView view, int sp)
    {
        // The size is computed and passed in pixels, so the helper's scale takes the place of the
        // system's text scaling; 10 at scale 1.5 gives 15 px.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scalePixels(sp));
    }

    public final Drawable getBatteryIcon()
    {
        Drawable drawable = getDrawableForDensity(R.drawable.battery_icon, -1);
        // Framework-loaded drawables can share state with others from the same resource, so they
        // are mutated. The fallback path builds a new drawable from the cached bitmap on each
        // call.
        if (getDrawableForDensityMethod != null || density <= 0)
            drawable = drawable.mutate();
        return drawable;
    }

    public final Drawable getDrawableAutoDensity(int resourceId)
    {
        return getDrawableForDensity(resourceId, -1);
    }

    public final int scalePixels(int px)
    {
        // Rounded by ScreenMetrics.scalePixels: 7 at scale 1.5 gives 10.5 + 0.5 = 11.
        return ScreenMetrics.scalePixels(px, scale);
    }
}
