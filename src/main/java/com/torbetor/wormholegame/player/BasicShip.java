/*
 * Supplies fixed tuning constants for the default ship, which Laser reads through the Ship
 * overrides when it sets firing rate, volley size and fan angle.
 */
package com.torbetor.wormholegame.player;

import com.torbetor.wormholegame.graphics.Sheet;

/**
 * Attributes of the default ship.
 */
public class BasicShip extends Ship {
	@Override
	public int getTexture() {
		return Sheet.BASIC_SHIP_ID;
	}

	@Override
	public float getThrustDistance() {
		return 0.07f;
	}

	@Override
	public float getThrustAngle() {
		return 33;
	}

	@Override
	public float getSize() {
		return 0.1f;
	}

	@Override
	public float getSpeed() {
		return 1;
	}

	@Override
	public float getMass() {
		return 1;
	}

	@Override
	public int getShotInterval() {
		return 100;
	}

	@Override
	public float getShotAngle(boolean alt) {
		return 10;
	}

	@Override
	public int getNumShot(boolean alt) {
		// Laser flips alt before every volley, so this ship alternates volleys of two and three
		// shots.
		return alt ? 3 : 2;
	}

	@Override
	public float getShieldSize() {
		return 4.6f;
	}
}
