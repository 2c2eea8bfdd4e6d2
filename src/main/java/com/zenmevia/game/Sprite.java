/*
 * Keeps the template a sprite shows; getForeground needs setForeground called first.
 */
package com.zenmevia.game;

import android.graphics.Bitmap;

public class Sprite {

	private SpriteTemplate foreground;

	public Sprite(GameThread thread) {
	}

	public void setForeground(SpriteTemplate template) {
		foreground = template;
	}

	public Bitmap getForeground() {
		return foreground.bitmap;
	}
}
