/*
 * Plain holder for one page of present-record results; its public fields are read and written
 * directly, and the records sit in PresentDetail.
 */
package pay.core;

import java.util.List;

/**
 * 赠送详情对应的javabean
 */
public class GiveRecordsResponse{
	
	public String code;
	public String message;
	public String passid;
	public String page_no;
	public String page_size;
	public String startTime;
	public String endTime;
	public String digestAlg;
	public String has_next_page;
	public List<PresentRecord> PresentDetail;
}
