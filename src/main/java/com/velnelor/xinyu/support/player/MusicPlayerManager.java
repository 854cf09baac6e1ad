/*
 * Process-wide singleton holding the playlist, the index of the current audio and a paused flag.
 * It only tracks position and state; moving next or previous changes the index but plays nothing.
 * Playback starts paused.
 */
package com.velnelor.xinyu.support.player;

import com.velnelor.xinyu.model.AudioModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the playlist that PlaylistFragment shows, the current audio and whether playback is paused.
 */
public class MusicPlayerManager {
    private static final MusicPlayerManager instance = new MusicPlayerManager();
    private List<AudioModel> playlist = new ArrayList<AudioModel>();
    private int currentIndex = 0;
    private boolean paused = true;

    public static MusicPlayerManager getInstance() {
        return instance;
    }

    public void setPlaylist(List<AudioModel> playlist) {
        // The list is kept by reference, so later changes to the caller's list change the playlist
        // here too.
        this.playlist = playlist;
    }

    public AudioModel getCurrentAudio() {
        // An empty playlist yields null; otherwise currentIndex must be within the list.
        return playlist.isEmpty() ? null : playlist.get(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * No range check is made here; callers pass a position from the shown list.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void playNext() {
        if (!playlist.isEmpty()) {
            // Wraps around: with 5 items index 4 moves to 0.
            currentIndex = (currentIndex + 1) % playlist.size();
        }
    }

    public void playPrevious() {
        if (!playlist.isEmpty()) {
            // Adding the size first keeps the result non-negative, because Java's % keeps the sign
            // of a negative operand: with 5 items index 0 gives (0 - 1 + 5) % 5 = 4.
            currentIndex = (currentIndex - 1 + playlist.size()) % playlist.size();
        }
    }

    public boolean isPlaying() {
        return !paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
