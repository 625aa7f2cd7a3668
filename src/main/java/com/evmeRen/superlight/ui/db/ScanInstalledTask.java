/*
 * Runnable that ViewDatabase.sync starts on a new thread so scanInstalledPackages runs off the
 * calling thread.
 */
package com.evmeRen.superlight.ui.db;

import com.evmeRen.superlight.ui.OverlayHostLayout;

final class ScanInstalledTask implements Runnable {
	final ViewDatabase viewDb;
	final OverlayHostLayout uiHost;

	ScanInstalledTask(ViewDatabase viewDb, OverlayHostLayout uiHost) {
		this.viewDb = viewDb;
		this.uiHost = uiHost;
	}

	@Override
	public final void run() {
		ViewDatabase.scanInstalledPackages(viewDb, uiHost);
	}

}
