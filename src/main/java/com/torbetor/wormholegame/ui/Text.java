package com.torbetor.wormholegame.ui;

import android.opengl.Matrix;
import android.util.Log;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.TextureLoader;

/**
 * Static bitmap-font renderer; every method shares one scratch matrix, so calls must stay on a
 * single thread.
 */
public class Text {
    private static float mMMatrix[] = new float[16];


    public enum Alignment {
        LEFT, CENTER, RIGHT
    }

    /**
     * Per-glyph half widths indexed by charToIndex; each glyph advances by twice its entry, half
     * before and half after it is placed.
     */
    private static final float mWidth[] = new float[]{
            0.18f, 0.18f, 0.18f, 0.18f, 0.18f, 0.18f, 0.18f, 0.18f, 0.08f, 0.18f,
            0.18f, 0.18f, 0.24f, 0.18f, 0.18f, 0.18f, 0.18f, 0.18f, 0.18f, 0.18f,
            0.18f, 0.18f, 0.26f, 0.18f, 0.18f, 0.18f, 0.15f, 0.16f, 0.14f, 0.16f,
            0.14f, 0.14f, 0.15f, 0.16f, 0.06f, 0.07f, 0.16f, 0.09f, 0.21f, 0.14f,
            0.14f, 0.14f, 0.16f, 0.11f, 0.14f, 0.11f, 0.14f, 0.16f, 0.2f, 0.14f,
            0.14f, 0.14f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f,
            0.2f, 0.2f, 0.14f, 0.09f, 0.09f, 0.09f, 0.12f, 0.09f, 0.18f, 0.18f,
            0.18f, 0.12f, 0.14f, 0.22f, 0.14f, 0.14f, 0.18f, 0.18f, 0.18f, 0.14f,
            0.14f, 0.18f, 0.18f, 0.18f, 0.18f, 0.18f, 0.14f, 0.14f, 0.18f, 0.26f,
            0.09f, 0.16f, 0.09f, 0.16f, 0.16f, 0.16f, 0.12f};

    private Text() {
    }

    /**
     * Returns -1 for characters without a glyph, including space and newline.
     */
    private static int charToTextureID(char c) {
        switch (c) {
            case '[':
                return 10;

            case ']':
                return 11;

            case '\'':
                return 139;

            case '(':
                return 110;
            case ')':
                return 111;

            case '{':
                return 48;
            case '}':
                return 49;

            case ',':
                return 45;
            case '.':
                return 114;
            case '<':
                return 71;
            case ';':
                return 129;
            case ':':
                return 44;
            case '?':
                return 118;
            case '!':
                return 57;

            case '-':
                return 50;
            case '\"':
                return 119;
            case '/':
                return 141;
            case '@':
                return 3;
            case '&':
                return 1;
            case '$':
                return 102;
            case '%':
                return 113;
            case '+':
                return 115;
            case '#':
                return 107;
            case '=':
                return 56;

            case 'a':
                return 75;
            case 'b':
                return 76;
            case 'c':
                return 77;
            case 'd':
                return 78;
            case 'e':
                return 79;
            case 'f':
                return 80;
            case 'g':
                return 81;
            case 'h':
                return 82;
            case 'i':
                return 83;
            case 'j':
                return 84;
            case 'k':
                return 85;
            case 'l':
                return 86;
            case 'm':
                return 87;
            case 'n':
                return 88;
            case 'o':
                return 89;
            case 'p':
                return 90;
            case 'q':
                return 91;
            case 'r':
                return 92;
            case 's':
                return 93;
            case 't':
                return 94;
            case 'u':
                return 95;
            case 'v':
                return 96;
            case 'w':
                return 97;
            case 'x':
                return 98;
            case 'y':
                return 99;
            case 'z':
                return 100;

            case 'A':
                return 14;
            case 'B':
                return 15;
            case 'C':
                return 16;
            case 'D':
                return 17;
            case 'E':
                return 18;
            case 'F':
                return 19;
            case 'G':
                return 20;
            case 'H':
                return 21;
            case 'I':
                return 22;
            case 'J':
                return 23;
            case 'K':
                return 24;
            case 'L':
                return 25;
            case 'M':
                return 26;
            case 'N':
                return 27;
            case 'O':
                return 28;
            case 'P':
                return 29;
            case 'Q':
                return 30;
            case 'R':
                return 31;
            case 'S':
                return 32;
            case 'T':
                return 33;
            case 'U':
                return 34;
            case 'V':
                return 35;
            case 'W':
                return 36;
            case 'X':
                return 37;
            case 'Y':
                return 38;
            case 'Z':
                return 39;

            case '1':
                return 108;
            case '2':
                return 164;
            case '3':
                return 159;
            case '4':
                return 64;
            case '5':
                return 62;
            case '6':
                return 140;
            case '7':
                return 130;
            case '8':
                return 55;
            case '9':
                return 103;
            case '0':
                return 173;

            case '*':
                return 154;
        }

        return -1;
    }

    /**
     * Index 96 is a blank space glyph that is measured but never drawn, 101 marks a newline, and
     * 0xffff marks a character the font does not have.
     */
    private static char charToIndex(char character) {
        switch (character) {
            case ' ':
            case '_':
                return 96;
            case '\n':
                return 101;
            case '.':
                return 63;
            case ',':
                return 92;
            case '(':
                return 62;
            case ')':
                return 74;
            case '$':
                return 68;
            case '{':
                return 80;
            case '}':
                return 86;
            case ';':
                return 64;
            case ':':
                return 65;
            case '?':
                return 66;
            case '!':
                return 67;
            case '-':
                return 71;
            case '\"':
                return 87;
            case '/':
                return 93;
            case '@':
                return 73;
            case '&':
                return 70;
            case '<':
                return 94;
            case '%':
                return 89;
            case '+':
                return 91;
            case '*':
                return 72;
            case '\'':
                return 90;
            case '[':
                return 75;
            case ']':
                return 79;
            case '=':
                return 95;
            case '#':
                return 88;
        }

        // digits, upper case and lower case letters are laid out in sequence
        if (character >= '0' && character <= '9')
            return (char) (character - '0' + 52);
        // Upper-case letters take 0-25, lower-case letters 26-51 and digits 52-61.
        if (character >= 'A' && character <= 'Z')
            return (char) (character - 'A');
        if (character >= 'a' && character <= 'z')
            return (char) (character - 'a' + 26);

        return 0xffff;
    }

    /**
     * Measures from start up to the first newline or unknown character, dropping the outer half
     * widths of the first and last glyphs; the result is half the visible line width, times the
     * scale.
     */
    public static float getTextWidth(String text, int start, float scale) {
        int index = charToIndex(text.charAt(start));
        // A line that starts with a newline or an unknown character has no width.
        if (index == 0xffff || index == 101)
            return 0;
        float length = mWidth[index] / 2.0f;

        int size = text.length();
        int i = start + 1;
        for (; i < size; i++) {
            index = charToIndex(text.charAt(i));
            if (index == 0xffff || index == 101)	///< If it is not in the font, halt
                break;
            length += mWidth[index];
        }
        // i - 1 is the last glyph actually counted, because the loop stops before the newline.
        length -= mWidth[charToIndex(text.charAt(i - 1))] / 2.0f;

        return length * scale;
    }

    public static void draw(PreparedText text) {
        // Zero lines means the text was prepared with null and has no batch content.
        if (text.lines == 0)
            return;

        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.translateM(mMMatrix, 0, text.position.x, text.position.y, 0);
        text.batch.draw(mMMatrix);
    }

    /**
     * Bakes every glyph into the batch once, so draw() only has to translate to the text position.
     */
    private static void drawToBatch(PreparedText text) {
        text.batch.reset();
        final int lines = text.lines;

        GraphicsEngine.setColor(text.RGBA);
        for (int j = 0; j < lines; j++) {
            Matrix.setIdentityM(mMMatrix, 0);
            Matrix.translateM(mMMatrix, 0, text.startX[j], text.startY[j], 0);
            Matrix.scaleM(mMMatrix, 0, text.scale, text.scale, 1);

            final int len = text.length[j];
            for (int i = 0; i < len; i++) {
                int index = text.letters[j][i];

                // Moves forward by the glyph's half width, places the glyph, then moves the other
                // half, so glyphs of mixed widths sit side by side.
                Matrix.translateM(mMMatrix, 0, mWidth[index], 0, 0);
                if (index != 96) {
                    text.batch.addTexture(TextureLoader.getTexture(text.texture[j][i]), mMMatrix);
                }
                Matrix.translateM(mMMatrix, 0, mWidth[index], 0, 0);
            }
        }
    }

    public static void prepare(PreparedText text, String str, float scale, float x, float y, Alignment alignment, boolean center) {
        Text.prepare(text, str, scale, x, y, alignment, center, Colors.WHITE);
    }

    public static void prepare(PreparedText text, String str, float scale, float x, float y, Alignment alignment, boolean center, float[] RGBA) {
        prepare(text, str, scale, x, y, alignment, center, RGBA[0], RGBA[1], RGBA[2], RGBA[3]);
    }

    public static void prepare(PreparedText text, String str, float scale, float x, float y, Alignment alignment, boolean center, float R, float G, float B, float A) {
        if (str == null) {
            text.lines = 0;
            return;
        }

        // Halved because glyph geometry spans ±1 and the width table already holds half widths.
        scale *= 0.5f;
        text.setColor(R, G, B, A);
        text.text = str;
        text.position.set(x, y);

        float startX = 0, startY = 0;
        int length = str.length();
        int strI = 0;
        int letterI = 0;
        int line = 0;

        int lines = 1;
        for (int i = 0; i < length; i++) {
            if (str.charAt(i) == '\n')
                lines++;
        }

        text.scale = scale;
        text.lines = lines;

        // Vertical centring moves the first line up by half the total line spacing (line step
        // 0.48·scale, times lines - 1, halved).
        if (center)
            startY += 0.12f * 2.0f * scale * (lines - 1);

        text.startY[0] = startY;
        text.length[0] = 0;
        while (strI < length) {
            if (alignment == Alignment.CENTER) {
                // getTextWidth gives half the line width, so CENTER shifts left by half and RIGHT
                // shifts left by the full width.
                startX = -getTextWidth(str, strI, scale);
            } else if (alignment == Alignment.RIGHT) {
                startX = -getTextWidth(str, strI, scale) * 2;
            }
            // The first glyph's half width is removed up front because drawToBatch adds it back
            // before placing that glyph.
            char index = charToIndex(str.charAt(strI));
            text.startX[line] = startX - (index < mWidth.length ? mWidth[index] : 0) * scale;

            while ((index = charToIndex(str.charAt(strI))) != 101) { ///< Until a new line character
                if (index == 0xffff) { ///< character is not in the font
                    Log.e("Text", "Character " + str.charAt(strI) + " not found!");
                    // An unknown character stops preparation without rebuilding the batch, so
                    // earlier batch content stays in place.
                    return;
                }
                text.texture[line][letterI] = charToTextureID(str.charAt(strI));
                text.letters[line][letterI++] = index;
                strI++;

                // A string that does not end in a newline finishes here; the outer loop only exits
                // when the string ends in newlines.
                if (strI >= length) {
                    text.length[line] = letterI;
                    drawToBatch(text);
                    return;
                }
            }
            text.length[line] = letterI;
            // Consecutive newlines each add an empty line that moves down by 0.48·scale.
            while (strI < length && str.charAt(strI) == '\n') {
                line++;
                letterI = 0;
                strI++;

                startY -= 0.24f * 2 * scale;

                text.length[line] = 0;
                text.startY[line] = startY;
            }
        }

        drawToBatch(text);
    }
}
