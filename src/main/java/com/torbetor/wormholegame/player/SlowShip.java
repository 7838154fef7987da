package com.torbetor.wormholegame.player;

import com.torbetor.wormholegame.R;
import com.torbetor.wormholegame.graphics.Sheet;

/**
 * Heavy, slow ship. It fires three shots, or four when alt is true, at 10 degrees each, one
 * volley every 125 ms.
 */
public class SlowShip extends Ship {
    @Override public int   getTexture()       { return Sheet.SLOW_SHIP_ID; }

    @Override public float getSize()          { return 0.12f;               }

    @Override public float getSpeed()         { return 0.75f;              }
    @Override public float getMass()          { return 2.0f;                }
    @Override public int   getShotInterval()  { return 125;                 }
    @Override public float getShotAngle(boolean alt) { return 10.0f; }

    /**
     * Thrust trail ends sit ±30 degrees from the ship's heading, at a distance of 0.1.
     */
    @Override public float getThrustAngle()   { return 30.0f; }
    @Override public float getThrustDistance()   { return 0.1f;   }

    @Override public int   getNumShot(boolean alt) {
        return alt ? 4 : 3;
    }

    /**
     * Multiplies the 0.22 ship matrix scale, giving a shield drawn about 1.25 units across.
     */
    @Override
    public float getShieldSize()      { return 5.7f; }
}
