/*
 * Stand-in for the AdAgio SDK (not the SDK itself): only the members this library calls. No ad
 * server is asked: a request with a client id and a position id is filled, any other fails.
 */
package com.neodata.adagiosdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad request shown in an AdAgioADView; its answers arrive on the main looper.
 */
public class AdAgioADV {

	/**
	 * Id of the view that holds a loaded interstitial's content.
	 */
	static final int CONTENT_ID = 101;

	private final AdAgioADView view;
	private final String clientId;
	private final String positionId;
	private final List<AdAgioADListener> listeners = new ArrayList<AdAgioADListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AdAgioADV(Activity activity, AdAgioADView view, String clientId, String positionId) {
		this.view = view;
		this.clientId = clientId;
		this.positionId = positionId;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (AdAgioADListener listener : new ArrayList<AdAgioADListener>(listeners))
					listener.onClick();
			}
		});
	}

	/**
	 * No ad server is asked, so the refresh rate, the browser and the keywords change no answer.
	 */
	public void setRefreshRate(int seconds) {
	}

	public void useModalBrowser(boolean modal) {
	}

	public void setKw(String keywords) {
	}

	public void addADListener(AdAgioADListener listener) {
		listeners.add(listener);
	}

	public void loadAdv() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				answer(filled());
			}
		});
	}

	/**
	 * A filled interstitial adds its content, id 101, to the nearest ancestor whose id is
	 * android.R.id.content.
	 */
	public void loadInterstitial() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ViewParent parent = view.getParent();
				while (parent instanceof View && ((View) parent).getId() != android.R.id.content)
					parent = parent.getParent();
				if (!filled() || !(parent instanceof ViewGroup)) {
					answer(false);
					return;
				}
				View content = new View(view.getContext());
				content.setId(CONTENT_ID);
				((ViewGroup) parent).addView(content);
			}
		});
	}

	private boolean filled() {
		return clientId != null && !clientId.isEmpty() && positionId != null && !positionId.isEmpty();
	}

	private void answer(boolean received) {
		for (AdAgioADListener listener : new ArrayList<AdAgioADListener>(listeners)) {
			if (received)
				listener.onAdReceived();
			else
				listener.onAdFailure();
		}
	}
}
