/*
 * Click handler for one choice in a list. It forwards selected, boxed as an Integer, to the
 * listener, but only when selected differs from index. When the two are equal, a click does
 * nothing.
 */
package app.ui;

import android.view.View;

public final class ChoiceClickListener implements View.OnClickListener {
   public final int index;
   public final CallbackDispatcher listener;
   public final int selected;

   public ChoiceClickListener(int selected, int index, CallbackDispatcher listener) {
      super();
      this.selected = selected;
      this.index = index;
      this.listener = listener;
   }

   @Override
   public final void onClick(View view) {
      int selected = this.selected;
      if (selected != this.index) {
         Integer value = selected;
         this.listener.invoke(value);
      }

   }
}
