package app.cleaner.common;

/** An EventBus event type; the cleaner list drops a sticky one when it stops. */
public class StickyScanEvent {
}
