/*
 * Timed flash effect: an untextured quad from -1 to 1 in x and y that fades from opaque to
 * transparent over 2000 ms after flash() is called. setScreenSize stretches the quad horizontally
 * by the aspect ratio. update and draw do nothing while the flash is inactive. The model matrix,
 * timer and active flag can be saved to a Parcel, while each constructor rebuilds the untextured
 * mesh.
 */
package com.torbetor.wormholegame.effects;

import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Texture;

public class Flash implements Drawable, Parcelable {
    private Mesh mMesh;
    private float[] mMMatrix = new float[16];
    private long mTime;
    private boolean mActive;

    /**
     * Four vertices of four components each (x, y, z, w).
     */
    private static final float[] VERTICIES = {
            -1,-1,0,1,
            -1,1,0,1,
            1,-1,0,1,
            1,1,0,1 };

    public Flash(){
        mActive = false;
        mTime = 0;
        mMesh = new Mesh();
        // A Texture with hasTexture false acts only as a vertex holder; numOfVert is 16/4 = 4.
        Texture fake = new Texture();
        fake.hasTexture = false;
        fake.numOfVert = VERTICIES.length/4;
        fake.vertiesArray = VERTICIES;
        fake.bufferVertices();
        mMesh.setTexture(fake);
    }

    private Flash(Parcel in){
        // mMMatrix already has 16 slots from its initializer, and readFloatArray needs that to
        // match the written length.
        in.readFloatArray(mMMatrix);
        mTime = in.readLong();
        mActive = in.readInt() == 1;

        mMesh = new Mesh();
        Texture fake = new Texture();
        fake.hasTexture = false;
        fake.numOfVert = VERTICIES.length/4;
        fake.vertiesArray = VERTICIES;
        fake.bufferVertices();
        mMesh.setTexture(fake);
    }

    public void flash(){
        mActive = true;
        mTime = 0;
    }

    public void reset(){
        mActive = false;
    }

    @Override
    public void onSurfaceCreated() {
        //texture already set : no-texture
    }

    @Override
    public void setScreenSize(int pixelHeight, float aspectRatio) {
        Matrix.setIdentityM(mMMatrix,0);
        // Widens x by the aspect ratio; a ratio of 1.78 makes the quad span -1.78 to 1.78.
        Matrix.scaleM(mMMatrix, 0, aspectRatio, 1f, 1f);
    }

    @Override
    public void update(long eTime) {
        if(!mActive) return;

        mTime += eTime;
        // The flash turns off after 2000 ms. At 500 ms, for example, alpha is 1 - 0.25 = 0.75.
        if(mTime > 2000) {mActive = false;}
        mMesh.setAlpha(1f-(float)mTime/2000f);
    }

    @Override
    public void draw() {
        if(!mActive) return;
        // Switches to the untextured program to match the mesh's vertex-only Texture.
        GraphicsEngine.setProgram(GraphicsEngine.ProgramType.NO_TEXTURE);
        mMesh.draw(mMMatrix);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the reads in Flash(Parcel).
        out.writeFloatArray(mMMatrix);
        out.writeLong(mTime);
        out.writeInt(mActive ? 1 : 0);
    }

    public static final Parcelable.Creator<Flash> CREATOR = new Parcelable.Creator<Flash>(){
        @Override
        public Flash createFromParcel(Parcel in) {
            return new Flash(in);
        }

        @Override
        public Flash[] newArray(int size) {
            return new Flash[size];
        }
    };
}
