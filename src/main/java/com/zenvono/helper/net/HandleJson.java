package com.zenvono.helper.net;

import com.google.gson.JsonSyntaxException;

public interface HandleJson {

	/**
	 * 将json串转化成实体类
	 * 
	 * @param json
	 * @return
	 * @throws JsonSyntaxException
	 */
	public Object HandlerJsonToEntity(String json) throws JsonSyntaxException;

}
