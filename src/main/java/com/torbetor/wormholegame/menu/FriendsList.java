/*
 * Menu panel that shows the player's friends as a scrolling list of clickable rows, with Add and
 * Share buttons and a confirm dialog for removing a friend. updateList asks the connection manager
 * for names and enters GET, and update polls until the manager is idle before it rebuilds the rows
 * and sends a status request. Status answers arrive in acceptPacket and color the matching row.
 * Touches go to the dialog, then Share, Add, each row, then the list, stopping at the first that
 * consumes. Tapping a row invites that friend to a game, limited by an elapsed-time counter.
 */
package com.torbetor.wormholegame.menu;

import android.view.MotionEvent;

import com.torbetor.wormholegame.Poster;
import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.connection.Connection;
import com.torbetor.wormholegame.connection.ConnectionManager;
import com.torbetor.wormholegame.connection.Packet;
import com.torbetor.wormholegame.connection.PacketHandler;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.lists.ClickableRow;
import com.torbetor.wormholegame.lists.ScrollingList;
import com.torbetor.wormholegame.ui.Button;
import com.torbetor.wormholegame.ui.ClickListener;
import com.torbetor.wormholegame.ui.OptionDialog;
import com.torbetor.wormholegame.ui.PreparedText;
import com.torbetor.wormholegame.ui.Text;

import java.util.ArrayList;

public class FriendsList implements Drawable, Touchable, ClickListener, PacketHandler {
    /**
     * Button ids are negative so they cannot clash with row ids, which are list indices from 0 and
     * fall into onClick's default branch.
     */
    private static final int ADD_BUTTON = -264;

    private static final int SHARE_BUTTON = -263;

    /**
     * Records a pending request: GET waits for the friend names, ADD waits for an add-friend
     * request before fetching names again.
     */
    private State mState;

    private ConnectionManager mConnectionManager;

    private ScrollingList mList;

    private FlowManager mFlow;

    /**
     * Each row's id equals its index here, so onClick and onLongClick find the row with
     * mNames.get(id).
     */
    private ArrayList<ClickableRow> mNames;

    private Button mAddButton;

    private Button mShareButton;

    private float mX;

    /**
     * Elapsed update time since the last invite; an invite needs more than 10000, so after one
     * invite resets it to 0, a tap after updates totalling 6000 is refused.
     */
    private long mLastPing;

    private PreparedText mTitle;

    private OptionDialog mDialog;

    /**
     * Name chosen by the last long click, read when the dialog is confirmed.
     */
    private String mFriend;

    public FriendsList(ConnectionManager cm, FlowManager flow){
        mState = State.IDLE;
        mNames = new ArrayList<ClickableRow>();

        mLastPing = 10000;

        mTitle = new PreparedText(1, 15);
        mDialog = new OptionDialog();

        mConnectionManager = cm;
        // Registering here lets FRIEND_STATE packets reach acceptPacket.
        mConnectionManager.getConnection().addHandler(this);

        mList = new ScrollingList(0.05f);

        mFlow = flow;

        mAddButton = new Button();
        mAddButton.setSize(0.25f);
        // Placeholder positions; setScreenSize places both buttons.
        mAddButton.setPosition(-1, -3);
        mAddButton.setClickListener(this, ADD_BUTTON);

        mShareButton = new Button();
        mShareButton.setSize(0.25f);
        mShareButton.setPosition(1, -3);
        mShareButton.setClickListener(this, SHARE_BUTTON);

        mDialog.setClickListener(this);
    }

    public void reset(){
        mAddButton.reset();
        mShareButton.reset();
        mLastPing = 10000;
    }

    @Override
    public void onSurfaceCreated() {
        mAddButton.onSurfaceCreated();
        mShareButton.onSurfaceCreated();
        mDialog.onSurfaceCreated();

        mAddButton.setText("Add");
        mShareButton.setText("Share");
    }

    /**
     * Returns true only when a request was pending, so a GET or ADD in flight no longer rebuilds
     * the list.
     */
    public boolean onBackPressed(){
        boolean consumed = false;
        if (mState != State.IDLE){
            mState = State.IDLE;
            consumed = true;

            mConnectionManager.clearError();
        }

        return consumed;
    }

    @Override
    public void setScreenSize(int height, float aspect) {
        // The buttons sit 0.3 either side of aspect*2, and the dialog gets aspect*2 to match the
        // doubled, shifted coordinates it receives in the touch methods.
        mList.setSize(2*aspect, 0.55f);

        mAddButton.setPosition(aspect*2-0.3f, -0.3f);
        mShareButton.setPosition(aspect*2+0.3f, -0.3f);

        mDialog.setScreenSize(height, aspect*2);
    }

    public void setX(float x){
        mX = x;
        mList.setPosition(mX, 0.05f);
        // The title is prepared again because its position is fixed when prepared.
        Text.prepare(mTitle, "Friends", 0.4f, mX, 0.35f, Text.Alignment.CENTER, true);
    }

    public void updateList(){
        // The names are read later from mConnectionManager.mNames, once update sees the manager
        // idle.
        mConnectionManager.getFriends();

        mState = State.GET;

    }

    public void refreshState(){
        Packet packet = new Packet();
        // friend status request
        packet.type = Packet.FRIEND_STATE;

        // Flushing sends the request at once instead of waiting for other traffic.
        mConnectionManager.getConnection().sendPacket(packet);
        mConnectionManager.getConnection().flush();
    }

    public void onPause() {
        // Dropping the pending state means rows are not rebuilt after resuming until updateList
        // runs again.
        mState = State.IDLE;
        mDialog.dismiss();
    }

    @Override
    public void update(long eTime) {
        mLastPing += eTime;

        switch (mState){
            case GET:
                if (mConnectionManager.isIdle()){
                    mState = State.IDLE;

                    // Both are cleared so indices restart at 0 and keep matching row ids.
                    mList.clearList();
                    mNames.clear();

                    for (String name: mConnectionManager.mNames){
                        // The id is the size before adding, so the third name gets id 2.
                        ClickableRow row = new ClickableRow(name, mNames.size());
                        row.setListener(this);
                        mNames.add(row);
                        mList.addRow(row);
                    }
                    mList.updateBounds();

                    // Status is requested only after the rows exist, so acceptPacket can find
                    // them.
                    refreshState();
                }
                break;
            case ADD:
                if (mConnectionManager.isIdle()){
                    // Once the add request finishes, fetch the names again so the new friend
                    // appears.
                    updateList();
                }
                break;
        }

        mList.update(eTime);
        mAddButton.update(eTime);
        mShareButton.update(eTime);
        mDialog.update(eTime);
    }

    @Override
    public void draw() {
        mList.draw();
        // The texture program is set after the list draws, for the buttons and the title text.
        GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);
        mAddButton.draw();
        mShareButton.draw();

        Text.draw(mTitle);

        mDialog.draw();
    }

    @Override
    public void onClick(int id) {
        switch (id){
            // dialog confirm: remove the selected friend
            case OptionDialog.POSITIVE:
                // updateList puts the panel in GET, so the list is rebuilt once the removal
                // request leaves the manager idle.
                Poster.makeToast("Removing " + mFriend);
                mConnectionManager.removeFriend(mFriend);
                updateList();
                mDialog.dismiss();
                break;
            // dialog cancel
            case OptionDialog.NEGATIVE:
                mDialog.dismiss();
                break;
            case ADD_BUTTON:
                mConnectionManager.addFriend();

                mState = State.ADD;
                break;
            case SHARE_BUTTON:
                Poster.shareApp();
                break;
            default:
                // Any other id is a row index from a tap on a friend name.
                if (mLastPing > 10000) {
                    mFlow.startGame(mNames.get(id).getMessage());
                    Poster.makeToast(mNames.get(id).getMessage() + " has been notified that you want to play.");
                    mLastPing = 0;
                } else {
                    Poster.makeToast("Last ping was too recent. Try again later.");
                }
                break;
        }
    }

    @Override
    public void onLongClick(int id) {
        mFriend = mNames.get(id).getMessage();
        mDialog.setMessage("Remove "+mFriend+"?");
        mDialog.show();
    }

    @Override
    public boolean onTouchDown(int pointer, float x, float y) {
        boolean consumed = true;

        // The dialog takes coordinates shifted by mX and doubled; for x = mX+0.1 and y = 0.2 it
        // gets 0.2 and 0.4, while the other widgets get x and y unchanged.
        if (!mDialog.onTouchDown(pointer, 2*(x-mX), 2*y)) {
            if (!mShareButton.onTouchDown(pointer, x, y)){
                if (!mAddButton.onTouchDown(pointer, x, y)) {

                    // A row that takes the touch ends the search before the list can treat it as a
                    // scroll.
                    for (ClickableRow row : mNames) {
                        if (row.onTouchDown(pointer, x, y)) {
                            return true;
                        }
                    }

                    if (!mList.onTouchDown(pointer, x, y)){
                        consumed = false;
                    }

                }
            }
        }

        return consumed;
    }

    @Override
    public boolean onTouchMove(int pointer, float x, float y) {
        boolean consumed = true;

        // Same order and coordinate shift as onTouchDown.
        if (!mDialog.onTouchMove(pointer, 2*(x-mX), 2*y)) {
            if (!mShareButton.onTouchMove(pointer, x, y)){
                if (!mAddButton.onTouchMove(pointer, x, y)) {

                    for (ClickableRow row : mNames) {
                        if (row.onTouchMove(pointer, x, y)) {
                            return true;
                        }
                    }

                    if (!mList.onTouchMove(pointer, x, y)){
                        consumed = false;
                    }

                }
            }
        }

        return consumed;
    }

    @Override
    public boolean onTouchUp(int pointer) {
        boolean consumed = true;

        // The dialog sees the release first, so its buttons can fire before the widgets beneath
        // it.
        if (!mDialog.onTouchUp(pointer)) {
            if (!mShareButton.onTouchUp(pointer)){
                if (!mAddButton.onTouchUp(pointer)) {

                    for (ClickableRow row : mNames) {
                        if (row.onTouchUp(pointer)) {
                            return true;
                        }
                    }

                    if (!mList.onTouchUp(pointer)){
                        consumed = false;
                    }

                }
            }
        }

        return consumed;
    }

    @Override
    public void connectionError(Connection.ErrorType errorType) {

    }

    @Override
    public void acceptPacket(Packet packet) {
        switch (packet.type){
            // friend status: strings[0] is the name, data == 1 means online
            case Packet.FRIEND_STATE:
                // Only the first row whose name matches is colored; the break skips any later
                // duplicate.
                for (ClickableRow row: mNames){
                    if (row.getMessage().equals(packet.strings[0])){
                        // A data value of 1 shows green, any other value grey.
                        if (packet.data == 1){
                            row.setColor(Colors.GREEN);
                        } else {
                            row.setColor(Colors.GREY);
                        }
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public boolean onJoystickChanged(MotionEvent e) {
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

    /**
     * IDLE means no request is pending and update does no polling.
     */
    private enum State{
        IDLE,
        ADD,
        GET
    }
}
