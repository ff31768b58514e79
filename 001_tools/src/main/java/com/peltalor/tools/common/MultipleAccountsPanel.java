/*
 * Swing panel with four account-selection rows. Each row has its own order handler and two labels
 * showing total margin and order margin, computed through MarginUtils from the shared trade-ticket
 * handler. The account captions sit in a separate labelPanel, which is why addTo and setVisible
 * handle both panels together. When a row's handler reports a selectedAccount change, the panel
 * recomputes that row, copies the account into the ticket handler at the same index and mirrors it
 * into the opposite panel if one is set. A selectedAccount change on the ticket handler flows back
 * into row 0 only. calculateMarginValues uses the side and order set through setBuySell and
 * setOrder: a null side counts as a sell and a null order as a new order.
 */
package com.peltalor.tools.common;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPositionListener;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.EventListener;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MultipleAccountsPanel extends JPanel implements PropertyChangeListener
{

	/**
	 * Width of each margin value label, counted in characters of 'X'.
	 */
	private static final int LABEL_SIZE = 6;
	private static final String EMPTY_STRING = " ";
	private static final Session session = SessionContext.getSessionContext().getSession();
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final int ACCOUNTS_COUNT = 4;

	private static final String ACCOUNT_LABEL_TEXT = bundle.getString("TradeTicketAccount");
	private static final String ACCOUNT_SELECTION = bundle.getString("AccountSelection");
	private static final String LABEL_TOTAL_MARGIN = " " + bundle.getString("TradeTicketTotalMargin");
	private static final String LABEL_MARGIN = " " + bundle.getString("TradeTicketMargin");

	/**
	 * Parallel arrays indexed by row: the widget, handler and labels at the same index belong to
	 * one row.
	 */
	private AccountSelectionWidget[] arrAccounts = new AccountSelectionWidget[ACCOUNTS_COUNT];
	private OrderHandler[] arrOrderHandlers = new OrderHandler[ACCOUNTS_COUNT];
	private Dimension acctSelectionSize;
	private final JPanel labelPanel = new JPanel(new GridBagLayout());
	private JLabel[] arrTotalMarginValues = new JLabel[ACCOUNTS_COUNT];
	private JLabel[] arrMarginValues = new JLabel[ACCOUNTS_COUNT];
	/**
	 * Other panel that receives each account selected in this panel's rows, at the same index.
	 */
	private MultipleAccountsPanel oppositeMultipleAcctPanel;
	private OrderHandler tradeTicketModel;
	private BuySell buySell;
	private Order order;

	public MultipleAccountsPanel(OrderHandler tradeTicketModel, Dimension preferredSize)
	{
		setLayout(new GridBagLayout());
		this.tradeTicketModel = tradeTicketModel;
		acctSelectionSize = preferredSize;
		init();
	}

	private void init()
	{
		GridBagConstraints constraints = new GridBagConstraints();
		// Only the first widget gets a null name for its empty selection; every later one gets a
		// single space.
		String nameOfNullSelection = null;

		for (int i = 0; i < arrAccounts.length; i++)
		{
			DefaultOrderHandler defOrderHandler = new DefaultOrderHandler();
			arrOrderHandlers[i] = defOrderHandler;
			arrAccounts[i] = new AccountSelectionWidget(ACCOUNT_SELECTION, nameOfNullSelection, defOrderHandler, false, i);
			nameOfNullSelection = EMPTY_STRING;
			arrAccounts[i].setPreferredSize(acctSelectionSize);

			// ||$$$name$$$||
			constraints.gridx = 0;
			// gridy starts at RELATIVE (-1), so the first increment puts row 0 at 0, and each pass
			// of the loop adds one row.
			constraints.gridy++;
			constraints.fill = GridBagConstraints.BOTH;
			// The caption goes into labelPanel, not this panel, and takes the widget's height so
			// the rows of the two panels line up; rows are numbered from 1.
			JLabel acctLabel = new JLabel(MessageFormat.format(ACCOUNT_LABEL_TEXT, (i + 1)));
			Dimension dim = acctLabel.getPreferredSize();
			acctLabel.setPreferredSize(new Dimension((int) dim.getWidth(), (int) acctSelectionSize.getHeight()));
			labelPanel.add(acctLabel, constraints);
			// ||####name combo###||
			constraints.gridx++;
			add(arrAccounts[i], constraints);
			// || totalMarginOfName || ##0.0##||
			constraints.gridx++;
			add(new JLabel(LABEL_TOTAL_MARGIN), constraints);
			constraints.gridx++;
			arrTotalMarginValues[i] = new JLabel();
			MarginUtils.setLabelPrefSize(this, LABEL_SIZE, arrTotalMarginValues[i]);
			add(arrTotalMarginValues[i], constraints);
			// ||margin of name  || ##0.0##||
			constraints.gridx++;
			add(new JLabel(LABEL_MARGIN), constraints);
			constraints.gridx++;
			arrMarginValues[i] = new JLabel();
			MarginUtils.setLabelPrefSize(this, LABEL_SIZE, arrMarginValues[i]);
			add(arrMarginValues[i], constraints);
		}

		// Goes through the override below, so the panel listens to the four row handlers rather
		// than to itself.
		addPropertyChangeListener(this);
		// Rows 1 to 3 start with no account, while row 0 is left to follow the ticket handler.
		setDefaultAccounts();
		handleTicketModelAccountChange();
	}

	public void setOppositeMultipleAcctPanel(MultipleAccountsPanel accountPanel)
	{
		oppositeMultipleAcctPanel = accountPanel;
	}
	
	/**
	 * Registers the listener on each row handler instead of on the component itself.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		for (OrderHandler orderHandler : arrOrderHandlers)
			orderHandler.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		for (OrderHandler orderHandler : arrOrderHandlers)
		{
			orderHandler.removePropertyChangeListener(listener);
			// Removing any listener also detaches this panel from every row handler.
			orderHandler.removePropertyChangeListener(this);
		}
	}

	public void setDefaultAccounts()
	{
		for (int i = 1; i < arrAccounts.length; i++)
			arrAccounts[i].setAccount(null);
	}

	public void addTo(JPanel parentPanel)
	{
		parentPanel.add(labelPanel);
		parentPanel.add(this);
	}

	public void setBuySell(BuySell buySell)
	{
		this.buySell = buySell;
	}

	public void setOrder(Order order)
	{
		this.order = order;
	}

	public synchronized void calculateMarginValues()
	{
		for (int j = 0; j < arrAccounts.length; j++)
			calculateAccountMargin(j);
	}

	/**
	 * Clears both labels first, so a row without a tradable or an account shows blank.
	 */
	private void calculateAccountMargin(int index)
	{
		TraderAccount traderAccount = arrAccounts[index].getAccount();
		
		updateLabels(index, new String[]{"", ""});
		Tradable tradable = tradeTicketModel.getSelectedTradable();

		if ((tradable != null) && traderAccount != null)
		{
			String price = MarginUtils.getPriceForMarginCalculation(tradeTicketModel);
			// Lots scale with how many rows up to and including this one hold the same account, so
			// that account's margin accumulates row by row.
			int lots = getCommonAccountCount(index, traderAccount) * tradeTicketModel.getLots();

			String[] arrStringMarginValues = MarginUtils.calculateMarginValues(tradable, traderAccount, order, buySell,
					price, lots);

			updateLabels(index, arrStringMarginValues);
		}
	}

	/**
	 * Counts, by identity, the earlier rows holding this same account object, plus one for this
	 * row. With account A in rows 0 and 2, row 0 gets 1 and row 2 gets 2.
	 */
	private int getCommonAccountCount(int index, TraderAccount traderAccount)
	{
		int commonAcctCount = 1;
		// parse account which previous to current
		for (int i = 0; i < index; i++)
		{
			AccountSelectionWidget acctSelection = arrAccounts[i];

			if (acctSelection.getAccount() == traderAccount)
				commonAcctCount++;
		}
		return commonAcctCount;
	}

	private void updateLabels(int index, String[] arrValues)
	{
		arrTotalMarginValues[index].setText(arrValues[0]);
		arrMarginValues[index].setText(arrValues[1]);
	}

	/**
	 * Reacts only to selectedAccount from a row handler. The row is recomputed before the ticket
	 * handler and the opposite panel are updated.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		String propName = evt.getPropertyName();

		if (propName.equals("selectedAccount"))
		{
			int index = getOrderHandlerIndex(evt.getSource());
			calculateAccountMargin(index);
			TraderAccount traderAccount = arrOrderHandlers[index].getSelectedAccount(index);
			tradeTicketModel.setSelectedAccount(index, traderAccount);
			
			if (null != oppositeMultipleAcctPanel)
				oppositeMultipleAcctPanel.setAccount(index, traderAccount);
		}
	}

	/**
	 * Returns 0 when the source is none of the row handlers, so such an event is handled as row 0.
	 */
	private int getOrderHandlerIndex(Object sourceHandler)
	{
		for (int i = 0; i < arrOrderHandlers.length; i++)
		{
			if (sourceHandler == arrOrderHandlers[i])
				return i;
		}
		return 0;
	}

	/**
	 * Only row 0 tracks the ticket handler's selected account, and the property name is compared
	 * here ignoring case.
	 */
	private void handleTicketModelAccountChange()
	{
		tradeTicketModel.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				String propName = evt.getPropertyName();

				if (propName.equalsIgnoreCase("selectedAccount"))
					arrOrderHandlers[0].setSelectedAccount(tradeTicketModel.getSelectedAccount());
			}
		});
	}

	@Override
	public void setVisible(boolean aFlag)
	{
		// labelPanel is a sibling in the parent, not a child of this panel, so it must be hidden
		// and shown explicitly.
		labelPanel.setVisible(aFlag);
		super.setVisible(aFlag);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Enabling and disabling is applied to each account widget.
		for (AccountSelectionWidget acctSelection : arrAccounts)
			acctSelection.setEnabled(enabled);
	}

	public void setAccount(int index, TraderAccount traderAccount)
	{
		// Indexes at or beyond the row count are ignored.
		if (index < arrAccounts.length)
			arrAccounts[index].setAccount(traderAccount);
	}

	public TraderAccount getAccount(int index)
	{
		return index < arrAccounts.length ? arrAccounts[index].getAccount() : null;
	}

	public void addTabbableComponents(TreeMap<Integer, Component> mapTabOrder, int tabOrder, int accountCompIndex)
	{
		if (accountCompIndex < arrAccounts.length)
			mapTabOrder.put(tabOrder, arrAccounts[accountCompIndex].getFocusComponent());
	}

	/**
	 * Each row's account is registered with the currently selected tradable; a row without an
	 * account registers on the tradable only.
	 */
	public void addPositionListener(TraderPositionListener listener)
	{
		for (AccountSelectionWidget acctSelection : arrAccounts)
		{
			Tradable tradable = tradeTicketModel.getSelectedTradable();
			MarginUtils.addPositionListener(tradable, listener, acctSelection.getAccount());
		}
	}

	public void removePositionListener(EventListener listener)
	{
		for (AccountSelectionWidget acctSelection : arrAccounts)
		{
			Tradable tradable = tradeTicketModel.getSelectedTradable();
			MarginUtils.removePositionListener(acctSelection.getAccount(), tradable, listener);
		}
	}

	/**
	 * Stores each row's account under the keys account1 to account4 using its toString, or an
	 * empty string when there is none. loadContent reads the same keys and resolves them through
	 * the session's reference data.
	 */
	public void saveContent(Preferences node)
	{
		for (int i = 0; i < arrAccounts.length; i++)
		{
			TraderAccount account = arrAccounts[i].getAccount();
			node.put("account" + (i + 1), account != null ? account.toString() : "");
		}
	}

	public void loadContent(Preferences node)
	{
		for (int i = 0; i < arrAccounts.length; i++)
		{
			String account = node.get("account" + (i + 1), null);
			TraderAccount traderAccount = session.getRefDataManager().getTraderAccount(account);
			arrAccounts[i].setAccount(traderAccount);
		}
	}

	/**
	 * Copies accounts row by row from another panel; both panels have four rows.
	 */
	public void setAccounts(MultipleAccountsPanel otherPanel)
	{
		for (int i = 0; i < arrAccounts.length; i++)
			arrAccounts[i].setAccount(otherPanel.arrAccounts[i].getAccount());
	}

	public int getAccountsCount()
	{
		return ACCOUNTS_COUNT;
	}
}
