/*
 * Actions a host screen drives on a message list, covering selection, marking read and deletion.
 */
package com.obletec.cmlearning.ui.message;

import com.obletec.cmlearning.ui.NotificationActivity;

public interface MessageAction {
    void changeMode(boolean isSelectionMode);

    void selectAll(boolean select);

    void setRead();

    void delete();

    void setRoot(NotificationActivity notificationActivity);
}
