/*
 * Hosts a landscape drum-pad screen on an AndEngine engine and routes every pad, recording,
 * export, permission, ad and consent event through one activity. onLoadEngine sizes the camera
 * from the display, then onLoadComplete schedules a one-shot timer that runs loadResources and
 * createScene on the update thread, installs the scene and fades out the splash layout. Pad and
 * control callbacks from the PadController interface go to DrumPadController for live sound, to
 * RecordPlayer for recording and playback, and to Mp3Generator for export. The fields voiceMode,
 * selectedGroup and kitLoaded are shared between these callbacks, self-stopping blink timers and
 * worker threads that reload kits between showLoading(true) and showLoading(false). onStop
 * releases the sounds and onStart reloads them, while onResume reapplies settings, the banner and
 * the consent state.
 */
package br.com.dalvelio.hiphopbeatz;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.extension.input.touch.controller.MultiTouch;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.ui.activity.LayoutGameActivity;

/**
 * Implements PadController so ControlPanel, DrumPadController, RecordPlayer and the record and
 * preset activities can call back into this activity, which is handed to them during loadResources
 * and createScene.
 */
public class HipHopPadsActivity extends LayoutGameActivity implements PadController {

	/**
	 * The real scene, built in createScene and installed by onLoadComplete; onLoadScene only
	 * returns an empty placeholder.
	 */
	private Scene engineScene;

	/**
	 * Always landscape-sized: its width is the longer display side whichever way the device
	 * reported its metrics.
	 */
	private Camera screenBounds;

	/**
	 * True while the kit sounds are loaded; onStop clears it after releasing them and onStart
	 * reloads when it is false.
	 */
	private boolean kitLoaded = false;

	private RecordPlayer soundPlayer;
	private ProgressDialog progressDialog;
	/**
	 * Read by the voice-mode blink timer on every tick, so setting it false is enough to stop the
	 * blinking.
	 */
	private boolean voiceMode = false;
	/**
	 * Group index 0 to 2 chosen by selectUserPad, or -1 when no user pad selection is in progress.
	 */
	private int selectedGroup = -1;
	/**
	 * Pad that assignSample writes the chosen sample file to, set by selectUserPad.
	 */
	private int pendingPad = -1;
	/**
	 * Splash views looked up in onResume and removed from their parents in onLoadComplete once the
	 * scene is up.
	 */
	private ProgressBar loadingBar;
	private LinearLayout fundoLayout;

	protected SpriteSet spriteSet;
	private ControlPanel padScene; // main panel
	private DrumPadController playback;

	/**
	 * Created anew by each exportMp3 call; the export callbacks do nothing while it is still null.
	 */
	private Mp3Generator mp3Generator;
	/**
	 * Set by the share button before the dialog dismisses, so the dismiss listener skips the
	 * interstitial when the user chose to share.
	 */
	private boolean shareRequested;
	private MenuOverlay menuHelper;
	/**
	 * Rotation setting in force when the engine was built; onResume restarts the app when the
	 * stored setting no longer matches it.
	 */
	private boolean sensorOrientation;

	private DisplayMetrics metrics;
	
	/**
	 * Null means the banner has no listener or request yet; refreshAds builds both when it is null
	 * and only resumes the banner otherwise, and updateAnalyticsConsent nulls it to force a
	 * rebuild.
	 */
	private AdRequest adRequest;
	
	private InterstitialAdManager adManager;
	
	private AdView adView;
	private RelativeLayout rootLayout;
	
	/**
	 * Banner size in pixels read from the AdView's AdSize in refreshAds and passed to
	 * ControlPanel.
	 */
	private int adWidth;
	private int adHeight;
	
	/**
	 * Limits the network-error retry of the banner to a single attempt for the life of the
	 * activity.
	 */
	private boolean adRetryUsed = false;

	/**
	 * Separate preferences file holding the last-run time and the notification flag read by the
	 * CheckRecentRun service; markEnabled and markDisabled depend on the editor created in
	 * checkRecentRun.
	 */
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor prefsEditor = null;
	
	/**
	 * Action to replay after the storage permission is granted: 0 starts recording, 1 toggles
	 * voice mode, anything else does nothing.
	 */
	private int pendingPermissionMode = -1;

	//firebase
	private FirebaseAnalytics analytics;
	
	/**
	 * Owns billing; onActivityResult and purchaseRemoveAds both go through it.
	 */
	private AdsManager adsController;
	
	/**
	 * True until the first banner load of the current AdView, which triggers the one-time sidebar
	 * fade in refreshAds.
	 */
	private boolean firstAdLoad = true;
	
	/**
	 * Consent status last acted on; updateAnalyticsConsent only rebuilds ads and analytics
	 * settings when the current status differs from it.
	 */
	private ConsentStatus consentStatus;
	
	/**
	 * Builds the engine: loads settings, decides immersive mode once, measures the screen, builds
	 * a landscape camera and engine options with sound enabled, and attaches multi-touch where
	 * available.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public Engine onLoadEngine() {
		
		SettingsStore.load(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE));
		
		metrics = new DisplayMetrics();
		
		chooseImmersiveMode();
		
		// In immersive mode the navigation bar is hidden, so the real size including it is
		// measured; otherwise only the usable area is.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && SettingsStore.getImmersiveMode()) {
			getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		} else {
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		
		// Puts the longer side on the x axis, e.g. metrics of 1080 x 1920 taken in portrait still
		// give a 1920 x 1080 camera.
		if (metrics.widthPixels > metrics.heightPixels) {
			screenBounds = new Camera(0, 0, metrics.widthPixels, metrics.heightPixels);
			
		} else {
			screenBounds = new Camera(0, 0, metrics.heightPixels, metrics.widthPixels);
		}

		EngineOptions.ScreenOrientation mode = EngineOptions.ScreenOrientation.LANDSCAPE;
		// SENSOR_LANDSCAPE lets the screen flip between the two landscape orientations; plain
		// LANDSCAPE keeps one.
		if (SettingsStore.getDeviceRotate()) mode = EngineOptions.ScreenOrientation.SENSOR_LANDSCAPE;
		sensorOrientation = SettingsStore.getDeviceRotate();

		EngineOptions options = new EngineOptions(true, mode, 
				new RatioResolutionPolicy(screenBounds.getWidth(), screenBounds.getHeight()), screenBounds).setNeedsSound(true);
		
		// Runs the engine update thread, which also drives pad touches and timers, at audio
		// priority.
		options.setUpdateThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		
		Engine engine = new Engine(options);

		// A MultiTouchException is swallowed and the engine keeps its default single-touch
		// controller.
		try {
			if (MultiTouch.isSupported(this)) {
				engine.setTouchController(new MultiTouchController());
			}
		} catch (MultiTouchException e) {
		}

		checkRecentRun();
		
		return engine;
	}

	/**
	 * Decides immersive mode only once per install: after it stores VerifyImmersiveMode as true,
	 * later calls skip the whole check.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void chooseImmersiveMode() {

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !SettingsStore.getVerifyImmersiveMode()) {
			
			DisplayMetrics usableMetrics = new DisplayMetrics();
			DisplayMetrics realMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
			getWindowManager().getDefaultDisplay().getMetrics(usableMetrics);
			
			// The real display size includes the navigation bar while getMetrics excludes it, so
			// realLong and realShort are the long and short sides of the full panel and usableLong
			// and usableShort those of the usable area.
			float realLong = realMetrics.widthPixels>realMetrics.heightPixels?realMetrics.widthPixels:realMetrics.heightPixels;
			float realShort = realMetrics.widthPixels<realMetrics.heightPixels?realMetrics.widthPixels:realMetrics.heightPixels;
			float usableLong = usableMetrics.widthPixels>usableMetrics.heightPixels?usableMetrics.widthPixels:usableMetrics.heightPixels;
			float usableShort = usableMetrics.widthPixels<usableMetrics.heightPixels?usableMetrics.widthPixels:usableMetrics.heightPixels;
		    float ratioReal = realLong/realShort;
		    float ratioScreen = usableLong/usableShort;
		    boolean usableIs16by9 = false;
		    boolean realIs16by9 = false;
		    // The band 1.77 to 1.78 catches 16:9 (16 / 9 is about 1.7778); e.g. a real panel of
		    // 2220 x 1080 (ratio about 2.06) with a usable area of 1920 x 1080 gives usable 16:9,
		    // so immersive mode is turned off.
		    if (ratioScreen > 1.77F && ratioScreen < 1.78F) {
		    	usableIs16by9 = true;
		    }
		    if (ratioReal > 1.77F && ratioReal < 1.78F) {
		    	realIs16by9 = true;
		    }		    
			// A real 16:9 panel, e.g. 1920 x 1080 with a usable 1794 x 1080, turns immersive mode
			// on so the full 16:9 panel is used.
			if (realIs16by9) {
				SettingsStore.setImmersiveMode(true);
			} else if (usableIs16by9) {
				SettingsStore.setImmersiveMode(false);
			} else if (ratioReal > ratioScreen) {
				SettingsStore.setImmersiveMode(true);
			} else {
				SettingsStore.setImmersiveMode(false);
			}
			SettingsStore.setVerifyImmersiveMode(true);
			
		}	
	}

	/**
	 * Runs on the engine update thread from the timer in onLoadComplete: loads settings, textures
	 * and sound paths, then creates ControlPanel and DrumPadController and wires the static
	 * listeners in other classes to this activity.
	 */
	public void loadResources() {

		SettingsStore.load(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE));

		ActivityManager actManager = (ActivityManager) 
				getSystemService(Context.ACTIVITY_SERVICE);
		// Memory class is in megabytes; devices above 63 also get the extra alpha images drawn
		// into the two atlases.
		int memClass = actManager.getMemoryClass();
		
		// A failure getting the vibrator is ignored, leaving PadButton without the new vibrator.
		try {
			PadButton.setVibrator((Vibrator) 
				getSystemService(Context.VIBRATOR_SERVICE));
		} catch (Exception e) {
		}

		spriteSet = new SpriteSet();

		// Asset names below are resolved relative to gfx/, and each region is placed at its given
		// x, y position inside the atlas.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		BitmapTextureAtlas alpha1 = 
				new BitmapTextureAtlas(512, 128, 
						TextureOptions.DEFAULT);
		if (memClass>63) {
			BitmapTextureAtlasTextureRegionFactory.createFromAsset(alpha1, HipHopPadsActivity.this, "alpha_512_128.png", 0, 0);
		}
		spriteSet.setLogo(BitmapTextureAtlasTextureRegionFactory.createFromAsset(alpha1, HipHopPadsActivity.this, "logo.png", 0, 0));

		// main texture
		BitmapTextureAtlas texture1 = 
				new BitmapTextureAtlas(2048, 1024, 
						TextureOptions.DEFAULT);
		if (memClass>63) {
			BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture1, HipHopPadsActivity.this, "alpha_789_1024.png", 1259, 0);
		}
		spriteSet.setHeader(BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture1, HipHopPadsActivity.this, "cabecalho.png", 2040, 358));
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture1, HipHopPadsActivity.this, "cabecalho_fundo.png", 2038, 358);
		// Tiled regions are split into columns by rows: fundos.jpg gives 3 x 4 = 12 background
		// tiles, and pads.png gives 3 x 2 = 6 tiles, the indices 0 to 5 that the group light
		// methods switch between.
		spriteSet.setBackgrounds(BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture1, HipHopPadsActivity.this, "fundos.jpg", 1, 0, 3, 4));
		spriteSet.setPads(BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture1, HipHopPadsActivity.this, "pads.png", 1260, 0, 3, 2));
		spriteSet.setKits(BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture1, HipHopPadsActivity.this, "kits.png", 1260, 400, 3, 3));
		spriteSet.setGroups(BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture1, HipHopPadsActivity.this, "groups.png", 1260, 701, 3, 2));
		spriteSet.setVoiceButton(BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture1, HipHopPadsActivity.this, "bt_voz.png", 1267, 939, 2, 1));
		spriteSet.setBackgroundButton(BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture1, HipHopPadsActivity.this, "bt_fundo.png", 1482, 940, 2, 1));
		spriteSet.setStopLoopButton(BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture1, HipHopPadsActivity.this, "bt_stop_loop.png", 1848, 0));
		spriteSet.setConfigButton(BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture1, HipHopPadsActivity.this, "bt_config.png", 1858, 197));
		spriteSet.setPlayButton(BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture1, HipHopPadsActivity.this, "bt_play.png", 1929, 197));
		spriteSet.setStopButton(BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture1, HipHopPadsActivity.this, "bt_stop.png", 1861, 367));
		spriteSet.setRemoveAdsButton(BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture1, HipHopPadsActivity.this, "bt_remove_ads.png", 1940, 367));
		spriteSet.setRecordActiveButton(BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture1, HipHopPadsActivity.this, "bt_record_ativo.png", 1860, 282));
		spriteSet.setRecordInactiveButton(BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture1, HipHopPadsActivity.this, "bt_record_inativo.png", 1940, 283));
		spriteSet.setSideBar(BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture1, HipHopPadsActivity.this, "lateral.png", 1811, 470));

		// Both atlases must be loaded into the texture manager before any sprite that uses their
		// regions can be drawn.
		mEngine.getTextureManager().loadTextures(alpha1, texture1);

		// Resets the sound factory and sets sfx/ as its base so sounds created from here on load
		// from that folder.
		SoundFactory.reset();
		SoundFactory.setAssetBasePath("sfx/");

		// Built only after the camera and textures exist, since it takes the camera size, screen
		// density, sprites and banner size.
		padScene = new ControlPanel(screenBounds.getWidth(), 
				screenBounds.getHeight(), metrics.density, 
				spriteSet, HipHopPadsActivity.this, adWidth, adHeight);

		playback = new DrumPadController(padScene, HipHopPadsActivity.this, HipHopPadsActivity.this);
		// Marks the sounds as loaded so a following onStart does not start another reload.
		kitLoaded = true;

		// These static setters are how PadButton, Track and the other activities reach playback
		// and this activity; they must be set before those classes are used.
		PadButton.setSoundManager(playback);
		RecordVoiceActivity.setListener(HipHopPadsActivity.this);
		UserPresetActivity.setListener(HipHopPadsActivity.this);
		Track.setContext(HipHopPadsActivity.this);
		RecordActivity.setMainActivity(HipHopPadsActivity.this);

		// Firebase Analytics is fetched on the UI thread because this method runs on the engine
		// thread.
		runOnUiThread(new Runnable() {
        	
             @Override
             public void run() {
    	        
            	initAnalytics();
            	
             }
		});

		initAds();
		
	}
	
	/**
	 * Runs right after loadResources: queues the scene assembly on the update thread, builds the
	 * RecordPlayer with the panel's play, stop and record buttons, and starts on group 1.
	 */
	public void createScene() {

		engineScene = new Scene();
		engineScene.setTouchAreaBindingEnabled(true);
		buildScene();

		soundPlayer = new RecordPlayer(HipHopPadsActivity.this, engineScene, 
				padScene.getPlayButton(), padScene.getStopButton(), padScene.getRecordButton(), 
				HipHopPadsActivity.this, getAssets());

		playback.selectTrack(1);
		
	}
	
	/**
	 * Returns an empty scene for the engine to show while loading; the real scene replaces it in
	 * onLoadComplete.
	 */
	@Override
	public Scene onLoadScene() {
		return new Scene();
	}

	/**
	 * Defers the heavy loading to a 0.001 s engine timer so it runs on the update thread after the
	 * engine has started; the handler unregisters itself first so it runs only once.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onLoadComplete() {

		mEngine.registerUpdateHandler(new TimerHandler(0.001f, 
				new ITimerCallback() {
			
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
					
				mEngine.unregisterUpdateHandler(pTimerHandler);

	        	loadResources();
	        	
				createScene();

				mEngine.setScene(engineScene);
				
		        // View changes must run on the UI thread: the progress bar is removed and the
		        // splash fades out over 1.5 s after a 0.5 s delay.
		        runOnUiThread(new Runnable() {
		            	
		                 @Override
		                 public void run() {
		                	 
		        	        ((RelativeLayout)loadingBar.getParent()).removeView(loadingBar);
		        	                          
		        	        Animation fadeOutAnimation = AnimationUtils.loadAnimation(
		        	        				HipHopPadsActivity.this, R.anim.fundo_fade_out);
		        	        fadeOutAnimation.setStartOffset(500);
		        	        fadeOutAnimation.setDuration(1500);
		        	        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

		        	               @Override        
		        	                       public void onAnimationStart(Animation animation) {
		        	                	   		// The intro sound stops as soon as the fade begins.
		        	                	   		playback.stopIntro();
		        	                    	   
		        	                       }
		        	                       @Override
		        	                       public void onAnimationRepeat(Animation animation) {
		        	                       }
	        	                    	   
	        	                       @Override
	        	                       public void onAnimationEnd(Animation animation) {
	        	                               ((RelativeLayout)fundoLayout.getParent()).removeView(fundoLayout);
	        	                               // The splash is removed only after its fade ends,
	        	                               // and the rating prompt is offered at that point.
	        	                               AppRater.maybePrompt(HipHopPadsActivity.this, true);
	        	                       }

		        	        });
		        	        fundoLayout.startAnimation(fadeOutAnimation);

		                 }
		            	
		        });

			}
			
		}));

	}

	// when to stop presets and leave
	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		// Back is always consumed: during recording it asks before leaving, otherwise it closes an
		// open menu or finishes the activity.
		if (pKeyCode == KeyEvent.KEYCODE_BACK ) {
			
			if (soundPlayer != null && soundPlayer.isRecording()) {

	            String message = getResources().getString(R.string.record_exit);
	            String yes = getResources().getString(R.string.dialog_yes);
	            String no = getResources().getString(R.string.dialog_no);
	            
	            AlertDialog alertDialog;
		        alertDialog = new AlertDialog.Builder(this)
					          	.create();
		    	alertDialog.setTitle(R.string.app_name);
		    	alertDialog.setMessage(message);
		    	alertDialog.setIcon(R.drawable.ic_launcher);
		    	alertDialog.setButton(yes, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			// Yes finishes the activity even though recording is in progress.
		    			exitActivity();
		    			dialog.dismiss();
		    		}
		    	} );
	
				alertDialog.setButton2(no, new DialogInterface.OnClickListener() {

		    		public void onClick(DialogInterface dialog, int which) {
		    			dialog.dismiss();
		    		}

		    	} );
		    	
		    	alertDialog.show();
			
			} else {
				if (menuHelper != null && menuHelper.isOpen()) {
					// close the menu
					menuHelper.hide(true);
				} else {
					// leave the application
					exitActivity();
				}
			}
			return true;
		}
		return super.onKeyDown(pKeyCode, pEvent);
	}

	// open the menu for preferences + more
	@Override
	public void openMenu() {
		
		// Stops all sound, recording, voice mode and pad selection before the menu opens; a new
		// MenuOverlay is created on each call.
		pauseAll();
		menuHelper = new MenuOverlay();
		menuHelper.show(this, this, adsController, adManager);

	}

	@Override
	protected int getLayoutID() {
		return R.layout.main;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.xmllayoutRenderSurfaceView;
	}

	// build the pad page on the update thread
	public void buildScene() {

		// Scene graph changes are queued on the update thread so they do not race the engine while
		// it draws; children are drawn in the order attached, so the background goes first.
		runOnUpdateThread(new Runnable() {
			
			public void run() {
				
				// add the pad screen
				engineScene.attachChild(padScene.getBackground());
				engineScene.attachChild(padScene.getLogo());
				engineScene.attachChild(padScene.getHeader()); 
				engineScene.attachChild(padScene.getSideBar());
				engineScene.attachChild(padScene.getConfigButton());
				engineScene.registerTouchArea(padScene.getConfigButton());
				engineScene.attachChild(padScene.getRecordActiveButton()); 
				engineScene.attachChild(padScene.getRecordButton());
				engineScene.registerTouchArea(padScene.getRecordButton());
				engineScene.attachChild(padScene.getPlayButton());
				engineScene.registerTouchArea(padScene.getPlayButton());

				// Assumes the panel holds 15 pads; a pad overlay is registered for touches but not
				// attached for drawing here.
				for (int i = 0; i < 15; i++) {
					if (padScene.getPads().get(i).hasOverlay()) {
						engineScene.registerTouchArea(padScene.getPads().get(i).getOverlay());
					}
					engineScene.attachChild(padScene.getPads().get(i).getButton());
					engineScene.registerTouchArea(padScene.getPads().get(i).getButton());
				}

				engineScene.attachChild(padScene.getTrack1Button());
				engineScene.registerTouchArea(padScene.getTrack1Button());
				engineScene.attachChild(padScene.getTrack2Button());
				engineScene.registerTouchArea(padScene.getTrack2Button());
				engineScene.attachChild(padScene.getTrack3Button());
				engineScene.registerTouchArea(padScene.getTrack3Button());
				engineScene.attachChild(padScene.getBackgroundButton());
				// The background and voice buttons are drawn from one sprite but take touches
				// through a separate touch area.
				engineScene.registerTouchArea(padScene.getBackgroundTouchArea());
				engineScene.attachChild(padScene.getVoiceButton());
				engineScene.registerTouchArea(padScene.getVoiceTouchArea());
				engineScene.attachChild(padScene.getKitButton());
				engineScene.registerTouchArea(padScene.getKitButton());
				engineScene.attachChild(padScene.getBackButton());
				engineScene.registerTouchArea(padScene.getBackButton());
				padScene.getBackButton().setZIndex(200);
								
			}
		});
		
	}

	@Override
	public RecordPlayer getRecordPlayer() {
		return soundPlayer;
	}

	@Override
	public void openRecordScreen() {

		// Any exception from pausing or starting the record screen is ignored and the screen
		// simply does not open.
		try {
			pauseAll();

			soundPlayer.startRecordActivity();

		} catch (Exception e) {
		}

	}

	/**
	 * Assumes playback and soundPlayer exist, so it must only be called after createScene; onPause
	 * guards this with a soundPlayer null check.
	 */
	@Override
	public void pauseAll() {
		
		playback.stopAllPads();
		soundPlayer.stopRecording();
		
		if (voiceMode)
			stopVoiceMode();

		if (selectedGroup > -1)
			clearPadSelection();
	}

	/**
	 * Starts only when storage permission is already granted; otherwise pendingPermissionMode 0
	 * makes onRequestPermissionsResult call this method again after a grant.
	 */
	@Override
	public void startRecording() {
		
		if (ensureStoragePermission(0))
		{	
			if (voiceMode)
				stopVoiceMode();

			if (selectedGroup > -1)
				clearPadSelection();

			playback.stopAllPads();
			soundPlayer.startRecording();	
		}
	}

	@Override
	public void playEvent(int group, int pad, int state) {
		// Live pad presses go to the sound controller, while recordEvent below feeds the same
		// events to the recorder.
		playback.setPadState(group, pad, state);
	}

	@Override
	public void recordEvent(int group, int pad, int state) {
		soundPlayer.recordEvent(group, pad, state);
	}

	@Override
	public void setActiveGroup(int group) {
		playback.selectTrack(group);
	}

	@Override
	public void cycleBackground() {
		playback.cycleBackground();
	}

	@Override
	public void showBackground(int background) {
		// The tile index picks one of the 12 tiles cut from fundos.jpg.
		padScene.getBackground().setVisible(true);
		padScene.getBackground().setCurrentTileIndex(background);
	}

	/**
	 * Shows the kit list for the current group; kits are numbered from 1 while list items start at
	 * 0, e.g. group B with kit 3 preselects item 2.
	 */
	@Override
	public void showKitDialog() {
		
		pauseAll();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String message = "";
		// For a track outside 1 to 3 kit stays 0, so the checked item is -1 and nothing is
		// preselected.
		int kit = 0;
		
	    switch (playback.getCurrentTrack()) {
	    
	    case 1:
	    	
	        message = getResources().getString(R.string.dialog_kit_group_a);
	        kit = SettingsStore.getGroupAKit();
	        break;

	    case 2:
	    	
	        message = getResources().getString(R.string.dialog_kit_group_b);
	        kit = SettingsStore.getGroupBKit();
	        break;

	    case 3:
	    	
	        message = getResources().getString(R.string.dialog_kit_group_c);
	        kit = SettingsStore.getGroupCKit();
	        break;
	        
	    }

		builder.setTitle(message);

		final String[] options = getResources().getStringArray(R.array.kits);
	    builder.setSingleChoiceItems(options, kit - 1, new DialogInterface.OnClickListener() {
	        
	    	public void onClick(DialogInterface dialog, int item) {
	    		
		    	// Converts the list position back to a kit number, e.g. item 0 becomes kit 1.
		    	final int kit = item+1;
		    	
		        // The kit button tile is switched before the load finishes, so the kit name
		        // updates at once.
		        padScene.getKitButton().setCurrentTileIndex(kit-1);
	        	dialog.dismiss();

		        // The loading dialog is asked for before the kit loads on another thread, so the
		        // load's hide can never come first.
		        showLoading(true);

				// The choice is saved and the matching group reloaded on a worker thread, so the
				// UI stays responsive while sounds load.
				new Thread(new Runnable() {
					public void run() {
				        	
						switch (playback.getCurrentTrack()) {
						
						case 1:
							
							SettingsStore.setGroupAKit(kit);
				        	playback.loadTrackOne(SettingsStore.getGroupAKit());
			        	    break;
			        	    
						case 2:
							
							SettingsStore.setGroupBKit(kit);
							playback.loadTrackTwo(SettingsStore.getGroupBKit());
			        	    break;
			        	    
						case 3:
							
							SettingsStore.setGroupCKit(kit);
							playback.loadTrackThree(SettingsStore.getGroupCKit());
			        	    break;
			        	    
						default: break;
						
						}
							
						showLoading(false);
						kitLoaded = true;
						
					}
				}).start();
			        
	    	}
	    	
	    });

		AlertDialog kitDialog = builder.create();
		kitDialog.show();
		
		// The interstitial check runs whenever this dialog closes, whether a kit was picked or it
		// was cancelled.
		kitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				
				showInterstitial();
				
			}
			
		});
		
	}

	/**
	 * Reloads all sounds on a worker thread, then plays the recorded lines (or exports them when
	 * export is true) and sets the kit button tile to the current group's saved kit minus one.
	 */
	@Override
	public void playTracks(final String[] lines, final boolean export) {
		
		showLoading(true);

		new Thread(new Runnable() {
			public void run() {
		        	
		        
		        playback.reload();
		        showLoading(false);
		        kitLoaded = true;
			        
		        // Playback starts only after reload returns, because both run on the same worker
		        // thread.
		        soundPlayer.startPlayback(lines, true, export);

		        switch (playback.getCurrentTrack()) {
				
				case 1:
					
		        	padScene.getKitButton().setCurrentTileIndex(SettingsStore.getGroupAKit()-1);
	        	    break;
	        	    
				case 2:
					
		        	padScene.getKitButton().setCurrentTileIndex(SettingsStore.getGroupBKit()-1);
	        	    break;
	        	    
				case 3:
					
		        	padScene.getKitButton().setCurrentTileIndex(SettingsStore.getGroupCKit()-1);
	        	    break;
	        	    
				default: break;
				
				}
				
			}
		}).start();

	}
	
	/**
	 * Stops sound, recording and pad selection first, then turns voice mode off if it was on, or
	 * on if it was off.
	 */
	@Override
	public void toggleVoiceMode() {
		
		playback.stopAllPads();
		soundPlayer.stopRecording();
		
		if (selectedGroup > -1)
			clearPadSelection();

		if (voiceMode)
			stopVoiceMode();
		else {
			// voiceMode is set and the lights turn on before the permission checks. If a prompt
			// appears, onRequestPermissionsResult calls toggleVoiceMode again.
			voiceMode = true;
			setVoiceLights(true);
			// If a permission is missing, no blink timer starts here; the lights stay on until the
			// permission result replays this method.
			if (ensureStoragePermission(1)) {
				
				if (ensureRecordAudioPermission())
				{
					try {					
						// The blink timer fires every 0.5 s and keeps re-arming while voiceMode is
						// true. Once voiceMode is false it turns the lights off and unregisters
						// itself, so stopVoiceMode alone ends the blinking.
						getEngine().registerUpdateHandler(new TimerHandler(0.5f, 	
							new ITimerCallback() {
							boolean lit = false;
							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {
								if (voiceMode) {
									setVoiceLights(lit);
									lit = !lit;
									pTimerHandler.reset();
								} else {
									setVoiceLights(false);
									getEngine().unregisterUpdateHandler(pTimerHandler);
								}
							}
						}));
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Voice mode lights the same three pads as group C, using tile 5 for on and 4 for off, and the
	 * voice button tile 1 or 0.
	 */
	private void setVoiceLights(boolean on) {
		
		if (on) {
			padScene.getVoiceButton().setCurrentTileIndex(1);
	 		padScene.getPads().get(4).getButton().setCurrentTileIndex( 5);
	 		padScene.getPads().get(9).getButton().setCurrentTileIndex( 5);
			padScene.getPads().get(14).getButton().setCurrentTileIndex( 5);
		
		} else {

			padScene.getVoiceButton().setCurrentTileIndex(0);
	 		padScene.getPads().get(4).getButton().setCurrentTileIndex(4);
	 		padScene.getPads().get(9).getButton().setCurrentTileIndex(4);
			padScene.getPads().get(14).getButton().setCurrentTileIndex(4);

		}
		
	}

	@Override
	public boolean isVoiceMode() {
		return voiceMode;
	}

	@Override
	public void stopVoiceMode() {
		// Only clears the flag and the lights; the blink timer notices on its next tick and
		// unregisters itself.
		voiceMode = false;
		setVoiceLights(false);
	}

	// record page
	@Override
	public void openRecordVoice(int pad) {

	    switch (playback.getCurrentTrack()) {
	    
	    case 1:
	    	
	    	RecordVoiceActivity.setIndices(SettingsStore.getGroupAKit(), pad);
	    	break;

	    case 2:
	    	
	    	RecordVoiceActivity.setIndices(SettingsStore.getGroupBKit(), pad);
	    	break;

	    case 3:
	    	
	    	RecordVoiceActivity.setIndices(SettingsStore.getGroupCKit(), pad);
	    	break;
	    
	    default: break;
	    
	    }

	    Intent intent = new Intent(this, RecordVoiceActivity.class);
	    startActivity(intent);
	}

	/**
	 * Reloads only the current group's saved kit on a worker thread, between showing and hiding
	 * the loading dialog.
	 */
	@Override
	public void reloadKit() {
		
		showLoading(true);

		new Thread(new Runnable() {
			public void run() {
				        	
				        	switch (playback.getCurrentTrack()) {
							
							case 1:
								
								playback.loadTrackOne(SettingsStore.getGroupAKit());
								break;

							case 2:
								
								playback.loadTrackTwo(SettingsStore.getGroupBKit());
								break;

							case 3:
								
								playback.loadTrackThree(SettingsStore.getGroupCKit());
								break;
								
							default: break;
							
							}

							showLoading(false);
							kitLoaded = true;
							
			}
		}).start();

	}

	/**
	 * First half of a user-pad assignment: stops sound, remembers the pad and blinks the chosen
	 * group's pads until assignSample or pauseAll clears the selection.
	 */
	@Override
 	public void selectUserPad(int pad, final int group) {

		playback.stopAllPads();
		soundPlayer.stopRecording();


		Toast.makeText(this, R.string.user_select_pad, Toast.LENGTH_SHORT).show();
		// selectedGroup holds the group index 0 to 2. -1 means nothing is selected,
		// and the blink timer and pauseAll both check that value.
		pendingPad = pad;
		selectedGroup = group;
		
 		// Here groups are 0 to 2, while getCurrentTrack and the kit methods use 1 to 3.
 		switch (group) {
 			case 0: setGroupALights(true); break;
 			case 1: setGroupBLights(true); break;
 			case 2: setGroupCLights(true); break;
 			default: break;
 		}

		try {
			
			// The blink stops itself once clearPadSelection sets selectedGroup back to -1. It turns
			// every group light off on the way out.
			getEngine().registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
				boolean lit = false;
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					if (selectedGroup > -1) {
						switch (group) {
							case 0: setGroupALights(lit); break;
							case 1: setGroupBLights(lit); break;
							case 2: setGroupCLights(lit); break;
							default: break;
						}
						lit = !lit;
						pTimerHandler.reset();
					} else {
						setGroupALights(false);
						setGroupBLights(false);
						setGroupCLights(false);
						getEngine().unregisterUpdateHandler(pTimerHandler);
					}
				}
			}));
		} catch (Exception e) {
		}
		
 	}

	@Override
	public void clearPadSelection() {
		selectedGroup = -1;
		setGroupALights(false);
		setGroupBLights(false);
		setGroupCLights(false);
	}

	@Override
	public int getSelectedGroup() {
		return selectedGroup;
	}
	
	/**
	 * Second half of a user-pad assignment: picks the file for the chosen sample, stores it for
	 * pendingPad and reloads every group that uses kit 7.
	 */
	@Override
	public void assignSample(int sample) {

		clearPadSelection();
		int kit = 0;
		
	    switch (playback.getCurrentTrack()) {
	    
	    case 1:
	    	
	    	kit = SettingsStore.getGroupAKit();
	    	break;

	    case 2:
	    	
	    	kit = SettingsStore.getGroupBKit();
	    	break;

	    case 3:
	    	
	    	kit = SettingsStore.getGroupCKit();
	    	break;
	    
	    }

	    // kit 7 holds the user's own pad files
	    String file = "";
		if (kit == 7) {
			file = SettingsStore.getUserPadFile(sample);
		} else {
			// Builds the asset name from kit and sample, e.g. kit 2 with sample 5 gives K25.ogg,
			// and sample 12 gives K212.ogg.
			file = "K" + kit + sample + ".ogg";
		}
		
		SettingsStore.setUserPadFile(pendingPad, file);

		// Kit 7 reads its pads from the stored user file names, so any group using it must reload
		// to pick up the new file.
		if (SettingsStore.getGroupAKit() == 7
				|| SettingsStore.getGroupBKit() == 7
				|| SettingsStore.getGroupCKit() == 7) {
			showLoading(true);

					new Thread(new Runnable() {
							public void run() {
									        	
						        	if (SettingsStore.getGroupAKit() == 7) 
						        		playback.loadTrackOne(7);
						        	
									if (SettingsStore.getGroupBKit() == 7)
										playback.loadTrackTwo(7);
									
									if (SettingsStore.getGroupCKit() == 7)
										playback.loadTrackThree(7);
						        					
									showLoading(false);
									kitLoaded = true;
									
							}
					}).start();

		}
		
		Toast.makeText(this, R.string.user_selected, Toast.LENGTH_SHORT).show();

	}

 	/**
 	 * Group A is pads 0, 5 and 10, lit with tile 1 and unlit with tile 0.
 	 */
 	private void setGroupALights(boolean on) {
 		if (on) {
 			padScene.getPads().get(0).getButton().setCurrentTileIndex(1);
 			padScene.getPads().get(5).getButton().setCurrentTileIndex( 1);
 			padScene.getPads().get(10).getButton().setCurrentTileIndex( 1);
 		} else {
 			padScene.getPads().get(0).getButton().setCurrentTileIndex(0);
 			padScene.getPads().get(5).getButton().setCurrentTileIndex(0);
 			padScene.getPads().get(10).getButton().setCurrentTileIndex(0);
 		}
 	}
 	
 	/**
 	 * Group B is the nine pads outside groups A and C, lit with tile 3 and unlit with tile 2.
 	 */
 	private void setGroupBLights(boolean on) {
 		if (on) {
 			padScene.getPads().get(1).getButton().setCurrentTileIndex(3);
 			padScene.getPads().get(2).getButton().setCurrentTileIndex(3);
 			padScene.getPads().get(3).getButton().setCurrentTileIndex(3);
 			padScene.getPads().get(6).getButton().setCurrentTileIndex(3);
 			padScene.getPads().get(7).getButton().setCurrentTileIndex(3);
 			padScene.getPads().get(8).getButton().setCurrentTileIndex(3);
 			padScene.getPads().get(11).getButton().setCurrentTileIndex(3);
 			padScene.getPads().get(12).getButton().setCurrentTileIndex(3);
 			padScene.getPads().get(13).getButton().setCurrentTileIndex(3);
 		} else {
 			padScene.getPads().get(1).getButton().setCurrentTileIndex(2);
 			padScene.getPads().get(2).getButton().setCurrentTileIndex(2);
 			padScene.getPads().get(3).getButton().setCurrentTileIndex(2);
 			padScene.getPads().get(6).getButton().setCurrentTileIndex(2);
 			padScene.getPads().get(7).getButton().setCurrentTileIndex(2);
 			padScene.getPads().get(8).getButton().setCurrentTileIndex(2);
 			padScene.getPads().get(11).getButton().setCurrentTileIndex(2);
 			padScene.getPads().get(12).getButton().setCurrentTileIndex(2);
 			padScene.getPads().get(13).getButton().setCurrentTileIndex(2);
 		}
 	}

 	/**
 	 * Group C is pads 4, 9 and 14, lit with tile 5 and unlit with tile 4.
 	 */
 	private void setGroupCLights(boolean on) {
 		if (on) {
 			padScene.getPads().get(4).getButton().setCurrentTileIndex(5);
 			padScene.getPads().get(9).getButton().setCurrentTileIndex( 5);
 			padScene.getPads().get(14).getButton().setCurrentTileIndex( 5);
 		} else {
 			padScene.getPads().get(4).getButton().setCurrentTileIndex(4);
 			padScene.getPads().get(9).getButton().setCurrentTileIndex(4);
 			padScene.getPads().get(14).getButton().setCurrentTileIndex(4);
 		}
 	}
// === EXPORT ===

	@Override
	public boolean exportMp3(String name, long length) {
		// A new generator per export; the result says whether recording to the file could start.
		mp3Generator = new Mp3Generator();
		return mp3Generator.startRecording(this, name, length);
	}

	/**
	 * Ends an export; the dialog and toast are posted with runOnUiThread, so this can be called
	 * from another thread.
	 */
	@Override
	public void finishExport() {

		if (mp3Generator != null)
		{
			if (mp3Generator.finishRecording()) {

				shareRequested = false;

				runOnUiThread(new Runnable() {

					public void run() {
						
				        String message = getResources().getString(R.string.record_would_like_share_file);
				        String yes = getResources().getString(R.string.dialog_yes);
				        String no = getResources().getString(R.string.dialog_no);

				        final String messageShare = getResources().getString(R.string.sobre_share_with);
						
						AlertDialog alertDialog;
				        alertDialog = new AlertDialog.Builder(HipHopPadsActivity.this)
							          	.create();
				    	alertDialog.setTitle(R.string.app_name);
				    	alertDialog.setMessage(message);
				    	alertDialog.setIcon(R.drawable.ic_launcher);
				    	alertDialog.setButton(yes, new DialogInterface.OnClickListener() {
	
				    		public void onClick(DialogInterface dialog, int which) {
				    			// Set before dismiss so the dismiss listener, which runs after,
				    			// sees that the user chose to share.
				    			shareRequested = true;
				    			dialog.dismiss();
						    	// The finished file is shared as an audio stream through the
						    	// system chooser.
						    	Uri uri = Uri.fromFile(new File(mp3Generator.getMp3Path()));

						    	Intent share = new Intent(android.content.Intent.ACTION_SEND);
						    	share.setType("audio/*");
						    	share.putExtra(Intent.EXTRA_STREAM,  uri);
						    	startActivity(Intent.createChooser(share, messageShare));
				    		}
				    		
				    	} );
				    	
						alertDialog.setButton2(no, new DialogInterface.OnClickListener() {

				    		public void onClick(DialogInterface dialog, int which) {
				    			dialog.dismiss();
				    		}

				    	} );
						
				    	alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								// The interstitial check runs only when the dialog closed without
								// sharing.
								if (!shareRequested) showInterstitial();
							}
							
						});
				    	
				    	alertDialog.show();
						
					}
					
				});
			}
			else {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(HipHopPadsActivity.this, R.string.record_export_error, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	@Override
	public void exportEvent(int group, int pad, int state) {
		
		if (mp3Generator != null)
		{
			// State 3 advances the export one step. State 1 adds a sample. Other values are
			// ignored.
			if (state == 3) {

				mp3Generator.stopOrangeChannel();

			} else if (state == 1) {

				// Groups here are numbered 1 to 3, so group 1 falls to the default case with no
				// offset.
				int extra = 0;

				// Each group covers 15 sample slots. Group 2 shifts pad 4 to 19, group 3 shifts it
				// to 34, and any other group keeps it at 4.
				switch (group) {
				case 2:

					extra = 15;
					break;

				case 3:

					extra = 30;
					break;

				default:

					extra = 0;
					break;

				}

				mp3Generator.playSound(pad + extra);

			}
		    
		}
		
	}

	/**
	 * Does nothing before the first export has created a generator.
	 */
	@Override
	public void stopExport() {
		
		if (mp3Generator != null) {

			mp3Generator.cancelRecording();

		}
		
	}

	/**
	 * Returns true only when read-storage permission is already granted; otherwise it may show the
	 * prompt and returns false, and the stored mode lets onRequestPermissionsResult resume the
	 * action.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public boolean ensureStoragePermission(final int mode) {

		pendingPermissionMode = mode;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {

			// Outside the EEA the prompt is shown at once; inside it, or when the location is
			// unknown, it is shown only once a consent status has been recorded, otherwise the
			// call just returns false.
			if (!ConsentInformation.getInstance(HipHopPadsActivity.this).isRequestLocationInEeaOrUnknown()) {
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
						1111);
			} else {
				if (ConsentInformation.getInstance(HipHopPadsActivity.this).getConsentStatus() != ConsentStatus.UNKNOWN) {
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
							1111);
				}
			}
		}
		else
		{
			return true;
		}

		return false;

	}

	/**
	 * Before Android M the permission is granted at install, so this returns true; from M on it
	 * requests the permission under code 2222 and returns false.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public boolean ensureRecordAudioPermission()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			
			requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
					2222);
			
			return false;
		}
		
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		// Only the first result, the write-storage permission, is checked; a denial ends here with
		// nothing replayed.
		if (requestCode == 1111) {
			
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);

				// The player is initialised only once storage access exists, before the pending
				// action is replayed.
				soundPlayer.initialize();
				
				switch (pendingPermissionMode)
				{
				case 0:
					
					startRecording();
					break;
					
				case 1:
					
					toggleVoiceMode();
					break;
					
				default:
					break;
				}
			} 
			
			return;
			
		}
		
		if (requestCode == 2222) {
			
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					
				// onPause clears voiceMode, so if the prompt paused the activity the replayed
				// toggle takes the turn-on branch.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				// A granted record-audio permission runs toggleVoiceMode again. This resumes the voice-mode
				// request that had asked for it.
				toggleVoiceMode();
			} 
				
			return;
			
		}
		
	}
		
	private void exitActivity() {
		
		finish();
		
	}

	/**
	 * Marks the activity as in the background so showInterstitial does nothing, then disposes
	 * billing and the banner, ignoring any exception.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		inBackground = true;
		
		try {
			
			if (adsController != null) 
				adsController.dispose();
			
			if (adView != null) 
				adView.destroy();

			} catch (Exception e) {
			}

		System.gc();
		
	}

	/**
	 * Ends voice mode and pad selection, and stops sound only once the scene exists; the
	 * interstitial manager is paused after the activity.
	 */
	@Override
	protected void onPause() {

		inBackground = true;
		
		if (voiceMode) stopVoiceMode();
		if (selectedGroup > -1) clearPadSelection();
		
		if (soundPlayer != null)
		{
			pauseAll();
		}
		
		super.onPause();

		adManager.onPause();
		
	}

	/**
	 * Reloads settings on every resume so changes made in the menu or other activities take effect
	 * here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		adManager.onResume();

		inBackground = false;
		
		SettingsStore.load(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE));
		
		refreshAds();
		
		if (loadingBar == null)
			loadingBar = (ProgressBar) findViewById(R.id.loading);
		if (fundoLayout == null)
			fundoLayout = (LinearLayout) findViewById(R.id.fundo);
		
		// A changed rotation setting needs a new engine: sounds are released, the same intent is
		// started again and the process is ended.
		if (sensorOrientation != SettingsStore.getDeviceRotate()) {
		
			playback.release();
			startActivity(getIntent());
			System.exit(0);	

		}				
		
		// Mirrors the notification setting into the recent-run preferences read by the
		// CheckRecentRun service.
		if (SettingsStore.getNotifications()) {
			markEnabled();
		} else {
			markDisabled();
		}

		updateAnalyticsConsent();
		
	}
	
	/**
	 * The first call binds the banner and reads its size; after that the banner is hidden when the
	 * remove-ads flag is set, loaded with a new listener and request when adRequest is null, or
	 * otherwise only resumed.
	 */
	public void refreshAds() {
		
		if (adView == null) {
			adView = (AdView) this.findViewById(R.id.adView);
		    adHeight = adView.getAdSize().getHeight();
		    adWidth = adView.getAdSize().getWidth();
		    rootLayout = (RelativeLayout) this.findViewById(R.id.geral);
		    
		    firstAdLoad = true;
		    
		}

		if (adView != null) {
		    
			// With ads removed, the back button is hidden as well; the exception guard covers a
			// panel that is not fully built yet.
			if (SettingsStore.getRkAdl()) {
				
				adView.setVisibility(View.INVISIBLE);
				adView.setEnabled(false);
				
				try {

					if (padScene != null && padScene.getBackButton() != null) {
						padScene.getBackButton().setVisible(false);
					}

				} catch (Exception e) {
				}
				
			} else {

				Log.e("ads", "carregando adview");
				
				adView.setVisibility(View.VISIBLE);
				adView.setEnabled(true);
				
				if (adRequest == null) {
				
					adView.setAdListener(new AdListener() 
				    {
				        @Override
				        public void onAdLoaded()
				        {
				        	super.onAdLoaded();
				        	
							runOnUiThread(new Runnable() {
								public void run() {
							    	rootLayout.requestLayout();
								}
							});

				        	if (firstAdLoad)
				        	{
				        		firstAdLoad = false;
					        	// The first loaded banner starts invisible and is revealed at the
					        	// end of the sidebar fade below.
					        	adView.setAlpha(0.0f);
					        	
					        	try {
					        		
									HipHopPadsActivity.this.mEngine.registerUpdateHandler(new TimerHandler(0.05f, 
											new ITimerCallback() {
										
										// Ticks every 0.05 s and counts down only while the
										// sidebar exists, so the whole fade takes 100 ticks, about
										// 5 s; over the 21 steps from 50 down to 30 the sidebar
										// loses 0.05 alpha each, 1.05 in all.
										int fadeSteps = 100;
										
										@Override
										public void onTimePassed(TimerHandler pTimerHandler) {

											if (padScene != null && padScene.getSideBar() != null) 
												fadeSteps--;
										
										   if (fadeSteps <= 50 && fadeSteps >= 30) 
											   padScene.getSideBar().setAlpha(padScene.getSideBar().getAlpha() - 0.05f);

											if (fadeSteps > 0) {

												pTimerHandler.reset();
												
											} else {
												
												// At zero the sidebar is fully transparent, the
												// banner is shown and the back button appears, and
												// the timer unregisters itself.
												padScene.getSideBar().setAlpha(0.0f);
												adView.setAlpha(1.0f);
												padScene.getBackButton().setVisible(true);
												HipHopPadsActivity.this.mEngine.unregisterUpdateHandler(pTimerHandler);
											}
											
										}
										
									}));
								
								} catch (Exception e) {
									//something went wrong so set ad visible
									adView.setAlpha(1.0f);
								}
				        	}
							
				        }
				        
				        @Override
				        public void onAdFailedToLoad(int errorCode)
				        {
				        	super.onAdFailedToLoad(errorCode);
				        	
							// Only a network error is retried, once, 20 s later on a
							// java.util.Timer thread; the load itself is posted back to the UI
							// thread.
							if (!adRetryUsed && errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
								adRetryUsed = true;
								Timer timer = new Timer();
							
								TimerTask timerTask = new TimerTask() {

									@Override
									public void run() {

										if (adView != null) {
											
											runOnUiThread(new Runnable() {
												public void run() {
				
													adRequest = new AdRequest.Builder().build();
													
													// The retried request rebuilds the non-personalized
													// extra, npa set to 1, when the user is in the EEA
													// or at an unknown location and chose
													// non-personalized ads.
													if (ConsentInformation.getInstance(HipHopPadsActivity.this).isRequestLocationInEeaOrUnknown() &&
															ConsentInformation.getInstance(HipHopPadsActivity.this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {

														Bundle extras = new Bundle();
														extras.putString("npa", "1");
														
														adRequest = new AdRequest.Builder()
														        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
														        .build();
													}
													
													adView.loadAd(adRequest);
												}
											});
										}
										
									}
								};

								//one-time, 20000 millis = 20 secs
								timer.schedule(timerTask, 20000l);
								
							}
					        
				        }
				        
				    });
					
					// Same choice as the retry: non-personalized ads carry npa set to 1, all other
					// cases get a plain request.
					if (ConsentInformation.getInstance(HipHopPadsActivity.this).isRequestLocationInEeaOrUnknown() &&
							ConsentInformation.getInstance(HipHopPadsActivity.this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {

						Bundle extras = new Bundle();
						extras.putString("npa", "1");
						
						adRequest = new AdRequest.Builder()
						        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
						        .build();
					} else {
						adRequest = new AdRequest.Builder().build();
					}
					
					adView.loadAd(adRequest);
				    
				} else {
					
					Log.e("ads", "refresh");
					adView.resume();
					
					runOnUiThread(new Runnable() {
						public void run() {
					    	rootLayout.requestLayout();
						}
					});

				}
				
			}
			
		}
		
	}

	/**
	 * Binds the banner if refreshAds has not yet, then hands it to the AdsManager that owns
	 * billing.
	 */
	private void initAds() {
		
		if (adView == null) {
			adView = (AdView) this.findViewById(R.id.adView);
		}
		
		adsController = new AdsManager(this, this, adView, null);
		
	}

	/**
	 * Billing results are handled by the billing helper first; anything it does not claim goes to
	 * the default handler, and any exception is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {

			if (!adsController.getBillingHelper().handleActivityResult(requestCode, resultCode, data)) {
				
				super.onActivityResult(requestCode, resultCode, data);

			}

		} catch (Exception e) {
		}

	}
	
	/**
	 * Creates the interstitial manager only when none exists; updateAnalyticsConsent nulls it
	 * first to force a new one.
	 */
	private void initInterstitial() {
		
		if (adManager == null) {
			adManager = new InterstitialAdManager(this, this);
		}
		
	}
	
	/**
	 * Does nothing while the activity is in the background; otherwise showIfDue on the UI thread
	 * decides whether an ad is actually shown.
	 */
	@Override
	public void showInterstitial() {
		
		if (!inBackground) {
			runOnUiThread(new Runnable() {
		    	@Override
		        public void run() {
		
					try {
					
						adManager.showIfDue();
											
					} catch (Exception e) {
						
					}
					
		    	}
			});
		}
		
	}

	/**
	 * Creates the interstitial manager before onResume and onStop use it, and reloads the sounds
	 * on a worker thread if onStop released them.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		inBackground = false;

		initInterstitial();
		
		if (playback != null && !kitLoaded) {
		
			showLoading(true);
		
			new Thread(new Runnable() {
					public void run() {
						
							playback.reload();
							showLoading(false);
							kitLoaded = true;
						
					}
			}).start();
		
		}

	}
	
	/**
	 * Releases the sounds unless consumeAdShown(true) reports true; in that case the sounds stay
	 * loaded and onStart skips the reload.
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		inBackground = true;

		if (playback != null && kitLoaded && !adManager.consumeAdShown(true)) {
			playback.release();
			kitLoaded = false;
		}
		
	}

	/**
	 * Can be called from any thread because the dialog work is posted to the UI thread; showing
	 * creates a dialog only when none exists, and hiding drops the reference only after dismissing
	 * a dialog that is showing.
	 */
	private synchronized void showLoading(final Boolean aShow) {
		
           runOnUiThread(new Runnable() {
          	
                @Override
                public void run() {
                	if (aShow) {
			           if (progressDialog == null) {
			            String message = getResources().getString(R.string.dialog_loading);
			               progressDialog = ProgressDialog.show(HipHopPadsActivity.this, "", message);
			           }
			       } else {
			           if (progressDialog != null) { 
			               try {
			                   if (progressDialog.isShowing())
			                   {
			                       progressDialog.dismiss();
			                       progressDialog = null;
			                   }
			               }
			               catch (Exception e) {/*ignore*/}
			           }
			       }
                	
                }
          	
           });
	}

   private void initAnalytics() {
	   
	   analytics = FirebaseAnalytics.getInstance(this);
	    	
   }
    
   /**
    * True between onStop or onPause and the next onStart or onResume; checked by showInterstitial.
    */
   private boolean inBackground;

   /**
    * Reapplies the immersive flags each time the window regains focus while immersive mode is on,
    * so the bars hide again after dialogs or other windows.
    */
   @TargetApi(Build.VERSION_CODES.KITKAT)
   @Override public synchronized void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && SettingsStore.getImmersiveMode()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        
    }

   
   /**
    * Creates the editor used by markEnabled and markDisabled, records this run, enabling
    * notifications on the very first run, and starts the CheckRecentRun service.
    */
   public void checkRecentRun() {
		
		prefs = getSharedPreferences(getPackageName() + ".checkrecentrun", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		if (!prefs.contains("lastRun")) {
						
			//no lastRun exists yet, write it
			markEnabled();
			
			
		} else {
			
			updateLastRun();

		}
		
		startService(new Intent(HipHopPadsActivity.this, CheckRecentRun.class));
		
	}
	
	public void updateLastRun() {

		// The last-run time is stored in milliseconds since the epoch.
		prefsEditor.putLong("lastRun", System.currentTimeMillis());
		prefsEditor.commit();
		
	}
	
	public void markEnabled() {

		prefsEditor.putLong("lastRun", System.currentTimeMillis());
		prefsEditor.putBoolean("enabled", true);
		prefsEditor.commit();
		
	}
	
	public void markDisabled() {

		prefsEditor.putBoolean("enabled", false);
		prefsEditor.commit();
		
	}

	@Override
	public void purchaseRemoveAds() {
		
		adsController.buyRemoveAds();
		
	}
	
	/**
	 * Stores the current consent status, turns analytics on at once for users outside the EEA,
	 * then asks for a consent update and, for EEA or unknown-location users with no status yet,
	 * shows a dialog that cannot be cancelled.
	 */
	public void requestConsent() {
		
		String[] publisherIds = {"pub-0000000000000000"};
		
		consentStatus = ConsentInformation.getInstance(HipHopPadsActivity.this).getConsentStatus();

		if (!ConsentInformation.getInstance(HipHopPadsActivity.this).isRequestLocationInEeaOrUnknown()) 
			FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
		
		ConsentInformation.getInstance(HipHopPadsActivity.this).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
	        @Override
	        public void onConsentInfoUpdated(ConsentStatus consentStatus) {
	            
	        	HipHopPadsActivity.this.consentStatus = consentStatus;
	        	
	            if (consentStatus == ConsentStatus.UNKNOWN && ConsentInformation.getInstance(HipHopPadsActivity.this).isRequestLocationInEeaOrUnknown()) {
	            	
		            LayoutInflater inflater = LayoutInflater.from(HipHopPadsActivity.this);
		            View myView = inflater.inflate(R.layout.consent, null);
		            
		            AlertDialog.Builder builder = new AlertDialog.Builder(HipHopPadsActivity.this);
		            builder.setView(myView);
		            
		            TextView myTextView = (TextView) myView.findViewById(R.id.textView);
		            // LinkMovementMethod makes the link in the HTML text clickable.
		            myTextView.setMovementMethod(LinkMovementMethod.getInstance());
		            myTextView.setText(Html.fromHtml("<strong>Can we continue to use your data to statistic of usage and " +
		            								 "show relevant ads?</strong><br /><br />This consent is required to comply " +
		            								 "with the GDPR law of EU users. You can see more about it in our " +
		            								 "<a href=\"http://www.privacy.example/privacy_policy_android.pdf\">Pricacy Police</a>." +
		            								 " Also, you can change this option in the Preferences at any time."));
		            builder.setTitle(HipHopPadsActivity.this.getResources().getString(R.string.app_name));
		            builder.setIcon(R.drawable.ic_launcher);
		            builder.setPositiveButton("YES, SEND MY DATA", new DialogInterface.OnClickListener() {
		              @Override
		              public void onClick(DialogInterface dialog, int which) {

		            	  // The choice is saved and updateAnalyticsConsent then rebuilds ads and
		            	  // analytics settings for it.
		            	  ConsentInformation.getInstance(HipHopPadsActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
		            	  updateAnalyticsConsent();
		            	  
		            	  dialog.dismiss();
		              }
		            });
		            builder.setNegativeButton("NO, DOES NOT SEND MY DATA", new DialogInterface.OnClickListener() {
			              @Override
			              public void onClick(DialogInterface dialog, int which) {

			            	  ConsentInformation.getInstance(HipHopPadsActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
			            	  updateAnalyticsConsent();
			            	  dialog.dismiss();
			              }
			        });
		            builder.setCancelable(false);

		            builder.show();
	            
	            }
	            
	        }

	        @Override
	        public void onFailedToUpdateConsentInfo(String errorDescription) {
	        }
	    });		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The base class builds the engine during onCreate, so onLoadEngine has already run when
		// the consent request starts.
		super.onCreate(savedInstanceState);
		
		requestConsent();

	}

	/**
	 * Acts only when the consent status changed since last seen: rebuilds the interstitial manager
	 * and the banner request, then turns analytics off for EEA or unknown-location
	 * non-personalized users and on for everyone else.
	 */
	public void updateAnalyticsConsent() {

		if (consentStatus != ConsentInformation.getInstance(HipHopPadsActivity.this).getConsentStatus()) {
			consentStatus = ConsentInformation.getInstance(HipHopPadsActivity.this).getConsentStatus();
			adManager = null;
			this.adRequest = null;
			initInterstitial();
			refreshAds();
			if (ConsentInformation.getInstance(HipHopPadsActivity.this).isRequestLocationInEeaOrUnknown() &&
					ConsentInformation.getInstance(HipHopPadsActivity.this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {

				FirebaseAnalytics.getInstance(HipHopPadsActivity.this).setAnalyticsCollectionEnabled(false);
			} else {

				FirebaseAnalytics.getInstance(HipHopPadsActivity.this).setAnalyticsCollectionEnabled(true);
			}
		}
	}

	/**
	 * Left empty because resources are loaded later by loadResources, from the timer in
	 * onLoadComplete.
	 */
	@Override
	public void onLoadResources() {
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs MultiDex so classes kept in secondary dex files can be loaded.
		MultiDex.install(this);
	}

}
