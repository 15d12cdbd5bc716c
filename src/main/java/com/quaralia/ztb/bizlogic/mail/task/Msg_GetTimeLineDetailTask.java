package com.quaralia.ztb.bizlogic.mail.task;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;

import java.util.Map;

/**
 * 获取消息时间轴详细信息（Msg_GetTimeLineDetail）
 */
public class Msg_GetTimeLineDetailTask extends Msg_GetListTask {

	public Msg_GetTimeLineDetailTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params, "Msg_GetTimeLineDetail");
	}
}
