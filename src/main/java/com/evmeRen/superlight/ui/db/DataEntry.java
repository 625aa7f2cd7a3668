/*
 * Serializable record of one view entry, either a built-in local view or a plugin. setSource and
 * setDisplayInfo fill it. A local entry's icon comes from a drawable resource id. A plugin's icon
 * is a private PNG file named after refName: refreshIcon writes it, loadIcon reads it back and
 * removeIconFileAsync deletes it. iconStatus records the outcome of the last refresh or load.
 */
package com.evmeRen.superlight.ui.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.AppRestrictions;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.superlight.views.AdditionalLights;
import com.evmeRen.superlight.views.BaseOverlayView;
import com.evmeRen.superlight.views.LEDLight;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;

public class DataEntry implements Serializable {
	private static final long serialVersionUID = -2816963918229827508L;

	private String refName;
	private int availability;
	private boolean isMarked;
	private int version;
	private boolean isLocal;
	/**
	 * Set to 0 by refreshIcon. loadIcon sets it to 1 for a local entry or a decoded plugin bitmap,
	 * and to 2 when a plugin icon could not be read.
	 */
	private int iconStatus;
	private String viewName;
	private int localNameRes;
	private int localIconRes;
	private String lang;
	private String marketWebId;
	private String marketId;
	private int market;

	public final String getLang() {
		return lang;
	}

	public final boolean isRestricted(Context context) {
		boolean forbidden = false;

		// Only local entries are checked, and only when the app has restrictions. Just two view
		// names are tested; any other refName stays unrestricted.
		if (isLocal && AppRestrictions.hasAppRestrictions(context))
			if (refName.equals(LEDLight.class.getSimpleName()))
				forbidden = LEDLight.isDisabledByRestrictions(context);
			else if (refName.equals(AdditionalLights.class.getSimpleName()))
				forbidden = AdditionalLights.isDisabledByRestrictions(context);

		return forbidden;
	}

	public final Drawable loadIcon(Context context, DrawableHelper icons) {
		Drawable icon = null;
		Bitmap bitmap;
		BitmapDrawable drawable;
		FileInputStream fis;

		if (isLocal) {
			iconStatus = 1;
			if (localIconRes != 0)
				icon = icons.getDrawableAutoDensity(localIconRes);
		} else {
			// Stays 2 if the file is missing or decoding fails; ViewDatabase.updateEntry re-saves
			// the icon in that case.
			iconStatus = 2;
			fis = null;
			try {
				fis = context.openFileInput(getIconFileName());
				bitmap = BitmapFactory.decodeStream(fis);
				drawable = icons.toDrawable(bitmap);
				if (bitmap != null && drawable != null)
					iconStatus = 1;
				// Assigned even when decoding failed, so the result can be null.
				icon = drawable;
			} catch (Exception ex) {
			} finally {
				if (fis != null)
					try {
						fis.close();
					} catch (Exception ex0) {
					}
			}
		}

		return icon;
	}

	/**
	 * A local entry prefers its string resource. If the id is 0 or the lookup throws, and for
	 * every plugin entry, viewName is returned.
	 */
	public final String getDisplayName(Context context) {
		if (isLocal)
			if (localNameRes != 0) {
				try {
					return context.getString(localNameRes);
				} catch (Exception ex) {
					return viewName;
				}
			} else
				return viewName;

		return viewName;
	}

	/**
	 * Package-private so IconSaveTask can run it on a worker thread; any exception is swallowed,
	 * so a failed save gives no signal.
	 */
	void saveIconBitmap(Context context, BitmapDrawable drawable) {
		FileOutputStream fos;
		Bitmap bitmap, dest;
		Canvas canvas;
		Paint paint;

		fos = null;

		try {
			bitmap = drawable.getBitmap();

			// Very old platforms get a redrawn ARGB_8888 copy before saving
			if (AndroidUtils.getSdkVersion() <= Build.VERSION_CODES.CUPCAKE) {
				dest = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				canvas = new Canvas(dest);
				paint = new Paint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				canvas.drawBitmap(bitmap, 0, 0, paint);
				bitmap = dest;
			}

			fos = context.openFileOutput(getIconFileName(), Context.MODE_PRIVATE);
			// The quality value has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception ex) {
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (Exception ex) {
				}
		}
	}

	public final void removeIconFileAsync(Context context) {
		if (!isLocal) {
			new Thread(new IconDeleteTask(this, context)).start();
		}
	}

	/**
	 * Resets iconStatus to 0. A local entry only stores the resource id. A plugin entry needs the
	 * view's bitmap for screenId and returns early without one; it is then saved on a new thread
	 * when remote is true, or on the calling thread otherwise.
	 */
	public final void refreshIcon(Context context, int iconRes, BaseOverlayView view, int screenId, boolean remote) {
		BitmapDrawable drawable;

		iconStatus = 0;
		if (isLocal)
			localIconRes = iconRes;
		else {
			if (view == null)
				return;

			if ((drawable = view.getBitmapDrawable(screenId)) == null)
				return;

			if (remote)
				new Thread(new IconSaveTask(this, context, drawable)).start();
			else
				saveIconBitmap(context, drawable);
		}
	}

	/**
	 * Built from refName alone, so entries sharing a refName share one icon file.
	 */
	final String getIconFileName() {
		return "lsicn_" + refName;
	}

	public final void setSource(boolean local, String name, int availability, int version) {
		isLocal = local;
		refName = name;
		this.availability = availability;
		this.version = version;
	}

	public final void setDisplayInfo(String name, int resId, String lang, int market, String marketId, String marketWebId) {
		viewName = name;
		localNameRes = resId;
		this.lang = lang;
		this.market = market;
		this.marketId = marketId;
		this.marketWebId = marketWebId;
	}

	public final void setMarked(boolean marked) {
		isMarked = marked;
	}

	/**
	 * Passes the current isLocal and refName back to setSource, so only availability and version
	 * change.
	 */
	public final void setAvailabilityAndVersion(int availability, int version) {
		setSource(isLocal, refName, availability, version);
	}

	public final String getRefName() {
		return refName;
	}

	public final boolean isMarked() {
		return isMarked;
	}

	public final int getAvailability() {
		return availability;
	}

	public final int getVersion() {
		return version;
	}

	public final boolean isLocal() {
		return isLocal;
	}

	public final int getIconStatus() {
		return iconStatus;
	}

	public final String getMarketWebId() {
		return marketWebId;
	}

	public final String getMarketId() {
		return marketId;
	}

	public final int getMarket() {
		return market;
	}

}
