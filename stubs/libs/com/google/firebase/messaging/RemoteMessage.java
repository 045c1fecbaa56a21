// Stand-in for Firebase Cloud Messaging's RemoteMessage, which is not served here: one push
// message, holding the key/value data it carries. Whoever delivers a message makes it with the
// Builder.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    /** The data payload of the message; empty when it carries none. */
    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {
        private final Map<String, String> data = new HashMap<>();

        /** @param to the address the message is sent to (kept by nothing here) */
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(data);
        }
    }
}
