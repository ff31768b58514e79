/*
 * Reply listing field metadata built from the declared fields of the order, position and price
 * data classes. The three static lists are computed once, when the class loads. metaDataList
 * belongs to each instance and starts as the price-data list until a solver replaces it.
 */
package com.peltalor.tools.ws.services.metadata;

import com.peltalor.tools.ws.WsUtil;
import com.peltalor.tools.ws.services.dataobjects.MetaData;
import com.peltalor.tools.ws.services.dataobjects.OrderData;
import com.peltalor.tools.ws.services.dataobjects.PositionData;
import com.peltalor.tools.ws.services.dataobjects.PriceData;
import com.peltalor.tools.ws.webserver.XReply;

public class MetaDataReply extends XReply {	
	static final transient MetaData[] orderDataList = WsUtil.getMetaData(OrderData.class.getDeclaredFields());
	
	static final transient MetaData[] positionDataList = WsUtil.getMetaData(PositionData.class.getDeclaredFields());
	
	static final transient MetaData[] priceDataList = WsUtil.getMetaData(PriceData.class.getDeclaredFields());
	
	public MetaData[] metaDataList = WsUtil.getMetaData(PriceData.class.getDeclaredFields());		
}
