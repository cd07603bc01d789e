/*
 * Static tables for the remote-control UI, all built once in the class initializer. They cover
 * modifier keycodes with their labels and symbols, ready-made key combos (navigation, Esc/Tab, F1
 * to F12, desktop shortcuts), gesture help text, orientation names and two colours. Every combo
 * goes through combo(), which turns a keycode vararg into the key list of a KeyCombo. Callers read
 * the maps through getModifierNames and getModifierSymbols, which hand out the same shared map
 * objects and not copies.
 */
package app.ui;

import android.graphics.Color;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public abstract class KeyboardShortcuts {

    /**
     * Opaque colour packed as an ARGB int by Color.rgb.
     */
    public static final int keyColor = Color.rgb(58, 63, 75);
    /**
     * Left Ctrl, Alt and Shift keycodes, in that order. The Win key has a name and a symbol below
     * but is not in this list.
     */
    public static final List<Integer> modifierKeys;
    /**
     * Declared as Object but holds a LinkedHashMap from boxed keycode to label; getModifierNames
     * casts it back to Map.
     */
    public static final Object modifierNames;
    public static final Object modifierSymbols;
    public static final List<Integer> ctrlAltDelKeys;
    public static final KeyCombo winKey;
    public static final List<Triple<IconKind, String, KeyCombo>> navButtons;
    public static final List<Pair<KeyCombo, String>> escTabKeys;
    public static final List<KeyCombo> navigationKeys;
    public static final ArrayList<KeyCombo> functionKeys;
    public static final List<Triple<String, String, KeyCombo>> shortcuts;
    public static final List<Pair<String, String>> touchGestures;
    public static final List<Pair<String, String>> trackpadGestures;
    public static final List<String> orientations;
    public static final int overlayColor;
    public static final int selectedColor;

    static {
        modifierKeys = CollectionsKt.listOf(new Integer[]{
                Integer.valueOf(KeyEvent.KEYCODE_CTRL_LEFT),
                Integer.valueOf(KeyEvent.KEYCODE_ALT_LEFT),
                Integer.valueOf(KeyEvent.KEYCODE_SHIFT_LEFT)});
        Pair[] namePairs = {new Pair(Integer.valueOf(KeyEvent.KEYCODE_CTRL_LEFT), "Ctrl"), new Pair(Integer.valueOf(KeyEvent.KEYCODE_ALT_LEFT), "Alt"), new Pair(Integer.valueOf(KeyEvent.KEYCODE_META_LEFT), "Win"), new Pair(Integer.valueOf(KeyEvent.KEYCODE_SHIFT_LEFT), "Shift")};
        // The capacity is worked out once for four entries and reused for the symbols map, which
        // also has four pairs.
        int capacity = MapsKt.mapCapacity(4);
        LinkedHashMap destination = new LinkedHashMap(capacity);
        // The LinkedHashMap keeps insertion order, so iteration gives Ctrl, Alt, Win, Shift.
        MapsKt.putAll(destination, namePairs);
        modifierNames = destination;
        // The symbols are listed in a different order from the names (Shift comes before the Win
        // key), so ordered iteration over the two maps does not line up entry for entry.
        Pair[] symbolPairs = {new Pair(Integer.valueOf(KeyEvent.KEYCODE_CTRL_LEFT), "\u2303"), new Pair(Integer.valueOf(KeyEvent.KEYCODE_ALT_LEFT), "\u2325"), new Pair(Integer.valueOf(KeyEvent.KEYCODE_SHIFT_LEFT), "\u21E7"), new Pair(Integer.valueOf(KeyEvent.KEYCODE_META_LEFT), "\u229E")};
        LinkedHashMap destination2 = new LinkedHashMap(capacity);
        MapsKt.putAll(destination2, symbolPairs);
        modifierSymbols = destination2;
        // Used directly as the key list of the Ctrl Alt Del shortcut below, without going through
        // combo().
        ctrlAltDelKeys = CollectionsKt.listOf(new Integer[]{
                Integer.valueOf(KeyEvent.KEYCODE_CTRL_LEFT),
                Integer.valueOf(KeyEvent.KEYCODE_ALT_LEFT),
                Integer.valueOf(KeyEvent.KEYCODE_FORWARD_DEL)});
        winKey = combo("\u229E", KeyEvent.KEYCODE_META_LEFT);
        String icon = "";
        // Each navigation button sends a single key: Back sends Escape, Home sends Move Home, and
        // Recent apps sends F1.
        navButtons = CollectionsKt.listOf(new Triple[]{new Triple(IconKind.NAV_BACK, "Back", combo(icon, KeyEvent.KEYCODE_ESCAPE)), new Triple(IconKind.NAV_HOME, "Home", combo(icon, KeyEvent.KEYCODE_MOVE_HOME)), new Triple(IconKind.NAV_RECENTS, "Recent apps", combo(icon, KeyEvent.KEYCODE_F1))});
        String str15 = "esc";
        String str16 = "\u21E5";
        // Pairs each key combo with the label shown for it.
        escTabKeys = CollectionsKt.listOf(new Pair[]{new Pair(combo(str15, KeyEvent.KEYCODE_ESCAPE), "Esc"), new Pair(combo(str16, KeyEvent.KEYCODE_TAB), "Tab")});
        // Ten editing and arrow keys, each a single-key combo labelled by its first argument.
        KeyCombo[] elements = {
                combo("Del", KeyEvent.KEYCODE_FORWARD_DEL),
                combo("Home", KeyEvent.KEYCODE_MOVE_HOME),
                combo("End", KeyEvent.KEYCODE_MOVE_END),
                combo("PgUp", KeyEvent.KEYCODE_PAGE_UP),
                combo("PgDn", KeyEvent.KEYCODE_PAGE_DOWN),
                combo("\u2190", KeyEvent.KEYCODE_DPAD_LEFT),
                combo("\u2191", KeyEvent.KEYCODE_DPAD_UP),
                combo("\u2193", KeyEvent.KEYCODE_DPAD_DOWN),
                combo("\u2192", KeyEvent.KEYCODE_DPAD_RIGHT),
                combo("Ins", KeyEvent.KEYCODE_INSERT)
        };
        navigationKeys = CollectionsKt.listOf(elements);
        // Produces 1 to 12, one for each function key F1 to F12.
        IntProgression intProgression = new IntRange(1, 12);
        // Presized to the number of values in the progression, so the twelve adds never grow the
        // list.
        ArrayList arrayList = new ArrayList<KeyCombo>(CollectionsKt.collectionSizeOrDefault(intProgression, 10));
        Iterator it = intProgression.iterator();
        while (true) {
            IntIterator intIterator = (IntIterator) it;
            // The loop ends when the iterator has no next value.
            if (!intIterator.hasNext()) {
                break;
            }
            // For n = 4 the keycode is 134, the same KEYCODE_F4 that the Close window shortcut
            // uses below.
            int nextInt = intIterator.nextInt();
            // F1 is keycode 131, so Fn maps to n + 130.
            arrayList.add(combo("F" + nextInt, KeyEvent.KEYCODE_F1 - 1 + nextInt));
        }
        functionKeys = arrayList;
        String str20 = "Win L";
        String str21 = "Lock";
        // Each Triple holds a title, a hint and a combo whose keys are listed in press order,
        // for example Alt then Tab. Ctrl Alt Del builds its KeyCombo from ctrlAltDelKeys, and
        // Print screen sends SYSRQ.
        shortcuts = CollectionsKt.listOf(new Triple[]{new Triple("Switch app", "Alt Tab", combo(icon, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_TAB)), new Triple("Show desktop", "Win D", combo(icon, KeyEvent.KEYCODE_META_LEFT, KeyEvent.KEYCODE_D)), new Triple("Snip screen", "Win \u21e7 S", combo(icon, KeyEvent.KEYCODE_META_LEFT, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_S)), new Triple("Task Manager", "Ctrl \u21e7 Esc", combo(icon, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_ESCAPE)), new Triple(str21, str20, combo(icon, KeyEvent.KEYCODE_META_LEFT, KeyEvent.KEYCODE_L)), new Triple("Close window", "Alt F4", combo(icon, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_F4)), new Triple("Ctrl Alt Del", icon, new KeyCombo(icon, ctrlAltDelKeys)), new Triple("Print screen", "PrtSc", combo(icon, KeyEvent.KEYCODE_SYSRQ))});
        // Help pairs of gesture and effect for direct touch mode.
        touchGestures = CollectionsKt.listOf(new Pair[]{new Pair("Tap", "Click"), new Pair("Hold", "Right-click when you lift (a buzz says it took)"), new Pair("Hold, then drag", "Drag a window or select text"), new Pair("Two fingers", "Scroll"), new Pair("Pinch", "Zoom in; then one finger pans"), new Pair("Three-finger tap", "Hide or show the controls")});
        // The same kind of help pairs, for trackpad mode.
        trackpadGestures = CollectionsKt.listOf(new Pair[]{new Pair("Slide one finger", "Move the pointer; faster goes further"), new Pair("Tap", "Click"), new Pair("Two-finger tap", "Right-click"), new Pair("Hold, then move", "Drag"), new Pair("Two fingers", "Scroll"), new Pair("Three-finger tap", "Hide or show the controls")});
        orientations = CollectionsKt.listOf(new String[]{"auto", "portrait", "landscape"});
        // The same RGB as Palette.surface, with alpha 235 of 255, so the overlay is almost opaque.
        overlayColor = Color.argb(235, 21, 24, 29);
        selectedColor = Color.rgb(30, 58, 102);
    }

    public static final Map<Integer, String> getModifierSymbols() {
        // Unchecked cast of the shared map, so a caller that changes the result changes it for
        // every other reader.
        return (Map<Integer, String>) modifierSymbols;
    }

    public static final Map<Integer, String> getModifierNames() {
        return (Map<Integer, String>) modifierNames;
    }

    // Builds a key combo; no keys gives the empty list, one key a single-element list.
    public static final KeyCombo combo(String icon, int... keyCodes) {
        // Multiple keys are boxed one by one into a new list that keeps the call order, so
        // combo(icon, KEYCODE_ALT_LEFT, KEYCODE_TAB) gives [ALT_LEFT, TAB]. The one-key case uses
        // CollectionsKt.listOf.
        List codes;
        if (keyCodes.length == 0) {
            codes = CollectionsKt.emptyList();
        } else if (keyCodes.length != 1) {
            ArrayList list = new ArrayList<>(keyCodes.length);
            for (int keyCode : keyCodes) {
                list.add(Integer.valueOf(keyCode));
            }
            codes = list;
        } else {
            codes = CollectionsKt.listOf(keyCodes[0]);
        }
        return new KeyCombo(icon, codes);
    }
}
