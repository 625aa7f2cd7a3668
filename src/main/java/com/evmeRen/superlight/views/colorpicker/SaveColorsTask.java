package com.evmeRen.superlight.views.colorpicker;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The Class SaveColorsTask.
 */
final class SaveColorsTask implements Runnable {		
	final ColorController cc1;
	final ArrayList colors;
	SaveColorsTask(ColorController cc, ArrayList colors) {
		this.cc1 = cc;
		this.colors = colors;
	}
	
	@Override
	public final void run() {				
		// saveLock is held for the whole write, so concurrent saves run one after another.
		synchronized(cc1.saveLock) {
			ObjectOutputStream oos = null;
		    
		    try {
		    	// MODE_PRIVATE replaces any existing file. Write failures are swallowed without
		    	// any report.
		    	FileOutputStream fos = cc1.context.openFileOutput(cc1.fileName, Context.MODE_PRIVATE);
		    	oos = new ObjectOutputStream(fos);
		    	oos.writeObject(colors);
		    } catch (Exception e) {
		    } finally {
		    	if (oos != null) {
		    		try {
		    			oos.close();
		    		} catch (Exception e1) {
		    		}
		    	}
		    }
		}
	}
}
