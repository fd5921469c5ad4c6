/*
 * Gets the catalogue's new-game and news counts, on the main thread.
 */
package com.welberex.moregames.api;

public interface MoreGamesAction {
	void processNewData(int gamesAmount, int newsAmount);
}
