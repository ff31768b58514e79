package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.tools.ticket.TradeTicketModel;

import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * Free text algo field.
 */
public class AlgoFreeText extends JTextField {
	/**
	 * Log4j logger Log4j.
	 */
	private static final Logger logger = Logger.getLogger(AlgoFreeText.class);

	/**
	 * Constructor for the free text algo.
	 * @param tag the algo tag.
	 * @param model the trade ticket model. 
	 */
	public AlgoFreeText(AlgoTag tag, TradeTicketModel model) {

	}
}
