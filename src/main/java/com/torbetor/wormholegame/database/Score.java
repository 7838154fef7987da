/*
 * Plain holder for one row of the scores table, filled by DataSource.
 */
package com.torbetor.wormholegame.database;

public class Score {
    public long id;
    public int score;
    public String name;
    public long time;
}
