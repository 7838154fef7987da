/*
 * These tests check Vec2f, a float 2D vector. Angles are in degrees, measured counter-clockwise
 * from the x axis, and a zero vector reports an angle of 0. The length setters scale in place and
 * leave a zero vector at zero. A vector also survives a round trip through an Android Parcel.
 */
package com.torbetor.wormholegame.geometry;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Vec2fTest {

	/**
	 * Tolerance for results that go through trigonometry or square roots. The parcel test uses 0
	 * instead, since it expects the values back exactly.
	 */
	private static final float DELTA = 1e-5f;

	private static void assertVec(float x, float y, Vec2f v) {
		assertEquals(x, v.x, DELTA);
		assertEquals(y, v.y, DELTA);
	}

	@Test
	public void setAngMagAndAngleUseDegrees() {
		Vec2f v = new Vec2f();
		v.setAngMag(120.0f, 2.0f);
		// Length 2 at 120 degrees: x = 2 cos 120 = -1, and y = 2 sin 120 = √3, about 1.732.
		assertVec(-1.0f, (float) Math.sqrt(3.0), v);
		assertEquals(120.0f, v.angle(), DELTA);
	}

	@Test
	public void angleOfZeroVectorIsZero() {
		// Both components are negative zero, and the angle must still come out as exactly 0.
		assertEquals(0.0f, new Vec2f(-0.0f, -0.0f).angle(), 0.0f);
	}

	@Test
	public void rotateIsCounterClockwiseInDegrees() {
		Vec2f v = new Vec2f(2, 0);
		v.rotate(90.0f);
		assertVec(0.0f, 2.0f, v);
	}

	@Test
	public void angleBetweenIsHeadingTowardOther() {
		// The heading from (1, 1) to (0, 2) is the difference (-1, 1), which points at 135
		// degrees.
		assertEquals(135.0f, new Vec2f(1, 1).angleBetween(new Vec2f(0, 2)), DELTA);
	}

	@Test
	public void setLengthLeavesZeroVectorZero() {
		Vec2f v = new Vec2f();
		v.setLength(5.0f);
		assertVec(0.0f, 0.0f, v);
	}

	@Test
	public void setLengthNegativeFlipsDirection() {
		Vec2f v = new Vec2f(3, 4);
		v.setLength(-10.0f);
		// (3, 4) has length 5, so a length of -10 scales it by -2 and the direction flips.
		assertVec(-6.0f, -8.0f, v);
	}

	@Test
	public void setMaxLengthClampsLongVector() {
		Vec2f v = new Vec2f(3, 4);
		v.setMaxLength(2.5f);
		// Length 5 is over 2.5, so the vector is scaled by 0.5.
		assertVec(1.5f, 2.0f, v);
	}

	@Test
	public void setMaxLengthKeepsShortVector() {
		Vec2f v = new Vec2f(3, 4);
		v.setMaxLength(10.0f);
		assertVec(3.0f, 4.0f, v);
	}

	@Test
	public void setMinLengthStretchesShortVector() {
		Vec2f v = new Vec2f(0.3f, 0.4f);
		v.setMinLength(1.0f);
		// Length 0.5 is under 1, so the vector is doubled.
		assertVec(0.6f, 0.8f, v);
	}

	@Test
	public void setMinLengthKeepsLongVector() {
		Vec2f v = new Vec2f(3, 4);
		v.setMinLength(1.0f);
		assertVec(3.0f, 4.0f, v);
	}

	@Test
	public void setMinLengthLeavesZeroVectorZero() {
		Vec2f v = new Vec2f();
		v.setMinLength(1.0f);
		assertVec(0.0f, 0.0f, v);
	}

	@Test
	public void parcelRoundTrip() {
		Parcel p = Parcel.obtain();
		new Vec2f(1.5f, -2.25f).writeToParcel(p, 0);
		// Rewinds the parcel so that reading starts at the written floats.
		p.setDataPosition(0);
		Vec2f v = Vec2f.CREATOR.createFromParcel(p);
		p.recycle();
		assertEquals(1.5f, v.x, 0.0f);
		assertEquals(-2.25f, v.y, 0.0f);
	}
}
