/*
 * Shared static database wrapper, created in JuPuzzle.onCreate and used by other activities.
 */
package com.obririo.games.oldphoto.puzzle;

public class Globals {
	public static WrapperDB db;
}
