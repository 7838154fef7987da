/*
 * Maps gamepad analog axes and buttons to game controls through static settings shared by all
 * callers. updatePreferences reloads the reversal flags, axis ids and button codes from stored
 * preferences. getCenteredAxis reads one axis from a MotionEvent, zeroes it inside the device's
 * flat zone and negates it when that axis is set as reversed. getAxis lists the axis ids the
 * current device reports for joystick-class sources. CurrentInputDevice must be assigned before
 * either axis method runs, since both dereference it.
 */
package com.torbetor.wormholegame.input;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.view.InputDevice;
import android.view.InputDevice.MotionRange;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.torbetor.wormholegame.Prefs;

@TargetApi(12)
public class GamePad {
	
	/**
	 * Device whose motion ranges both axis methods consult; nothing in this class assigns it.
	 */
	public static InputDevice CurrentInputDevice;
	
	public static boolean REVERSE_MOVE_Y = true, REVERSE_MOVE_X = false, REVERSE_SHOOT_Y = true, REVERSE_SHOOT_X = false;
	public static int MOVE_Y_AXIS = MotionEvent.AXIS_Y, MOVE_X_AXIS = MotionEvent.AXIS_X, SHOOT_Y_AXIS = MotionEvent.AXIS_RZ, SHOOT_X_AXIS = MotionEvent.AXIS_Z;
	public static int CONFIRM_BUTTON = KeyEvent.KEYCODE_BUTTON_A, BACK_BUTTON = KeyEvent.KEYCODE_BUTTON_B, PAUSE_BUTTON = KeyEvent.KEYCODE_BUTTON_START;	
		
    /**
     * A negative historyPos reads the current sample, otherwise the batched historical one.
     * Returns 0 when the device has no range for this axis on the event's source. Example: with
     * flat 0.1, a value of 0.05 gives 0, while -0.8 on a reversed move-Y axis gives 0.8.
     */
    public static float getCenteredAxis(MotionEvent event, int axis, int historyPos) {
        final InputDevice.MotionRange range = CurrentInputDevice.getMotionRange(axis, event.getSource());
        if (range != null) {
            final float flat = range.getFlat();
            final float value =
                    historyPos < 0 ? event.getAxisValue(axis):
                        event.getHistoricalAxisValue(axis, historyPos);
            // If two roles are set to the same axis id, the value is negated when any of those
            // roles is reversed.
            if ((axis == MOVE_X_AXIS && REVERSE_MOVE_X) || (axis == MOVE_Y_AXIS && REVERSE_MOVE_Y) || (axis == SHOOT_X_AXIS && REVERSE_SHOOT_X) || (axis == SHOOT_Y_AXIS && REVERSE_SHOOT_Y))
            	return Math.abs(value) > flat ? 0-value : 0.0f;
            else
            	return Math.abs(value) > flat ? value : 0.0f;
        }
        return 0;
    }
    
    /**
     * Two passes, one to count and one to fill, so the array has exactly one slot per
     * joystick-class range. An axis reported for several joystick sources appears more than once.
     */
    public static int[] getAxis() {
    	int i = 0;
    	for (MotionRange r: CurrentInputDevice.getMotionRanges()) {
    		if((r.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) !=0) {
                i++;
            }
    	}
    	int[] a = new int[i];
    	i = 0;
    	for (MotionRange r: CurrentInputDevice.getMotionRanges()) {
    		if((r.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) !=0) {
                a[i++] = r.getAxis();
            }
    	}
    	return a;
    }
    
    /**
     * Each default equals the field's initial value, so a missing key leaves that setting
     * unchanged.
     */
    public static void updatePreferences() {
		SharedPreferences p = Prefs.get();

		REVERSE_MOVE_Y = p.getBoolean(Prefs.GAMEPAD_INV_MOVE_Y, true);
		REVERSE_MOVE_X = p.getBoolean(Prefs.GAMEPAD_INV_MOVE_X, false);
		REVERSE_SHOOT_Y = p.getBoolean(Prefs.GAMEPAD_INV_SHOOT_Y, true);
		REVERSE_SHOOT_X = p.getBoolean(Prefs.GAMEPAD_INV_SHOOT_X, false);
		MOVE_Y_AXIS = p.getInt(Prefs.GAMEPAD_MOVE_Y, MotionEvent.AXIS_Y);
		MOVE_X_AXIS = p.getInt(Prefs.GAMEPAD_MOVE_X, MotionEvent.AXIS_X);
		SHOOT_Y_AXIS = p.getInt(Prefs.GAMEPAD_SHOOT_Y, MotionEvent.AXIS_RZ);
		SHOOT_X_AXIS = p.getInt(Prefs.GAMEPAD_SHOOT_X, MotionEvent.AXIS_Z);
		CONFIRM_BUTTON = p.getInt(Prefs.GAMEPAD_CONFIRM, KeyEvent.KEYCODE_BUTTON_A);
		BACK_BUTTON = p.getInt(Prefs.GAMEPAD_BACK, KeyEvent.KEYCODE_BUTTON_B);
		PAUSE_BUTTON = p.getInt(Prefs.GAMEPAD_PAUSE, KeyEvent.KEYCODE_BUTTON_START);
	}
}
