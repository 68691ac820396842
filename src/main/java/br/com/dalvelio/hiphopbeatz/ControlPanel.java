/*
 * Builds every sprite of the drum screen: a top bar sized from the ad banner's height, a lower
 * area with a 3×5 pad grid, track, kit, voice and background controls, and a logo. The constructor
 * first works out all layout sizes in pixels and stores them in fields. It then calls the create
 * methods, which read those fields to place each sprite. Touch handlers pass presses on to the
 * PadController listener. The class never attaches anything to a scene or changes visibility after
 * setup; callers get the sprites through the getters and do that themselves.
 */
package br.com.dalvelio.hiphopbeatz;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.input.touch.TouchEvent;

public class ControlPanel {
	
	/**
	 * Receives every button action. It is set once in the constructor and read only inside the
	 * touch handlers.
	 */
	private PadController listener;

	private Sprite header;
	private Sprite sideBar;
	private TiledSprite background;
	private Sprite configButton;
	private Sprite playButton;
	private Sprite stopButton;
	private Sprite recordButton;
	private Sprite recordActiveButton;
	private Sprite logo;
	private TiledSprite backgroundButton;	
	private Sprite backgroundTouchArea;
	private TiledSprite voiceButton;
	private Sprite voiceTouchArea;	
	private TiledSprite track1Button;
	private TiledSprite track2Button;
	private TiledSprite track3Button;	
	private TiledSprite kitButton;
	private Sprite backButton;
	
	private List<PadButton> pads;
	
	/**
	 * Layout sizes in pixels. The constructor computes them once, before any sprite is created,
	 * and the create methods only read them.
	 */
	private float panelWidth;
	private float panelHeight;
	private float sideBarWidth;
	private float topOffset;
	private float bottomHeight;
	private float lowerHeight;
	private float buttonSize;
	private float buttonTop;
	private float padWidth;
	private float padHeight;
	private float padOriginX;
	private float padOriginY;
	
	private SpriteSet skin;
	
	public ControlPanel(float width, float height, float density, SpriteSet skin, PadController listener, int adWidth, int adHeight) {
		
		// screen
		panelWidth = width;
		
		// The panel height scales with the ad banner's height; for example a 50 dp banner at
		// density 1 gives a 55 px panel.
		panelHeight = adHeight * density * 1.1f;
		
		// The side bar keeps a 320:50 ratio to the ad banner's height, so a 50 dp banner at
		// density 1 gives a 320 px bar.
		sideBarWidth = adHeight * 320f / 50f * density;

		// Stays 0 unless the lower area is taller than the pad layout needs; it then holds half
		// the spare height, so the controls are centred vertically.
		topOffset = 0;
		
		// The pad area's preferred height is a fixed ratio of the screen width; for example, a
		// width of 1280 gives 619.9.
		bottomHeight = width * 0.4843f;
		
		// Example: height 800 and panelHeight 55 give lowerHeight 745. With bottomHeight 619.9
		// there is spare room, so topOffset = (745 − 619.9) / 2 ≈ 62.55. When there is no spare
		// room, bottomHeight is cut down to lowerHeight and topOffset stays 0.
		lowerHeight = height - panelHeight;
		if(lowerHeight > bottomHeight) {
			topOffset = (lowerHeight - bottomHeight) / 2;		
		} else {
			bottomHeight = lowerHeight;
		}
		
		
		// buttons
		buttonSize = panelHeight * 0.89F;
		// Width left beside the ad banner; buttons shrink so that three and a half of them always
		// fit in it.
		float padding = width - (adWidth * density);
		// Example: width 480, adWidth 320 and density 1 leave padding 160. With panelHeight 55,
		// buttonSize starts at 48.95, and 3.5 × 48.95 = 171.3 exceeds 160, so buttonSize becomes
		// 160 / 3.5 ≈ 45.7.
		if(padding < (buttonSize * 3.5f)) {
			buttonSize = padding / 3.5f; 
		}
		// Centres the buttons vertically inside the top panel, whichever size was chosen above.
		buttonTop = (panelHeight / 2) - (buttonSize / 2);
		
		
		// pads
		padWidth = 0.1562F * width;
		// Three rows take 0.9675 of bottomHeight. Five columns start at 0.0078 of the width and
		// end at 0.7888 of it.
		padHeight = bottomHeight * 0.3225f;
		padOriginX = 0.0078F * width;
		// Leaves out topOffset; createPads adds it to each pad's y.
		padOriginY = panelHeight + bottomHeight * 0.0161f;
		
		this.skin = skin;
		
		this.listener = listener;
		
		// Creation order fixes which fields exist when later steps run, and the background touch area's
		// handler reads backgroundButton, so createBackgroundButton must run before any touch reaches it.
		createHeader();
		createSideBar();
		createConfigButton();
		createPlayButton();
		createStopButton();
		createRecordButton();
		createRecordActiveButton();
		createBackground();
		createPads();
		createTrack1Button();
		createTrack2Button();
		createTrack3Button();
		createLogo();
		createBackgroundButton();
		createBackgroundTouchArea();
		createVoiceButton();
		createVoiceTouchArea();
		
		createKitButton();
		createBackButton();
	}
	
	private void createBackButton() {
		
		float buttonSize = panelHeight * 0.4f;
		
		// The right edge sits on the panel's right edge. The y value makes the button hang three
		// quarters of its size below the panel line; for example, panelHeight 55 gives size 22 and
		// y = 49.5.
		backButton = new Sprite(panelWidth - buttonSize, panelHeight - (buttonSize / 4), buttonSize, buttonSize, skin.getBackRegion()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// The isVisible check means presses do nothing while the button is hidden.
				if(pSceneTouchEvent.isActionDown() && backButton.isVisible()) {
					listener.purchaseRemoveAds();
					return true;
				}
				
				return false;
			}
		};
		
		// Starts hidden. Nothing in this class shows it.
		this.backButton.setVisible(false);
		this.backButton.setCullingEnabled(true);

	}
	
	private void createHeader() {		
		// Header and side bar are 20% taller than the panel so they run past its bottom edge.
		header = new Sprite(0f, 0f, panelWidth, panelHeight + panelHeight * 0.2f, skin.getHeaderRegion());		
		header.setCullingEnabled(true);	
	}
	
	private void createSideBar() {		
		// Anchored so that its right edge meets the panel's right edge.
		sideBar = new Sprite(panelWidth - sideBarWidth, 0f, sideBarWidth, panelHeight + panelHeight * 0.2f, skin.getSideBarRegion());		
		sideBar.setCullingEnabled(true);	
	}
	
	private void createConfigButton() {
		// The config button is 0.79 of a button wide, which is why the next slot starts at 0.79 and
		// the one after at 1.79.
		configButton = new Sprite(buttonSize * 0f, buttonTop, buttonSize * 0.79f, buttonSize, skin.getConfigRegion()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,	float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()) {
					listener.openMenu();
					return true;
				}
				// Returns true on every event, so the config button consumes all touches that reach
				// it, not only the first press.
				return true;
			}};
			
		configButton.setCullingEnabled(true);
	}
	
	private void createPlayButton() {
		// Starts where the 0.79-wide config button ends.
		playButton = new Sprite(buttonSize * 0.79f, buttonTop, buttonSize, buttonSize, skin.getPlayRegion()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,	float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()) {
					listener.openRecordScreen();
					return true;
				}
				return false;
			}};
			
		playButton.setCullingEnabled(true);
	}
	
	private void createStopButton() {
		// Shares the play button's position and uses the stop region; one press fires
		// both the click and the state-change callbacks, in that order.
		stopButton = new Sprite(buttonSize * 0.79f, buttonTop, buttonSize, buttonSize, skin.getStopRegion()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,	float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()) {
					listener.pauseAll();
					listener.showInterstitial();
					return true;
				}
				return false;
			}};
			
		stopButton.setCullingEnabled(true);
	}
	
	private void createRecordButton() {
		// Placed at 1.79, so the button row spans 2.79 button widths, inside the 3.5 widths
		// reserved in the constructor.
		recordButton = new Sprite(buttonSize * 1.79f, buttonTop, buttonSize, buttonSize, skin.getRecordInactiveRegion()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,	float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()) {
					listener.startRecording();
					return true;
				}
				return false;
			}};
			
		recordButton.setCullingEnabled(true);
	}
	
	private void createRecordActiveButton() {
		// Shares the record button's position and has no touch handler of its own.
		recordActiveButton = new Sprite(buttonSize * 1.79f, buttonTop, buttonSize, buttonSize, skin.getRecordActiveRegion());
		recordActiveButton.setCullingEnabled(true);
	}
	
	private void createBackground() {
		// The background width follows the lower area height but never drops below 0.7944 of the panel
		// width.
		float backgroundWidth = lowerHeight * 1.6406F;
		// Example: width 1280 and lowerHeight 745 give 1222.2, which is at least 1016.8, so it is
		// kept. A lowerHeight of 500 would give 820.3, which is clamped to 1016.8.
		if(backgroundWidth < panelWidth  * 0.7944f) {
			backgroundWidth = panelWidth  * 0.7944f;
		}
		// Starts right under the panel and fills the whole lower height, without applying
		// topOffset.
		background = new TiledSprite(0f, panelHeight, backgroundWidth, lowerHeight, skin.getBackgroundRegion());
		background.setCullingEnabled(true);
	}
	
	private void createLogo() {		
		// Covers the rightmost 0.2187 of the width for the full lower height.
		logo = new Sprite(panelWidth  * 0.7812f, panelHeight, panelWidth  * 0.2187f, lowerHeight, skin.getLogoRegion());		
		logo.setCullingEnabled(true);		
	}
	
	private void createBackgroundButton() {
		
		float backgroundButtonX = panelWidth  * 0.9127f;
		// Uses the same row as the voice button, with the same 0.8564 ratio and the same size.
		float backgroundButtonY = panelHeight + topOffset + bottomHeight * 0.8564f;
		float backgroundButtonWidth = panelWidth  * 0.0546f;
		float backgroundButtonHeight = bottomHeight * 0.0951f;
		
		backgroundButton = new TiledSprite(backgroundButtonX, backgroundButtonY, backgroundButtonWidth, backgroundButtonHeight, skin.getBackgroundButtonRegion());
		backgroundButton.setCullingEnabled(true);
	}
	
	private void createBackgroundTouchArea() {
		
		// The hit area is larger than the visible button. Vertically it runs from 0.8241 to about
		// 1.0 of bottomHeight. Horizontally it runs from 0.8960 to 0.9842 of the width, around the
		// button's 0.9127 to 0.9673.
		float y = panelHeight + topOffset + bottomHeight * 0.8241f;
		float height = bottomHeight * 0.1758f;
		float x = panelWidth  * 0.8960f;
		float width = panelWidth  * 0.0882f;
		
		// The stop region only gives this hit sprite a texture; the visible part is
		// backgroundButton.
		backgroundTouchArea = new Sprite(x, y, width, height, skin.getStopRegion()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,	float pTouchAreaLocalY) {
				// A press shows the pressed tile 1. A release restores tile 0 and only then calls
				// cycleBackground, so the action happens on release, not on press.
				if(pSceneTouchEvent.isActionDown()) {
					backgroundButton.setCurrentTileIndex(1);
					return true;
				} else if(pSceneTouchEvent.isActionUp()) {
					backgroundButton.setCurrentTileIndex(0);
					listener.cycleBackground();
					return true;
				}
				return false;
			}};
			backgroundTouchArea.setCullingEnabled(true);
	}
	
	private void createVoiceButton() {
		
		float voiceButtonX = panelWidth  * 0.8281F;
		float voiceButtonY = panelHeight + topOffset + bottomHeight * 0.8564f;
		float voiceButtonWidth = panelWidth  * 0.0546f;
		float voiceButtonHeight = bottomHeight * 0.0951f;
		
		voiceButton = new TiledSprite(voiceButtonX, voiceButtonY, voiceButtonWidth, voiceButtonHeight, skin.getVoiceButtonRegion());
		voiceButton.setCullingEnabled(true);
	}
	
	private void createVoiceTouchArea() {
		
		float y = panelHeight + topOffset + bottomHeight * 0.8241f;
		float height = bottomHeight * 0.1758f;
		// Encloses the voice button the same way: 0.7960 to 0.8842 of the width, around the
		// button's 0.8281 to 0.8827.
		float x = panelWidth  * 0.7960f;
		float width = panelWidth  * 0.0882f;
		
		voiceTouchArea = new Sprite(x, y, width, height, skin.getStopRegion()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,	float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()) {
					// Acts on the press only. This handler does not change the tile of
					// voiceButton.
					listener.toggleVoiceMode();
					return true;
					
				}
				return false;
			}};
			voiceTouchArea.setCullingEnabled(true);
	}
	
	/**
	 * Makes 15 pads, numbered row by row as r × 5 + c; for example, row 1, column 2 gets index 7.
	 * Only pads in column 0 are given an overlay.
	 */
	private void createPads() {
		pads = new ArrayList<PadButton>();
		
		int padIndex = 0;
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 5; c++) {
				float x = padOriginX + c * padWidth;
				float y = padOriginY + r * padHeight;
				// Each pad receives its own copy of the pad region from deepCopy(), so pads do not share
				// one region.
				PadButton pad = new PadButton(x, y + topOffset, padWidth, padHeight, skin.getPadRegion().deepCopy(), padIndex, (c == 0), skin.getPadOverlayRegion());
				pad.getButton().setCullingEnabled(true);
				pads.add(pad);
				padIndex += 1;
			}
		}
	}
	
	private void createTrack1Button() {
		// The three track buttons are stacked at 0.0387, 0.2483 and 0.4532 of bottomHeight, each
		// 0.1854 tall. Each passes its own group number, 1 to 3, to setActiveGroup.
		float y = panelHeight + topOffset + bottomHeight * 0.0387f;
		float height = bottomHeight * 0.1854f;
		float x = panelWidth  * 0.8296F;
		float width = panelWidth  * 0.1406F;
		track1Button = new TiledSprite(x, y, width, height, skin.getTrackRegion().deepCopy()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()) {
					listener.setActiveGroup(1);
					return true;
				}
				return false;
			}
		};
		track1Button.setCullingEnabled(true);
	}
	
	private void createTrack2Button() {
		float y = panelHeight + topOffset + bottomHeight * 0.2483f;
		float height = bottomHeight * 0.1854f;
		float x = panelWidth  * 0.8296F;
		float width = panelWidth  * 0.1406F;
		track2Button = new TiledSprite(x, y, width, height, skin.getTrackRegion().deepCopy()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()) {
					listener.setActiveGroup(2);
					return true;
				}
				return false;
			}
		};
		track2Button.setCullingEnabled(true);
	}
	
	private void createTrack3Button() {
		float y = panelHeight + topOffset + bottomHeight * 0.4532f;
		float height = bottomHeight * 0.1854f;
		float x = panelWidth  * 0.8296F;
		float width = panelWidth  * 0.1406F;
		track3Button = new TiledSprite(x, y, width, height, skin.getTrackRegion().deepCopy()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()) {
					listener.setActiveGroup(3);
					return true;
				}
				return false;
			}
		};
		track3Button.setCullingEnabled(true);
	}	
	
	private void createKitButton() {
		
		float x = panelWidth  * 0.8328F;
		// Sits under the third track button, at 0.6612 of bottomHeight.
		float y = panelHeight + topOffset + bottomHeight * 0.6612f;
		float width = panelWidth  * 0.1351F;
		float height = bottomHeight * 0.1647f;		
		
		kitButton = new TiledSprite(x, y, width, height, skin.getKitRegion()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()) {
					listener.showKitDialog();
					return true;
				}
				return false;
			}
		};
		kitButton.setCullingEnabled(true);
	}
	
	public Sprite getHeader() {
		return header;
	}
	
	public Sprite getSideBar() {
		return sideBar;
	}
	
	public TiledSprite getBackground() {
		return background;
	}	
	
	public Sprite getConfigButton() {
		return configButton;
	}
	public Sprite getPlayButton() {
		return playButton;
	}
	public Sprite getStopButton() {
		return stopButton;
	}
	public Sprite getRecordButton() {
		return recordButton;
	}
	public Sprite getRecordActiveButton() {
		return recordActiveButton;
	}	
	
	/**
	 * Returns the live list, so changes a caller makes to it change the panel's pads.
	 */
	public List<PadButton> getPads() {
		return pads;
	}
	
	public TiledSprite getTrack1Button() {
		return track1Button;
	}
	public TiledSprite getTrack2Button() {
		return track2Button;
	}
	public TiledSprite getTrack3Button() {
		return track3Button;
	}
	
	public TiledSprite getBackgroundButton() {
		return backgroundButton;
	}
	public Sprite getBackgroundTouchArea() {
		return backgroundTouchArea;
	}
	public TiledSprite getVoiceButton() {
		return voiceButton;
	}
	public Sprite getVoiceTouchArea() {
		return voiceTouchArea;
	}

	public Sprite getLogo() {
		return logo;
	}
	
	public TiledSprite getKitButton() {
		return kitButton;
	}
	
	public Sprite getBackButton() {
		return backButton;
	}
	
}
