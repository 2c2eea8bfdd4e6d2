/*
 * Runs picture flavours against lists and PNG files in a temporary folder, reached through file:
 * URLs. play() puts the flavour and URLs in static fields before launch, because the activity is
 * built by the test framework. which() tells pictures apart by comparing the description of a
 * bitmap scaled to the 320 x 470 view with each file's byte length. The tests cover random picks
 * within a level, list order, a second server and no server at all.
 */
package com.zenmevia.ballzzcore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.zenmevia.game.GameState;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PictureTest extends GamePlay {

	/** A picture flavour's app: it names its flavour and image servers. */
	public static class PictureActivity extends GameActivity {
		/**
		 * Static because the test framework creates the activity itself; play() fills them before
		 * each launch.
		 */
		static int flavor;
		static String[] urls;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			gameType = 1;
			gameFlavor = flavor;
			// Set before super.onCreate, so the image loader gets these URLs.
			imageUrlList = urls;
			super.onCreate(savedInstanceState);
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Writes pictures p0.png, p1.png, ... of different sizes and a list; returns its URL. */
	String server(String list, int pictures) throws Exception {
		for (int i = 0; i < pictures; i++) {
			// Sizes 1, 31, 61 and so on make the files differ, and which() tells them apart by
			// byte length.
			int size = 1 + i * 30;
			BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
			for (int p = 0; p < size * size; p++) image.setRGB(p % size, p / size, p * 7919);
			ImageIO.write(image, "png", new File(folder.getRoot(), "p" + i + ".png"));
		}
		File file = folder.newFile();
		Files.write(file.toPath(), list.getBytes("UTF-8"));
		// The list sits in the same folder, so relative names such as p0.png resolve next to it.
		return file.toURI().toString();
	}

	/** Which picture the game's bitmap is, scaled to the view; -1 for none. */
	int which(Bitmap b) {
		for (int i = 0; b != null && new File(folder.getRoot(), "p" + i + ".png").exists(); i++) {
			long bytes = new File(folder.getRoot(), "p" + i + ".png").length();
			if (shadowOf(b).getDescription().equals("Bitmap for " + bytes + " bytes scaled to 320 x 470 with filter true")) return i;
		}
		return -1;
	}

	void play(int flavor, String... urls) {
		PictureActivity.flavor = flavor;
		PictureActivity.urls = urls;
		launch(PictureActivity.class);
	}

	@Test
	public void picturesAreLoadedRevealedAndFadedIn() throws Exception {
		// Three pictures are of level 1 and one of level 2; the last line has no contributor.
		play(GameFlavor.SEXY_WOMEN, server("1 p0.png Anna\n1 p1.png Ben Smith\n2 p2.png Cleo\n1 p3.png\n", 4));
		assertTrue(shown(R.id.btnUpgrade) && shown(R.id.txtContributor));
		assertFalse(shown(R.id.cbHiQuality));
		startGame();
		until("two pictures are loaded", () -> !bt.il.loading && bt.bgBuffer != null);
		// three pictures are of level 1, taken at random; p2 is of image level 2
		int first = which(bt.bgImage), second = which(bt.bgBuffer);
		assertTrue(first != second && first != 2 && second != 2 && first >= 0 && second >= 0);
		assertTrue(surface.drew("loading image list from server 1"));
		claimLevel();
		until("the picture fades in", () -> bt.imageFader.faded());
		assertSame(bt.bgImage, bt.bmp);
		until("the last picture of the level is loaded", () -> !bt.il.loading);
		// The level 1 indexes 0, 1 and 3 sum to 4, so the third is 4 - first - second, e.g. first
		// 3 and second 0 leave 1.
		assertEquals(0 + 1 + 3 - first - second, which(bt.bgBuffer2));
		until("the bonus is counted", () -> view.txtTapToContinue.active);
		tap(view.txtTapToContinue);
		// Continuing turns the buffered second picture into the shown one.
		assertEquals(second, which(bt.bgImage));
	}

	@Test
	public void beerTakesTheListInOrderAndGameOverStartsItAgain() throws Exception {
		play(GameFlavor.BEER, server("3 p0.png\n1 p1.png\n5 p2.png\n", 3));
		startGame();
		until("two pictures are loaded", () -> !bt.il.loading && bt.bgBuffer != null);
		assertEquals(0, which(bt.bgImage));
		// BEER takes pictures in file order whatever their levels, and after gameOver it starts
		// again at p0.
		assertEquals(1, which(bt.bgBuffer));
		hold();
		bt.gameOver();
		release();
		until("the first picture is loaded again", () -> !bt.il.loading && bt.bgBuffer != null);
		assertEquals(0, which(bt.bgBuffer));
	}

	@Test
	public void theNextServerIsTriedWhenOneDoesNotAnswer() throws Exception {
		// The first URL names no file, so the loader goes on to server 2.
		String missing = new File(folder.getRoot(), "missing.txt").toURI().toString();
		play(GameFlavor.SEXY_MEN, missing, server("1 p0.png\n", 1));
		startGame();
		until("the picture is loaded", () -> which(bt.bgImage) == 0);
		assertTrue(surface.drew("loading image list from server 1") && surface.drew("loading image list from server 2"));
	}

	@Test
	public void withNoServerTheGameGoesOnLoading() throws Exception {
		String missing = new File(folder.getRoot(), "missing.txt").toURI().toString();
		play(GameFlavor.SEXY_MEN, missing, missing);
		startGame();
		until("both servers are tried", () -> surface.drew("loading image list from server 2") && !bt.il.loading);
		assertNull(bt.bgImage);
		// With no list, the loading bitmap stays shown and play continues.
		assertSame(bt.bgLoading, bt.bmp);
		assertEquals(GameState.RUNNING, bt.g.gameState);
	}
}
