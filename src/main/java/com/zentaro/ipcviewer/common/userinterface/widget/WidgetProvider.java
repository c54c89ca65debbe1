/*
 * Fills this app's home-screen widgets with camera snapshots. Both onReceive and onUpdate lead to
 * updateWidget, which picks the cameras whose cloud endpoint or manual host appears in the widget
 * camera list from global settings and pairs them with widget ids by position. Each paired widget
 * first shows the camera's stored snapshot, if it has one. It then asks the connection factory for
 * a connection and queries a fresh snapshot, falling back to the widgetnocam drawable on any
 * failure. Widgets without a camera get an info text instead. showContent pushes each change
 * through AppWidgetManager, and the lazily created handler is passed to the factory and the
 * snapshot query.
 */
package com.zentaro.ipcviewer.common.userinterface.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.communications.Connection;
import com.zentaro.ipcviewer.common.communications.ConnectionBaseResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionFactoryCompletion;
import com.zentaro.ipcviewer.common.communications.ConnectionSnapshotResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionStatus;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.userinterface.MainActivity;

import java.util.ArrayList;

public class WidgetProvider extends AppWidgetProvider
{
	/**
	 * Number of cameras matched in the latest updateWidget call.
	 */
	public int _numberOfWidgetCameras;

	/**
	 * Created on first use in updateWidget; the no-argument Handler binds to the looper of the
	 * calling thread.
	 */
	private Handler _hdl;

	// ###########################################################################################
	// #
	// # public override methods
	// #
	// ###########################################################################################
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// For an update broadcast, super.onReceive already calls onUpdate, which refreshes the
		// widgets before the refresh below.
		super.onReceive(context, intent);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
		// Looks up every widget id bound to this provider rather than reading ids from the intent,
		// so any broadcast refreshes all of them.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), WidgetProvider.class));

		updateWidget(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		updateWidget(context, appWidgetManager, appWidgetIds);
	}

	// ###########################################################################################
	// #
	// # private methods
	// #
	// ###########################################################################################
	private void updateWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		if (_hdl == null) {

			_hdl = new Handler();
		}

		int N = appWidgetIds.length;

		ArrayList<Camera> allCameras = ApplicationEx.getApplication().getModel().getCameras();

		ArrayList<String> widgetCameraNames = ApplicationEx.getApplication().getModel().getGlobalSettings().getWidgetCameraList();

		final ArrayList<Camera> widgetCameras = new ArrayList<Camera>();

		// A camera is added at most once because of the break, and the result follows the order of
		// allCameras, not the order of the name list. For example, with the names ["hostA"] and a
		// camera whose endpoint is null and whose manual host is "hostA", the endpoint test fails
		// and the manual host test adds the camera.
		for (Camera cc : allCameras) {

			for (String name : widgetCameraNames) {

				if (name.equals(cc.getMegraCloudEndpoint())) {

					widgetCameras.add(cc);

					break;
				}
				else {

					if (name.equals(cc.getManualHost())) {

						widgetCameras.add(cc);

						break;
					}
				}
			}
		}

		_numberOfWidgetCameras = widgetCameras.size();

		// Perform this loop procedure for each App Widget that belongs to this provider
		for (int i = 0; i < N; i++) {

			final int appWidgetId = appWidgetIds[i];

			final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

			//
			// UI-Komponenten initialisieren
			//

			if (i < widgetCameras.size()) {

				final Camera camera = widgetCameras.get(i);

				// The cloud endpoint is preferred when it is non-empty, then the manual host; if
				// both are empty, the name stays null.
				String symbolicName = null;

				if (camera.getMegraCloudEndpoint() != null && camera.getMegraCloudEndpoint().length() > 0) {

					symbolicName = camera.getMegraCloudEndpoint();
				}
				else {

					if (camera.getManualHost() != null && camera.getManualHost().length() > 0) {

						symbolicName = camera.getManualHost();
					}
				}

				Intent intent = new Intent(context, MainActivity.class);

				// The "widgetId" extra carries the camera's symbolic name, not the widget id.
				intent.putExtra("widgetId", symbolicName);

				// Using the loop index as the request code keeps one PendingIntent per widget.
				// Intent equality ignores extras, so with a shared code FLAG_UPDATE_CURRENT would
				// overwrite a single intent, and every widget would open the last camera.
				PendingIntent pi = PendingIntent.getActivity(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(R.id.widgetImageButton, pi);

				// Showing the stored snapshot first keeps the widget from staying empty while the
				// connection is built.
				if (camera.getSnapshot() != null) {

					showContent(appWidgetManager, appWidgetId, views, null, camera.getSnapshot());
				}

				ConnectionFactoryCompletion completion = new ConnectionFactoryCompletion()
				{
					@Override
					public void onCompleted(String msg, Connection c)
					{
						// A non-empty msg marks a failed connection; c is not touched in that
						// case.
						if (msg != null && msg.length() > 0) {

							showContent(appWidgetManager, appWidgetId, views, null, BitmapFactory.decodeResource(context.getResources(), R.drawable.widgetnocam));

							return;
						}

						c.querySnapshot(_hdl, new CompletionDelegate()
						{
							@Override
							public void onCompleted(Object response)
							{
								// A SUCCESSFUL status is what allows the narrower cast to
								// ConnectionSnapshotResponse below.
								ConnectionBaseResponse r = (ConnectionBaseResponse) response;

								if (r.getStatus() == ConnectionStatus.SUCCESSFUL) {

									ApplicationEx.getApplication().getConnectionFactory().extendCache(camera);

									ConnectionSnapshotResponse snapshot = (ConnectionSnapshotResponse) r;

									// Storing the image on the camera lets the next update show it
									// at once through the branch above.
									camera.setSnapshot(snapshot.getImage());

									showContent(appWidgetManager, appWidgetId, views, null, snapshot.getImage());
								}
								else {

									showContent(appWidgetManager, appWidgetId, views, null, BitmapFactory.decodeResource(context.getResources(), R.drawable.widgetnocam));
								}
							}
						});
					}
				};

				ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, camera, completion);
			}
			else {

				// Widgets without a camera get NoCameraInfo only while fewer than 4 cameras
				// matched and the index is 3 or less. For example, with 2 cameras and 6 widgets,
				// indexes 2 and 3 show NoCameraInfo and indexes 4 and 5 show NoMoreSupport. With 4
				// or more cameras, every extra widget shows NoMoreSupport.
				if (widgetCameras.size() < 4 && i <= 3) {

					showContent(appWidgetManager, appWidgetId, views, Branding.getString(R.string.Widget_NoCameraInfo), null);
				}
				else {

					showContent(appWidgetManager, appWidgetId, views, Branding.getString(R.string.Widget_NoMoreSupport), null);
				}
			}
		}
	}

	/**
	 * Text wins over the image, and only one of the two views is left visible. If both are null,
	 * the views are pushed unchanged.
	 */
	private void showContent(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, String text, Bitmap image)
	{
		if (text != null) {

			views.setTextViewText(R.id.widgetInfoText, text);

			views.setViewVisibility(R.id.widgetInfoText, View.VISIBLE);
			views.setViewVisibility(R.id.widgetImageButton, View.INVISIBLE);
		}
		else {

			if (image != null) {

				views.setViewVisibility(R.id.widgetInfoText, View.INVISIBLE);
				views.setViewVisibility(R.id.widgetImageButton, View.VISIBLE);

				views.setImageViewBitmap(R.id.widgetImageButton, image);
			}
		}

		// The same RemoteViews object is pushed again by the later snapshot callbacks, so each
		// push carries all actions set on it so far.
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
}
