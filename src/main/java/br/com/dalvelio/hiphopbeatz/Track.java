/*
 * Holds one media-library track's id, title and artist, replacing a null title, or a null or
 * "<unknown>" artist, with localized strings.
 */
package br.com.dalvelio.hiphopbeatz;

import android.content.Context;

public class Track {

	private long id;
	private String title;
	private String artist;
	/**
	 * Shared by every Track; setContext must be called before a Track is built with a null title
	 * or artist, because those branches read resources through it.
	 */
	private static Context appContext;
    
	public Track(long songID, String songTitle, String songArtist) {
    	id = songID;
    	
    	if (songTitle == null) {
        	title = appContext.getResources().getString(R.string.record_unknown_title);
    	} else {
    		title = songTitle;
		}
    	
	    if (songArtist == null) {
	    	artist = appContext.getResources().getString(R.string.record_unknown_artist);
        } else if (songArtist.equals("<unknown>")) {
        	artist = appContext.getResources().getString(R.string.record_unknown_artist);
        } else {
		    artist = songArtist;
		}
    }

	public long getId(){return id;}
	public String getTitle(){return title;}
	public String getArtist(){return artist;}
	
	public static void setContext(Context context) {
		appContext = context;
	}

}
