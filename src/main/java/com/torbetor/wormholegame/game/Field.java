/*
 * Builds and draws the playfield as a grid of GL line segments over a fixed 6 by 3.75 area centred
 * on the origin. Each of the requested cells is split into 5 by 5 fine cells. generateGrid writes
 * one shared vertex array and sorts every unit segment into one of three index buffers: the outer
 * border, the lines between whole cells, and the fine interior lines. draw renders these three
 * sets in that order: fine, main, border. Each later set uses a higher alpha and a thicker line,
 * so the heavier lines land on top.
 */
package com.torbetor.wormholegame.game;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.torbetor.wormholegame.Wormhole;
import com.torbetor.wormholegame.geometry.Rectangle;
import com.torbetor.wormholegame.graphics.GraphicsEngine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Field extends Rectangle {
    /**
     * The bounds come only from these constants, so the cell counts change the grid density but
     * not the size of the field.
     */
    private static final float FIELD_WIDTH=6;
    private static final float FIELD_HEIGHT=3.75f;

    private float[] mMMatrix = new float[16];

    private float mLeftBounds;
    private float mRightBounds;
    private float mUpperBounds;
    private float mLowerBounds;

    private FloatBuffer mVerticesBuffer=null;

    private ShortBuffer mBorderIndicesBuffer=null;
    private int mNumOfBorderIndices = -1;
    private ShortBuffer mMainIndicesBuffer=null;	// Bigger cell indices
    private int mNumOfMainIndices = -1;
    private ShortBuffer mFineIndicesBuffer=null;	// The fine interior cells
    private int mNumOfFineIndices = -1;

    /**
     * Only the RGB part is kept between frames, because draw overwrites the alpha on every pass.
     */
    private final float[] mRGBA = new float[]{0.0f,0.0f,1.0f,0.25f};

    public Field(int horiCells, int vertCells){
        generateGrid(horiCells,vertCells);

		Matrix.setIdentityM(mMMatrix, 0);
    }

    public Field(){
    	this(8,5);
    }



    public void setColor(float[] rgba){
		// Copies only the first three components, so an alpha passed in is ignored.
		System.arraycopy(rgba, 0, mRGBA, 0, 3);
    }

    public float[] getColor(){
    	// Returns the internal array itself, so a caller who edits it changes the colour used by
    	// the next draw.
    	return mRGBA;
    }

    public void draw(){

		float scale = Wormhole.HEIGHT/720f;
		GraphicsEngine.setProgram(GraphicsEngine.ProgramType.NO_TEXTURE);
		GraphicsEngine.setMMatrix(mMMatrix);
		GraphicsEngine.setVertices3d(mVerticesBuffer);
		mRGBA[3] = 0.3f;
    	GraphicsEngine.setColor(mRGBA);
    	GLES20.glLineWidth(2.0f*scale);
    	GLES20.glDrawElements(GLES20.GL_LINES, mNumOfFineIndices, GLES20.GL_UNSIGNED_SHORT,mFineIndicesBuffer);

    	mRGBA[3] = 0.5f;
    	GraphicsEngine.setColor(mRGBA);
    	GLES20.glLineWidth(4.0f*scale);
    	GLES20.glDrawElements(GLES20.GL_LINES, mNumOfMainIndices, GLES20.GL_UNSIGNED_SHORT,mMainIndicesBuffer);

    	mRGBA[3] = 0.7f;
    	GraphicsEngine.setColor(mRGBA);
    	GLES20.glLineWidth(6.0f*scale);
    	GLES20.glDrawElements(GLES20.GL_LINES, mNumOfBorderIndices, GLES20.GL_UNSIGNED_SHORT,mBorderIndicesBuffer);
    }

    private void generateGrid(int horiCells, int vertCells){
    	// Spacing is per fine cell. The 8 by 5 default gives 6/8/5 = 0.15 and -3.75/5/5 = -0.15,
    	// so the fine cells are square, and the negative value builds the rows downward from the
    	// top edge.
    	float horiSpacing = FIELD_WIDTH/horiCells/5;
    	float vertSpacing = -FIELD_HEIGHT/vertCells/5;

		mLeftBounds = -FIELD_WIDTH*0.5f;
		mRightBounds = FIELD_WIDTH*0.5f;

		mUpperBounds = FIELD_HEIGHT*0.5f;
		mLowerBounds = -FIELD_HEIGHT*0.5f;
    	
    	// The horizontal and vertical lines that are on the border
    	short[] borderIndices = new short[((horiCells*2)+(vertCells*2))*5*2];
    	// For the (n-1)*x + (x-1)*n lines*5
    	short[] mainIndices = new short[(((horiCells-1)*vertCells+(vertCells-1)*horiCells))*5*2];		// The times 2 is because of the pairs of indices
    	// Holds 40 segments per cell, 20 of them horizontal and 20 vertical. The default grid
    	// needs 3200 indices, main needs 670 and border needs 260.
    	short[] fineIndices = new short[horiCells*40*vertCells*2];

    	// From here on the counts are in fine cells, so the default becomes 40 by 25 with 41 by 26
    	// vertices.
    	horiCells = horiCells*5;
    	vertCells = vertCells*5;
    	// The 3* is because of the three coordinates per vertex
    	float[] vertices = new float[3*(horiCells+1)*(vertCells+1)];
    	
    	// Vertices are stored row by row from the top-left corner, so vertex (i, j) has index
    	// (horiCells+1)*i + j.
    	for(int i=0; i<=vertCells;i++){
    		for(int j=0; j<=horiCells; j++){
    			vertices[((horiCells+1)*i+j)*3+0] = -FIELD_WIDTH*0.5f+((float)(j)*horiSpacing);
    			vertices[((horiCells+1)*i+j)*3+1] = FIELD_HEIGHT*0.5f+((float)i*vertSpacing);
    			vertices[((horiCells+1)*i+j)*3+2] = 0.0f;
    		}
    	}
    	
    	int main = 0;
    	int border = 0;
    	int fine = 0;
    	
    	// Horizontal unit segments: the first and last rows are border, every fifth row is a main
    	// cell line, and the rest are fine.
    	for(int i=0;i<=vertCells;i++){
    		for(int j=0; j<horiCells; j++){
    			// The indices are stored as shorts and drawn as GL_UNSIGNED_SHORT, so the vertex
    			// count (5h+1)*(5v+1) must stay within the short range.
    			short temp = (short)((horiCells+1)*i+j);
    			if(i == 0 || i==vertCells){
    				borderIndices[border++] = temp;
    				borderIndices[border++] = (short)(temp+1);
    			}else if(i%5==0){
    				mainIndices[main++] = temp;
    				mainIndices[main++] = (short)(temp+1);
    			}else{
    				fineIndices[fine++] = temp;
    				fineIndices[fine++] = (short)(temp+1);
    			}
    		}
    	}
    	// Vertical unit segments are sorted the same way by column.
    	for(int j=0; j<=horiCells; j++){
    		for(int i=0;i<vertCells;i++){
    			short temp = (short)((horiCells+1)*i+j);
    			if(j == 0 || j==horiCells){
    				borderIndices[border++] = temp;
    				// Adding horiCells+1 moves to the same column one row down.
    				borderIndices[border++] = (short)(temp+horiCells+1);
    			}else if(j%5==0){
    				mainIndices[main++] = temp;
    				mainIndices[main++] = (short)(temp+horiCells+1);
    			}else{
    				fineIndices[fine++] = temp;
    				fineIndices[fine++] = (short)(temp+horiCells+1);
    			}
    		}
    	}
    	
    	// GL reads client-side arrays from direct buffers in native byte order, and each one is
    	// rewound to position 0 so drawing starts at the first element.
    	ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVerticesBuffer = vbb.asFloatBuffer();
		mVerticesBuffer.put(vertices);
		mVerticesBuffer.position(0);
    	
		ByteBuffer ibb = ByteBuffer.allocateDirect(borderIndices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		mBorderIndicesBuffer = ibb.asShortBuffer();
		mBorderIndicesBuffer.put(borderIndices);
		mBorderIndicesBuffer.position(0);
		
		mNumOfBorderIndices = borderIndices.length;
		
        ibb = ByteBuffer.allocateDirect(mainIndices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		mMainIndicesBuffer = ibb.asShortBuffer();
    	mMainIndicesBuffer.put(mainIndices);
    	mMainIndicesBuffer.position(0);
    	mNumOfMainIndices = mainIndices.length;
		
        ibb = ByteBuffer.allocateDirect(fineIndices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		mFineIndicesBuffer = ibb.asShortBuffer();
    	mFineIndicesBuffer.put(fineIndices);
    	mFineIndicesBuffer.position(0);
    	mNumOfFineIndices = fineIndices.length;

    }


    @Override
    public float getLeftBounds(){
    	return mLeftBounds;
    }

	@Override
	public float getRightBounds() {
		return mRightBounds;
	}

	@Override
	public float getUpperBounds() {
		return mUpperBounds;
	}

	@Override
	public float getLowerBounds() {
		return mLowerBounds;
	}

}
