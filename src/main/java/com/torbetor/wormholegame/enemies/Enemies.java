/*
 * Holds the live enemies of a game and runs them through each frame: update advances every enemy
 * and then drops the inactive ones, draw renders them with the texture program, and the checkHit
 * methods test laser shots and the player ship against them. newEnemy builds an enemy of a given
 * type with the shared vortex, bounds, player and explosion, and onKilled passes kills to the
 * engine and, for shot kills, to the stats. Parcelling writes only the enemy list, each entry
 * tagged with an integer type code. After unparcelling, restore must be called to attach the
 * engine, vortex, bounds, player, explosion and stats again, both here and in each enemy.
 */
package com.torbetor.wormholegame.enemies;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.achievements.GameStats;
import com.torbetor.wormholegame.effects.Explosion;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.game.GameEngine;
import com.torbetor.wormholegame.geometry.Rectangle;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.player.Laser;
import com.torbetor.wormholegame.player.PlayerShip;
import com.torbetor.wormholegame.player.Shot;

import java.util.ArrayList;

public class Enemies implements Parcelable {
	public enum EnemyType
    {
        BASIC,
        FOLLOWER,
        FILLED,
        INNER,
        SHOOTER,
        SHIELDER,
        SPINNER,
        WORM,
        SWARM,
        DIVIDER,
        VANISHER,
        SHIELD_PIECE,
        SHOT,
        BALL,
        WORM_BODY,
        WORMHOLE,
	}
	/**
	 * One shared instance is handed to every enemy that newEnemy creates without a position.
	 */
	private static final Vec2f OFF_SCREEN = new Vec2f(-100, -100);

	private ArrayList<BasicEnemy> mEnemies = new ArrayList<BasicEnemy>();
	private Vortex mVortex;
	private Rectangle mBounds;
	private PlayerShip mPlayer;
	private Explosion mExplosion;
	private GameEngine mEngine;
	private GameStats mStats;

    /**
     * The parcel format depends on these codes, so they must stay the exact inverse of
     * getTypeFromInt; DIVIDER is 10 and VANISHER is 9. Types without a code give -1, which
     * getTypeFromInt turns into null.
     */
    public static int getIntFromType(EnemyType t) {
		switch (t) {
		        case BASIC:
		        	return 0;
		        case FOLLOWER:
		        	return 1;
		        case FILLED:
		        	return 2;
		        case INNER:
		        	return 3;
		        case SHOOTER:
		        	return 4;
		        case SHIELDER:
		        	return 5;
		        case SPINNER:
		        	return 6;
		        case WORM:
		        	return 7;
		        case SWARM:
		        	return 8;
		        case DIVIDER:
		        	return 10;
		        case VANISHER:
		        	return 9;
                default:
		        	return -1;
		}
	}

    public void restore(GameEngine engine, Vortex vortex, Rectangle bounds,
			PlayerShip player, Explosion explosion, GameStats stats) {
		mEngine = engine;
		mVortex = vortex;
		mBounds = bounds;
		mPlayer = player;
		mExplosion = explosion;
		mStats = stats;

		// Each case casts to the concrete class so that the right restore overload is called;
		// follower, filled, inner, shooter and swarm enemies also take the player. Types with no
		// case here are left unrestored.
		for (int i = 0, len = mEnemies.size(); i < len; i++)
		{
			EnemyType t = mEnemies.get(i).TYPE;
			switch (t) {
				case BASIC:
			        mEnemies.get(i).restore(this, mVortex, mBounds, mExplosion);
					break;
				case FOLLOWER:
					((FollowerEnemy)mEnemies.get(i)).restore(this, mVortex, mBounds, mPlayer, mExplosion);
			        break;
				case FILLED:
					((FilledEnemy)mEnemies.get(i)).restore(this, mVortex, mBounds, mPlayer, mExplosion);
					break;
				case INNER:
					((InnerEnemy)mEnemies.get(i)).restore(this, mVortex, mBounds, mPlayer, mExplosion);
					break;
				case SHOOTER:
					((ShooterEnemy)mEnemies.get(i)).restore(this, mVortex, mBounds, mPlayer, mExplosion);
					break;
				case SHIELDER:
					((ShielderEnemy)mEnemies.get(i)).restore(this, mVortex, mBounds, mExplosion);
					break;
				case SPINNER:
					((SpinnerEnemy)mEnemies.get(i)).restore(this, mVortex, mBounds, mExplosion);
					break;
				case WORM:
					((WormEnemy)mEnemies.get(i)).restore(this, mVortex, mBounds, mExplosion);
					break;
				case SWARM:
					((SwarmEnemy)mEnemies.get(i)).restore(this, mVortex, mBounds, mPlayer, mExplosion);
					break;
				case DIVIDER:
					((DividerEnemy)mEnemies.get(i)).restore(this, mVortex, mBounds, mExplosion);
					break;
				case VANISHER:
					((VanisherEnemy)mEnemies.get(i)).restore(this, mVortex, mBounds, mExplosion);
					break;
				default:
					break;
			}
		}
	}

    /**
     * Returns the classes' shared static arrays rather than copies, so a caller that writes into
     * one changes that color for every enemy of the type.
     */
    public static float[] getColor(EnemyType t) {
		switch (t) {
		        case BASIC:
		        	return BasicEnemy.BASIC_COLOR;
		        case FOLLOWER:
		        	return FollowerEnemy.FOLLOWER_COLOR;
		        case FILLED:
		        	return FilledEnemy.FILLED_COLOR;
		        case INNER:
		        	return InnerEnemy.INNER_COLOR;
		        case SHOOTER:
		        	return ShooterEnemy.SHOOTER_COLOR;
		        case SHIELDER:
		        	return ShielderEnemy.SHIELDER_COLOR;
		        case SPINNER:
		        	return SpinnerEnemy.SPINNER_COLOR;
		        case WORM:
		        	return WormEnemy.WORM_COLOR;
		        case SWARM:
		        	return SwarmEnemy.SWARM_COLOR;
		        case DIVIDER:
		        	return DividerEnemy.DIVIDED_COLOR;
		        case VANISHER:
		        	return VanisherEnemy.VANISHER_COLOR;
                default:
		        	return null;
		}
	}

    public static EnemyType getTypeFromInt(int i) {
		switch (i) {
		        case 0:
		        	return EnemyType.BASIC;
		        case 1:
		        	return EnemyType.FOLLOWER;
		        case 2:
		        	return EnemyType.FILLED;
		        case 3:
		        	return EnemyType.INNER;
		        case 4:
		        	return EnemyType.SHOOTER;
		        case 5:
		        	return EnemyType.SHIELDER;
		        case 6:
		        	return EnemyType.SPINNER;
		        case 7:
		        	return EnemyType.WORM;
		        case 8:
		        	return EnemyType.SWARM;
		        case 10:
		        	return EnemyType.DIVIDER;
		        case 9:
		        	return EnemyType.VANISHER;
                default:
                	return null;
		}
	}

    /**
     * Chooses the class loader that readParcelable uses to rebuild an enemy of the decoded type.
     */
    private static ClassLoader getLoaderFromType(EnemyType t) {
		switch (t) {
		        case BASIC:
		        	return BasicEnemy.class.getClassLoader();
		        case FOLLOWER:
		        	return FollowerEnemy.class.getClassLoader();
		        case FILLED:
		        	return FilledEnemy.class.getClassLoader();
		        case INNER:
		        	return InnerEnemy.class.getClassLoader();
		        case SHOOTER:
		        	return ShooterEnemy.class.getClassLoader();
		        case SHIELDER:
		        	return ShielderEnemy.class.getClassLoader();
		        case SPINNER:
		        	return SpinnerEnemy.class.getClassLoader();
		        case WORM:
		        	return WormEnemy.class.getClassLoader();
		        case SWARM:
		        	return SwarmEnemy.class.getClassLoader();
		        case DIVIDER:
		        	return DividerEnemy.class.getClassLoader();
		        case VANISHER:
		        	return VanisherEnemy.class.getClassLoader();
                default:
		        	return null;
		}
	}

	public static final Parcelable.Creator<Enemies> CREATOR = new Parcelable.Creator<Enemies>() {
        public Enemies createFromParcel(Parcel in) {
            return new Enemies(in);
        }

        public Enemies[] newArray(int size) {
            return new Enemies[size];
        }
     };

    /**
     * Reads the count, then for each entry a type code followed by the enemy itself, the same
     * order writeToParcel produces. The collaborator fields stay null until restore is called.
     */
    private Enemies(Parcel in) {
    	int size = in.readInt();
    	EnemyType t;
    	for (int i = 0; i < size; i++) {
    		t = getTypeFromInt(in.readInt());
		    mEnemies.add((BasicEnemy) in.readParcelable(getLoaderFromType(t)));
    	}
    }

	public Enemies(GameEngine engine, Vortex vortex, Rectangle bounds,
			PlayerShip player, Explosion exposion, GameStats stats) {
		mEngine = engine;
		mVortex = vortex;
		mBounds = bounds;
		mPlayer = player;
		mExplosion = exposion;
		mStats = stats;
	}

	/**
	 * Also calls onSurfaceCreated, so enemies added mid-game, such as DividerEnemy children, get
	 * their texture set up.
	 */
	public void add(BasicEnemy e) {
        mEnemies.add(e);
		e.onSurfaceCreated();
	}

	public BasicEnemy newEnemy(EnemyType type, Vec2f pos, boolean fromWormhole, boolean fromOpponent) {
		BasicEnemy e = null;

		// A null position places the enemy at (-100, -100).
		if (pos == null)
			pos = OFF_SCREEN;

		switch (type) {
		case BASIC:
	        e = new BasicEnemy(pos, this, fromWormhole, mVortex, mBounds, mExplosion, fromOpponent);
			break;
		case FOLLOWER:
	        e = new FollowerEnemy(pos, this, fromWormhole, mVortex, mBounds, mPlayer, mExplosion, fromOpponent);
	        break;
		case FILLED:
	        e = new FilledEnemy(pos, this, fromWormhole, mVortex, mBounds, mPlayer, mExplosion, fromOpponent);
			break;
		case SHOOTER:
	        e = new ShooterEnemy(pos, this, fromWormhole, mVortex, mBounds, mPlayer, mExplosion, fromOpponent);
			break;
		case SHIELDER:
	        e = new ShielderEnemy(pos, this, fromWormhole, mVortex, mBounds, mExplosion, fromOpponent);
			break;
		case SPINNER:
	        e = new SpinnerEnemy(pos, this, fromWormhole, mVortex, mBounds, mExplosion, fromOpponent);
			break;
		case WORM:
	        e = new WormEnemy(pos, this, fromWormhole, mVortex, mBounds, mExplosion, fromOpponent);
			break;
		case SWARM:
	        e = new SwarmEnemy(pos, this, fromWormhole, mVortex, mBounds, mPlayer, mExplosion, fromOpponent);
			break;
		case DIVIDER:
	        // Dividers start at division level 2; see DividerEnemy.motiveForce.
	        e = new DividerEnemy(pos, this, fromWormhole, mVortex, mBounds, mExplosion, 2, fromOpponent);
			break;
		case VANISHER:
	        e = new VanisherEnemy(pos, this, fromWormhole, mVortex, mBounds, mExplosion, fromOpponent);
			break;
        // Types without a case here return null before onSurfaceCreated is reached.
        default:
    		return null;
		}
        e.onSurfaceCreated();
        return e;
	}

	public void add(EnemyType type, Vec2f pos, boolean fromWormhole, boolean fromOpponent) {
        mEnemies.add(newEnemy(type, pos, fromWormhole, fromOpponent));
	}

	public void onSurfaceCreated() {
		for (BasicEnemy e : mEnemies) {
			e.onSurfaceCreated();
		}
	}

	public void reset() {
        mEnemies.clear();
	}

	public int getCount() {
		return mEnemies.size();
	}

	/**
	 * Returns the internal list itself, so changes made through it change this collection.
	 */
	public ArrayList<BasicEnemy> getList() {
        return mEnemies;
	}

	private void purge() {
		// After a removal the next element shifts into slot i, so i and len are both decreased to
		// check that slot again. For [inactive A, B], A is removed, i goes back to 0 and B is
		// checked with len 1.
		for (int i = 0, len = mEnemies.size(); i < len; i++) {
			if (!mEnemies.get(i).mActive) {
				mEnemies.remove(i);
				len--;
				i--;
			}
		}
	}

	public void onKilled(BasicEnemy e, boolean shot) {
		mEngine.onEnemyKilled(e, shot);
		if (shot) {
			mStats.enemyKilled(e.TYPE);
		}
	}

	/**
	 * Calls explode on every enemy and then empties the list at once, without going through purge.
	 */
	public void explodeAll() {
		for (int i = 0, len = mEnemies.size(); i < len; i++) {
			mEnemies.get(i).explode();
        }
		mEnemies.clear();
	}

	public void checkHit(Laser laser)
	{
		Shot[] shots = laser.getShots();
        for (Shot shot : shots) {
            if (shot.mActive)
            {
                // The break means each active shot counts against at most one enemy: the first in
                // list order whose checkHit returns true.
                for (int i = 0, len = mEnemies.size(); i < len; i++)
                {
                    if (mEnemies.get(i).checkHit(shot))
                    {
                    	mStats.bulletsHit++;
                    	mStats.setBulletTime(shot.mTime);
                        break;
                    }
                }
            }
        }
	}

	/**
	 * Each enemy that misses the ship reports its distance to the stats. The first hit stops the
	 * loop and counts as a shield kill if the player is shielded, and finishedProx runs whether or
	 * not a hit happened. Nothing is checked while the ship is dead.
	 */
	public void checkHit(PlayerShip ship, long eTime) {
		if (!ship.isDead()) {
	        for (int i = 0, len = mEnemies.size(); i < len; i++) {
	            if (!mEnemies.get(i).checkHit(ship)) {
	            	mStats.setEnemyProx(mEnemies.get(i).getDistance(), eTime);
	            } else {
	            	if (mPlayer.isShielded())
	            		mStats.killedByShield++;
	            	break;
	            }
	        }
	        mStats.finishedProx(eTime);
		}
	}

	public void update(long eTime) {
		// len is taken before the loop, so enemies added during updates, such as DividerEnemy
		// children handed over in motiveForce, are first updated on the next frame. Inactive
		// enemies are removed only after all updates finish.
		for (int i = 0, len = mEnemies.size(); i < len; i++) {
			mEnemies.get(i).update(eTime);
		}
		purge();
	}

	public void draw()
	{
		GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);
		for (int i = 0, len = mEnemies.size(); i < len; i++) {
			mEnemies.get(i).draw();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Purging first keeps inactive enemies out of the saved state.
		purge();
		int size = mEnemies.size();
		out.writeInt(size);
        for (int i = 0; i < size; i++) {
        	// Each entry is a type code followed by the enemy, the pair the Parcel constructor
        	// reads back.
        	out.writeInt(getIntFromType(mEnemies.get(i).TYPE));
            out.writeParcelable(mEnemies.get(i), 0);
        }
	}
}
