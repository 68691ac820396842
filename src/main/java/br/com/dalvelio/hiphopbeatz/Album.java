/*
 * Plain holder for one artist group in the media library: its name, how many tracks it covers, and
 * the index of its first track.
 */
package br.com.dalvelio.hiphopbeatz;

public class Album {
	
	private String name = "";
	private int count = 0;
	private int position = 0;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int songs) {
		this.count = songs;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
}
