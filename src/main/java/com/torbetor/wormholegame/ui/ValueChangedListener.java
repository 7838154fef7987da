/*
 * Receives live and final values, tagged with the sender's registered ID.
 */
package com.torbetor.wormholegame.ui;

public interface ValueChangedListener {
    void onValueChanged(int caller, float value);

    void onValueFinalized(int caller, float value);
}
