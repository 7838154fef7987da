/*
 * Holds one sprite's vertex and texture-coordinate arrays, plus native-order direct buffer copies
 * of them for OpenGL.
 */
package com.torbetor.wormholegame.graphics;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

@SuppressWarnings("WeakerAccess")
public class Texture {
    public boolean hasTexture;
    public int numOfVert;
    public FloatBuffer vertices = null;
    public FloatBuffer texture = null;

    public float[] vertiesArray = null;
    public float[] textureArray = null;

    /**
     * vertiesArray must be set first. put copies its values, so later edits to the array are not
     * seen, and the buffer is rewound for reading.
     */
    public void bufferVertices() {
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertiesArray.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertices = vbb.asFloatBuffer();
        vertices.put(vertiesArray);
        ((Buffer) vertices).position(0);
    }

    public void bufferTexture() {
        ByteBuffer bb = ByteBuffer.allocateDirect(textureArray.length*4);
        bb.order(ByteOrder.nativeOrder());
        texture = bb.asFloatBuffer();
        texture.put(textureArray);
        ((Buffer) texture).position(0);
    }
}
