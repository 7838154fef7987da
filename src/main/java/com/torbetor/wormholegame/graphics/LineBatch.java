/*
 * Collects colored line segments into two direct float buffers and draws them in one GL_LINES
 * call. Callers add lines and then call draw, which sends both buffers through GraphicsEngine with
 * an identity model matrix and empties the batch.
 */
package com.torbetor.wormholegame.graphics;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class LineBatch {

	/**
	 * Static and shared by all batches, so each constructor just rewrites the same identity.
	 */
	private static final float[] IDENTIY = new float[16];
	private FloatBuffer mLinePoints;
	private FloatBuffer mLineColors;
	private int mCount;

	public LineBatch(int maxLines) {
		Matrix.setIdentityM(IDENTIY, 0);
		// load two points
		ByteBuffer byteBuf = ByteBuffer
				.allocateDirect(maxLines * 2 * 4 * 4);
		// Each buffer holds maxLines × 2 vertices × 4 floats × 4 bytes; for 10 lines that is 320
		// bytes.
		byteBuf.order(ByteOrder.nativeOrder());
		mLinePoints = byteBuf.asFloatBuffer();
		// load 2 colors
		byteBuf = ByteBuffer.allocateDirect(maxLines * 2 * 4
				* 4);
		byteBuf.order(ByteOrder.nativeOrder());
		mLineColors = byteBuf.asFloatBuffer();
		reset();
	}

	/**
	 * points needs eight floats, two 4-component vertices. The faded color is written twice so
	 * both ends match. Adding more than maxLines lines overflows the buffer.
	 */
	public void addLine(float[] points, float[] color) {
		float[] correctedColor = GraphicsEngine.getColor(color);
		// add points
		mLinePoints.put(points, 0, 8);
		// add color
		mLineColors.put(correctedColor, 0, 4);
		mLineColors.put(correctedColor, 0, 4);
		mCount++;
	}

	public void reset() {
		mLinePoints.position(0);
		mLineColors.position(0);
		mCount = 0;
	}

	public void draw() {
		// if there are lines in the buffer
		if (mCount > 0) {
			// The put calls left both positions at the end, so they are rewound before OpenGL
			// reads them.
			mLinePoints.position(0);
			mLineColors.position(0);
			GraphicsEngine.setProgram(GraphicsEngine.ProgramType.NO_TEXTURE);
			GraphicsEngine.setMMatrix(IDENTIY);
			GraphicsEngine.setColors(mLineColors);
			GraphicsEngine.setVertices4d(mLinePoints);
			// Two vertices per line.
			GLES20.glDrawArrays(GLES20.GL_LINES, 0, mCount * 2);
			final int error = GLES20.glGetError();
			if (error != GLES20.GL_NO_ERROR) {
			    Log.e("OpenGL", "Draw " + error);
			}
			// Per-vertex colors are turned off so later draws fall back to the uniform color.
			GraphicsEngine.disableColors();
			reset();
		}

	}
}
