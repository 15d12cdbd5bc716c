/*
 * Handles the push SDK's two callbacks: the client id is stored through DBFrameUtil under config
 * key ClientID, and each message payload is decoded as UTF-8 and handed to
 * MainService.dealMOAPush.
 */
package com.getui.demo;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.quaralia.ztb.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.ztb.service.MainService;

import java.nio.charset.StandardCharsets;

/**
 * The app's push receiver: keeps the client id for sign-in and shows each payload.
 */
public class DemoIntentService extends GTIntentService {

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		new DBFrameUtil(context).setConfigValue("ClientID", clientid);
	}

	@Override
	public void onReceiveMessageData(Context context, byte[] payload) {
		MainService.dealMOAPush(context, new String(payload, StandardCharsets.UTF_8));
	}
}
