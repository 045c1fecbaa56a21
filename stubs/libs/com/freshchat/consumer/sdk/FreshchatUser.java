// Stand-in for the Freshchat SDK (com.freshchat.consumer.sdk), which no registry here serves: the
// chat user's first name and e-mail (the last name is taken but not kept: nothing reads it).
package com.freshchat.consumer.sdk;

public class FreshchatUser {
    private String firstName;
    private String email;

    public FreshchatUser setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public FreshchatUser setLastName(String lastName) {
        return this;
    }

    public FreshchatUser setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getEmail() {
        return email;
    }
}
