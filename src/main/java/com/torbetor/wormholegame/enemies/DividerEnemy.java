/*
 * Drives an enemy that drifts under a random axis-aligned push and, after a random delay, splits
 * into four weaker copies of itself. motiveForce is the hub: it turns the acceleration every 750
 * ms, grows the sprite from half size during the first second, and once the split delay passes it
 * spawns four frozen children one division level lower. Over five seconds it fades the children in
 * and itself out, then hands them to the shared Enemies list and deactivates. Until that hand-off
 * this enemy positions, draws, parcels and restores its children itself.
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

public class DividerEnemy extends BasicEnemy {
	public static final float DIVIDED_COLOR[] = new float[]{0.6667f,0,1,1};
	private static final float ZERO_VECTOR[] = new float[]{0, 0, 0, 1};
	private float mMatrix[] = new float[16];
	private float mPoint[] = new float[4];
	/**
	 * The four children are created together, so code treats a non-null first slot as meaning the
	 * split has begun.
	 */
	private DividerEnemy mChildren[] = new DividerEnemy[4];
	private int mMaxDiv = 0;
	private long mTime;
	private long mDivideTime;

	public static final Parcelable.Creator<DividerEnemy> CREATOR = new Parcelable.Creator<DividerEnemy>() {
        public DividerEnemy createFromParcel(Parcel in) {
            return new DividerEnemy(in);
        }

        public DividerEnemy[] newArray(int size) {
            return new DividerEnemy[size];
        }
     };

    private DividerEnemy(Parcel in) {
    	super(in);
    	mMaxDiv = in.readInt();
    	mTime = in.readLong();
    	mDivideTime = in.readLong();

    	// 1 means the children were already spawned and were written after this flag
    	int childFlag = in.readInt();
    	if (childFlag == 1) {
    		Parcelable[] tmp = in.readParcelableArray(ShotEnemy.class.getClassLoader());
            for (int i = 0; i < tmp.length; i++) {
            	mChildren[i] = (DividerEnemy) tmp[i];
            }
    	}
    }

	public DividerEnemy(Vec2f pos, Enemies enemies,
			boolean fromWormhole, Vortex vortex, Rectangle bounds,
			Explosion explosion, int maxDiv, boolean fromOpponent) {
		super(pos, enemies, fromWormhole, vortex, bounds, explosion,
				fromOpponent);
		mMaxDiv = maxDiv;
		mLife = 4;
		mSize = 0.08f;
		mTime = 0;
		mScale.set(0.5f, 0.5f);
		// Gives a random split moment between 7500 and 12500 ms of total time.
		mDivideTime = (long) (Math.random()*5000) + 7500;
		// Starting the clock at 1000 skips the grow-in branch in motiveForce, which needs
		// mTotalTime below 1000.
		if (fromWormhole)
			mTotalTime = 1000;

		// dir is 0 to 3, so the initial push points at 0, 90, 180 or 270 degrees with magnitude 3.
		int dir = (int) (Math.random()*4);

		mAcceleration.setAngMag(90*dir, 3);
	}

	protected void freeze() {
		mVelocity.set(0, 0);
	}

	protected void setPosition(float x, float y) {
		mPosition.set(x, y);
	}

	protected void setAlpha(float a) {
		mMesh.setAlpha(a);
	}

	@Override
	protected void initalize() {
		super.TYPE = Enemies.EnemyType.DIVIDER;
		super.POINT_VALUE = 125;
		mRGBA = DIVIDED_COLOR;
		mWormholeTime += 1000;
	}

	@Override
	public void onSurfaceCreated() {
		mMesh.setTexture(Sheet.DIVIDER_ENEMY_ID);
		if (mChildren[0] != null) {
			for (DividerEnemy d : mChildren)
				d.onSurfaceCreated();
		}
	}

	@Override
	protected void motiveForce(long eTime) {
		float ratio = eTime / 1000.0f;

		mTime += eTime;

		// Picks a new axis direction every 750 ms; the modulo keeps the overshoot, so 800 ms
		// leaves 50 toward the next turn.
		if (mTime > 750) {
			int dir = (int) (Math.random()*4);

			mAcceleration.setAngMag(90*dir, 5);
			mTime %= 750;
		}
		mVelocity.addScaled(mAcceleration, ratio);

		if (mTotalTime < 1000) {
			// Grows linearly from 0.5 to 1; at 500 ms the scale is 0.5 + 500/2000 = 0.75.
			float size = 0.5f + mTotalTime / 2000.0f;
			mScale.set(size, size);
		} else {
			mScale.set(1, 1);
		}

		// A level of 0 never splits, so the value 2 given by Enemies.newEnemy allows two
		// generations: 1 parent, 4 children, 16 grandchildren.
		if (!mStopped && mMaxDiv > 0 && mTotalTime > mDivideTime) {
			if (mChildren[0] == null) {
				// The children are not updated here, only moved and drawn, so their own timers
				// stay still until they join the Enemies list.
				for (int i = 0; i < 4; i++) {
					mChildren[i] = new DividerEnemy(mPosition, mEnemies, false, mVortex, mBounds, mExplosion, mMaxDiv-1, mFromOpponent);
					mChildren[i].onSurfaceCreated();
					mChildren[i].freeze();
				}
			}
			if (mTotalTime < mDivideTime + 5000) {
				// The cross-fade runs over 5000 ms; 2500 ms after the split moment both alpha
				// values are 0.5.
				float alpha = (mTotalTime - mDivideTime) / 5000.0f;
				for (DividerEnemy d : mChildren) {
					d.setAlpha(alpha);
				}
				setAlpha(1-alpha);
			} else {
				// The children go in through Enemies.add, which also calls their onSurfaceCreated
				// again.
				for (DividerEnemy d: mChildren)
					mEnemies.add(d);
				mActive = false;
			}
		}
	}

	// Places the four children on the diagonals around this enemy
	private void moveChildren() {
		if (mChildren[0] != null) {
            for (int i = 0; i < 4; i++) {
		    	Matrix.setIdentityM(mMatrix, 0);
		    	Matrix.translateM(mMatrix, 0, mPosition.x, mPosition.y, 0);
		    	// Angles of 45, 135, 225 and 315 degrees put each child on a diagonal at distance
		    	// 0.06; for i = 0 that is about (-0.042, 0.042) from this enemy.
		    	Matrix.rotateM(mMatrix, 0, 90*i + 45, 0, 0, 1);
		    	Matrix.translateM(mMatrix, 0, 0, 0.08f*0.75f, 0);

		    	Matrix.multiplyMV(mPoint, 0, mMatrix, 0, ZERO_VECTOR, 0);
		    	mChildren[i].setPosition(mPoint[0], mPoint[1]);
		    	mChildren[i].updateMatrix();
		    }
        }
	}

	@Override
	protected void move(long eTime) {
		super.move(eTime);
	    moveChildren();
	}

	@Override
	public void draw() {
		super.draw();
		if (mChildren[0] != null) {
	        for (DividerEnemy d : mChildren) {
	        	d.draw();
	        }
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(mMaxDiv);
		out.writeLong(mTime);
		out.writeLong(mDivideTime);

		// The flag is written between the timers and the children so that the Parcel constructor
		// can read the same fields in the same order.
		if (mChildren[0] != null) {
			out.writeInt(1);
			out.writeParcelableArray(mChildren, 0);
		} else {
			out.writeInt(0);
		}
	}

	@Override
	public void restore(Enemies enemies, Vortex vortex, Rectangle bounds,
			Explosion explosion) {
		super.restore(enemies, vortex, bounds, explosion);
		if (mChildren[0] != null) {
	        for (DividerEnemy d : mChildren) {
	        	d.restore(enemies, vortex, bounds, explosion);
	        }
		}
	}
}
