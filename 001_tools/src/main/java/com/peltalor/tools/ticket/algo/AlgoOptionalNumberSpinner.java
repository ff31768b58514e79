/*
 * Plain-integer form of the optional spinner: values show as decimal text and typed text is parsed
 * back, capped at maxValue.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.tools.ticket.TradeTicketModel;

/**
 * Variation of AlgoOptionalSpinner that contains plain numbers only
 */
public class AlgoOptionalNumberSpinner extends AlgoOptionalSpinner {

	public AlgoOptionalNumberSpinner( AlgoTag tag, TradeTicketModel model ) {
		super( tag, model );
	}

	public AlgoOptionalNumberSpinner( AlgoTag tag, TradeTicketModel model, int maxValue ) {
		super( tag, model, maxValue );
	}

	@Override
	protected String getFormattedValue( int numberValue ) {
		return String.valueOf( numberValue );
	}

	@Override
	protected int getSpinnerValue( String s ) {
		// Empty or unparsable text yields 0, which the base class shows as an empty field; e.g.
		// "250" with maxValue 100 becomes 100.
		int numberValue = 0;
		
		try {
			numberValue = Integer.valueOf( s );
		} catch( Exception e ) {
			// Ignore
		}
		
		if( numberValue > maxValue )
			numberValue = maxValue;
		
		return numberValue;
	}
	
	@Override
	protected boolean isValid(String s) {
		return isNumber(s);
	}

}
