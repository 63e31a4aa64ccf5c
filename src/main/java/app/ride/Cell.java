package app.ride;

import app.model.Quest;
import widget.GameData;

/**
 * A map cell packing colour bytes into one int, and tile index plus flags into another.
 */
public final class Cell {
   private static GameData gameData;
   // Alpha, red, green and blue bytes from high to low
   private int color;
   // Tile index in bits 8-15, flags in the low byte
   private int slot;


   public Cell(int alpha, int red, int green) {
      this.set(alpha, red, green);
   }

   public Cell() {
      this.set(0, 0, 0);
   }

   private void set(int alpha, int red, int green) {
      if(gameData == null) {
         gameData = GameData.getInstance();
      }

      this.color = 0;
      this.slot = 0;
      // Each value must be 0 to 255, or it spills into the neighbouring byte.
      this.color = this.color & 16777215 | alpha << 24;
      this.color = this.color & -16711681 | red << 16;
      this.color = this.color & -65281 | green << 8;
      // Blue stays 0, and the tile bits end at 255 (no tile) with no flags.
      this.setTileIndex(-1);
   }

   public final Quest getTile() {
      // Example: slot 773 holds tile 3 and flags 5.
      int tileIndex = (this.slot & '\uff00') >> 8;
      return tileIndex == 255?null:gameData.quests[tileIndex];
   }

   public final void setTileIndex(int tileIndex) {
      this.set(tileIndex, this.slot & 255);
   }

   public final void set(int tileIndex, int flags) {
      // -1 (no tile) is stored as 255. Flags must fit in the low byte, or they overwrite tile bits.
      this.slot = ((tileIndex == -1?255:tileIndex) << 8 | flags);
   }

   public final int getFlags() {
      return this.slot & 255;
   }

   public final void setFlags(int flags) {
      this.slot = this.slot & '\uff00' | flags;
   }

   public final void clear() {
      // -256 sets the tile bits to 255 (no tile) and clears the flags.
      this.slot = -256;
   }

   public final boolean hasFlag(int flag) {
      Quest tile = this.getTile();
      return tile != null && (tile.flags & flag) != 0;
   }

   public final int getShadeA() {
      GameData data = gameData;
      return GameData.shadeA(this.getColumn(), this.getRow());
   }

   public final void setBlue(int blue) {
      this.color = this.color & -256 | blue;
   }

   public final int getShadeB() {
      GameData data = gameData;
      return GameData.shadeB(this.getColumn(), this.getRow());
   }

   public final int getAlpha() {
      return (this.color & -16777216) >>> 24;
   }

   public final int getColumn() {
      return (this.color & 16711680) >> 16;
   }

   public final int getRow() {
      return (this.color & '\uff00') >> 8;
   }

   public final int isLit() {
      // Tests the lowest bit of the blue byte and returns 0 or 1.
      return this.color & 1;
   }
}
