/*
 * Owns the live pickups and links them to the game objects they affect. add places a pickup of the
 * requested type at a random spot in the field, away from the vortex. update tests each pickup
 * against the player, applies the effect of any hit, advances the pickup, then drops inactive
 * ones. An unparcelled instance holds only the pickups, so restore must supply the game references
 * before add or update runs.
 */
package com.torbetor.wormholegame.powerups;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.achievements.GameStats;
import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.effects.Flash;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.enemies.Enemies;
import com.torbetor.wormholegame.game.Field;
import com.torbetor.wormholegame.game.GameEngine;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.player.Laser;
import com.torbetor.wormholegame.player.PlayerShip;

import java.util.ArrayList;

public class PowerUps implements Parcelable, Drawable
{
	public static final Parcelable.Creator<PowerUps> CREATOR = new Parcelable.Creator<PowerUps>()
		{
			public PowerUps createFromParcel(Parcel in)
			{
				return new PowerUps(in);
			}
			
			public PowerUps[] newArray(int size)
			{
				return new PowerUps[size];
			}	
		};
		
	private ArrayList<PowerUp> mPowerUps;
	private PlayerShip mPlayer;
	private Vortex mVortex;
	private Field mField;
	private Enemies mEnemies;
	private Laser mLaser;
	private Flash mFlash;
	private GameEngine mEngine;
	private GameStats mStats;
	/**
	 * Reused scratch vector for the spawn-point search.
	 */
	private Vec2f mTemp;
	
	protected PowerUps(Parcel in)
	{
		mPowerUps =  new ArrayList<PowerUp>();
		mTemp = new Vec2f();
		
		int len = in.readInt();
		for(int i = 0; i < len; ++i)
		{
			// Each entry is a type name followed by the pickup, and the name picks the class
			// loader. An unknown name makes valueOf throw.
			PowerUp.PowerUpType type = PowerUp.PowerUpType.valueOf(in.readString());
			switch(type)
			{
			case EXTRA_LIFE:
				mPowerUps.add((PowerUp) in.readParcelable(ExtraLife.class.getClassLoader()));
				break;
				
			case DOUBLE_SHOT:
				mPowerUps.add((PowerUp) in.readParcelable(DoubleShot.class.getClassLoader()));
				break;
				
			case SPREAD_SHOT:
				mPowerUps.add((PowerUp) in.readParcelable(SpreadShot.class.getClassLoader()));
				break;

			case NUKE:
				mPowerUps.add((PowerUp) in.readParcelable(Nuke.class.getClassLoader()));
				break;

			case SHIELD:
				mPowerUps.add((PowerUp) in.readParcelable(Shield.class.getClassLoader()));
				break;

			case SLOW_MO:
				mPowerUps.add((PowerUp) in.readParcelable(TimeSlow.class.getClassLoader()));
				break;
			}
		}
	}
	
	public PowerUps(PlayerShip player, Vortex vortex, Field field, Enemies enemies, Laser laser, Flash flash, GameEngine engine, GameStats stats)
	{
		mPowerUps = new ArrayList<PowerUp>();
		mPlayer = player;
		mVortex = vortex;
		mField = field;
		mEnemies = enemies;
		mLaser = laser;
		mFlash = flash;
		mEngine = engine;
		mStats = stats;
		mTemp = new Vec2f();
	}
	
	public void reset()
	{
		mPowerUps.clear();
	}
	
	public void onSurfaceCreated()
	{
		for(PowerUp p : mPowerUps)
		{
			p.onSurfaceCreated();
		}
	}
	
	public void setScreenSize(int height, float aspectRatio)
	{
		for(PowerUp p : mPowerUps)
		{
			p.setScreenSize(height, aspectRatio);
		}
	}
	
	public void add(PowerUp.PowerUpType type)
	{
		// The spawn point's x is drawn from (-0.5 to 0.5) * dX. For example, a right bound of 3
		// gives dX = 5 and x in [-2.5, 2.5).
		float dX = mField.getRightBounds() * 2.0f - 1.0f;
		float dY = mField.getUpperBounds() * 2.0f - 1.0f;
		float len;
		
		do
		{
			mTemp.x = (float) ((Math.random() - 0.5) * dX);
			mTemp.y = (float) ((Math.random() - 0.5) * dY);
			len = mTemp.distance(mVortex.getCenter());
		} while (len < 2.0f);
		
		PowerUp p = null;
		switch(type)
		{
		case EXTRA_LIFE:
			p = new ExtraLife(mTemp.x, mTemp.y, mPlayer.getTexture());
			break;
		case DOUBLE_SHOT:
			p = new DoubleShot(mTemp.x, mTemp.y);
			break;
		case SPREAD_SHOT:
			p = new SpreadShot(mTemp.x, mTemp.y);
			break;
		case NUKE:
			p = new Nuke(mTemp.x, mTemp.y);
			break;
		case SHIELD:
			p = new Shield(mTemp.x, mTemp.y);
			break;
		case SLOW_MO:
			p = new TimeSlow(mTemp.x, mTemp.y);
			break;
		}
		// Binds the textures now, because this pickup was created after the surface-wide
		// onSurfaceCreated pass.
		p.onSurfaceCreated();
		mPowerUps.add(p);
		mStats.numPowerUps++;
	}
	
	private void onCollision(PowerUp p)
	{
		// Records the pickup in the stats, then applies its effect to the linked objects according
		// to its type.
		mStats.gotPowerUp(p.getType());
		
		switch(p.getType())
		{
		case EXTRA_LIFE:
			mPlayer.addLife();
			break;
		case DOUBLE_SHOT:
			mLaser.setMode(Laser.LaserModes.DOUBLE);
			break;
		case SPREAD_SHOT:
			mLaser.setMode(Laser.LaserModes.SPREAD);
			break;
		case NUKE:
			mFlash.flash();
			mEnemies.reset();
			break;
		case SHIELD:
			mPlayer.shield();
			break;
		case SLOW_MO:
			mEngine.slowTime();
			break;
		}
	}
	
	private void purge()
	{
		int len = mPowerUps.size();
		for(int i = 0; i < len; ++i)
		{
			if(!mPowerUps.get(i).isActive())
			{
				mPowerUps.remove(i);
				// Stepping the index and length back keeps the element that shifted into slot i
				// from being skipped.
				--i;
				--len;
			}
		}
	}
	
	public void update(long eTime)
	{
		int len = mPowerUps.size();
		for(int i = 0; i < len; ++i)
		{
			PowerUp p = mPowerUps.get(i);
			// Collision is checked before update, so a hit's label animation starts in the same
			// frame.
			if(p.checkCollision(mPlayer))
			{
				onCollision(p);
			}
			
			p.update(eTime);
			p.updateArrow(mPlayer);
		}
		
		// Removal waits until after the loop so that the cached length stays valid during it.
		purge();
	}
	
	public void draw()
	{
		GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);
		int len = mPowerUps.size();
		for(int i = 0; i < len; ++i)
		{
			mPowerUps.get(i).draw();
		}
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		int len = mPowerUps.size();
		out.writeInt(len);
		for(int i = 0; i < len; ++i)
		{
			out.writeString(mPowerUps.get(i).getType().toString());
			// Written after the type name so the reader knows which class loader to use.
			out.writeParcelable(mPowerUps.get(i), 0);
		}
	}
	
	/**
	 * Re-links the game objects after unparcelling. Until this runs, those fields are null.
	 */
	public void restore(PlayerShip player, Vortex vortex, Field field, Enemies enemies, Laser laser, Flash flash, GameEngine engine, GameStats stats)
	{
		mPlayer = player;
		mVortex = vortex;
		mField = field;
		mEnemies = enemies;
		mLaser = laser;
		mFlash = flash;
		mEngine = engine;
		mStats = stats;
	}
}
