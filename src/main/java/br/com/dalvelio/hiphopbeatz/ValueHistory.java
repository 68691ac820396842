package br.com.dalvelio.hiphopbeatz;

/**
 * small fixed-size history of the four most recent values
 */
public class ValueHistory {

	private int slot1 = 0;
	private int slot2 = 0;
	private int slot3 = 0;
	private int slot4 = 0;
	
	/**
	 * adds a new value and returns the oldest one
	 */
	public int push(int value){
		int oldest = slot4;
		slot4 = slot3;
		slot3 = slot2;
		slot2 = slot1;
		slot1 = value;
		
		return oldest;
		
	}
}
