/*
 * A fixed random star field. The constructor scatters count points in a box and gives each a
 * random point size, then copies both into direct native-order float buffers for OpenGL. draw()
 * binds those buffers with an identity model matrix and white color, then renders them as
 * GL_POINTS.
 */
package com.torbetor.wormholegame.effects;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.torbetor.wormholegame.Wormhole;
import com.torbetor.wormholegame.graphics.GraphicsEngine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Stars {
    private float[] mPoints;
    private float[] mSizes;
    private FloatBuffer mVerticesBuffer;
    private FloatBuffer mSizeBuffer;
    private float[] mRGBA = {1, 1, 1, 1};
    private float[] mMMatrix = new float[16];

    public Stars(float width, float height, int count) {
        mPoints = new float[count * 3];
        mSizes = new float[count];
        float maxSize = Wormhole.HEIGHT / 720.0f;
        for (int i = 0; i < count; i++) {
            // x and y fall uniformly in plus or minus width and height.
            mPoints[i * 3] = (float) ((Math.random() * 2 - 1) * width);
            mPoints[i * 3 + 1] = (float) ((Math.random() * 2 - 1) * height);
            // Depth falls in [-15, -13), placing every star in a thin layer.
            mPoints[i * 3 + 2] = (float) (Math.random() * 2 - 15.0f);
            // Sizes from 1 to 3, scaled by Wormhole.HEIGHT relative to 720.
            mSizes[i] = (float) (Math.random() * 2 + 1) * maxSize;
        }
        // Four bytes per float, in native byte order as GL expects; the buffers are filled once
        // and never change.
        ByteBuffer vbb = ByteBuffer.allocateDirect(mPoints.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVerticesBuffer = vbb.asFloatBuffer();
        mVerticesBuffer.put(mPoints);
        // Rewinds each buffer after put so that GL reads from the first element.
        mVerticesBuffer.position(0);
        vbb = ByteBuffer.allocateDirect(mSizes.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mSizeBuffer = vbb.asFloatBuffer();
        mSizeBuffer.put(mSizes);
        mSizeBuffer.position(0);
        Matrix.setIdentityM(mMMatrix, 0);
    }

    /**
     * Uses the untextured program with distortions off, then calls disablePoints so later draws do
     * not inherit the per-point size buffer. A count of 0 draws nothing.
     */
    public void draw() {
        GraphicsEngine.setProgram(GraphicsEngine.ProgramType.NO_TEXTURE);
        GraphicsEngine.disableDistortions();
        GraphicsEngine.setVertices3d(mVerticesBuffer);
        GraphicsEngine.setPointSize(mSizeBuffer);
        GraphicsEngine.setMMatrix(mMMatrix);
        GraphicsEngine.setColor(mRGBA);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, mPoints.length / 3);
        GraphicsEngine.disablePoints();
    }
}
