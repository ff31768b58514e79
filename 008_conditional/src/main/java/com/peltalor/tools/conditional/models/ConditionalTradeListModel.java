/*
 * A list model whose addElement does nothing, so appends through it leave the list unchanged;
 * inherited methods such as add and insertElementAt still insert.
 */
package com.peltalor.tools.conditional.models;

import javax.swing.DefaultListModel;

import org.apache.log4j.Logger;

public class ConditionalTradeListModel extends DefaultListModel {
	public static final String COPYRIGHT = "Copyright (c) Acme Trading Co 2000-2005";
	private static Logger logger = Logger.getLogger(ConditionalTradeListModel.class);

    // elements are deliberately not added to this model
    public void addElement(Object obj) {
    }
}
