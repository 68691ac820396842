package br.com.dalvelio.hiphopbeatz;

import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Holds the texture regions that loadResources places in the atlases; ControlPanel reads each one
 * under the name of the sprite that shows it.
 */
public class SpriteSet {

	/**
	 * Every region stays null until its setter runs, so ControlPanel can read them only after
	 * loadResources has filled the atlases.
	 */
	private TextureRegion logo;
	private TextureRegion header;
	/**
	 * Tiled regions are cut into tiles that a sprite switches by index; the plain TextureRegion
	 * fields are single images.
	 */
	private TiledTextureRegion backgrounds;
	private TiledTextureRegion pads;
	private TiledTextureRegion kits;
	/**
	 * Read through getTrackRegion, not a getter of its own name.
	 */
	private TiledTextureRegion groups;
	private TiledTextureRegion voiceButton;
	private TiledTextureRegion backgroundButton;
	/**
	 * Read through getPadOverlayRegion.
	 */
	private TextureRegion stopLoopButton;
	private TextureRegion configButton;
	private TextureRegion playButton;
	private TextureRegion stopButton;
	/**
	 * Read through getBackRegion.
	 */
	private TextureRegion removeAdsButton;
	private TextureRegion recordActiveButton;
	private TextureRegion recordInactiveButton;
	private TextureRegion sideBar;

	/**
	 * Setters only store the reference they get. Nothing checks for null or a second call; a later
	 * call replaces the region that the getter returns from then on.
	 */
	public void setLogo(TextureRegion region) { logo = region; }
	public void setHeader(TextureRegion region) { header = region; }
	public void setBackgrounds(TiledTextureRegion region) { backgrounds = region; }
	public void setPads(TiledTextureRegion region) { pads = region; }
	public void setKits(TiledTextureRegion region) { kits = region; }
	public void setGroups(TiledTextureRegion region) { groups = region; }
	public void setVoiceButton(TiledTextureRegion region) { voiceButton = region; }
	public void setBackgroundButton(TiledTextureRegion region) { backgroundButton = region; }
	public void setStopLoopButton(TextureRegion region) { stopLoopButton = region; }
	public void setConfigButton(TextureRegion region) { configButton = region; }
	public void setPlayButton(TextureRegion region) { playButton = region; }
	public void setStopButton(TextureRegion region) { stopButton = region; }
	public void setRemoveAdsButton(TextureRegion region) { removeAdsButton = region; }
	public void setRecordActiveButton(TextureRegion region) { recordActiveButton = region; }
	public void setRecordInactiveButton(TextureRegion region) { recordInactiveButton = region; }
	public void setSideBar(TextureRegion region) { sideBar = region; }

	/** remove-ads button */
	public TextureRegion getBackRegion() { return removeAdsButton; }
	/** header across the top panel */
	public TextureRegion getHeaderRegion() { return header; }
	public TextureRegion getSideBarRegion() { return sideBar; }
	/** config button, which opens the menu */
	public TextureRegion getConfigRegion() { return configButton; }
	/** play button, which opens the records screen */
	public TextureRegion getPlayRegion() { return playButton; }
	/** stop button; the invisible background and voice touch areas reuse it */
	public TextureRegion getStopRegion() { return stopButton; }
	/** record button while off, the one that blinks */
	public TextureRegion getRecordInactiveRegion() { return recordInactiveButton; }
	/** record button while on, drawn under the blinking one */
	public TextureRegion getRecordActiveRegion() { return recordActiveButton; }
	/** the 12 backgrounds, one tile each */
	public TiledTextureRegion getBackgroundRegion() { return backgrounds; }
	public TextureRegion getLogoRegion() { return logo; }
	/** background button, tile 1 while held */
	public TiledTextureRegion getBackgroundButtonRegion() { return backgroundButton; }
	/** voice button, tile 1 while voice mode blinks */
	public TiledTextureRegion getVoiceButtonRegion() { return voiceButton; }
	/** pads: unlit and lit tile per column */
	public TiledTextureRegion getPadRegion() { return pads; }
	/** loop-stop overlay of the first column */
	public TextureRegion getPadOverlayRegion() { return stopLoopButton; }
	/** track buttons, off and on per group */
	public TiledTextureRegion getTrackRegion() { return groups; }
	/** kit tile, tile = kit - 1 */
	public TiledTextureRegion getKitRegion() { return kits; }

}
