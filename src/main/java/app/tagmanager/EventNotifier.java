package app.tagmanager;

import app.tagmanager.b;
import app.tagmanager.c;
import app.tagmanager.i4;

import java.util.Map;

/** Passes the event name of each message to every holder in the container map. */
public final class EventNotifier implements b.b_2 {

  public final c container;

  public EventNotifier(c container) {
    this.container = container;
  }

  @Override
  public final void a(Map<String, Object> objectMap) {
    Object eventName = objectMap.get("event");
    // Messages without "event" are ignored. Other value types are converted with toString.
    if (eventName != null) {
      String event = eventName.toString();
      for (i4 holder : container.e.values()) {
        holder.a(event);
      }
    }
  }
}
