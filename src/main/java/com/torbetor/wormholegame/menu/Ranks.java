/*
 * Shows an online leaderboard in a scrolling list. getRanks asks the ConnectionManager for ranks
 * and switches to GET_RANKS; from then on update drives the manager every frame until it is idle
 * or reports an error. When it is idle, the list is rebuilt from the manager's parallel mNames and
 * mScores arrays, one ScoreRow per entry, ranked from 1. A back press during a fetch clears the
 * error and returns to IDLE. All touch and key input goes to the list.
 */
package com.torbetor.wormholegame.menu;

import android.view.MotionEvent;

import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.connection.ConnectionManager;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.lists.ScoreRow;
import com.torbetor.wormholegame.lists.ScrollingList;
import com.torbetor.wormholegame.ui.PreparedText;
import com.torbetor.wormholegame.ui.Text;

public class Ranks implements Drawable, Touchable {
    private ConnectionManager mConnectionManager;

    private State mState = State.IDLE;

    private PreparedText mTitle = new PreparedText(1, 40);

    private float mX = 0;

    private ScrollingList mList = new ScrollingList(0.025f);

    public Ranks(ConnectionManager connectionManager) {
        mConnectionManager = connectionManager;
    }

    public void setX(float sx) {
        mX = sx;
        mList.setPosition(mX, -0.09f);
        Text.prepare(mTitle, "Rankings", 0.4f, mX, 0.35f, Text.Alignment.CENTER, true);
    }


    public void getRanks() {
        mState = State.GET_RANKS;
        mConnectionManager.getRanks();
    }

    @Override
    public void update(long elapsedTime) {
        mList.update(elapsedTime);

        switch (mState) {
            case IDLE:
                break;
            case GET_RANKS:
                // The manager only advances while a fetch is pending, because update is its only
                // caller here.
                mConnectionManager.update(elapsedTime);

                // Idle is checked before error, so a finished fetch rebuilds the list.
                if (mConnectionManager.isIdle()) {
                    mState = State.IDLE;
                    mList.clearList();

                    // Loops over mNames' length, so mScores must be at least as long. Each score
                    // is cast to int.
                    for (int i=0; i < mConnectionManager.mNames.length; i++) {
                        mList.addRow(new ScoreRow(i+1, mConnectionManager.mNames[i], (int)mConnectionManager.mScores[i]));

                    }
                    // Recomputed after the rows are added, so scrolling covers the new entries.
                    mList.updateBounds();

                } else if (mConnectionManager.hasError()) {
                    // On error the old list stays as it was.
                    mState = State.IDLE;
                }
                break;
        }
    }

    @Override
    public void draw() {
        mList.draw();

        GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);

        Text.draw(mTitle);
    }

    @Override
    public void onSurfaceCreated() {

    }

    @Override
    public void setScreenSize(int surfaceHeight, float surfaceRatio) {
        // Width is twice the surface ratio: with a ratio of 1.5 the list is 3.0 wide.
        mList.setSize(surfaceRatio*2, 0.78f);
    }

    public boolean onBackPressed() {
        switch (mState) {
            case IDLE:
                break;
            case GET_RANKS:
                // Abandons the pending fetch and consumes the back press.
                mConnectionManager.clearError();
                mState = State.IDLE;
                return true;
        }
        // IDLE returns false, so the back press is left to the caller.
        return false;
    }

    @Override
    public boolean onTouchDown(int pointer, float x, float y) {
        return mList.onTouchDown(pointer, x, y);
    }

    @Override
    public boolean onTouchMove(int pointer, float x, float y) {
        return mList.onTouchMove(pointer, x, y);
    }

    @Override
    public boolean onTouchUp(int pointer) {
        return mList.onTouchUp(pointer);
    }

    @Override
    public boolean onJoystickChanged(MotionEvent event) {
        return mList.onJoystickChanged(event);
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return mList.onKeyDown(keyCode);
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return mList.onKeyUp(keyCode);
    }


    private enum State {
        IDLE,
        GET_RANKS
    }
}
