/*
 * Carries the group that was quit to subscribers; the group is set once, in the constructor.
 */
package com.obletec.cmlearning.event;

import com.obletec.cmlearning.bean.Group;

/**
 * 退出群组成功事件
 */
public class QuitGroupEvent {

    private Group group;

    public QuitGroupEvent(Group group) {
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }
}
