package app.ui;

/** An input event. */
public interface UiEvent {
}
