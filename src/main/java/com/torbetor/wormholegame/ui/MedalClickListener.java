/*
 * Callback that receives the medal type that was clicked.
 */
package com.torbetor.wormholegame.ui;

import com.torbetor.wormholegame.achievements.Medals;

public interface MedalClickListener {
    public void onClick(Medals.MedalType m);
}
