package com.jalrorio.hud.google.model;

/**
 * Drawing bounds and text style. Max values start at 0xFFFFF0, so nothing is clipped by default.
 */
public final class RenderSettings {

	public int minX = 0;
	public int minY = 0;
	public int maxX = 0xFFFFF0;
	public int padY = 0;
	public int maxY = 0xFFFFF0;
	public int padX = 0;
	public byte alignment = 0;
	public String text = "";
	public int color = 0xFFFFFFFF;
	
	RenderSettings() {} 
	
}
