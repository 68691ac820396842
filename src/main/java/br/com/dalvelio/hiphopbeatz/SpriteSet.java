package br.com.dalvelio.hiphopbeatz;

import org.anddev.andengine.opengl.c.c.b_2;
import org.anddev.andengine.opengl.c.c.d_2;

/**
 * Holds the texture regions that loadResources places in the atlases; ControlPanel reads each one
 * under the name of the sprite that shows it.
 */
public class SpriteSet {

	private b_2 logo;
	private b_2 header;
	private d_2 backgrounds;
	private d_2 pads;
	private d_2 kits;
	private d_2 groups;
	private d_2 voiceButton;
	private d_2 backgroundButton;
	private b_2 stopLoopButton;
	private b_2 configButton;
	private b_2 playButton;
	private b_2 stopButton;
	private b_2 removeAdsButton;
	private b_2 recordActiveButton;
	private b_2 recordInactiveButton;
	private b_2 sideBar;

	public void setLogo(b_2 region) { logo = region; }
	public void setHeader(b_2 region) { header = region; }
	public void setBackgrounds(d_2 region) { backgrounds = region; }
	public void setPads(d_2 region) { pads = region; }
	public void setKits(d_2 region) { kits = region; }
	public void setGroups(d_2 region) { groups = region; }
	public void setVoiceButton(d_2 region) { voiceButton = region; }
	public void setBackgroundButton(d_2 region) { backgroundButton = region; }
	public void setStopLoopButton(b_2 region) { stopLoopButton = region; }
	public void setConfigButton(b_2 region) { configButton = region; }
	public void setPlayButton(b_2 region) { playButton = region; }
	public void setStopButton(b_2 region) { stopButton = region; }
	public void setRemoveAdsButton(b_2 region) { removeAdsButton = region; }
	public void setRecordActiveButton(b_2 region) { recordActiveButton = region; }
	public void setRecordInactiveButton(b_2 region) { recordInactiveButton = region; }
	public void setSideBar(b_2 region) { sideBar = region; }

	/** remove-ads button */
	public b_2 getBackRegion() { return removeAdsButton; }
	/** header across the top panel */
	public b_2 getBackgroundRegion() { return header; }
	public b_2 getSideBarRegion() { return sideBar; }
	/** config button, which opens the menu */
	public b_2 getPlayRegion() { return configButton; }
	/** play button, which opens the records screen */
	public b_2 getRewindRegion() { return playButton; }
	/** stop button; the invisible mode and clear touch areas reuse it */
	public b_2 getButtonRegion() { return stopButton; }
	/** record button while off, the one that blinks */
	public b_2 getNextRegion() { return recordInactiveButton; }
	/** record button while on, drawn under the blinking one */
	public b_2 getLoopRegion() { return recordActiveButton; }
	/** the 12 backgrounds, one tile each */
	public d_2 getScreenRegion() { return backgrounds; }
	public b_2 getDividerRegion() { return logo; }
	/** background button, tile 1 while held */
	public d_2 getModeSwitchRegion() { return backgroundButton; }
	/** voice button, tile 1 while voice mode blinks */
	public d_2 getTempoRegion() { return voiceButton; }
	/** pads: unlit and lit tile per column */
	public d_2 getPadRegion() { return pads; }
	/** loop-stop overlay of the first column */
	public b_2 getPadOverlayRegion() { return stopLoopButton; }
	/** track buttons, off and on per group */
	public d_2 getTrackRegion() { return groups; }
	/** kit tile, tile = kit - 1 */
	public d_2 getInfoRegion() { return kits; }

}
