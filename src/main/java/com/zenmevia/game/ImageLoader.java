package com.zenmevia.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Loads the game's pictures on its own thread. The image list, read from the first answering URL
 * of getImageUrlList(), is plain text with one picture a line: its level, its URL (relative to
 * the list's URL, or whole) and its contributor. file: URLs work as well as http:.
 */
public class ImageLoader extends Thread {

	public volatile boolean loading;
	/** Picks at random among the pictures not shown yet; false takes them in the list's order. */
	public boolean random = true;
	private ImageLoaderConnection connection;
	private volatile boolean running = true;
	private volatile int loadPercentage;
	private ArrayList<String[]> list;
	private HashSet<String[]> shown = new HashSet<String[]>();
	private int[] request;

	public ImageLoader(ImageLoaderConnection connection) {
		this.connection = connection;
	}

	/** Asks for the next picture of one of these levels and returns at once. */
	public synchronized void loadNext(int... levels) {
		loading = true;
		request = levels;
		notify();
	}

	public synchronized void resetList() {
		shown.clear();
	}

	public int getLoadPercentage() {
		return loadPercentage;
	}

	public void terminate() {
		running = false;
		interrupt();
	}

	public void run() {
		while (running) {
			int[] levels;
			try {
				synchronized (this) {
					while (request == null) wait();
					levels = request;
					request = null;
				}
			} catch (InterruptedException e) {
				return;
			}
			try {
				if (list == null) list = loadList();
				if (list == null) {
					loading = false;
					connection.setImageListLoadError();
					continue;
				}
				String[] picture = pick(levels);
				if (picture == null) {
					loading = false;
					continue;
				}
				Bitmap b = download(new URL(picture[1]));
				Bitmap scaled = Bitmap.createScaledBitmap(b, connection.getWidth(), connection.getHeight(), true);
				connection.setImageContributor(picture[2]);
				loading = false;
				connection.setImageLoaded(scaled);
			} catch (Exception e) {
				e.printStackTrace();
				loading = false;
			}
		}
	}

	private ArrayList<String[]> loadList() {
		String[] urls = connection.getImageUrlList();
		for (int i = 0; urls != null && i < urls.length; i++) {
			connection.setImageLoaderTryingServer(i + 1);
			try {
				URL listUrl = new URL(urls[i]);
				ArrayList<String[]> pictures = new ArrayList<String[]>();
				BufferedReader in = new BufferedReader(new InputStreamReader(listUrl.openStream(), "UTF-8"));
				try {
					String line;
					while ((line = in.readLine()) != null) {
						String[] f = line.trim().split("\\s+", 3);
						if (f.length < 2) continue;
						pictures.add(new String[] { f[0], new URL(listUrl, f[1]).toString(), f.length > 2 ? f[2] : "" });
					}
				} finally {
					in.close();
				}
				return pictures;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** A picture of the levels not shown since resetList(), or null when all are. */
	private synchronized String[] pick(int[] levels) {
		ArrayList<String[]> candidates = new ArrayList<String[]>();
		for (String[] p : list) {
			for (int level : levels) {
				if (p[0].equals(String.valueOf(level)) && !shown.contains(p)) candidates.add(p);
			}
		}
		if (candidates.isEmpty()) return null;
		String[] p = candidates.get(random ? (int)(Math.random() * candidates.size()) : 0);
		shown.add(p);
		return p;
	}

	private Bitmap download(URL url) throws Exception {
		loadPercentage = 0;
		URLConnection c = url.openConnection();
		int length = c.getContentLength();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				data.write(buffer, 0, n);
				if (length > 0) loadPercentage = (int)(data.size() * 100L / length);
			}
		} finally {
			in.close();
		}
		loadPercentage = 100;
		byte[] bytes = data.toByteArray();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
