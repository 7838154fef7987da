/*
 * Handles SAX events for a sprite atlas XML and turns each SubTexture element into a buffered
 * Texture, added to mTextures in document order. startElement reads the region's pixel rectangle
 * and optional frame. getVert scales the shared VERTICIES template into world units, and getTex
 * maps TEXTURE into the atlas.
 */
package com.torbetor.wormholegame.graphics;

import com.torbetor.wormholegame.geometry.Vec2f;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TextureParse extends DefaultHandler {

    //Texture Global Variables
    private static final String TAG_TEXTURE = "TextureAtlas";
    private static final String TAG_TEXTURE_ATTRIBUTE_FILE = "file";
    private static final String TAG_TEXTURE_ATTRIBUTE_WIDTH = "width";
    private static final String TAG_TEXTURE_ATTRIBUTE_HEIGHT = "height";

    //Texture Region Global Variables
    private static final String TAG_TEXTUREREGION = "SubTexture";
    private static final String TAG_TEXTUREREGION_ATTRIBUTE_ID = "name";
    private static final String TAG_TEXTUREREGION_ATTRIBUTE_X = "x";
    private static final String TAG_TEXTUREREGION_ATTRIBUTE_Y = "y";
    private static final String TAG_TEXTUREREGION_ATTRIBUTE_WIDTH = "width";
    private static final String TAG_TEXTUREREGION_ATTRIBUTE_HEIGHT = "height";

    private static final String TAG_TEXTUREREGION_ATTRIBUTE_SOURCE_X="frameX";
    private static final String TAG_TEXTUREREGION_ATTRIBUTE_SOURCE_Y="frameY";
    private static final String TAG_TEXTUREREGION_ATTRIBUTE_SOURCE_WIDTH="frameWidth";
    private static final String TAG_TEXTUREREGION_ATTRIBUTE_SOURCE_HEIGHT="frameHeight";

    /**
     * Seven xyz vertices forming a strip over the square -1 to 1 through its centre; the third
     * triangle, centre, top right, centre, is degenerate.
     */
    private static final float VERTICIES [] = {
            // Vertex coordinates
            -1f, -1f, 0f,
            -1f, +1f, 0f,
            0f, 0f, 0f,

            +1f, +1f, 0f,
            0f, 0f, 0f,

            +1f, -1f, 0f,
            -1f, -1f, 0f};
    /**
     * One u,v pair per vertex above; v runs against vertex y, 1 at the bottom corners and 0 at the
     * top.
     */
    private static final float TEXTURE [] = {
            0f,1f,
            0f,0f,
            0.5f,0.5f,

            1f,0f,
            0.5f,0.5f,
            1f,1f,

            0f,1f
    };

    public ArrayList<Texture> mTextures = new ArrayList<>();
    private Vec2f mSize;

    public TextureParse() {
        super();
        // Fixed atlas size in pixels, which getTex divides by.
        mSize = new Vec2f(1024f,2048f);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if(localName.equals(TAG_TEXTUREREGION)) {
            Texture tex = new Texture();
            int w = getIntAttribute(attributes,TAG_TEXTUREREGION_ATTRIBUTE_WIDTH);
            int h = getIntAttribute(attributes, TAG_TEXTUREREGION_ATTRIBUTE_HEIGHT);
            int x = getIntAttribute(attributes, TAG_TEXTUREREGION_ATTRIBUTE_X);
            int y = getIntAttribute(attributes, TAG_TEXTUREREGION_ATTRIBUTE_Y);
            int sx;
            int sy;
            int sw;
            int sh;
            // A missing attribute reaches Integer.parseInt as null and throws
            // NumberFormatException, so one absent or non-integer frame value resets all four. A
            // bad width, height, x or y escapes startElement.
            try{
                sx = getIntAttribute(attributes, TAG_TEXTUREREGION_ATTRIBUTE_SOURCE_X);
                sy = getIntAttribute(attributes, TAG_TEXTUREREGION_ATTRIBUTE_SOURCE_Y);
                sw = getIntAttribute(attributes, TAG_TEXTUREREGION_ATTRIBUTE_SOURCE_WIDTH);
                sh = getIntAttribute(attributes, TAG_TEXTUREREGION_ATTRIBUTE_SOURCE_HEIGHT);
            }
            catch (NumberFormatException e){
                // No usable frame attributes: the frame is the region itself
                sx=0;
                sy=0;
                sw=w;
                sh=h;
            }
            tex.vertiesArray = getVert(w,h,sx,sy,sw,sh);
            tex.numOfVert = tex.vertiesArray.length/4;
            tex.hasTexture = true;
            tex.textureArray = getTex(w,h,x,y);
            tex.bufferTexture();
            tex.bufferVertices();
            mTextures.add(tex);
        }
    }

    private int getIntAttribute(Attributes attributes, String attributeName) {
        return Integer.parseInt(attributes.getValue(attributeName));
    }

    private float [] getVert(float iw, float ih, float sx, float sy, float sw, float sh) {
        float [] buff = new float [VERTICIES.length*4/3];

        // 400 pixels per unit on a template spanning -1 to 1 makes the quad iw/200 units wide.
        final float normalize = 1f/400f;
        float w = iw*normalize;
        float h = ih*normalize;
        // Pixel offset of the region centre from the frame centre. Example: iw 80, sw 100, sx -20
        // gives (50-60)*2/400 = -0.05, and subtracting it shifts the quad 0.05 right.
        float x = (sw/2f-(-sx+iw/2f))*2f*normalize;
        float y = (sh/2f-(-sy+ih/2f))*2f*normalize;
        for(int i=0,j=0;i<VERTICIES.length;i+=3,j+=4) {
            buff[j] = VERTICIES[i] * w - x;
            buff[j + 1] = VERTICIES[i + 1] * h + y;
            buff[j + 2] = VERTICIES[i + 2];
            buff[j+3] = 1f;
        }
        return buff;
    }

    private float [] getTex(float iw,float ih,float ix,float iy) {
        float [] tex = new float [TEXTURE.length];
        // Example: x 512 and width 256 in a 1024-wide atlas give u from 0.5 to 0.75, with the
        // centre at 0.625.
        float w = iw/ mSize.x;
        float h = ih/ mSize.y;
        float x = ix/ mSize.x;
        float y = iy/ mSize.y;
        for(int i=0;i<TEXTURE.length;i+=2) {
            tex[i] = TEXTURE[i]*w + x;
            tex[i+1] = TEXTURE[i+1]*h + y;
        }
        return tex;
    }
}
