/*
 * Lays out a vertical split pane with a last-price table for the model's tradable on top and a
 * ReflectorStopStatusPanel for the same model below; dispose passes disposal to both children and
 * then removes the split pane.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.LastPriceTable;
import com.peltalor.swingext.ExtendedSplitPane;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EtchedBorder;

/**
 * Panel with the last prices table above the stop order status panel
 */
public class RflrLastPricePanel extends JPanel implements Disposable {
	private ExtendedSplitPane splitPane;

	private LastPriceTable lastPriceTable;
	
	private ReflectorStopStatusPanel stopStatusPanel; 
	
    private RflrModel model;

	public RflrLastPricePanel(RflrModel model) {
		this.model = model;
		showGUI();
	}

	private void showGUI() {
		setLayout(new BorderLayout());
		Tradable tradable = model.getTradable();
		
		splitPane = new ExtendedSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setOneTouchExpandable(true);
		// This weight is replaced by the 0.5 set after the bottom component is added, so extra
		// height ends up shared evenly between the two halves.
		splitPane.setResizeWeight(1.0);
		
		//Add last prices table
		lastPriceTable = new LastPriceTable(20);
		lastPriceTable.setTradable(tradable);
		splitPane.setTopComponent(new JScrollPane(lastPriceTable));
		
		stopStatusPanel = new ReflectorStopStatusPanel(model);
		stopStatusPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		splitPane.setBottomComponent(stopStatusPanel);
		splitPane.setResizeWeight(0.5);
		
		add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Each part is checked for null before it is disposed or removed.
	 */
	public void dispose() {
		if (stopStatusPanel != null) 
			stopStatusPanel.dispose();
		if (lastPriceTable != null)
			lastPriceTable.dispose();
		if(splitPane != null)
			remove(splitPane);
	}
}
