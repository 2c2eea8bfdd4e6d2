/*
 * Host hooks: post a Runnable, set background, load purchase info.
 */
package com.zenmevia.ballzzcore;

public interface PostHandler {

	public void post(Runnable runnable);
	
	public void setBg();

	public void loadPurchaseInfo();
}
