package app.ride;

import ralrarex.android.geom.Vector3;

/**
 * A route step on a RouteMap. A null corner means the step is a straight.
 */
public final class Panel {
   public float length;
   public float startDistance;
   public float turnAngle;
   public Vector3 corner;
   public Vector3 inDirection;
   public Vector3 outDirection;
   public Vector3 inNormal;
   public Vector3 endPoint;
   public Vector3 heading;
   public int directionIndex;
   public Vector3 outNormal;
   final RouteMap parent;

   public Panel(RouteMap map) {
      this.parent = map;
   }

   public final boolean isCurve() {
      return this.corner != null;
   }
}
