/*
 * Collects an order type's plain parameters, tradable id and last stored parameter set, filled in
 * by Digester while parsing.
 */
package com.peltalor.tools.conditional.digester;

import java.util.ArrayList;
import java.util.List;

public class Parameters {

	ArrayList<Param> params = new ArrayList<>();
	private String tradableId;
	private int tradableCount = 0;
	private ParamSet set;
	private int paramPos;

	public void setTradable( TradableParam param ) {
		this.tradableId = param.getId();
	}

	public void addParameter( Param p ) {
		params.add( p );
	}

	public ParamSet getParamSet() {
		return set;
	}

	/**
	 * Remembers how many parameters preceded the set.
	 */
	public void setParamSet( ParamSet set ) {
		// Example: two PARAMs read before the PARAMSET give paramPos 2, which CoType uses to place
		// the group after the second parameter.
		this.paramPos = params.size();
		this.set = set;
	}

	/**
	 * @return Returns the paramPos.
	 */
	public int getParamPos() {
		return this.paramPos;
	}

	public List<Param> getParams() {
		return params;
	}
}
