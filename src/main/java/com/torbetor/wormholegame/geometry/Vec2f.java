/*
 * Holds a point or direction in two public floats that most methods change in place without
 * returning anything, so a caller that needs the old value must copy it first. Lengths and
 * distances share the static length helpers, and angle readings share one private atan2 helper,
 * which setAngMag and rotate invert with cos and sin. Parceling writes x then y, and CREATOR reads
 * them back in that order.
 */
package com.torbetor.wormholegame.geometry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mutable 2D float vector. All angles are in degrees, counter-clockwise from +x.
 */
public class Vec2f implements Parcelable {

	public float x, y;

	public Vec2f() {
	}

	public Vec2f(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void set(Vec2f v) {
		x = v.x;
		y = v.y;
	}

	public void add(Vec2f v) {
		x += v.x;
		y += v.y;
	}

	public void addScaled(Vec2f v, float s) {
		x += v.x * s;
		y += v.y * s;
	}

	public void scale(float s) {
		x *= s;
		y *= s;
	}

	public float length() {
		return length(x, y);
	}

	public float lengthSq() {
		return x * x + y * y;
	}

	public static float length(float x, float y) {
		return (float) Math.sqrt(x * x + y * y);
	}

	public static float lengthSq(float x, float y) {
		return x * x + y * y;
	}

	public float distance(Vec2f v) {
		return length(v.x - x, v.y - y);
	}

	public float distance(float x, float y) {
		return length(x - this.x, y - this.y);
	}

	public static float distance(Vec2f a, Vec2f b) {
		return length(b.x - a.x, b.y - a.y);
	}

	public float angle() {
		return angle(x, y);
	}

	/**
	 * Heading from this point toward v.
	 */
	public float angleBetween(Vec2f v) {
		// The difference v minus this is measured, so going from (1, 1) toward (1, 3) gives the
		// difference (0, 2) and the angle 90.
		return angle(v.x - x, v.y - y);
	}

	private static float angle(float x, float y) {
		// Checked explicitly since atan2 of signed zeros can give +-180.
		if (x == 0.0f && y == 0.0f) return 0.0f;
		// Results run from -180 to 180, so (0, -1) gives -90, not 270.
		return (float) Math.toDegrees(Math.atan2(y, x));
	}

	public void setAngMag(float degrees, float magnitude) {
		final double rad = Math.toRadians(degrees);
		x = (float) (magnitude * Math.cos(rad));
		y = (float) (magnitude * Math.sin(rad));
	}

	public void rotate(float degrees) {
		final double rad = Math.toRadians(degrees);
		final double c = Math.cos(rad);
		final double s = Math.sin(rad);
		// The new x waits in nx because the y line still needs the old x; rotating (1, 0) by 90
		// gives about (0, 1).
		final float nx = (float) (x * c - y * s);
		y = (float) (x * s + y * c);
		x = nx;
	}

	/**
	 * A negative length points the vector the other way. A zero vector is left unchanged.
	 */
	public void setLength(float l) {
		final float len = length();
		// Without this return, l / 0 would turn both parts into NaN.
		if (len == 0.0f) return;
		scale(l / len);
	}

	public void setMaxLength(float max) {
		final float lenSq = lengthSq();
		// Squares are compared so that no root is taken while the vector is under the limit; (3,
		// 4) with max 2 is scaled by 2 / 5 to (1.2, 1.6).
		if (lenSq > max * max) {
			scale(max / (float) Math.sqrt(lenSq));
		}
	}

	public void setMinLength(float min) {
		final float lenSq = lengthSq();
		// The zero vector is skipped because it has no direction; (0.3, 0.4) with min 1 is scaled
		// by 2 to (0.6, 0.8).
		if (lenSq > 0.0f && lenSq < min * min) {
			scale(min / (float) Math.sqrt(lenSq));
		}
	}

	public boolean equals(float x, float y) {
		return this.x == x && this.y == y;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(x);
		dest.writeFloat(y);
	}

	public static final Parcelable.Creator<Vec2f> CREATOR = new Parcelable.Creator<Vec2f>() {
		@Override
		public Vec2f createFromParcel(Parcel in) {
			final float x = in.readFloat();
			final float y = in.readFloat();
			return new Vec2f(x, y);
		}

		@Override
		public Vec2f[] newArray(int size) {
			return new Vec2f[size];
		}
	};
}
