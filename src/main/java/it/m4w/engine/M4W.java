/*
 * Holds the library's mediation state: init stores the app ID and registers a receiver for
 * connectivity, Wi-Fi state and a retry action, and when a network is connected that receiver
 * downloads the app profile on a background thread and then, through the static handler, builds
 * the ordered engine list from the JSON. The initialized field moves from 0 to INIT_STARTED during
 * a download, then to INIT_DONE or INIT_RETRY, and getFirstAdNetwork and getNextAdNetwork read it
 * to hand out dummy, backfill or factory-built adaptors. A failed load schedules a retry broadcast
 * after 30 seconds, and both outcomes send an "it.m4w.dummy" broadcast. The lifecycle hooks
 * unregister and re-register the receiver while loading is not done, and they pause, resume or
 * destroy every AdViewM4W under an activity's content view or a fragment's view.
 */
package it.m4w.engine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import it.m4w.adaptor.AbstractM4WAdaptor;
import it.m4w.adaptor.AbstractM4WAdaptorFactory;
import it.m4w.adaptor.BackFillM4WAdaptor;
import it.m4w.adaptor.DummyM4WAdaptor;
import it.m4w.utils.M4WServerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * M4W is the Main Mediation Module that implements most of the logic of this
 * library. <br>
 * The user of the library should have no direct contact with this class (should
 * be abstracted as much as possible) except for the initialization.
 */
public final class M4W {

	/**
	 * Single instance; besides getInstance it is the outer object needed to create the inner
	 * NetEngine objects.
	 */
	private static final M4W instance = new M4W();

	/**
	 * Enable all debugging logs.
	 */
	public static final int DEBUG_ALL_LOGS = 1000;

	/**
	 * Enable only mediation-related logs.
	 */
	public static final int MEDIATION_LOGS = 1001;

	/**
	 * Disable all logs.
	 */
	public static final int NO_LOGS = -1;

	/**
	 * Set once by init; being non-null is what isInitialized reports, and it is sent with the
	 * profile request.
	 */
	static String iAppID;

	/**
	 * Values of initialized; 0 means no download has been attempted since the last initialize.
	 */
	private static final int INIT_STARTED = -1001;
	private static final int INIT_DONE = -1002;
	private static final int INIT_RETRY = -1003;

	static int initialized = 0;

	/**
	 * Runs the JSON parsing posted from the download thread and the delayed 30-second retry.
	 */
	static Handler handler = new Handler();

	private static boolean isRunning = true;

	static NetworkChangeReceiver receiver;
	/**
	 * True while receiver is registered on iContext; every register and unregister call site
	 * checks and updates it.
	 */
	static boolean registered;

	/**
	 * Kept so onResume can re-register the receiver with the same actions.
	 */
	private static IntentFilter filter;

	/**
	 * Before loading finishes, a pending or not-yet-started download (0 or INIT_STARTED) yields a
	 * dummy adaptor and INIT_RETRY yields backfill; once loaded, an empty list gives backfill,
	 * otherwise a new adaptor for the first engine.
	 */
	protected static AbstractM4WAdaptor getFirstAdNetwork() {

		if (initialized != INIT_DONE) {
			if (initialized == INIT_STARTED || initialized == 0)
				// sto ancora provando a scaricare
				return new DummyM4WAdaptor();
			else
				return new BackFillM4WAdaptor();

		}

		if (engineList.size() == 0)
			return new BackFillM4WAdaptor();

		return getNewAdaptorFromFactory(engineList.get(0));
	}

	protected static M4W getInstance() {
		return instance;
	}

	/**
	 * Each call asks the engine's factory for a fresh adaptor built with the context from init and
	 * the engine's parsed parameters.
	 */
	private static AbstractM4WAdaptor getNewAdaptorFromFactory(
			NetEngine netEngine) {
		return netEngine.adaptorfactory.getNewInstance(
				M4WServerUtils.iContext, netEngine.params);
	}

	/**
	 * Example with engines [A, B]: dummy or backfill leads to A, A leads to B, and B leads to
	 * backfill; with an empty list, dummy leads to backfill and backfill to null, ending the
	 * chain. Before any load, dummy is returned.
	 */
	protected static AbstractM4WAdaptor getNextAdNetwork(
			AbstractM4WAdaptor actualEngine) {
		int engineSize;
		engineSize = engineList.size();

		if (initialized != 0 && initialized != INIT_STARTED) {

			if ((actualEngine instanceof BackFillM4WAdaptor
					|| actualEngine instanceof DummyM4WAdaptor)
					&& engineSize > 0) {
				return getNewAdaptorFromFactory(engineList.get(0));
			}

			if (actualEngine instanceof BackFillM4WAdaptor) {
				return null;
			}

			// Matching is by class, so each step builds a throwaway adaptor to compare; the bound
			// stops one short, leaving a match on the last engine to fall through to backfill.
			for (int i = 0; i < engineSize - 1; i++) {

				if (actualEngine.getClass().equals(
						getNewAdaptorFromFactory(engineList.get(i)).getClass())) {

					return getNewAdaptorFromFactory(engineList.get(i + 1));
				}
			}

			// ultimo elemento, ma non fallback
			return new BackFillM4WAdaptor();

		}

		return new DummyM4WAdaptor();

	}

	/**
	 * The context is replaced on every call, but the app ID and receiver setup happen only on the
	 * first.
	 */
	public synchronized static void init(Context mContext, String appID) {
		M4WServerUtils.iContext = mContext;
		if (!isInitialized()) {
			iAppID = appID;
			initialize();
		}
	}

	/**
	 * Resets the engine list and state to 0, so any adaptor lookup returns a dummy until a
	 * download completes.
	 */
	private static void initialize() {

		engineList = new ArrayList<NetEngine>();
		initialized = 0;

		// Se la rete è ON provo a scaricare
		filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		
		// Lets the broadcast from checkM4WConnection reach onReceive, which retries the download
		// if a network is connected.
		filter.addAction("it.m4w.retry");

		receiver = new NetworkChangeReceiver();
		M4WServerUtils.iContext.registerReceiver(receiver, filter);
		registered = true;
		M4WServerUtils.logDebug("Init library Mediation 4W version: "
				+ M4WServerUtils.iContext.getResources().getInteger(
						R.integer.m4w_service_version));

	}

	protected synchronized static boolean isInitialized() {

		return iAppID != null;
	}

	public static void onDestroy(Activity activity) {

		View root = activity.findViewById(android.R.id.content);

		final List<AdViewM4W> adViews = Views.find((ViewGroup) root,
				AdViewM4W.class);
		for (int i = 0; i < adViews.size(); i++) {
			adViews.get(i).destroy();
		}

	}

	/**
	 * The fragment is reached by reflection through getView, so any fragment type works; any
	 * exception, such as an object without a public getView, is only logged.
	 */
	public static void onDestroyFragment(Object fragment) {
		View root;
		try {
			root = (View) fragment.getClass().getMethod("getView")
					.invoke(fragment);

			final List<AdViewM4W> adViews = Views.find((ViewGroup) root,
					AdViewM4W.class);
			for (int i = 0; i < adViews.size(); i++) {
				adViews.get(i).destroy();
			}
		} catch (Exception e) {
			M4WServerUtils.logError("Chiamata ad onDestroy con argomento non fragment?");
		}

	}

	/**
	 * The receiver is registered and unregistered through the context given to init, whatever
	 * activity is paused; the registered flag keeps it from being unregistered twice.
	 */
	public static void onPause(Activity activity) {

		isRunning = false;

		// After INIT_DONE the receiver was already unregistered by the loader, so only an
		// unfinished load needs it removed here.
		if ((initialized != INIT_DONE) && registered) {
			registered = false;
			M4WServerUtils.iContext.unregisterReceiver(receiver);

			if (initialized == INIT_RETRY) {
				// Drops the pending 30-second retry so it does not fire while paused; onResume
				// posts it again.
				handler.removeCallbacks(checkM4WConnection);
			}

		}

		View root = activity.findViewById(android.R.id.content);

		final List<AdViewM4W> adViews = Views.find((ViewGroup) root,
				AdViewM4W.class);
		for (int i = 0; i < adViews.size(); i++) {
			adViews.get(i).pause();
		}

	}

	public static void onPauseFragment(Object fragment) {
		View root;
		try {
			root = (View) fragment.getClass().getMethod("getView")
					.invoke(fragment);

			final List<AdViewM4W> adViews = Views.find((ViewGroup) root,
					AdViewM4W.class);
			for (int i = 0; i < adViews.size(); i++) {
				adViews.get(i).pause();
			}
		} catch (Exception e) {
			M4WServerUtils.logError("Chiamata ad onPause con argomento non fragment?");
		}

	}

	public static void onResume(Activity activity) {

		isRunning = true;

		if ((initialized != INIT_DONE) && registered == false) {

			M4WServerUtils.iContext.registerReceiver(receiver, filter);

			if (initialized == INIT_RETRY) {
				// Retries at once on resume instead of waiting out the removed delay.
				handler.post(checkM4WConnection);
			}
			registered = true;
		}

		View root = activity.findViewById(android.R.id.content);

		final List<AdViewM4W> adViews = Views.find((ViewGroup) root,
				AdViewM4W.class);
		for (int i = 0; i < adViews.size(); i++) {
			adViews.get(i).resume();
		}

	}

	public static void onResumeFragment(Object fragment) {
		View root;
		try {
			root = (View) fragment.getClass().getMethod("getView")
					.invoke(fragment);

			final List<AdViewM4W> adViews = Views.find((ViewGroup) root,
					AdViewM4W.class);
			for (int i = 0; i < adViews.size(); i++) {
				adViews.get(i).resume();
			}
		} catch (Exception e) {
			M4WServerUtils.logError("Chiamata ad onResume con argomento non fragment?");
		}

	}

	/**
	 * Unregisters the receiver if still registered, because initialize creates and registers a new
	 * one.
	 */
	private static void RESTART() {
		if (initialized != INIT_DONE && registered) {
			registered = false;

			M4WServerUtils.iContext.unregisterReceiver(receiver);

		}

		initialize();

	}

	/**
	 * Broadcasts the retry action through iContext; it only has an effect while the receiver is
	 * registered.
	 */
	static Runnable checkM4WConnection = new Runnable() {

		@Override
		public void run() {

			Intent intent = new Intent();

			intent.setAction("it.m4w.retry");
			M4WServerUtils.iContext.sendBroadcast(intent);

		}
	};

	public static void setLoggingEnabled(int log_level) {
		M4WServerUtils.m4w_log_level = log_level;

	}

	/**
	 * Toasts and logs only at DEBUG_ALL_LOGS; the message is built with String.format.
	 */
	static void showToast(String s, Object... objs) {
		if (M4WServerUtils.m4w_log_level == DEBUG_ALL_LOGS) {
			Toast.makeText(M4WServerUtils.iContext, String.format(s, objs),
					Toast.LENGTH_SHORT).show();
			M4WServerUtils.logDebug(s, objs);
		}
	}

	/**
	 * Engines in the order of the profile's "networks" array; entries that throw or fail
	 * validateManifest are left out.
	 */
	static List<NetEngine> engineList;

	/**
	 * Pairs a factory with its parameters: factoryClass, appID and, when found, zoneBannerID and
	 * zoneInterstitialID.
	 */
	class NetEngine {

		NetEngine(AbstractM4WAdaptorFactory adaptorfactory,
				Map<String, Object> params) {
			this.adaptorfactory = adaptorfactory;
			this.params = params;
		}

		private AbstractM4WAdaptorFactory adaptorfactory;
		private Map<String, Object> params;
	}

	static class NetworkChangeReceiver extends BroadcastReceiver {

		private NetworkChangeReceiver() {
			super();
		}

		/**
		 * Every action in the filter is handled alike: only a connected network with no finished
		 * or running load starts a download.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			ConnectivityManager connectivityManager = (ConnectivityManager) M4WServerUtils.iContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();

			boolean isConnected = activeNetInfo != null
					&&

					activeNetInfo.isConnectedOrConnecting();

			if (isConnected) {

				if (initialized != INIT_DONE && initialized != INIT_STARTED) {

					// Set before the thread starts so further broadcasts do not launch parallel
					// downloads.
					initialized = INIT_STARTED;

					Thread tempThread;

					tempThread = new Thread(new Runnable() {

						public void run() {
							final JSONObject json = M4WServerUtils
									.getInstance(M4WServerUtils.iContext)
									.getAppProfile(
											iAppID,
											10);

							// The blocking request runs on this thread; parsing and state changes
							// are posted to the handler.
							handler.post(new Runnable() {

								public void run() {

									Map<String, Object> params = null;
									String banner_key = "", interstitial_key = "";
									Class<?> tempClass = null;
									JSONArray list_zones_ext, list_zones_int;

									boolean loadingError = false;
									// Cleared so a retry rebuilds the list instead of appending to
									// a partial one.
									engineList.clear();

									try {
										// A missing or empty "error" field means the profile is
										// usable.
										if (json.optString(
												"error")
												.length() == 0) {

											// Zones map a zone type to the key used inside each
											// network's zones; with several zones of one type, the
											// last one wins. Example:
											// {"zoneType":"banner","zoneId":"b1"} makes each
											// network's "b1" entry its banner zone ID.
											list_zones_ext = json
													.getJSONArray("zones");
											for (int i = 0; i < list_zones_ext
													.length(); i++) {
												JSONObject zone_int = list_zones_ext
														.getJSONObject(i)
														.getJSONObject("zone");
												if ((zone_int
														.optString("zoneType")
														.equals("banner"))) {
													banner_key = zone_int
															.getString("zoneId");
												}
												if ((zone_int
														.optString("zoneType")
														.equals("interstitial"))) {
													interstitial_key = zone_int
															.getString("zoneId");
												}
											}
											final JSONArray jsonArray = json
													.getJSONArray("networks");
											for (int i = 0; i < jsonArray
													.length(); i++) {
												params = new HashMap<String, Object>();
												// Per-network try: one bad network sets
												// loadingError, but the networks already and later
												// parsed are still kept.
												try {
													JSONObject network = jsonArray
															.getJSONObject(i)
															.getJSONObject(
																	"network");

													params.put(
															"factoryClass",
															network.getString("sdk"));
													params.put("appID",
															network.getString("appId"));
													JSONArray zones = network
															.getJSONArray("zones");
													for (int j = 0; j < zones
															.length(); j++) {
														JSONObject temp = zones
																.getJSONObject(j);
														if (!(temp.optString(
																banner_key)
																.equals("")))
															params.put(
																	"zoneBannerID",
																	temp.getString(banner_key));
														if (!(temp
																.optString(interstitial_key)
																.equals("")))
															params.put(
																	"zoneInterstitialID",
																	temp.getString(interstitial_key));
													}
													// The sdk value must name a class with a public
													// no-argument constructor that extends
													// AbstractM4WAdaptorFactory; otherwise the exception
													// is caught above.
													tempClass = Class
															.forName((String) params
																	.get("factoryClass"));

													AbstractM4WAdaptorFactory tmpInstance = (AbstractM4WAdaptorFactory) tempClass
															.newInstance();
													// A factory whose validateManifest returns false is
													// skipped without setting loadingError.
													if (tmpInstance
															.validateManifest()) {
														if (params != null) {

															NetEngine ne = instance.new NetEngine(
																	tmpInstance,
																	params);
															engineList.add(ne);
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
													M4WServerUtils
															.logError("Impossibile contattare il server M4W");
													loadingError = true;
												}
											}

										} else {
											M4WServerUtils
													.logError(
															"Errore \"%s\" nel download JSON, ritento tra 30 secondi",
															json.optString("error"));
											loadingError = true;
										}
									} catch (Exception e) {
										M4WServerUtils
												.logError("Errore nel download JSON, ritento tra 30 secondi");
										loadingError = true;
									}

									if (!loadingError) {
										showToast("Configuration loaded");

										// Inizializzazione
										// completata:
										// imposto il
										// flag e invio
										// broadcast
										// che
										// informi la
										// View che
										// si può
										// tentare.

										initialized = INIT_DONE;
										Intent intent = new Intent();

										intent.setAction("it.m4w.dummy");
										M4WServerUtils.iContext
												.sendBroadcast(intent);

										// Non
										// servono
										// più i
										// receiver
										if (registered) {
											// Once loaded, connectivity changes no longer matter,
											// so the receiver is dropped.
											registered = false;
											M4WServerUtils.iContext
													.unregisterReceiver(receiver);
										}

									} else {

										showToast("Configuration error, retry");
										// On any error the retry fires in 30 seconds through the
										// retry action, and INIT_RETRY makes getFirstAdNetwork
										// return backfill meanwhile; the dummy broadcast is still
										// sent.
										handler.postDelayed(
												checkM4WConnection,
												30000L);

										initialized = INIT_RETRY;

										Intent intent = new Intent();

										intent.setAction("it.m4w.dummy");
										M4WServerUtils.iContext
												.sendBroadcast(intent);
									}
								}
							});
						}
					});

					tempThread.start();

				}

			}

		}
	}

}
