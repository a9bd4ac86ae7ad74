/*
 * Static blending helpers: linear interpolation, plus quadratic Bezier curves for floats, Vec3 and
 * Quaternion. A t of 0 gives valueFrom and a t of 1 gives valueTo.
 */
package com.taltator.crazyeights.game;

public final class Interpolation {
   
   private Interpolation() {
   }
   
   public static float linear(float t, float valueFrom, float valueTo) {
      // For example, t = 0.25 from 10 to 20 gives 12.5.
      return valueFrom + t * (valueTo - valueFrom);
   }
   
   public static float bezier(float t, float valueFrom, float valueMiddle, float valueTo) {
      // valueMiddle is a control point that the curve does not pass through: t = 0.5 with values
      // 0, 10 and 0 gives 5.
      return (1 - t) * (1 - t) * valueFrom + 2 * t * (1 - t) * valueMiddle + t * t * valueTo;
   }
   
   public static void bezier(float t, Vec3 outResult, Vec3 valueFrom, Vec3 valueMiddle, Vec3 valueTo) {
      // Each output component reads only the same component of the inputs, so outResult may be one
      // of the inputs.
      outResult.x = (1 - t) * (1 - t) * valueFrom.x + 2 * t * (1 - t) * valueMiddle.x + t * t * valueTo.x;
      outResult.y = (1 - t) * (1 - t) * valueFrom.y + 2 * t * (1 - t) * valueMiddle.y + t * t * valueTo.y;
      outResult.z = (1 - t) * (1 - t) * valueFrom.z + 2 * t * (1 - t) * valueMiddle.z + t * t * valueTo.z;
   }
   
   public static void bezier(float t, Quaternion outResult, Quaternion valueFrom, Quaternion valueMiddle, Quaternion valueTo) {
      outResult.w = (1 - t) * (1 - t) * valueFrom.w + 2 * t * (1 - t) * valueMiddle.w + t * t * valueTo.w;
      outResult.x = (1 - t) * (1 - t) * valueFrom.x + 2 * t * (1 - t) * valueMiddle.x + t * t * valueTo.x;
      outResult.y = (1 - t) * (1 - t) * valueFrom.y + 2 * t * (1 - t) * valueMiddle.y + t * t * valueTo.y;
      outResult.z = (1 - t) * (1 - t) * valueFrom.z + 2 * t * (1 - t) * valueMiddle.z + t * t * valueTo.z;
   }
}
