/*
 * Wraps the result block and the single note returned after posting; both stay null until set.
 */
package com.obletec.cmlearning.bean;

public class LMSPostNoteResponseDTO {
	private Result.ResultInfo resultInfo;
	private LMSNoteDTO data;

	public LMSNoteDTO getData() {
		return data;
	}
	public void setData(LMSNoteDTO data) {
		this.data = data;
	}
	public Result.ResultInfo getResultInfo() {
		return resultInfo;
	}
	public void setResultInfo(Result.ResultInfo resultInfo) {
		this.resultInfo = resultInfo;
	}
}
