/*
 * Reacts to a push token refresh by queuing a GcmRegistration job, which fetches the new token and
 * publishes the push subscriptions again.
 */
package com.zentaro.ipcviewer.common.gcmservice;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmInstanceIdListener extends InstanceIDListenerService
{
    public GcmInstanceIdListener()
    {
    	super();
    }
    
	@Override
	public void onTokenRefresh()
	{
        Intent intent = new Intent(this, GcmRegistration.class);
        GcmRegistration.enqueueWork(this, intent);
	}
}
