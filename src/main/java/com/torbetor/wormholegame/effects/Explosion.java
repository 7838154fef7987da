/*
 * Pools short-lived explosion effects: 100 reusable Booms with 10 particles each, plus one huge
 * Boom with 20. All of them share one Mesh for the expanding cloud and one LineBatch for sparks.
 * set claims the first inactive Boom, update advances every Boom by the elapsed milliseconds, and
 * draw renders all sparks in one batch before the textured clouds. The state can be written to a
 * Parcel and rebuilt from it. After rebuilding, onSurfaceCreated, restore() and restore(Vortex)
 * supply the texture, the text and the vortex that are not stored.
 */
package com.torbetor.wormholegame.effects;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.Wormhole;
import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.LineBatch;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.ui.PreparedText;
import com.torbetor.wormholegame.ui.Text;

public class Explosion implements Parcelable{

    private Boom[] mBooms;
    LineBatch mLineEngine;
    Mesh mBurst;
    Vortex mVortex;
    private Boom mHugeBoom;

    private Explosion(Parcel in){
        mBooms = new Boom[100];
        // The capacity is 100*10*1+20 = 1020, covering the 1000 particles of the pooled Booms plus
        // the 20 of the huge one.
        mLineEngine = new LineBatch(mBooms.length*10*1+20);

        // Reads the Booms in the same order writeToParcel wrote them: the pool first, then the
        // huge Boom.
        for(int i = 0; i < mBooms.length; i++){
            mBooms[i] = new Boom(in);
        }
        mHugeBoom = new Boom(in);

        mBurst  = new Mesh(); //one shared instance to reduce memory useage
        //remaining fields initialized later
    }

    /**
     * mVortex is kept so that warp Booms can pass it to their particles during update.
     */
    public Explosion(Vortex v){
        mBooms = new Boom[100];
        mVortex = v;
        mBurst  = new Mesh(); //one shared instance to reduce memory useage
        mLineEngine = new LineBatch(mBooms.length*10*1+20);
        mHugeBoom = new Boom(20);

        int len = mBooms.length;
        for(int i = 0; i < len; i++){
            mBooms[i] = new Boom(10);
        }
    }

    /**
     * Must run once a GL surface exists; it is the only place mBurst gets its texture.
     */
    public void onSurfaceCreated(){
        mBurst.setTexture(Sheet.EXPLOSION_ID);
    }

    /**
     * Deactivates every Boom and clears queued sparks; the remaining Boom data is overwritten by
     * the next set.
     */
    public void reset(){
        for(Boom b : mBooms) b.mActive = false;
        mHugeBoom.mActive = false;
        mLineEngine.reset();
    }

    public void set(Vec2f pos, float[] color, boolean warp){
        set(pos,color,warp,1);
    }

    /**
     * Takes the first inactive Boom in array order. If all 100 are active, the request is dropped
     * without error.
     */
    public void set(Vec2f pos, float[] color, boolean warp, float size){
        for(Boom b : mBooms){
            if(!b.mActive) {
                b.set(pos, color, warp, size, null);
                break;
            }
        }
    }

    /**
     * The single huge Boom is reused even while it is still active, restarting at the new position
     * with size 2.
     */
    public void setHuge(Vec2f pos, float[] color){
        mHugeBoom.set(pos,color,false, 2, null);
    }

    public void set(Vec2f pos, float[] color, boolean warp, String toDisplay){
        set(pos, color, warp, 1, toDisplay);
    }

    public void set(Vec2f pos, float[] color, boolean warp, float size, String toDisplay){
        for(Boom b : mBooms){
            if(!b.mActive) {
                b.set(pos, color, warp, size, toDisplay);
                break;
            }
        }
    }

    public void setHuge(Vec2f pos, float[] color, String toDisplay){
        mHugeBoom.set(pos,color,false, 2, toDisplay);
    }

    public void update(long eTime){
        for(Boom b : mBooms) b.update(eTime);
        mHugeBoom.update(eTime);
    }

    /**
     * Sparks from every active Boom are queued into the shared LineBatch and drawn in one call
     * with distortions on. Clouds then use the texture program with distortions off, and
     * distortions are enabled again on return.
     */
    public void draw(){
        GraphicsEngine.enableDistortions();
        // Line width follows screen height relative to 720: at height 1080 it is 2*1.5 = 3.
        float scale = Wormhole.HEIGHT/720f;
        GLES20.glLineWidth(2.0f*scale);
        for(Boom b : mBooms) b.drawSparks();
        mHugeBoom.drawSparks();
        mLineEngine.draw();
        GraphicsEngine.disableDistortions();
        GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);

        for(Boom b : mBooms) b.drawCloud();
        mHugeBoom.drawCloud();
        GraphicsEngine.enableDistortions();
    }

    /**
     * One explosion: a rotated, growing cloud quad, a set of particles and an optional text label,
     * all timed by mTotalTime.
     */
    private class Boom {
        public boolean mActive;
        private float[] mRGBA;
        private Vec2f mPosition;
        private float mAngle, mSize, mDuration;
        private Particle[] mParticles;
        private boolean mWarp;
        private long mTotalTime;
        private float[] mMMatrix, mMtemp;
        private String mMessage;
        private PreparedText mText;

        Boom(int numInBoom){
            mPosition = new Vec2f();
            mRGBA = new float[]{1,0,0,1};
            mMMatrix = new float[16];
            // Holds two 4x4 matrices: offset 0 is translate and scale, offset 16 is the rotation.
            mMtemp = new float[32];
            mText = new PreparedText(1,20);

            mParticles = new Particle[numInBoom];
            int len = mParticles.length;
            for(int i = 0; i < len; i++){
               mParticles[i] = new Particle();
            }
        }

        public Boom(Parcel in){
            mPosition = new Vec2f();
            mRGBA = new float[]{1,0,0,1};
            mMMatrix = new float[16];
            mMtemp = new float[32];
            mText = new PreparedText(1,20);

            mActive = in.readInt() == 1;
            // Replaces the Vec2f created above with the one from the parcel.
            mPosition = in.readParcelable(Vec2f.class.getClassLoader());
            mAngle = in.readFloat();
            mTotalTime = in.readLong();
            mSize = in.readFloat();

            // The particle count comes from the parcel, so pooled and huge Booms keep their own
            // sizes of 10 and 20.
            mParticles = new Particle[in.readInt()];
            for(int i = 0; i < mParticles.length; i++) {
                mParticles[i] = in.readParcelable(Particle.class.getClassLoader());
            }
            mDuration = in.readFloat();
            mWarp = in.readInt() == 1;
            // readFloatArray fills the existing arrays, so their lengths (16, 32 and 4) must match
            // what was written.
            in.readFloatArray(mMMatrix);
            in.readFloatArray(mMtemp);
            in.readFloatArray(mRGBA);
        }

        public void set(Vec2f pos, float[] color, boolean warp, float size, String toDisplay){ //copy color so we don't share references
            mSize = size;
            // A warp Boom lasts five times longer, because update compares its progress against
            // mDuration.
            mDuration = warp? 5f : 1f;
            mWarp = warp;
            mPosition.set(pos);
            mAngle = (float) (Math.random()*360);
            System.arraycopy(color,0,mRGBA,0,4);
            // Alpha starts at 0, so the cloud stays invisible until update computes it.
            mRGBA[3] = 0f;
            mMessage = toDisplay;
            Text.prepare(mText, mMessage, mSize *0.75f, pos.x, pos.y, Text.Alignment.CENTER,
                    false, Colors.WHITE);

            // Each particle gets random values. The last magnitude scales with size and duration,
            // so a size 1 warp Boom gets 400 to 600 times 5, that is 2000 to 3000.
            for(Particle p : mParticles){
                p.set(mPosition.x, mPosition.y, (float)Math.random()*1f + 2f,
                        (float) (Math.random()*0.1f + 0.1f)*mSize, -((float)Math.random()*360f),
                        ((float)Math.random()*200f + 400f)*mSize *mDuration, color[0], color[1], color[2]);
            }
            mTotalTime = 0;
            mActive = true;
        }

        public void update(long eTime){
            if(!mActive) return;
            mTotalTime += eTime;
            // Progress runs at 600 ms per unit of size. A size 1 non-warp Boom ends just after 600
            // ms, a warp Boom after 3000 ms, and the huge Boom (size 2) after 1200 ms.
            float pDone = mTotalTime/600f/mSize;
            // The cloud runs at double speed, so it completes (eDone 1) at half of the lifetime,
            // for example 300 ms for size 1.
            float eDone = pDone*2f;
            if (pDone > mDuration) {
                mActive = false;
                return;
            } else if (mWarp) {
                for(Particle p : mParticles){
                    p.setAccelPoint(mVortex);
                }
            }

            if(eDone <= 1){
                float scale = eDone*mSize;
                Matrix.setIdentityM(mMtemp, 0);
                Matrix.translateM(mMtemp, 0, mPosition.x, mPosition.y, 0);
                Matrix.scaleM(mMtemp, 0, scale, scale, 1);
                // setRotateM overwrites the whole second matrix, so the rotation is rebuilt from
                // mAngle each frame.
                Matrix.setRotateM(mMtemp, 16, mAngle, 0,0,1);

                // The product is translate*scale*rotate: vertices are rotated first, then scaled,
                // then moved to the position.
                Matrix.multiplyMM(mMMatrix,0,mMtemp, 0,mMtemp, 16);

                // Fades from 0.75 at eDone 0 to about 0 at eDone 1 (0.75 - 1/1.333).
                mRGBA[3] = 0.75f-eDone*eDone/1.333f;
            }

            for (Particle p : mParticles){
                p.update(eTime);
            }
        }

        public void drawCloud(){
            // Uses the same 300 ms-per-size limit as eDone <= 1, so the cloud is skipped once it
            // has faded.
            if(!mActive || mTotalTime /300f / mSize > 1) return;
            mBurst.setColor(mRGBA);
            mBurst.draw(mMMatrix);
            // The label fades together with the cloud.
            mText.RGBA[3] = mRGBA[3];
            Text.draw(mText);
        }

        public void drawSparks(){
            if(!mActive) return;
            for(Particle p : mParticles){
                // Only queues lines; the actual draw happens in Explosion.draw.
                p.addToEngine(mLineEngine);
            }
        }

        /**
         * The field order must match Boom(Parcel); mMessage and mText are not written.
         */
        public void writeToParcel(Parcel out, int flags){
            out.writeInt(mActive ? 1:0);
            out.writeParcelable(mPosition,0);
            out.writeFloat(mAngle);
            out.writeLong(mTotalTime);
            out.writeFloat(mSize);

            out.writeInt(mParticles.length);
            for(int i = 0; i < mParticles.length; i++){
                out.writeParcelable(mParticles[i],0);
            }

            out.writeFloat(mDuration);
            out.writeInt(mWarp ? 1 : 0);
            out.writeFloatArray(mMMatrix);
            out.writeFloatArray(mMtemp);
            out.writeFloatArray(mRGBA);
        }

        /**
         * Rebuilds the label from mMessage and the stored position and size.
         */
        public void restore(){
            Text.prepare(mText, mMessage, mSize*0.75f, mPosition.x, mPosition.y, Text.Alignment.CENTER,
                    false, Colors.WHITE);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        for(int i = 0; i < mBooms.length; i++){
            mBooms[i].writeToParcel(out, flags);
        }
        mHugeBoom.writeToParcel(out, flags);
    }

    public static final Parcelable.Creator<Explosion> CREATOR = new Parcelable.Creator<Explosion>(){
        @Override
        public Explosion createFromParcel(Parcel in) {
            return new Explosion(in);
        }

        @Override
        public Explosion[] newArray(int size) {
            return new Explosion[size];
        }
    };

    public void restore(){
        for(int i = 0; i < mBooms.length; i++){
            mBooms[i].restore();
        }
        mHugeBoom.restore();
    }

    /**
     * Supplies the vortex, which the Parcel constructor leaves unset.
     */
    public void restore(Vortex v){
        mVortex = v;
    }
}
