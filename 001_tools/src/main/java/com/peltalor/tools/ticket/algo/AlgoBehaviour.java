package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoException;
import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;
import com.peltalor.tools.ticket.OrderParameter;
import com.peltalor.tools.ticket.OrderTypeBehaviour;
import com.peltalor.tools.ticket.TradeTicketModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The AlgoBehaviour is used to interact with the trade ticket model to any standard algo's which
 * an order type may have.
 * 
 */
public class AlgoBehaviour implements OrderTypeBehaviour {
	/**
	 * Log4j logger Log4j.
	 */
	private static final Logger logger = Logger.getLogger(AlgoBehaviour.class);
	/** If the order parameters have loaded. */
	private boolean isLoaded = false;
	/** List of order parameters. */
	private List<OrderParameter> orderParams;

	/** The order type associated with this behaviour. */
	protected OrderType orderType;

	/**
	 * AlgoBehaviour default constructor.
	 * 
	 * @param orderType
	 *            the order type this behaviour is associated with
	 */
	public AlgoBehaviour(OrderType orderType) {
		this.orderType = orderType;
	}

	/**
	 * Returns a list of all order parameters for this behaviour.
	 * 
	 * @param model
	 *            the trade ticket model
	 * @return List of all order parameters.
	 */
	@Override
	public List<OrderParameter> getParameters(TradeTicketModel model) {
		load(model);
		return orderParams;
	}

	/** 
	 * Check if the buy details are valid.
	 * @param model the trade ticket model 
	 * @return true if details are valid 
	 */
	@Override
	public synchronized boolean isValidBuy(TradeTicketModel model) {
		return areAlgoFieldsSet(model);
	}

	/** 
	 * Check if the sell details are valid.
	 * @param model the trade ticket model 
	 * @return true if details are valid 
	 */
	@Override
	public synchronized boolean isValidSell(TradeTicketModel model) {
		return areAlgoFieldsSet(model);
	}

	/**
	 * Check if the algo fields are valid.
	 * @param model
	 *            the trade ticket model
	 * @return true if all algo are valid.
	 */
	protected synchronized boolean areAlgoFieldsSet(TradeTicketModel model) {
		// make sure non null algo field is set
		try {
			// A tag with no value is skipped and the tags after it are still checked.
			List<AlgoTag> algoTags = orderType.getAlgoTags(); 
			for (AlgoTag tag : algoTags) {

				AlgoValue algoValue = model.getAlgoValue(tag);

				if (algoValue == null)
					continue;

				// A VOLUME tag's value must be an Integer of at least 1; a value of another type
				// throws ClassCastException here, and a null value throws NullPointerException on
				// unboxing.
				if (tag.getType() == AlgoTag.Type.VOLUME
						&& ((Integer) algoValue.getValue()) < 1)
					return false;

				if (tag.getType() == AlgoTag.Type.PRICE
						&& algoValue.getValue() == null)
					return false;

				// Any other tag type fails validation only when its value holds null.
				if (algoValue.getValue() == null)
					return false;
			}

		} catch (AlgoException e) {
			// An AlgoException from the order type is logged and treated as valid, so the order is
			// not blocked.
			logger.error("Error validating Algo fields");
			e.printStackTrace();
			return true;
		}
		return true;
	}

	/** 
	 * Used to check if an order has been amended.
	 * @param oi the order info to check. 
	 * @param model the trade ticket model. 
	 * @return true if order was amended. 
	 */
	@Override
	public boolean checkIfAmended(OrderInfo oi, TradeTicketModel model) {
		return false;
	}

	/**
	 * Loads all order parameters if they havent already been loaded.
	 */
	private void load(TradeTicketModel model) {
		try {
			// Parameters are built once; later calls return the same list even if the model
			// changes.
			if (!isLoaded) {
				orderParams = new ArrayList<OrderParameter>();

				// A null tag list leaves an empty parameter list rather than failing.
				List<AlgoTag> tags = orderType.getAlgoTags();
				if (tags != null) {
					for (AlgoTag tag : tags) {
						orderParams.add(new AlgoOrderParameter(tag));
					}
				}
				isLoaded = true;
			}
		} catch (AlgoException e) {
			// On an AlgoException the list holds any tags added before the failure plus one
			// parameter carrying the exception, and loading is not retried.
			isLoaded = true;
			orderParams.add(new AlgoOrderParameter (e));
		}
	}
}
