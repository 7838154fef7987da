/*
 * Shows one medal mesh followed by its name, with an optional orange "New!" tag at the far left.
 * update rebuilds the medal model matrix and positions the texts: the tag at x-1.25, the medal at
 * x-0.7 and the name at x-0.3. draw uses the stored alpha only to decide whether to draw anything.
 */
package com.torbetor.wormholegame.lists;

import android.opengl.Matrix;

import com.torbetor.wormholegame.achievements.Medals;
import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.ui.PreparedText;
import com.torbetor.wormholegame.ui.Text;

public class MedalRow implements ListRow {

    private Mesh mMedal;
    private float[] mMMatrix = new float[16];
    private float mSize;
    private float mAlpha;
    private final PreparedText mText = new PreparedText(2,30);
    private final PreparedText mNew = new PreparedText(1,4);
    private boolean mShowNew = false;

    private boolean mFade;

    public MedalRow(Medals.MedalType medal, boolean showNew, float size) {
        mMedal = Medals.getMesh(medal);

        mSize = size;
        mShowNew = showNew;
        Text.prepare(mText,Medals.getName(medal),mSize,0,-2, Text.Alignment.LEFT,true);
        // The tag text is 75% of the row size and always orange.
        Text.prepare(mNew,"New!",mSize*0.75f,0,-2, Text.Alignment.LEFT,true,Colors.ORANGE);
    }

    public void draw() {
        if (mAlpha != 0) {
            // The medal is always drawn white, whether or not it has been earned.
            mMedal.setColor(Colors.WHITE);
            mMedal.draw(mMMatrix);
            Text.draw(mText);
            if (mShowNew)
                Text.draw(mNew);
        }
    }

    public void update(long eTime, float x, float y, float alpha) {

        float size = mSize * 0.8f;

        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.translateM(mMMatrix, 0, x - 0.7f, y , 0);
        // The medal is drawn at 80% of the row size.
        Matrix.scaleM(mMMatrix,0,size,size,1);

        mAlpha = alpha;

        mText.position.set(x-0.3f,y);
        mText.RGBA[3] = alpha;
        mNew.position.set(x-1.25f,y);
        mNew.RGBA[3] = alpha;

    }

    public float getHeight() {
        // Row height is half the size.
        return 0.5f * mSize;
    }

    // create the gl stuff for the screen
    public void onSurfaceCreated() {
    }

    public void setScreenSize(int screenHeight, float aspectRatio) {
    }

    public void setFade(boolean fade) { mFade = fade; }

    public boolean isFaded() { return mFade; }
}
