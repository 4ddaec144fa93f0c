/*
 * Carries the joined group to subscribers; the group is set once, in the constructor.
 */
package com.obletec.cmlearning.event;

import com.obletec.cmlearning.bean.Group;

/**
 * 加入群组事件
 */
public class JoinGroupEvent {

    private Group group;

    public JoinGroupEvent(Group group) {
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }
}
