/*
 * Hosts the live wallpaper. One shared LiveModel is created with no layout when the service
 * starts, and every engine it creates draws that model.
 */
package com.evmeRen.superlight.live;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.wallpaper.WallpaperService;

/** Creates instances of the live engine. */
@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
public class LiveService extends WallpaperService {
	/**
	 * Static so that settings models can push changes to it; it is null before onCreate and after
	 * onDestroy.
	 */
	public static LiveModel model;

	@Override
    public WallpaperService.Engine onCreateEngine() {
		return new LiveEngine(this, model);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LiveService.model = new LiveModel(this);
		LiveService.model.init(this, null);
	}

	@Override
	public void onDestroy() {
		LiveService.model = null;
		super.onDestroy();
	}
}
