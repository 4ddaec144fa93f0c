/*
 * One node of the tracker's singly linked visit list, holding a page record, the next node and an
 * index that defaults to 0 and is set to the predecessor's index plus one.
 */
package com.zendarel.uem.statistics.page.model;

public final class PageNode {
	
	private  PageNode next;
	private PageRecord page;
	private int index;
	
	public final PageRecord getPage() {
		return page;
	}
	
	public final void setIndex(int indx) {
		this.index = indx;
	}
	
	
	public final void setNext(PageNode next){
		this.next = next;
	}
	
	public final void setPage(PageRecord page){
		this.page = page;
	}

	
	public final PageNode getNext() {
		return next;
	}

	public final int getIndex() {
		return index;
	}
}
