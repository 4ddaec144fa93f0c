/*
 * Same shape as the note image holder but for notes: a result block, a total stored as text, and
 * the note list, all null until set.
 */
package com.obletec.cmlearning.bean;

import java.util.ArrayList;

public class LMSNoteListDTO {
	private Result.ResultInfo resultInfo;
	private String total;
	private ArrayList<LMSNoteDTO> data;

	public ArrayList<LMSNoteDTO> getData() {
		return data;
	}
	public void setData(ArrayList<LMSNoteDTO> data) {
		this.data = data;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public Result.ResultInfo getResultInfo() {
		return resultInfo;
	}
	public void setResultInfo(Result.ResultInfo resultInfo) {
		this.resultInfo = resultInfo;
	}
}
