/*
 * Holds one upload's payload, the pending app events and an optional Bundle of extras, and turns
 * it into module builders for UploadRequest. The constructor derives the transfer type from which
 * inputs are non-empty. getModuleBuilderList builds and caches the modules on its first call, and
 * uploadExtendedBasicInfo reads that same list. Because the cache is never rebuilt, changing
 * events or extras after the first list call does not change the modules.
 */
package alex.upload;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zenlatec.analytics.AlexThreshold;
import org.zenlatec.analytics.biz.core.domain.AppEvent;
import org.zenlatec.analytics.utils.AnalyticsStore;

public class EventUploadData implements UploadData {

    public final List<AppEvent> events;
    public Bundle extras;

    public String tokenId;
    public int requestCount;

    public ArrayList<ModuleBuilder> moduleBuilders;

    public byte transferType = 0;

    public EventUploadData(List<AppEvent> eventList, Bundle extras,
            String tokenId, int requestCount) {
        events = eventList;
        this.extras = extras;
        this.tokenId = tokenId;
        this.requestCount = requestCount;
        // Transfer type is 1 when there are events, 2 when only extras are present, and stays 0
        // when both are null or empty; e.g. empty events and extras with one key give 2.
        boolean eventsIsUseful = events != null && !events.isEmpty();
        boolean statesIsUseful = extras != null && !extras.isEmpty();
        if (eventsIsUseful || statesIsUseful) {
            transferType = (byte) (!eventsIsUseful ? 2 : 1);
        }
    }

    @Override
    public boolean uploadExtendedBasicInfo() {
        List<ModuleBuilder> buildList = getModuleBuilderList();
        final int size = buildList.size();
        boolean temp = false;
        // True only when the server-set threshold is on and at least one module name passes
        // isMsgSendPageEnabled; with the threshold off, no module is checked.
        if (AlexThreshold.ENABLE_UPLOAD_EXTENDED_BASIC_PARAMETERS.isEnable()) {
            for (int moduleIndex = 0; moduleIndex < size; moduleIndex++) {
                temp |= AnalyticsStore
                        .isMsgSendPageEnabled(buildList.get(moduleIndex)
                                .getModuleName());
            }
        }
        return temp;
    }

    @Override
    public String getTokenID() {
        return tokenId;
    }
    @Override
    public int getRequestCount() {
        return requestCount;
    }

    @Override
    public byte getTransferType() {
        return transferType;
    }

    @Override
    public List<ModuleBuilder> getModuleBuilderList() {
        // Built lazily once; later calls return the same list, even when it is empty.
        if (moduleBuilders == null) {
            moduleBuilders = new ArrayList<ModuleBuilder>();
            if (events != null && !events.isEmpty()) {
                // Events are grouped by module name, one AppEventModule per group; HashMap order
                // is unspecified, so module order may differ from event order, while order within
                // a group is kept; a null module name forms its own group.
                HashMap<String, List<AppEvent>> tag2AppEvents = new HashMap<String, List<AppEvent>>();
                for (AppEvent appEvent : events) {
                    String tag = appEvent.getModuleName();
                    List<AppEvent> appEventList = tag2AppEvents.get(tag);
                    if (appEventList == null) {
                        appEventList = new ArrayList<AppEvent>();
                        tag2AppEvents.put(tag, appEventList);
                    }
                    appEventList.add(appEvent);
                }
                Set<Map.Entry<String, List<AppEvent>>> entrySet = tag2AppEvents
                        .entrySet();
                for (Map.Entry<String, List<AppEvent>> entry : entrySet) {
                    ModuleBuilder appEventModule = new AppEventModule(
                            entry.getKey(), entry.getValue());
                    moduleBuilders.add(appEventModule);
                }
            }
            // Non-empty extras become a single StatesRequest module, appended after all event
            // modules.
            if (extras != null && !extras.isEmpty()) {
                moduleBuilders.add(new StatesRequest(extras));
            }
        }
        return moduleBuilders;
    }

    /**
     * Called by UploadResponseParser when a response reports success; nothing is updated here.
     */
    @Override
    public void onConfigUpdate() {
    }

}
