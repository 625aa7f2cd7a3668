/*
 * Draws and updates the app's home-screen and lock-screen widgets and keeps each widget's
 * settings. Settings live as a serialized WConfig in one private file per widget id, backed by an
 * in-memory SparseArray cache. handleWidgetUpdate fills a fresh config from the setup intent, and
 * saveConfig writes it and drops the cached face bitmaps. renderWidget loads or draws the face,
 * builds a broadcast to the app's .API action carrying the config, and pushes RemoteViews.
 * onUpdate reads the torch state once per pass, and onDeleted removes the cache entry, file and
 * cached faces.
 */
package com.evmeRen.superlight.receivers;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.brightness.TorchMode;
import com.evmeRen.superlight.misc.WConfig;
import com.evmeRen.superlight.ui.OverlayHostLayout;
import com.evmeRen.superlight.ui.buttons.BrightnessSlider;
import com.evmeRen.superlight.views.BaseOverlayView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;

/**
 * Static state here (config cache, reflection lookup and model check) is shared by every instance
 * in the process.
 */
@SuppressLint("CommitPrefEdits")
public class WidgetProvider extends AppWidgetProvider {
	
	/**
	 * -1 means not yet checked; afterwards 1 or 0 records whether Build.MODEL matched, so the
	 * string comparison runs once per process.
	 */
	private static int isDroidX2Cache = -1;
	
	/**
	 * Created lazily by loadConfig or saveConfig and keyed by widget id.
	 */
	private static SparseArray<WConfig> configCache;
	
	/**
	 * Draws a square face: a rounded, bevelled frame with layered borders, a shadow and a gloss,
	 * with the given color filled behind it. Type 1 or 2 adds a glyph whose look depends on ledOn,
	 * and any other type leaves only the frame. Lock-screen faces scale the sizes by 1.5.
	 */
	public static Bitmap createIcon(Context ctx, int color, boolean ledOn, boolean lockScreen, int type) {
		// Base size is 60dp, first scaled by 1.5 for the lock screen.
		int iconSize = ScreenMetrics.dpToPixels(lockScreen?ScreenMetrics.scalePixels(60, 1.5f):60);
		// Sizes are rounded up to even, e.g. 121 becomes 122, because they are halved for centring
		// and used as corner radii.
		if (iconSize % 2 != 0) ++iconSize;
		int borderSize = ScreenMetrics.dpToPixels(lockScreen?18:12)+1;
		if (borderSize % 2 != 0) ++borderSize;
		Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		final int width = canvas.getWidth();
		final int height = canvas.getHeight();
		final RectF work = new RectF(0,0,width,height);
		final int minDim = Math.min(width, height); 
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        
        final PorterDuffXfermode paintAlpha = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
                    
        // Inner base bevel		            
        paint.setColor(0xFF222222);    
		// Each later layer is drawn on the rectangle shrunk further by inset, with the radius
		// reduced by the same amounts so the corners stay concentric.
		canvas.drawRoundRect(work, borderSize, borderSize, paint);
		    
		// Inner bevel
		paint.setShader(new LinearGradient(0,0,0,height,new int[] {0xFFaaaaaa, 0xFFC0C0C0,0xFFaaaaaa}, null, Shader.TileMode.CLAMP));
		work.inset(1, 1);
		canvas.drawRoundRect(work, borderSize-2, borderSize-2, paint);
                    
		// Inner border
		paint.setShader(null);
		paint.setColor(0xFF333333); 
		
		// The inner border is 2.5% of the smaller side, clamped between 2px and 2dp; e.g. a 120px
		// side gives 3, which stays 3 when 2dp is 4px.
		int brdInner = ScreenMetrics.scalePixels(minDim, 0.025f);
		final int brdInnerMax = ScreenMetrics.dpToPixels(2);
		if (brdInner > brdInnerMax) brdInner = brdInnerMax;
		if (brdInner < 2) brdInner = 2;
		work.inset(brdInner, brdInner);
		canvas.drawRoundRect(work, borderSize-brdInner-1, borderSize-brdInner-1, paint);
                    
		// Keyhole in center of bevel
		paint.setXfermode(paintAlpha);
		paint.setColor(0x00000000);
		int coreSize = ScreenMetrics.scalePixels(minDim, 0.018f);
		final int coreSizeMax = ScreenMetrics.dpToPixels(1);		            
		if (coreSize > coreSizeMax) coreSize = coreSizeMax;
		if (coreSize < 1) coreSize = 1;
		work.inset(coreSize, coreSize);
		canvas.drawRoundRect(work, borderSize-brdInner-1-coreSize, borderSize-brdInner-1-coreSize, paint);
		// The transfer mode and alpha are reset because setColor(0) also left the paint at alpha
		// 0.
		paint.setXfermode(null);
		paint.setAlpha(255);
		
		// The gradient shadow is used only when the smaller side exceeds 50px; below 70px it ends
		// in a lighter, more transparent colour.
		boolean hasShadow = minDim > 50;
		if (hasShadow) {
			final boolean altShadow = minDim < 70;            
			paint.setShader(new LinearGradient(0,0,0,height,new int[] {0xFF000000, altShadow?0x88444444:0xAA222222}, null, Shader.TileMode.CLAMP));
		}
		
		// The shadow is 3.2% of the smaller side, clamped between 2px and 3dp minus 1. The gloss
		// radius subtracts half of it; e.g. border 14, inner 3, core 1, shadow 3 gives 14-3-1-1-1
		// = 8.
		int shadow = ScreenMetrics.scalePixels(minDim, 0.032f);
		final int shadowMax = ScreenMetrics.dpToPixels(3)-1;
		if (shadow > shadowMax) shadow = shadowMax;
		if (shadow < 2) shadow = 2;
		int gloss = borderSize-brdInner-1-coreSize-(shadow/2);
		
		work.inset(shadow, shadow);
		// The inset applies either way, so the gloss sits in the same place with or without a
		// shadow.
		if (hasShadow) {
			canvas.drawRoundRect(work, gloss, gloss, paint);    			            
		}
		
		int beginColor;
		// With a shadow, the gloss is one pixel smaller and starts darker; without one, it starts
		// fainter.
		if (hasShadow) {
			beginColor = 0x44000000; 
			--gloss;
			work.inset(1, 1);
		}
		else { 
			beginColor = 0x18000000;
		}
		
		paint.setShader(new LinearGradient(0,0,0,height,new int[] {0xCC000000, beginColor},null,Shader.TileMode.CLAMP));    			
		paint.setAlpha(255);
		// With a shadow, SRC_IN keeps the gloss only where the shadow layer already has pixels;
		// without one, the gloss paints normally.
		if (hasShadow) paint.setXfermode(paintAlpha);
		else paint.setXfermode(null);
		
		canvas.drawRoundRect(work, gloss, gloss, paint);
		
		// Fill the background behind the frame with the widget color.
		final Paint paint2 = new Paint();
		paint2.setAntiAlias(true);
		paint2.setColor(color);
		// DST_OVER paints only behind what is already there, so the widget colour fills the
		// cleared hole and the clear areas without covering the frame.
		paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		work.set(0, 0, iconSize, iconSize);
		work.inset(1, 1);		
		canvas.drawRoundRect(work, borderSize+1, borderSize+1, paint2);
			
		Bitmap glyph;
		switch (type) {
			case 1:			
				// The bulb is 48dp, times 1.5 on the lock screen, and is drawn at alpha 230 when
				// off and larger than 64px.
				int absSize = ScreenMetrics.scalePixels(ScreenMetrics.dpToPixels(48),lockScreen?1.5f:1.f);
				Paint paint3 = new Paint();
				paint3.setAntiAlias(true);
				paint3.setFilterBitmap(true);
				paint3.setDither(true);
				if (!ledOn && absSize > 64) {
					paint3.setAlpha(230);
				}				
				
				glyph = loadScaledAsset(ctx,"bulb.png",absSize);
				// Centring offset is half the icon minus half the glyph, e.g. icon 120 and glyph
				// 96 give 12.
				canvas.drawBitmap(glyph, (iconSize/2)-(glyph.getWidth()/2), (iconSize/2)-(glyph.getHeight()/2), paint3);
				if (ledOn) {
					paint3.setAlpha(0xFF);
					int downY = ScreenMetrics.scalePixels(ScreenMetrics.dpToPixels(8), lockScreen?1.5f:1.f);
					
					int density = ScreenMetrics.getDensityDpi();
					final int LIGHT_SIZE;
					// The light glyph is 48dp below xhigh density and 52dp at xhigh or above. It
					// is raised by 8dp above centre.
					if (density < DisplayMetrics.DENSITY_XHIGH)
						LIGHT_SIZE = ScreenMetrics.dpToPixels(48);
					else LIGHT_SIZE = ScreenMetrics.dpToPixels(52);
					
					
					glyph = loadScaledAsset(ctx,"light.png",ScreenMetrics.scalePixels(LIGHT_SIZE,lockScreen?1.5f:1.f));
					canvas.drawBitmap(glyph, (iconSize/2)-(glyph.getWidth()/2), (iconSize/2)-(glyph.getHeight()/2)-downY, paint3);				
				}
			break;	
				
			// When off, a translucent filled dot of 10dp radius is drawn under a brighter ring.
			// When on, the ring is fainter and the light glyph is drawn over it.
			case 2:
				final Paint paint4 = new Paint();
				paint4.setAntiAlias(true);
				paint4.setFilterBitmap(true);
				paint4.setDither(true);

				if (!ledOn) { 
					paint4.setColor(0xB5FFFFFF);
					canvas.drawCircle(iconSize/2, iconSize/2, ScreenMetrics.scalePixels(ScreenMetrics.dpToPixels(10),lockScreen?1.5f:1.f), paint4);
				}
				
											
				paint4.setStyle(Paint.Style.STROKE);					
				paint4.setColor(ledOn?0x40FFFFFF:0x65FFFFFF);
				int density = ScreenMetrics.getDensityDpi();
				// Low-density home-screen faces use a fixed 1.5px stroke; all others use 1dp,
				// scaled for the lock screen.
				if (!lockScreen && density < DisplayMetrics.DENSITY_HIGH) {
					paint4.setStrokeWidth(1.5f);
				}
				else { 
					paint4.setStrokeWidth(ScreenMetrics.scalePixels(ScreenMetrics.dpToPixels(1),lockScreen?1.5f:1.f));
				}				
				
				final int RING_SIZE = ScreenMetrics.scalePixels(ScreenMetrics.dpToPixels(14), lockScreen?1.5f:1.f);
				canvas.drawCircle(iconSize/2, iconSize/2, RING_SIZE, paint4);
				
				if (ledOn) {
					final int SMALL_LED_ICON_SIZE;
					// Glyph size is 51dp below medium density, 52 from medium up to below TV, 51
					// from TV up to below high, and 56 at high and above.
					if (density < DisplayMetrics.DENSITY_HIGH) {
						if (density < DisplayMetrics.DENSITY_MEDIUM)
							SMALL_LED_ICON_SIZE = 51;
						else if (density < DisplayMetrics.DENSITY_TV) {
							SMALL_LED_ICON_SIZE = 52;								
						}
						else SMALL_LED_ICON_SIZE = 51;
					}
					else SMALL_LED_ICON_SIZE = 56;
					int absSize2 = ScreenMetrics.scalePixels(ScreenMetrics.dpToPixels(SMALL_LED_ICON_SIZE), lockScreen?1.5f:1.f);
					
					paint4.setAlpha(0xFF);
					
					glyph = loadScaledAsset(ctx, "light.png", absSize2);
					// A null paint is used, so paint4's stroke colour and alpha do not affect the
					// glyph.
					canvas.drawBitmap(glyph, (iconSize/2)-(glyph.getWidth()/2), (iconSize/2)-(glyph.getHeight()/2), null);				
				}
			break;
			default:
			break;
		}
		
		return bitmap;
	}
	
	/**
	 * Decodes an asset image and scales it to the requested height, keeping the aspect ratio. It
	 * returns null if opening, decoding or scaling throws, and the stream is closed in every case.
	 */
	private static Bitmap loadScaledAsset(final Context ctx, final String res, final int size) {
		InputStream is = null; 
		Bitmap src = null;
        try {
        	is = ctx.getAssets().open(res);
            BitmapFactory.Options opts = new BitmapFactory.Options();        
	        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        // Pick a sampling rate that approximates the desired size.
	        float relSizeDiff = 288.0f/size;
	        // The ratio 288/size picks a sample size of 8, 4 or 2 only when the ratio exceeds it;
	        // e.g. size 96 gives 3.0 and sample 2, and size 144 or more keeps the default.
	        if (relSizeDiff > 8.0f) opts.inSampleSize = 8;
	        else if (relSizeDiff > 4.0f) opts.inSampleSize = 4;
	        else if (relSizeDiff > 2.0f) opts.inSampleSize = 2;
	        
    	    src = BitmapFactory.decodeStream(is,null,opts);
        	// The bitmap is rescaled to the exact height, with the width scaled by the same
        	// factor. The intermediate bitmap is recycled only when createScaledBitmap returned a
        	// different one.
        	if (src.getHeight() != size) {
        		float factor = (float)(size)/src.getHeight();
        		Bitmap dest = Bitmap.createScaledBitmap(src, ScreenMetrics.scalePixels(src.getWidth(), factor), size,true);
        		if (src!=dest) src.recycle();
        		src = dest;        		
        	}
        }
        catch (Exception e) {
        	return null;
        } finally {
        	if (is!=null) try { is.close(); } catch (Exception e) {}
        }
        
        return src;
	}
	
	/**
	 * Returns the cached config, otherwise reads the serialized WConfig from the widget's file;
	 * any read failure gives a new uninitialized WConfig, so the result is never null. Only
	 * initialized configs are cached, so uninitialized ones are re-read on each call.
	 */
	private static WConfig loadConfig(Context ctx, int appWidgetId) {
		if (configCache==null) {
			configCache = new SparseArray<WConfig>();
		}
		WConfig conf = configCache.get(appWidgetId);
		if (conf==null) {
			WConfig loaded = null;
			ObjectInputStream f = null;
			FileInputStream in = null;
            try {
            	in = ctx.openFileInput(configFileName(appWidgetId));
            	f = new ObjectInputStream(in);
            	loaded = (WConfig)f.readObject();
              }
              catch (Exception e) {
              } finally {
                  // Closing the wrapper closes the file too; without one, the file is closed alone.
                  if (f!=null) try { f.close(); } catch (Exception e) {}
                  else if (in!=null) try { in.close(); } catch (Exception e) {}
              }
            if (loaded==null) { 
            	conf = new WConfig();
            }
            else {
            	conf = loaded;
            }            	
            if (conf.isInit()) {
        		configCache.put(appWidgetId, conf);
            }
		}
		
		return conf;
	}	
		
	/**
	 * Key for one widget's cached face in one state, e.g. widget 7 shown on gives widgetg_7_1.
	 */
	private static String faceCacheKey(final int appWidgetId, final boolean on) {
		return "widgetg_"+appWidgetId+"_"+(on?"1":"0");		
	}
	
	/**
	 * Puts the config in the cache first, so the cache holds it even when writing the file fails;
	 * write errors are swallowed.
	 */
	public static void saveConfig(Context ctx, int appWidgetId, WConfig conf) {
		if (configCache==null) {
			configCache = new SparseArray<WConfig>();
		}
		configCache.put(appWidgetId, conf);
		
		ObjectOutputStream f = null;
        try {
        	FileOutputStream out = ctx.openFileOutput(configFileName(appWidgetId),Context.MODE_PRIVATE);
        	f = new ObjectOutputStream(out);
        	f.writeObject(conf);
        	
        	// Both cached faces are dropped only after the write succeeded, so the next render
        	// redraws them with the new settings.
        	clearWidgetData(ctx,appWidgetId);
          }
          catch (Exception e) {
          } finally {
              if (f!=null) try { f.close(); } catch (Exception e) {}
          }
	}
	
	/**
	 * Redraws every widget of this provider. Widget wId, if it exists, receives configIntent for
	 * first-time setup; all others receive null. Static synchronized, so calls are serialised on
	 * the class lock.
	 */
	public synchronized static void updateWidgets(Context ctx, int reqFun, boolean showOn, int wId, int light, Intent configIntent) {
		// Get all ids		                       
        AppWidgetManager wm = AppWidgetManager.getInstance(ctx);	                        
		ComponentName thisWidget = new ComponentName(ctx, WidgetProvider.class);
		int[] appWidgetIds = wm.getAppWidgetIds(thisWidget);

		new DrawableHelper(ctx, 0);
		boolean loadedIntent = false; 
		// The target widget is handled first so that it alone gets configIntent. With wId 0
		// nothing matches, and every widget gets null.
		if (wId != 0) {
			for (int widgetId : appWidgetIds) {
				if (widgetId==wId) {
					handleWidgetUpdate(ctx,wm,widgetId,reqFun,showOn,wId,light,configIntent);
					loadedIntent = true;
					break;
				}
			}
		}
		for (int widgetId : appWidgetIds) {
			// Only the widget already handled above is skipped; if wId was not found, it is
			// processed here like the rest.
			if (!loadedIntent || wId != widgetId)
				handleWidgetUpdate(ctx,wm,widgetId,reqFun,showOn,wId,light,null);
		}
	}
	
	/**
	 * An uninitialized config is filled from configIntent's extras, marked initialized and saved;
	 * without an intent it is rendered as it is. An initialized config is rendered only if its
	 * function equals reqFun, and a requested light level that differs from its brightness draws
	 * it off.
	 */
	private static void handleWidgetUpdate(Context ctx, AppWidgetManager wm, int widgetId, int reqFun, boolean showOn, int wId, int light, Intent configIntent) {
		WConfig conf = loadConfig(ctx,widgetId);
		if (!conf.isInit()) {
			if (configIntent!=null) {
    			String action = configIntent.getStringExtra("act");
    			// Function 2 for act "toggle"; any other value, including a missing one, gives 1.
    			conf.setFunction(action!=null&&action.equals("toggle")?2:1);
				conf.setBrightness(configIntent.getIntExtra("brightness",-1));			
				conf.setColor(configIntent.getIntExtra("wCol", 0));
				conf.setType(configIntent.getIntExtra("wType", 1));
				conf.setNotification(configIntent.getBooleanExtra("notification",BaseOverlayView.isLedNotEnabled(ctx)));
				conf.setScreenOn(configIntent.getBooleanExtra("screenon",BaseOverlayView.keepScreenOn(ctx)));
				conf.setVibration(configIntent.getBooleanExtra("vibrate",false));
				conf.setRefName(configIntent.getStringExtra("tf_load"));
				conf.setBrightnessLevels(configIntent.getIntExtra("wBl",0));
				conf.setLightName(configIntent.getStringExtra("wLn"));
			
				conf.markInitialized();
				saveConfig(ctx, widgetId, conf);
			}
		}
		else {
			int configFunction = conf.getFunction();
			// Skip widgets of another function, and other load widgets while one is active.
			if (configFunction!=reqFun || (configFunction==1 && showOn && widgetId!=wId)) {
				return;
			}
			// e.g. light 3 with a widget brightness of 5 draws this widget in its off state.
			if (light > 0 && showOn && conf.getBrightness()!=light) {
				showOn = false;
			}
		}
		
		renderWidget(ctx, wm, conf, widgetId,showOn);		
	}
	
	/**
	 * Uses the face cached under faceCacheKey, drawing it and saving it in the background when
	 * absent. An uninitialized config gets an uncached type-1 face with colour 0. The click
	 * broadcast and description depend on the function: 2 toggles with brightness settings, and
	 * any other value loads a named light.
	 */
	public static void renderWidget(final Context ctx, final AppWidgetManager wm, final WConfig conf, final int widgetId, final boolean showOn) {
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;
		
		Bitmap frontBg = null;
		if (conf.isInit()) {
			frontBg = DrawableHelper.loadBitmapFromFile(ctx, faceCacheKey(widgetId,showOn));
			if (frontBg==null) {
				frontBg = createIcon(ctx, conf.getColor(),showOn,isKeyguardWidget(wm,widgetId),conf.getType());
				DrawableHelper.saveBitmapAsync(ctx,frontBg,faceCacheKey(widgetId,showOn));
			}
		}
		if (frontBg==null) {
			frontBg = createIcon(ctx,0,showOn,isKeyguardWidget(wm,widgetId),1);
		}
		
    	// The action is the package name plus .API. FLAG_INCLUDE_STOPPED_PACKAGES, available from
    	// API 12, lets the broadcast reach the app even while it is in the stopped state.
    	Intent reqIntent = new Intent(ctx.getPackageName()+".API");
    	if (AndroidUtils.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB_MR1) {
    		reqIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    	}
    	String act;
    	String descr;
    	if (conf.getFunction()==2) {
    		act = "toggle";
    		reqIntent.putExtra("notification", conf.isNotification());
    		reqIntent.putExtra("screenon",conf.isScreenOn());
    		reqIntent.putExtra("brightness", conf.getBrightness());
    		reqIntent.putExtra("wBl", conf.getBrightnessLevels());
    		
    		descr = ctx.getString(showOn?R.string.bl_on:R.string.bl_off);
    		// A positive brightness appends its level label to the on or off text.
    		if (conf.getBrightness()>0) {
    			descr+=". "+BrightnessSlider.getLevelLabel(ctx,conf.getBrightness(),conf.getBrightnessLevels());
    		}
    	}
    	else {
    		String f = conf.getRefName();
    		if (f!=null) {
    			reqIntent.putExtra("tf_load", f);
    		}        	
    		descr = conf.getLightName();
    		if (descr==null) descr = null;
    		reqIntent.putExtra("tf_load_ctx", 2);
    		reqIntent.putExtra("wLn", conf.getLightName());
    		// On the lock screen the load runs with delay 0 and the over-lock-screen flag;
    		// elsewhere it uses a delay of 250.
    		if (isKeyguardWidget(wm,widgetId)) {
    			reqIntent.putExtra("tf_over_ls", true);
    			reqIntent.putExtra("delay", 0);
    			act = "load";
    		}
    		else { 
    			reqIntent.putExtra("delay", 250);
    			act = "load";
    		}
    	}
    	reqIntent.putExtra("act", act);
    	reqIntent.putExtra("wId", widgetId);
    	reqIntent.putExtra("wCol", conf.getColor());
    	reqIntent.putExtra("wType", conf.getType());
    	reqIntent.putExtra("vibrate",conf.isVibration());
    	reqIntent.putExtra("ip", ctx.getPackageName());    	
		// The widget id is the request code, so each widget keeps its own PendingIntent. For an
		// uninitialized config, FLAG_NO_CREATE only looks up an existing intent. Null then means
		// none exists, so the config is set to function 1, marked initialized and saved before the
		// intent is created.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, widgetId, reqIntent, 
				conf.isInit()?PendingIntent.FLAG_UPDATE_CURRENT:PendingIntent.FLAG_NO_CREATE);		
		if (pendingIntent==null) {
			conf.setFunction(1);
			conf.markInitialized();
			saveConfig(ctx,widgetId,conf);
			pendingIntent = PendingIntent.getBroadcast(ctx, widgetId, reqIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// Get the layout for the App Widget...
		RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.appwidget);
		if (descr!=null)
			AccessibilityCompat.setRemoteContentDescription(views,descr);
        // Attach an on-click listener, to the whole widget
        views.setOnClickPendingIntent(R.id.widget_bg_container, pendingIntent);                            
        views.setImageViewBitmap(R.id.widget_bg_view, frontBg);
        
        // From API 8 the text label stays visible only below API 14, and only on manufacturers
        // other than the one named first. On the one model matched by Build.MODEL it is hidden and
        // its size set to 10.
        if (AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
        	String manufacturer = AndroidUtils.getManufacturer();
        	boolean text = true;
        	if (AndroidUtils.getSdkVersion()<Build.VERSION_CODES.ICE_CREAM_SANDWICH && !manufacturer.equalsIgnoreCase("samsung")) {
        		if (manufacturer.equalsIgnoreCase("motorola")) {
        			if (isDroidX2Cache==-1) {
        				isDroidX2Cache = (Build.MODEL.equals("DROID X2"))?1:0;
        			}
        			if (isDroidX2Cache==1) {
	        			text = false;
	        			views.setFloat(R.id.widget_text, "setTextSize", 10);
        			}
        		}
        	}
        	else {
        		text = false;
        	}
        	if (!text) views.setInt(R.id.widget_text, "setVisibility", View.INVISIBLE);
        }
        wm.updateAppWidget(widgetId, views);
	}
	
	/**
	 * Looked up once; reflectionChecked stops repeated lookups when the method is absent.
	 */
	private static Method optionsMethod;
	private static boolean reflectionChecked;
	
	/**
	 * True only when the host reports the keyguard category; false when the options cannot be
	 * read.
	 */
	private static boolean isKeyguardWidget(final AppWidgetManager wm, final int widgetId) {
		Bundle options = getWidgetOptions(wm,widgetId);		
		return options!=null && options.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY,-1)==AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD;
	}
	
	/**
	 * getAppWidgetOptions is called through reflection so the code also runs where the method does
	 * not exist. Any failure in the lookup or the call gives null.
	 */
	private static Bundle getWidgetOptions(final AppWidgetManager wm, final int widgetId) {
		if (!reflectionChecked) {
			try {
				optionsMethod = AppWidgetManager.class.getMethod("getAppWidgetOptions",new Class[] {Integer.TYPE});
			} catch (Exception e) {
			}
			reflectionChecked = true;
		}
		
		if (optionsMethod!=null) {
			// options tell whether the widget is located on the lock screen
			try {
				return (Bundle)optionsMethod.invoke(wm,widgetId);
			} catch (Exception e) {}
		}
		return null;
	}
	
	/**
	 * DeleteFileTask uses this same name; e.g. widget 7 maps to wcnf_7.
	 */
	static final String configFileName(final int widgetId) {
		return "wcnf_"+widgetId;
	}

	/**
	 * Called after each successful config write and on widget deletion.
	 */
	private static void clearWidgetData(final Context ctx, final int wId) {
		// delete the cached widget images for both states
		AndroidUtils.deleteCacheFile(ctx,faceCacheKey(wId,false));
		AndroidUtils.deleteCacheFile(ctx,faceCacheKey(wId,true));
	}

	/**
	 * For each valid id, drops the cache entry, deletes the config file on a new thread and
	 * removes both cached faces.
	 */
	@Override
	public void onDeleted(Context ctx, int[] appWidgetIds) {	
		for (int appWidgetId : appWidgetIds) {
			if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) continue;
			
			if (configCache!=null) configCache.remove(appWidgetId);
			
			(new Thread(new DeleteFileTask(ctx,appWidgetId))).start();
				
			clearWidgetData(ctx,appWidgetId);
		}
	}
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		OverlayHostLayout.initialized = true;
		// A deletion broadcast with a nonzero EXTRA_APPWIDGET_ID goes straight to onDeleted; every
		// other intent goes to the superclass dispatch.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
	        final int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
	        if (id != 0) {
	            this.onDeleted(ctx, new int[] { id });
	        }
	    } else {
	        super.onReceive(ctx, intent);
	    }
	}

	/**
	 * Only function-2 widgets can be drawn on. The torch state is read for the first such widget
	 * and reused for the rest: when on, its level is read as well; when off, forceOff is called. A
	 * widget whose brightness differs from a positive lit level is drawn off.
	 */
	@Override
	public void onUpdate(Context ctx, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		new DrawableHelper(ctx, 0);
		
		// lightSt is -1 before the torch is read, 0 if it was off and 1 if on; lightLevel stays -1
		// unless the torch was on.
		int lightSt = -1;
		int lightLevel = -1;		
		for (int appWidgetId : appWidgetIds) {
			WConfig conf = loadConfig(ctx,appWidgetId);
			boolean showOn;
			
			switch (conf.getFunction()) {
				case 2:
					if (lightSt==-1) {
						TorchMode torch = TorchMode.getInstance();
				    	showOn = TorchMode.isOn(ctx);				    	
				    	if (showOn) {
				    		lightSt = 1;
				        	lightLevel = TorchMode.getLightLevel(ctx);
				        }
				    	else {
				    		lightSt = 0;
					    	torch.forceOff(ctx);
				    	}
				    					    	
					}
					else {
						showOn = lightSt==1;
					}
					if (showOn) {
						if (lightLevel>0 && lightLevel!=conf.getBrightness()) {
							showOn = false;
						}
					}
				break;
				default:
					showOn = false;
			}
			
			renderWidget(ctx,appWidgetManager,conf,appWidgetId,showOn);			
		}
		
	}
}
