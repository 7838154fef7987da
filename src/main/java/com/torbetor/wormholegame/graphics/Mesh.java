/*
 * Holds a texture and an RGBA color, and draws the texture's vertices as a triangle strip under a
 * given model matrix through GraphicsEngine.
 */
package com.torbetor.wormholegame.graphics;

import android.opengl.GLES20;

public class Mesh {

	/**
	 * Defaults to opaque white. The setters copy into this array instead of replacing it.
	 */
	protected final float[] mRGBA = { 1.0f, 1.0f, 1.0f, 1.0f };
	private Texture mTexture = null;

	public Texture getTexture() {
		return mTexture;
	}

	public float[] getTextureArray() {
		// Needs a texture set first; with none this throws.
		return mTexture.textureArray;
	}

	public void draw(float[] MMatrix) {
		draw(MMatrix, true);
	}

	/**
	 * 
	 * @param MMatrix
	 * @param setColor
	 *            Should the mesh color be set, this can be used as an
	 *            optimization.
	 */
	public void draw(float[] MMatrix, boolean setColor) {
		GraphicsEngine.setMMatrix(MMatrix);
		// Passing false keeps whatever uniform color was last set.
		if (setColor)
			GraphicsEngine.setColor(mRGBA);
		// GraphicsEngine skips the upload when this texture was the last one sent.
		GraphicsEngine.setTexture(mTexture);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0,
				GraphicsEngine.getNumVert(mTexture));
	}

	public void setVert(float[] vert) {
	}

	public void setColor(float[] color) {
		mRGBA[0] = color[0];
		mRGBA[1] = color[1];
		mRGBA[2] = color[2];
		mRGBA[3] = color[3];
	}

	public void setColor(float red, float green, float blue, float alpha) {
		mRGBA[0] = red;
		mRGBA[1] = green;
		mRGBA[2] = blue;
		mRGBA[3] = alpha;
	}

	public void setAlpha(float a) {
		mRGBA[3] = a;
	}

	/**
	 * Scales rather than replaces, so alpha 0.5 multiplied by 0.5 becomes 0.25.
	 */
	public void multiplyAlpha(float a) {
		mRGBA[3] *= a;
	}

	public float getAlpha() {
		return mRGBA[3];
	}

	public void setTexture(int textID) {
		mTexture = TextureLoader.getTexture(textID);
	}

	public void setTexture(Texture tex) {
		mTexture = tex;
	}
}
