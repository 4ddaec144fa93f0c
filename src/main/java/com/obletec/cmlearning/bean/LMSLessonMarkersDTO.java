/*
 * Pairs a result block with a map from integer keys to question-set objects; the map has no
 * default, so getMarkerData returns null until it is set.
 */
package com.obletec.cmlearning.bean;

import java.util.HashMap;

public class LMSLessonMarkersDTO {
	private Result.ResultInfo resultInfo;
	private HashMap<Integer, LMSQuestionSetsDTO> markerData;

	public Result.ResultInfo getResultInfo() {
		return resultInfo;
	}
	public void setResultInfo(Result.ResultInfo resultInfo) {
		this.resultInfo = resultInfo;
	}
	public HashMap<Integer, LMSQuestionSetsDTO> getMarkerData() {
		return markerData;
	}
	public void setMarkerData(HashMap<Integer, LMSQuestionSetsDTO> markerData) {
		this.markerData = markerData;
	}
}
