/*
 * On-screen virtual stick that can also be driven by a gamepad. A touch inside a square around the
 * center claims the stick for that pointer id, moves shift the knob offset (clamped to the radius)
 * and release recenters it. getX/getY report the offset divided by the radius, so each lies in
 * -1..1. update fades alpha in or out over 200 units of tframe depending on mShown, and draw
 * renders the outline and knob meshes with their model matrices. The parcel round trip keeps only
 * the matrices, center, offset and radius.
 */
package com.torbetor.wormholegame.input;

import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Sheet;

public class Joystick implements Touchable, Parcelable, Drawable {
	/**
	 * Effective radius, 0.6 of the value passed in; it bounds the knob offset and sizes both
	 * meshes.
	 */
	private float mRadious;
	private Vec2f mCenter = new Vec2f();
	private Vec2f mPosition = new Vec2f();
	private float[] mOutlineMMatrix = new float[16];
	private float[] mStickMMatrix = new float[16];
	
	private boolean mShown = true;
	/**
	 * Fade progress clamped to 0..200; mAlpha is mTime/200.
	 */
	private int mTime = 200;
	private float mAlpha = 1;
	
	//Current ID – a way to identify pointers on the screen
	//-1 means the screen is not being touched
	private int mID = -1;

	
	private Mesh mOutline = new Mesh();
	private Mesh mStick = new Mesh();
	
	/**
	 * Places the outline at the origin, which also builds the knob matrix there.
	 */
	public Joystick(float radious) {
		mRadious = radious * 0.6f;
		
    	setOutline(0, 0);
	}
	
	@Override
	public void setScreenSize(int screenHeight, float ratio) {
		//Doesn't need
	}
	
	@Override
	public void onSurfaceCreated() {
		mOutline.setTexture(Sheet.OUTLINE_ID);
		mStick.setTexture(Sheet.OUTLINE_ID);
	}
	
	public void reset() {
		mID = -1;
		setStick(0, 0);
	}
	
	public void setRadious(float radious) {
		mRadious = radious * 0.6f;
	}
	
	public void setOutline(float x, float y) {
		mCenter.set(x, y);
		
		Matrix.setIdentityM(mOutlineMMatrix, 0);
		Matrix.translateM(mOutlineMMatrix, 0, x, y, 0.0f);
	    // mCenter is set above, so the knob matrix is rebuilt around the new center and the knob
	    // returns to it.
	    setStick(0.0f, 0.0f);
		// A radius of 0.4 gives scale 1; a constructor radius of 1 gives mRadious 0.6 and scale
		// 1.5.
		float scale = mRadious/0.4f;
		Matrix.scaleM(mOutlineMMatrix, 0, scale, scale, 1.0f);
	}
	
	private void setStick(float x, float y) {
		mPosition.set(x, y); 
		float l = mPosition.length();
		// Clamps to the radius while keeping direction: offset (0.9, 1.2) with radius 0.6 has
		// length 1.5 and is scaled by 0.4 to (0.36, 0.48).
		if(l > mRadious) {
			mPosition.scale(mRadious/l);
		}
		
		Matrix.setIdentityM(mStickMMatrix, 0);
		// The knob gets z -1 while the outline stays at z 0.
		Matrix.translateM(mStickMMatrix, 0, mPosition.x+mCenter.x, mPosition.y+mCenter.y, -1.0f);
		float scale = 0.5f*mRadious/0.4f; //make the stick half as big as outline
		Matrix.scaleM(mStickMMatrix, 0, scale, scale, 1.0f);
	}
	
	public void hide() {
		mShown = false;
	}
	
	/**
	 * Gamepad values in -1..1 become offsets in radius units; points beyond the unit circle get
	 * clamped by setStick.
	 */
	public void setGamePad(float x, float y) {
		setStick(x*mRadious, y*mRadious);
	}
	
	public float getX() {
		return mPosition.x/mRadious;
	}
	
	public float getY() {
		return mPosition.y/mRadious;
	}
	
    /**
     * Returns true if the joystick is at the maximum in any direction
     */
	public boolean isMax() {
		float x = getX(), y = getY();
		// A squared length of at least 0.9 means a normalized length of about 0.949 or more.
		return Vec2f.lengthSq(x, y) >= 0.9f;
	}
	
	public boolean isCenter() {
		return mPosition.x == 0 && mPosition.y == 0f;
	}
	
	@Override
	public void update(long tframe) {
		if(mShown) {
			mTime += tframe;
			if(mTime > 200) {
				mTime = 200;
			}
		}
		else {
			mTime -= tframe;
			if(mTime < 0) {
				mTime = 0;
			}
		}
		mAlpha = mTime/200.0f;
	}
	
	@Override
	public void draw() {
		if(mAlpha > 0) {
			GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);
			mOutline.setAlpha(mAlpha);
			mStick.setAlpha(mAlpha);
			mOutline.draw(mOutlineMMatrix);
			mStick.draw(mStickMMatrix);
		}
	}
	
    @Override
    public boolean onTouchDown(int id, float x, float y) {
    	//Dont take input if the touch is outside the joystick area
    	//or if the joystick is being used by another finger
    	if(mID != -1 || y <= mCenter.y - mRadious*3 || y >= mCenter.y + mRadious*3 || x <= mCenter.x - mRadious*3 || x >= mCenter.x + mRadious*3) {
    		return false;
    	}
    
    	mID = id;
    	setStick(x - mCenter.x, y - mCenter.y);
    	mShown = true;
    	return true;
    }

    @Override
    public boolean onTouchMove(int id, float x, float y) {
		if(mID == id) {
			setStick(x  - mCenter.x, y - mCenter.y);
			return true;
		}
		return false;
    }

    @Override
    public boolean onTouchUp(int id) {
		if(mID == id) {
			mID = -1;
			setStick(0, 0);
			return true;
		}
		return false;
    }
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeFloatArray(mOutlineMMatrix);
		out.writeFloatArray(mStickMMatrix);
        out.writeParcelable(mCenter, 0);
        out.writeParcelable(mPosition, 0);
        out.writeFloat(mRadious);
	}

	
    public static final Parcelable.Creator<Joystick> CREATOR = new Parcelable.Creator<Joystick>() {
        public Joystick createFromParcel(Parcel in) {
            return new Joystick(in);
        }
        
        public Joystick[] newArray(int size) {
            return new Joystick[size];
        }
    };
    
    /**
     * Reads in the same order writeToParcel writes. mID, mShown, mTime and the meshes keep their
     * field defaults, so textures need another onSurfaceCreated call.
     */
    private Joystick(Parcel in) {
		in.readFloatArray(mOutlineMMatrix);
		in.readFloatArray(mStickMMatrix);
        mCenter = in.readParcelable(Vec2f.class.getClassLoader());
        mPosition = in.readParcelable(Vec2f.class.getClassLoader());
        mRadious = in.readFloat();
    }

	/**
	 * Key and joystick events are not handled here; false lets other handlers take them.
	 */
	@Override
	public boolean onKeyDown(int keyCode) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode) {
		return false;
	}

	@Override
	public boolean onJoystickChanged(MotionEvent e) {
		return false;
	}
}
