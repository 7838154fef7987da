/*
 * Bridges the GL surface's lifecycle and the view's input to a FlowManager, which does all
 * updating and drawing. The view forwards touches, keys and pause/resume from the UI thread, while
 * GLSurfaceView calls the surface and draw callbacks on its render thread; the synchronized
 * methods keep both threads from entering the flow manager at once. The flow manager must exist,
 * through createFlowManager or onRestoreInstanceState, before the surface is created. Frames are
 * drawn only after onSurfaceCreated has loaded the shader programs.
 */
package com.torbetor.wormholegame;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.menu.FlowManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WormholeRenderer implements GLSurfaceView.Renderer, Touchable {
    /**
     * Start of the current frame-rate sample window, in elapsed-real-time milliseconds.
     */
    private long mTime;
    private int mCount;

    private Context mContext;
    private Handler mHandler;
    private FlowManager mFlowManager;
    /**
     * Set once GL state and shaders are ready; onDrawFrame draws nothing until then.
     */
    private boolean mScreenCreated = false;

    public WormholeRenderer(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;

        mTime = SystemClock.elapsedRealtime();
        mCount = 0;
    }

    public void createFlowManager() {
        mFlowManager = new FlowManager(mContext, mHandler);
    }

    public synchronized void startGame(String alias) {
        mFlowManager.startGame(alias);
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d("lifecycle", "onSurfaceCreated()");
        // Set the background clear color to black.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glEnable(GLES20.GL_BLEND);
        // The source colour is added unscaled and the destination is scaled by one minus source
        // alpha, which is blending for premultiplied-alpha colours.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glDisable(GLES20.GL_CULL_FACE);

        // Depth testing is not used
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        // Load the shader programs.
        GraphicsEngine.loadPrograms(mContext);

        mFlowManager.onSurfaceCreated(mContext);

        mScreenCreated = true;
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d("Lifecycle", "onSurfaceChanged()");
        // We need to know the current width and height.
        GLES20.glViewport(0, 0, width, height);
        // Passes the height in pixels and the aspect ratio; a 1920x1080 surface gives 1080 and
        // about 1.78.
        mFlowManager.setScreenSize(height, (float) width / height);
    }

    public synchronized void onPause() {
        mFlowManager.onPause();
    }

    public synchronized void onResume() {
        mFlowManager.onResume();
    }

    public synchronized boolean onBackPressed() {
        return mFlowManager.onBackPressed();
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        if (mScreenCreated) {
            mCount++;
            if (mCount > 100) {
                mCount = 0;
                // Average frame rate over the window: if 2000 ms passed, 2000 / 100 gives 20 ms
                // per frame and 1000 / 20 gives 50 frames per second.
                float fps = 1000 / ((SystemClock.elapsedRealtime() - mTime) / 100f);
                mTime = SystemClock.elapsedRealtime();
                Log.i("Wormhole", "FPS: " + fps);
            }

            mFlowManager.update();
            mFlowManager.draw();
        }
    }

    @Override
    public synchronized boolean onTouchDown(int id, float fx, float fy) {
        // Input can arrive before a flow manager exists, so it is reported as not handled then.
        return (mFlowManager != null) && mFlowManager.onTouchDown(id, fx, fy);
    }

    @Override
    public synchronized boolean onTouchMove(int id, float fx, float fy) {
        return (mFlowManager != null) && mFlowManager.onTouchMove(id, fx, fy);
    }

    @Override
    public synchronized boolean onTouchUp(int id) {
        return (mFlowManager != null) && mFlowManager.onTouchUp(id);
    }

    public void onRestoreInstanceState(Bundle inState) {
        // Replaces any existing flow manager with the parcelled one, then restore hands it the
        // current context and handler.
        mFlowManager = inState.getParcelable("flowmanager");
        mFlowManager.restore(mContext, mHandler);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("flowmanager", mFlowManager);
    }

    @Override
    public synchronized boolean onJoystickChanged(MotionEvent event) {
        return (mFlowManager != null) && mFlowManager.onJoystickChanged(event);
    }

    @Override
    public synchronized boolean onKeyDown(int keyCode) {
        return (mFlowManager != null) && mFlowManager.onKeyDown(keyCode);
    }

    @Override
    public synchronized boolean onKeyUp(int keyCode) {
        return (mFlowManager != null) && mFlowManager.onKeyUp(keyCode);
    }
}
