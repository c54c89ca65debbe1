/*
 * Runs as a queued background job that fetches the push token for the configured sender ID, stores
 * it in the model, and publishes the topic subscriptions of the model's cameras. After that first
 * publish, it checks each camera that lacks a push device ID, topic or authenticator subscription
 * by opening a connection and querying its status and then its push settings. Each check that
 * succeeds saves these values into the camera and the model, then publishes the full subscription
 * list again. All network replies arrive through callbacks posted on the handler made in the
 * constructor.
 */
package com.zentaro.ipcviewer.common.gcmservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.communications.Connection;
import com.zentaro.ipcviewer.common.communications.ConnectionBaseResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionFactoryCompletion;
import com.zentaro.ipcviewer.common.communications.ConnectionPushResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionStatusResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionStatus;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.Model;
import com.zentaro.megracloud.PushSubscribedTopicItem;
import com.zentaro.megracloud.PushSubscriptionSetCompletion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class GcmRegistration extends JobIntentService
{
	/**
	 * Fixed job ID under which JobIntentService queues this service's work.
	 */
	public final static int		JOB_ID = 2;
    private final static String    TAG                  = "GcmRegistration";

    private InstanceID			_instanceID;
    private String				_deviceToken;
    private Model				_model;
    private Handler				_hdl;
    private String				_deviceLanguage;
    
	public static void enqueueWork(Context context, Intent work)
	{
        enqueueWork(context, GcmRegistration.class, JOB_ID, work);
	}
    
    public GcmRegistration()
    {
    	super();

    	// The model, handler and language are taken once at construction. The handler binds to the
    	// thread that creates the service, and every callback below is posted through it.
    	_model   = ApplicationEx.getApplication().getModel();
    	_hdl     = new Handler();
    	_deviceLanguage = Locale.getDefault().getLanguage();
    }
    
    @Override
    protected void onHandleWork(Intent intent)
    {
        try
        {
            // Locking on the static string constant makes each job's token fetch and model update
            // run one after another.
            synchronized (TAG)
            {
                _instanceID = InstanceID.getInstance(this);
                // getToken blocks on the network. If it throws, the stored token stays unchanged,
                // and that exception, like any thrown synchronously below, is only printed.
                _deviceToken = _instanceID.getToken(Branding.getString(R.string.Branded_GcmSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                
                _model.setDeviceToken(_deviceToken);
                ApplicationEx.getApplication().setModel();
                
                // once per GCM registration a camera check is performed
                
                updateOnce();
            }
        }
        catch (Exception e)
        {
			e.printStackTrace();        	
        }        
    }

    /**
     * Publishing first sends the known subscriptions even if no camera check succeeds, and each
     * successful check below publishes again.
     */
    private void updateOnce()
    {
    	// push GCM topic subscriptions at once or a second time
        
    	postResults();

    	// try to check GCM topic and authenticator subscription status
        
        for (int i = 0; i < _model.getCameras().size(); i++)
        {
        	final Camera cam = _model.getCameras().get(i);
        	
        	// A camera is checked only if any one of the three push values is null or empty;
        	// cameras with all three set are left alone.
        	if (cam.getPushDeviceId() == null || cam.getPushDeviceId().length() <= 0 ||
        		cam.getPushTopic() == null || cam.getPushTopic().length() <= 0 ||
        		cam.getPushAuthenticatorSubscription() == null || cam.getPushAuthenticatorSubscription().length() <= 0)
        		// update only PUSH corrupt cameras for now
        	{
    			long now = Calendar.getInstance().getTime().getTime();

    			// now is in epoch milliseconds, and a camera is checked only once at least 300
    			// have passed since its last check. For example, a last check at 1000 skips the
    			// camera at 1200 and checks it at 1300.
    			if (now - cam.getPushLastCheck() >= 300)
    			{
                    ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, cam, new ConnectionFactoryCompletion()
                    {
                        public void onCompleted(String error, final Connection connection)
                        {
                        	// A failed connection ends this camera's check silently, and the other
                        	// cameras proceed on their own.
                        	if (error != null && error.length() > 0)
                        		return;

                            connection.queryStatus(_hdl, new CompletionDelegate()
                            {    
                                public void onCompleted(Object result)
                                {
                                    ConnectionBaseResponse response = (ConnectionBaseResponse) result;

                                    if (response.getStatus() != ConnectionStatus.SUCCESSFUL)
                                        ;

                                    else
                                    {
                                    	// On a successful status reply, extendCache is called for
                                    	// the camera, and the status response is kept so its ID
                                    	// can be saved once the push query also succeeds.
                                    	ApplicationEx.getApplication().getConnectionFactory().extendCache(cam);
                                		
                                    	final ConnectionStatusResponse statusResponse = (ConnectionStatusResponse) response;
                                    	
                                        connection.queryPush(_hdl, new CompletionDelegate()
                                        {    
                                            public void onCompleted(Object result)
                                            {
                                                ConnectionBaseResponse response = (ConnectionBaseResponse) result;

                                                if (response.getStatus() != ConnectionStatus.SUCCESSFUL)
                                                    ;

                                                else
                                                {
                                                	ConnectionPushResponse pushResponse = (ConnectionPushResponse) response;

                                                	// The check time is recorded only when both queries
                                                	// succeed, so a camera whose queries fail keeps its
                                                	// old timestamp and can be checked again on a later
                                                	// run.
                                                	cam.setPushLastCheck(now);												
            		                            	cam.setPushDeviceId(statusResponse.getId());
            		                            	cam.setPushTopic(pushResponse.getTopic());
            		                            	cam.setPushAuthenticatorSubscription(pushResponse.getAuthenticatorSubscription());
            		                            	
            		                            	ApplicationEx.getApplication().setModel();	
            		                            
            		                            	// Republishes the whole list, which now includes
            		                            	// this camera's topic, so fixing several cameras in
            		                            	// one run sends the list once per camera.
            		                            	postResults();
                                                }
                                           }
                                        });
                                    }
                                }
                            });
                        }
                    });    				
    			}
    		}
        }
    }
    
    private void postResults()
    {  
    	// With every flag false, cameras of any mode are kept as long as both push values are set.
    	sendPushCameras(getPushCameras(false, false, false), _deviceToken);
    }

	/**
	 * Sends the subscription list for the given token with mode 2 cameras left out. A null token
	 * sends nothing.
	 */
	public void deleteToken(String token)
	{
		if (token == null)
			return;
		
		sendPushCameras(getPushCameras(false, false, true), token);
	}
	
    private void sendPushCameras(final ArrayList<PushSubscribedTopicItem> pushTopicList, final String deviceToken)
    {
		// The reply's error is ignored, so a failed publish is not retried here.
		ApplicationEx.getApplication().getMcPush().subscriptionSet(deviceToken, 2, _deviceLanguage, pushTopicList, _hdl, new PushSubscriptionSetCompletion()
        {
            @Override
            public void onSubscriptionSetCompletion(String error)
            {
            }
        });
    }

    /**
     * Builds topic and authenticator pairs from the model's cameras in order, skipping cameras
     * whose mode flag is set and any camera missing either value. For example, with skipMode2
     * true, a mode 2 camera is skipped even when both values are set, while a mode other than 0, 1
     * or 2 is never skipped because of its mode.
     */
    private ArrayList<PushSubscribedTopicItem> getPushCameras(boolean skipMode0, boolean skipMode1, boolean skipMode2)
    {
        ArrayList<PushSubscribedTopicItem> pushTopicList = new ArrayList<>();

        for (int i = 0; i < _model.getCameras().size(); i++)
        {
        	final Camera cam = _model.getCameras().get(i);
        	
        	if (cam.getMode() == 0 && skipMode0 == true)
        		continue;

        	if (cam.getMode() == 1 && skipMode1 == true)
        		continue;

        	if (cam.getMode() == 2 && skipMode2 == true)
        		continue;

        	String topic = cam.getPushTopic();
        	String auth = cam.getPushAuthenticatorSubscription();
        	
        	if (topic == null || topic.length() == 0)
        		continue;

        	if (auth == null || auth.length() == 0)
        		continue;
        				
            pushTopicList.add(new PushSubscribedTopicItem(cam.getPushTopic(), cam.getPushAuthenticatorSubscription()));
        }
        
        return pushTopicList;
    }
}
