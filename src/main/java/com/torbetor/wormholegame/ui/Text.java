/*
 * Lays out strings as rows of glyph textures from the sprite sheet and draws them through the
 * batch held in a PreparedText. prepare splits the string at newlines and maps each character both
 * to a width-table index (charToIndex) and to a sheet texture id (charToTextureID). It then stores
 * per-line start offsets for the chosen alignment and fills the batch once through drawToBatch.
 * draw only translates that batch to text.position, so text can move every frame without being
 * prepared again. The static methods share the scratch matrix mMMatrix.
 */
package com.torbetor.wormholegame.ui;

import android.opengl.Matrix;
import android.util.Log;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.graphics.TextureLoader;

public class Text {
    private static float mMMatrix[] = new float[16];


    public enum Alignment {
        LEFT, CENTER, RIGHT
    }

    /**
     * Half-advance per glyph, indexed by charToIndex; drawToBatch moves the cursor by the entry
     * both before and after each glyph. A new glyph needs an entry here, a case in charToIndex and
     * a case in charToTextureID. Index 96 is the blank used for space and underscore, and the
     * newline index 101 has no entry.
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
     * Returns -1 for characters with no sheet image, including space, underscore and newline;
     * drawToBatch skips the blank index 96, so those characters never reach the texture lookup.
     */
    private static int charToTextureID(char c) {
        switch (c) {
            case '[':
                return Sheet.BRACKET_LEFT_ID;

            case ']':
                return Sheet.BRACKET_RIGHT_ID;

            case '\'':
                return Sheet.SINGLE_QUOTE_ID;

            case '(':
                return Sheet.PAREN_LEFT_ID;
            case ')':
                return Sheet.PAREN_RIGHT_ID;

            case '{':
                return Sheet.CURL_LEFT_ID;
            case '}':
                return Sheet.CURL_RIGHT_ID;

            case ',':
                return Sheet.COMMA_ID;
            case '.':
                return Sheet.PERIOD_ID;
            case '<':
                return Sheet.LESS_THAN_ID;
            case ';':
                return Sheet.SEMICOLON_ID;
            case ':':
                return Sheet.COLON_ID;
            case '?':
                return Sheet.QUESTION_ID;
            case '!':
                return Sheet.EXCLAMATION_ID;

            case '-':
                return Sheet.DASH_ID;
            case '\"':
                return Sheet.QUOTE_ID;
            case '/':
                return Sheet.SLASH_ID;
            case '@':
                return Sheet.AT_ID;
            case '&':
                return Sheet.AND_ID;
            case '$':
                return Sheet.MONEY_ID;
            case '%':
                return Sheet.PERCENT_ID;
            case '+':
                return Sheet.PLUS_ID;
            case '#':
                return Sheet.NUMBER_ID;
            case '=':
                return Sheet.EQUAL_ID;

            case 'a':
                return Sheet.LOW_A_ID;
            case 'b':
                return Sheet.LOW_B_ID;
            case 'c':
                return Sheet.LOW_C_ID;
            case 'd':
                return Sheet.LOW_D_ID;
            case 'e':
                return Sheet.LOW_E_ID;
            case 'f':
                return Sheet.LOW_F_ID;
            case 'g':
                return Sheet.LOW_G_ID;
            case 'h':
                return Sheet.LOW_H_ID;
            case 'i':
                return Sheet.LOW_I_ID;
            case 'j':
                return Sheet.LOW_J_ID;
            case 'k':
                return Sheet.LOW_K_ID;
            case 'l':
                return Sheet.LOW_L_ID;
            case 'm':
                return Sheet.LOW_M_ID;
            case 'n':
                return Sheet.LOW_N_ID;
            case 'o':
                return Sheet.LOW_O_ID;
            case 'p':
                return Sheet.LOW_P_ID;
            case 'q':
                return Sheet.LOW_Q_ID;
            case 'r':
                return Sheet.LOW_R_ID;
            case 's':
                return Sheet.LOW_S_ID;
            case 't':
                return Sheet.LOW_T_ID;
            case 'u':
                return Sheet.LOW_U_ID;
            case 'v':
                return Sheet.LOW_V_ID;
            case 'w':
                return Sheet.LOW_W_ID;
            case 'x':
                return Sheet.LOW_X_ID;
            case 'y':
                return Sheet.LOW_Y_ID;
            case 'z':
                return Sheet.LOW_Z_ID;

            case 'A':
                return Sheet.CAP_A_ID;
            case 'B':
                return Sheet.CAP_B_ID;
            case 'C':
                return Sheet.CAP_C_ID;
            case 'D':
                return Sheet.CAP_D_ID;
            case 'E':
                return Sheet.CAP_E_ID;
            case 'F':
                return Sheet.CAP_F_ID;
            case 'G':
                return Sheet.CAP_G_ID;
            case 'H':
                return Sheet.CAP_H_ID;
            case 'I':
                return Sheet.CAP_I_ID;
            case 'J':
                return Sheet.CAP_J_ID;
            case 'K':
                return Sheet.CAP_K_ID;
            case 'L':
                return Sheet.CAP_L_ID;
            case 'M':
                return Sheet.CAP_M_ID;
            case 'N':
                return Sheet.CAP_N_ID;
            case 'O':
                return Sheet.CAP_O_ID;
            case 'P':
                return Sheet.CAP_P_ID;
            case 'Q':
                return Sheet.CAP_Q_ID;
            case 'R':
                return Sheet.CAP_R_ID;
            case 'S':
                return Sheet.CAP_S_ID;
            case 'T':
                return Sheet.CAP_T_ID;
            case 'U':
                return Sheet.CAP_U_ID;
            case 'V':
                return Sheet.CAP_V_ID;
            case 'W':
                return Sheet.CAP_W_ID;
            case 'X':
                return Sheet.CAP_X_ID;
            case 'Y':
                return Sheet.CAP_Y_ID;
            case 'Z':
                return Sheet.CAP_Z_ID;

            case '1':
                return Sheet.ONE_ID;
            case '2':
                return Sheet.TWO_ID;
            case '3':
                return Sheet.THREE_ID;
            case '4':
                return Sheet.FOUR_ID;
            case '5':
                return Sheet.FIVE_ID;
            case '6':
                return Sheet.SIX_ID;
            case '7':
                return Sheet.SEVEN_ID;
            case '8':
                return Sheet.EIGHT_ID;
            case '9':
                return Sheet.NINE_ID;
            case '0':
                return Sheet.ZERO_ID;

            case '*':
                return Sheet.STAR_ID;
        }

        return -1;
    }

    /**
     * Returns 0xffff, the largest char value, to mark a character as not in the font, and 101 for
     * a newline; callers test for both.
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
        if (character >= 'A' && character <= 'Z')
            return (char) (character - 'A');
        // Lower case follows the 26 capitals, so 'c' gives 2 + 26 = 28; digits come after both, so
        // '5' gives 5 + 52 = 57.
        if (character >= 'a' && character <= 'z')
            return (char) (character - 'a' + 26);

        return 0xffff;
    }

    /**
     * Measures from start up to the next newline or unknown character: half the first glyph's
     * width, plus the full width of each later glyph, minus half the last glyph's width, all times
     * scale. For "AB" at scale 1 that is 0.09 + 0.18 - 0.09 = 0.18, using entries 0 and 1. A
     * single glyph measures 0.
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
        // After the loop, i - 1 is the last glyph counted, whether the loop stopped at a newline
        // or at the end of the string.
        length -= mWidth[charToIndex(text.charAt(i - 1))] / 2.0f;

        return length * scale;
    }

    /**
     * lines == 0 marks text prepared from null, which draws nothing.
     */
    public static void draw(PreparedText text) {
        if (text.lines == 0)
            return;

        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.translateM(mMMatrix, 0, text.position.x, text.position.y, 0);
        text.batch.draw(mMMatrix);
    }

    /**
     * Rebuilds the batch in text-local coordinates; each line starts at its startX and startY, and
     * each glyph advances the cursor by twice its table width times scale.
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

                // The cursor moves half an advance to the glyph centre, the glyph is added there,
                // then the cursor moves another half to where the next glyph starts.
                Matrix.translateM(mMMatrix, 0, mWidth[index], 0, 0);
                // Blank glyphs only advance the cursor.
                if (index != 96) {
                    text.batch.addTexture(TextureLoader.getTexture(text.texture[j][i]), mMMatrix);
                }
                Matrix.translateM(mMMatrix, 0, mWidth[index], 0, 0);
            }
        }
    }

    /**
     * Shorthand for white text.
     */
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

        // Halved once here; the halved value is stored in text.scale and is the scale passed to
        // getTextWidth.
        scale *= 0.5f;
        text.setColor(R, G, B, A);
        text.text = str;
        text.position.set(x, y);

        float startX = 0, startY = 0;
        int length = str.length();
        int strI = 0;
        int letterI = 0;
        int line = 0;

        // One line per newline plus one, so "a\n\nb" has three lines and the middle one is empty.
        int lines = 1;
        for (int i = 0; i < length; i++) {
            if (str.charAt(i) == '\n')
                lines++;
        }

        text.scale = scale;
        text.lines = lines;

        // Line spacing is 0.24 * 2 * scale, so lifting the first line by half of (lines - 1)
        // spacings centres the block vertically on y.
        if (center)
            startY += 0.12f * 2.0f * scale * (lines - 1);

        text.startY[0] = startY;
        text.length[0] = 0;
        while (strI < length) {
            if (alignment == Alignment.CENTER) {
                // CENTER starts the line left of the origin by its measured width and RIGHT by
                // twice that width; LEFT keeps startX at 0.
                startX = -getTextWidth(str, strI, scale);
            } else if (alignment == Alignment.RIGHT) {
                startX = -getTextWidth(str, strI, scale) * 2;
            }
            char index = charToIndex(str.charAt(strI));
            // Backs off by the first glyph's width because drawToBatch advances before drawing,
            // which puts that glyph's centre at startX; the length check covers a line that starts
            // with a newline, whose index 101 lies past the table.
            text.startX[line] = startX - (index < mWidth.length ? mWidth[index] : 0) * scale;

            while ((index = charToIndex(str.charAt(strI))) != 101) { ///< Until a new line character
                if (index == 0xffff) { ///< character is not in the font
                    Log.e("Text", "Character " + str.charAt(strI) + " not found!");
                    // Returns before drawToBatch, so the batch is not rebuilt for this string.
                    return;
                }
                text.texture[line][letterI] = charToTextureID(str.charAt(strI));
                text.letters[line][letterI++] = index;
                strI++;

                // A string that does not end in a newline finishes here, with its last line's
                // length stored.
                if (strI >= length) {
                    text.length[line] = letterI;
                    drawToBatch(text);
                    return;
                }
            }
            text.length[line] = letterI;
            // Each newline opens a new, empty line one spacing lower, so a run of newlines
            // produces empty lines.
            while (strI < length && str.charAt(strI) == '\n') {
                line++;
                letterI = 0;
                strI++;

                startY -= 0.24f * 2 * scale;

                text.length[line] = 0;
                text.startY[line] = startY;
            }
        }

        // Reached when the string is empty or ends with newlines.
        drawToBatch(text);
    }
}
