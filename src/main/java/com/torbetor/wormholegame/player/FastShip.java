/*
 * Supplies fixed tuning constants for a lighter, faster ship with higher speed, half the mass, and
 * smaller volleys than BasicShip.
 */
package com.torbetor.wormholegame.player;

import com.torbetor.wormholegame.graphics.Sheet;

/**
 * Attributes of the fast, light ship.
 */
public class FastShip extends Ship {
	@Override
	public int getTexture() {
		return Sheet.FAST_SHIP_ID;
	}

	@Override
	public float getThrustDistance() {
		return 0.053f;
	}

	@Override
	public float getThrustAngle() {
		return 25;
	}

	@Override
	public float getSize() {
		return 0.09f;
	}

	@Override
	public float getSpeed() {
		return 1.3f;
	}

	@Override
	public float getMass() {
		return 0.5f;
	}

	@Override
	public int getShotInterval() {
		// Shorter than BasicShip's 100, so Laser fires volleys more often for the same elapsed
		// time.
		return 75;
	}

	@Override
	public float getShotAngle(boolean alt) {
		return 15;
	}

	@Override
	public int getNumShot(boolean alt) {
		// Alternates single shots and pairs, since Laser toggles alt each volley.
		return alt ? 2 : 1;
	}

	@Override
	public float getShieldSize() {
		return 5.2f;
	}
}
