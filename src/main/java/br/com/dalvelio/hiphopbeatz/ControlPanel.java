package br.com.dalvelio.hiphopbeatz;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Builds every sprite of the top panel, the pad grid and the right-hand column once, in the
 * constructor; callers fetch them through the getters and attach them to a scene.
 */
public class ControlPanel {
	
	private PadController listener;

	private Sprite background;
	private Sprite sideBar;
	private TiledSprite screen;
	private Sprite playButton;
	private Sprite rewindButton;
	private Sprite recordButton;
	private Sprite nextButton;
	private Sprite loopButton;
	private Sprite divider;
	private TiledSprite modeSwitch;	
	private Sprite modeButton;
	private TiledSprite tempoDisplay;
	private Sprite clearButton;	
	private TiledSprite track1Button;
	private TiledSprite track2Button;
	private TiledSprite track3Button;	
	private TiledSprite infoButton;
	private Sprite backButton;
	
	private List<PadButton> pads;
	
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
	
	public ControlPanel(float width, float height, float navbarbuttonWidth, SpriteSet skin, PadController listener, int visible, int offset) {
		
		// screen
		panelWidth = width;
		
		// The panel height scales with the navigation button width; for example offset 1 and a 50
		// px button give a 55 px panel.
		panelHeight = offset * navbarbuttonWidth * 1.1f;
		
		// The side bar keeps a 320:50 ratio to the navigation button width, so a 50 px button and
		// offset 1 give a 320 px bar.
		sideBarWidth = offset * 320f / 50f * navbarbuttonWidth;

		topOffset = 0;
		
		// The lower area keeps a fixed aspect of 0.4843 of the width, so a 1000 px wide screen
		// wants 484.3 px.
		bottomHeight = width * 0.4843f;
		
		lowerHeight = height - panelHeight;
		// Extra height is split evenly above and below the lower area; when space is short the
		// lower area shrinks to fit instead and topOffset stays 0.
		if(lowerHeight > bottomHeight) {
			topOffset = (lowerHeight - bottomHeight) / 2;		
		} else {
			bottomHeight = lowerHeight;
		}
		
		
		// buttons
		buttonSize = panelHeight * 0.89F;
		// Width left after the visible navigation buttons; buttons shrink so that three and a half
		// of them always fit in it.
		float padding = width - (visible * navbarbuttonWidth);
		if(padding < (buttonSize * 3.5f)) {
			buttonSize = padding / 3.5f; 
		}
		// Centres the buttons vertically within the panel.
		buttonTop = (panelHeight / 2) - (buttonSize / 2);
		
		
		// pads
		padWidth = 0.1562F * width;
		// Three pad rows of 0.3225 each plus the 0.0161 top margin take about 98.4% of the lower
		// area.
		padHeight = bottomHeight * 0.3225f;
		padOriginX = 0.0078F * width;
		padOriginY = panelHeight + bottomHeight * 0.0161f;
		
		this.skin = skin;
		
		this.listener = listener;
		
		// Creation order fixes which fields exist when later steps run, and the mode button's
		// handler reads modeSwitch, so createModeSwitch must run before any touch reaches it.
		createBackground();
		createSideBar();
		createPlayButton();
		createRewindButton();
		createRecordButton();
		createNextButton();
		createLoopButton();
		createScreen();
		createPads();
		createTrack1Button();
		createTrack2Button();
		createTrack3Button();
		createDivider();
		createModeSwitch();
		createModeButton();
		createTempoDisplay();
		createClearButton();
		
		createInfoButton();
		createBackButton();
	}
	
	private void createBackButton() {
		
		float buttonSize = panelHeight * 0.4f;
		
		// Sits at the right edge and hangs a quarter of its size below the panel; starts hidden
		// and only reacts to touches while it is visible.
		backButton = new Sprite(panelWidth - buttonSize, panelHeight - (buttonSize / 4), buttonSize, buttonSize, skin.getBackRegion()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// The visibility check keeps a hidden back button from consuming touches.
				if(pSceneTouchEvent.isActionDown() && backButton.isVisible()) {
					listener.purchaseRemoveAds();
					return true;
				}
				
				return false;
			}
		};
		
		this.backButton.setVisible(false);
		this.backButton.setCullingEnabled(true);

	}
	
	private void createBackground() {		
		// Background and side bar are 20% taller than the panel so they run past its bottom edge.
		background = new Sprite(0f, 0f, panelWidth, panelHeight + panelHeight * 0.2f, skin.getBackgroundRegion());		
		background.setCullingEnabled(true);	
	}
	
	private void createSideBar() {		
		sideBar = new Sprite(panelWidth - sideBarWidth, 0f, sideBarWidth, panelHeight + panelHeight * 0.2f, skin.getSideBarRegion());		
		sideBar.setCullingEnabled(true);	
	}
	
	private void createPlayButton() {
		// The play button is 0.79 of a button wide, which is why the next slot starts at 0.79 and
		// the one after at 1.79.
		playButton = new Sprite(buttonSize * 0f, buttonTop, buttonSize * 0.79f, buttonSize, skin.getPlayRegion()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,	float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()) {
					listener.openMenu();
					return true;
				}
				// Returns true on every event, so the play button consumes all touches that reach
				// it, not only the first press.
				return true;
			}};
			
		playButton.setCullingEnabled(true);
	}
	
	private void createRewindButton() {
		rewindButton = new Sprite(buttonSize * 0.79f, buttonTop, buttonSize, buttonSize, skin.getRewindRegion()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,	float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()) {
					listener.openRecordScreen();
					return true;
				}
				return false;
			}};
			
		rewindButton.setCullingEnabled(true);
	}
	
	private void createRecordButton() {
		// Shares the rewind button's position and uses the plain button region; one press fires
		// both the click and the state-change callbacks, in that order.
		recordButton = new Sprite(buttonSize * 0.79f, buttonTop, buttonSize, buttonSize, skin.getButtonRegion()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,	float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()) {
					listener.pauseAll();
					listener.showInterstitial();
					return true;
				}
				return false;
			}};
			
		recordButton.setCullingEnabled(true);
	}
	
	private void createNextButton() {
		nextButton = new Sprite(buttonSize * 1.79f, buttonTop, buttonSize, buttonSize, skin.getNextRegion()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,	float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()) {
					listener.startRecording();
					return true;
				}
				return false;
			}};
			
		nextButton.setCullingEnabled(true);
	}
	
	private void createLoopButton() {
		// Shares the next button's position and has no touch handler of its own.
		loopButton = new Sprite(buttonSize * 1.79f, buttonTop, buttonSize, buttonSize, skin.getLoopRegion());
		loopButton.setCullingEnabled(true);
	}
	
	private void createScreen() {
		// The screen width follows the lower area height but never drops below 0.7944 of the panel
		// width.
		float screenWidth = lowerHeight * 1.6406F;
		if(screenWidth < panelWidth  * 0.7944f) {
			screenWidth = panelWidth  * 0.7944f;
		}
		screen = new TiledSprite(0f, panelHeight, screenWidth, lowerHeight, skin.getScreenRegion());
		screen.setCullingEnabled(true);
	}
	
	private void createDivider() {		
		divider = new Sprite(panelWidth  * 0.7812f, panelHeight, panelWidth  * 0.2187f, lowerHeight, skin.getDividerRegion());		
		divider.setCullingEnabled(true);		
	}
	
	private void createModeSwitch() {
		
		float modeSwitchX = panelWidth  * 0.9127f;
		float modeWitchY = panelHeight + topOffset + bottomHeight * 0.8564f;
		float modeSwitchWidth = panelWidth  * 0.0546f;
		float modeSwitchHeight = bottomHeight * 0.0951f;
		
		modeSwitch = new TiledSprite(modeSwitchX, modeWitchY, modeSwitchWidth, modeSwitchHeight, skin.getModeSwitchRegion());
		modeSwitch.setCullingEnabled(true);
	}
	
	private void createModeButton() {
		
		float y1 = panelHeight + topOffset + bottomHeight * 0.8241f;
		float y2 = bottomHeight * 0.1758f;
		float x1 = panelWidth  * 0.8960f;
		float x2 = panelWidth  * 0.0882f;
		
		modeButton = new Sprite(x1, y1, x2, y2, skin.getButtonRegion()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,	float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()) {
					// Frame 1 shows the switch while held; the mode change is reported only on
					// release, when the switch returns to frame 0.
					modeSwitch.setCurrentTileIndex(1);
					return true;
				} else if(pSceneTouchEvent.isActionUp()) {
					modeSwitch.setCurrentTileIndex(0);
					listener.resetPads();
					return true;
				}
				return false;
			}};
			modeButton.setCullingEnabled(true);
	}
	
	private void createTempoDisplay() {
		
		float tempoX = panelWidth  * 0.8281F;
		float tempoY = panelHeight + topOffset + bottomHeight * 0.8564f;
		float tempoWidth = panelWidth  * 0.0546f;
		float tempoHeight = bottomHeight * 0.0951f;
		
		tempoDisplay = new TiledSprite(tempoX, tempoY, tempoWidth, tempoHeight, skin.getTempoRegion());
		tempoDisplay.setCullingEnabled(true);
	}
	
	private void createClearButton() {
		
		float y1 = panelHeight + topOffset + bottomHeight * 0.8241f;
		float y2 = bottomHeight * 0.1758f;
		float x1 = panelWidth  * 0.7960f;
		float x2 = panelWidth  * 0.0882f;
		
		clearButton = new Sprite(x1, y1, x2, y2, skin.getButtonRegion()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,	float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()) {
					listener.toggleLoop();
					return true;
					
				}
				return false;
			}};
			clearButton.setCullingEnabled(true);
	}
	
	private void createPads() {
		pads = new ArrayList<PadButton>();
		
		int padIndex = 0;
		// Fifteen pads in 3 rows of 5, indexed row by row from 0 to 14; only the first column gets
		// an overlay.
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 5; c++) {
				float x = padOriginX + c * padWidth;
				float y = padOriginY + r * padHeight;
				// Each pad receives its own copy of the pad region from q(), so pads do not share
				// one region.
				PadButton pad = new PadButton(x, y + topOffset, padWidth, padHeight, skin.getPadRegion().deepCopy(), padIndex, (c == 0), skin.getPadOverlayRegion());
				pad.getButton().setCullingEnabled(true);
				pads.add(pad);
				padIndex += 1;
			}
		}
	}
	
	private void createTrack1Button() {
		float y1 = panelHeight + topOffset + bottomHeight * 0.0387f;
		float y2 = bottomHeight * 0.1854f;
		float x1 = panelWidth  * 0.8296F;
		float x2 = panelWidth  * 0.1406F;
		// The three track buttons share x and size and differ only in y and in the track number, 1
		// to 3, that they report.
		track1Button = new TiledSprite(x1, y1, x2, y2, skin.getTrackRegion().deepCopy()) {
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
		float y1 = panelHeight + topOffset + bottomHeight * 0.2483f;
		float y2 = bottomHeight * 0.1854f;
		float x1 = panelWidth  * 0.8296F;
		float x2 = panelWidth  * 0.1406F;
		track2Button = new TiledSprite(x1, y1, x2, y2, skin.getTrackRegion().deepCopy()) {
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
		float y1 = panelHeight + topOffset + bottomHeight * 0.4532f;
		float y2 = bottomHeight * 0.1854f;
		float x1 = panelWidth  * 0.8296F;
		float x2 = panelWidth  * 0.1406F;
		track3Button = new TiledSprite(x1, y1, x2, y2, skin.getTrackRegion().deepCopy()) {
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
	
	private void createInfoButton() {
		
		float x = panelWidth  * 0.8328F;
		float y = panelHeight + topOffset + bottomHeight * 0.6612f;
		float width = panelWidth  * 0.1351F;
		float height = bottomHeight * 0.1647f;		
		
		infoButton = new TiledSprite(x, y, width, height, skin.getInfoRegion()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()) {
					listener.showKitDialog();
					return true;
				}
				return false;
			}
		};
		infoButton.setCullingEnabled(true);
	}
	
	public Sprite getBackground() {
		return background;
	}
	
	public Sprite getSideBar() {
		return sideBar;
	}
	
	public TiledSprite getScreen() {
		return screen;
	}	
	
	public Sprite getPlayButton() {
		return playButton;
	}
	public Sprite getRewindButton() {
		return rewindButton;
	}
	public Sprite getRecordButton() {
		return recordButton;
	}
	public Sprite getNextButton() {
		return nextButton;
	}
	public Sprite getLoopButton() {
		return loopButton;
	}	
	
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
	
	public TiledSprite getModeSwitch() {
		return modeSwitch;
	}
	public Sprite getModeButton() {
		return modeButton;
	}
	public TiledSprite getTempoDisplay() {
		return tempoDisplay;
	}
	public Sprite getClearButton() {
		return clearButton;
	}

	public Sprite getDivider() {
		return divider;
	}
	
	public TiledSprite getInfoButton() {
		return infoButton;
	}
	
	public Sprite getBackButton() {
		return backButton;
	}
	
}
