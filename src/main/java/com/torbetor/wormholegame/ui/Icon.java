/*
 * Abstract textured square button for icons. Subclasses supply the hit half-size and draw scale
 * through setSizeScale, which the constructor calls, and the texture through setTexture, which
 * onSurfaceCreated calls. setPosition builds the model matrix from mScale, and draw switches to
 * the texture shader first. Touch follows the single-pointer press: down inside while enabled
 * claims the pointer and turns it orange, moves update the highlight, and a release inside calls
 * the listener.
 */
package com.torbetor.wormholegame.ui;

import android.opengl.Matrix;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.Mesh;

public abstract class Icon extends Mesh implements Touchable, Drawable {
    protected ClickListener mClickListener;
    protected int mButtonID;
    protected int mTouchID = -1;
    protected Vec2f mPosition = new Vec2f();
    /**
     * Half-extents of the hit box, set by the subclass in setSizeScale.
     */
    protected Vec2f mSize = new Vec2f();
    protected float[] mMMatrix = new float[16];
    protected boolean mSelected = false;
    protected boolean mEnabled = true;
    /**
     * Draw scale applied in setPosition; it doesn't affect the hit box.
     */
    protected float mScale;

    public Icon() {
        // This runs from the base constructor, so an override should only set fields declared
        // here, which are already initialized at that point.
        setSizeScale();
    }

    @Override
    public void update(long eTime) {}

    @Override
    public void draw() {
    	// The texture program must be active before the mesh draws.
    	GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);
        super.draw(mMMatrix);
    }

    public void reset() {
        mTouchID = -1;
        mSelected = false;
        setColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    public void enable(){
        mEnabled = true;
        setColor(Colors.WHITE);
    }

    public void disable(){
        // Blocks new presses; a pointer already captured still completes through move and up.
        mEnabled = false;
        setColor(Colors.GREY);
    }

    @Override
    public void onSurfaceCreated() {
        setTexture();
    }

    public void setListener(ClickListener clickListener, int id) {
        mButtonID = id;
        mClickListener = clickListener;
    }

    public abstract void setSizeScale();

    public abstract void setTexture();

    public void setPosition(float x, float y){
        mPosition.set(x, y);
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.translateM(mMMatrix, 0, mPosition.x, mPosition.y, 0.0f);
        // Scaling by mScale happens in local space after the translation, so the icon grows about
        // its own centre.
        Matrix.scaleM(mMMatrix, 0, mScale, mScale, 0.0f);
    }
    
    private boolean contains(float x, float y){
        // The comparisons are strict, so points exactly on an edge miss.
        return (x > mPosition.x - mSize.x && x < mPosition.x + mSize.x && y > mPosition.y - mSize.y && y < mPosition.y + mSize.y);
    }
    
    @Override
    public void setScreenSize(int surfaceHeight, float ratio) {
    }

    @Override
    public boolean onTouchDown(int id, float x, float y) {
        if (mEnabled && mTouchID == -1 && contains(x, y)) {
            mTouchID = id;
            setColor(Colors.ORANGE);
            mSelected = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchMove(int id, float x, float y) {
        if (mTouchID == id) {
            if (contains(x, y)) {
                setColor(Colors.ORANGE);
                mSelected = true;
            } else {
                setColor(Colors.WHITE);
                mSelected = false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchUp(int id) {
        if (mTouchID == id) {
            mTouchID = -1;
            setColor(Colors.WHITE);
            if (mSelected) {
                // Only a release that is still inside the bounds counts as a click.
                mClickListener.onClick(mButtonID);
            }
            mSelected = false;
            return true;
        }
        return false;
    }
}
