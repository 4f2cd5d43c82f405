package com.jalrorio.hud.google.model;

/**
 * Screen position in whole pixels.
 */
public final class PixelPoint {

	public int   column;
	public int   row;
	
}
