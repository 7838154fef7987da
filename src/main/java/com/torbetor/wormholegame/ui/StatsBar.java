/*
 * Draws a labelled bar whose white fill animates toward a target fraction. setValue clamps the
 * target into 0..1. Each update moves the displayed fraction, mSliderPosition, toward that target
 * by eTime / 500 and rebuilds the fill matrix from it. draw paints the fill with the untextured
 * program, then switches to the textured program for the label and the bar texture, so the bar is
 * drawn over the fill.
 */
package com.torbetor.wormholegame.ui;

import android.opengl.Matrix;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.graphics.Texture;

public class StatsBar implements Drawable {
    /**
     * Square from -1 to 1, four floats per vertex and four vertices, used as the untextured fill
     * quad.
     */
    private static final float[] VERTICIES = new float[]{
            -1.0f, -1.0f, 0.0f, 1.0f,
            -1.0f, 1.0f, 0.0f, 1.0f,
            1.0f, -1.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f};

    private float mBarMatrix[] = new float[16];
    private float mBoxMatrix[] = new float[16];
    /**
     * Displayed fill fraction; it starts at 0 while mValue starts at 1, so a new bar fills up from
     * empty.
     */
    private float mSliderPosition;
    private PreparedText mLabel;
    private Vec2f mPosition;

    private float mValue = 1.0f;

    private Mesh mBox;
    private Mesh mBar;

    public StatsBar(String label) {
        mPosition = new Vec2f();
        mLabel = new PreparedText(1, 20);
        mBar = new Mesh();

        mBar.setTexture(Sheet.STATS_BAR_ID);
        // Prepared at -100, -100; setPosition later moves only mLabel.position, which Text.draw
        // applies as a translation, so the label needs no second prepare.
        Text.prepare(mLabel, label, 0.2f, -100, -100, Text.Alignment.LEFT, false);

        mBox = new Mesh();
        mBox.setColor(Colors.WHITE);

        Texture texture = new Texture();
        texture.hasTexture = false;
        texture.numOfVert = VERTICIES.length / 4;
        texture.vertiesArray = VERTICIES;

        texture.bufferVertices();

        mBox.setTexture(texture);
    }

    public void setValue(float value) {
        mValue = Math.max(0, Math.min(1, value));
    }

    public void setPosition(float x, float y) {
        mPosition.set(x, y);
        mLabel.position.set(x, y + 0.01f);

        Matrix.setIdentityM(mBarMatrix, 0);
        Matrix.translateM(mBarMatrix, 0, x + 0.5f, y, 0);
        Matrix.scaleM(mBarMatrix, 0, 0.5f, 0.5f, 1);
    }

    @Override
    public void onSurfaceCreated() {

    }

    @Override
    public void setScreenSize(int screenHeight, float ratio) {

    }

    @Override
    public void update(long eTime) {
        if (mValue != mSliderPosition) {
            // A full 0-to-1 change takes 500 units of eTime; once the gap is within one step, the
            // fraction snaps exactly to mValue instead of overshooting.
            float increaseValue = eTime / 500f;
            if (mValue > mSliderPosition + increaseValue)
                mSliderPosition += increaseValue;
            else if (mValue < mSliderPosition - increaseValue)
                mSliderPosition -= increaseValue;
            else
                mSliderPosition = mValue;
        }

        Matrix.setIdentityM(mBoxMatrix, 0);
        // The quad spans ±1, so the fill runs from x + 0.31 to x + 0.31 + 0.364 * fraction and
        // grows rightward from a fixed left edge; at 1 it ends at x + 0.674.
        Matrix.translateM(mBoxMatrix, 0, mPosition.x + 0.31f + mSliderPosition * 0.182f, mPosition.y + 0.01f, 0);
        Matrix.scaleM(mBoxMatrix, 0, mSliderPosition * 0.182f, 0.015f, 1);
    }

    @Override
    public void draw() {
        GraphicsEngine.setProgram(GraphicsEngine.ProgramType.NO_TEXTURE);
        mBox.draw(mBoxMatrix);

        GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);
        Text.draw(mLabel);
        mBar.draw(mBarMatrix);
    }
}
