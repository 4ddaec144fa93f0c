/*
 * Lets a paged list reload from the first page or append more.
 */
package com.obletec.cmlearning.request;

public interface PagingRequestAction {
    public void refreshData();

    public void loadMore();
}
