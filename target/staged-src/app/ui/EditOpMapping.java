/*
 * Maps each EditOp ordinal to a fixed case number (copy 1, cut 2, paste 3, select all 4), so
 * switches on edit operations can index by ordinal. Slots left at 0 belong to constants not
 * listed.
 */
package app.ui;

import local.bwb.core.EditOp;

public abstract class EditOpMapping {
   public static final int[] $SwitchMap$local$bwb$core$EditOp;

   static {
      int[] is = new int[EditOp.values().length];
      // Each NoSuchFieldError is caught, so a constant missing at run time leaves its slot at 0
      // instead of failing class setup.
      try {
         is[EditOp.COPY.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         is[EditOp.CUT.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         is[EditOp.PASTE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         is[EditOp.SELECT_ALL.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$local$bwb$core$EditOp = is;
   }
}
