/*
 * Holds an id and a flag bitmask; subclasses override the readiness and idle checks.
 */
package app.model;

public class Entity {
	public int entityId;
	
	public int flags;
	
	public Entity(){}
	
	public boolean isReady(){ return false; }
	
	public final boolean hasFlag(int flag)
	{ return (flags & flag) != 0; }
	
	public boolean isIdle(){ return false; }
	
}
