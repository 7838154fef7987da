/*
 * Callback for controls that report clicks by the integer id given when the listener was
 * registered.
 */
package com.torbetor.wormholegame.ui;

public interface ClickListener {
    void onClick(int id);

    void onLongClick(int id);
}
