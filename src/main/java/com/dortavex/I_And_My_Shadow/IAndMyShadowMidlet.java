/*
 * Acts as the MIDlet entry point. The constructor builds shared state, copies JAD properties into
 * AppUtils, and then either starts ads at once or shows a splash while a background thread asks
 * the ads server. That decision is persisted under one record-store key, so once it reads Yes,
 * later launches skip the server request. The remaining methods open URLs, exit either directly or
 * through an exit ad, and detect one device family.
 */
package com.dortavex.I_And_My_Shadow;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import obsatra.AdListener;
import obsatra.AdManager;

import unnamed.AppUtils;
import unnamed.LevelImages;
import unnamed.LevelLoader;
import unnamed.ShadowGame;
import unnamed.LevelHolder;

public class IAndMyShadowMidlet extends MIDlet implements AdListener{

	public static Display display;
	private AdManager adManager;
	public static MainCanvas menuCanvas;
	public ShadowGame gameCanvas;
	public static String isRFWP = "";
	private String yesText = "Yes";
	public static IAndMyShadowMidlet midlet;
	private String checkAddKey = "CheckADD";
	private boolean adsDisabled = false;
	private String moreAppsUrl = "http://apps.example/moreApp/smfa.html";
	public static LevelImages levelImages;   
	public static int currentCanvas;

	public IAndMyShadowMidlet() {

		// These static fields are set first because GameManager and other classes reach the midlet
		// and the display through them.
		midlet = this;
		display = Display.getDisplay(this);

		// These objects are built only for their side effects. GameManager, for example, keeps
		// this midlet in a static field.
		new GameManager(this);
		new LevelLoader();
		new LevelHolder();
		levelImages = new LevelImages(); 

		// A missing or non-numeric SMID makes parseInt throw. The empty catch swallows that, and
		// smIdValue keeps its earlier value.
		try {
			AppUtils.version = "Version " + getAppProperty("MIDlet-Version");
			AppUtils.vendor = getAppProperty("MIDlet-Vendor");
			AppUtils.appName = getAppProperty("MIDlet-Name");
			AppUtils.smId = getAppProperty("SMID");
			AppUtils.statsId = getAppProperty("STATS");
			AppUtils.iof = getAppProperty("IOF");
			getAppProperty("ZID");
			getAppProperty("IA-X-appID");
			getAppProperty("WWWD");
			AppUtils.smIdValue = Integer.parseInt(AppUtils.smId);
		} catch (Exception e) {
		}

		try 
		{
			// An IOF of No forces the stored flag to Yes, so the branch below starts ads with no
			// server call.
			if (AppUtils.iof.equalsIgnoreCase("No")) 
			{
				isRFWP = yesText;
				RecordStoreUtil.setValue(checkAddKey, yesText);
			}

			// The flag is read back from storage, so a Yes saved by an earlier launch also counts.
			// getValue returns an empty string when the key is absent.
			isRFWP = RecordStoreUtil.getValue(checkAddKey);

			if (isRFWP.equalsIgnoreCase(yesText)) 
			{
				initCanvases();
				startAds();
				return;
			}

			final SplashCanvas sc = new SplashCanvas();
			display.setCurrent(sc);
			initCanvases();

			// The server is asked on a thread of its own, so the splash shows meanwhile.
			new Thread() {
				public void run() {
					String isADDEnabled = "";
					try 
					{
						isADDEnabled = AdsClient.getInstance().fetchAdsEnabled();
					} 
					catch (Exception e) 
					{
					}

					// A missing header gives null and any exception leaves the empty string, so
					// both cases mean no ads are started.
					if (isADDEnabled == null) 
					{
						isADDEnabled = "";
					}

					if (isADDEnabled.equalsIgnoreCase(yesText)) 
					{
						adsDisabled = true;
						isRFWP = yesText;
						// Saving the flag makes the next launch take the early branch above.
						RecordStoreUtil.setValue(checkAddKey, yesText);
						startAds();
					}
				}
			}.start();
		} 
		catch (Exception e) 
			{
			}
	}

	/**
	 * The result is true only when the platform string contains both 50 and Asha, at any
	 * positions. A null property gives false.
	 */
	public static boolean isNokiaAsha501() {
		boolean isAsha = false;
		String model = System.getProperty("microedition.platform");
		System.out.println("model:" + model);
		if (model != null && model.indexOf("50") != -1
				&& model.indexOf("Asha") != -1) {
			isAsha = true;
		}
		System.out.println("isAsha:" + isAsha);
		return isAsha;
	}

	public void callMainCanvas() {
		display.setCurrent(menuCanvas);
	}

	public void startApp() {

	}

	public void iOpenUrl(String aUrl) {
		// An empty or non-http URL falls back to moreAppsUrl. A null aUrl throws
		// NullPointerException before the try.
		if (aUrl.length() == 0 || !aUrl.startsWith("http")) {
			aUrl = moreAppsUrl;
		}
		try {
			platformRequest(aUrl);
		} catch (Exception ex) {
		}
	}

	private void startAds() {
		adManager = new AdManager(this, AppUtils.smIdValue, AppUtils.statsId, this);
		adManager.showStartAd();
	}

	private void initCanvases() {
		menuCanvas = new MainCanvas(this);
		gameCanvas = new ShadowGame();       
	}

	public void pauseApp() {

	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	public void startMainApp() {

		if (isRFWP.equalsIgnoreCase(yesText) && !adsDisabled) {
			final SplashCanvas sc = new SplashCanvas();
			display.setCurrent(sc);
		} else {
			final SplashCanvas sc = new SplashCanvas();
			display.setCurrent(sc);
		}
	}

	/**
	 * Without the stored Yes the app exits at once. With it, a new AdManager shows an exit ad
	 * instead of destroying here.
	 */
	public void midpStop() {
		if (!isRFWP.equalsIgnoreCase(yesText)) {
			destroyApp(true);
		} else {
			adManager = new AdManager(this, AppUtils.smIdValue, AppUtils.statsId, this);
			adManager.showExitAd();
		}
	}

	public void ExisMainApp() {
		destroyApp(true);
	}

}
