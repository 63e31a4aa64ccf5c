/*
 * Mutable motion record: 2D position and velocity, speed, radius, friction, lane percentage, frame
 * and far-position arrays, and bit flags tested through hasFlag.
 */
package app.ride;

import ralrarex.android.util.BitUtil;

public final class MotionState {
   public int stateIndex;
   public int turnSign;
   public float[] farPosition;
   public float[] frame;
   public float speed;
   public float radius;
   public float friction;
   public float lanePct;
   public float[] position = new float[2];
   public float[] velocity = new float[2];
   public int flags;

   public final boolean hasFlag(int flag) {
      return BitUtil.isSet(this.flags, flag);
   }
}
