package com.galridex.reader.entities;

import java.io.Serializable;

/** A discussion group (circle) the user belongs to; the active one is the default for new posts. */
public class GroupEntity implements Serializable {
    private final String groupId;
    private final String groupName;
    private final boolean active;

    public GroupEntity(String groupId, String groupName, boolean active) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.active = active;
    }

    public String getGroupId() { return groupId; }
    public String getGroupName() { return groupName; }
    public boolean isActive() { return active; }
}
