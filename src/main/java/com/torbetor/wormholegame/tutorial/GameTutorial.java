/*
 * A translucent overlay that points labelled arrows at the on-screen controls. The constructor
 * builds a full-screen quad, onSurfaceCreated loads the pointer texture and lays out the labels,
 * and setScreenSize places each arrow and label using the aspect ratio. One timer, mTime, is
 * shared by update, dismiss and draw: after show() the overlay cannot be dismissed for 3000 ms,
 * then a "Touch to continue" hint pulses. An accepted dismiss() starts a 500 ms fade, after which
 * draw stops.
 */
package com.torbetor.wormholegame.tutorial;

import android.opengl.Matrix;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.graphics.Texture;
import com.torbetor.wormholegame.ui.PreparedText;
import com.torbetor.wormholegame.ui.Text;

public class GameTutorial implements Drawable
{
    /**
     * Four corners of the square from -1 to 1, four floats each, so numOfVert comes out as 16 / 4
     * = 4.
     */
    private static final float[] VERTICIES = {
            -1.0f, -1.0f, 0.0f, 1.0f,
            -1.0f, 1.0f, 0.0f, 1.0f,
            1.0f, -1.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f
    };

    /**
     * Scaled horizontally by the aspect ratio in setScreenSize, so the square covers the full
     * screen width.
     */
    private float[] mBackgroundMatrix = new float[16];
    private float[] mThrottlePtrMatrix = new float[16];
    private PreparedText mThrottle = new PreparedText(1, 20);

    private float[] mTriggerPtrMatrix = new float[16];
    private PreparedText mTrigger = new PreparedText(1, 20);

    private float[] mYouPtrMatrix = new float[16];
    private PreparedText mYou = new PreparedText(1, 5);

    private float[] mScorePtrMatrix = new float[16];
    private PreparedText mScore = new PreparedText(1, 10);

    private float[] mLivesPtrMatrix = new float[16];
    private PreparedText mLives = new PreparedText(1, 20);

    private float[] mPausePrtMatrix = new float[16];
    private PreparedText mPause = new PreparedText(1, 10);

    /**
     * The only label without a pointer; draw adds it after 3000 ms.
     */
    private PreparedText mContinue = new PreparedText(1, 20);

    /**
     * Milliseconds since show() or since an accepted dismiss(); both reset it to 0.
     */
    private int mTime = 0;
    private boolean mShown = false;
    /**
     * When set, update fades the overlay out instead of pulsing the hint.
     */
    private boolean mDismiss = false;

    private Mesh mBackground = new Mesh();
    private Mesh mPointer;

    /**
     * Can be called again after a fade has hidden the overlay, because it restarts the timer and
     * restores full alpha.
     */
    public void show()
    {
        mShown = true;
        mDismiss = false;
        mTime = 0;
        setAlpha(1);
    }

    public GameTutorial()
    {
        mBackground.setColor(Colors.BLACK);
        mBackground.setAlpha(0.5f);
        Texture tex = new Texture();
        // An untextured quad, which draw renders with the NO_TEXTURE program.
        tex.hasTexture = false;
        tex.numOfVert = VERTICIES.length / 4;
        tex.vertiesArray = VERTICIES;
        tex.bufferVertices();
        mBackground.setTexture(tex);
        // One pointer mesh serves all six arrows; each draw call passes it a different matrix.
        mPointer = new Mesh();
    }

    @Override
    public void onSurfaceCreated()
    {
        mPointer.setTexture(Sheet.POINTER_ID);
        // The labels are laid out once here; setScreenSize then moves them by setting position.
        Text.prepare(mThrottle, "Throttle Joystick", 0.5f, 0, -2, Text.Alignment.LEFT, false);
        Text.prepare(mTrigger, "Trigger Joystick", 0.5f, 0, -2, Text.Alignment.RIGHT, false);
        Text.prepare(mYou, "You", 0.5f, 0, -2, Text.Alignment.LEFT, false);
        Text.prepare(mScore, "Score", 0.5f, 0, -2, Text.Alignment.LEFT, false);
        Text.prepare(mLives, "Extra Lives", 0.5f, 0, -2, Text.Alignment.CENTER, false);
        Text.prepare(mPause, "Pause", 0.5f, 0, -2, Text.Alignment.RIGHT, false);
        Text.prepare(mContinue, "Touch to continue", 0.5f, 0, -2, Text.Alignment.LEFT, false);
    }

    @Override
    public void setScreenSize(int height, float ratio)
    {
        Matrix.setIdentityM(mBackgroundMatrix, 0);
        Matrix.scaleM(mBackgroundMatrix, 0, ratio, 1, 1);
        Matrix.setIdentityM(mThrottlePtrMatrix, 0);
        // translateM and then rotateM turn the pointer about its own origin after it is placed. X
        // offsets scale with the ratio, so with a ratio of 1.5 this arrow sits at x = -0.825.
        Matrix.translateM(mThrottlePtrMatrix, 0, -0.55f * ratio, -0.4f, 0);
        Matrix.rotateM(mThrottlePtrMatrix, 0, 30, 0f, 0f, 1f);
        mThrottle.position.set(-0.45f * ratio, -0.35f);

        Matrix.setIdentityM(mTriggerPtrMatrix, 0);
        Matrix.translateM(mTriggerPtrMatrix, 0, 0.53f * ratio, -0.6f, 0);
        Matrix.rotateM(mTriggerPtrMatrix, 0, -170, 0f, 0f, 1f);
        mTrigger.position.set(0.43f*ratio, -0.62f);

        Matrix.setIdentityM(mYouPtrMatrix, 0);
        Matrix.translateM(mYouPtrMatrix, 0, 0.11f * ratio, 0.15f, 0);
        Matrix.rotateM(mYouPtrMatrix, 0, 35, 0f, 0f, 1f);
        mYou.position.set(0.2f*ratio, 0.22f);

        Matrix.setIdentityM(mScorePtrMatrix, 0);
        Matrix.translateM(mScorePtrMatrix, 0, -0.85f * ratio, 0.8f, 0);
        Matrix.rotateM(mScorePtrMatrix, 0, -35, 0f, 0f, 1f);
        mScore.position.set(-0.75f*ratio, 0.73f);

        Matrix.setIdentityM(mLivesPtrMatrix, 0);
        Matrix.translateM(mLivesPtrMatrix, 0, 0 * ratio, 0.7f, 0);
        Matrix.rotateM(mLivesPtrMatrix, 0, -90, 0f, 0f, 1f);
        mLives.position.set(0 * ratio, 0.5f);

        Matrix.setIdentityM(mPausePrtMatrix, 0);
        Matrix.translateM(mPausePrtMatrix, 0, 0.85f * ratio, 0.78f, 0);
        Matrix.rotateM(mPausePrtMatrix, 0, -145, 0f, 0f, 1f);
        mPause.position.set(0.75f*ratio, 0.7f);

        mContinue.position.set(-0.9f*ratio, 0.2f);
    }

    public boolean dismiss()
    {
        boolean dismissed = true;
        // Dismissal is refused until the hint is showing. A false return tells the caller the
        // overlay stays. Resetting mTime makes the fade in update start from 0.
        if (mTime > 3000)
        {
            mDismiss = true;
            mTime = 0;
        }
        else
        {
            dismissed = false;
        }
        return dismissed;
    }

    private void setAlpha(float a)
    {
        // The background keeps half the shared alpha, so at a = 1 it returns to the 0.5 set in the
        // constructor.
        mBackground.setAlpha(0.5f * a);
        mPointer.setAlpha(a);
        mThrottle.RGBA[3] = a;
        mTrigger.RGBA[3] = a;
        mYou.RGBA[3] = a;
        mScore.RGBA[3] = a;
        mLives.RGBA[3] = a;
        mPause.RGBA[3] = a;
        mContinue.RGBA[3] = a;
    }

    @Override
    public void update(long eTime)
    {
        // The timer advances even while the overlay is hidden; show() zeroes it before it matters.
        mTime += eTime;
        if (mShown)
        {
            if (!mDismiss)
            {
                if (mTime > 3000)
                {
                    // pulse the "continue" hint with a 2 second period
                    float alpha = ((mTime - 3000)%2000)/1000.f;
                    if (alpha > 1)
                    {
                        alpha = 2-alpha;
                    }
                    mContinue.RGBA[3] = alpha;
                }
            }
            else
            {
                if (mTime < 500)
                {
                    // A linear fade: at mTime 250, alpha is 0.5, so setAlpha(0.5) is applied.
                    float alpha = (float)mTime / 500.0f;
                    setAlpha(1 - alpha);
                }
                else
                {
                    // Forcing alpha to 0 before hiding means a later show() starts from a known
                    // state.
                    setAlpha(0);
                    mShown = false;
                }
            }
        }
    }

    @Override
    public void draw()
    {
        if (mShown)
        {
            // The dim background is drawn first with the untextured program; the program then
            // switches so the pointers and text appear over it.
            GraphicsEngine.setOrthoMatrix();
            GraphicsEngine.setProgram(GraphicsEngine.ProgramType.NO_TEXTURE);
            mBackground.draw(mBackgroundMatrix);
            GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);
            mPointer.draw(mThrottlePtrMatrix);
            Text.draw(mThrottle);
            mPointer.draw(mTriggerPtrMatrix);
            Text.draw(mTrigger);
            mPointer.draw(mYouPtrMatrix);
            Text.draw(mYou);
            mPointer.draw(mScorePtrMatrix);
            Text.draw(mScore);
            mPointer.draw(mLivesPtrMatrix);
            Text.draw(mLives);
            mPointer.draw(mPausePrtMatrix);
            Text.draw(mPause);
            // Because dismiss() resets mTime to 0, the hint stops being drawn as soon as the fade
            // begins.
            if (mTime > 3000)
            {
                Text.draw(mContinue);
            }
        }
    }
}
