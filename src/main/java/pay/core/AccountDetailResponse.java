/*
 * Public-field holder for one page of account-detail entries; paging values such as page_no and
 * has_next_page are strings, not numbers or booleans.
 */
package pay.core;

import java.util.List;

public class AccountDetailResponse {
	public String passid;
	public String code;
	public String message;
	public String page_no;
	public String page_size;
	public String has_next_page;
	public List<AccountDetailItem> AccountDetail;
	public String digestAlg;
}
