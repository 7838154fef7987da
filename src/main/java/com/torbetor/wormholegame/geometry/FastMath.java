package com.torbetor.wormholegame.geometry;

/**
 * Table based replacements for Math functions that are fast but less precise.
 * Negative inputs to cos and dcos are mirrored and larger inputs are wrapped
 * into one period; acos and dacos expect values in [-1,1].
 *
 */
public class FastMath {

	private static final int SAMPLES = 3600;
	private static final float TWO_PI = (float) (Math.PI * 2);
	/**
	 * Table steps per radian: 3600 / 6.283 is about 573, so each step is about 0.1 degree.
	 */
	private static final float RAD_RATIO = SAMPLES / TWO_PI;
	private static final float DEG_RATIO = SAMPLES / 360.0f;
	private static final float ACOS_RATIO = SAMPLES / 2.0f;
	private static final float RAD_TO_COS = (float) -(Math.PI / 2.0d);
	private static final float DEG_TO_COS = -90.0f;
	private static final float[] mCosPoints = new float[SAMPLES];
	/**
	 * One extra entry so that an input of exactly 1 maps to index SAMPLES and stays in range.
	 */
	private static final float[] maCosPoints = new float[SAMPLES + 1];
	private static final float[] maCosPointsDeg = new float[SAMPLES + 1];

	static {
		for (int i = 0; i < SAMPLES; i++) {
			mCosPoints[i] = (float) Math.cos((Math.PI * 2.0 * i) / SAMPLES);
			maCosPoints[i] = (float) Math.acos((2.0 * i) / SAMPLES - 1.0);
			maCosPointsDeg[i] = (float) Math.toDegrees(maCosPoints[i]);
		}
		maCosPoints[SAMPLES] = (float) Math.acos(1.0);
		maCosPointsDeg[SAMPLES] = (float) Math.toDegrees(maCosPoints[SAMPLES]);
	}

	private FastMath() {
		// static class
	}

	public static float cos(float rad) {
		// Cosine is even, so the sign can be dropped before wrapping into one period.
		rad = rad < 0 ? -rad : rad;
		rad = rad % TWO_PI;
		// Truncates toward zero, so the result is the sample at or below the angle; 1.0 rad gives
		// index 572.
		int idx = (int) (rad * RAD_RATIO);
		return mCosPoints[idx];
	}

	public static float sin(float rad) {
		// sin(x) = cos(x - pi/2), which reuses the cosine table.
		return cos(RAD_TO_COS + rad);
	}

	public static float dcos(float deg) {
		deg = deg < 0 ? -deg : deg;
		// The argument is in degrees; it wraps at 360.
		deg = deg % 360.0f;
		int idx = (int) (deg * DEG_RATIO);
		return mCosPoints[idx];
	}

	public static float dsin(float deg) {
		return dcos(DEG_TO_COS + deg);
	}

	public static float acos(float val) {
		// Maps [-1,1] onto [0,SAMPLES]: -1 gives 0, 0 gives 1800, 1 gives 3600.
		int idx = (int) ((val + 1) * ACOS_RATIO);
		return maCosPoints[idx];
	}

	public static float dacos(float val) {
		int idx = (int) ((val + 1) * ACOS_RATIO);
		return maCosPointsDeg[idx];
	}
}
