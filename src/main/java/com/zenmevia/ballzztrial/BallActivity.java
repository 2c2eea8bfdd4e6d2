/*
 * Trial launcher: sets type, flavor and test mode before super.onCreate copies them into the
 * BallThread.
 */
package com.zenmevia.ballzztrial;

import android.os.Bundle;

import com.zenmevia.ballzzcore.GameActivity;
import com.zenmevia.ballzzcore.GameFlavor;

public class BallActivity extends GameActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		gameType = 1;
		gameFlavor = GameFlavor.ORIGINAL;
		testMode = BuildConfig.DEBUG;
		super.onCreate(savedInstanceState);
	}
}
