package com.galridex.reader.models;

import java.util.HashSet;
import java.util.Set;

/** The ids of the users the signed-in user has blocked. */
public class BlockedUsersList {
    private final Set<String> ids = new HashSet<>();

    public BlockedUsersList(Iterable<String> ids) {
        for (String id : ids) this.ids.add(id);
    }

    public void add(String userId) {
        ids.add(userId);
    }

    public boolean isBlocked(String userId) {
        return ids.contains(userId);
    }
}
