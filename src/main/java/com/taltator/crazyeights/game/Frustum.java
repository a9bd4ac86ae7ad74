package com.taltator.crazyeights.game;

/**
 * Convenience class used to store the view frustum main parameters.
 * The view frustum is specified in eye-space. For simplicity it is
 * assumed the the view frustum is symmetric around the viewing axis.
 */
public final class Frustum {
    /**
     * Set in GameRenderer.onSurfaceChanged, where left == -right and bottom == -top.
     */
    public float left;         // left plane distance along the x-axis
    public float right;        // right plane distance along the x-axis
    public float bottom;       // bottom plane distance along the y-axis
    public float top;          // top plane distance along the y-axis
    public float near;         // front (or `near') plane along the z-axis
    public float far;          // back (or `far') plane along the z-axis
}
