/*
 * Shows an end-of-game summary over a translucent black backdrop: updateStats rebuilds a scrolling
 * list of score, accuracy, checked medals and per-enemy kill counts, ending with a Continue row.
 * showStats activates it, and only while active does it update, draw and take touches, offering
 * each touch to the Continue row before the list. Tapping Continue or pressing the gamepad confirm
 * button deactivates the dialog and passes StatsDialog.ID to the registered listener. setListener
 * must be called before any click, and updateStats before showStats so the list has rows.
 */
package com.torbetor.wormholegame.achievements;

import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.enemies.BasicEnemy;
import com.torbetor.wormholegame.enemies.Enemies;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Texture;
import com.torbetor.wormholegame.input.GamePad;
import com.torbetor.wormholegame.lists.ClickableRow;
import com.torbetor.wormholegame.lists.DoubleTextRow;
import com.torbetor.wormholegame.lists.EmptyRow;
import com.torbetor.wormholegame.lists.EnemyRow;
import com.torbetor.wormholegame.lists.MedalRow;
import com.torbetor.wormholegame.lists.ScrollingList;
import com.torbetor.wormholegame.lists.TextRow;
import com.torbetor.wormholegame.ui.ClickListener;

import java.util.ArrayList;
import java.util.Map;

public class StatsDialog implements Drawable, Touchable, ClickListener {
	/**
	 * Sent to the listener when Continue is chosen, whether by tap or by the confirm button, so
	 * the receiver can tell this action apart.
	 */
	public static final int ID = 12438;
	/**
	 * Size handed to every text, medal, enemy and Continue row.
	 */
	public static final float SIZE = 0.75f;
	
	private Enemies mEnemies;
	private ScrollingList mList;
	private ClickableRow mContinueRow;
	private GameStats mStats;
	private boolean mActive;
	private Mesh mBackground;
	/**
	 * Model matrix for the backdrop, rebuilt in setScreenSize to stretch x by the aspect ratio.
	 */
	private float[] mMMatirx;
	private ClickListener mListener;
	
	public StatsDialog(GameStats stats, Enemies enemies ){
		mMMatirx = new float[16];
		mList = new ScrollingList(.1f);
		mStats = stats;
		mEnemies = enemies;
		
		mList.setPosition(0, 0);
		mActive = false;

		// Created once and re-added as the last row on every updateStats; its clicks come back to
		// this dialog's onClick.
		mContinueRow = new ClickableRow("Continue", StatsDialog.ID, SIZE);
		mContinueRow.setListener(this);
		
		mBackground = new Mesh();
		mBackground.setColor(Colors.BLACK);
		mBackground.setAlpha(.75f);
		Texture tex = new Texture();
		tex.hasTexture = false;
		// Four floats per vertex, so the 16-float quad yields 4 vertices.
		tex.numOfVert = VERTICIES.length / 4;
		tex.vertiesArray = VERTICIES;
		tex.bufferVertices();
		
		mBackground.setTexture(tex);
	}
	
	public void reset(){
		mActive = false;
	}
	
	public void setListener(ClickListener listener){
		mListener = listener;
	}
	
	public void showStats(){		
		mActive = true;
	}
	
	public void updateStats(){
		Log.w("Stats", "Stats updating");

		// Cleared first so repeated calls rebuild the list instead of appending to it.
		mList.clearList();
		// One spacer instance is reused after the accuracy line and after the medal block.
		EmptyRow emptyRow = new EmptyRow(.15f);
		DoubleTextRow row = new DoubleTextRow("Score", Integer.toString(mStats.score), SIZE);
		mList.addRow(row);
		DoubleTextRow row2 = new DoubleTextRow("Accuracy", String.valueOf(mStats.accuracy())+"%", SIZE);
		mList.addRow(row2);
		mList.addRow(emptyRow);

		// The stored medals are fetched before saveMedals runs; each MedalRow gets true when its
		// medal was not in that fetched list.
		ArrayList<Medals.MedalType> newMedals = Medals.checkForMedals(mStats);
		ArrayList<Medals.MedalType> currentMedals = Medals.getMedals();
		Medals.saveMedals(newMedals);
		
		if(newMedals.size() > 0){
			TextRow medalRow = new TextRow("Medals", SIZE);
			mList.addRow(medalRow);
			
			for(Medals.MedalType m : newMedals){
				MedalRow mdrow = new MedalRow(m, !currentMedals.contains(m), SIZE);
				mList.addRow(mdrow);
			}
			mList.addRow(emptyRow);
		}

		// The heading appears only when at least one enemy type has a kill entry.
		if(!mStats.enemiesKilled.isEmpty()){
			TextRow enemyRow = new TextRow("Enemies Killed", SIZE);
			mList.addRow(enemyRow);
		}
		
		for (Map.Entry<Enemies.EnemyType, Integer> e : mStats.enemiesKilled.entrySet()) {
			// A sample enemy of each killed type is built for its row and stopped first; a type
			// for which newEnemy returns null gets no row.
			BasicEnemy enemy = mEnemies.newEnemy(e.getKey(), null, true, false);
			if(enemy != null){
				enemy.stop();
				EnemyRow erow = new EnemyRow(enemy, e.getValue(), SIZE);
				mList.addRow(erow);
			}
		}
		
		mList.addRow(mContinueRow);
		// Run after every row is added so the scroll bounds cover the whole list.
		mList.updateBounds();
	}
	
	@Override
	public void onSurfaceCreated() {
		mList.onSurfaceCreated();
		mList.updateBounds();
	}

	@Override
	public void setScreenSize(int screenHeight, float ratio) {
		mList.setScreenSize(screenHeight, ratio);
		// The list spans ratio*2 by 2, matching the backdrop quad once it is scaled by ratio in x.
		mList.setSize(ratio*2, 2);
		Matrix.setIdentityM(mMMatirx, 0);	
		Matrix.scaleM(mMMatirx, 0, ratio, 1.0f, 1.0f);
	}

	@Override
	public void update(long elapsedTime) {
		if(mActive)
			mList.update(elapsedTime);
	}

	@Override
	public void draw() {
		if(mActive){
			GraphicsEngine.setProgram(GraphicsEngine.ProgramType.NO_TEXTURE);
			mBackground.draw(mMMatirx);
			mList.draw();
		}	
	}

	@Override
	public void onClick(int id) {
		// Hidden before notifying, so the listener receives the click with the dialog already
		// inactive.
		mActive = false;
		mListener.onClick(id);
	}

	@Override
	public void onLongClick(int id) {
		// Long clicks are forwarded without hiding the dialog.
		mListener.onLongClick(id);
	}
	
	@Override
	public boolean onTouchDown(int pointerId, float x, float y) {
		if(mActive){
			// A true result from the Continue row stops the touch from reaching the list; an
			// inactive dialog returns false so input falls through.
			if(mContinueRow.onTouchDown(pointerId, x, y))
				return true;
			return mList.onTouchDown(pointerId, x, y);
		}
		return false;
	}
	
	@Override
	public boolean onTouchUp(int pointerId) {
		if(mActive){
			if(mContinueRow.onTouchUp(pointerId))
				return true;
			return mList.onTouchUp(pointerId);
		}
		return false;
	}

	@Override
	public boolean onTouchMove(int pointerId, float x, float y) {
		if(mActive){
			if(mContinueRow.onTouchMove(pointerId, x, y))
				return true;
			return mList.onTouchMove(pointerId, x, y);
		}
		return false;
	}
	
	@Override
	public boolean onJoystickChanged(MotionEvent event) {
		// Joystick events go to the list even when the dialog is inactive.
		return mList.onJoystickChanged(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode) {
		// The confirm button acts like tapping Continue while the dialog is active.
		if(mActive && keyCode == GamePad.CONFIRM_BUTTON){
			// Same effect as a Continue tap through onClick.
			mActive = false;
			mListener.onClick(StatsDialog.ID);
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode) {
		return false;
	}

	// Full-screen quad, four components per vertex
	private static final float VERTICIES[] = {
		-1.0f, -1.0f, 0.0f, 1.0f,
		-1.0f,  1.0f, 0.0f, 1.0f,
		 1.0f, -1.0f, 0.0f, 1.0f,
		 1.0f,  1.0f, 0.0f, 1.0f,
	};
}
