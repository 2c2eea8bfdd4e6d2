package com.zenmevia.game;

import android.graphics.Bitmap;

/**
 * What an ImageLoader tells its game and asks of it.
 */
public interface ImageLoaderConnection {

	public void setImageLoaderTryingServer(int serverNumber);

	public void setImageListLoadError();

	public void setImageLoaded(Bitmap b);

	public void setImageContributor(String contributor);

	public int getWidth();

	public int getHeight();

	public String[] getImageUrlList();
}
