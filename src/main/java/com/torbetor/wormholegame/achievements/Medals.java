/*
 * Keeps the player's medals: it pairs each medal kind with a mesh, decides from one game's
 * statistics which medals that game earned, and stores earned medals as booleans in Android shared
 * preferences. initalize must run first with a Context, because getPrefs, getName and
 * getDescription all read the stored context. onSurfaceCreated assigns textures to the meshes that
 * the static block builds, once a rendering surface exists. A caller can pass the list from
 * checkForMedals to saveMedals, and getMedals reads back every stored medal. Both getMedals and
 * checkForMedals return a reused static list that their next call clears and refills.
 */
package com.torbetor.wormholegame.achievements;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torbetor.wormholegame.Poster;
import com.torbetor.wormholegame.R;
import com.torbetor.wormholegame.enemies.Enemies;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Sheet;

import java.util.ArrayList;
import java.util.EnumMap;

public class Medals {

	/**
	 * Declaration order sets the order of the values() loops below, so getMedals lists stored
	 * medals in this order.
	 */
	public static enum MedalType {
		// @formatter:off
		SHARP_SHOOTER,       // High accuracy
		LAZY_EYES,           // Low accuracy
		SPRAY_N_PRAY,        // Low accuracy, shoot all the time
		CORNER_CAMPER,       // spend a good amount in the corner
		WALL_MAGNET,         // spend a good amount on the wall
		WORMHOLE_OF_DEATH,   // killed only by wormhole
		NOSTALGIA,           // Last killed by a basic enemy with high score
		RAMBO,               // Shoot most of the time
		RATIONING,           // Shoot rarely
		RANK_I,              // 50k score
		RANK_II,             // 100k score
		RANK_III,            // 250k score
		RANK_IV,             // 500k score
		RANK_V,              // 1m score
		SLOTH,               // Stood still a lot
		FULL_THROTTLE,       // moved at full speed a bunch
		WHAT_A_WASTE,        // died while holding a power-up with time left
		CANT_TOUCH_THIS,     // first death > Xth wave completion
		SUICIDAL,            // died very quickly (a life under 5s)
		AT_ARMS_REACH,       // Midrange
		INTO_THE_FRAY,       // Up in their faces
		ADVENTURER,          // Never spent much time on the wall or corner
		SHIELD_BASHER,       // Killed many enemies with shields
		LOST_IN_THE_DARK,    // Completed wave 11 without dying
		AVERAGE_JOE,         // Get 50-100k score, 25-35%, <30% corner, <50% wall, 1-2 approx
		CHUCK_NORRIS,        // Chuck Norris flag set in the game stats
		NINJA,               // Shoot well and close
		ROUND_AND_ROUND,     // Bullet lives 10 seconds
		RUNNING_ON_FUMES,    // Rarely still and rarely at full speed
		SPEED_RACER,         // long time at high speed
		SUPER_NATURAL,       // Every power-up collected, more than 16 waves
		LIGHTNING,           // Completed 10 waves in <12 minutes
		// @formatter:on
	}

	/**
	 * The static block puts one Mesh in this map for every constant, so getMesh never returns null
	 * for a non-null medal; textures are attached only later, in onSurfaceCreated.
	 */
	private final static EnumMap<MedalType, Mesh> mMeshes;
	/**
	 * Shared buffer returned by getMedals; a caller that keeps the returned list sees it cleared
	 * and refilled by the next getMedals call.
	 */
	private static ArrayList<MedalType> mMedals = new ArrayList<MedalType>();
	/**
	 * Shared buffer returned by checkForMedals, with the same reuse rule as mMedals.
	 */
	private static ArrayList<MedalType> mNewMedals = new ArrayList<MedalType>();
	/**
	 * Null until initalize runs, so every preference and string lookup must come after that call.
	 */
	private static Context mContext;

	/**
	 * The version key lives in the same preferences file as the medal flags.
	 */
	private static final String VERSION = "VERSION";
	/**
	 * Changing this number makes the next initalize wipe every saved medal.
	 */
	private static final int METALS_VERSION = 1;

	static {
		mMeshes = new EnumMap<MedalType, Mesh>(MedalType.class);
		for (MedalType medalType : MedalType.values()) {
			Mesh medalMesh = new Mesh();
			mMeshes.put(medalType, medalMesh);
		}
	}

	private Medals() {}

	public static void initalize(Context context) {
		mContext = context;

		// Check if different version
		SharedPreferences prefs = getPrefs();
		// A fresh install reads the default -1, which differs from any stored version, so the
		// clear also runs the first time, on an empty file.
		if (prefs.getInt(VERSION, -1) != METALS_VERSION) {
			prefs.edit().clear().commit();
			// The version is written through a second editor only after the clear has committed,
			// so the wipe cannot remove the new version key.
			prefs.edit().putInt(VERSION, METALS_VERSION).commit();
		}
	}

	/**
	 * Runs whenever a surface is created and re-attaches the texture IDs from Sheet. A new
	 * MedalType needs its own line here, or its mesh keeps the texture state a new Mesh starts
	 * with.
	 */
	public static void onSurfaceCreated() {
		mMeshes.get(MedalType.SHARP_SHOOTER).setTexture(Sheet.SHARP_SHOOTER_ID);
		mMeshes.get(MedalType.LAZY_EYES).setTexture(Sheet.LAZY_EYES_ID);
		mMeshes.get(MedalType.SPRAY_N_PRAY).setTexture(Sheet.SPRAY_N_PRAY_ID);
		mMeshes.get(MedalType.CORNER_CAMPER).setTexture(Sheet.CORNER_CAMPER_ID);
		mMeshes.get(MedalType.WALL_MAGNET).setTexture(Sheet.WALL_MAGNET_ID);
		mMeshes.get(MedalType.WORMHOLE_OF_DEATH).setTexture(Sheet.WORMHOLE_OF_DEATH_ID);
		mMeshes.get(MedalType.NOSTALGIA).setTexture(Sheet.NOSTALGIA_ID);
		mMeshes.get(MedalType.RAMBO).setTexture(Sheet.RAMBO_ID);
		mMeshes.get(MedalType.RATIONING).setTexture(Sheet.RATIONING_ID);
		mMeshes.get(MedalType.RANK_I).setTexture(Sheet.RANK_I_ID);
		mMeshes.get(MedalType.RANK_II).setTexture(Sheet.RANK_II_ID);
		mMeshes.get(MedalType.RANK_III).setTexture(Sheet.RANK_III_ID);
		mMeshes.get(MedalType.RANK_IV).setTexture(Sheet.RANK_IV_ID);
		mMeshes.get(MedalType.RANK_V).setTexture(Sheet.RANK_V_ID);
		mMeshes.get(MedalType.SLOTH).setTexture(Sheet.SLOTH_ID);
		mMeshes.get(MedalType.FULL_THROTTLE).setTexture(Sheet.FULL_THROTTLE_ID);
		mMeshes.get(MedalType.WHAT_A_WASTE).setTexture(Sheet.WHAT_A_WASTE_ID);
		mMeshes.get(MedalType.CANT_TOUCH_THIS).setTexture(Sheet.CANT_TOUCH_THIS_ID);
		mMeshes.get(MedalType.SUICIDAL).setTexture(Sheet.SUICIDAL_ID);
		mMeshes.get(MedalType.AT_ARMS_REACH).setTexture(Sheet.AT_ARMS_REACH_ID);
		mMeshes.get(MedalType.INTO_THE_FRAY).setTexture(Sheet.INTO_THE_FRAY_ID);
		mMeshes.get(MedalType.ADVENTURER).setTexture(Sheet.ADVENTURER_ID);
		mMeshes.get(MedalType.SHIELD_BASHER).setTexture(Sheet.SHIELD_BASHER_ID);
		mMeshes.get(MedalType.LOST_IN_THE_DARK).setTexture(Sheet.LOST_IN_THE_DARK_ID);
		mMeshes.get(MedalType.AVERAGE_JOE).setTexture(Sheet.AVERAGE_JOE_ID);
		mMeshes.get(MedalType.CHUCK_NORRIS).setTexture(Sheet.CHUCK_NORRIS_ID);
		mMeshes.get(MedalType.NINJA).setTexture(Sheet.NINJA_ID);
		mMeshes.get(MedalType.ROUND_AND_ROUND).setTexture(Sheet.ROUND_AND_ROUND_ID);
		mMeshes.get(MedalType.RUNNING_ON_FUMES).setTexture(Sheet.RUNNING_ON_FUMES_ID);
		mMeshes.get(MedalType.SPEED_RACER).setTexture(Sheet.SPEED_RACER_ID);
		mMeshes.get(MedalType.SUPER_NATURAL).setTexture(Sheet.SUPER_NATURAL_ID);
		mMeshes.get(MedalType.LIGHTNING).setTexture(Sheet.LIGHTNING_ID);
	}

	public static Mesh getMesh(MedalType medal) {
		return mMeshes.get(medal);
	}

	private static SharedPreferences getPrefs() {
		// Medals are stored as booleans keyed by the enum constant's toString, so renaming a
		// constant loses any medal saved under the old name.
		return mContext.getSharedPreferences("WORMHOLE_MEDALS", Context.MODE_PRIVATE);
	}

	/**
	 * A medal that was never saved reads as false through the default value.
	 */
	public static boolean hasMedal(MedalType medal) {
		return getPrefs().getBoolean(medal.toString(), false);
	}

	/**
	 * Rebuilds the shared list from preferences on every call, so the result always matches the
	 * stored flags at that moment.
	 */
	public static ArrayList<MedalType> getMedals() {
		mMedals.clear();

		SharedPreferences prefs = getPrefs();
		for (MedalType medal : MedalType.values()) {
			if (prefs.getBoolean(medal.toString(), false)) {
				mMedals.add(medal);
			}
		}

		return mMedals;
	}

	/**
	 * Tests one finished game against every medal rule and returns all the medals it qualifies
	 * for, whether or not they were saved before. The rules are independent, so one game can earn
	 * several; only CORNER_CAMPER and WALL_MAGNET exclude each other. minLifeSpan runs
	 * unconditionally and the later checks read deathBy by index, so deathBy must hold at least
	 * one entry.
	 */
	public static ArrayList<MedalType> checkForMedals(GameStats stats) {
		mNewMedals.clear();

		// Common numbers
		int accuracy = stats.accuracy();

		// SHARP_SHOOTER Accuracy > 50%, Score > 20k
		if (stats.score > 20000) {
			// The comparison is strict, so an accuracy of exactly 50 does not qualify.
			if (accuracy > 50) {
				mNewMedals.add(MedalType.SHARP_SHOOTER);
			}

			// LAZY_EYES: Accuracy < 20%, Score > 20k
			if (accuracy < 20) {
				mNewMedals.add(MedalType.LAZY_EYES);
			}

			// AT_ARMS_REACH: >2.5 proximity, >20k
			if (stats.totalEnemyProx / stats.enemyTime > 2.5f) {
				// The proximity figure is total enemy proximity divided by enemy time. Its bands
				// (above 2.5 here, below 1.3 below) cannot overlap, so a game earns at most one of
				// AT_ARMS_REACH and INTO_THE_FRAY.
				mNewMedals.add(MedalType.AT_ARMS_REACH);
			}

			// INTO_THE_FRAY: <1.3 proximity, >20k
			if (stats.totalEnemyProx / stats.enemyTime < 1.3f) {
				mNewMedals.add(MedalType.INTO_THE_FRAY);
			}

			// NINJA: Score >20k, Accuracy > 50, Proximity < 1.5
			if (accuracy > 50 && stats.totalEnemyProx / stats.enemyTime < 1.5f) {
				// The 1.5 band overlaps INTO_THE_FRAY: a ratio of 1.2 with 60% accuracy earns
				// SHARP_SHOOTER, INTO_THE_FRAY and NINJA together.
				mNewMedals.add(MedalType.NINJA);
			}
		}

		// Check for time spent modifiers: Greater than 5min
		if (stats.totalTime > 5 * 1 * 60 * 1000) {
			// The enclosing check compares totalTime with 300000, five minutes in milliseconds.
			// Each ratio casts its numerator to float so it comes out as a fraction, e.g. 20000 ms
			// on walls and corners over 600000 ms gives 0.033, which is below 0.05.
			if ((float) (stats.wallTime + stats.cornerTime) / stats.totalTime < 0.05f) {
				mNewMedals.add(MedalType.ADVENTURER);
			}
			if ((float) stats.shootingTime / stats.totalTime > 0.95f) {
				// RAMBO needs above 0.95 and RATIONING below 0.25, so a game earns at most one of
				// them.
				mNewMedals.add(MedalType.RAMBO);
			}
			if ((float) stats.shootingTime / stats.totalTime < 0.25f) {
				mNewMedals.add(MedalType.RATIONING);
			}
			// The shooting threshold of 0.9 is lower than RAMBO's, so a game with 0.92 shooting
			// time and 20% accuracy earns SPRAY_N_PRAY without RAMBO.
			if (accuracy < 30 && (float) stats.shootingTime / stats.totalTime > 0.9f) {
				mNewMedals.add(MedalType.SPRAY_N_PRAY);
			}

			// Corner time is tested first. With corner 0.8 the game gets CORNER_CAMPER only, even
			// though wall plus corner also passes 0.75; with corner 0.5 and wall 0.3 the sum is
			// 0.8, so it gets WALL_MAGNET.
			if ((float) stats.cornerTime / stats.totalTime > 0.75f) {
				mNewMedals.add(MedalType.CORNER_CAMPER);
			} else if ((float) (stats.wallTime + stats.cornerTime) / stats.totalTime > 0.75f) {
				mNewMedals.add(MedalType.WALL_MAGNET);
			}

			if ((float) stats.stationaryTime / stats.totalTime > 0.75f) {
				mNewMedals.add(MedalType.SLOTH);
			}
			if ((float) stats.fullThrottleTime / stats.totalTime > 0.75f) {
				mNewMedals.add(MedalType.FULL_THROTTLE);
			}

			if ((float) stats.stationaryTime / stats.totalTime < 0.2f && (float) stats.fullThrottleTime / stats.totalTime < 0.2f) {
				// Both fractions must be under 0.2, so SLOTH and FULL_THROTTLE, which need above
				// 0.75, can never come with this medal.
				mNewMedals.add(MedalType.RUNNING_ON_FUMES);
			}

			if (stats.totalSpeed / stats.totalTime > 0.75f) {
				mNewMedals.add(MedalType.SPEED_RACER);
			}
		}

		// SUPER_NATURAL
		if (stats.timeOfWave.size() > 16 && stats.numPowerUps == stats.powerUps.size()) {
			// Needs more than 16 recorded wave times and a powerUps list whose length equals
			// numPowerUps.
			mNewMedals.add(MedalType.SUPER_NATURAL);
		}

		// LIGHTNING
		if (stats.timeOfWave.size() > 10 && stats.timeOfWave.get(10) < 12 * 60 * 1000) {
			// The size test runs first and && short-circuits, so get(10) (the eleventh entry) is
			// always in range; 12 * 60 * 1000 is 720000 ms.
			mNewMedals.add(MedalType.LIGHTNING);
		}

		// ROUND_AND_ROUND
		if (stats.maxBulletLife > 10 * 1000) {
			// maxBulletLife is compared in milliseconds, so the threshold is 10000.
			mNewMedals.add(MedalType.ROUND_AND_ROUND);
		}

		// LOST_IN_THE_DARK
		if (completedWithoutDeath(stats, 11)) {
			// Wave 11 uses timeOfWave entries 10 and 11 as its start and finish.
			mNewMedals.add(MedalType.LOST_IN_THE_DARK);
		}

		// CHUCK_NORRIS
		if (stats.chuckNorris) {
			mNewMedals.add(MedalType.CHUCK_NORRIS);
		}

		// AVERAGE_JOE Accuracy 25 - 35%, 50k < score < 100k
		if (accuracy > 25 && accuracy < 35 && stats.score > 50000 && stats.score < 100000 && (float) stats.cornerTime / stats.totalTime > 0.05f
		        && (float) stats.cornerTime / stats.totalTime < 0.3f && (float) stats.wallTime / stats.totalTime > 0.1f
		        && (float) stats.wallTime / stats.totalTime < 0.5f && stats.totalEnemyProx / stats.enemyTime > 1f
		        && stats.totalEnemyProx / stats.enemyTime < 2f) {
			// Every bound is strict. Accuracy 30, score 75000, corner 0.1, wall 0.2 and proximity
			// 1.5 qualify; accuracy of exactly 25 or a score of exactly 50000 do not.
			mNewMedals.add(MedalType.AVERAGE_JOE);
		}

		// SHIELD_BASHER
		if (stats.killedByShield >= 100) {
			// Unlike the other thresholds this one is inclusive, so exactly 100 shield kills earns
			// the medal.
			mNewMedals.add(MedalType.SHIELD_BASHER);
		}

		// SUICIDAL died in under 5s
		if (minLifeSpan(stats) < 5 * 1 * 1000) {
			// minLifeSpan is in milliseconds, so any life shorter than 5000 ms qualifies.
			mNewMedals.add(MedalType.SUICIDAL);
		}

		// WHAT_A_WASTE Died with a powerup
		if (deathWithPowerUp(stats)) {
			mNewMedals.add(MedalType.WHAT_A_WASTE);
		}

		// CANT_TOUCH_THIS: You lived longer than your 10th wave
		if (stats.timeOfWave.size() > 10 && stats.timeOfWave.get(10) < stats.deathBy.get(0).time) {
			// Compares the eleventh wave time with the first death time, so the first death must
			// come after that wave.
			mNewMedals.add(MedalType.CANT_TOUCH_THIS);
		}

		// Rank medals
		if (stats.score > 1000000) {
			// The rank checks are cumulative and run from highest to lowest: a score of 300000
			// adds RANK_III, RANK_II and RANK_I in that order.
			mNewMedals.add(MedalType.RANK_V);
		}
		if (stats.score > 500000) {
			mNewMedals.add(MedalType.RANK_IV);
		}
		if (stats.score > 250000) {
			mNewMedals.add(MedalType.RANK_III);
		}
		if (stats.score > 100000) {
			mNewMedals.add(MedalType.RANK_II);
		}
		if (stats.score > 50000) {
			mNewMedals.add(MedalType.RANK_I);
		}

		// NOSTALGIA: High score, last killed by a basic enemy
		if (stats.score > 50000 && stats.deathBy.get(stats.deathBy.size() - 1).type == Enemies.EnemyType.BASIC) {
			// Reads the last deathBy entry, which is the final death of the game.
			mNewMedals.add(MedalType.NOSTALGIA);
		}

		// WORMHOLE_OF_DEATH: Died only by wormhole enemies
		if (stats.deathsBy(Enemies.EnemyType.WORMHOLE) > 0 && stats.deathsNotBy(Enemies.EnemyType.WORMHOLE) == 0) {
			// Needs at least one wormhole death and none from any other enemy type.
			mNewMedals.add(MedalType.WORMHOLE_OF_DEATH);
		}

		return mNewMedals;
	}

	/**
	 * Logs each medal name and also shows it in a quick toast through Poster.
	 */
	private static void printMedals(ArrayList<MedalType> medals) {
		Log.d("Medals", "Metals earned:");
		for (MedalType medal : medals) {
			Log.d("Medals", "     " + medal.toString());
			Poster.makeQuickToast(medal.toString());
		}
	}

	/**
	 * Only ever sets flags to true in one commit, so medals saved earlier stay; an empty list
	 * commits no changes.
	 */
	public static void saveMedals(ArrayList<MedalType> medals) {
		SharedPreferences.Editor prefs = getPrefs().edit();

		for (MedalType medal : medals) {
			prefs.putBoolean(medal.toString(), true);
		}

		prefs.commit();
	}

	/**
	 * Treats each collected power-up as active from its pickup time for a set length and reports
	 * whether any death fell strictly inside that window. The continue statements skip EXTRA_LIFE
	 * and NUKE entirely, and the default leaves length at 0, an empty window. Example: SLOW_MO
	 * picked up at 30000 and a death at 45000, which is before 50000, returns true.
	 */
	private static boolean deathWithPowerUp(GameStats stats) {
		for (GameStats.PowerUpElement powerup : stats.powerUps) {
			int length = 0;
			switch (powerup.type) {
			case EXTRA_LIFE:
				continue;
			case NUKE:
				continue;
			case DOUBLE_SHOT:
			case SPREAD_SHOT:
				length = 15000;
				break;
			case SHIELD:
				length = 15000;
				break;
			case SLOW_MO:
				length = 20000;
				break;
			default:
				break;
			}
			for (GameStats.DeathElement death : stats.deathBy) {
				if (death.time > powerup.time && death.time < powerup.time + length) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The first life runs from time 0 to the first death, and each later life is the gap between
	 * consecutive deaths. Deaths at 40000, 43000 and 90000 give min(40000, 3000, 47000) = 3000.
	 * Time after the last death is not counted, and an empty deathBy fails at get(0).
	 */
	private static int minLifeSpan(GameStats stats) {
		ArrayList<GameStats.DeathElement> deaths = stats.deathBy;
		int min = deaths.get(0).time;
		for (int i = 1; i < deaths.size(); i++) {
			min = Math.min(min, deaths.get(i).time - deaths.get(i - 1).time);
		}
		return min;
	}

	/**
	 * Takes entry wave - 1 as the wave's start and entry wave as its finish, so it needs wave of
	 * at least 1 and more than wave recorded times, and otherwise returns false. The comparisons
	 * are strict, so a death exactly on either boundary does not count against the wave.
	 */
	private static boolean completedWithoutDeath(GameStats stats, int wave) {
		if (stats.timeOfWave.size() > wave) {
			int waveStart = stats.timeOfWave.get(wave - 1);
			int waveFinish = stats.timeOfWave.get(wave);
			ArrayList<GameStats.DeathElement> deaths = stats.deathBy;
			for (int i = 0; i < deaths.size(); i++) {
				GameStats.DeathElement death = deaths.get(i);
				if (death.time > waveStart && death.time < waveFinish) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Maps each medal to its localized name resource. All 32 current constants have a case, so the
	 * empty default is returned only for a constant added without one; a null medal throws when
	 * the switch reads it.
	 */
	public static String getName(MedalType medal) {
		String name = "";

		switch (medal) {
		case ADVENTURER:
			name = mContext.getString(R.string.adventurer_name);
			break;
		case AT_ARMS_REACH:
			name = mContext.getString(R.string.at_arms_reach_name);
			break;
		case AVERAGE_JOE:
			name = mContext.getString(R.string.average_joe_name);
			break;
		case CANT_TOUCH_THIS:
			name = mContext.getString(R.string.cant_touch_this_name);
			break;
		case CORNER_CAMPER:
			name = mContext.getString(R.string.corner_camper_name);
			break;
		case FULL_THROTTLE:
			name = mContext.getString(R.string.full_throttle_name);
			break;
		case INTO_THE_FRAY:
			name = mContext.getString(R.string.into_the_fray_name);
			break;
		case LAZY_EYES:
			name = mContext.getString(R.string.lazy_eyes_name);
			break;
		case LIGHTNING:
			name = mContext.getString(R.string.lightning_name);
			break;
		case LOST_IN_THE_DARK:
			name = mContext.getString(R.string.lost_in_the_dark_name);
			break;
		case NINJA:
			name = mContext.getString(R.string.ninja_name);
			break;
		case NOSTALGIA:
			name = mContext.getString(R.string.nostalgia_name);
			break;
		case RAMBO:
			name = mContext.getString(R.string.rambo_name);
			break;
		case RANK_I:
			name = mContext.getString(R.string.rank_i_name);
			break;
		case RANK_II:
			name = mContext.getString(R.string.rank_ii_name);
			break;
		case RANK_III:
			name = mContext.getString(R.string.rank_iii_name);
			break;
		case RANK_IV:
			name = mContext.getString(R.string.rank_iv_name);
			break;
		case RANK_V:
			name = mContext.getString(R.string.rank_v_name);
			break;
		case RATIONING:
			name = mContext.getString(R.string.rationing_name);
			break;
		case ROUND_AND_ROUND:
			name = mContext.getString(R.string.round_and_round_name);
			break;
		case RUNNING_ON_FUMES:
			name = mContext.getString(R.string.running_on_fumes_name);
			break;
		case CHUCK_NORRIS:
			name = mContext.getString(R.string.chuck_norris_name);
			break;
		case SHARP_SHOOTER:
			name = mContext.getString(R.string.sharp_shooter_name);
			break;
		case SHIELD_BASHER:
			name = mContext.getString(R.string.shield_basher_name);
			break;
		case SLOTH:
			name = mContext.getString(R.string.sloth_name);
			break;
		case SPEED_RACER:
			name = mContext.getString(R.string.speed_racer_name);
			break;
		case SPRAY_N_PRAY:
			name = mContext.getString(R.string.spray_n_pray_name);
			break;
		case SUICIDAL:
			name = mContext.getString(R.string.suicidal_name);
			break;
		case SUPER_NATURAL:
			name = mContext.getString(R.string.super_natural_name);
			break;
		case WALL_MAGNET:
			name = mContext.getString(R.string.wall_magnet_name);
			break;
		case WHAT_A_WASTE:
			name = mContext.getString(R.string.what_a_waste_name);
			break;
		case WORMHOLE_OF_DEATH:
			name = mContext.getString(R.string.wormhole_of_death_name);
			break;
		}

		return name;
	}

	/**
	 * Mirrors getName with the description resources, and the same rules about the empty default
	 * and a null medal apply.
	 */
	public static String getDescription(MedalType medal) {
		String name = "";

		switch (medal) {
		case ADVENTURER:
			name = mContext.getString(R.string.adventurer_description);
			break;
		case AT_ARMS_REACH:
			name = mContext.getString(R.string.at_arms_reach_description);
			break;
		case AVERAGE_JOE:
			name = mContext.getString(R.string.average_joe_description);
			break;
		case CANT_TOUCH_THIS:
			name = mContext.getString(R.string.cant_touch_this_description);
			break;
		case CORNER_CAMPER:
			name = mContext.getString(R.string.corner_camper_description);
			break;
		case FULL_THROTTLE:
			name = mContext.getString(R.string.full_throttle_description);
			break;
		case INTO_THE_FRAY:
			name = mContext.getString(R.string.into_the_fray_description);
			break;
		case LAZY_EYES:
			name = mContext.getString(R.string.lazy_eyes_description);
			break;
		case LIGHTNING:
			name = mContext.getString(R.string.lightning_description);
			break;
		case LOST_IN_THE_DARK:
			name = mContext.getString(R.string.lost_in_the_dark_description);
			break;
		case NINJA:
			name = mContext.getString(R.string.ninja_description);
			break;
		case NOSTALGIA:
			name = mContext.getString(R.string.nostalgia_description);
			break;
		case RAMBO:
			name = mContext.getString(R.string.rambo_description);
			break;
		case RANK_I:
			name = mContext.getString(R.string.rank_i_description);
			break;
		case RANK_II:
			name = mContext.getString(R.string.rank_ii_description);
			break;
		case RANK_III:
			name = mContext.getString(R.string.rank_iii_description);
			break;
		case RANK_IV:
			name = mContext.getString(R.string.rank_iv_description);
			break;
		case RANK_V:
			name = mContext.getString(R.string.rank_v_description);
			break;
		case RATIONING:
			name = mContext.getString(R.string.rationing_description);
			break;
		case ROUND_AND_ROUND:
			name = mContext.getString(R.string.round_and_round_description);
			break;
		case RUNNING_ON_FUMES:
			name = mContext.getString(R.string.running_on_fumes_description);
			break;
		case CHUCK_NORRIS:
			name = mContext.getString(R.string.chuck_norris_description);
			break;
		case SHARP_SHOOTER:
			name = mContext.getString(R.string.sharp_shooter_description);
			break;
		case SHIELD_BASHER:
			name = mContext.getString(R.string.shield_basher_description);
			break;
		case SLOTH:
			name = mContext.getString(R.string.sloth_description);
			break;
		case SPEED_RACER:
			name = mContext.getString(R.string.speed_racer_description);
			break;
		case SPRAY_N_PRAY:
			name = mContext.getString(R.string.spray_n_pray_description);
			break;
		case SUICIDAL:
			name = mContext.getString(R.string.suicidal_description);
			break;
		case SUPER_NATURAL:
			name = mContext.getString(R.string.super_natural_description);
			break;
		case WALL_MAGNET:
			name = mContext.getString(R.string.wall_magnet_description);
			break;
		case WHAT_A_WASTE:
			name = mContext.getString(R.string.what_a_waste_description);
			break;
		case WORMHOLE_OF_DEATH:
			name = mContext.getString(R.string.wormhole_of_death_description);
			break;
		}

		return name;
	}
}
