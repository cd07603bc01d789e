/*
 * One click handler for two uses, picked by kind. Kind 0 selects a segment in a SegmentedControl
 * and reports its index to a callback. Any other kind picks a display for the remote view: it
 * saves the choice in preferences, tells the core, and closes the panel.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;

import java.util.ArrayList;

import local.bwb.core.Bwb;
import local.bwb.core.Viewing;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ClickDispatcher implements View.OnClickListener {
   public final int kind;
   public final int position;
   /**
    * For kind 0 this is a SegmentedControl and second is its callback; otherwise this is a
    * MainScreen and second is the ArrayList of display names.
    */
   public final Object first;
   public final Object second;

   public ClickDispatcher(Object first, int position, Object second, int kind) {
      super();
      this.kind = kind;
      this.first = first;
      this.position = position;
      this.second = second;
   }

   @Override
   public final void onClick(View view) {
      switch (this.kind) {
         case 0:
            SegmentedControl control = (SegmentedControl)this.first;
            int index = this.position;
            Function1<Integer, Unit> callback = (Function1<Integer, Unit>)this.second;
            // Selecting before the callback means the control already shows the new segment when
            // the callback runs.
            control.select(index);
            callback.invoke(index);
            break;
         default:
            MainScreen owner = (MainScreen)this.first;
            int display = this.position;
            ArrayList names = (ArrayList)this.second;
            SharedPreferences.Editor editor = owner.prefs.edit();
            Viewing viewing = owner.screen.viewing;
            String viewingId;
            // With no current viewing, the id passed to the key builder is null.
            if (viewing != null) {
               viewingId = viewing.getId();
            } else {
               viewingId = null;
            }

            // The stored value is the index, a space, then the name at that index; display 1 named
            // X is stored as "1 X".
            StringBuilder value = new StringBuilder();
            value.append(display);
            value.append(' ');
            value.append(names.get(display));
            editor.putString("viewDisplay." + viewingId, value.toString()).apply();
            Bwb core = BwbListener.core;
            if (core != null) {
               // The index is cast to a byte; indices 0 to 127 pass through unchanged.
               core.viewDisplay_7apg3OU((byte)display);
            }

            // Closing the panel comes last, after the choice is saved and sent.
            owner.setPanelMode(ViewerMode.NONE);
      }
   }
}
