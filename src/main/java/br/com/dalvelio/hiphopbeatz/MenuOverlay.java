/*
 * Builds a slide-in side menu over the current activity: a half-transparent black backdrop plus an
 * inflated menu layout, both added on top of the activity's content. show replaces any views from
 * an earlier call and fills in the version line. It also wires each button to open a screen, a
 * store or social page, or the remove-ads purchase through AdsManager. Tapping the backdrop or
 * flinging the menu right to left closes it with animation, while a button closes it at once
 * before acting. The open flag ties show and hide together, so each show is hidden only once.
 */
package br.com.dalvelio.hiphopbeatz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MenuOverlay {

	Activity activity;
	Context context;
	boolean open;
	/** controls */
	LinearLayout menu;
	LinearLayout background;
	LinearLayout freeAppsButton;
	LinearLayout removeAdsButton;


	/**
	 * Views left from a previous call are detached from their parents before new ones are built,
	 * so repeated calls do not stack menus. Every call sets open to true, even while a menu is
	 * already showing.
	 */
	@SuppressLint("ClickableViewAccessibility")
    public void show(Context context, Activity activity, final AdsManager ads, InterstitialAdManager interstitialManager ){

		open = true;

		this.context = context;
		this.activity = activity;

		// remove as demais views
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (background != null) {
						ViewParent parent = background.getParent();
						// Removal is skipped when the view was never attached or has already been
						// taken off.
						if (parent != null && (((ViewGroup) background.getParent()).indexOfChild(background) > -1)) {
							((ViewGroup) background.getParent()).removeView(background);
						}
					}
				}catch(Exception ex){}
			}
		});
		activity.runOnUiThread(new Runnable() {
			public void run() {
			try {
				if (menu != null) {
					ViewParent parent = menu.getParent();
					if (parent != null && (((ViewGroup) menu.getParent()).indexOfChild(menu) > -1)) {
						((ViewGroup) menu.getParent()).removeView(menu);
					}
				}
			}catch(Exception ex){}
			}
		});

        // adiciona o background
        background = new LinearLayout(context);
        background.setBackgroundColor(Color.BLACK);
        // Black at alpha 0.5 fills the screen and dims the content under the menu.
        background.setAlpha(0.5f);
        background.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        ViewGroup.LayoutParams bglp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        activity.addContentView(background, bglp);
		Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.menu_fade_in);
		fadeIn.setDuration(500);
		background.startAnimation(fadeIn);

        // adiciona o menu
        menu = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.menu, (RelativeLayout) activity.findViewById(R.id.geral), false);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        Animation slideIn = AnimationUtils.loadAnimation(context, R.anim.menu_show);
        slideIn.setDuration(500);
        // Added after the backdrop, so it is drawn above it; its width follows the layout's
        // content and its height fills the screen.
        activity.addContentView(menu, lp);
        menu.startAnimation(slideIn);

		// If the package info can't be read, the version name is left blank, and the label, year
		// and studio name are still shown.
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {}
		String version = "";
		if(info != null)
			version = info.versionName;
		version = context.getString(R.string.sobre_version) + ": " + version + " © " + context.getString(R.string.sobre_year) + " " + "Sample Studio";
		((TextView) menu.findViewById(R.id.textVersion)).setText(version);

        background.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the first touch closes the menu and is consumed; other actions return false
				// and pass on.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					hide(true);
					return true;
				}
				return false;
			}
		});

        gestureDetector = new GestureDetector(new GestureListener());
        menu.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the menu feeds the fling detector and returns true. Touches
				// therefore never fall through to the backdrop, which would close the menu, or to
				// the content below.
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});

        /** abre a tela de preferencias **/
        menu.findViewById(R.id.btnPreferences).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button hides the menu without animation before acting, so the overlay is
				// gone when the new screen or page returns.
				hide(false);
				Intent intent = new Intent(activity.getBaseContext(), PreferencesActivity.class);
		        context.startActivity(intent);
			}
		});

        /** abre o link para "avalie" **/
        menu.findViewById(R.id.btnRate).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
				hide(false);
				// Store app link; if no app handles it, the catch opens the same page in a
				// browser.
				String url = "market://details?id=" + context.getPackageName();
			    Intent i = new Intent(Intent.ACTION_VIEW);
			    i.setData(Uri.parse(url));
				// Without a store app the store's web page is opened instead, as the social links do.
				try{
					context.startActivity(i);
				}catch (ActivityNotFoundException ex){
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
				}
            }
        });

		/** abre o link para outros apps **/
		freeAppsButton = ((LinearLayout)menu.findViewById(R.id.btnFreeApps));
		freeAppsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hide(false);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pub:Sample+Studio"));
				try{
					context.startActivity(intent);
				}catch (ActivityNotFoundException ex){
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Sample+Studio")));
				}
			}
		});

        /** abre a tela de usuario **/
        menu.findViewById(R.id.btnUser).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
				hide(false);
				Intent intent = new Intent(activity.getBaseContext(), UserPresetActivity.class);
				context.startActivity(intent);
            }
        });
		
		/** remove anuncios **/
		removeAdsButton = ((LinearLayout)menu.findViewById(R.id.btnRemoveAds));
		removeAdsButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
				hide(false);
				ads.buyRemoveAds();
            }
        });

        /** abre o link facebook **/
        menu.findViewById(R.id.btnFacebook).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
				hide(false); // primeiro tenta abrir no facebook
				try{
					// Tries the app's own link scheme first; if no activity handles it, the web
					// page is opened instead. The YouTube and Instagram buttons follow the same
					// pattern.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000000"));
					context.startActivity(intent);
				}catch (ActivityNotFoundException ex){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/samplestudio"));
			    	context.startActivity(intent); 
				}
            }
        });

		// abre o canal no Youtube
		 menu.findViewById(R.id.btnYoutube).setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				 hide(false); // primeiro tenta abrir no youtube
				 try{
					 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("youtube://channel/UC0000000000000000000000"));
					 context.startActivity(intent);
				 }catch (ActivityNotFoundException ex){
					 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000"));
					 context.startActivity(intent);
				 }
			 }
		 });

		// abre no instagram
		menu.findViewById(R.id.btnInstagram).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hide(false); // primeiro tenta abrir no instagram
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("instagram://user?username=samplestudio"));
					context.startActivity(intent);
				}catch (ActivityNotFoundException ex){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/samplestudio/"));
					context.startActivity(intent);
				}
			}
		});

		// When SettingsStore.getRkAdl() is true, the free-apps and remove-ads buttons are removed
		// from their parent rows. This is the same flag that makes InterstitialAdManager.showIfDue
		// skip interstitials.
		if(SettingsStore.getRkAdl()){
			activity.runOnUiThread(new Runnable() {
				public void run() {
					((LinearLayout)freeAppsButton.getParent()).removeView(freeAppsButton);
					((LinearLayout)removeAdsButton.getParent()).removeView(removeAdsButton);
				}
			});
		}

    }

    /**
     * Runs once per show: the open flag makes later calls do nothing until show is called again.
     * The views are only set to GONE, not removed; the next show takes them off the layout.
     */
    public void hide(boolean anim){
		if(open) {
			open = false;
			// Without its listener the backdrop no longer consumes touches while it fades out.
			background.setOnTouchListener(null);
			// The fade's end callbacks hide the views being closed, not ones a later show makes.
			final LinearLayout background = this.background;
			final LinearLayout menu = this.menu;
			if (anim) {
				// The backdrop fades and the menu slides out together over 500 ms; each view is
				// set to GONE in its own end callback, posted to the UI thread.
				Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.menu_fade_out);
				fadeOut.setDuration(500);
				fadeOut.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation an) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							try {
							background.setVisibility(View.GONE);
							}catch(Exception ex){}
						}
					});
					}

					public void onAnimationRepeat(Animation an) {
					}

					public void onAnimationStart(Animation an) {
					}
				});
				background.startAnimation(fadeOut);
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.menu_hide);
				animation.setDuration(500);
				animation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation an) {
						activity.runOnUiThread(new Runnable() {
						public void run() {
							try {
								menu.setVisibility(View.GONE);
							}catch(Exception ex){}
						}
						});
					}

					public void onAnimationRepeat(Animation an) {
					}

					public void onAnimationStart(Animation an) {
					}
				});
				menu.startAnimation(animation);
			} else {
				// Without animation both views are hidden at once on the UI thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						background.setVisibility(View.GONE);
					}
				});
				activity.runOnUiThread(new Runnable() {
					public void run() {
						menu.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	/**
	 * True from show until the first hide that follows it.
	 */
	public boolean isOpen(){
		return open;
	}

	// TouchEvent
	private GestureDetector gestureDetector;
		
	/**
	 * Closes the menu on a leftward fling. A fling that drifts more than 250 px vertically is
	 * ignored; otherwise it needs more than 120 px of leftward travel and a horizontal speed above
	 * 200 px/s. For example, going from x = 400 to x = 250 at velocityX -800 gives 150 > 120 and
	 * 800 > 200, so hide(true) runs. The method always returns false.
	 */
	class GestureListener extends SimpleOnGestureListener{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				if (Math.abs(e1.getY() - e2.getY()) > 250) return false;

				// right to left swipe
				if(e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) { 
					hide(true);
				}
				
			} catch (Exception e) {	}
			return false;
		}
	}
	
}
