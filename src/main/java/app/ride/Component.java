/*
 * Base for RouteMap parts, each reporting a type code.
 */
package app.ride;

public abstract class Component {
   final RouteMap owner;

   public Component(RouteMap map) {
      this.owner = map;
   }

   public abstract int getType();
}
