/*
 * Builds the order-type-specific part of the trade ticket from the model's selected tradable and
 * order type. getOrderTypeSpecificComponent calls createComponent, which gets a ParamPanel from
 * getParamPanel and keeps the JComponent returned by its createControl, or a prompt label. The
 * result is then sized by whether the passed type is a FIX algo, and each price or lots spinner
 * inside it is registered with the model. Every panel except the FIX algo one is built once and
 * reused.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderType;
import com.peltalor.generalgui.ui.comp.PriceSpinnerWithBigButtons;
import com.peltalor.tools.ticket.algo.AlgoParamPanel;
import com.peltalor.tools.ticket.algo.FixAlgoPanel;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Building components (i.e. spinners etc.) based on order type
 */
public class OrderTypeSpecificComponentlProvider
{

	static final int SPINNER_WIDTH = 90;
	static final int WIDE_SPINNER_WIDTH = 200;
	TradeTicketModel model;
	private static final boolean IS_4K_DISPALY = ScreenAdapter.is4kDispaly();

	JComponent orderTypeSpecificComponent;

	/**
	 * Both sizes are fixed once, when the class loads, from the 4K check; on a 4K screen a FIX
	 * algo type gets 795x135 instead of 435x135.
	 */
	private static final Dimension ALGO_ORDER_TYPE_SIZE = IS_4K_DISPALY ? new Dimension(795, 135):new Dimension(435, 135);
	private static final Dimension NON_ALGO_ORDER_TYPE_SIZE = IS_4K_DISPALY ? new Dimension(710, 100):new Dimension(350, 100);

	private NormalParamPanel normalParamPanel;
	private AlgoParamPanel algoParamPanel;
	private IcebergPanel icebergPanel;
	private ParamPanel prismPanel;
	private ParamPanel prismIcebergPanel;
	private WholesalePanel ws;
	private ParamPanel protectionPanel;

	OrderTypeSpecificComponentlProvider(TradeTicketModel model)
	{
		// The wholesale and iceberg panels are not built here but on first use in getParamPanel,
		// because their constructors need the model.
		normalParamPanel = new NormalParamPanel();
		algoParamPanel = new AlgoParamPanel();
		prismPanel = new PrismPanel(207); 
		prismIcebergPanel = new PrismPanel(208); 
		protectionPanel = new ProtectionPanel();
		this.model = model;
	}

	protected void createComponent()
	{
		if (model.getSelectedTradable() == null)
		{
			orderTypeSpecificComponent = new JLabel(TicketUtil.SELECT_INSTRUMENT);
		}
		else
		{
			ParamPanel p = getParamPanel(model.getOrderType());
			if (p != null)
			{
				JComponent comp = p.createControl(model.getOrderType(), model);
				// A null control leaves the component from the previous call in place.
				if (comp != null)
				{
					orderTypeSpecificComponent = comp;
				}
			}
			else
			{
				orderTypeSpecificComponent = new JLabel(TicketUtil.SELECT_TYPE);
			}
		}
	}

	private ParamPanel getParamPanel(OrderType oType)
	{
		if (oType == null)
		{
			return null;
		}
		else if (oType.getOrderTypeId() == 134){
			return protectionPanel;
		}
		else  if (oType.getOrderTypeId() == 207)
		{
			return prismPanel;
		}
		else  if (oType.getOrderTypeId() == 208)
		{
			return prismIcebergPanel;
		}
		else  if (oType.isWholeSale())
		{
			if (ws == null)
			{
				ws = new WholesalePanel(model);
			}

			return ws;
		}
		else if (oType.getTicketTypeId() == 2)
		{
			if (icebergPanel == null)
			{
				icebergPanel = new IcebergPanel(this.model);
			}
			return icebergPanel;
		}
		else if (OrderType.isFixAlgo(oType.getOrderTypeId()))
		{
			// Unlike the other branches, this one builds a new FixAlgoPanel on every call.
			return new FixAlgoPanel();
		}
		else if (oType.isAlgo())
		{
			return algoParamPanel;
		}
		else
		{
			return normalParamPanel;
		}
	}

	public JComponent getOrderTypeSpecificComponent(OrderType orderType)
	{
		createComponent();
		int height = 100;
		if (orderType != null && orderType.isAlgo())
		{
			height = 135;
		}
		// Only FIX algo types get the algo size; any other type, including a non-FIX algo or null,
		// gets the non-algo size.
		if (orderType!=null && OrderType.isFixAlgo(orderType.getOrderTypeId())){
			orderTypeSpecificComponent.setPreferredSize(ALGO_ORDER_TYPE_SIZE);
		}
		else
		{
			orderTypeSpecificComponent.setPreferredSize(NON_ALGO_ORDER_TYPE_SIZE);
		}
		setFocussableComponents(orderTypeSpecificComponent);
		return orderTypeSpecificComponent;
	}


	private void setFocussableComponents(JComponent component)
	{
		if (component != null)
		{
			// Walks the tree depth first and hands each price or lots spinner to the model. It
			// descends only into children that are not spinners.
			for (Component child: component.getComponents())
			{
				if (child instanceof TicketPriceSpinner)
				{
					model.setFocussableSpinner((TicketPriceSpinner)child);	
				}
				else if (child instanceof TicketLotsSpinner)
				{
					model.setFocussableSpinner((TicketLotsSpinner)child);
				}
				else if (child instanceof Container && child instanceof JComponent)
				{
					setFocussableComponents((JComponent)child);
				}
			}
		}
	}

	public void stopEditing()
	{
		if (normalParamPanel != null)
		{
			normalParamPanel.stopEditing();
		}
		// The focused component is checked for an enclosing PriceSpinnerWithBigButtons, and commit
		// is called on that spinner if one is found.
		Component c = FocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		Container ancestorOfClass = SwingUtilities.getAncestorOfClass(PriceSpinnerWithBigButtons.class, c);
		if (ancestorOfClass != null)
		{
			((PriceSpinnerWithBigButtons) ancestorOfClass).commit();
		}
	}
}
