/*
 * A mutable pixel rectangle for the GL viewport, read by the projection helpers.
 */
package com.taltator.crazyeights.game;

public final class Viewport {
	public int x;
	public int y;
	public int width;
	public int height;
}
