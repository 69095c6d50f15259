/*
 * A single-constant enum that selects the player implementation.
 */
package com.belravex.ad.player.core;

/**
 * Kind of player that MediaListPlayer builds; only the system MediaPlayer exists.
 */
public enum MediaPlayerType {
    SYSTEM_PLAYER
}
