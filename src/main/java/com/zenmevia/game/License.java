package com.zenmevia.game;

/**
 * Licence status codes for GameThread.licenseStatus. The project checks no licence, so the
 * status stays NOT_LICENSED.
 */
public class License {

	public static int NOT_LICENSED = 1;

}
