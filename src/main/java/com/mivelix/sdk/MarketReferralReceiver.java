/*
 * Receives the install referrer broadcast and saves its referrer extra in the install
 * SharedPreferences file under Install.INSTALL_REFERRER_KEY. A missing extra, or an exception
 * while reading it, is stored as a fixed placeholder text, so each broadcast writes a value unless
 * the extra is an empty string.
 */
package com.mivelix.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivelix.sdk.utils.Logger;
import com.mivelix.sdk.utils.SharedPreferenceHelper;

public class MarketReferralReceiver extends BroadcastReceiver {

	private static Logger LOG = Logger.getInstance();

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
    	
        String referrer = "";
        try{            
            referrer = pIntent.getStringExtra("referrer");
            if (referrer == null) {
                referrer = "null_referrer_found";
            }
        } catch (Exception e) {
            referrer = "exception_found_retrieving_referrer";
        }
        
        LOG.i("MivelixTools", "referrer: " + referrer);
        
        Context context = pContext.getApplicationContext();
        
        if (!referrer.equals("")) {
			SharedPreferenceHelper.saveString(context, Install.INSTALL_DATA, Install.INSTALL_REFERRER_KEY, referrer);
        }
     }     
}
