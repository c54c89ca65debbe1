/*
 * Reports exceptions to Crashlytics, or forces a test crash, only when the application has crash
 * reporting enabled. Either call first starts Fabric with Crashlytics if it is not yet
 * initialized.
 */
package com.zentaro.ipcviewer.common.miscellaneous;

import com.crashlytics.android.Crashlytics;
import com.zentaro.ipcviewer.common.ApplicationEx;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsHelper
{    
	public static void logError(Throwable t)
	{
    	if (ApplicationEx.getApplication().isCrashlyticsEnabled())
    	{
    		if (Fabric.isInitialized() == false)
   				Fabric.with(ApplicationEx.getApplication(), new Crashlytics());
    		Crashlytics.logException(t);
    	}
	}
	
	public static void testCrash()
	{
    	if (ApplicationEx.getApplication().isCrashlyticsEnabled())
    	{
    		if (Fabric.isInitialized() == false)
   				Fabric.with(ApplicationEx.getApplication(), new Crashlytics());
   			// crash() ends the app on purpose so the reporting path can be tested.
   			Crashlytics.getInstance().crash(); // Force a crash
    	}
	}
}
