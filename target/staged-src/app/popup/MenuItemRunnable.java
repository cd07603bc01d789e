/*
 * All four objects are captured at construction, and run reads the popup from the fragment's c
 * field only when it runs, casting it to CascadingPopup.
 */
package app.popup;

/**
 * Closes the given entry's menu while the owning popup's flag is set, then
 * performs the menu item if it is enabled and has a submenu.
 */
public final class MenuItemRunnable implements Runnable {
    public final androidx.fragment.app.i_2 fragment;
    public final MenuModel dispatcher;
    public final MenuEntry menuView;
    public final PopupEntry item;

    public MenuItemRunnable(androidx.fragment.app.i_2 owner, PopupEntry entry,
            MenuEntry menuItem, MenuModel menu) {
        this.fragment = owner;
        this.item = entry;
        this.menuView = menuItem;
        this.dispatcher = menu;
    }

    @Override
    public final void run() {
        CascadingPopup popup = (CascadingPopup) this.fragment.c;
        PopupEntry entry = this.item;
        if (entry != null) {
            // closingNested is true only for the duration of the close call and is reset right
            // after it returns.
            popup.closingNested = true;
            entry.menu.close(false);
            popup.closingNested = false;
        }
        MenuEntry menuItem = this.menuView;
        // Items that are disabled or lack a submenu get no action, though the close above has
        // still happened.
        if (menuItem.isEnabled() && menuItem.hasSubMenu()) {
            this.dispatcher.performItemAction(menuItem, null, 4);
        }
    }
}
