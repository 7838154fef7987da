/*
 * Stores and reads local high scores in a SQLite table named scores, with _id, score, name and
 * time columns, opened through DatabaseHelper. open() must run before any other call, because
 * ensureOpen dereferences the database field. After that, each method calls ensureOpen first,
 * which reopens the database if close() shut it. Rows become Score objects through cursorToScore,
 * which reads columns by position, so the order in allColumns is part of the contract.
 */
package com.torbetor.wormholegame.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DataSource {

    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    /**
     * The order matters: cursorToScore reads indexes 0 to 3 as id, score, name and time.
     */
    private String[] allColumns = { "_id", "score", "name", "time"};

    public DataSource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Lets calls made after close() work by getting a writable database again.
     */
    private void ensureOpen(){
        if(!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
    }

    public void close() {
        dbHelper.close();
    }

    public Score createScore(int score, String name){

        ensureOpen();
        ContentValues values = new ContentValues();
        values.put("score", score);
        values.put("name", name);
        // Each new row is stamped with the current time in milliseconds.
        values.put("time", System.currentTimeMillis());
        long insertId = database.insert("scores", null, values);
        // Reads the inserted row back by its new id, so the returned Score carries the generated
        // _id and the stored time.
        Cursor cursor = database.query("scores",
                allColumns, "_id = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        Score newScore = cursorToScore(cursor);
        cursor.close();
        return newScore;
    }

    public void deleteScore(Score score) {
        ensureOpen();
        long id = score.id;
        database.delete("scores", "_id"
                + " = " + id, null);
    }

    public void updateScore(long id, int score, String name){
        ensureOpen();
        ContentValues values = new ContentValues();
        values.put("score", score);
        values.put("name", name);
        values.put("time", System.currentTimeMillis());
        // Also refreshes time. If the id matches no row, the update simply affects zero rows.
        database.update("scores", values, "_id" + "=" + id, null);
    }

    public List<Score> getAllScores(){
        ensureOpen();
        List<Score> scores = new ArrayList<Score>();
        // Sorted so the highest score comes first.
        Cursor cursor = database.query("scores",
                allColumns, null, null, null, null, "score" + " DESC");

        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Score score = cursorToScore(cursor);
            scores.add(score);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return scores;
    }

    private Score cursorToScore(Cursor cursor) {
        Score score = new Score();
        score.id = cursor.getLong(0);
        score.score = cursor.getInt(1);
        score.name = cursor.getString(2);
        score.time = cursor.getLong(3);

        return score;
    }
}
