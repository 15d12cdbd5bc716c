/*
 * Requests the TB_ShowFJList attachment list through MOACommonAction.request, sending UserGuid,
 * BiaoDuanGuid and LeiXing as a JSON object and returning its result unchanged.
 */
package com.quaralia.ztb.hbct.tbbm.task;

import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.ztb.hbct.tbbm.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 
 * 获取招投标的附件
 * 
 */
public class MOATBShowFJListTask extends BaseTask {
	public String UserGuid;
	public String BiaoDuanGuid;
	public String LeiXing;

	public MOATBShowFJListTask(int what, BaseTaskCallBack callBack) {
		super(what, callBack);
	}

	@Override
	public Object execute() {
		// Set the three public fields before execute runs; a null field is added to the JSON as a
		// null member, not left out.
		JsonObject para = new JsonObject();
		para.addProperty("UserGuid", UserGuid);
		para.addProperty("BiaoDuanGuid", BiaoDuanGuid);
		para.addProperty("LeiXing", LeiXing);
		return MOACommonAction.request(para, "TB_ShowFJList");
	}

}
