/*
 * Runs the settings menu: a scrolling list of check boxes, sliders and a gamepad row, each
 * starting from a value read from Prefs and written back through a SharedPreferences editor commit
 * when the user changes it. Touch, key and joystick input goes to the list and its controls in a
 * fixed order, and the first one that handles the event ends the chain. Choosing the gamepad row
 * starts a guided mapping sequence, driven by mState and shown in mDialog, that records the
 * movement and shooting axes from the joystick and then the confirm, back and pause buttons from
 * key presses. After any click, the volume slider and vibrate box are enabled or disabled to match
 * the music and notification check boxes.
 */
package com.torbetor.wormholegame.menu;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.MotionEvent;

import com.torbetor.wormholegame.Prefs;
import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.basic.MusicManager;
import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.input.GamePad;
import com.torbetor.wormholegame.lists.ClickableRow;
import com.torbetor.wormholegame.lists.EmptyRow;
import com.torbetor.wormholegame.lists.ScrollingList;
import com.torbetor.wormholegame.ui.BasicDialog;
import com.torbetor.wormholegame.ui.CheckBoxSetting;
import com.torbetor.wormholegame.ui.ClickListener;
import com.torbetor.wormholegame.ui.PreparedText;
import com.torbetor.wormholegame.ui.Slider;
import com.torbetor.wormholegame.ui.Text;
import com.torbetor.wormholegame.ui.ValueChangedListener;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class Settings implements Drawable, Touchable, ClickListener, ValueChangedListener
{
    /**
     * Listener IDs handed to the controls and returned in onClick, onValueChanged and
     * onValueFinalized. MUSIC is used by both the music check box and the volume slider, but their
     * events arrive through different callbacks, so they never meet in the same switch.
     */
    private static final int MUSIC = 0, NOTIFICATIONS = 1, VIBRATE = 2, JOYSTICK = 3, SET_GAMEPAD = 4;

    private PreparedText mTitle = new PreparedText(1, 20);

    /**
     * RUN is normal menu input, and every other value is one step of gamepad mapping while the
     * dialog is shown.
     */
    private State mState = State.RUN;

    private ScrollingList mList = new ScrollingList(0.025f);

    private CheckBoxSetting mMusicCheck, mNotificationCheck, mVibrateCheck;

    private Slider mMusicVolume, mJoystickSize;

    private ClickableRow mGamePadRow;

    private BasicDialog mDialog;

    /**
     * Horizontal center of this menu, set through setX and used to place the title and the list.
     */
    private float mX;

    public Settings()
    {
        mMusicCheck = new CheckBoxSetting("Play Music");
        mMusicCheck.setClickListener(this, MUSIC);
        // When a key has never been stored, the defaults are true for each check box, 1.0 for
        // volume and 0.50 for joystick size.
        mMusicCheck.setChecked(Prefs.get().getBoolean(Prefs.MUSIC, true));

        mNotificationCheck = new CheckBoxSetting("Notifications");
        mNotificationCheck.setClickListener(this, NOTIFICATIONS);
        mNotificationCheck.setChecked(Prefs.get().getBoolean(Prefs.NOTIFICATIONS, true));

        mVibrateCheck = new CheckBoxSetting("Vibrate");
        mVibrateCheck.setClickListener(this, VIBRATE);
        mVibrateCheck.setChecked(Prefs.get().getBoolean(Prefs.VIBRATE, true));

        mMusicVolume = new Slider("Music Volume");
        mMusicVolume.setValueListener(this, MUSIC);
        mMusicVolume.setValue(Prefs.get().getFloat(Prefs.VOLUME, 1.0f));

        mJoystickSize = new Slider("Joystick Size");
        mJoystickSize.setValueListener(this, JOYSTICK);
        mJoystickSize.setValue(Prefs.get().getFloat(Prefs.JOYSTICK, 0.50f));


        mGamePadRow = new ClickableRow("Map Gamepad Controlls", SET_GAMEPAD, 0.3f);
        mGamePadRow.setListener(this);

        mList.addRow(mMusicCheck);
        mList.addRow(mNotificationCheck);
        mList.addRow(mVibrateCheck);
        mList.addRow(mMusicVolume);
        mList.addRow(mJoystickSize);
        // Spacer row that separates the sliders from the gamepad mapping row.
        mList.addRow(new EmptyRow(0.025f));
        mList.addRow(mGamePadRow);

        mDialog = new BasicDialog();
    }

    /**
     * Called when the back button is pressed
     * @return True if the back button was handled false otherwise
     */
    public boolean onBackPressed()
    {
        // Pressing back during mapping cancels the rest of the sequence. Steps already finished
        // have been committed, so they stay in the preferences.
        boolean handled = false;
        if(mState != State.RUN)
        {
            mState = State.RUN;
            mDialog.dismiss();
            handled = true;
        }
        return handled;
    }

    /**
     * Set the center of the screen
     */
    public void setX(float x)
    {
        mX = x;
        // The title sits at height 0.4 and the list at -0.05. updateBounds is called after the
        // move so the list's bounds follow the new position.
        Text.prepare(mTitle, "Settings", 0.4f, mX, 0.4f, Text.Alignment.CENTER, true);
        mList.setPosition(mX, -0.05f);
        mList.updateBounds();
    }

    /**
     * Update the settings
     */
    @Override
    public void update(long eTime)
    {
        mList.update(eTime);
        mDialog.update(eTime);
    }

    /**
     * Draw the settings
     */
    @Override
    public void draw()
    {
        GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);
        Text.draw(mTitle);
        mList.draw();
        mDialog.draw();
    }

    /**
     * Resets each control and the list, then reapplies the enable rules so the slider and vibrate
     * box agree with the check boxes again.
     */
    public void reset()
    {
        mMusicCheck.reset();
        mNotificationCheck.reset();
        mVibrateCheck.reset();
        mMusicVolume.reset();
        mJoystickSize.reset();
        mList.reset();
        updateDependencies();
    }

    @Override
    public void onSurfaceCreated()
    {
        mList.onSurfaceCreated();
        mMusicCheck.onSurfaceCreated();
        mNotificationCheck.onSurfaceCreated();
        mVibrateCheck.onSurfaceCreated();
        mMusicVolume.onSurfaceCreated();
        mJoystickSize.onSurfaceCreated();
        mDialog.onSurfaceCreated();
        // Applies the enable rules once the controls are set up, so a Music box loaded as
        // unchecked shows its volume slider disabled from the start.
        updateDependencies();
    }

    @Override
    public void setScreenSize(int pixelHeight, float aspectRatio)
    {
        mMusicCheck.setScreenSize(pixelHeight, aspectRatio);
        mNotificationCheck.setScreenSize(pixelHeight, aspectRatio);
        mVibrateCheck.setScreenSize(pixelHeight, aspectRatio);
        mMusicVolume.setScreenSize(pixelHeight, aspectRatio);
        mJoystickSize.setScreenSize(pixelHeight, aspectRatio);
        mDialog.setScreenSize(pixelHeight, aspectRatio);
        mList.setScreenSize(pixelHeight, aspectRatio);
        // The list width scales with the aspect ratio (1.5 gives 3.0), and its height is fixed at
        // 0.8. The bounds are then rebuilt for the new size.
        mList.setSize(2.0f*aspectRatio, 0.8f);
        mList.updateBounds();
    }

    @Override
    public boolean onTouchDown(int pid, float x, float y)
    {
        // Touches are ignored while the mapping dialog is open. Otherwise the list always sees the
        // touch, and the controls are then asked in order until one claims it.
        if(mState == State.RUN)
        {
            mList.onTouchDown(pid, x, y);
            return    mMusicCheck.onTouchDown(pid, x, y)
                   || mNotificationCheck.onTouchDown(pid, x, y)
                   || mVibrateCheck.onTouchDown(pid, x, y)
                   || mMusicVolume.onTouchDown(pid, x, y)
                   || mJoystickSize.onTouchDown(pid, x, y)
                   || mGamePadRow.onTouchDown(pid, x, y);
        }

        return false;
    }

    @Override
    public boolean onTouchMove(int pid, float x, float y)
    {
        mList.onTouchMove(pid, x, y);
        return    mMusicCheck.onTouchMove(pid, x, y)
               || mNotificationCheck.onTouchMove(pid, x, y)
               || mVibrateCheck.onTouchMove(pid, x, y)
               || mMusicVolume.onTouchMove(pid, x, y)
               || mJoystickSize.onTouchMove(pid, x, y)
               || mGamePadRow.onTouchMove(pid, x, y);
    }

    @Override
    public boolean onTouchUp(int pid)
    {
        mList.onTouchUp(pid);
        return    mMusicCheck.onTouchUp(pid)
               || mNotificationCheck.onTouchUp(pid)
               || mVibrateCheck.onTouchUp(pid)
               || mMusicVolume.onTouchUp(pid)
               || mJoystickSize.onTouchUp(pid)
               || mGamePadRow.onTouchUp(pid);
    }

    /**
     * The volume slider is usable only while music is on, and the vibrate box only while
     * notifications are on.
     */
    private void updateDependencies()
    {
        if(mMusicCheck.isChecked())
            mMusicVolume.enable();
        else
            mMusicVolume.disable();

        if(mNotificationCheck.isChecked())
            mVibrateCheck.enable();
        else
            mVibrateCheck.disable();
    }

    @Override
    public void onClick(int id)
    {
        // An editor is opened for every click, including SET_GAMEPAD, which writes nothing.
        SharedPreferences.Editor editor = Prefs.get().edit();
        switch(id)
        {
            // Stores the check box's current checked state under its preference key, committing it
            // right away.
            case MUSIC:
                editor.putBoolean(Prefs.MUSIC, mMusicCheck.isChecked());
                editor.commit();
                break;

            case NOTIFICATIONS:
                editor.putBoolean(Prefs.NOTIFICATIONS, mNotificationCheck.isChecked());
                editor.commit();
                break;

            case VIBRATE:
                editor.putBoolean(Prefs.VIBRATE, mVibrateCheck.isChecked());
                editor.commit();
                break;

            case SET_GAMEPAD:
                // Mapping always starts with motion up. mCentered is set so that the first full
                // deflection is accepted at once.
                mDialog.setMessage("Move the joystick\nfor motion up.");
                mDialog.show();
                mCentered = true;
                mState = State.SET_MOVE_Y;
                break;
        }

        // Runs after every click, so unchecking Music disables the volume slider immediately.
        updateDependencies();
    }

    @Override
    public void onLongClick(int id)
    {}

    /**
     * Volume changes are applied live while the slider moves but saved only in onValueFinalized.
     * The joystick size has no live effect here.
     */
    @Override
    public void onValueChanged(int id, float value)
    {
        switch(id)
        {
            case MUSIC:
                MusicManager.setMaxVolume(value);
                break;
        }
    }

    @Override
    public void onValueFinalized(int id, float value)
    {
        SharedPreferences.Editor editor = Prefs.get().edit();
        switch(id)
        {
            case MUSIC:
                editor.putFloat(Prefs.VOLUME, value);
                editor.commit();
                break;

            case JOYSTICK:
                editor.putFloat(Prefs.JOYSTICK, value);
                editor.commit();
                break;
        }
    }

    /**
     * Scans GamePad's axis list and returns the first axis whose centered value has a magnitude
     * above 0.9, or -1 if none does. For example, an axis reading -0.95 is chosen, while one at
     * 0.5 is skipped.
     */
    private int getAxis(MotionEvent event)
    {
        int axis[] = GamePad.getAxis();
        int result = -1;
        for(int i = 0; i < axis.length; i ++)
            if(Math.abs(GamePad.getCenteredAxis(event, axis[i], -1)) > 0.9f)
            {
                result = axis[i];
                break;
            }

        return result;
    }

    /**
     * Set once the stick has been seen back near center. An axis is accepted only when this is
     * set, so a single held deflection cannot fill two mapping steps in a row.
     */
    private boolean mCentered;

    /**
     * The mapping runs SET_MOVE_Y, SET_MOVE_X, SET_SHOOT_Y, SET_SHOOT_X, then SET_CONFIRM,
     * SET_BACK and SET_PAUSE before returning to RUN, which is not the order declared here.
     */
    private enum State { RUN, SET_MOVE_X, SET_MOVE_Y, SET_SHOOT_X, SET_SHOOT_Y, SET_CONFIRM, SET_BACK, SET_PAUSE };

    @Override
    public boolean onJoystickChanged(MotionEvent event)
    {
        switch(mState)
        {
            case RUN:
                return    mList.onJoystickChanged(event)
                       || mMusicCheck.onJoystickChanged(event)
                       || mNotificationCheck.onJoystickChanged(event)
                       || mVibrateCheck.onJoystickChanged(event)
                       || mMusicVolume.onJoystickChanged(event)
                       || mJoystickSize.onJoystickChanged(event);

            // Each axis step follows the same pattern. It accepts a strongly deflected axis only
            // after a return to center, stores the axis and its direction, clears mCentered and
            // moves to the next step. Joystick events are consumed in every mapping step.
            case SET_MOVE_X:
            {
                int axis = getAxis(event);
                if(axis != -1 && mCentered)
                {
                    SharedPreferences.Editor editor = Prefs.get().edit();
                    // A negative reading means the axis runs opposite to the direction the user
                    // was asked for, so it is stored as inverted.
                    if(event.getAxisValue(axis) < 0)
                        editor.putBoolean(Prefs.GAMEPAD_INV_MOVE_X, true);
                    else
                        editor.putBoolean(Prefs.GAMEPAD_INV_MOVE_X, false);
                    editor.putInt(Prefs.GAMEPAD_MOVE_X, axis);
                    editor.commit();
                    mCentered = false;
                    mState = State.SET_SHOOT_Y;
                    mDialog.setMessage("Move the joystick\nfor shooting up.");
                    // Reloads the gamepad mapping from preferences so the step just stored takes
                    // effect.
                    GamePad.updatePreferences();
                    return true;
                }
                else if(axis == -1)
                    mCentered = true;
                return true;
            }

            case SET_MOVE_Y:
            {
                int axis = getAxis(event);
                if(axis != -1 && mCentered)
                {
                    SharedPreferences.Editor editor = Prefs.get().edit();
                    if(event.getAxisValue(axis) < 0)
                        editor.putBoolean(Prefs.GAMEPAD_INV_MOVE_Y, true);
                    else
                        editor.putBoolean(Prefs.GAMEPAD_INV_MOVE_Y, false);
                    editor.putInt(Prefs.GAMEPAD_MOVE_Y, axis);
                    editor.commit();
                    mCentered = false;
                    // After motion up comes motion right, then shooting up, which is set in the
                    // SET_MOVE_X branch.
                    mState = State.SET_MOVE_X;
                    mDialog.setMessage("Move the joystick\nfor motion right.");
                    GamePad.updatePreferences();
                    return true;
                }
                else if(axis == -1)
                    mCentered = true;
                return true;
            }

            case SET_SHOOT_X:
            {
                int axis = getAxis(event);
                if(axis != -1 && mCentered)
                {
                    SharedPreferences.Editor editor = Prefs.get().edit();
                    if(event.getAxisValue(axis) < 0)
                        editor.putBoolean(Prefs.GAMEPAD_INV_SHOOT_X, true);
                    else
                        editor.putBoolean(Prefs.GAMEPAD_INV_SHOOT_X, false);
                    editor.putInt(Prefs.GAMEPAD_SHOOT_X, axis);
                    editor.commit();
                    mCentered = false;
                    mState = State.SET_CONFIRM;
                    mDialog.setMessage("Press the button\nfor confirm.");
                    GamePad.updatePreferences();
                    return true;
                }
                else if(axis == -1)
                    mCentered = true;
                return true;
            }

            case SET_SHOOT_Y:
            {
                int axis = getAxis(event);
                if(axis != -1 && mCentered)
                {
                    SharedPreferences.Editor editor = Prefs.get().edit();
                    if(event.getAxisValue(axis) < 0)
                        editor.putBoolean(Prefs.GAMEPAD_INV_SHOOT_Y, true);
                    else
                        editor.putBoolean(Prefs.GAMEPAD_INV_SHOOT_Y, false);
                    editor.putInt(Prefs.GAMEPAD_SHOOT_Y, axis);
                    editor.commit();
                    mCentered = false;
                    // After shooting right is stored, the sequence moves on from axes to button
                    // presses.
                    mState = State.SET_SHOOT_X;
                    mDialog.setMessage("Move the joystick\nfor shooting right.");
                    GamePad.updatePreferences();
                    return true;
                }
                else if(axis == -1)
                    mCentered = true;
                return true;
            }

            default:
                return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode)
    {
        // Each button step stores whatever key is pressed, with no centering check, and moves on.
        // SET_PAUSE is the last step and closes the dialog.
        switch(mState)
        {
            case RUN:
                return    mMusicCheck.onKeyDown(keyCode)
                       || mNotificationCheck.onKeyDown(keyCode)
                       || mVibrateCheck.onKeyDown(keyCode)
                       || mMusicVolume.onKeyDown(keyCode)
                       || mJoystickSize.onKeyDown(keyCode);

            case SET_CONFIRM:
            {
                SharedPreferences.Editor editor = Prefs.get().edit();
                editor.putInt(Prefs.GAMEPAD_CONFIRM, keyCode);
                editor.commit();
                mState = State.SET_BACK;
                mDialog.setMessage("Press the button\nfor back.");
                GamePad.updatePreferences();
                return true;
            }

            case SET_BACK:
            {
                SharedPreferences.Editor editor = Prefs.get().edit();
                editor.putInt(Prefs.GAMEPAD_BACK, keyCode);
                editor.commit();
                mState = State.SET_PAUSE;
                mDialog.setMessage("Press the button\nfor pause.");
                GamePad.updatePreferences();
                return true;
            }

            case SET_PAUSE:
            {
                SharedPreferences.Editor editor = Prefs.get().edit();
                editor.putInt(Prefs.GAMEPAD_PAUSE, keyCode);
                editor.commit();
                mState = State.RUN;
                mDialog.dismiss();
                GamePad.updatePreferences();
                return true;
            }
        }

        // During the axis steps, key presses are not consumed.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode)
    {
        // Key releases always go to the controls, even while mapping is in progress.
        return    mMusicCheck.onKeyUp(keyCode)
               || mNotificationCheck.onKeyUp(keyCode)
               || mVibrateCheck.onKeyUp(keyCode)
               || mMusicVolume.onKeyUp(keyCode)
               || mJoystickSize.onKeyUp(keyCode);
    }
}
