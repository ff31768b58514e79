package com.peltalor.tools.ws.services.ordersubscription;

public class ListDataListeners {

	
	public static final String COPYRIGHT = "Copyright (c) Acme Vendor Co 2000-2005";

}
