/*
 * Order parameter built either from an algo tag, named by its display name with a widget type
 * chosen from the tag's type, or from an AlgoException, named by its localized message with the
 * ERROR type. A tag-built parameter has no error and an error-built one has no tag, so callers
 * check getError before using getTag.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoException;
import com.peltalor.api.AlgoTag;
import com.peltalor.tools.ticket.OrderParameter;
import com.peltalor.tools.ticket.ParamType;
import com.peltalor.tools.ticket.TradeTicketModel;

import org.apache.log4j.Logger;

public class AlgoOrderParameter extends OrderParameter {
	private static final Logger logger = Logger.getLogger( AlgoOrderParameter.class );

	private AlgoTag tag;
	private AlgoException error;
	
	public AlgoOrderParameter( AlgoTag tag ) {
		super( tag.getDisplayName(), paramTypeFromTag( tag ) );
		this.tag = tag;
	}

	public AlgoOrderParameter( AlgoException e ) {
		super( e.getLocalizedMessage(), ParamType.ERROR );
		this.error = e;
	}

	private static ParamType paramTypeFromTag( AlgoTag tag ) {
		switch( tag.getType() ) {
		case ENUM :
			return ParamType.SELECTION_WIDGET;
		case STRING :
			return ParamType.FREE_TEXT;
		case NUMBER :
			return ParamType.NUMBER;
		case PRICE :
			return ParamType.PRICE_SPINNER;
		case VOLUME :
			return ParamType.VOLUME_SPINNER;
		// Tag types without a case here, such as DATE_AND_TIME, fall back to free text.
		default :
			return ParamType.FREE_TEXT;
		}
	}

	public void update( TradeTicketModel model ) {
		// Always alterable, whatever the model holds.
		canBeAltered = true;
	}

	public AlgoTag getTag() {
		return tag;
	}
	
	public AlgoException getError() {
		return error;
	}
}
