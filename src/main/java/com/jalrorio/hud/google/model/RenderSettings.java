package com.jalrorio.hud.google.model;

/**
 * Speed, turn and distance values of the HUD frames. The turn distances start at 0xFFFFF0, the
 * "no distance" value.
 */
public final class RenderSettings {

	public int speed = 0;
	public int turnCode = 0;
	public int turnDistance = 0xFFFFF0;
	public int nextTurnCode = 0;
	public int nextTurnDistance = 0xFFFFF0;
	public int remainDistance = 0;
	public byte callSmsMark = 0;
	public String text = "";
	public int lastStepIndex = 0xFFFFFFFF;
	
	RenderSettings() {} 
	
}
