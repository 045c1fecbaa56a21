// Stand-in for the Freshchat SDK (com.freshchat.consumer.sdk), which no registry here serves:
// which conversations the conversation list shows (those with the given tags) and its title.
package com.freshchat.consumer.sdk;

import java.util.ArrayList;
import java.util.List;

public class ConversationOptions {
    private List<String> tags = new ArrayList<>();
    private String filteredViewTitle;

    public ConversationOptions filterByTags(List<String> tags, String filteredViewTitle) {
        this.tags = tags;
        this.filteredViewTitle = filteredViewTitle;
        return this;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getFilteredViewTitle() {
        return filteredViewTitle;
    }
}
