/*
 * Shows the splash texture at full opacity until the accumulated update time passes 3000, then
 * fades it linearly to transparent over the next 1000, after which isDone reports true. The state
 * and mTime advance only in update. The mesh is scaled in setScreenSize and drawn with that
 * matrix.
 */
package com.torbetor.wormholegame.menu;

import android.opengl.Matrix;

import com.torbetor.wormholegame.R;
import com.torbetor.wormholegame.basic.BasicScreen;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Sheet;

public class SplashScreen extends BasicScreen
{
    private enum State { WAIT, FADE, DONE }
    private State mState = State.WAIT;

    private Mesh mMesh = new Mesh();


    /**
     * Time accumulated in the current state. It is reduced by 3000 when the fade starts.
     */
    private long mTime = 0;

    public SplashScreen()
    {}


    public void onSurfaceCreated()
    {
        mMesh.setTexture(Sheet.SPLASH_ID);
    }

    public boolean isDone()
    {
        return mState == State.DONE;
    }


    @Override
    public void setScreenSize(int pixelHeight, float aspectRatio)
    {
        super.setScreenSize(pixelHeight, aspectRatio);

        // The uniform scale grows with the aspect ratio: 1.5 gives 0.6 on both x and y, and z
        // stays at 1.
        float s = aspectRatio * 0.4f;
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.scaleM(mMMatrix, 0, s, s, 1.0f);
    }

    @Override
    public void update(long eTime)
    {
        super.update(eTime);

        mTime += eTime;


        float alpha = 1.0f;
        switch(mState)
        {
            case WAIT:
            {
                alpha = 1.0f;
                if(mTime > 3000)
                {
                    mState = State.FADE;
                    // Keeps the overshoot, so mTime 3016 starts the fade with 16 already elapsed.
                    mTime -= 3000;
                }
                break;
            }

            case FADE:
            {
                // Alpha falls linearly, so mTime 250 gives 0.75. It is clamped at 0 once mTime
                // passes 1000.
                alpha = 1.0f - (mTime/1000.0f);
                if(alpha < 0.0f)
                    alpha = 0.0f;
                // Alpha is already 0 at this point, so switching to DONE causes no visible jump.
                if(mTime > 1000)
                    mState = State.DONE;
                break;
            }

            case DONE:
                alpha = 0.0f;
                break;
        }

        mMesh.setColor(1.0f, 1.0f, 1.0f, alpha);
    }

    @Override
    public void draw()
    {
        GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);
        super.draw();
        mMesh.draw(mMMatrix);
    }
}
