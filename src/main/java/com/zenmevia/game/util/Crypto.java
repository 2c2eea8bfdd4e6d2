/*
 * Declares an empty class with no fields or methods.
 */
package com.zenmevia.game.util;

public class Crypto {
}
