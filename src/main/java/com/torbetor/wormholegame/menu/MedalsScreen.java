/*
 * Shows every medal type in a scrolling grid, with the name and description of the selected medal
 * beside it. The constructor splits MedalType.values() into rows of mNumCol cells, pads the last
 * row with nulls, and registers this screen as each row's click listener, so a tap arrives in
 * onClick and re-prepares the detail text. Each input event is offered to the medal rows first,
 * then to the scrolling list, stopping at the first handler that returns true. setX places the
 * title and resets the detail text to SHARP_SHOOTER at the given horizontal offset.
 */
package com.torbetor.wormholegame.menu;

import android.view.MotionEvent;

import com.torbetor.wormholegame.Wormhole;
import com.torbetor.wormholegame.achievements.Medals;
import com.torbetor.wormholegame.achievements.Medals.MedalType;
import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.lists.ClickableMedalsRow;
import com.torbetor.wormholegame.lists.EmptyRow;
import com.torbetor.wormholegame.lists.ScrollingList;
import com.torbetor.wormholegame.ui.MedalClickListener;
import com.torbetor.wormholegame.ui.PreparedText;
import com.torbetor.wormholegame.ui.Text;

import java.util.ArrayList;

public class MedalsScreen implements MedalClickListener, Drawable, Touchable {
    private float mX;
    private ScrollingList mMedalList;
    private PreparedText mTitle;
    private PreparedText mName;
    private PreparedText mDescription;

    /**
     * Holds the medal rows apart from the spacers so refresh and input can reach only the
     * clickable rows.
     */
    private ArrayList<ClickableMedalsRow> mRows;

    private int mNumCol;

    public MedalsScreen() {
        mMedalList = new ScrollingList(0.025f);
        mTitle = new PreparedText(1, 15);
        mName = new PreparedText(2, 35);
        mDescription = new PreparedText(10, 200);

        mRows = new ArrayList<>();

        MedalType medalTypes[] = MedalType.values();

        final int decorationCount = medalTypes.length;

        EmptyRow spacer = new EmptyRow(0.08f);
        // number of medal columns that fit the screen's aspect ratio
        mNumCol = (int) Math.rint(((float)Wormhole.WIDTH) / Wormhole.HEIGHT / 0.4f);

        // Example: if WIDTH/HEIGHT is 1.6, mNumCol is rint(1.6 / 0.4) = 4, and ten medal types
        // give rows starting at i = 0, 4 and 8, the last holding two medals and two nulls.
        for (int i=0; i < decorationCount; i += mNumCol) {
            MedalType[] row = new MedalType[mNumCol];
            for (int j=0; j < row.length; j++) {
                if (i+j < decorationCount) {
                    row[j] = medalTypes[i+j];
                } else {
                    row[j] = null;
                }
            }

            ClickableMedalsRow medalRow = new ClickableMedalsRow(row, 0.4f);
            mMedalList.addRow(medalRow);
            mRows.add(medalRow);

            medalRow.setListener(this);

            // A spacer goes only between rows: with ten types and four columns, i = 0 and 4 pass
            // (less than 6), i = 8 does not. The same EmptyRow instance is added each time.
            if (i < medalTypes.length-mNumCol) {
                mMedalList.addRow(spacer);
            }
        }
    }

    @Override
    public void onSurfaceCreated() {
        mMedalList.onSurfaceCreated();
    }

    @Override
    public void setScreenSize(int surfaceHeight, float surfaceRatio) {
        mMedalList.setSize(0.2f * mNumCol, 0.82f);
        // This reads mX, so a later setX moves the text but not the list until setScreenSize runs
        // again.
        mMedalList.setPosition(mX + 0.4f/mNumCol - surfaceRatio/2, -0.08f);
        mMedalList.updateBounds();
    }

    public void refresh() {
        // Updates every medal row without rebuilding the grid.
        int cnt = mRows.size();
        for (int i=0; i < cnt; i++) {
            mRows.get(i).refresh();
        }
    }

    public void reset() {
        mMedalList.reset();
    }

    public void setX(float sx) {
        mX = sx;
        Text.prepare(mTitle, "Medals", 0.4f, mX, 0.4f, Text.Alignment.CENTER, false);
        setMedal(MedalType.SHARP_SHOOTER);
    }

    private void setMedal(MedalType medalType) {
        float tx = mX + 0.20f;
        // Detail text shifts 0.15 right for each column beyond four: with five columns tx is mX +
        // 0.35, with three it is mX + 0.05.
        tx += (mNumCol-4)*0.15f;
        Text.prepare(mName, Medals.getName(medalType), 0.3f, tx, 0.3f, Text.Alignment.LEFT, false);
        // The description starts 0.075 lower for each line the name used: a two-line name puts it
        // at 0.125.
        Text.prepare(mDescription, Medals.getDescription(medalType), 0.2f, tx, 0.275f - mName.lines*0.075f, Text.Alignment.LEFT, false);
    }

    @Override
    public void update(long elapsedTime) {
        mMedalList.update(elapsedTime);
    }

    @Override
    public void draw() {
        // The list is drawn first, and the texture program is set afterwards for the text.
        mMedalList.draw();

        GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);

        Text.draw(mTitle);

        Text.draw(mName);
        Text.draw(mDescription);
    }

    @Override
    public boolean onTouchDown(int pointer, float x, float y) {
        int cnt = mRows.size();
        for (int i=0; i < cnt; i++) {
            // The first row that consumes the touch ends the search; the list only scrolls when no
            // row claimed it.
            if (mRows.get(i).onTouchDown(pointer, x, y)) {
                return true;
            }
        }
        return mMedalList.onTouchDown(pointer, x, y);
    }

    @Override
    public boolean onTouchMove(int pointer, float x, float y) {
        int cnt = mRows.size();
        for (int i=0; i < cnt; i++) {
            if (mRows.get(i).onTouchMove(pointer, x, y)) {
                return true;
            }
        }
        return mMedalList.onTouchMove(pointer, x, y);
    }

    @Override
    public boolean onTouchUp(int pointer) {
        int cnt = mRows.size();
        for (int i=0; i < cnt; i++) {
            if (mRows.get(i).onTouchUp(pointer)) {
                return true;
            }
        }
        return mMedalList.onTouchUp(pointer);
    }

    @Override
    public void onClick(MedalType medalType) {
        setMedal(medalType);
    }

    @Override
    public boolean onJoystickChanged(MotionEvent event) {
        int cnt = mRows.size();
        for (int i=0; i < cnt; i++) {
            if (mRows.get(i).onJoystickChanged(event)) {
                return true;
            }
        }
        return mMedalList.onJoystickChanged(event);
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        int cnt = mRows.size();
        for (int i=0; i < cnt; i++) {
            if (mRows.get(i).onKeyDown(keyCode)) {
                return true;
            }
        }
        return mMedalList.onKeyDown(keyCode);
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        int cnt = mRows.size();
        for (int i=0; i < cnt; i++) {
            if (mRows.get(i).onKeyUp(keyCode)) {
                return true;
            }
        }
        return mMedalList.onKeyUp(keyCode);
    }
}
