/*
 * Holds the fixed, ordered list of navigation tabs: Devices, Files, Settings, each pairing a
 * screen, an icon and a label.
 */
package app.ui;

import java.util.List;

import kotlin.Triple;
import kotlin.collections.CollectionsKt;

public abstract class NavTabs {
   public static final List<Triple<Screen, IconKind, String>> tabs;

   static {
      tabs = CollectionsKt.listOf(new Triple<>(Screen.DEVICES, IconKind.DEVICES, "Devices"), new Triple<>(Screen.FILES, IconKind.FOLDER, "Files"), new Triple<>(Screen.SETTINGS, IconKind.GEAR, "Settings"));
   }
}
