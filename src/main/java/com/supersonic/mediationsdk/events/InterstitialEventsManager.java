/*
 * Collects rewarded-video analytics events and handles each one in turn. Every event is stamped
 * with the session depth and the last placement seen. The manager then keeps the event in memory,
 * writes it to the local events database under "IS", or sends it together with the stored events
 * to the events server. start() restores the saved formatter type and server URL, and flushes
 * stored events when it creates storage. EventsSenderListener clears the stored rows when a send
 * succeeds, or saves the batch again when it fails. mEventsSendInProgress is checked so that no
 * new send starts while one is pending.
 */
package com.supersonic.mediationsdk.events;

import android.content.Context;
import android.text.TextUtils;

import com.supersonic.eventsmodule.DataBaseEventsStorage;
import com.supersonic.eventsmodule.EventData;
import com.supersonic.eventsmodule.EventsSender;
import com.supersonic.eventsmodule.EventsSenderResultsListener;
import com.supersonic.eventsmodule.IEventsManager;
import com.supersonic.mediationsdk.sdk.GeneralProperties;
import com.supersonic.mediationsdk.utils.GeneralPropertiesWorker;
import com.supersonic.mediationsdk.utils.SupersonicUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialEventsManager extends BaseEventsManager implements IEventsManager{
    private static InterstitialEventsManager sInstance;

    /**
     * Counts every event logged since construction. Only initState resets it, so once it reaches
     * mMaxNumberOfEvents, every later event triggers a send attempt.
     */
    int mTotalEvents;

    ArrayList<EventData> mLocalEvents;
    /**
     * Set when an EventsSender is launched and cleared in either listener callback. While it is
     * set, an event that qualifies for sending stays in mLocalEvents and is neither sent nor
     * saved.
     */
    boolean mEventsSendInProgress;
    DataBaseEventsStorage mDbStorage;

    private boolean mIsEventsEnabled;
    private String mFormatterType;
    private AbstractEventsFormatter mFormatter;
    private int mMaxNumberOfEvents;
    private int mSessionDepth;
    private String mCurrentPlacement;
    /**
     * Minimum number of pending events before they are written to the database. With the default
     * of 1, any non-empty list qualifies.
     */
    private int mBackupThreshold;

    private InterstitialEventsManager(){
        mIsEventsEnabled = true;
        mMaxNumberOfEvents = 100;
        mBackupThreshold = 1;
        mEventsSendInProgress = false;
        initState();
    }

    private InterstitialEventsManager(Context context){
        mIsEventsEnabled = true;
        mMaxNumberOfEvents = 100;
        mBackupThreshold = 1;
        mEventsSendInProgress = false;
        initState();
        this.mDbStorage = new DataBaseEventsStorage(context, "supersonic_sdk.db", 5);
    }

    /**
     * Creates the singleton with storage if none exists, then restores the saved formatter type
     * (default "ironbeast") and server URL. The flush of stored events below runs only while
     * storage is still missing, as when the instance came from getInstance() without a context.
     */
    public synchronized void start(Context context){
        if (sInstance == null) {
            sInstance = new InterstitialEventsManager(context);
        }

        // load the saved formatter type and events url (if there are)
        mFormatterType = SupersonicUtils.getDefaultISEventsFormatterType(context, "ironbeast");
        this.verifyCurrentFormatter(this.mFormatterType);
        sInstance.mFormatter.setEventsServerUrl(SupersonicUtils.getDefaultISEventsURL(context, null));

        if (sInstance.mDbStorage == null){
            sInstance.mDbStorage = new DataBaseEventsStorage(context, "supersonic_sdk.db", 5);

            if (!this.mEventsSendInProgress) {
                JSONObject generalProperties = SupersonicUtils.getGeneralProperties(context);
                // Read before loading so that the success callback passes this same value to
                // clearTable.
                long latestEventTimeStamp = this.mDbStorage.getLatestEventTimestamp("IS");
                ArrayList<EventData> dbEvents = sInstance.mDbStorage.loadEvents("IS");

                if (dbEvents.size() > 0){
                    this.mEventsSendInProgress = true;
                    if (sInstance.mFormatter == null){
                        sInstance.mFormatter = EventsFormatterFactory.getFormatter(this.mFormatterType, 2);
                    }
                    String dataToSend = sInstance.mFormatter.format(dbEvents, generalProperties);
                    // The one-argument listener starts with no in-memory events, because
                    // everything sent here already sits in the database.
                    EventsSender sender = new EventsSender(new EventsSenderListener(latestEventTimeStamp));
                    sender.execute(dataToSend, sInstance.mFormatter.getEventsServerUrl());
                }
            }
        }

        // post a general properties worker to the looper
        SuperLooper.getLooper().post(new GeneralPropertiesWorker(context));
    }

    /**
     * Holds the result state of one send: the timestamp read before it and a copy of the in-memory
     * events that went with it, since those are not in the database.
     */
    private class EventsSenderListener implements EventsSenderResultsListener {
        long mLatestEventTimeStamp;
        ArrayList<EventData> mSentEvents;

        EventsSenderListener(long latestEventTimeStamp){
            this.mSentEvents = new ArrayList<>();
            this.mLatestEventTimeStamp = latestEventTimeStamp;
        }

        EventsSenderListener(long latestEventTimeStamp, ArrayList<EventData> sentEvents){
            this.mSentEvents = new ArrayList<>(sentEvents);
            this.mLatestEventTimeStamp = latestEventTimeStamp;
        }

        @Override
        public void onEventsSendingSucceed() {
            mEventsSendInProgress = false;
            sInstance.mDbStorage.clearTable("IS", this.mLatestEventTimeStamp);
        }

        @Override
        public void onEventsSendingFailed(ArrayList<EventData> failedEvents) {
            // Merges the failed events with the in-memory batch and saves them when the combined
            // count meets mBackupThreshold, so a later send can include them.
            this.mSentEvents.addAll(failedEvents);
            mEventsSendInProgress = false;
            if (shouldBackupEventsToDb(this.mSentEvents)){
                sInstance.mDbStorage.saveEvents(this.mSentEvents, "IS");
            }
        }
    }

    private void setCurrentPlacement(String placement){
        if (TextUtils.isEmpty(placement))
            this.mCurrentPlacement = "";
        else
            this.mCurrentPlacement = placement;
    }

    /**
     * Event 14 qualifies from any provider, while 21 and 26 qualify only when
     * getProviderNameForEvent returns "Mediation". For example, event 26 from another provider is
     * not top priority.
     */
    private boolean isTopPriorityEvent(EventData event){
        if ((event.getEventId() == 14) ||
                (((event.getEventId() == 21) || (event.getEventId() == 26)) && ("Mediation".equals(getProviderNameForEvent(event))))){
            return true;
        }
        return false;
    }

    /**
     * With the default maximum of 100, an ordinary event triggers a send only once mTotalEvents
     * reaches 100, while a top-priority event triggers one at once.
     */
    private boolean shouldSendEvents(EventData event){
        if (isTopPriorityEvent(event) || this.mTotalEvents >= this.mMaxNumberOfEvents){
            return true;
        }
        return false;
    }

    private boolean shouldBackupEventsToDb(ArrayList<EventData> localEvents){
        if (localEvents != null && (localEvents.size() >= this.mBackupThreshold)){
            return true;
        }
        return false;
    }

    private void backupEventsToDb(){
        this.mDbStorage.saveEvents(this.mLocalEvents, "IS");
        // clean local events
        this.mLocalEvents.clear();
    }

    public static InterstitialEventsManager getInstance() {
        if (sInstance == null) {
            sInstance = new InterstitialEventsManager();
        }
        return sInstance;
    }


    @Override
    public synchronized void log(EventData event){
        if (event == null || !this.mIsEventsEnabled){
            return;
        }

        // set session depth
        event.addToAdditionalData("sessionDepth", this.mSessionDepth);

        // Event 23 refreshes the cached placement from its own JSON data. optString yields "" when
        // the key is absent and a parse failure leaves null, and either one clears the cache.
        if (event.getEventId() == 23){
            // parse the event's placement and cache it for future events
            String placement = null;
            try {
                JSONObject eventData = new JSONObject(event.getAdditionalData());
                placement = eventData.optString("placement");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setCurrentPlacement(placement);
        }
        else if (!TextUtils.isEmpty(this.mCurrentPlacement)){
            // placement is already cached, add it to the current event.
            event.addToAdditionalData("placement", this.mCurrentPlacement);
        }

        this.mLocalEvents.add(event);
        this.mTotalEvents++;


        // Without storage, as after getInstance() with no start(), events accumulate only in
        // mLocalEvents.
        if (this.mDbStorage != null){
            if (isServerInitCompleted()){
                if (shouldSendEvents(event)){
                    if (!this.mEventsSendInProgress) {

                        // The in-memory events are copied before clearing so the listener can save
                        // them again on failure. Stored events are sent too, but stay in the
                        // database until the success callback clears them.
                        ArrayList<EventData> eventToSend = new ArrayList<>(this.mLocalEvents);
                        //clean local events
                        this.mLocalEvents.clear();

                        //get latest timestamp and load events from db
                        long latestEventTimeStamp = this.mDbStorage.getLatestEventTimestamp("IS");
                        ArrayList<EventData> dbEvents = this.mDbStorage.loadEvents("IS");

                        // filled arrayList with events to send
                        ArrayList<EventData> eventsToSend = new ArrayList<>(eventToSend);
                        eventsToSend.addAll(dbEvents);

                        // send events
                        if (eventsToSend.size() > 0) {
                            this.mEventsSendInProgress = true;
                            String dataToSend = mFormatter.format(eventsToSend, GeneralProperties.getProperties().toJSON());
                            EventsSender sender = new EventsSender(new EventsSenderListener(latestEventTimeStamp, eventToSend));
                            sender.execute(dataToSend, mFormatter.getEventsServerUrl());
                        }
                    }
                }
                else {
                    // backup if needed
                    if (shouldBackupEventsToDb(this.mLocalEvents)){
                        backupEventsToDb();
                    }
                }
            }else {
                // Before server init completes, only a top-priority event forces the pending
                // events into the database; other events wait in memory.
                if (isTopPriorityEvent(event)){
                    // backup if needed
                    backupEventsToDb();
                }
            }
        }

        // update session depth for next events
        if ((event.getEventId() == 26) && ("Mediation".equals(getProviderNameForEvent(event)))){
            this.mSessionDepth++;
        }
    }

    /**
     * Builds a new type-2 formatter only when the requested type differs. The new formatter starts
     * without the old one's server URL, while an unchanged type keeps the existing formatter.
     */
    private void verifyCurrentFormatter(String currentFormatter){
        if (!this.mFormatter.getFormatterType().equals(currentFormatter)){
            this.mFormatter = EventsFormatterFactory.getFormatter(currentFormatter, 2);
        }
    }

    @Override
    public void setFormatterType(String formatterType, Context context) {
        if (!TextUtils.isEmpty(formatterType)){
            this.mFormatterType = formatterType;
            //save formatter type
            SupersonicUtils.saveDefaultISEventsFormatterType(context, formatterType);
            // create a new formatter of the right type.
            this.verifyCurrentFormatter(formatterType);
        }
    }

    @Override
    public void setEventsUrl(String url, Context context) {
        // Empty URLs are ignored. A non-empty one is applied to the current formatter and
        // persisted so that start() can restore it.
        if (!TextUtils.isEmpty(url)){
            if (this.mFormatter != null){
                this.mFormatter.setEventsServerUrl(url);
            }
            // save the url
            SupersonicUtils.saveDefaultISEventsURL(context, url);
        }
    }

    @Override
    public void setIsEventsEnabled(boolean enabled) {
        this.mIsEventsEnabled = enabled;
    }

    @Override
    public void setMaxNumberOfEvents(int max) {
        if (max > 0){
            this.mMaxNumberOfEvents = max;
        }
    }

    @Override
    public void setBackupThreshold(int threshold) {
        if (threshold > 0){
            this.mBackupThreshold = threshold;
        }
    }

    private void initState(){
        // The sessionDepth starts at 1.
        this.mSessionDepth = 1;
        this.mLocalEvents = new ArrayList<>();
        this.mTotalEvents = 0;
        this.mCurrentPlacement = "";
        this.mFormatter = EventsFormatterFactory.getFormatter("ironbeast", 2);
    }
}
