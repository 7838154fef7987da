/*
 * Per-type ship parameters that PlayerShip reads: texture, collision radius, speed and mass, shot
 * timing and spread, thrust placement and shield scale.
 */
package com.torbetor.wormholegame.player;

public abstract class Ship {
    public abstract int   getTexture();

    public abstract float getSize();

    public abstract float getSpeed();
    public abstract float getMass();

    public abstract int   getShotInterval();
    public abstract float getShotAngle(boolean alt);
    public abstract int   getNumShot(boolean alt);

    public abstract float getThrustAngle();
    public abstract float getThrustDistance();

    public abstract float getShieldSize();
}
