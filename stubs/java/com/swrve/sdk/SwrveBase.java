// Stand-in for the Swrve SDK. Its server can't be had here, so the app's files directory stands
// for it: sent events are appended to swrve/events.json (one JSON batch a line), and the user
// resources are read from swrve/user_resources.json (an array of objects with "uid" and their
// fields) and swrve/user_resources_diff.json (objects with "uid" and "diff": {field: {"old", "new"}}).
package com.swrve.sdk;

import android.app.Activity;

import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;
import com.swrve.sdk.messaging.ISwrveInstallButtonListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SwrveBase<T, C extends SwrveConfig> implements ISwrve {
    private Activity activity;
    private int appId;
    private String apiKey;
    private SwrveConfig config;
    private JSONArray queuedEvents = new JSONArray();
    private ISwrveCustomButtonListener customButtonListener;
    private ISwrveInstallButtonListener installButtonListener;

    public void onCreate(Activity activity, int appId, String apiKey, SwrveConfig config) {
        this.activity = activity;
        this.appId = appId;
        this.apiKey = apiKey;
        this.config = config;
    }

    public void onResume(Activity activity) {
        this.activity = activity;
    }

    public void setCustomButtonListener(ISwrveCustomButtonListener listener) { customButtonListener = listener; }
    public void setInstallButtonListener(ISwrveInstallButtonListener listener) { installButtonListener = listener; }

    // No in-app campaigns come without the server, so no app has a store address
    public String getAppStoreURLForApp(int appId) {
        return "";
    }

    public synchronized void event(String name) {
        try {
            queuedEvents.put(new JSONObject().put("type", "event").put("name", name).put("time", System.currentTimeMillis()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void sendQueuedEvents() {
        if (queuedEvents.length() == 0) {
            return;
        }
        try {
            JSONObject batch = new JSONObject().put("app_id", appId).put("user", config.getUserId()).put("data", queuedEvents);
            File file = file("events.json");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), (batch + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            queuedEvents = new JSONArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void getUserResources(UIThreadSwrveUserResourcesListener listener) {
        try {
            String json = read("user_resources.json");
            JSONArray resources = new JSONArray(json);
            Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
            for (int i = 0; i < resources.length(); i++) {
                JSONObject resource = resources.getJSONObject(i);
                Map<String, String> fields = new HashMap<String, String>();
                for (Iterator<String> keys = resource.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fields.put(key, resource.getString(key));
                }
                map.put(resource.getString("uid"), fields);
            }
            listener.onUserResourcesSuccess(map, json);
        } catch (Exception e) {
            listener.onUserResourcesError(e);
        }
    }

    public void getUserResourcesDiff(UIThreadSwrveUserResourcesDiffListener listener) {
        try {
            String json = read("user_resources_diff.json");
            JSONArray resources = new JSONArray(json);
            Map<String, Map<String, String>> oldMap = new HashMap<String, Map<String, String>>();
            Map<String, Map<String, String>> newMap = new HashMap<String, Map<String, String>>();
            for (int i = 0; i < resources.length(); i++) {
                JSONObject resource = resources.getJSONObject(i);
                JSONObject diff = resource.getJSONObject("diff");
                Map<String, String> oldFields = new HashMap<String, String>();
                Map<String, String> newFields = new HashMap<String, String>();
                for (Iterator<String> keys = diff.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    oldFields.put(key, diff.getJSONObject(key).getString("old"));
                    newFields.put(key, diff.getJSONObject(key).getString("new"));
                }
                oldMap.put(resource.getString("uid"), oldFields);
                newMap.put(resource.getString("uid"), newFields);
            }
            listener.onUserResourcesDiffSuccess(oldMap, newMap, json);
        } catch (Exception e) {
            listener.onUserResourcesDiffError(e);
        }
    }

    private File file(String name) {
        return new File(activity.getFilesDir(), "swrve/" + name);
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }
}
