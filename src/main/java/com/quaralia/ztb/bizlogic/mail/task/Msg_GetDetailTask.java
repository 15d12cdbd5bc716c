package com.quaralia.ztb.bizlogic.mail.task;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;

import java.util.Map;

/**
 * 获取消息详细信息（Msg_GetDetail）
 */
public class Msg_GetDetailTask extends Msg_GetListTask {

	public Msg_GetDetailTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params, "Msg_GetDetail");
	}
}
