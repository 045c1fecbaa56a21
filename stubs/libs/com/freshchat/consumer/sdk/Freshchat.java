// Stand-in for the Freshchat SDK (com.freshchat.consumer.sdk), which no registry here serves: the
// support chat service. It keeps the user the app sets and records each request to show the
// conversations; there is no chat server or chat screen behind it.
package com.freshchat.consumer.sdk;

import android.content.Context;

public class Freshchat {
    private static Freshchat instance;
    private static ConversationOptions lastShownConversations;
    private FreshchatUser user = new FreshchatUser();

    private Freshchat() {
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    /** The user the conversations are opened for; a blank one until the app sets it. */
    public FreshchatUser getUser() {
        return user;
    }

    public Freshchat setUser(FreshchatUser user) {
        this.user = user;
        return this;
    }

    /** Forgets the user (on logout): the next user starts blank. */
    public static void resetUser(Context context) {
        getInstance(context).user = new FreshchatUser();
    }

    /** Opens the conversation list: here it only records the options it was asked with. */
    public static void showConversations(Context context, ConversationOptions options) {
        lastShownConversations = options;
    }

    /** The options of the last showConversations call, or null (the stand-in's own accessor). */
    public static ConversationOptions getLastShownConversations() {
        return lastShownConversations;
    }
}
