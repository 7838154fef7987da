/*
 * Emits and animates a trail of engine particles along a line segment. A fixed pool of 75
 * particles is created once. update spawns particles into inactive slots at a rate set by elapsed
 * time, spreads them along the segment from setPoints, aims them by its angle and the speed from
 * setVelocity, and then advances every particle. draw feeds all particles into one LineBatch and
 * renders it in a single call.
 */
package com.torbetor.wormholegame.player;

import android.opengl.GLES20;
import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.Wormhole;
import com.torbetor.wormholegame.effects.Particle;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.LineBatch;

public class Thrust implements Parcelable
{
	private Particle mParticles[];
	private LineBatch mLineEngine;
	
	private Vec2f mStart;
	private Vec2f mLength;
	private float mVelocity;
	private float mAngle;
	/**
	 * Milliseconds left over from earlier updates that have not yet added up to a whole spawn
	 * interval.
	 */
	private long mTime;
	
	public static final Parcelable.Creator<Thrust> CREATOR = new Parcelable.Creator<Thrust>()
	{
		public Thrust createFromParcel(Parcel in)
		{
			return new Thrust(in);
		}
		
		public Thrust[] newArray(int size)
		{
			return new Thrust[size];
		}
	};
	
	public Thrust()
	{
		mParticles = new Particle[75];
		mLineEngine = new LineBatch(mParticles.length);
		mStart = new Vec2f();
		mLength = new Vec2f();
		mTime = 0;
		
		int len = mParticles.length;
		for(int i = 0; i < len; ++i)
		{
			mParticles[i] = new Particle();
		}
		
		reset();
	}
	
	/**
	 * Reads in the same order writeToParcel writes. mTime is not stored, so it starts again at 0.
	 */
	private Thrust(Parcel in)
	{
		mParticles = new Particle[75];
		mLineEngine = new LineBatch(mParticles.length);
		for(int i = 0; i < mParticles.length; ++i)
		{
			mParticles[i] = in.readParcelable(Particle.class.getClassLoader());
		}
		mStart = in.readParcelable(Vec2f.class.getClassLoader());
		mLength = in.readParcelable(Vec2f.class.getClassLoader());
		mVelocity = in.readFloat();
		mAngle = in.readFloat();
	}
	
	
	
	public void reset()
	{
		for(Particle particle : mParticles)
		{
			particle.mActive = false;
		}
	}
	
	public void setPoints(float xA, float yA, float xB, float yB)
	{
		mStart.x = xA;
		mStart.y = yA;
		mLength.x = xB - xA;
		mLength.y = yB - yA;
		// Turns the segment's direction into the emission angle. update then scatters each new
		// particle up to 20 degrees either side of it and negates the sum.
		mAngle = -mLength.angle() + 90.0f;
	}
	
	/*
	 * Set the base velocity of new particles
	 */
	public void setVelocity(float velocityPixelsSec)
	{
		mVelocity = velocityPixelsSec;
	}
	
	public void update(long eTime)
	{
		//Add to time and calculate number of particles to add
		mTime += eTime;
		// One particle is due per 8 ms, and the remainder is kept: 20 ms elapsed plus 5 ms carried
		// gives 25, so 3 particles are due and 1 ms is carried.
		int num = (int)(mTime / 8);
		mTime %= 8;
		
		for(Particle particle :mParticles)
		{
			if(!particle.mActive)
			{
				// Only inactive slots are reused. When every slot is active, the rest of this
				// frame's count is dropped, because mTime has already been reduced.
				if(num <= 0) break;
				
				//Create the particle
				float percent = (float)Math.random();
				// The speed falls in the range [mVelocity, 2 * mVelocity).
				float vel = (float)Math.random() * mVelocity + mVelocity;
				
				particle.set(mLength.x * percent + mStart.x, mLength.y * percent + mStart.y, vel, vel / 40.0f, 
						-((float)Math.random() * 40.0f - 20.0f + mAngle),
						(float)Math.random() * 200.0f + 400.0f, 1.0f, (float)Math.random() * 0.7f, 0.0f); 
				
				--num;
			}
		}
		
		for(Particle particle :mParticles)
		{
			particle.update(eTime);
		}
	}
	
	public void draw()
	{	
		// Scales the line width with screen height, giving 2 pixels at a height of 720.
		GLES20.glLineWidth(2.0f * (Wormhole.HEIGHT / 720.0f));
		for(Particle particle :mParticles)
		{
			particle.addToEngine(mLineEngine);	
		}
		
		mLineEngine.draw();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		for(int i = 0; i < mParticles.length; ++i)
		{
			out.writeParcelable(mParticles[i], 0);
		}
		out.writeParcelable(mStart, 0);
		out.writeParcelable(mLength, 0);
		out.writeFloat(mVelocity);
		out.writeFloat(mAngle);
	}
}
