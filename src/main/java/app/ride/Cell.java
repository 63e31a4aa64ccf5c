package app.ride;

import app.model.Quest;
import widget.GameData;

/**
 * A map cell packing layer, column and row into one int, and tile index plus flags into another.
 */
public final class Cell {
   private static GameData gameData;
   // Layer, column, row and a low byte from high to low
   private int position;
   // Tile index in bits 8-15, flags in the low byte
   private int slot;


   public Cell(int layer, int column, int row) {
      this.set(layer, column, row);
   }

   public Cell() {
      this.set(0, 0, 0);
   }

   private void set(int layer, int column, int row) {
      if(gameData == null) {
         gameData = GameData.getInstance();
      }

      this.position = 0;
      this.slot = 0;
      // Each value must be 0 to 255, or it spills into the neighbouring byte.
      this.position = this.position & 16777215 | layer << 24;
      this.position = this.position & -16711681 | column << 16;
      this.position = this.position & -65281 | row << 8;
      // The low byte stays 0, and the tile bits end at 255 (no tile) with no flags.
      this.setTileIndex(-1);
   }

   public final Quest getTile() {
      // Example: slot 773 holds tile 3 and flags 5.
      int tileIndex = (this.slot & 0xff00) >> 8;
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
      this.slot = this.slot & 0xff00 | flags;
   }

   public final void clear() {
      // -256 sets the tile bits to 255 (no tile) and clears the flags.
      this.slot = -256;
   }

   public final boolean hasFlag(int flag) {
      Quest tile = this.getTile();
      return tile != null && (tile.flags & flag) != 0;
   }

   public final int getMapX() {
      return GameData.tileCornerX(this.getColumn(), this.getRow());
   }

   public final void setLowByte(int value) {
      this.position = this.position & -256 | value;
   }

   public final int getMapY() {
      return GameData.tileCornerY(this.getColumn(), this.getRow());
   }

   public final int getLayer() {
      return (this.position & -16777216) >>> 24;
   }

   public final int getColumn() {
      return (this.position & 16711680) >> 16;
   }

   public final int getRow() {
      return (this.position & 0xff00) >> 8;
   }

   public final int isLit() {
      // Tests the lowest bit and returns 0 or 1.
      return this.position & 1;
   }
}
