/*
 * Extracts the attachment list from a reply object: under UserArea, when DZJList is an array, each
 * entry of its first element's FJList is mapped to HBCT_TBShowFJModel. A missing key, an empty
 * DZJList or a mapping failure is caught, returning the models built so far.
 */
package com.quaralia.ztb.hbct.tbbm.action;

import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.ztb.hbct.tbbm.model.HBCT_TBShowFJModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MOATBShowFJListAction
{
	public static List<HBCT_TBShowFJModel> getFJListInfo(Object object)
	{

		List<HBCT_TBShowFJModel> mlsit = new ArrayList<HBCT_TBShowFJModel>();
		try
		{
			JsonObject jsonObj = ((JsonObject) object).getAsJsonObject("UserArea");
			Class<?> c = jsonObj.get("DZJList").getClass();
			if (JsonArray.class == c)
			{
				JsonArray FJList = jsonObj.getAsJsonArray("DZJList").get(0)
						.getAsJsonObject().getAsJsonArray("FJList");
				for (int i = 0; i < FJList.size(); i++)
				{
					HBCT_TBShowFJModel model = JsonUtil.DocumentJson(
							(JsonObject) FJList.get(i),
							HBCT_TBShowFJModel.class);
					mlsit.add(model);
				}
			}
				return mlsit;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return mlsit;
	}
}
