package com.dalmelia.cjanggi;

/**
 * The settings and records shared by the board screen and the puzzle list.
 */
public class Singleton {
	static Singleton instance;
	final int pbCount=100;// puzzles a level
	int sun=0,snum=0,scrollp=0,woodId;// level, puzzle, list scroll, stone sound
	boolean soundf=false;
	int[][] chkf1=new int[5][pbCount];// stars of each puzzle
	static synchronized Singleton CreateInstance(){
		if(instance==null)instance=new Singleton();
		return instance;
	}
}
