/*
 * Listens for one or more settings-save requests on an Activity. It counts finished requests down
 * and, when the count reaches zero, shows a save toast, sets RESULT_OK and finishes the activity.
 * A custom error shows the server's error message as a toast.
 */
package ru.quavinia.android.operations.user;

import android.app.Activity;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.utils.ToastHelper;

public class SaveSettingsRequestListener extends DefaultRequestListener {

	private Activity activity;
	/**
	 * Number of requests still expected to finish; it defaults to 1 through the single-argument
	 * constructor.
	 */
	private int pendingCount;

	public SaveSettingsRequestListener(Activity activity) {
		this(activity, 1);
	}

	public SaveSettingsRequestListener(Activity activity, int pendingCount) {
		super(activity);
		this.activity = activity;
		this.pendingCount = pendingCount;
	}

	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		super.onRequestCustomError(request, resultData);
        // Reads the message the error path put under "error_message" and shows it as an error
        // toast.
        String template = resultData.getString("error_message");
		ToastHelper.showError(activity, template);
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		super.onRequestFinished(request, resultData);
		// Each finished request counts down once. The success actions run only when the count hits
		// exactly zero, so with a pendingCount of 2 the first finish does nothing.
		--pendingCount;
		if (pendingCount == 0) {
			// context comes from DefaultRequestListener and is used for the toast even when
			// activity is null.
			ToastHelper.showSaveSettingsToast(context);
			if (activity != null) {
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		}
	}
}
