/*
 * Handles mouse events on price labels in a JTTradeTicket. Hovering swaps a label's colours and
 * leaving clears them. Pressing copies the label's price into the matching price field of the
 * trade panel that holds the label and, for the main price fields, writes the parsed value into
 * the panel's model.
 */
package com.peltalor.tools.jtticket;

import com.peltalor.api.Exchange;
import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.comp.PriceLabel;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TradeFramePanelMouseListener extends MouseAdapter
{
    /**
     * Used to find the panel that holds a label and to read the ticket type.
     */
    JTTradeTicket tradeTicket;

    TradeFramePanelMouseListener(JTTradeTicket tradeTicket)
    {
        this.tradeTicket = tradeTicket;
    }

    public void mouseEntered(MouseEvent e)
    {
        Object src = e.getSource();
        if (src instanceof PriceLabel)
        {
            PriceLabel label = (PriceLabel) src;

            Color background = label.getBackground();
            // Swaps the colours to highlight the label, so black text on white becomes white text
            // on black.
            label.setBackground(label.getForeground());
            label.setForeground(background);
            label.repaint();
        }
    }

    public void mouseExited(MouseEvent e)
    {
        Object src = e.getSource();
        if (src instanceof PriceLabel)
        {
            PriceLabel label = (PriceLabel) src;
            // Clearing to null lets the label inherit its parent's colours again, instead of
            // swapping them back.
            label.setBackground(null);
            label.setForeground(null);
            label.repaint();
        }
    }

    public void mousePressed(MouseEvent e)
    {

        Object src = e.getSource();
        if (src instanceof PriceLabel)
        {
            PriceLabel label = (PriceLabel) src;
            Price detail = label.getPrice();

            // Prices with zero volume are ignored unless the ticket type is FX, which accepts them
            // anyway.
            if (detail != null && ((detail.getVolume() != 0) || (tradeTicket.ticketType == Exchange.ExchangeBehaviour.FX)))
            {
                JTTradePanel tp = tradeTicket.findTradePanel(label);
                String text = detail.toString();

                // Leg labels fill only their own leg field and return, so the main price fields
                // are left unchanged.
                if (src == tp.plFrontLegBidValue || src == tp.plFrontLegOfferValue)
                {
                    if (tp.tbFrontLegPrice != null && tp.tbFrontLegPrice.isEnabled())
                        tp.tbFrontLegPrice.setText(text);
                    return;
                }
                if (src == tp.plBackLegBidValue || src == tp.plBackLegOfferValue)
                {
                    if (tp.tbBackLegPrice != null && tp.tbBackLegPrice.isEnabled())
                        tp.tbBackLegPrice.setText(text);
                    return;
                }
                if (tp.tbPrice != null && tp.tbPrice.isEnabled())
                {
                    tp.setPrice(text);
                    // Parses the text back through the selected tradable's price format, so the
                    // model's slot 0 holds what the field actually shows. Slot 1 is filled the
                    // same way below; when both fields are enabled they receive the same text.
                    Price price = tp.getModel().getSelectedTradable().getPriceFormat().getPriceFor(tp.tbPrice.getText());
                    tp.getModel().setPrice(0, price);
                }
                if (tp.tbPrice2 != null && tp.tbPrice2.isEnabled())
                {
                    tp.setPrice2(text);
                    Price price = tp.getModel().getSelectedTradable().getPriceFormat().getPriceFor(tp.tbPrice2.getText());
                    tp.getModel().setPrice(1, price);
                }
            }
        }
    }
}
