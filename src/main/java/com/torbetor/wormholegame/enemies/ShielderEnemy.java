/*
 * Builds an enemy from a core plus six ShieldPiece enemies held on a ring around it. Each frame
 * the core steers and spins itself in motiveForce, and move then places every piece from the
 * core's new position and angle. Update, animate, draw, scaling, alpha, explode and restore all
 * act on the core first and then on each piece. Hit tests ask the pieces first, so the ring
 * screens the core. The parcel carries the pieces array and the direction timer after the base
 * state.
 */
package com.torbetor.wormholegame.enemies;

import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.effects.Explosion;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.geometry.FastMath;
import com.torbetor.wormholegame.geometry.Rectangle;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.player.PlayerShip;
import com.torbetor.wormholegame.player.Shot;

public class ShielderEnemy extends BasicEnemy {
	public static final float[] SHIELDER_COLOR = {1.0f, 0.0f, 0.0f, 1.0f};
	public static final Parcelable.Creator<ShielderEnemy> CREATOR = new Parcelable.Creator<ShielderEnemy>() {
		@Override
		public ShielderEnemy createFromParcel(Parcel in) {
			return new ShielderEnemy(in);
		}
		@Override
		public ShielderEnemy[] newArray(int size) {
			return new ShielderEnemy[size];
		}
	};
	
	private static final float[] ZERO_VECTOR = {0.0f, 0.0f, 0.0f, 1.0f};
	/**
	 * Six slots, one piece every 60 degrees; the constructor and moveShield hard-code 6, so those
	 * counts must change together with this length.
	 */
	private ShieldPiece[] mShield = new ShieldPiece[6];
	private float[] mMatrix = new float[16];
	private float[] mPoint = new float[4];
	/**
	 * Milliseconds since the last change of acceleration direction.
	 */
	private long mTime = 0;

	public ShielderEnemy(Vec2f pos, Enemies enemies, boolean fromWormhole, 
						 Vortex vortex, Rectangle bounds, Explosion explosion, boolean fromOpponent) {
		super(pos, enemies, fromWormhole, vortex, bounds, explosion, fromOpponent);
		for (int i = 0; i < 6; ++i) {
			mShield[i] = new ShieldPiece(pos, enemies, fromWormhole, vortex, bounds, explosion, fromOpponent);
		}
		// Set after super(), so these values replace any the base constructor assigned.
		mLife = 5;
		mSize = 0.07f;
	}

	@Override
	protected void initalize() {
		TYPE = Enemies.EnemyType.SHIELDER;
		POINT_VALUE = 500;
		mRGBA = SHIELDER_COLOR;
	}
	
	@Override
	public void onSurfaceCreated() {
		mMesh.setTexture(Sheet.SHIELD_CORE_ID);
		for (ShieldPiece p : mShield)
			p.onSurfaceCreated();
	}

	@Override
	public void explode() {
		super.explode();
		for (ShieldPiece p : mShield)
			p.explode();
	}

	@Override
	public boolean checkHit(Shot shot) {
		// Returns on the first piece that reports a hit, so the core is tested only when no piece
		// catches the shot.
		for (ShieldPiece p : mShield)
			if (p.checkHit(shot)) return true;
		return super.checkHit(shot);
	}

	@Override
	public boolean checkHit(PlayerShip ship) {
		for (ShieldPiece p : mShield)
			if (p.checkHit(ship)) return true;
		return super.checkHit(ship);
	}

	@Override
	protected void motiveForce(long eTime) {
		float ratio = eTime / 1000.0f;
		mTime += eTime;
		
		// Once more than 1500 ms have built up, one of six directions (0, 60 … 300 degrees) is
		// picked at magnitude 2. The modulo keeps the overshoot, for example 1520 becomes 20, so
		// the next switch comes on time.
		if (mTime > 1500L) {
			int dir = (int)(Math.random() * 6);
			mAcceleration.setAngMag(60.0f * dir, 2.0f);
			mTime %= 1500L;
		}
		// One full turn every 2000 ms of total time, for example 500 ms gives 90 degrees; the
		// value is not wrapped to 360.
		mAngle = mTotalTime / 2000.0f * 360.0f;
		mVelocity.addScaled(mAcceleration, ratio);
		
		// Alpha swings about 0.8 by ±0.2 times dcos of an angle that completes 360 every 1500 ms.
		mMesh.setAlpha(0.8f + FastMath.dcos(
				mTotalTime / 1500.0f * 360.0f) * 0.2f);
	}
	
	/**
	 * For piece i, the matrix moves to the core, rotates by the core angle plus i*60, then steps
	 * 0.12*mFixedScale.x along local +y. Multiplying the origin by it gives the piece centre. With
	 * mAngle 0 and i 0, the piece sits at the core plus (0, 0.12*scale).
	 */
	private void moveShield() {
		int i;
		float angle;
		for (i = 0; i < 6; ++i) {
			angle = i * 60.0f;
			Matrix.setIdentityM(mMatrix, 0);
			Matrix.translateM(mMatrix, 0, mPosition.x, mPosition.y, 0.0f);
			Matrix.rotateM(mMatrix, 0, mAngle + i * 60.0f, 0.0f, 0.0f, 1.0f);
			Matrix.translateM(mMatrix, 0, 0.0f, 0.12f * mFixedScale.x, 0.0f);
			Matrix.multiplyMV(mPoint, 0, mMatrix, 0, ZERO_VECTOR, 0);
			// Each piece gets the fixed angle i*60 without mAngle, so its own orientation does not
			// follow the core's spin.
			mShield[i].setPositionAngle(mPoint[0], mPoint[1], angle);
		}
	}
	
	@Override
	protected void move(long eTime) {
		// The core moves first so the ring is built around its updated position.
		super.move(eTime);
		moveShield();
	}
	
	@Override
	public void update(long eTime) {
		super.update(eTime);
		for (ShieldPiece p : mShield)
			p.update(eTime);
	}
	
	@Override
	public void setFixedScale(float size) {
		super.setFixedScale(size);
		for (ShieldPiece p : mShield)
			p.setFixedScale(size);
	}
	
	@Override
	public void setFixedAlpha(float alpha) {
		super.setFixedAlpha(alpha);
		for (ShieldPiece p : mShield)
			p.setFixedAlpha(alpha);
	}
	
	@Override
	public void animate(long eTime) {
		super.animate(eTime);
		for (ShieldPiece p : mShield)
			p.animate(eTime);
	}
	
	@Override
	public void draw() {
		super.draw();
		for (ShieldPiece p : mShield) {
			p.draw();
		}
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// The private Parcel constructor reads the pieces and then mTime, so this order must match
		// it.
		out.writeParcelableArray(mShield, 0);
		out.writeLong(mTime);
	}

	private ShielderEnemy(Parcel in) {
		super(in);
		// Entries fill mShield in the order they were written.
		Parcelable[] array = in.readParcelableArray(ShielderEnemy.class.getClassLoader());
		for (int i = 0; i < array.length; ++i)
			mShield[i] = (ShieldPiece)array[i];
		mTime = in.readLong();
	}
	
	@Override
	public void restore(Enemies enemies, Vortex vortex, Rectangle bounds, Explosion explosion) {
		// Passes the same world references to the core and then to every piece.
		super.restore(enemies, vortex, bounds, explosion);
		for (ShieldPiece p : mShield)
			p.restore(enemies, vortex, bounds, explosion);
	}
}
