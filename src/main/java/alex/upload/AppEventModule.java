/*
 * Serializes a list of app events into a FlatBuffers EventList, one EventRecord per event, and the
 * inherited build turns it into the module's bytes. EventUploadData creates one instance per
 * module-name group, so the events here share moduleName, though each record still stores its own
 * event's module name.
 */
package alex.upload;

import alex.protocol.EventList;
import alex.protocol.EventRecord;

import com.google.flatbuffers.FlatBufferBuilder;

import java.util.List;

import org.zenlatec.analytics.biz.core.domain.AppEvent;

public class AppEventModule extends FlatBufferModule {

  public List<AppEvent> events;
  public String moduleName;

  public AppEventModule(String modName, List<AppEvent> eventList) {
    events = eventList;
    moduleName = modName;
  }

  @Override
  public final String getModuleName() {
    return moduleName;
  }

  @Override
  public void fillBuffer(FlatBufferBuilder builder) {
    // With no list nothing is written, so the builder stays empty and build copies out no
    // FlatBuffers data.
    if (events == null) {
      return;
    }
    int evntCnt = events.size();
    int[] eventIds = new int[evntCnt];
    for (int i = 0; i < evntCnt; i++) {
      AppEvent appEvent = events.get(i);

      int eventId = appEvent.getEventName();
      long eventTime = appEvent.getEventTime();
      // The network type is cast to a byte, keeping only its low 8 bits.
      byte netStatus = (byte) appEvent.getNetworkType();
      // from_source is always 0
      byte fromSource = 0;

      String eventLabel = appEvent.getEventValue();
      int label = builder.createString(eventLabel);

      // All strings are created as arguments before createEventRecord opens the table, because
      // FlatBuffers cannot build objects inside an open table; the numeric event name is stored as
      // its decimal text, e.g. 42 becomes "42".
      int event_id = EventRecord.createEventRecord(builder, builder.createString(String.valueOf(eventId)),
          label, eventTime, netStatus, fromSource,
          builder.createString(""), appEvent.getVersionCode(),
          builder.createString(appEvent.getVersionName()),
          builder.createString(appEvent.getChannelId()),
          builder.createString(appEvent.getModuleName()),
          builder.createString("4"));
      eventIds[i] = event_id;
    }

    // Offsets were collected in list order, so the vector keeps the input order; finish then makes
    // EventList the buffer root.
    int finishEvents = EventList.createEventsVector(builder, eventIds);
    finishEvents = EventList.createEventList(builder, finishEvents);

    builder.finish(finishEvents);
  }
}
