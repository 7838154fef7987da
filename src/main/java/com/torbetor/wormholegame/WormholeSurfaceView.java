/*
 * Hosts the game's OpenGL ES 2.0 surface and turns Android input into calls on its
 * WormholeRenderer. Touches are converted from pixels to GL-style coordinates using the size
 * stored in surfaceChanged, and a list of active pointer ids lets every press be paired with a
 * release, even when the gesture is cancelled. Gamepad buttons and joystick moves go to the
 * renderer only on HONEYCOMB_MR1 or later; other events fall through to GLSurfaceView. Lifecycle
 * and saved-state calls are passed straight to the renderer.
 */
package com.torbetor.wormholegame;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.torbetor.wormholegame.input.GamePad;

import java.util.ArrayList;

class WormholeSurfaceView extends GLSurfaceView {
    private WormholeRenderer mRenderer;
    /**
     * Pointer ids currently pressed, in the order of their down events.
     */
    private ArrayList<Integer> mActiveTouches;
    private int mHeight;
    private float mRatio;

    public WormholeSurfaceView(Context context, Handler handler) {
        super(context);
        mActiveTouches = new ArrayList<Integer>(10);

        // Use an OpenGL ES 2.0 context
        setEGLContextClientVersion(2);

        // Focusable so that key events reach this view.
        setFocusable(true);
        // Keeps focus in touch mode too, so gamepad keys still arrive after the screen has been
        // touched.
        setFocusableInTouchMode(true);

        mRenderer = new WormholeRenderer(context, handler);
        // setRenderer also starts GLSurfaceView's render thread, so the renderer's surface and
        // draw callbacks run on that thread from here on.
        setRenderer(mRenderer);
    }

    public void createFlowManager() {
        mRenderer.createFlowManager();
    }

    public void onRestoreInstanceState(Bundle inState) {
        mRenderer.onRestoreInstanceState(inState);
    }

    public void onSaveInstanceState(Bundle outState) {
        mRenderer.onSaveInstanceState(outState);
    }

    public void startGame(String alias) {
        mRenderer.startGame(alias);
    }

    @Override
    public void onPause() {
        super.onPause();
        mRenderer.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mRenderer.onResume();
        // Pointers held when the view was paused get no later up events here, so their ids are
        // forgotten.
        mActiveTouches.clear();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
        // Stored for xToGLx and yToGLy; the renderer receives the same size separately through
        // onSurfaceChanged.
        mHeight = h;
        mRatio = (float) w / h;
    }

    public boolean onBackPressed() {
        return mRenderer.onBackPressed();
    }

    /**
     * Maps a pixel x to a range from -ratio to +ratio, scaled by the height: with height 1000 and
     * width 500 (ratio 0.5), x 0 gives -0.5, x 250 gives 0 and x 500 gives 0.5.
     */
    private float xToGLx(float x) {
        return (x / mHeight) * 2 - mRatio;
    }

    /**
     * Maps a pixel y to 1 at the top and -1 at the bottom, so up is positive; with height 1000, y
     * 250 gives 0.5.
     */
    private float yToGLy(float y) {
        return -(y / mHeight) * 2 + 1;
    }

    /**
     * Logs each buffered historical sample and then the current sample for every pointer, under
     * the "Joy" tag.
     */
    void printSamples(MotionEvent ev) {
        final int historySize = ev.getHistorySize();
        final int pointerCount = ev.getPointerCount();
        for (int h = 0; h < historySize; h++) {
            Log.d("Joy", "At time " + ev.getHistoricalEventTime(h));
            for (int p = 0; p < pointerCount; p++) {
                Log.d("Joy", "  pointer " + ev.getPointerId(p) + ": " + "("
                        + ev.getHistoricalX(p, h) + ", " + ev.getHistoricalY(p, h) + ")");
            }
        }
        Log.d("Joy", "At time " + ev.getEventTime());
        for (int p = 0; p < pointerCount; p++) {
            Log.d("Joy", "  pointer " + ev.getPointerId(p) + ": " + "(" + ev.getX(p) + ", "
                    + ev.getY(p) + ")");
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Check that the event came from a game controller
            if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0
                    && event.getAction() == MotionEvent.ACTION_MOVE) {

                // The input device is cached in GamePad's static field and looked up again only
                // when an event comes from a different device id.
                if (GamePad.CurrentInputDevice == null ||
                        GamePad.CurrentInputDevice.getId() != event.getDeviceId()) {
                    GamePad.CurrentInputDevice = event.getDevice();
                    if (GamePad.CurrentInputDevice == null) {
                        // Without a device the event is reported as unhandled and is not passed to
                        // the superclass.
                        return false;
                    }
                }

                if (mRenderer.onJoystickChanged(event)) {
                    return true;
                }
            }
        }

        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Gamepad buttons are consumed whatever the renderer returns.
            if (KeyEvent.isGamepadButton(keyCode)) {
                mRenderer.onKeyDown(keyCode);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (KeyEvent.isGamepadButton(keyCode)) {
                mRenderer.onKeyUp(keyCode);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        final int action = e.getAction();
        // Index of the pointer that changed, packed into the action bits; it is 0 for a plain
        // ACTION_DOWN or ACTION_UP.
        final int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int id = e.getPointerId(index);
        switch (action & MotionEvent.ACTION_MASK) {
            // A move event carries every pointer, so each one gets its position update.
            case MotionEvent.ACTION_MOVE:
                int size = e.getPointerCount();
                for (int i = 0; i < size; i++) {
                    mRenderer.onTouchMove(e.getPointerId(i), xToGLx(e.getX(i)), yToGLy(e.getY(i)));
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A down for an id already marked active releases it first, so the renderer never
                // sees two presses without a release between them.
                if (mActiveTouches.contains(id)) {
                    mRenderer.onTouchUp(id);
                }
                else {
                    mActiveTouches.add(id);
                }
                float x = e.getX(index);
                float y = e.getY(index);
                mRenderer.onTouchDown(id, xToGLx(x), yToGLy(y));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mActiveTouches.remove((Integer) id);
                mRenderer.onTouchUp(id);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the whole gesture, so every pointer still down is released.
                for (Integer active : mActiveTouches) {
                    mRenderer.onTouchUp(active);
                }
                mActiveTouches.clear();
                break;
        }

        // Every touch event is consumed so the view keeps receiving the rest of the gesture.
        return true;
    }
}
