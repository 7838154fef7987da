/*
 * Shows a scrolling score table that switches between scores stored locally through DataSource and
 * a global list fetched through ConnectionManager. Buttons start network work and set mState;
 * update then polls the connection manager each frame. When the manager goes idle, update fills
 * the list from its mNames and mScores arrays and disconnects. Submitting sends the first local
 * score, and if the global table is showing, a fetch follows so the list refreshes.
 */
package com.torbetor.wormholegame.menu;

import android.util.Log;
import android.view.MotionEvent;

import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.connection.ConnectionManager;
import com.torbetor.wormholegame.database.DataSource;
import com.torbetor.wormholegame.database.Score;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.lists.ScoreRow;
import com.torbetor.wormholegame.lists.ScrollingList;
import com.torbetor.wormholegame.ui.Button;
import com.torbetor.wormholegame.ui.ClickListener;
import com.torbetor.wormholegame.ui.PreparedText;
import com.torbetor.wormholegame.ui.Text;

import java.util.List;

public class HighScores implements ClickListener, Drawable, Touchable {
    private ConnectionManager mConnectionManager;
    private ScrollingList mList;
    private Button mSubmitButton;
    private Button mToggleButton;
    private DataSource mDataSource;

    private PreparedText mTitle = new PreparedText(1, 40);

    private float mX = 0;

    private static final int SUBMIT = 0;
    private static final int TOGGLE = 1;

    /**
     * Says which table the list holds; setX uses it to choose the title, and the toggle uses it to
     * decide which way to switch.
     */
    public boolean mShowGlobal = false;

    /**
     * IDLE means no request is being polled; the other two states make update poll the connection
     * manager.
     */
    private enum State {
        IDLE, GET_SCORES, SEND_SCORES
    }

    private State mState = State.IDLE;

    public HighScores(DataSource dataSource, ConnectionManager connectionManager) {
        mConnectionManager = connectionManager;
        mDataSource = dataSource;

        mList = new ScrollingList(0.025f);

        mSubmitButton = new Button();
        mSubmitButton.setSize(0.3f);
        // Both buttons start at the same spot; setScreenSize moves them apart.
        mSubmitButton.setPosition(-1, -0.3f);
        mSubmitButton.setClickListener(this, SUBMIT);

        mToggleButton = new Button();
        mToggleButton.setSize(0.3f);
        mToggleButton.setPosition(-1, -0.3f);
        mToggleButton.setClickListener(this, TOGGLE);
    }

    @Override
    public void onSurfaceCreated() {
        mSubmitButton.onSurfaceCreated();
        mToggleButton.onSurfaceCreated();

        mSubmitButton.setText("Submit");
        mToggleButton.setText("Global");
    }

    /**
     * Reset
     */
    public void reset() {
        // Reset always returns to the local table and its matching toggle label.
        setLocalScores();
        mToggleButton.setText("Global");

        mSubmitButton.reset();
        mToggleButton.reset();
    }

    /**
     * Set the local scores
     */
    public void setLocalScores() {
        mShowGlobal = false;

        // The order getAllScores returns becomes the rank; SUBMIT treats element 0 as the score to
        // send.
        List<Score> scores = mDataSource.getAllScores();

        mList.clearList();
        Text.prepare(mTitle, "Local High Scores", 0.4f, mX, 0.35f, Text.Alignment.CENTER, true);

        int place = 1;

        for(Score s : scores) {
            mList.addRow(new ScoreRow(place, s.name, s.score));
            place++;
        }

        // Called after the rows change so the list's scroll bounds match the new row count.
        mList.updateBounds();
    }

    /**
     * Set global scores
     */
    public void setGlobalScores(String[] names, long[] scores) {
        mShowGlobal = true;

        Text.prepare(mTitle, "Global High Scores", 0.4f, mX, 0.35f, Text.Alignment.CENTER, true);

        mList.clearList();

        // Names and scores are parallel arrays indexed by the length of names, so scores needs at
        // least as many entries.
        for(int i = 0; i < names.length; i++) {
            // Casting to int drops the high bits of any score outside the int range.
            mList.addRow(new ScoreRow(i + 1, names[i], (int) scores[i]));
        }

        mList.updateBounds();
    }

    public void setX(float x) {
        mX = x;
        // Unlike the title and list, the buttons are not moved with mX.
        mList.setPosition(mX, 0.05f);

        if (mShowGlobal) {
            Text.prepare(mTitle, "Global High Scores", 0.4f, mX, 0.35f, Text.Alignment.CENTER, true);
        } else {
            Text.prepare(mTitle, "Local High Scores", 0.4f, mX, 0.35f, Text.Alignment.CENTER, true);
        }
    }

    @Override
    public void setScreenSize(int height, float ratio) {
        mList.setSize(ratio * 2, 0.5f);

        mSubmitButton.setPosition(-ratio * 2 - 0.35f, -0.3f);
        mToggleButton.setPosition(-ratio * 2 + 0.35f, -0.3f);
    }

    @Override
    public void update(long eTime) {
        mList.update(eTime);
        mSubmitButton.update(eTime);
        mToggleButton.update(eTime);

        // Network progress is driven only from here, so a request advances only while this screen
        // is updated.
        switch (mState) {
            case GET_SCORES:
                mConnectionManager.update(eTime);

                if (mConnectionManager.isIdle()) {
                    mState = State.IDLE;
                    // Either array may be null after a fetch; in that case the list keeps its
                    // current rows, though the state still returns to IDLE.
                    if (mConnectionManager.mNames != null && mConnectionManager.mScores != null)
                        setGlobalScores(mConnectionManager.mNames, mConnectionManager.mScores);
                    mConnectionManager.disconnect();
                } else if (mConnectionManager.hasError()) {
                    // After an error the state returns to IDLE and the list stays as it was; the
                    // toggle names the table that is not shown.
                    mState = State.IDLE;
                    mToggleButton.setText(mShowGlobal ? "Local" : "Global");
                }
                break;
            case SEND_SCORES:
                mConnectionManager.update(eTime);

                if (mConnectionManager.isIdle()) {
                    // Once the send finishes, the global table is refetched so the new score can
                    // appear; otherwise the connection is closed.
                    if (mShowGlobal) {
                        Log.d("Scores", "Getting scores");
                        mToggleButton.setText("Local");
                        mConnectionManager.getScores();
                        mState = State.GET_SCORES;
                    } else {
                        mState = State.IDLE;
                        mConnectionManager.disconnect();
                    }
                } else if (mConnectionManager.hasError()) {
                    // A failed send returns to IDLE with no fetch and leaves the list unchanged.
                    mState = State.IDLE;
                }
        }
    }

    @Override
    public void draw() {
        mList.draw();
        // The TEXTURE program is selected before the title is drawn, after the list has drawn.
        GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);
        Text.draw(mTitle);

        mSubmitButton.draw();
        mToggleButton.draw();
    }

    /**
     * Lets the caller tell whether a request is still being polled.
     */
    public boolean isIdle() {
        return mState == State.IDLE;
    }

    /**
     * Only stops this screen from polling the connection manager, and returns true so the back
     * press is treated as consumed.
     */
    public boolean onBackPressed() {
        boolean hit = false;

        switch (mState){
            case GET_SCORES:
            case SEND_SCORES:
                mState = State.IDLE;
                hit = true;
                break;
        }

        return hit;
    }

    @Override
    public boolean onTouchDown(int pid, float x, float y) {
        // The list gets the first chance at each touch, then Submit, then the toggle.
        return mList.onTouchDown(pid, x, y) || mSubmitButton.onTouchDown(pid, x, y) || mToggleButton.onTouchDown(pid, x, y);
    }

    @Override
    public boolean onTouchMove(int pid, float x, float y) {
        return mList.onTouchMove(pid, x, y) || mSubmitButton.onTouchMove(pid, x, y) || mToggleButton.onTouchMove(pid, x, y);
    }

    @Override
    public boolean onTouchUp(int pid) {
        return mList.onTouchUp(pid) || mSubmitButton.onTouchUp(pid) || mToggleButton.onTouchUp(pid);
    }

    @Override
    public void onClick(int id) {
        switch (id) {
            case SUBMIT:
                // Nothing is sent when there are no local scores.
                if (mDataSource.getAllScores().size() != 0) {
                    Score score = mDataSource.getAllScores().get(0);
                    mConnectionManager.sendScore(score.score, score.time);
                    mState = State.SEND_SCORES;
                }
                break;
            case TOGGLE:
                // Local scores load at once from the data source; global scores arrive later
                // through the GET_SCORES polling in update.
                if (mShowGlobal) {
                    mToggleButton.setText("Global");
                    setLocalScores();
                } else {
                    mToggleButton.setText("Local");
                    mConnectionManager.getScores();
                    mState = State.GET_SCORES;
                }
                break;
        }
    }

    @Override
    public void onLongClick(int id) {

    }

    @Override
    public boolean onJoystickChanged(MotionEvent event) {
        // This screen takes no joystick or key input.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return false;
    }
}
