package com.torbetor.wormholegame.basic;

import android.opengl.Matrix;

import com.torbetor.wormholegame.graphics.GraphicsEngine;

/**
 * Base of the full screens. It owns the screen's matrices; draw hands the view-projection to the
 * graphics engine, so a subclass that changes mVPMatrix in update gets it on the next frame.
 */
public abstract class BasicScreen implements Drawable {
	protected float[] mMMatrix = new float[16];
	protected float[] mProjMatrix = new float[16];
	protected float[] mViewMatrix = new float[16];
	protected float[] mVPMatrix = new float[16];

	/**
	 * The default view-projection is the orthographic one of FlowManager.setScreenSize: x from
	 * -ratio to ratio, y from -1 to 1, seen from z = 3.
	 */
	@Override
	public void setScreenSize(int screenHeight, float ratio) {
		// Near 1 and far 4 from an eye at z = 3 keep world z from 2 down to -1 in view, so sprites
		// drawn at z = 0 are inside the depth range.
		Matrix.orthoM(mProjMatrix, 0, -ratio, ratio, -1, 1, 1, 4);
		Matrix.setLookAtM(mViewMatrix, 0, 0, 0, 3, 0, 0, 0, 0, 1.0f, 0.0f);
		// Projection times view: a vertex is moved into the eye's space first, then projected.
		Matrix.multiplyMM(mVPMatrix, 0, mProjMatrix, 0, mViewMatrix, 0);
	}

	@Override
	public void update(long elapsedTime) {
	}

	@Override
	public void draw() {
		// Only the matrix is handed over here; the engine keeps it until another screen's draw
		// replaces it.
		GraphicsEngine.setProjMatrix(mVPMatrix);
	}
}
