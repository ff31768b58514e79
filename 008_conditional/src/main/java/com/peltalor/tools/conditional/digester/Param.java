package com.peltalor.tools.conditional.digester;

public class Param {
	private String name;
	private COTParamType pTypeCOT;
	private String id;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName( String name ) {
		this.name = name;
	}

	/**
	 * @return the type
	 */
	public COTParamType getParamType() {
		return pTypeCOT;
	}

	/**
	 * @param type the type to set
	 */
	public void setType( String type ) {
		// Type text is matched case-insensitively; any other value leaves the type null.
		if( type.equalsIgnoreCase( CondUtil.VOLUME ) )
			pTypeCOT = COTParamType.VOLUME;
		else if( type.equalsIgnoreCase( CondUtil.PRICE ) )
			pTypeCOT = COTParamType.PRICE;
	}

	public void setId( String id ) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

}
