/*
 * Writes a color selection list to the controller's private file with Java serialization, on a
 * thread started by saveColors; loadColors reads the same file back.
 */
package com.evmeRen.superlight.views.colorpicker;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The Class SaveColorsTask.
 */
final class SaveColorsTask implements Runnable {		
	final ColorController controller;
	final ArrayList colors;
	SaveColorsTask(ColorController cc, ArrayList colors) {
		this.controller = cc;
		this.colors = colors;
	}
	
	@Override
	public final void run() {				
		// Holding saveLock stops two saves from writing the file at the same time.
		synchronized(controller.saveLock) {
			ObjectOutputStream oos = null;
		    
		    try {
		    	FileOutputStream fos = controller.context.openFileOutput(controller.fileName, Context.MODE_PRIVATE);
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
