/*
 * Builds the restriction list for a restricted profile and returns it through the pending
 * broadcast result. Each entry starts from the value already stored in the extras bundle: a global
 * boolean, a multi-select light filter, an LED boolean only when allowLed is set, and a boolean
 * under r_more. The list goes into the reply bundle under EXTRA_RESTRICTIONS_LIST with RESULT_OK.
 */
package com.evmeRen.superlight.receivers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionEntry;
import android.os.Bundle;

import com.evmeRen.superlight.R;

import java.util.ArrayList;

final class RestrictionsTask implements Runnable
{
	final RestrictedProfilesReceiver receiver;
	final Context context;
	final Bundle extras;
	final boolean allowLed;
	final BroadcastReceiver.PendingResult result;

	RestrictionsTask(RestrictedProfilesReceiver receiver, Context context, Bundle extras, boolean allowLed, BroadcastReceiver.PendingResult result) {
		this.receiver = receiver;
		this.context = context;
		this.extras = extras;
		this.allowLed = allowLed;
		this.result = result;
	}

	@SuppressLint("NewApi") 
	@Override
	public final void run() {
		ArrayList<RestrictionEntry> restrictions = new ArrayList<RestrictionEntry>();
		
		// Session control
		String all = this.context.getString(R.string.r_av);
    	RestrictionEntry resEn = new RestrictionEntry("r_s_global",this.extras.getBoolean("r_s_global"));
    	resEn.setTitle(this.context.getString(R.string.r_sg));
    	resEn.setDescription(this.context.getString(R.string.r_sg_d));
    	restrictions.add(resEn);

    	// Lights
    	String[] lightStrings = this.extras.getStringArray("r_lights");
    	// With no stored selection the filter defaults to the single value k_av, the first choice,
    	// which is labelled with the r_av string.
    	if (lightStrings==null) {
    		lightStrings = new String[1];
    		lightStrings[0] = "k_av";
    	} 
    	resEn = new RestrictionEntry("r_lights",lightStrings);
    	resEn.setTitle(this.context.getString(R.string.ls_n));
    	// Values and entries are parallel arrays: index 0 pairs k_av with r_av, 1 pairs k_e with
    	// r_ae, and 2 pairs k_d with r_ad.
    	resEn.setChoiceValues(new String[] {"k_av","k_e","k_d"});
    	resEn.setChoiceEntries(new String[] {all, this.context.getString(R.string.r_ae), this.context.getString(R.string.r_ad)});
    	restrictions.add(resEn);

    	if (this.allowLed) {
    		// Unlike the other two booleans, which default to false, this one defaults to true
    		// when the bundle has no r_led value.
    		resEn = new RestrictionEntry("r_led",this.extras.getBoolean("r_led",true));
	    	resEn.setTitle(this.context.getString(R.string.ll_n));
	    	restrictions.add(resEn);
    	}

    	resEn = new RestrictionEntry("r_more",this.extras.getBoolean("r_more"));
    	resEn.setTitle(this.context.getString(R.string.al_n));
    	restrictions.add(resEn);
    	
    	Bundle data = new Bundle();
    	data.putParcelableArrayList(Intent.EXTRA_RESTRICTIONS_LIST, restrictions);    	
    	this.result.setResult(Activity.RESULT_OK, null, data);
    	// The reply is delivered only once finish releases the broadcast that the receiver held
    	// open with goAsync.
    	this.result.finish();
	}
}
