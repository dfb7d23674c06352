package com.onesignal;

import org.json.JSONObject;

/**
 * The test host's look at the tags OneSignal holds for this device (what it syncs to its server);
 * OneSignal's public getTags answers only once a server has registered the device. No tags: empty.
 */
public class OneSignalTags {

    public static JSONObject local() {
        JSONObject tags = OneSignalStateSynchronizer.getTags(false).result;
        return tags == null ? new JSONObject() : tags;
    }
}
