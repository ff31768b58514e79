/*
 * A field's name and its type name, as built by WsUtil.getMetaData.
 */
package com.peltalor.tools.ws.services.dataobjects;

public class MetaData {

    public String name;
    public String type;

    public MetaData( final String name, final String type ) {
	this.name = name;
	this.type = type;
    }
}
