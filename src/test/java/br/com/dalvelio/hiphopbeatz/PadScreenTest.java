package br.com.dalvelio.hiphopbeatz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PadScreenTest extends AppTestCase {

	@Test
	public void launch() {
		start();
		assertEquals(15, panel().getPads().size());
		for (PadButton pad : panel().getPads()) {
			assertTrue(onScene(pad.getButton()));
		}
		assertEquals(1, pads().getCurrentTrack());
	}

	@Test
	public void playPads() {
		start();
		PadButton pad = panel().getPads().get(1);
		press(pad.getButton());
		assertEquals(3, tile(pad.getButton()));
		release(pad.getButton());
		assertEquals(2, tile(pad.getButton()));
	}
}
