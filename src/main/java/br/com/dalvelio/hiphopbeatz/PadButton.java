package br.com.dalvelio.hiphopbeatz;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Vibrator;

import org.anddev.andengine.d.e.b_2;
import org.anddev.andengine.d.e.c_2;
import org.anddev.andengine.f.a.a_2;
import org.anddev.andengine.opengl.c.c.d_2;

/**
 * One pad sprite with an optional overlay attached as its child; the sound controller and vibrator
 * are shared statics and must be set before any touch.
 */
public class PadButton {
	
	private static DrumPadController soundManager;
	private static Vibrator vibrator;
	
	private c_2 button;
	private b_2 overlay;
	private Bitmap overlayMask;
	
	private Boolean hasOverlay;
	
	public PadButton(float x, float y, float width, float height, d_2 region, final int index, boolean hasOverlay, org.anddev.andengine.opengl.c.c.b_2 overlayTextureRegion) {
		
		this.hasOverlay = hasOverlay;
		
		button = new c_2(x, y, width, height, region) {
			@Override
			public boolean a(a_2 pSceneTouchEvent, float pTouchAreaLocalX,	float pTouchAreaLocalY) {
				
				if(pSceneTouchEvent.f()) {
					soundManager.triggerPad(index);
					vibrate();
					
					return true;
				
				} else if(pSceneTouchEvent.g()) {
					soundManager.cancelPad(index);					
					return true;
				}
				return false;
			}
		};		
		
		if(hasOverlay) {
			
			overlay =  new b_2(0, 0, width, height, overlayTextureRegion) {
				
				@Override
				public boolean a(a_2 pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {					

					if(pSceneTouchEvent.f()) {
						
						// touches on transparent pixels of the overlay fall through to the pad
						if(!isTransparentAt(overlayMask, pTouchAreaLocalX, pTouchAreaLocalY)) {
							soundManager.togglePad(index);
							vibrate();
							return true;
						}
						
						
					} else if(pSceneTouchEvent.g()) {
						soundManager.cancelPad(index);
						return true;
					}
					return false;
				}
			};
			
			// The mask is scaled to the pad's size so local touch coordinates map straight onto
			// its pixels.
			overlayMask = Bitmap.createScaledBitmap(overlay.s().m(), (int)width, (int)height, false);
			
			// The overlay starts hidden.
			overlay.b(false);
			
			button.c(overlay);		
		}
		
	}
	
	public static void setSoundManager(DrumPadController soundManager) {
		PadButton.soundManager = soundManager;
	}	
	
	public c_2 getButton() {
		return button;
	}	
	
	public boolean hasOverlay() {
		return hasOverlay;
	}
	
	public b_2 getOverlay() {
		return overlay;
	}
	
	public static void setVibrator(Vibrator vibrator) {
		PadButton.vibrator = vibrator;
	}
	
	private void vibrate() {
		if(SettingsStore.getVibrate()) {
			try {
				// Vibration errors are ignored so a touch still plays its sound.
				vibrator.vibrate(20);
			} catch(Exception e) {}
		}
	}
	
	private boolean isTransparentAt(Bitmap img, float x, float y){
		float imageH = img.getHeight();
		float imageW = img.getWidth();
		// Points outside the mask count as transparent, so such touches go to the pad.
		if(imageW <= x || imageH <= y){
			return true;
		}
		
		return Color.alpha(img.getPixel((int)x,(int)y))==0;
	}	
}
