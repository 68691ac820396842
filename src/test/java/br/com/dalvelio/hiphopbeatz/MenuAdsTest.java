/*
 * Drives the main activity's side menu, the preferences list, the remove-ads purchase, the banner
 * and interstitial ads, the consent question, the rate prompt and the come-back notification. Each
 * test checks the outcome in SettingsStore, in shared preferences or through Robolectric shadows.
 * Time-based rules are set up by writing timestamps and counters into preference files before
 * start() runs; each file is named after the package plus a suffix. This lets each test control
 * how long ago something last happened. The later tests pin the thresholds, defaults and storage
 * keys that the scenario tests rest on. The helpers at the end open the menu, answer dialogs, and
 * read or seed that stored state.
 */
package br.com.dalvelio.hiphopbeatz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.dalvelio.hiphopbeatz.billing.BillingHelper;

/** Jobs 13 to 20 (menu, preferences, remove ads, ads, consent, rate prompt, back key's menu part, reminder). */
public class MenuAdsTest extends AppTestCase {

	/**
	 * Milliseconds in one day, 24 × 60 × 60 × 1000 = 86,400,000. It is declared long so that
	 * products such as days * DAY are computed in long arithmetic.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void menu() {
		start();
		MenuOverlay menu = openMenu();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The dimmed background and the menu panel are both added straight to the activity's
		// content frame, not to a nested layout.
		assertSame(content, menu.background.getParent());
		assertSame(content, menu.menu.getParent());
		assertEquals("Version: 1.0 © 2024 Sample Studio", ((TextView) menu.menu.findViewById(R.id.textVersion)).getText().toString());

		// While the menu is open the back key is consumed: it closes the menu, and the activity
		// keeps running.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertClosed(menu);
		assertFalse(activity.isFinishing());

		menu = openMenu();
		// A press on the background, away from the panel, closes the menu.
		touch(menu.background, MotionEvent.ACTION_DOWN, 900, 0);
		assertClosed(menu);

		menu = openMenu();
		// A leftward swipe on the panel also closes it: x goes from 400 to 250, with event times
		// 0, 20, 40 and 50 ms after t.
		long t = SystemClock.uptimeMillis();
		touch(menu.menu, MotionEvent.ACTION_DOWN, 400, t);
		touch(menu.menu, MotionEvent.ACTION_MOVE, 330, t + 20);
		touch(menu.menu, MotionEvent.ACTION_MOVE, 260, t + 40);
		touch(menu.menu, MotionEvent.ACTION_UP, 250, t + 50);
		assertClosed(menu);

		// With no store app, rate opens the store's web page.
		String page = "https://play.google.com/store/apps/details?id=br.com.dalvelio.hiphopbeatz";
		// checkActivities(true) makes Robolectric throw when an intent resolves to no activity.
		// Only the web page is registered, so the store-app intent fails and the menu must fall
		// back to the page.
		shadowOf(app()).checkActivities(true);
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), new ResolveInfo());
		shadowOf(activity).clearNextStartedActivities();
		openMenu().menu.findViewById(R.id.btnRate).performClick();
		assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void preferences() {
		start();
		// The preferences button starts the preferences screen, and its list has five rows.
		openMenu().menu.findViewById(R.id.btnPreferences).performClick();
		ListView list = startNext(activity, PreferencesActivity.class).listView;
		assertEquals(5, list.getAdapter().getCount());
		// Clicking each row once flips each default that settingsDefaultsAndKeys pins. Vibrate
		// goes from off to on; repeat, rotation and notifications go from on to off; row 4 turns
		// consent to personalized.
		for (int row = 0; row < 5; row++) {
			clickRow(list, row);
		}
		reloadSettings();
		assertTrue(SettingsStore.getVibrate());
		assertFalse(SettingsStore.getRepeat());
		assertFalse(SettingsStore.getDeviceRotate());
		assertFalse(SettingsStore.getNotifications());
		assertEquals(ConsentStatus.PERSONALIZED, consentStatus());
	}

	@Test
	public void removeAds() {
		start();
		// Seven seconds let the banner fade in and the panel's back button appear, as the ads test
		// shows.
		idle(7000);
		View banner = activity.findViewById(R.id.adView);
		tap(panel().getBackButton());
		// Without a purchase, the remove-ads button changes nothing: the flag stays false and the
		// banner stays visible.
		openMenu().menu.findViewById(R.id.btnRemoveAds).performClick();
		idle(100);
		reloadSettings();
		assertFalse(SettingsStore.getRkAdl());
		assertEquals(View.VISIBLE, banner.getVisibility());

		// Once billing reports the remove_ads product as bought, a tap on the panel's back button
		// stores the flag and hides the banner. The menu then has neither the free apps button nor
		// the remove ads button.
		BillingHelper.setPurchasedSkuForTest("remove_ads");
		tap(panel().getBackButton());
		idle(100);
		reloadSettings();
		assertTrue(SettingsStore.getRkAdl());
		assertEquals(View.INVISIBLE, banner.getVisibility());
		MenuOverlay menu = openMenu();
		assertNull(menu.menu.findViewById(R.id.btnFreeApps));
		assertNull(menu.menu.findViewById(R.id.btnRemoveAds));
	}

	@Test
	public void ads() {
		// Seeds the last interstitial 100 s back, past the gap that interstitialNotBefore90Seconds
		// pins, so the first kit-list close below shows an ad.
		lastInterstitialSecondsAgo(100);
		start();
		View banner = activity.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// At start the banner is laid out visible but fully transparent. After 7 s it is opaque,
		// the side bar has faded out and the back button shows.
		assertEquals(0f, banner.getAlpha(), 0f);
		assertFalse(panel().getBackButton().isVisible());
		idle(7000);
		assertEquals(1f, banner.getAlpha(), 0f);
		assertEquals(0f, panel().getSideBar().getAlpha(), 0.001f);
		assertTrue(panel().getBackButton().isVisible());

		// Closing the kit list is where an interstitial may show. The first close shows one; a
		// second close right after does not.
		closeKitList();
		assertTrue(interstitialShown());
		closeKitList();
		assertFalse(interstitialShown());
	}

	@Test
	public void consent() {
		start();
		// Refusing consent stores non-personalized status and turns analytics collection off. It
		// also gives the activity's adRequest AdMob extras with npa set to "1".
		answerConsent(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(ConsentStatus.NON_PERSONALIZED, consentStatus());
		assertFalse(FirebaseAnalytics.getInstance(activity).isAnalyticsCollectionEnabled());
		AdRequest request = field("adRequest");
		assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
	}

	@Test
	public void consentYes() {
		start();
		// Accepting stores personalized status, turns analytics on, and leaves the ad request
		// without AdMob extras.
		answerConsent(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ConsentStatus.PERSONALIZED, consentStatus());
		assertTrue(FirebaseAnalytics.getInstance(activity).isAnalyticsCollectionEnabled());
		AdRequest request = field("adRequest");
		assertNull(request.getNetworkExtrasBundle(AdMobAdapter.class));
	}

	@Test
	public void ratePrompt() {
		// Five counted launches are enough for the prompt to show on the next start.
		AlertDialog prompt = launchAfter(5);
		shadowOf(activity).clearNextStartedActivities();
		// Rate opens the store app's details page for the package, and no later call prompts
		// again.
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=br.com.dalvelio.hiphopbeatz", store.getDataString());
		assertFalse(AppRater.maybePrompt(activity, true));
	}

	@Test
	public void ratePromptLater() {
		// Later does not stop the prompt for good. A further call returns false and the stored
		// count reads 1, so the counting starts over.
		click(launchAfter(5), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(AppRater.maybePrompt(activity, true));
		assertEquals(1, raterPrefs().getLong("launch_count", 0));
		// The back key counts as Later.
		raterPrefs().edit().putLong("launch_count", 5).commit();
		// With the count pushed back to 5 the next call prompts again. The back key then resets
		// the count just as Later does.
		assertTrue(AppRater.maybePrompt(activity, true));
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		idle(10);
		assertFalse(AppRater.maybePrompt(activity, true));
		assertEquals(1, raterPrefs().getLong("launch_count", 0));
	}

	@Test
	public void ratePromptNoThanksStopsIt() {
		// No thanks stops the prompt, even at ten counted launches.
		click(launchAfter(5), DialogInterface.BUTTON_NEUTRAL);
		raterPrefs().edit().putLong("launch_count", 10).commit();
		assertFalse(AppRater.maybePrompt(activity, true));
	}

	@Test
	public void comeBackReminder() {
		start();
		// Right after start the last run is recent, so the service posts nothing.
		checkRecentRun();
		assertEquals(0, notifications().size());
		// After four days away the service posts exactly one notification, and tapping it opens
		// HipHopPadsActivity.
		awayForDays(4);
		checkRecentRun();
		List<Notification> posted = notifications();
		assertEquals(1, posted.size());
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(HipHopPadsActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void comeBackReminderOff() {
		// With the notifications setting stored as false, four days away still post nothing.
		settingsPrefs().edit().putBoolean("com.example.hiphopbeatz.notifications", false).commit();
		start();
		awayForDays(4);
		checkRecentRun();
		assertEquals(0, notifications().size());
	}

	// --- the rules these rest on ---

	@Test
	public void interstitialNotBefore90Seconds() {
		// With no interstitial time seeded, the first close after start shows no ad. A gap of 88 s
		// shows none either and 91 s shows one, so the threshold lies between those two.
		start();
		closeKitList();
		assertFalse(interstitialShown());
		lastInterstitialSecondsAgo(88);
		closeKitList();
		assertFalse(interstitialShown());
		lastInterstitialSecondsAgo(91);
		closeKitList();
		assertTrue(interstitialShown());
	}

	@Test
	public void ratePromptNotBeforeSixthLaunch() {
		// Four counted launches give no prompt. The start itself raises the stored count to 5, and
		// one further call then prompts.
		assertNull(launchAfter(4));
		assertEquals(5, raterPrefs().getLong("launch_count", 0));
		assertTrue(AppRater.maybePrompt(activity, true));
	}

	@Test
	public void settingsDefaultsAndKeys() {
		SharedPreferences prefs = settingsPrefs();
		// Loading from an untouched file gives the defaults: the first four flags false and the
		// next four true, backgrounds 0, 8 and 10, last record tab 0, and kits 1, 2 and 3.
		SettingsStore.load(prefs);
		assertFalse(SettingsStore.getRkAdl() || SettingsStore.getVibrate() || SettingsStore.getExamplesCopied() || SettingsStore.getVerifyImmersiveMode());
		assertTrue(SettingsStore.getRepeat() && SettingsStore.getImmersiveMode() && SettingsStore.getDeviceRotate() && SettingsStore.getNotifications());
		assertEquals("0 8 10 0 1 2 3", SettingsStore.getGroupAFundo() + " " + SettingsStore.getGroupBFundo() + " " + SettingsStore.getGroupCFundo() + " "
				+ SettingsStore.getLastRecordTab() + " " + SettingsStore.getGroupAKit() + " " + SettingsStore.getGroupBKit() + " " + SettingsStore.getGroupCKit());
		// Kit pad files default to empty, while the user kit's slots have default files.
		assertEquals("", SettingsStore.getPadFile(4, 9));
		assertEquals("K610.ogg K44.ogg", SettingsStore.getUserPadFile(0) + " " + SettingsStore.getUserPadFile(14));

		// Each setter writes through to the preferences, since reloading from prefs below returns
		// every new value.
		SettingsStore.setRkAdl(true);
		SettingsStore.setVibrate(true);
		SettingsStore.setExamplesCopied(true);
		SettingsStore.setVerifyImmersiveMode(true);
		SettingsStore.setRepeat(false);
		SettingsStore.setImmersiveMode(false);
		SettingsStore.setDeviceRotate(false);
		SettingsStore.setNotifications(false);
		SettingsStore.setGroupAFundo(3);
		SettingsStore.setGroupBFundo(4);
		SettingsStore.setGroupCFundo(5);
		SettingsStore.setLastRecordTab(1);
		SettingsStore.setGroupAKit(6);
		SettingsStore.setGroupBKit(7);
		SettingsStore.setGroupCKit(4);
		SettingsStore.setPadFile(4, 9, "K4_9.wav");
		SettingsStore.setUserPadFile(14, "U_14.wav");

		SettingsStore.load(prefs);
		assertTrue(SettingsStore.getRkAdl() && SettingsStore.getVibrate() && SettingsStore.getExamplesCopied() && SettingsStore.getVerifyImmersiveMode());
		assertFalse(SettingsStore.getRepeat() || SettingsStore.getImmersiveMode() || SettingsStore.getDeviceRotate() || SettingsStore.getNotifications());
		assertEquals("3 4 5 1 6 7 4", SettingsStore.getGroupAFundo() + " " + SettingsStore.getGroupBFundo() + " " + SettingsStore.getGroupCFundo() + " "
				+ SettingsStore.getLastRecordTab() + " " + SettingsStore.getGroupAKit() + " " + SettingsStore.getGroupBKit() + " " + SettingsStore.getGroupCKit());
		assertEquals("K4_9.wav", SettingsStore.getPadFile(4, 9));
		// Kit 7 reads its pad files from the user kit's slots, so pad 14 of kit 7 is user slot 14.
		assertEquals("U_14.wav", SettingsStore.getPadFile(7, 14));
	}

	@Test
	public void sendDataRowFlipsOnlyConsent() {
		// Builds the preferences screen on its own, without the main activity, with consent
		// already personalized.
		ConsentInformation.getInstance(app()).setConsentStatus(ConsentStatus.PERSONALIZED);
		reloadSettings();
		ListView list = Robolectric.buildActivity(PreferencesActivity.class).setup().get().listView;
		// Row 4 turns consent to non-personalized and leaves the notifications setting at its
		// default of true.
		clickRow(list, 4);
		assertEquals(ConsentStatus.NON_PERSONALIZED, consentStatus());
		reloadSettings();
		assertTrue(SettingsStore.getNotifications());
	}

	// --- helpers ---

	private MenuOverlay openMenu() {
		// The config button opens the menu. 600 ms of looper time lets it finish opening before
		// the menuHelper field is read.
		tap(panel().getConfigButton());
		idle(600);
		MenuOverlay menu = field("menuHelper");
		assertTrue(menu != null && menu.isOpen());
		assertEquals(View.VISIBLE, menu.menu.getVisibility());
		return menu;
	}

	private static void assertClosed(MenuOverlay menu) {
		// Closing needs time to pass too, so the helper waits the same 600 ms before checking that
		// both views are gone.
		idle(600);
		assertFalse(menu.isOpen());
		assertEquals(View.GONE, menu.menu.getVisibility());
		assertEquals(View.GONE, menu.background.getVisibility());
	}

	private static void touch(View view, int action, float x, long time) {
		// Down time and event time are both the given time. y is fixed at 100, and the event is
		// recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(time, time, action, x, 100, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void clickRow(ListView list, int position) {
		// Clicks the checkbox of a freshly built row view, not the list item, so the checkbox's
		// own click handler does the work.
		list.getAdapter().getView(position, null, list).findViewById(R.id.checkBox).performClick();
	}

	private void closeKitList() {
		// Opens the kit picker and then cancels it. The interstitial tests treat this close as the
		// point where an ad may show.
		tap(panel().getKitButton());
		idle(100);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle(100);
	}

	private void answerConsent(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog must be up when it is answered and gone after the click.
		assertTrue(dialog.isShowing());
		click(dialog, button);
		assertFalse(dialog.isShowing());
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Lets handlers posted by the click run.
		idle(100);
	}

	/** Launches after the given number of counted launches; the rate prompt, if one shows. */
	private AlertDialog launchAfter(int launches) {
		// Seeds the count and a first launch one day back. It also marks consent as answered, so
		// the latest dialog found is not the consent question.
		raterPrefs().edit().putLong("launch_count", launches).putLong("date_firstlaunch", System.currentTimeMillis() - DAY).commit();
		ConsentInformation.getInstance(app()).setConsentStatus(ConsentStatus.PERSONALIZED);
		start();
		// Waits 2.5 s of looper time. A missing or hidden dialog means no prompt; a dialog that is
		// shown must carry the rate title.
		idle(2500);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		assertEquals(activity.getString(R.string.rate), shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private void checkRecentRun() {
		// Runs the reminder service once: create, then one start with flags 0 and start id 1.
		Robolectric.buildService(CheckRecentRun.class, new Intent(app(), CheckRecentRun.class)).create().startCommand(0, 1);
	}

	private static void awayForDays(int days) {
		// days * DAY is computed in long; for example, 4 days puts lastRun 345,600,000 ms back.
		prefs(".checkrecentrun").edit().putLong("lastRun", System.currentTimeMillis() - days * DAY).commit();
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static ConsentStatus consentStatus() {
		return ConsentInformation.getInstance(app()).getConsentStatus();
	}

	private boolean interstitialShown() {
		return this.<InterstitialAdManager>field("adManager").consumeAdShown(true);
	}

	private static void reloadSettings() {
		// Rereads the main settings file, so values the app wrote are seen through SettingsStore's
		// getters.
		SettingsStore.load(settingsPrefs());
	}

	private static SharedPreferences settingsPrefs() {
		// The main settings file carries the bare package name; the other files add a suffix to
		// it.
		return prefs("");
	}

	private static void lastInterstitialSecondsAgo(int seconds) {
		// 1000L keeps the product in long; 91 s becomes 91,000 ms before now.
		prefs(".interstitial").edit().putLong("lastlaunch", System.currentTimeMillis() - seconds * 1000L).commit();
	}

	private static SharedPreferences raterPrefs() {
		return prefs(".apprater");
	}

	private static SharedPreferences prefs(String suffix) {
		// A private preferences file named after the package name plus the suffix, the same file
		// the app reads and writes.
		return app().getSharedPreferences(app().getPackageName() + suffix, android.content.Context.MODE_PRIVATE);
	}
}
