package com.torbetor.wormholegame.graphics;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.torbetor.wormholegame.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;

/**
 * OpenGL Initialization
 * 
 * This engine has a few optimization functions to avoid unneded calls to
 * OpenGL.
 * 
 */
public class GraphicsEngine {

	/**
	 * Selects one of the four linked shader programs in setProgram.
	 */
	public enum ProgramType {
		TEXTURE, NO_TEXTURE, FADE, DOTS
	}

	/**
	 * Calling this forces the class to load, which runs its static initializers.
	 */
	public static void initalize() {
		// empty initalization to call static constructors
	}

	private static int mProgramNoTex = 0;
	private static int mProgramTex = 0;
	// VPMatrix Handle, and texture uniform handle
	private static int uVPMatrixHandle, uTextureHandle, uMMatrixHandle,
			uColorHandle, uEnableVortex, uVortex, uEnableSpawn, uSpawn,
			uEnablePoints, uEnableColors, uSpawnDepth, aPointSize,
			aTexCoordHandle;
	private static int aVertexHandle;
	private static int aColor;
	private static int mProgramFade;
	private static int uTopFade;
	private static int uBottomFade;
	private static int uFadeWidth;
	/**
	 * Three zero flags, one per spawn point, matching the count of 3 passed to glUniform1iv.
	 */
	private static final int[] DISABLE_SPAWN = { 0, 0, 0 };
	private static int mProgramDots;

	/**
	 * Mirror of the uniform values last set, so they can be sent again after a program switch.
	 */
	private static class State {

		public Texture texture = null;
		/**
		 * -1 never equals a created program handle, so the first switchProgram always calls
		 * glUseProgram.
		 */
		public int program = -1;
		public boolean distortion = false;
		public boolean isProj = false;
		public float[] projMatrix = new float[16];
		public float[] orthoMatrix = new float[16];
		public float[] wormholePos = new float[4];
		public float[] spawnPos = new float[4 * 3];
		public int[] spawnEnable = new int[12];
		public float[] spawnDepth = new float[12];
		public float[] color = new float[4];
		public float topFade;
		public float bottomFade;
		public float fadeWidth;

	}

	// cached estimate of the OpenGL state
	private static State mState = new State();

	/**
	 * Needs a current GL context. Link failures are only logged and the handle is still kept. Ends
	 * by making the no-texture program active.
	 */
	public static void loadPrograms(Context context) {

		// Initialize Shader program for objects without textures
		mProgramNoTex = GLES20.glCreateProgram(); // create the program handle
		GLES20.glAttachShader(
				mProgramNoTex,
				loadShader(context, GLES20.GL_VERTEX_SHADER,
						R.raw.vertex));
		GLES20.glAttachShader(
				mProgramNoTex,
				loadShader(context, GLES20.GL_FRAGMENT_SHADER,
						R.raw.fragment_notex));
		GLES20.glLinkProgram(mProgramNoTex); // create the program executable

		int[] linkStatus = new int[1];

		GLES20.glGetProgramiv(mProgramNoTex, GLES20.GL_LINK_STATUS, linkStatus,
				0);
		if (linkStatus[0] == 0) {
			Log.e("OpenGL", "Could not link program: ");
			Log.e("OpenGL", GLES20.glGetProgramInfoLog(mProgramNoTex));
		}

		// Initialize Shader program for objects with textures
		mProgramTex = GLES20.glCreateProgram(); // create the program handle
		GLES20.glAttachShader(
				mProgramTex,
				loadShader(context, GLES20.GL_VERTEX_SHADER,
						R.raw.vertex));
		GLES20.glAttachShader(
				mProgramTex,
				loadShader(context, GLES20.GL_FRAGMENT_SHADER,
						R.raw.fragment_tex));
		GLES20.glLinkProgram(mProgramTex); // create the program executable

		linkStatus = new int[1];

		GLES20.glGetProgramiv(mProgramTex, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] == 0) {
			Log.e("OpenGL", "Could not link program: ");
			Log.e("OpenGL", GLES20.glGetProgramInfoLog(mProgramTex));
		}

		// Initialize Shader program for objects with top/bottom fading
		mProgramFade = GLES20.glCreateProgram(); // create the program handle
		GLES20.glAttachShader(
				mProgramFade,
				loadShader(context, GLES20.GL_VERTEX_SHADER,
						R.raw.vertex));
		GLES20.glAttachShader(
				mProgramFade,
				loadShader(context, GLES20.GL_FRAGMENT_SHADER,
						R.raw.fragment_fade));
		GLES20.glLinkProgram(mProgramFade);

		linkStatus = new int[1];

		GLES20.glGetProgramiv(mProgramFade, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] == 0) {
			Log.e("OpenGL", "Could not link program: ");
			Log.e("OpenGL", GLES20.glGetProgramInfoLog(mProgramFade));
		}

		// Initialize Shader program for dots
		mProgramDots = GLES20.glCreateProgram(); // create the program handle
		// The dots program uses its own vertex shader and shares the no-texture fragment shader.
		GLES20.glAttachShader(mProgramDots,
				loadShader(context, GLES20.GL_VERTEX_SHADER,
						R.raw.vertex_dots));
		GLES20.glAttachShader(
				mProgramDots,
				loadShader(context, GLES20.GL_FRAGMENT_SHADER,
						R.raw.fragment_notex));
		GLES20.glLinkProgram(mProgramDots);

		linkStatus = new int[1];

		GLES20.glGetProgramiv(mProgramDots, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] == 0) {
			Log.e("OpenGL", "Could not link program: ");
			Log.e("OpenGL", GLES20.glGetProgramInfoLog(mProgramDots));
		}

		// Must run after all programs are created, because switching reads handles from the new
		// program.
		switchProgram(mProgramNoTex);
	}

	/**
	 * Returns the handle even when compilation fails; the error shows up in the log and again at
	 * link time.
	 */
	private static int loadShader(Context context, int type, int resource) {
		// load and compile vertex shader
		StringBuffer vs = new StringBuffer();
		String line;
		InputStream inputStream = context.getResources()
				.openRawResource(resource);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				inputStream))) {
			while ((line = in.readLine()) != null) {
				vs.append(line + "\n");
			}
			// Drops the trailing newline. An empty resource leaves the buffer empty and this
			// throws StringIndexOutOfBoundsException.
			vs.deleteCharAt(vs.length() - 1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		int shaderHandle = GLES20.glCreateShader(type); // create the handle
		GLES20.glShaderSource(shaderHandle, vs.toString());// input the source
															// code
		GLES20.glCompileShader(shaderHandle);// compile the vertex shader

		int[] compileStatus = new int[1];

		GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS,
				compileStatus, 0);
		if (compileStatus[0] == 0) {
			Log.e("OpenGL", "Could not compile shader: ");
			Log.e("OpenGL", GLES20.glGetShaderInfoLog(shaderHandle));
		}
		return shaderHandle;
	}

	/**
	 * Uniform locations and uniform values belong to each program. On a switch the handles are
	 * looked up again and all cached state is uploaded anew.
	 */
	private static void switchProgram(int program) {
		// if the program being set is not the one loaded into OpenGL
		if (mState.program != program) {
			GLES20.glUseProgram(program);// load this program
			// Must come before the uniform uploads below, because they use the handles it sets.
			getHandles(program); // load appropriate matrix handles.
			mState.program = program;
			// configure state
			if (mState.distortion)
				enableDistortions();
			else
				disableDistortions();
			setWormhole(mState.wormholePos);
			setUpSpawn(mState.spawnPos, mState.spawnEnable, mState.spawnDepth);
			if (mState.isProj)
				setProjMatrix();
			else
				setOrthoMatrix();
			setRawColor(mState.color);
			// setup fade program
			if (program == mProgramFade)
				enableFade(mState.topFade, mState.bottomFade, mState.fadeWidth);
			// configure common handles
			GLES20.glUniform1i(uTextureHandle, 0); // always use the first
													// texture
		}
	}

	/**
	 * Names missing from the program give location -1. GL silently ignores uniform writes to -1.
	 */
	private static void getHandles(int program) {
		aVertexHandle = GLES20.glGetAttribLocation(program, "aPosition");
		aTexCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
		// Matrix Handles
		uTextureHandle = GLES20.glGetUniformLocation(program, "uTexture");
		uVPMatrixHandle = GLES20.glGetUniformLocation(program, "uVPMatrix");
		uMMatrixHandle = GLES20.glGetUniformLocation(program, "uMMatrix");
		// Color Handles
		uColorHandle = GLES20.glGetUniformLocation(program, "uColor");
		// Wormhole/Vortex Handles
		uEnableVortex = GLES20.glGetUniformLocation(program, "uEnableVortex");
		uVortex = GLES20.glGetUniformLocation(program, "uVortex");
		// First Spawn Point handle
		uSpawn = GLES20.glGetUniformLocation(program, "uSpawn");
		uEnableSpawn = GLES20.glGetUniformLocation(program, "uEnableSpawn");
		uSpawnDepth = GLES20.glGetUniformLocation(program, "uSpawnDepth");
		// Point/Sprite Handles
		uEnablePoints = GLES20.glGetUniformLocation(program, "uEnablePoints");
		aPointSize = GLES20.glGetAttribLocation(program, "aPointSize");
		// Per Vertex Color Handles
		uEnableColors = GLES20.glGetUniformLocation(program, "uEnableColors");
		aColor = GLES20.glGetAttribLocation(program, "aColor");
		// Fade Handles
		uTopFade = GLES20.glGetUniformLocation(program, "uTopFade");
		uBottomFade = GLES20.glGetUniformLocation(program, "uBottomFade");
		uFadeWidth = GLES20.glGetUniformLocation(program, "uFadeWidth");

		// The cached texture's attribute pointers refer to the old program's locations, so the
		// cache is cleared.
		reset();
	}

	/**
	 * Clear the cached texture so the next texture is always sent to OpenGL.
	 * Useful when executing OpenGL calls outside of the Graphics Engine.
	 */
	public static void reset() {
		mState.texture = null;
	}

	/**
	 * Get the number of vertices in the texture buffer.
	 * 
	 * @param tex
	 * @return
	 */
	public static int getNumVert(Texture tex) {
		return tex.numOfVert;
	}

	public static float[] getVertArray(Texture tex) {
		return tex.vertiesArray;
	}

	public static float[] getTextArray(Texture tex) {
		return tex.textureArray;
	}

	/**
	 * Set a new set of vertix data for the program.
	 * 
	 * @param vert
	 */
	public static void setVertices3d(FloatBuffer vert) {
		// Stride is 3 floats times 4 bytes = 12 bytes.
		GLES20.glVertexAttribPointer(aVertexHandle, 3, GLES20.GL_FLOAT, false,
				4 * 3, vert); // 3 is the number of xyz cords, 4 is the size in
								// bytes of a float
		GLES20.glEnableVertexAttribArray(aVertexHandle); // enable the vertex
															// handle
	}

	public static void setVertices4d(FloatBuffer vert) {
		GLES20.glVertexAttribPointer(aVertexHandle, 4, GLES20.GL_FLOAT, false,
				4 * 4, vert); // 4 components per vertex, 4 is the size in
								// bytes of a float
		GLES20.glEnableVertexAttribArray(aVertexHandle); // enable the vertex
															// handle
	}

	/**
	 * Prepare a Texture Buffer Data to be drawn. This function attempts to
	 * avoid setting the OpenGL state when it does not need to be changed.
	 * 
	 * @param texture
	 */
	public static void setTexture(Texture texture) {
		// The check compares references only. A texture whose buffers changed in place is not sent
		// again unless reset is called.
		if (mState.texture != texture) {
			// if the texture has texture coordinates, lets send it to OpenGL
			if (texture.hasTexture) {
				GLES20.glVertexAttribPointer(aTexCoordHandle, 2,
						GLES20.GL_FLOAT, false, 4 * 2, texture.texture);
				GLES20.glEnableVertexAttribArray(aTexCoordHandle);
			}
			GLES20.glVertexAttribPointer(aVertexHandle, 4, GLES20.GL_FLOAT,
					false, 4 * 4, texture.vertices);
			GLES20.glEnableVertexAttribArray(aVertexHandle);
			mState.texture = texture;
		}
	}

	public static void setTexture(FloatBuffer textureBuffer) {
		GLES20.glVertexAttribPointer(aTexCoordHandle, 2,
				GLES20.GL_FLOAT, false, 4 * 2, textureBuffer);
		GLES20.glEnableVertexAttribArray(aTexCoordHandle);
		// Attributes have changed outside the texture cache, so the next setTexture(Texture) must
		// send its data again.
		mState.texture = null;
	}
	public static void bindTexture() {
			// bind the spritesheet to the actve openGL Texture
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
					TextureLoader.mSpriteSheet);
			// set the spritesheet to a uniform
			GLES20.glUniform1i(uTextureHandle, 0); // always use the first
			// texture
	}

	/**
	 * Fade value folded into the colors set in OpenGL
	 */
	private static float mFade = 1.0f;
	/**
	 * Values other than 1 scale the RGB of later setColor and getColor results. Alpha is left as
	 * it is.
	 */
	public static void setFade(float fade) {
		mFade = fade;
	}
	
	private static float[] mColor = new float[4];
	/**
	 * @param color
	 *            Sets a uniform color
	 */
	public static void setColor(float[] color) {
		// Exact comparison: a fade of exactly 1 passes the caller's array through unchanged.
		if (mFade != 1.0f) {
			System.arraycopy(color, 0, mColor, 0, 4);
			mColor[0] *= mFade;
			mColor[1] *= mFade;
			mColor[2] *= mFade;
			GLES20.glUniform4fv(uColorHandle, 1, mColor, 0);
			// The cache points at the shared scratch array, which the next setColor with fade
			// will overwrite.
			mState.color = mColor;
		} else {
			GLES20.glUniform4fv(uColorHandle, 1, color, 0);
			mState.color = color;
		}
		
		
	}
	private static void setRawColor(float[] color) {
		GLES20.glUniform4fv(uColorHandle, 1, color, 0);
		
	}
	private static float[] mFadedColor = new float[4];
	/**
	 * With a fade active this returns a scratch array of its own, so the color that setColor
	 * cached stays. It is only valid until the next getColor call.
	 */
	public static float[] getColor(float[] color) {
		if (mFade != 1.0f) {
			System.arraycopy(color, 0, mFadedColor, 0, 4);
			mFadedColor[0] *= mFade;
			mFadedColor[1] *= mFade;
			mFadedColor[2] *= mFade;
			return mFadedColor;
		} else {
			return color;
		}
	}

	/**
	 * Set the model matrix state in OpenGL
	 * 
	 * @param mat
	 *            A model matrix to set
	 */
	public static void setMMatrix(float[] mat) {
		GLES20.glUniformMatrix4fv(uMMatrixHandle, 1, false, mat, 0); // load the
																		// model
																		// matrix
	}

	public static void setProjMatrix(float[] matrix) {
		// Stores the reference; the caller must not reuse the array for anything else.
		mState.projMatrix = matrix;
		setProjMatrix();
	}

	public static void setProjMatrix() {
		mState.isProj = true;
		GLES20.glUniformMatrix4fv(uVPMatrixHandle, 1, false, mState.projMatrix, 0); // load the
																		// new
																		// matrix
	}

	public static void setOrthoMatrix(float[] matrix) {
		mState.orthoMatrix = matrix;
		setOrthoMatrix();
	}

	public static void setOrthoMatrix() {
		mState.isProj = false;
		GLES20.glUniformMatrix4fv(uVPMatrixHandle, 1, false, mState.orthoMatrix, 0); // load the
																		// new
																		// matrix
	}

	public static void enableDistortions() {
		mState.distortion = true;
		GLES20.glUniform1i(uEnableVortex, 1);
	}

	public static void disableDistortions() {
		mState.distortion = false;
		GLES20.glUniform1i(uEnableVortex, 0);
	}

	public static void disableSpawn() {
		// Spawn positions and depths stay cached; only the enable flags are cleared.
		mState.spawnEnable = DISABLE_SPAWN;
		GLES20.glUniform1iv(uEnableSpawn, 3, DISABLE_SPAWN, 0);
	}

	/**
	 * pos needs at least 12 floats (3 vec4). spawnEn and spawnDep each need at least 3 entries.
	 */
	public static void setUpSpawn(float[] pos, int[] spawnEn, float[] spawnDep) {
		mState.spawnDepth = spawnDep;
		mState.spawnEnable = spawnEn;
		mState.spawnPos = pos;
		GLES20.glUniform4fv(uSpawn, 3, pos, 0);
		GLES20.glUniform1iv(uEnableSpawn, 3, spawnEn, 0);
		GLES20.glUniform1fv(uSpawnDepth, 3, spawnDep, 0);
	}

	public static void setPointSize(FloatBuffer pointSizesBuffer) {
		// One float per vertex, so the stride is 4 bytes.
		GLES20.glVertexAttribPointer(aPointSize, 1, GLES20.GL_FLOAT, false, 4,
				pointSizesBuffer);
		GLES20.glEnableVertexAttribArray(aPointSize);
		GLES20.glUniform1i(uEnablePoints, 1);
	}

	/**
	 * Must be called after drawing points, or later draws keep using the point-size attribute.
	 */
	public static void disablePoints() {
		GLES20.glDisableVertexAttribArray(aPointSize);
		GLES20.glUniform1i(uEnablePoints, 0);
	}

	public static void setWormhole(float[] pos) {
		mState.wormholePos = pos;
		GLES20.glUniform4fv(uVortex, 1, pos, 0);
	}

	public static void disableColors() {
		GLES20.glUniform1i(uEnableColors, 0);
		GLES20.glDisableVertexAttribArray(aColor);
	}

	public static void setColors(FloatBuffer colorBuffer) {
		GLES20.glVertexAttribPointer(aColor, 4, GLES20.GL_FLOAT,
			false, 16, colorBuffer); // 4 color components, 4 is the size in bytes of a float
			GLES20.glEnableVertexAttribArray(aColor); //enable the color handle
			GLES20.glUniform1i(uEnableColors, 1); //enable colors
		
	}

	/**
	 * This only affects the fade program; call it after setProgram(FADE).
	 */
	public static void enableFade(float top, float bottom, float fade) {
		mState.topFade = top;
		mState.bottomFade = bottom;
		mState.fadeWidth = fade;
		GLES20.glUniform1f(uTopFade, top);
		GLES20.glUniform1f(uBottomFade, bottom);
		GLES20.glUniform1f(uFadeWidth, fade);
	}

	public static void setProgram(ProgramType program) {
		switch (program) {
		case TEXTURE:
			switchProgram(mProgramTex);
			break;
		case NO_TEXTURE:
			switchProgram(mProgramNoTex);
			break;
		case FADE:
			switchProgram(mProgramFade);
			break;
		case DOTS:
			switchProgram(mProgramDots);
			break;
		default:
			break;
		}
	}
}
