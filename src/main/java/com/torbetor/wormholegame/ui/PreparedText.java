/*
 * Data holder for a string prepared for drawing: per-line character and texture-index grids, line
 * start positions, a scale, an RGBA color and a mesh batch. Other classes read and write its
 * public fields directly, for example position and RGBA[3].
 */
package com.torbetor.wormholegame.ui;

import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.MeshBatch;

public class PreparedText {
	public char[][] letters;
	public int[][] texture;
	public Vec2f position = new Vec2f();
	public float[] RGBA = new float[4];
	public float scale;
	public int lines = 0;
	public float[] startX, startY;
	public int[] length;
	public MeshBatch batch;
	public String text;
	
	/**
	 * Capacity is fixed at construction as lines × length characters.
	 */
	public PreparedText(int lines, int length) {
        letters = new char[lines][length];
        texture = new int[lines][length];
        startX = new float[lines];
        startY = new float[lines];
        this.length = new int[length];
        // The batch capacity grows with lines × length: one line of 10 characters gives 140.
        batch = new MeshBatch(lines*length*14);
        batch.setColor(RGBA);
    }
	
	public void setColor(float[] color){
		// Copies into the existing RGBA array instead of replacing it, so the array handed to the
		// batch stays the one being updated; a source shorter than 4 entries throws
		// IndexOutOfBoundsException.
		System.arraycopy(color, 0, RGBA, 0, 4);
	}
	
	public void setColor(float r, float g, float b, float a){
		RGBA[0] = r;
		RGBA[1] = g;
		RGBA[2] = b;
		RGBA[3] = a;
	}
}
