/*
 * Shows an interstitial ad full screen by reusing the view stored in the static
 * ASAdAgioInterstitial.sInterstitialView, which must be set before this activity starts. onCreate
 * moves the ad's enclosing frame into the activity's content and installs a pre-draw listener that
 * reports the ad as shown on its first visible frame. If the ad is set to auto-run, video playback
 * is then scheduled after a delay. onPause cancels that scheduled start and pauses the video
 * through injected JavaScript, and onResume schedules it again. When the ad stops being visible,
 * or back is pressed, endInterstital closes the ad and finishes the activity.
 */
package it.m4w.compatilitylayer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import it.m4w.utils.M4WServerUtils;

public class AdAgioActivity extends Activity {
	/**
	 * Delay in milliseconds before startPlay runs, both after the first show and after each
	 * resume.
	 */
	protected static final long delayStart = 2000;
	private ViewGroup vgParent;
	private ASAdAgioInterstitial mInterstitial;
	private boolean adStatus;
	private boolean paused;
	private Handler handler;

	private Runnable startPlay = new Runnable() {
		@Override
		public void run() {
			if (mInterstitial != null) {
				// Clearing mAutoRun first means later onResume calls no longer post another start
				// once playback has begun.
				mInterstitial.mAutoRun = false;
				M4WServerUtils.injectJavaScript(mInterstitial,
						"(function(){var temp=window.document.getElementById('Video');temp.play();})()");
			}
		}
	};

	/**
	 * Acts only while mInterstitial is non-null and nulls it at the end, so the back-press and
	 * pre-draw paths cannot tear the ad down twice.
	 */
	private void endInterstital() {
		if (mInterstitial != null) {
			mInterstitial.mIsShowingNow = false;
			M4WServerUtils.injectJavaScript(mInterstitial,
					"window.mraid.close();");
			M4WServerUtils.injectJavaScript(mInterstitial,
					"closeExpand();");
			mInterstitial.onAdClosed();
			mInterstitial.clean();
			// Drops the shared reference that onCreate picked up.
			ASAdAgioInterstitial.sInterstitialView = null;
			mInterstitial = null;
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		endInterstital();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		handler = new Handler();

		// Precondition: the static must already hold the view, because the next line dereferences
		// it.
		mInterstitial = ASAdAgioInterstitial.sInterstitialView;
		vgParent = (ViewGroup) findViewById(android.R.id.content);
		mInterstitial.mIsShowingNow = true;
		// The ad sits two levels below frame. Emptying frame's current parent first is required
		// because a view with a parent cannot be added to another ViewGroup.
		ViewGroup frame = (ViewGroup) mInterstitial.getParent().getParent();

		ViewGroup dialogFrame = (ViewGroup) frame.getParent();
		dialogFrame.removeAllViews();
		vgParent.addView(frame);
		adStatus = false;
		// Listener per vedere come si comporta l'index
		frame.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				M4WServerUtils.logDebug("Added: %d - %d", parent.getId(),
						child.getId());
			
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				M4WServerUtils.logDebug("Removed: %d - %d", parent.getId(),
						child.getId());
			}

		});
		ViewTreeObserver vto = vgParent.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// While paused, both the shown and closed checks are skipped, so nothing changes
				// in the background.
				if (mInterstitial != null && !paused) {
					if (mInterstitial.isShown()) {
						// adStatus makes onAdShowed fire only once. After that, a frame where the
						// ad is no longer shown ends the interstitial.
						if (!adStatus) {
							mInterstitial.onAdShowed();
							adStatus = true;
							if (mInterstitial.mAutoRun) {
								handler.postDelayed(startPlay, delayStart);
							}
						}
					} else if (adStatus)
						endInterstital();
				}
				// Returning true lets every frame draw.
				return true;
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		if (mInterstitial != null) {
			//Da controllare se serve questo if in un caso di due ad di tipo diverso in successione
			if (mInterstitial.mAutoRun) {
				handler.removeCallbacks(startPlay);
			}
			// The script calls androidM4W.onAutoRun only if the video was playing, then pauses it.
			M4WServerUtils.injectJavaScript(
					mInterstitial,
					"(function(){var temp=window.document.getElementById('Video');if (temp.paused==false) androidM4W.onAutoRun();temp.pause();})()");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		if (mInterstitial != null) {
			// Reposts only while mAutoRun is still true, meaning startPlay has not run yet.
			if (mInterstitial.mAutoRun) {
				handler.postDelayed(startPlay, delayStart);
			}
		}
	}

}
