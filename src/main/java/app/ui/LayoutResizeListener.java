/*
 * A layout-change listener with two uses for a MainScreen, chosen by mode. Mode 0 posts a task for
 * the view once it has a width. It then resizes the gestures panel and, when the view is at least
 * as wide as tall, the settings panel too, and ends with a keyboard check. A LayoutParamsApplier
 * is posted only when a width actually changes. Any other mode just posts a HideHintTask of kind 1 on
 * the owner's root view.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import local.bwb.MainActivity;

public final class LayoutResizeListener implements View.OnLayoutChangeListener {
   /**
    * Mode 0 runs panel sizing and the keyboard check; any other value only posts the root view
    * task.
    */
   public final int mode;
   public final MainScreen owner;

   public LayoutResizeListener(MainScreen owner, int mode) {
      super();
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      switch (this.mode) {
         case 0: {
            MainScreen owner = this.owner;
            int width = view.getWidth();
            // A zero width means the view has no size yet, so nothing is posted for it.
            if (width > 0) {
               view.post(new HideHintTask(owner, 1));
            }

            width = view.getWidth();
            int height = view.getHeight();
            View settingsPanel = owner.settingsPanel;
            View gesturesPanel = owner.gesturesPanel;
            MainActivity activity = owner.activity;
            // With no width, no panel size can be derived, so sizing is skipped but the keyboard
            // check below still runs.
            if (width != 0) {
               // The panel is 600 dp wide, capped at the view width less 24 dp; a view 400 dp wide
               // gives 376 dp.
               int panelWidth = Math.min(UiHelpers.dpToPx(activity, 600), width - UiHelpers.dpToPx(activity, 24));
               ViewGroup.LayoutParams layoutParams = gesturesPanel.getLayoutParams();
               FrameLayout.LayoutParams params = layoutParams instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams)layoutParams : null;
               if (params != null) {
                  // Dropping the params when the width already matches avoids posting a layout
                  // request that changes nothing.
                  params = params.width == panelWidth ? null : params;
                  if (params != null) {
                     params.width = panelWidth;
                     // Applying is posted so that the new params land after the layout pass that
                     // is running now.
                     gesturesPanel.post(new LayoutParamsApplier(owner, params, 0));
                  }
               }

               // In landscape both panels are sized again
               if (height <= width) {
                  // The settings panel is 360 dp wide, capped at the view width less 120 dp; a
                  // view 400 dp wide gives 280 dp.
                  int sideWidth = Math.min(UiHelpers.dpToPx(activity, 360), width - UiHelpers.dpToPx(activity, 120));
                  layoutParams = settingsPanel.getLayoutParams();
                  FrameLayout.LayoutParams sideParams;
                  if (layoutParams instanceof FrameLayout.LayoutParams) {
                     sideParams = (FrameLayout.LayoutParams)layoutParams;
                  } else {
                     sideParams = null;
                  }

                  if (sideParams != null) {
                     sideParams = sideParams.width == sideWidth ? null : sideParams;
                     if (sideParams != null) {
                        sideParams.width = sideWidth;
                        settingsPanel.post(new LayoutParamsApplier(owner, sideParams, 1));
                     }
                  }

                  // The width was already written into the same params object above, so this check
                  // normally finds it equal and posts nothing more.
                  panelWidth = Math.min(UiHelpers.dpToPx(activity, 600), width - UiHelpers.dpToPx(activity, 24));
                  layoutParams = gesturesPanel.getLayoutParams();
                  FrameLayout.LayoutParams mainParams;
                  if (layoutParams instanceof FrameLayout.LayoutParams) {
                     mainParams = (FrameLayout.LayoutParams)layoutParams;
                  } else {
                     mainParams = null;
                  }

                  if (mainParams != null) {
                     if (mainParams.width == panelWidth) {
                        mainParams = null;
                     }

                     if (mainParams != null) {
                        mainParams.width = panelWidth;
                        gesturesPanel.post(new LayoutParamsApplier(owner, mainParams, 2));
                     }
                  }
               }
            }

            // Runs on every mode 0 change, including those with zero width.
            owner.updateKeyboardInsets();
            break;
         }
         default: {
            MainScreen owner = this.owner;
            owner.rootView.post(new HideHintTask(owner, 1));
         }
      }
   }
}
