package com.zenmevia.game;

import android.graphics.Bitmap;

/**
 * The picture a Sprite shows. The game draws one frame of each template.
 */
public class SpriteTemplate {

	Bitmap bitmap;

	public SpriteTemplate(int frames) {
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
