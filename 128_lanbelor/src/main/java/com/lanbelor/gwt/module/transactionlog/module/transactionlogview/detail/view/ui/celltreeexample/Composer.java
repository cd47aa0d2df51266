/*
 * Holds a composer name plus a growing list of playlists. getPlaylists returns the same live list
 * that addPlaylist appends to.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.ui.celltreeexample;

import java.util.ArrayList;
import java.util.List;

public class Composer {
	  private final String name;
	  private final List<Playlist> playlists = new ArrayList<Playlist>();

	  public Composer(String name) {
	    this.name = name;
	  }

	  /**
	   * Appends the playlist and returns the same object, so a caller can create, register and
	   * keep a playlist in one expression.
	   */
	  public Playlist addPlaylist(Playlist playlist) {
	    playlists.add(playlist);
	    return playlist;
	  }

	  public String getName() {
	    return name;
	  }

	  public List<Playlist> getPlaylists() {
	    return playlists;
	  }
}
