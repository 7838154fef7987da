/*
 * Models a worm enemy as a head that carries a chain of WormBody links. Each update moves the head
 * and then updates the body. Drawing, hit checks, explosion and restore are all passed on to the
 * current first link whenever one exists. The head wanders by turning its heading a random amount
 * once per second and adding a sideways acceleration that swings back and forth over a two-second
 * cycle. Parcel writing and reading keep the same field order and use a presence flag so the body
 * can be absent.
 */
package com.torbetor.wormholegame.enemies;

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

public class WormEnemy extends BasicEnemy implements WormLink{
	// Colors
	public static final float[] WORM_COLOR = {1.0f, 1.0f, 0.0f, 1f};
	
	// The draw time since direction change
	private long mTime = 0;
	/**
	 * Wraps at 2000 ms and only drives the phase of the sideways wiggle, independent of the turn
	 * timer.
	 */
	private long mWiggleTime = 0;
	
	/**
	 * Heading thrust with magnitude 3 that is added to the velocity each update; the bounce
	 * methods flip its components instead of the velocity.
	 */
	private Vec2f mDirection = new Vec2f();
	
	/**
	 * First body link; it is null after stop and replaced through onLinkDeath, so every delegating
	 * method checks it first.
	 */
	private WormBody mBody;
	
	public WormEnemy(Vec2f pos, Enemies mgr, boolean wormHole, Vortex vortex, Rectangle bounds, Explosion explosion, boolean opponent){
		super(pos,mgr,wormHole,vortex, bounds, explosion, opponent);

		mBody = new WormBody(pos, mgr, wormHole, vortex, bounds, explosion, this,6, opponent);
		
		mLife = 8; 
		mSize = 0.05f;
		mScale.set(0.75f,0.75f);
		
		// Takes its initial heading from the velocity already set by the superclass constructor.
		mDirection.setAngMag(mVelocity.angle(),3f);
	}
	
	
	@Override
	protected void initalize(){
		TYPE = Enemies.EnemyType.WORM;
		POINT_VALUE = 250;
		mRGBA = WORM_COLOR;
	}
	
	@Override
	public void stop(){
		super.stop();
		mBody = null;
	}

	@Override
	public void onSurfaceCreated() {
		mMesh.setTexture(Sheet.WORM_ENEMY_ID);
		if(mBody!= null) mBody.onSurfaceCreated();
	}
	
	@Override
	public void onLinkDeath(WormBody newFront){
		// The link directly behind the head died, so the next surviving link, or the value passed
		// in, becomes the first link.
		mBody = newFront;
	}
	
	@Override
	protected void die(boolean reward){
		super.die(reward);
		// When shot, the body is told that its head died
		if(reward && mBody!=null) mBody.headDied();
	}
	
	@Override
	public void explode(){
		super.explode();
		if(mBody!=null)	mBody.explode();
	}

	@Override
	public boolean checkHit(Shot shot) {
		if(mBody == null){
			return super.checkHit(shot);
		}
		// The body is tested before the head, so one shot or ship contact counts against only one
		// part.
		if(mBody.checkHit(shot)){
			return true;
		}
		return super.checkHit(shot);
	}


	@Override
	public boolean checkHit(PlayerShip ship) {
		if(mBody == null){
			return super.checkHit(ship);
		}
		if(mBody.checkHit(ship)){
			return true;
		}
		
		return super.checkHit(ship);
	}
	
	
	@Override
	protected void motiveForce(long elapsedTime) {
		float time = (float)elapsedTime / 1000f;
		mTime += elapsedTime;
		mWiggleTime += elapsedTime;
		
		if(mTime > 1000){
			// Math.random() - 0.5 lies in [-0.5, 0.5), so each turn is between -60 and just under
			// 60 degrees, and the magnitude stays at 3.
			mDirection.setAngMag(mDirection.angle()+((float)Math.random()-0.5f)*120f, 3f);

			// The remainder is kept, so an mTime of 1030 leaves 30 and the turns stay on a
			// one-second rhythm.
			mTime %= 1000;
		}
		
		mWiggleTime %= 2000;
		// Maps the two-second cycle onto degrees, so an mWiggleTime of 500 gives an angle of 90.
		float angle = (float)mWiggleTime / 2000.0f*360f;
		
		// Adding 90 degrees makes the wiggle perpendicular to the heading, and the dcos factor
		// swings it from one side to the other.
		mAcceleration.setAngMag(mDirection.angle()+90f, FastMath.dcos(angle)*2.5f);
		
		// Both terms are scaled by the frame time in seconds, so movement does not depend on frame
		// length.
		mVelocity.addScaled(mDirection, time);
		mVelocity.addScaled(mAcceleration, time);
		
		// Turns the sprite toward its direction of travel; a stopped worm is drawn at angle 0.
		mAngle = mVelocity.angle()-90f;
		
		if(mStopped ) mAngle = 0f;
	}
	
	@Override
	public void update(long elapsedTime){
		super.update(elapsedTime);
		if(mBody != null) mBody.update(elapsedTime);
	}
	
	@Override
	public void draw(){
		if(mBody!=null){
			// The body goes first so the head is drawn after it.
			mBody.draw();
		}
		super.draw();

	}


	@Override
	protected void bounceX() {
		mDirection.x *= -1f;
	}

	@Override
	protected void bounceY() {
		mDirection.y *= -1f;
	}
	
	/////////////////////////////////////////
    // Parcelable stuff below
    ////////////////////////////////////////
	
	public static final Parcelable.Creator<WormEnemy> CREATOR = new Parcelable.Creator<WormEnemy>() {
        @Override
        public WormEnemy createFromParcel(Parcel source) {
                return new WormEnemy(source);
        }
        @Override
        public WormEnemy[] newArray(int size) {
                return new WormEnemy[size];
        }
    };
    
    private WormEnemy(Parcel in){
    	super(in);
    	
		// Reads the presence flag written by writeToParcel; the fields must be read in the same
		// order they were written.
		if(in.readInt() == 1){
	        mBody = in.readParcelable(WormBody.class.getClassLoader());
		}
	    mTime = in.readLong();
	    mWiggleTime =  in.readLong();
	    mDirection = in.readParcelable(Vec2f.class.getClassLoader());
    }

	@Override
    public void writeToParcel(Parcel out, int flags) {
		 super.writeToParcel(out, flags);
		 
		 if(mBody != null ){
			 out.writeInt(1);
			 out.writeParcelable(mBody, 0);
		 }else{
			 out.writeInt(0);
		 }
		 
		 out.writeLong(mTime);
		 out.writeLong(mWiggleTime);
		 out.writeParcelable(mDirection, 0);
    }


	@Override
	/**
	 * A special restore method that accounts for the body needing a pointer back to the front
	 */
	public void restore(Enemies mgr, Vortex vortex, Rectangle bounds,
			Explosion explosion){
		super.restore(mgr, vortex, bounds, explosion);
		
		// The body gets this head as its front again, because the link back to the head is
		// restored here rather than from the parcel.
		if(mBody != null) mBody.restore(mgr, vortex, bounds, explosion, this);
	}

}
