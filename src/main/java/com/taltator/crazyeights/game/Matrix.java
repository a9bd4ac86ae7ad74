package com.taltator.crazyeights.game;

/**
 * The game's 4x4 matrix helpers: those of android.opengl.Matrix (column-major float arrays,
 * angles in degrees).
 */
public class Matrix extends android.opengl.Matrix {
}
