/*
 * Resolves a Camera into a Connection, choosing by camera mode between a fixed host and port, an
 * address looked up through dynamic DNS, or an address, TLS flag and access ticket from the
 * MegraCloud redirector. Each path ends in attemptConnection, which adds the ppack flag, either
 * cached or queried from the camera, and hands the finished Connection to the caller's completion.
 * Lookup results are kept per camera in expiring caches keyed by the camera's cache identifier, so
 * repeated produce calls within the timeout skip the network lookups. extendCache pushes those
 * expiries forward.
 */
package com.zentaro.ipcviewer.common.communications;

import android.os.Handler;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.megracloud.DynamicDnsLookupCompletion;
import com.zentaro.megracloud.RedirectorDeviceLookupCompletion;

import java.util.HashMap;
import java.util.UUID;

public class ConnectionFactory {
	/**
	 * Lifetime in seconds of every cache entry this factory writes; each write computes now plus
	 * _timeout * 1000, i.e. 120 * 1000 = 120000 ms, so entries last two minutes.
	 */
	private int _timeout;
	
	/**
	 * Per-camera caches keyed by the camera's cache identifier, holding a String address, Boolean
	 * TLS flag, String access ticket or Boolean ppack flag; this code overwrites entries on
	 * refresh rather than removing them.
	 */
	private HashMap<String, ConnectionCachedItem> _cachedDynamicAddresses;
	private HashMap<String, ConnectionCachedItem> _cachedMegraCloudAddresses;
	private HashMap<String, ConnectionCachedItem> _cachedMegraCloudTlss;
	private HashMap<String, ConnectionCachedItem> _cachedMegraCloudAccessTickets;
	private HashMap<String, ConnectionCachedItem> _cachedPpacks;
	
	public ConnectionFactory()
	{
		_timeout = 120;
		_cachedDynamicAddresses = new HashMap<String, ConnectionCachedItem>();
		_cachedMegraCloudAddresses = new HashMap<String, ConnectionCachedItem>();
		_cachedMegraCloudTlss = new HashMap<String, ConnectionCachedItem>();
		_cachedMegraCloudAccessTickets = new HashMap<String, ConnectionCachedItem>();
		_cachedPpacks = new HashMap<String, ConnectionCachedItem>();
	}
	
	/**
	 * All three arguments are required. The cache identifier is assigned first because every cache
	 * lookup below is keyed on it. Mode 0 goes to the manual path, 1 to dynamic DNS and 2 to
	 * MegraCloud; any other mode reports an error through completion with a null connection.
	 */
	public void produce(Handler handler, final Camera camera, final ConnectionFactoryCompletion completion)
	{
		if(handler == null || camera == null || completion == null)
		{
			throw new NullPointerException();
		}
		
		ensureCacheIdentifier(camera);
		
		if(camera.getMode() == 0)
		{
			produceManual(handler, camera, completion);
		}
		else if(camera.getMode() == 1)
		{
			produceDynamic(handler, camera, completion);
		}
		else if(camera.getMode() == 2)
		{
			produceMegracloud(handler, camera, completion);
		}
		else
		{
			completion.onCompleted("Unsupported connection type", null);
		}
	}
	
	/**
	 * Moves the expiry of each cached entry used by the camera's mode to now plus the timeout,
	 * skipping entries not yet cached. Because extend accepts any expiry that is not past, this
	 * also makes an already expired entry valid again, so a later produce reuses it. Manual mode
	 * only has a ppack entry; modes other than 0 to 2 change nothing.
	 */
	public void extendCache(Camera camera)
	{
		if(camera == null)
		{
			throw new NullPointerException();
		}
		
		ensureCacheIdentifier(camera);
		
		if(camera.getMode() == 0)
		{
			ConnectionCachedItem ppack = _cachedPpacks.get(camera.getCacheIdentifier());
			if(ppack != null)
			{
				ppack.extend(System.currentTimeMillis() + (_timeout * 1000));
			}
		}
		else if(camera.getMode() == 1)
		{
			ConnectionCachedItem dynamicAddress = _cachedDynamicAddresses.get(camera.getCacheIdentifier());
			if(dynamicAddress != null)
			{
				dynamicAddress.extend(System.currentTimeMillis() + (_timeout * 1000));
			}
			ConnectionCachedItem ppack = _cachedPpacks.get(camera.getCacheIdentifier());
			if(ppack != null)
			{
				ppack.extend(System.currentTimeMillis() + (_timeout * 1000));
			}
		}
		else if(camera.getMode() == 2)
		{
			ConnectionCachedItem megraCloudAddress = _cachedMegraCloudAddresses.get(camera.getCacheIdentifier());
			if(megraCloudAddress != null)
			{
				megraCloudAddress.extend(System.currentTimeMillis() + (_timeout * 1000));
			}
			ConnectionCachedItem megraCloudTls = _cachedMegraCloudTlss.get(camera.getCacheIdentifier());
			if(megraCloudTls != null)
			{
				megraCloudTls.extend(System.currentTimeMillis() + (_timeout * 1000));
			}
			ConnectionCachedItem megraCloudAccessTicket = _cachedMegraCloudAccessTickets.get(camera.getCacheIdentifier());
			if(megraCloudAccessTicket != null)
			{
				megraCloudAccessTicket.extend(System.currentTimeMillis() + (_timeout * 1000));
			}
			ConnectionCachedItem ppack = _cachedPpacks.get(camera.getCacheIdentifier());
			if(ppack != null)
			{
				ppack.extend(System.currentTimeMillis() + (_timeout * 1000));
			}
		}
	}
	
	/**
	 * Gives the camera a random UUID identifier when it has none or an empty one; the value is
	 * stored on the camera, so later calls with the same Camera object hit the same cache entries.
	 */
	private void ensureCacheIdentifier(Camera camera)
	{
		if(camera.getCacheIdentifier() == null || camera.getCacheIdentifier().length() <= 0)
		{
			camera.setCacheIdentifier(UUID.randomUUID().toString());
		}
	}
	
	/**
	 * Builds the address as host:port, e.g. a host with port 8080 gives host:8080, and caches no
	 * address itself; only the ppack flag gets cached, in attemptConnection.
	 */
	private void produceManual(Handler handler, final Camera camera, final ConnectionFactoryCompletion completion)
	{
		String serverAddress = String.format("%s:%d", camera.getManualHost(), camera.getManualPort());
		// A non-TLS connection with the camera's credentials and no access ticket; the ppack
		// argument given here is replaced in attemptConnection by the cached or queried value.
		Connection con = new Connection(serverAddress, false, true, camera.getAuthUsername(), camera.getAuthPassword(), null);
		attemptConnection(handler, camera, con, completion);
	}
	
	private void produceDynamic(final Handler handler, final Camera camera, final ConnectionFactoryCompletion completion)
	{
		// A cached address is reused only while valid; otherwise the dynamic domain is resolved
		// through the application's DDNS service and the callback continues the flow.
		ConnectionCachedItem serverAddressCached = _cachedDynamicAddresses.get(camera.getCacheIdentifier());
		if(serverAddressCached != null && serverAddressCached.isValid())
		{
			String serverAddress = (String)serverAddressCached.getItem();
			Connection con = new Connection(serverAddress, false, true, camera.getAuthUsername(), camera.getAuthPassword(), null);
			attemptConnection(handler, camera, con, completion);
		}
		else
		{
			ApplicationEx.getApplication().getMcDynamicDns().lookup(camera.getDynamicDomain(), Branding.getString(R.string.Branded_Ddns), handler, new DynamicDnsLookupCompletion(){

				@Override
				public void onLookupCompletion(String error, String serverAddress) {
					// A non-empty error ends the flow with that error and leaves the cache
					// untouched, so the next produce looks the domain up again.
					if(error != null && error.length() > 0)
					{
						completion.onCompleted(error, null);
					}
					else
					{
						// The resolved address is cached before connecting, for _timeout seconds,
						// so produce calls within that window skip the lookup.
						ConnectionCachedItem serverAddressCached = new ConnectionCachedItem(serverAddress, System.currentTimeMillis() + (_timeout * 1000));
						_cachedDynamicAddresses.put(camera.getCacheIdentifier(), serverAddressCached);
						
						Connection con = new Connection(serverAddress, false, true, camera.getAuthUsername(), camera.getAuthPassword(), null);
						attemptConnection(handler, camera, con, completion);
					}
				}
			});
		}
	}
	
	private void produceMegracloud(final Handler handler, final Camera camera, final ConnectionFactoryCompletion completion)
	{
		// The three redirector results are used only together: if any is missing or expired, all
		// three are fetched again in one deviceLookup call.
		ConnectionCachedItem serverAddressCached = _cachedMegraCloudAddresses.get(camera.getCacheIdentifier());
		ConnectionCachedItem serverTlsCached = _cachedMegraCloudTlss.get(camera.getCacheIdentifier());
		ConnectionCachedItem accessTicketCached = _cachedMegraCloudAccessTickets.get(camera.getCacheIdentifier());
		if(serverAddressCached != null && serverAddressCached.isValid() && serverTlsCached != null && serverTlsCached.isValid() && accessTicketCached != null && accessTicketCached.isValid())
		{
			String serverAddress = (String)serverAddressCached.getItem();
			Boolean serverTls = (Boolean)serverTlsCached.getItem();
			String accessTicket = (String)accessTicketCached.getItem();
			// No username or password in this mode; the access ticket is passed in their place,
			// and TLS follows the redirector's answer.
			Connection con = new Connection(serverAddress, serverTls, true, null, null, accessTicket);
			attemptConnection(handler, camera, con, completion);
		}
		else
		{
			ApplicationEx.getApplication().getMcRedirector().deviceLookup(camera.getMegraCloudEndpoint(), handler, new RedirectorDeviceLookupCompletion(){

				@Override
				public void onDeviceLookupCompletion(String error, String serverAddress, boolean serverTls, String accessTicket) {
					if(error != null && error.length() > 0)
					{
						completion.onCompleted(error, null);
					}
					else
					{
						// All three entries get expiries computed a moment apart, so they lapse at
						// about the same time and the cached branch finds them together.
						ConnectionCachedItem serverAddressCached = new ConnectionCachedItem(serverAddress, System.currentTimeMillis() + (_timeout * 1000));
						_cachedMegraCloudAddresses.put(camera.getCacheIdentifier(), serverAddressCached);
						// The boolean is boxed to Boolean here, which is what the cast in the
						// cached branch expects.
						ConnectionCachedItem serverTlsCached = new ConnectionCachedItem(serverTls, System.currentTimeMillis() + (_timeout * 1000));
						_cachedMegraCloudTlss.put(camera.getCacheIdentifier(), serverTlsCached);
						ConnectionCachedItem accessTicketCached = new ConnectionCachedItem(accessTicket, System.currentTimeMillis() + (_timeout * 1000));
						_cachedMegraCloudAccessTickets.put(camera.getCacheIdentifier(), accessTicketCached);
						
						Connection con = new Connection(serverAddress, serverTls, true, null, null, accessTicket);
						attemptConnection(handler, camera, con, completion);
					}
				}
			});
		}
	}
	
	/**
	 * Completes the Connection with the ppack flag. A valid cached flag is used directly;
	 * otherwise the camera is queried and the result cached for _timeout seconds. Either way, a
	 * new Connection copies the address, TLS flag, credentials and ticket from con, and completion
	 * always gets a null error on this path.
	 */
	private void attemptConnection(Handler handler, final Camera camera, final Connection con, final ConnectionFactoryCompletion completion)
	{
		ConnectionCachedItem ppackCached = _cachedPpacks.get(camera.getCacheIdentifier());
		if(ppackCached != null && ppackCached.isValid())
		{
			Boolean serverPpack = (Boolean)ppackCached.getItem();
			Connection connection = new Connection(con.getServerAddress(), con.getServerTls(), serverPpack, con.getUsername(), con.getPassword(), con.getAccessTicket());
			completion.onCompleted(null, connection);
		}
		else
		{
			con.queryPpack(handler, new CompletionDelegate(){
				@Override
				public void onCompleted(Object result)
				{
					ConnectionBaseResponse response = (ConnectionBaseResponse)result;
					// Only a SUCCESSFUL query counts as ppack support; any other status yields
					// false, which is cached too, so the caller still gets a connection rather
					// than an error.
					boolean serverPpack = (response.getStatus() == ConnectionStatus.SUCCESSFUL ? true : false);
					ConnectionCachedItem ppackCached = new ConnectionCachedItem(serverPpack, System.currentTimeMillis() + (_timeout * 1000));
					_cachedPpacks.put(camera.getCacheIdentifier(), ppackCached);
					
					Connection connection = new Connection(con.getServerAddress(), con.getServerTls(), serverPpack, con.getUsername(), con.getPassword(), con.getAccessTicket());
					completion.onCompleted(null, connection);
				}
			});
		}
	}
}
