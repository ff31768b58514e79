/*
 * Base class for one side's queue view, with the header on top and a main panel supplied by the
 * subclass in the centre. setTradable moves a property listener for "AtBestBid" or "AtBestOffer"
 * from the old tradable to the new one, hands the tradable to the header and repopulates. Each
 * property change calls populate, which fetches that side's order list and passes it to the
 * subclass's populate(List).
 */
package com.peltalor.tools.atbest;

import com.peltalor.api.AtBest;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

abstract class AtBestPanel extends JPanel implements Disposable
{
	protected int priceType;
	private AtBestHeader header;
	private Tradable tradable;
	private final AtBestListener atBestListener = new AtBestListener();

	
	/**
	 * The abstract create methods run here, before the subclass's own field initializers, so they
	 * must not rely on subclass fields.
	 */
	AtBestPanel(int priceType)
	{
		this.priceType = priceType;
		header = createAtBestHeader(priceType);
		buildGUI();
	}

	abstract protected JComponent createMainPanel(int priceType);
	abstract protected JPanel createQueuePanel(int priceType);
	abstract protected AtBestHeader createAtBestHeader(int priceType);
	abstract protected boolean isArrowsRequired();
	abstract protected void populate(List<AtBest> orders);
	
	private void buildGUI()
	{
		this.setLayout(new BorderLayout());
		JComponent mainPanel = createMainPanel(priceType);
		add(mainPanel, BorderLayout.CENTER);
		header.setOpaque(true);
		add(header, BorderLayout.NORTH);
		setMinimumSize(new Dimension(50, 0));
	}
	
	private Color getBorderColor(int priceType)
	{
		return priceType == 0 ? GUIColors.GLOBAL_BUY_BG : GUIColors.GLOBAL_SELL_BG;
	}
	
	/**
	 * With no tradable the subclass is not called, so its current contents stay; only revalidate
	 * runs.
	 */
	private void populate()
    {
        if (tradable != null)
        {
            // price type 0 is the bid side
            List<AtBest> orderVolumes = priceType == 0 ? tradable.getAtBestBids() : tradable.getAtBestOffers();
            populate(orderVolumes);
        }
        revalidate();
    }
	
	public void setTradable(Tradable t)
	{
	    // The same side-specific property name must be used to remove and to add the listener, or
	    // the old registration would remain.
	    String property = priceType == 0 ? "AtBestBid" : "AtBestOffer";
		if (tradable != null)
			tradable.removePropertyChangeListener(property, atBestListener);
		tradable = t;
		if (tradable != null)
			tradable.addPropertyChangeListener(property, atBestListener);
		header.setTradable(t);
		populate();
		revalidate();
	}
	
	public void dispose()
	{
		setTradable(null);
	}
	
	private class AtBestListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            populate();
        }

    }

}
