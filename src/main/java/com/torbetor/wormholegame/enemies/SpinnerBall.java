/*
 * Models a one-life, zero-point ball whose position is driven from outside. Move and keepInside
 * are empty, so it never moves or confines itself, and setPosition works only while the ball is
 * active. Collisions leave the ball's own life untouched here. A hitting shot is stopped and an
 * explosion set at the shot's centre, and a hitting ship is told it struck a BALL enemy. Parcel
 * and restore add nothing beyond the base.
 */
package com.torbetor.wormholegame.enemies;

import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.effects.Explosion;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.geometry.Rectangle;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.player.PlayerShip;
import com.torbetor.wormholegame.player.Shot;

public class SpinnerBall extends BasicEnemy {
	public static final float[] BALL_COLOR = {0.518f, 1.0f, 0.0f, 1.0f};
	public static final Parcelable.Creator<SpinnerBall> CREATOR = new Parcelable.Creator<SpinnerBall>() {
		@Override
		public SpinnerBall createFromParcel(Parcel in) {
			return new SpinnerBall(in);
		}
		@Override
		public SpinnerBall[] newArray(int size) {
			return new SpinnerBall[size];
		}
	};
	
	public SpinnerBall(Vec2f pos, Enemies enemies, boolean fromWormhole, 
							Vortex vortex, Rectangle bounds, Explosion explosion, 
							boolean fromOpponent) {
		super(pos, enemies, fromWormhole, vortex, bounds, explosion, fromOpponent);
		mLife = 1;
		mSize = 0.02f;
	}
	
	@Override
	protected void initalize() {
		TYPE = Enemies.EnemyType.BALL;
		POINT_VALUE = 0;
		mRGBA = BALL_COLOR;
	}
	
	@Override
	public void onSurfaceCreated() {
		mMesh.setTexture(Sheet.SPINNER_BALL_ID);
	}
	
	/**
	 * Ignored while inactive, so a deactivated ball keeps its last position.
	 */
	public void setPosition(float x, float y) {
		if (mActive)
			mPosition.set(x, y);
	}
	
	@Override
	public void animate(long eTime) {
		if (mActive) {
			mMesh.setAlpha(1.0f);
			updateMatrix();
			Matrix.scaleM(mMMatrix, 0, mFixedScale.x, mFixedScale.y, 1.0f);
			mMesh.multiplyAlpha(mFixedAlpha);
		}
	}

	@Override
	protected void move(long eTime) {
	}

	@Override
	protected void keepInside() {
	}
	
	@Override
	public boolean checkHit(Shot shot) {
		if (mActive && hasCollided(shot)) {
			shot.stop();
			mExplosion.set(shot.getCenter(), mRGBA, false);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean checkHit(PlayerShip ship) {
		// Passes its own explosion effect to the ship along with the BALL type.
		if (mActive && hasCollided(ship)) {
			ship.hitEnemy(TYPE, mExplosion);
			return true;
		}
		return false;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
	}
	
	private SpinnerBall(Parcel in) {
		super(in);
	}
	
	@Override
	public void restore(Enemies enemies, Vortex vortex, Rectangle bounds, Explosion explosion) {
		super.restore(enemies, vortex, bounds, explosion);
	}
}
