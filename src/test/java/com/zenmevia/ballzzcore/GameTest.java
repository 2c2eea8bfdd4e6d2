/*
 * Plays the game through GamePlay's helpers: each test launches an activity, starts play, changes
 * the game thread's fields only between hold() and release(), then swipes, taps and lets the clock
 * run until a condition holds. Its assertions read the thread's fields and the texts that
 * DeviceSurface recorded from posted frames. The numbers asserted below come from the 320 x 470
 * play area, e.g. claimLevel's divider walls off 76% of it.
 */
package com.zenmevia.ballzzcore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenmevia.ballzztrial.BallActivity;
import com.zenmevia.game.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends GamePlay {

	SharedPreferences prefs() {
		// The preferences file where the tests find the "hiquality" and "hiscore" keys.
		return RuntimeEnvironment.getApplication().getSharedPreferences("ballzz", Context.MODE_PRIVATE);
	}

	/**
	 * Level n starts with n active balls, as the level 1 and level 2 checks show.
	 */
	int activeBalls() {
		int n = 0;
		for (Ball b : bt.balls) if (b.active) n++;
		return n;
	}

	@Test
	public void launchShowsTheTitleScreen() {
		launch(BallActivity.class);
		assertEquals(GameState.STOPPED, bt.g.gameState);
		assertSame(bt.headFont, ((TextView)activity.findViewById(R.id.txtTitle)).getTypeface());
		assertTrue(shown(R.id.btnStart) && shown(R.id.btnBuy));
		assertTrue(((CheckBox)activity.findViewById(R.id.cbHiQuality)).isChecked());
		int color = bt.cycleColor;
		until("the title background cycles", () -> bt.cycleColor != color);
		assertTrue(activity.findViewById(R.id.titleLayout).getBackground() instanceof GradientDrawable);
		// Ending the thread here checks that terminate() stops the title loop; close() afterwards
		// still waits for it and finds it already gone.
		bt.terminate();
		until("the title's thread ends", () -> !bt.isAlive());
	}

	@Test
	public void highQualityIsKeptAcrossPauseAndLaunch() {
		launch(BallActivity.class);
		click(R.id.cbHiQuality);
		assertFalse(bt.hiQuality);
		// Pausing is what writes the preference, so it is read before close() destroys the
		// activity.
		controller.pause();
		assertFalse(prefs().getBoolean("hiquality", true));
		// close() clears controller, so the @After call that follows returns at once.
		close();
		launch(BallActivity.class);
		assertFalse(bt.hiQuality);
		assertFalse(((CheckBox)activity.findViewById(R.id.cbHiQuality)).isChecked());
		click(R.id.cbHiQuality);
		assertTrue(bt.hiQuality);
	}

	@Test
	public void startPlaysLevelOneWithTheHud() {
		launch(BallActivity.class);
		startGame();
		assertNotNull(view.getParent());
		assertEquals(GameState.RUNNING, bt.g.gameState);
		assertEquals(1, bt.level);
		assertEquals(1, activeBalls());
		assertEquals(3, bt.lives);
		assertEquals(0, bt.score);
		// The HUD comes from frames the game thread posts, so the test polls instead of checking
		// once.
		until("the HUD is drawn", () -> surface.drew("Lives: 3") && surface.drew("0/75%")
				&& surface.drew("Score: 0") && surface.drew("Hiscore: 0"));
		assertFalse(surface.drew("NOT LICENSED"));
		hold();
		ball(0, 150, 250, 0, 0);
		release();
		int half = view.greenBall.getForeground().getWidth() / 2;
		// A sprite 20 wide puts a ball at (150,250) at (140,240), its top-left corner.
		String at = " at (" + (150 - half) + "," + (250 - half) + ")";
		until("the ball is drawn centred on its position", () -> shadowOf(surface.bitmap).getDescription().contains(at));
	}

	/** A licensed build, as its app starts it. */
	public static class LicensedActivity extends GameActivity {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Set before super.onCreate, so they are in place while the activity is set up.
			gameType = 2;
			gameFlavor = GameFlavor.ORIGINAL;
			super.onCreate(savedInstanceState);
		}
	}

	@Test
	public void anUnlicensedBuildIsLimited() {
		launch(LicensedActivity.class);
		startGame();
		until("NOT LICENSED is drawn", () -> surface.drew("NOT LICENSED"));
		hold();
		bt.setLevel(20);
		assertEquals(20, bt.level);
		bt.setLevel(21);
		// An unlicensed build takes level 20 but turns level 21 into 3.
		assertEquals(3, bt.level);
	}

	@Test
	public void swipesBuildDividersThatClaimEmptySides() {
		launch(BallActivity.class);
		startGame();
		hold();
		ball(0, 300, 440, 0.3f, 0.3f);
		release();
		// A move of (8,2) stays within the 10 px a swipe needs.
		swipe(100, 100, 108, 102);
		assertFalse("a move of 10 px or less starts no divider", bt.grower.active);
		swipe(100, 100, 130, 100);
		assertTrue(bt.grower.active);
		assertTrue(bt.grower.leftDir < 0 && bt.grower.rightDir > 0 && bt.grower.topDir == 0);
		until("the divider grows", () -> bt.grower.right > 160);
		hold();
		// the divider's edge lines stay a ball's radius outside it as it grows
		float r = bt.ballRadius;
		assertEquals(bt.grower.right + r, bt.grower.topLine.x1, 0.01);
		// E.g. right 170 and r 8 put topLine.x1 at 178.
		assertEquals(bt.grower.left - r, bt.grower.topLine.x2, 0.01);
		assertEquals(bt.grower.left - r, bt.grower.bottomLine.x1, 0.01);
		release();
		until("the divider is finished", () -> !bt.grower.active && bt.score > 0);
		// the divider reached both edges; the empty top side is claimed, the side with the ball stays open
		Box claimed = null;
		for (Box b : bt.boxes) if (b.active) { assertNull(claimed); claimed = b; }
		assertEquals(0, claimed.left, 0);
		assertEquals(320, claimed.right, 0);
		assertEquals(0, claimed.top, 0);
		assertEquals(104, claimed.bottom, 0);
		assertEquals(bt.score(claimed), bt.score);
		// The claimed box is 104 high out of 470, so coverage is about 0.221, shown as "22/75%".
		assertEquals(104f / 470, bt.current, 0.001);
		until("the coverage is shown", () -> surface.drew("22/75%"));
		// (50,20) lies inside the claimed box from 0 to 104.
		swipe(50, 20, 50, 60);
		assertFalse("no divider starts in a claimed box", bt.grower.active);

		// A vertical swipe at x 160 below the claimed box grows up and down.
		swipe(160, 300, 160, 330);
		assertTrue(bt.grower.topDir < 0 && bt.grower.bottomDir > 0 && bt.grower.leftDir == 0);
		until("the vertical divider grows", () -> bt.grower.bottom > 380);
		hold();
		assertEquals(bt.grower.bottom + r, bt.grower.rightLine.y1, 0.01);
		assertEquals(bt.grower.top - r, bt.grower.rightLine.y2, 0.01);
		release();
		until("the vertical divider stops at the claimed box", () -> !bt.grower.active);
		assertTrue(bt.current > 0.5f);
	}

	@Test
	public void ballsBounceAndAGrowingDividerCostsOrGivesALife() {
		launch(BallActivity.class);
		startGame();
		hold();
		// Moving left 2 px a frame from x 20, the ball soon meets the frame and bounces.
		ball(0, 20, 200, -2, 0.5f);
		release();
		until("the ball bounces off the frame", () -> bt.balls[0].dirX > 0);
		assertTrue(bt.balls[0].x >= bt.ballRadius - 1);

		hold();
		Line diagonal = new Line();
		diagonal.set(1, 1, 2, 2);
		bt.checkIntersection(0, 0, 3, 3, diagonal);
		assertEquals("a collinear line is no hit", -1, bt.isx, 0);
		ball(0, 160, 300, 0.3f, -0.3f);
		release();
		// The swipe lies across the path of the ball, which moves up and right from (160,300), so
		// the growing divider catches it.
		swipe(150, 296, 180, 296);
		until("the ball is caught", () -> !bt.balls[0].active);
		assertEquals(2, bt.lives);
		assertTrue(bt.hurtFader.fading || bt.hurtFader.faded());

		hold();
		bt.setLevel(5);
		assertEquals(Ball.TYPE_EXTRA_LIFE, bt.balls[0].type);
		ball(0, 160, 300, 0.3f, -0.3f);
		// The other four balls stay along the bottom, away from the swipe.
		for (int i = 1; i < 5; i++) ball(i, 20 + i * 60, 440, 0.3f, 0);
		release();
		swipe(150, 296, 180, 296);
		until("the blue ball is caught", () -> !bt.balls[0].active);
		assertEquals(3, bt.lives);
	}

	@Test
	public void aCompletedLevelCountsItsBonusAndContinues() {
		launch(BallActivity.class);
		startGame();
		claimLevel();
		until("the level is complete", () -> bt.g.gameState == GameState.LEVEL_COMPLETE && !view.txtTapToContinue.active);
		// Level 1 with 76% claimed gives a score of 76 and a bonus of 10, which later brings the
		// score to 86.
		assertEquals(76, bt.score);
		assertEquals(10, bt.bonus);
		tap(view.txtTapToContinue);
		// This tap comes before the button is active again, so it changes nothing.
		assertEquals("no tap while the balls fade out", 1, bt.level);
		until("the bonus is counted", () -> bt.score == 86 && view.txtTapToContinue.active);
		assertTrue(surface.drew("Level Complete!") && surface.drew("bonus: 10"));
		tap(view.txtTapToContinue);
		tap(view.txtTapToContinue);
		assertEquals(2, bt.level);
		assertEquals(GameState.RUNNING, bt.g.gameState);
		assertEquals(2, activeBalls());
		assertEquals(86, bt.score);
	}

	@Test
	public void thePictureIsShownUntilATapOrBack() {
		launch(BallActivity.class);
		startGame();
		// Saved before claiming so it can be compared with the picture shown afterwards.
		Bitmap revealed = bt.bgImage;
		claimLevel();
		until("the level is complete", () -> bt.g.gameState == GameState.LEVEL_COMPLETE);
		tap(view.txtViewPicture);
		assertEquals(GameState.VIEW_PICTURE, bt.g.gameState);
		assertSame("the picture is the one the boxes revealed", revealed, bt.bgImage);
		tap(view.txtTapToContinue);
		assertEquals(GameState.LEVEL_COMPLETE, bt.g.gameState);
		tap(view.txtViewPicture);
		// Back goes to the activity's onKeyDown directly and leaves the picture view without
		// moving on a level.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(GameState.LEVEL_COMPLETE, bt.g.gameState);
		assertEquals(1, bt.level);
	}

	@Test
	public void gameOverReturnsToTheTitleAndStartPlaysAgain() {
		launch(BallActivity.class);
		startGame();
		hold();
		bt.lives = 1;
		// With one life left, one caught ball ends the game; the new start must reset score and
		// lives.
		bt.score = 40;
		ball(0, 160, 300, 0.3f, -0.3f);
		release();
		swipe(150, 296, 180, 296);
		until("the game is over", () -> bt.g.gameState == GameState.GAMEOVER);
		until("game over is drawn", () -> surface.drew("Game Over") && surface.drew("back to title"));
		tap(view.txtBackToStart);
		idle();
		assertEquals(GameState.STOPPED, bt.g.gameState);
		assertTrue(shown(R.id.txtTitle));
		startGame();
		assertEquals(GameState.RUNNING, bt.g.gameState);
		assertEquals(1, bt.level);
		assertEquals(3, bt.lives);
		assertEquals(0, bt.score);
		assertEquals(1, activeBalls());
	}

	@Test
	public void theTrialEndsAfterLevelFourWithBuy() {
		launch(BallActivity.class);
		assertFalse(bt.unlocked);
		startGame();
		hold();
		// In the trial build, completing level 4 shows the trial end instead of level 5.
		bt.setLevel(4);
		release();
		claimLevel();
		until("the trial ends", () -> shown(R.id.endTrialLayout));
		assertEquals(GameState.STOPPED, bt.g.gameState);
		click(R.id.btnBuy);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.zenmevia.ballzz", intent.getDataString());
	}

	@Test
	public void unlockHidesBuyAndLiftsTheTrialEnd() {
		launch(BallActivity.class);
		// unlock() and lock() toggle Buy's visibility; once unlocked, level 4 ends in
		// LEVEL_COMPLETE.
		activity.unlock();
		assertFalse(shown(R.id.btnBuy));
		activity.lock();
		assertTrue(shown(R.id.btnBuy));
		activity.unlock();
		startGame();
		hold();
		bt.setLevel(4);
		release();
		claimLevel();
		until("the level is complete", () -> bt.g.gameState == GameState.LEVEL_COMPLETE);
	}

	@Test
	public void pauseHoldsTheGameAndKeepsScoresAndId() {
		launch(BallActivity.class);
		String id = bt.installationId;
		assertEquals(36, id.length());
		startGame();
		// Set directly; the pause inside hold() stores it under "hiscore".
		bt.hiScore = 123;
		hold();
		assertEquals(GameState.INACTIVE, bt.g.gameState);
		float x = bt.balls[0].x;
		int[] frames = { 0 };
		// Ten frames of clock while paused leave the ball where it was.
		until("time passes", () -> ++frames[0] > 10);
		assertEquals(x, bt.balls[0].x, 0);
		assertEquals(123, prefs().getInt("hiscore", 0));
		release();
		assertEquals(GameState.RUNNING, bt.g.gameState);
		until("the ball moves on", () -> bt.balls[0].x != x);
		close();
		launch(BallActivity.class);
		assertEquals(123, bt.hiScore);
		assertEquals(id, bt.installationId);
	}

	@Test
	public void backLeavesTheTitleButIsEatenInPlay() {
		launch(BallActivity.class);
		startGame();
		back();
		assertFalse(activity.isFinishing());
		assertEquals(GameState.RUNNING, bt.g.gameState);
		close();
		launch(BallActivity.class);
		back();
		assertTrue(activity.isFinishing());
	}

	void back() {
		// Sends both down and up, as a device does, through dispatchKeyEvent rather than
		// onKeyDown.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
