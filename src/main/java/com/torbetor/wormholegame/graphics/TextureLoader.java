package com.torbetor.wormholegame.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.torbetor.wormholegame.R;

import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

/**
 * Holds the sprite sheet: the regions of the atlas XML (raw/sheet), indexed by the ids of Sheet,
 * and the GL texture of the atlas image (drawable/sheet).
 */
public class TextureLoader {
	/**
	 * Stays 0 until loadImage has run.
	 */
	public static int mSpriteSheet;
	private static ArrayList<Texture> mTextures = new ArrayList<Texture>();

	/**
	 * Parses the atlas regions. It makes no GL call, so it can run before any GL context exists.
	 */
	public static void loadTextures(Context context) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// TextureParse compares local names, which a parser only reports when namespace aware.
			factory.setNamespaceAware(true);
			TextureParse parse = new TextureParse();
			factory.newSAXParser().parse(context.getResources().openRawResource(R.raw.sheet), parse);
			// Replaced only after a full parse. On failure the old list stays, which is empty at
			// first, so getTexture throws.
			mTextures = parse.mTextures;
		} catch (Exception e) {
			Log.e("TextureLoader", "Could not parse the texture atlas", e);
		}
	}

	/**
	 * Uploads the atlas image into a new GL texture; needs the current GL context.
	 */
	public static void loadImage(Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// No density scaling, so the bitmap keeps the atlas's own pixel size.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sheet, options);

		int[] names = new int[1];
		GLES20.glGenTextures(1, names, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, names[0]);
		// No mipmaps are made, so the min filter must not be a mipmap one, or the texture is
		// incomplete in GLES 2.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// In GLES 2, a texture whose size is not a power of two needs CLAMP_TO_EDGE.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// After texImage2D, GL holds its own copy of the pixels.
		bitmap.recycle();

		mSpriteSheet = names[0];
	}

	public static Texture getTexture(int id) {
		// The id is the region's position in the atlas XML.
		return mTextures.get(id);
	}
}
