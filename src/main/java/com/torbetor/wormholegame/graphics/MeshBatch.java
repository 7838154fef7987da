/*
 * Collects many textured quads into one triangle strip so they draw with one glDrawArrays call.
 * addTexture transforms each texture's four-component vertices by a model matrix and appends them
 * to direct buffers, linking each texture to the previous one with repeated vertices. draw hands
 * both buffers to GraphicsEngine. draw rewinds both buffers to position zero but keeps mCount, so
 * reset must run before the batch is refilled.
 */
package com.torbetor.wormholegame.graphics;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MeshBatch {
    private static final float[] IDENTIY = new float[16];
    private float[] mMeshColor;
    private FloatBuffer mMeshPoints;
    private FloatBuffer mMeshTexture;
    private float[] mPoint = new float[4];
    private int mCount;

    public MeshBatch(int buffersize) {
        Matrix.setIdentityM(IDENTIY, 0);
        // Capacity is counted in vertices: 4 floats of 4 bytes here and 2 floats below; adding
        // more vertices than buffersize makes put throw BufferOverflowException.
        ByteBuffer bb=ByteBuffer.allocateDirect(buffersize * 4 * 4);
        bb.order(ByteOrder.nativeOrder());
        mMeshPoints = bb.asFloatBuffer();
        bb=ByteBuffer.allocateDirect(buffersize * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        mMeshTexture = bb.asFloatBuffer();
        reset();
    }

    public void setColor(float[] color) {
        mMeshColor = color;
    }

    public void addTexture(Texture texture, float[] MMatrix) {
        float[] vert = texture.vertiesArray;

        float[] text = texture.textureArray;
        // Join to the previous texture in the strip with degenerate triangles
        if (mCount != 0) {
            // The transformed first vertex is written twice and the second once, three vertices to
            // match the three coordinate pairs below.
            Matrix.multiplyMV(mPoint, 0, MMatrix, 0, vert, 0);
            mMeshPoints.put(mPoint);
            mMeshPoints.put(mPoint);
            Matrix.multiplyMV(mPoint, 0, MMatrix, 0, vert, 4);
            mMeshPoints.put(mPoint);
            mMeshTexture.put(text, 0, 2);
            // The first vertex's coordinates again, then the second's: indices 0 to 3.
            mMeshTexture.put(text, 0, 4);
            mCount += 3;
        }
        int texi = 0;
        for (int i = 0; i < vert.length; i += 4) {
            Matrix.multiplyMV(mPoint, 0, MMatrix, 0, vert, i);
            mMeshPoints.put(mPoint);
            mMeshTexture.put(text,texi, 2);
            texi += 2;
            mCount++;
        }
        // The last vertex is repeated so the next link starts degenerate. A 7-vertex texture adds
        // 8 vertices when it is first in the batch and 11 after that.
        Matrix.multiplyMV(mPoint, 0, MMatrix, 0, vert, vert.length - 4);
        mMeshPoints.put(mPoint);
        mMeshTexture.put(text,text.length - 2, 2);
        mCount++;
    }

    public void reset() {
        mMeshPoints.position(0);
        mMeshTexture.position(0);
        mCount = 0;
    }

    public void draw(float[] MMatrix) {
        if(mCount > 0) {
            mMeshPoints.position(0);
            mMeshTexture.position(0);
            GraphicsEngine.setMMatrix(MMatrix);
            GraphicsEngine.setColor(mMeshColor);
            GraphicsEngine.setVertices4d(mMeshPoints);
            GraphicsEngine.setTexture(mMeshTexture);
            // The trailing repeat is left out: one 7-vertex texture gives mCount 8 and draws 7,
            // two give 19 and draw 18.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mCount-1);
            int error = GLES20.glGetError();
            if (error != GLES20.GL_NO_ERROR)
                Log.e("OpenGL", "Draw " + error);
        }
    }
}
