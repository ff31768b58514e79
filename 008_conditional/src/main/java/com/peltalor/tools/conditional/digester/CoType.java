/*
 * Wraps one parsed OrderExec definition and exposes its parameters as a flat list of
 * CoTypeParameter entries. The list is built on first request and cached. Plain parameters keep
 * their XML order. The parameter set, if present, is inserted as a GROUP entry at the position
 * Parameters recorded when the set was read, and the set's own parameters become that entry's
 * sub-objects.
 */
package com.peltalor.tools.conditional.digester;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CoType {
	OrderExec orderExec;

	ArrayList<CoTypeParameter> parameters;

	public CoType( OrderExec orderExec ) {
		this.orderExec = orderExec;
	}

	public String toString() {
		return orderExec.getName();
	}

	public String getName() {
		return orderExec.getName();
	}

	/**
	 * Triggers the lazy build in getParameters if it has not run yet.
	 */
	public int numberOfParams() {
		return getParameters().size();
	}

	public List<CoTypeParameter> getParameters() {
		// Built only on the first call; later calls return the cached list.
		if( parameters == null ) {
			parameters = new ArrayList<>();
			Iterator<Param> iter = orderExec.getParameters().getParams().iterator();
			int i = 0;
			ParamSet set = orderExec.getParameters().getParamSet();
			// a group read before any plain parameter goes first
			if( set != null && orderExec.getParameters().getParamPos() == 0 ) {
				parameters.add( new CoTypeParameter( set ) );
			}
			// Example: with paramPos 2 and params A, B, C the result is A, B, group, C. With
			// paramPos 0 the group was already added first, and i, which is at least 1 after the
			// increment, never matches.
			while( iter.hasNext() ) {
				Param param = iter.next();
				i++;
				parameters.add( new CoTypeParameter( param ) );
				// the parameter group goes right after the parameter it followed in the XML
				if( i == orderExec.getParameters().getParamPos() ) {
					if( set != null ) {
						CoTypeParameter group = new CoTypeParameter( set );
						parameters.add( group );
					}
				}
			}
		}
		return parameters;
	}

	/**
	 * One display entry: either a single parameter, with group bounds left at 1, or a GROUP built
	 * from a parameter set with its own min, max and children.
	 */
	public class CoTypeParameter {
		private COTParamType type;
		private String displayName;
		String id;
		private int min = 1;
		private int max = 1;
		private ArrayList<CoTypeParameter> subObjects;
		
		CoTypeParameter( Param param ) {
			this.type = param.getParamType();
			this.displayName = param.getName();
			this.id = param.getId();
		}

		CoTypeParameter( ParamSet set ) {
			this.type = COTParamType.GROUP;
			this.displayName = "";
			this.id = set.getId();
			// The set's min and max attributes must be integer strings; otherwise parseInt throws
			// NumberFormatException out of getParameters.
			min = Integer.parseInt( set.getMin() );
			max = Integer.parseInt( set.getMax() );
			subObjects = new ArrayList<>();
			for( Param param : set.getParams() ) {
				subObjects.add( new CoTypeParameter( param ) );
			}
		}
		
		public int getMaxGroupSize() {
			return max;
		}
		
		public int getMinGroupSize() {
			return min;
		}
		
		public ArrayList<CoTypeParameter> getSubObjects() {
			return subObjects;
		}

	    /**
	     * @return the type
	     */
	    public COTParamType getType() {
	        return type;
	    }

	    /* (non-Javadoc)
	     * @see java.lang.Object#toString()
	     */
	    public String toString() {
	    	return displayName;
	    }
	}
}
