package com.torbetor.wormholegame.enemies;

import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.effects.Explosion;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.geometry.Circle;
import com.torbetor.wormholegame.geometry.Rectangle;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.Sheet;

/**
 * Shield segment whose position and angle are set from outside through setPositionAngle
 * instead of moving on its own. Collisions are checked against two points along the piece.
 */
public class ShieldPiece extends BasicEnemy {
	public static final float[] SHIELD_COLOR = new float[]
			{0.0F, 0.5F, 1.0F, 1.0F};
	private float[] mMatrix = new float[16];
	private float[] mCenters = new float[8];
	private static final float[] ZERO_VECTOR = new float[] {0.0F, 0.0F, 0.0F, 1.0F};

	public static final Parcelable.Creator<ShieldPiece> CREATOR = new Parcelable.Creator<ShieldPiece>() {

		@Override
		public ShieldPiece createFromParcel(Parcel in) {
			return new ShieldPiece(in);
		}

		@Override
		public ShieldPiece[] newArray(int size) {
			return new ShieldPiece[size];
		}

	};

	private ShieldPiece(Parcel in) {
		super(in);
	}

	/**
	 * Constructs a ShieldPiece.
	 * @param pos The starting position for this piece.
	 * @param enemies The Enemies object that will contain this piece.
	 * @param fromWormhole If this enemy is appearing with the Wormhole effect.
	 * @param vortex Reference to the Vortex object.
	 * @param bounds The bounds of the field, passed into superclass constructor.
	 * @param explosion Reference to the Explosion effect.
	 */
	public ShieldPiece(Vec2f pos, Enemies enemies, boolean fromWormhole, Vortex vortex,
			Rectangle bounds, Explosion explosion, boolean fromOpponent) {
		super(pos, enemies, fromWormhole, vortex, bounds, explosion, fromOpponent);
		mLife = 10;
		mSize = 0.02F;
	}

	@Override
	protected void initalize() {
		TYPE = Enemies.EnemyType.SHIELD_PIECE;
		POINT_VALUE = 0;
		mRGBA = ShieldPiece.SHIELD_COLOR;
	}

	public void onSurfaceCreated() {
		mMesh.setTexture(Sheet.SHIELD_PART_ID);
	}

	/**
	 * Called from outside each frame; it is ignored once the piece is inactive.
	 */
	public void setPositionAngle(float x, float y, float angle) {
		if (mActive) {
			mPosition.set(x, y);
			// The drawn mesh is rotated 45 degrees less than the piece's angle.
			mAngle = angle - 45.0F;
			Matrix.setIdentityM(mMatrix, 0);
			Matrix.translateM(mMatrix, 0, x, y, 0.0F);
			Matrix.rotateM(mMatrix, 0, angle, 0.0F, 0.0F, 1.0F);
			// Computes two collision points: one mSize/2 forward along the rotated axis, and one
			// mSize/2 back. The second translate of -mSize is relative to the first.
			Matrix.translateM(mMatrix, 0, mSize / 2, 0.0F, 0.0F);
			// Multiplying by the origin (w=1) yields the translated position. Entries 0–1 and 4–5
			// hold the x,y of the two points.
			Matrix.multiplyMV(mCenters, 0, mMatrix, 0, ZERO_VECTOR, 0);
			Matrix.translateM(mMatrix, 0, -mSize, 0.0F, 0.0F);
			Matrix.multiplyMV(mCenters, 4, mMatrix, 0, ZERO_VECTOR, 0);
		}
	}

	public void animate(long eTime) {
		if (mActive) {
			mMesh.setAlpha(1.0F);
			updateMatrix();
			// The scale comes only from mFixedScale, without the per-frame motion used by other
			// enemies.
			Matrix.scaleM(mMMatrix, 0, mFixedScale.x, mFixedScale.y, 1.0F);
			mMesh.multiplyAlpha(mFixedAlpha);
		}
	}

	// Position is set from outside, so no movement or keeping inside the bounds.
	protected void move(long eTime) {}

	protected void keepInside() {}

	protected boolean hasCollided(Circle c) {
		Vec2f point = c.getCenter();
		// A hit is an overlap with either point, each treated as a circle of radius mSize/2. Until
		// setPositionAngle first runs, both points are at the origin.
		float size = c.getRadius() + mSize / 2.0F;
		return (point.distance(mCenters[0], mCenters[1]) < size) ||
				(point.distance(mCenters[4], mCenters[5]) < size);
	}

	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
	}

	public void restore(Enemies enemies, Vortex vortex, Rectangle bounds, Explosion explosion) {
		super.restore(enemies, vortex, bounds, explosion);
	}
}
