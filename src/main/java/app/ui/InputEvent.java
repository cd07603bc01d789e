package app.ui;

/** A pointer event made from touchpad gestures: relative moves, clicks, held button and scroll. */
public interface InputEvent {
}
