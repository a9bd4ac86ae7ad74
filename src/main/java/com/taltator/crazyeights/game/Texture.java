/*
 * One texture record: creator handle, drawable name, pixel size and loaded flag; id is -1 until
 * loaded.
 */
package com.taltator.crazyeights.game;

public final class Texture {
	public int id = -1;
	public String drawable = "";
	public float width = 0;
	public float height = 0;
	public boolean loaded = false;
}
