/*
 * Holds the fixed, ordered list of navigation tabs: Devices, Files, Settings, each pairing a
 * screen, an icon and a label.
 */
package app.ui;

import java.util.List;

import base.OptionItem;
import collect.ListUtils;

public abstract class NavTabs {
   public static final List tabs;

   static {
      tabs = ListUtils.listOf(new OptionItem[]{new OptionItem(Screen.DEVICES, IconKind.DEVICES, "Devices"), new OptionItem(Screen.FILES, IconKind.FOLDER, "Files"), new OptionItem(Screen.SETTINGS, IconKind.GEAR, "Settings")});
   }
}
