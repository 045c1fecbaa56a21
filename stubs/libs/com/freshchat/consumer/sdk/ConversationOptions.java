// Stand-in for the Freshchat SDK (com.freshchat.consumer.sdk), which no registry here serves:
// which conversations the conversation list shows (those with the given tags).
package com.freshchat.consumer.sdk;

import java.util.ArrayList;
import java.util.List;

public class ConversationOptions {
    private List<String> tags = new ArrayList<>();

    public ConversationOptions filterByTags(List<String> tags, String filteredViewTitle) {
        this.tags = tags;
        return this;
    }

    public List<String> getTags() {
        return tags;
    }
}
