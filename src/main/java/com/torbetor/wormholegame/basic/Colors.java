/*
 * RGBA colour constants, each a four-float array with components from 0 to 1 and alpha 1, such as
 * the black used for the stats backdrop mesh; every caller shares the same array reference.
 */
package com.torbetor.wormholegame.basic;

public class Colors {
	public static final float[] WHITE = { 1.0f, 1.0f, 1.0f, 1.0f };
	public static final float[] GREY = { 0.5f, 0.5f, 0.5f, 1.0f };
	public static final float[] DARK_GREY = { 0.35f, 0.35f, 0.35f, 1.0f };
	public static final float[] BLACK = { 0.0f, 0.0f, 0.0f, 1.0f };
	public static final float[] YELLOW = { 1.0f, 1.0f, 0.0f, 1.0f };
	public static final float[] GREEN = { 0.0f, 1.0f, 0.0f, 1.0f };
	public static final float[] DARK_GREEN =  {0.0f, 0.5f, 0.0f, 1.0f };
	public static final float[] RED = { 1.0f, 0.0f, 0.0f, 1.0f };
	public static final float[] BLUE = { 0.0f, 0.0f, 1.0f, 1.0f };
	public static final float[] ORANGE = { 1.0f, 0.5f, 0.0f, 1.0f };
	public static final float[] PINK = {1.0f, 0.0f, 1.0f, 1.0f};
	public static final float[] TURQUOISE = {0.0f, 1.0f, 1.0f, 1.0f};
	/**
	 * PURPLE mixes half red with full blue, and LIME half red with full green.
	 */
	public static final float[] PURPLE = {0.5f, 0.0f, 1.0f, 1.0f};
	public static final float[] LIME = {.5f, 1.0f, 0.0f, 1.0f};
}
