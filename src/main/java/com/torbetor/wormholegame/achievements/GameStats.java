/*
 * Collects statistics for one game: kill counts per enemy type, each death and power-up stamped
 * with the totalTime of that moment, wave start times, counters for time, bullets and movement,
 * and a flag for a rare achievement. The game updates the public fields directly or through the
 * event methods, and reset clears everything for a new game. Enemy proximity is gathered in
 * windows: setEnemyProx calls collect a minimum, and finishedProx folds it into the totals and
 * checks the achievement. The record goes through a Parcel, and the reading constructor must take
 * values in exactly the order writeToParcel writes them.
 */
package com.torbetor.wormholegame.achievements;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.torbetor.wormholegame.enemies.Enemies;
import com.torbetor.wormholegame.powerups.PowerUp;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

public class GameStats implements Parcelable{

    /**
     * Kills per enemy type; enemyKilled adds an entry only on a type's first kill, so absent types
     * have no entry rather than a zero.
     */
    public EnumMap< Enemies.EnemyType, Integer > enemiesKilled;
    public ArrayList< DeathElement > deathBy;
    public ArrayList< PowerUpElement > powerUps;

    /**
     * totalTime at the start of each wave, in the order newWave was called.
     */
    public ArrayList< Integer > timeOfWave;

    public int wallTime;
    public int cornerTime;
    public int totalTime;

    public int bulletsHit;
    public int bulletsMiss;
    public int bulletsLost;

    public int maxBulletLife;
    public int fullThrottleTime;
    public int stationaryTime;
    public float totalEnemyProx;
    public int score;
    public int shootingTime;
    public float totalSpeed;
    public int killedByShield;
    public int enemyTime;

    public boolean chuckNorris;
    public int numPowerUps;
    /**
     * Number of setEnemyProx calls in the current proximity window; like mTempMin it is not
     * written to the parcel, so a restored object starts with an empty window.
     */
    public int mEnemyCount;
    /**
     * Smallest time-times-proximity product in the current window; Float.MAX_VALUE means no sample
     * yet.
     */
    public float mTempMin;

    public GameStats(){
        enemiesKilled = new EnumMap<Enemies.EnemyType, Integer>( Enemies.EnemyType.class );
        deathBy = new ArrayList< DeathElement >();
        powerUps = new ArrayList< PowerUpElement >();
        timeOfWave = new ArrayList< Integer >();
        mEnemyCount = 0;
        mTempMin = Float.MAX_VALUE;
        reset();
    }

    private GameStats( Parcel in ){
        // Runs the normal constructor first so the collections exist and every field has its reset
        // value before the parcel is read.
        this();
        in.readMap(enemiesKilled,Integer.class.getClassLoader());

        // Each list is written as its size followed by that many parcelables, and read back the
        // same way.
        int n = in.readInt();
        for( int i = 0; i < n; i++ ){
            deathBy.add( (DeathElement) in.readParcelable(DeathElement.class.getClassLoader()) );
        }

        n = in.readInt();
        for( int i = 0; i < n; i++ ){
            powerUps.add( (PowerUpElement) in.readParcelable(PowerUpElement.class.getClassLoader()) );
        }

        wallTime = in.readInt();
        cornerTime = in.readInt();
        totalTime = in.readInt();

        bulletsHit = in.readInt();
        bulletsMiss = in.readInt();
        bulletsLost = in.readInt();

        maxBulletLife = in.readInt();

        fullThrottleTime = in.readInt();
        stationaryTime = in.readInt();
        totalEnemyProx = in.readFloat();
        score = in.readInt();
        shootingTime = in.readInt();
        totalSpeed = in.readFloat();
        killedByShield = in.readInt();
        // The flag is stored as an int, 1 for true and 0 for false.
        chuckNorris = (in.readInt() == 1);
        enemyTime = in.readInt();
        numPowerUps = in.readInt();
        in.readList(timeOfWave, Integer.class.getClassLoader());
    }

    /**
     * Clears the collections and zeroes the counters, but leaves the proximity window in
     * mEnemyCount and mTempMin as it is.
     */
    public void reset(){
        enemiesKilled.clear();
        deathBy.clear();
        powerUps.clear();
        timeOfWave.clear();

        wallTime = 0;
        cornerTime = 0;
        totalTime = 0;

        bulletsHit = 0;
        bulletsMiss = 0;
        bulletsLost = 0;

        maxBulletLife = 0;

        fullThrottleTime = 0;
        stationaryTime = 0;
        totalEnemyProx = 0;
        score = 0;
        shootingTime = 0;
        totalSpeed = 0;
        killedByShield = 0;
        enemyTime = 0;

        chuckNorris = false;
        numPowerUps = 0;
    }

    public void log(){
        Log.d("Stats", "Killed:");
        for( Map.Entry<Enemies.EnemyType, Integer> entry : enemiesKilled.entrySet() ){
            Log.d("Stats", "    " + entry.getKey() + ": " + entry.getValue());
        }
        Log.d("Stats", "Died from:");
        for( GameStats.DeathElement ele : deathBy){
            Log.d("Stats", "    " + ele.type + ": " + ele.time);
        }
        Log.d("Stats", "Power Ups:");
        for( GameStats.PowerUpElement ele : powerUps){
            Log.d("Stats", "    " + ele.type + ": " + ele.time);
        }
        Log.d("Stats", "Wave time:" );
        // Logs wave lengths as gaps between consecutive start times, so n starts give n-1 lines:
        // starts 0, 300 and 750 give Wave 1: 300 and Wave 2: 450.
        for( int i = 1; i < timeOfWave.size(); i++){
            Log.d("Stats", "    Wave " + i + ": " + (timeOfWave.get(i) - timeOfWave.get(i-1)) );
        }
        Log.d("Stats", "Killed By Shield: " + killedByShield);
        Log.d("Stats", "Wall Time: " + wallTime);
        Log.d("Stats", "Corner Time: " + cornerTime);
        Log.d("Stats", "Total Time: " + totalTime);
        Log.d("Stats", "Shooting Time: " + shootingTime);
        Log.d("Stats", "Bullets Hit: " + bulletsHit);
        Log.d("Stats", "Bullets Missed: " + bulletsMiss);
        Log.d("Stats", "Bullets Lost: " + bulletsLost);
        Log.d("Stats", "Max Bullet Life: " + maxBulletLife);
        Log.d("Stats", "Full Throttle Time: " + fullThrottleTime);
        Log.d("Stats", "Stationary Time: " + stationaryTime);
        // Averages divide the running totals by the time they were summed over.
        Log.d("Stats", "Average Enemy Proximity: " + totalEnemyProx / enemyTime);
        Log.d("Stats", "Average Speed: " + totalSpeed / totalTime);
        Log.d("Stats", "Number of power ups: " + numPowerUps);
    }

    public void enemyKilled( Enemies.EnemyType type ){
        Integer i = enemiesKilled.get( type );
        if( i != null ){
            // A type seen for the first time starts at 1; later kills add one.
            enemiesKilled.put(type, i+1);
        } else {
            enemiesKilled.put(type, 1);
        }
    }

    public void killedByEnemy( Enemies.EnemyType type ){
        // Deaths are kept in order, each with the totalTime at which it happened.
        deathBy.add( new DeathElement(type, totalTime ) );
    }

    public void killedByWormhole(){
        deathBy.add( new DeathElement(Enemies.EnemyType.WORMHOLE, totalTime ) );
    }

    public void gotPowerUp( PowerUp.PowerUpType type ){
        powerUps.add( new PowerUpElement(type, totalTime) );
    }

    public void newWave(){
        timeOfWave.add(totalTime );
    }

    public void setBulletTime( int time ){
        // Keeps the longest bullet lifetime reported so far.
        maxBulletLife = Math.max(maxBulletLife, time);
    }

    public void setEnemyProx(float prox, long time) {
        mEnemyCount++;
        // Keeps only the smallest product in the window: calls with (0.5, 2) and (0.3, 4) give
        // products 1.0 and 1.2, so 1.0 is kept.
        mTempMin = Math.min(time * prox, mTempMin);
    }

    public int accuracy() {
        // Missed and lost bullets both count against accuracy.
        int totalBullets = bulletsHit + bulletsLost + bulletsMiss;
        float hitRatio = 0f;
        if ( totalBullets > 0) {
            hitRatio = (float)bulletsHit / totalBullets;
        }
        // Hit percentage rounded to a whole number: 3 hits, 1 miss and 0 lost give 0.75 and so 75;
        // with no bullets the result is 0.
        return Math.round(100f * hitRatio);
    }

    public int deathsBy(Enemies.EnemyType t) {
        int ct = 0;
        for (GameStats.DeathElement e: deathBy) {
            if (e.type == t) {
                ct++;
            }
        }
        return ct;
    }

    /**
     * Together with deathsBy for the same type this adds up to the size of deathBy.
     */
    public int deathsNotBy(Enemies.EnemyType t) {
        int ct = 0;
        for (GameStats.DeathElement e : deathBy) {
            if (e.type != t) {
                ct++;
            }
        }
        return ct;
    }

    public void finishedProx(long time) {
        // A window with no samples adds nothing, so neither the proximity total nor enemyTime
        // changes.
        if (mEnemyCount > 0) {
            totalEnemyProx += mTempMin;
            enemyTime += time;
        }
        mEnemyCount = 0;
        mTempMin = Float.MAX_VALUE;
        // The achievement is checked at the end of every window, once the totals include it.
        isChuck();
    }

    private void isChuck() {
        // Needs a score over 50000, an average proximity below 1.4 and no deaths; once set, only
        // reset clears the flag.
        if (score > 50000 && totalEnemyProx / enemyTime < 1.4f &&
                deathBy.size() == 0) {
            chuckNorris = true;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Must stay in step with the Parcel constructor, field for field and in the same order.
        out.writeMap(enemiesKilled);
        out.writeInt(deathBy.size());
        for( int i = 0; i < deathBy.size(); i++ ){
            out.writeParcelable(deathBy.get(i), 0);
        }
        out.writeInt(powerUps.size());
        for( int i = 0; i < powerUps.size(); i++ ){
            out.writeParcelable(powerUps.get(i),0);
        }
        out.writeInt( wallTime );
        out.writeInt( cornerTime );
        out.writeInt( totalTime );
        out.writeInt( bulletsHit );
        out.writeInt(bulletsMiss);
        out.writeInt(bulletsLost);
        out.writeInt(maxBulletLife);
        out.writeInt(fullThrottleTime);
        out.writeInt(stationaryTime);
        out.writeFloat(totalEnemyProx);
        out.writeInt(score);
        out.writeInt(shootingTime);
        out.writeFloat(totalSpeed);
        out.writeInt(killedByShield);
        out.writeInt(chuckNorris ? 1 : 0);
        out.writeInt(enemyTime);
        out.writeInt(numPowerUps);
        out.writeList(timeOfWave);
    }

    public static final Parcelable.Creator<GameStats> CREATOR
            = new Parcelable.Creator<GameStats>() {
        public GameStats createFromParcel(Parcel in) {
            return new GameStats(in);
        }

        public GameStats[] newArray(int size) {
            return new GameStats[size];
        }
    };

    public static class DeathElement implements Parcelable{
        public Enemies.EnemyType type;
        public int time;

        public DeathElement( Enemies.EnemyType e, int t ){
            type = e;
            time = t;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The enum is stored by its toString text and read back with valueOf, which needs that
            // text to be the constant's name.
            out.writeString( type.toString() );
            out.writeInt( time );
        }

        private DeathElement( Parcel in ){
            type = Enemies.EnemyType.valueOf( in.readString() );
            time = in.readInt();
        }

        public static final Parcelable.Creator<DeathElement> CREATOR
                = new Parcelable.Creator<DeathElement>() {
            public DeathElement createFromParcel(Parcel in) {
                return new DeathElement(in);
            }

            public DeathElement[] newArray(int size) {
                return new DeathElement[size];
            }
        };

    }

    public static class PowerUpElement implements Parcelable{
        public PowerUp.PowerUpType type;
        public int time;

        public PowerUpElement( PowerUp.PowerUpType e, int t ){
            type = e;
            time = t;
        }

        @Override
        public int describeContents() {return 0; }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(type.toString());
            out.writeInt(time);
        }

        private PowerUpElement( Parcel in ){
            // Same encoding as DeathElement: the toString text is written and valueOf turns it
            // back on read.
            type = PowerUp.PowerUpType.valueOf(in.readString());
            time = in.readInt();
        }

        public static final Parcelable.Creator<PowerUpElement> CREATOR
                = new Parcelable.Creator<PowerUpElement>() {
            public PowerUpElement createFromParcel(Parcel in) {
                return new PowerUpElement(in);
            }

            public PowerUpElement[] newArray(int size) {
                return new PowerUpElement[size];
            }
        };

    }
}
