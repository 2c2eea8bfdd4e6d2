/*
 * Checks Fader's step count and end value, and the segment intersection helper, in plain JUnit
 * without an activity.
 */
package com.zenmevia.ballzzcore;

import static org.junit.Assert.*;

import com.zenmevia.game.Fader;
import com.zenmevia.game.Game;

import org.junit.Test;

public class EngineTest {

	@Test
	public void aFadeStepsByCallsAndLandsOnItsStopValue() {
		Game g = new Game(null);
		g.frameDelay = 16;
		Fader f = new Fader(g);
		f.start(255, 0, 500);
		int calls = 0;
		while (f.fading) {
			f.fade();
			calls++;
		}
		// 500 / 16 gives 31 steps, and each fade() call takes exactly one.
		assertEquals(500 / 16, calls);
		assertEquals(0, f.value);
		assertTrue(f.faded());
		f.start(0, 255, 100);
		assertFalse(f.faded());
		f.fade();
		// 100 / 16 gives 6 steps, so the first step is round(255 / 6) = round(42.5) = 43.
		assertEquals(43, f.value);
		f.reset();
		assertFalse(f.fading || f.faded());
	}

	@Test
	public void segmentsCrossWhereTheirRangesOverlapOnlyPartlyAndCollinearOnesDoNot() {
		// (0,0)-(4,4) and (1,3)-(5,-1) meet at (2,2).
		float[] crossing = Ball.segmentIntersection(new float[] { 0, 0 }, new float[] { 4, 4 }, new float[] { 1, 3 }, new float[] { 5, -1 });
		assertArrayEquals(new float[] { 2, 2 }, crossing, 0.001f);
		assertNull(Ball.segmentIntersection(new float[] { 0, 0 }, new float[] { 3, 3 }, new float[] { 1, 1 }, new float[] { 2, 2 }));
	}
}
