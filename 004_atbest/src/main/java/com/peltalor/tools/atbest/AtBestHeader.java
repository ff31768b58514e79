/*
 * Shows one price of a tradable, chosen by priceType (bid, offer or last traded), as a bordered
 * header with a side caption, a price label and a volume label. setTradable moves this header's
 * price listener from the old tradable to the new one and redraws at once. Each later priceChange
 * re-reads the price through update, which fills in the price, volume and colors, or blanks both
 * labels when there is no tradable or no price. dispose detaches by passing null to setTradable.
 */
package com.peltalor.tools.atbest;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.rendering.PriceColorRuleHelper;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

class AtBestHeader extends JPanel implements PriceListener, Disposable
{
	/**
	 * Side code passed to tradable.getPrice and getPriceTypeText: 0 bid, 1 offer, 5 last traded;
	 * any other code is captioned "Price".
	 */
	private int priceType;
	private Tradable tradable;
	private PriceLabel priceLbl = new PriceLabel();
    private JLabel volumeLbl = new JLabel();

    private PriceColorRuleHelper colorHelper = new PriceColorRuleHelper();
    /**
     * One row of two cells or two rows of one cell, each with 2 px gaps; the constructor applies
     * one of them last, replacing the centre panel's initial grid.
     */
    private final GridLayout HORIZONTAL_PRICE_VOLUME_LAYOUT=new GridLayout(1, 2, 2, 2);
    private final GridLayout VERTICAL_PRICE_VOLUME_LAYOUT=new GridLayout(2, 1, 2, 2);
    private static final ResourceBundle ui_bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	AtBestHeader(int priceType, boolean horizontal)
	{
		this.setOpaque(true);
		this.priceType = priceType;
		this.setBackground(Color.GRAY);
		this.setForeground(Color.WHITE);
		this.setLayout(new BorderLayout());
		setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		JPanel centerPanel = new JPanel(new GridLayout(1, 2, 2, 2));
				
		priceLbl.setHorizontalAlignment(SwingConstants.CENTER);
		volumeLbl.setHorizontalAlignment(SwingConstants.CENTER);
		
		// price type 0 is the bid side
		if (horizontal && priceType == 0)
		{
			centerPanel.add(volumeLbl);
			centerPanel.add(priceLbl);
		}
		else
		{
			centerPanel.add(priceLbl);
			centerPanel.add(volumeLbl);
		}
		centerPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		centerPanel.setOpaque(false);
		// Opaque, so the backgrounds set in update are painted.
		volumeLbl.setOpaque(true);
		priceLbl.setOpaque(true);
		volumeLbl.setPreferredSize(new Dimension(80, 25));
		priceLbl.setPreferredSize(new Dimension(80, 25));
		JLabel jLabel = new JLabel(getPriceTypeText(priceType));
		jLabel.setForeground(Color.WHITE);
		
		if (horizontal && priceType == 0)
		{
			add(centerPanel, BorderLayout.EAST);
			add(jLabel, BorderLayout.WEST);
		}
		else if (horizontal)
		{
			add(centerPanel, BorderLayout.WEST);
			add(jLabel, BorderLayout.EAST);
		}
		else
		{
			add(jLabel, BorderLayout.NORTH);
			add(centerPanel, BorderLayout.CENTER);
		}
		if (horizontal)
			centerPanel.setLayout(HORIZONTAL_PRICE_VOLUME_LAYOUT);
		else
			centerPanel.setLayout(VERTICAL_PRICE_VOLUME_LAYOUT);
	}

    /**
     * Captions come from the ui_resources bundle; ResourceBundle.getString throws
     * MissingResourceException if a key is absent.
     */
    private String getPriceTypeText(int priceType)
    {
        switch (priceType)
		{
			case 0: // bid
				return ui_bundle.getString("BidLabelText");
			case 1: // offer
				return ui_bundle.getString("OfferLabelText");
			case 5: // last traded
				return ui_bundle.getString("LastLabelText");
			default:
				return "Price";
		}
    }

	/**
	 * The event's contents are ignored; update re-reads the current price from the tradable.
	 */
	public void priceChange(PriceEvent evt)
	{
		update();
	}
	
	private void update()
	{
		if (tradable != null)
		{
			// overridePriceColors fills this array; index 0 becomes the price foreground and index
			// 1 its background.
			Color[] colors = new Color[2];
			Price p = tradable.getPrice(priceType, false);
			if (p != null)
			{
				colorHelper.overridePriceColors(p, tradable, colors);
				priceLbl.setPrice(p, tradable.getTicksPerPoint());
				priceLbl.setBackground(colors[1]);
				priceLbl.setForeground(colors[0]);
				volumeLbl.setText(""+p.getVolume());
				// Returning here keeps the filled labels; every other path falls through and
				// blanks both.
				return;
			}
		}
		priceLbl.setText("");
		volumeLbl.setText("");
	}
		
	public void dispose()
	{
		setTradable(null);
	}
	
	public void setTradable(Tradable t)
	{
		// Unregistering first stops the old tradable from driving this header; null is accepted
		// and just leaves the labels blank.
		if (tradable != null)
			tradable.removePriceListener(this);
		tradable = t;
		if (tradable != null)
			tradable.addPriceListener(this);
		update();
	}
}
