/*
 * Wraps one pad's tiled sprite. For pads with an overlay, it also holds a child overlay sprite and
 * a bitmap mask scaled to that sprite's size, used to check single pixels. A press on the pad
 * triggers it through the static DrumPadController. A press on an opaque part of the overlay
 * toggles it instead. A release on either cancels the pad. setSoundManager and setVibrator are
 * static and shared, so they must be set before touches arrive.
 */
package br.com.dalvelio.hiphopbeatz;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Vibrator;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class PadButton {
	
	private static DrumPadController soundManager;
	private static Vibrator vibrator;
	
	private TiledSprite button;
	private Sprite overlay;
	private Bitmap overlayMask;
	
	/**
	 * A boxed Boolean; hasOverlay() unboxes it.
	 */
	private Boolean hasOverlay;
	
	public PadButton(float x, float y, float width, float height, TiledTextureRegion region, final int index, boolean hasOverlay, TextureRegion overlayTextureRegion) {
		
		this.hasOverlay = hasOverlay;
		
		button = new TiledSprite(x, y, width, height, region) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,	float pTouchAreaLocalY) {
				
				// A press triggers the pad and vibrates; a release cancels it. Any other action,
				// such as a move, returns false.
				if(pSceneTouchEvent.isActionDown()) {
					soundManager.triggerPad(index);
					vibrate();
					
					return true;
				
				} else if(pSceneTouchEvent.isActionUp()) {
					soundManager.cancelPad(index);					
					return true;
				}
				return false;
			}
		};		
		
		if(hasOverlay) {
			
			// Attached as a child at (0, 0), so it lies exactly over the pad at the same size.
			overlay =  new Sprite(0, 0, width, height, overlayTextureRegion) {
				
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {					

					if(pSceneTouchEvent.isActionDown()) {
						
						// touches on transparent pixels of the overlay fall through to the pad
						if(!isTransparentAt(overlayMask, pTouchAreaLocalX, pTouchAreaLocalY)) {
							soundManager.togglePad(index);
							vibrate();
							return true;
						}
						
						
					} else if(pSceneTouchEvent.isActionUp()) {
						soundManager.cancelPad(index);
						return true;
					}
					return false;
				}
			};
			
			// Scaled to the sprite's size, so the touch's local coordinates index the mask
			// directly. Fractional sizes are cut off; for example, a width of 200.7 gives a
			// 200-pixel mask.
			overlayMask = Bitmap.createScaledBitmap(overlay.getTextureRegion().getBitmap(), (int)width, (int)height, false);
			
			overlay.setCullingEnabled(false);
			
			button.attachChild(overlay);		
		}
		
	}
	
	public static void setSoundManager(DrumPadController soundManager) {
		PadButton.soundManager = soundManager;
	}	
	
	public TiledSprite getButton() {
		return button;
	}	
	
	public boolean hasOverlay() {
		return hasOverlay;
	}
	
	public Sprite getOverlay() {
		return overlay;
	}
	
	public static void setVibrator(Vibrator vibrator) {
		PadButton.vibrator = vibrator;
	}
	
	private void vibrate() {
		// Vibrates for 20 ms only when the setting is on. Any exception is caught, including the
		// one from a vibrator that was never set.
		if(SettingsStore.getVibrate()) {
			try {
				vibrator.vibrate(20);
			} catch(Exception e) {}
		}
	}
	
	private boolean isTransparentAt(Bitmap img, float x, float y){
		float imageH = img.getHeight();
		float imageW = img.getWidth();
		// Points past the mask's width or height count as transparent; for example, in a 200×100
		// mask, x = 200 does.
		if(imageW <= x || imageH <= y){
			return true;
		}
		
		return Color.alpha(img.getPixel((int)x,(int)y))==0;
	}	
}
