package com.peltalor.tools.conditional.digester;

import java.util.ArrayList;
import java.util.List;

/**
 * A repeated group of parameters (PARAMSET element): its id, the minimum and maximum number of
 * repeats as written in the XML, its parameters in document order and an optional tradable.
 */
public class ParamSet {
	/**
	 * Kept in the order added. getParams hands out this list itself, so changes made through it
	 * show here.
	 */
	private final ArrayList<Param> params = new ArrayList<>();
	private String id;
	/**
	 * min and max are kept as the XML text, not parsed, and stay null when never set.
	 */
	private String min;
	private String max;
	private String tradableId;

	public void setId( String id ) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setMin( String min ) {
		this.min = min;
	}

	public String getMin() {
		return min;
	}

	public void setMax( String max ) {
		this.max = max;
	}

	public String getMax() {
		return max;
	}

	public void addParameter( Param p ) {
		params.add( p );
	}

	public List<Param> getParams() {
		return params;
	}

	/**
	 * Only the tradable's id is kept, and a null param throws.
	 */
	public void setTradable( TradableParam param ) {
		this.tradableId = param.getId();
	}

	public String getTradableId() {
		return tradableId;
	}
}
