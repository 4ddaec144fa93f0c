/*
 * Carries a result block, a list of note images and a total count kept as a String; no field is
 * initialized, so each getter returns null until its setter runs.
 */
package com.obletec.cmlearning.bean;

import java.util.ArrayList;

public class LMSNoteImagesDTO {
	private Result.ResultInfo resultInfo;
	private String total;
	private ArrayList<LMSNoteImageDTO> data;

	public ArrayList<LMSNoteImageDTO> getData() {
		return data;
	}
	public void setData(ArrayList<LMSNoteImageDTO> data) {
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
	public void setResultInfo(Result.ResultInfo result) {
		this.resultInfo = result;
	}
}
