/*
 * Builds the coloured header strip of a trade ticket, which holds the exchange, commodity and
 * tradable labels, the order type, account and order route selectors, close and pin buttons, and
 * optional LME prompt or Prism detail buttons. A single PropertyChangeListener listens both to the
 * TradeTicketModel and to the order type widget, and reruns the label, center panel and visibility
 * updates when the selected tradable, ticket mode, order type or selected orders change. The
 * background is chosen from the ticket mode and from whether the window is active, and each paint
 * is cached on first use. Pinning and unpinning move the enclosing TradeTicket between its dock
 * area and an undecorated floating PatsDialog; a non-null dialog means floating, and its position
 * is saved and restored through Preferences. The constructor must run init before buildGUI,
 * because buildGUI lays out the widgets that init creates.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.BuySell;
import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.AbstractWidget;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.OrderRouteSelectionWidget;
import com.peltalor.generalgui.ui.comp.OrderTypeSelectionWidget;
import com.peltalor.generalgui.ui.comp.lme.PromptSelectorPopup;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.DesktopUtils;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.PatsDialog;
import com.peltalor.swingext.layoutmanagers.InverseBorderLayout;
import com.peltalor.util.Disposable;
import com.peltalor.util.FontAdjustingLabel;
import com.peltalor.util.Message;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.font.FontManager;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * A non-opaque panel that fills its own background in paintComponent; dispose closes the floating
 * dialog and the prompt popup, and saveState/loadState keep the floating dialog's position.
 */
public class TradeTicketHeader extends JPanel implements Disposable, PreferenceConfigurable {
    private static final long serialVersionUID = 5350421848251544560L;
    /**
     * Ending colours of the buy and sell gradients and flat fills for inactive windows;
     * GUIColors.isBuySellReversed swaps which pair is used for buy and which for sell.
     */
    private static final Color ACTIVE_BLUE = new Color(125, 125, 255);
    private static final Color INACTIVE_BLUE = new Color(225, 225, 255);
    private static final Color ACTIVE_RED = Color.RED;
    private static final Color INACTIVE_RED = new Color(210, 200, 200);
    private static final Font DEFUALT_FONT = FontManager.getDefaultFont();
    /**
     * Italic font for the tradable label: on a 4k display the default size plus 5, otherwise
     * double the default, so a 12 point default gives 17 or 24.
     */
    private static Font TRADABLE_FONT = ScreenAdapter.is4kDispaly() ?
    		DEFUALT_FONT.deriveFont(Font.ITALIC, DEFUALT_FONT.getSize() + 5) 
    		: DEFUALT_FONT.deriveFont(Font.ITALIC, DEFUALT_FONT.getSize() * 2);
    
    /**
     * Bold default font, used for the exchange and commodity labels.
     */
    static Font SMALL_FONT = DEFUALT_FONT.deriveFont(Font.BOLD);
    private TradeTicketModel model;
    private OrderTypeSelectionWidget orderTypeSelection;
    private AccountSelectionWidget accountSelection;
    private OrderRouteSelectionWidget orderRouteSelection;
    private OrderInfoPanel orderInfoPanel;
    private JPanel centerPanel;
    private JLabel exchangeLabel = new JLabel();
    private JLabel commodityLabel = new JLabel();
    /**
     * Its preferred width is capped at 225 by setTradableLabelSize.
     */
    private FontAdjustingLabel tradableLabel = new FontAdjustingLabel("", null, Label.LEFT);
    /**
     * Created in buildGUI; the pin button stays hidden until setDock shows it and hides close.
     */
    JButton close;
    JButton pinUnPinButton;
    /**
     * Created by the prompt button's listener and replaced whenever the selected tradable differs
     * from the one it was built for.
     */
    private PromptSelectorPopup promptSelector;
    private JToggleButton prismPopupButton;
    private JToggleButton promptSelectorButton;
    private JPanel exchangeSpecialPanel = new JPanel();
    /**
     * At most one details window exists; killPrismPopupDetails disposes it and sets this back to
     * null.
     */
    private PrismPopupDetails prismPopupDetails;

    // pinning
    private PinAction pinAction;
    
    /**
     * Cleared by undock, while dockArea below is kept and is still used by pin, unpin and the
     * prompt selection fallback.
     */
    private DockAreaOwner dockAreaOwner = null;
    /**
     * Lazily built paints. An active gradient takes the component height at its first paint and is
     * kept after that.
     */
    private Paint tradeBackground;
    private Paint tradeBackgroundInactive;
    private Paint amendBackground;
    private Paint amendBackgroundInactive;
    private Paint buyBackground;
    private Paint buyBackgroundInactive;
    private Paint sellBackground;
    private Paint sellBackgroundInactive;
    private boolean isDocked = false;
    /**
     * Non-null only while the ticket floats unpinned; isPinned, saveState and PinAction.adjust all
     * read that state from this field.
     */
    private PatsDialog dialog;
    private DockAreaOwner dockArea;
	
	/**
	 * Refreshes the order route selection.
	 */
	public void updateOrderSelectionModel() {
       // The amend flag is set before updateModel so the route list is rebuilt for the current
       // mode; revalidate lets the layout take in any size change.
       if (orderRouteSelection != null) {
    	   orderRouteSelection.setIsAmend(model.getTicketMode() == OrderHandler.TicketMode.AMEND);
           orderRouteSelection.updateModel();
           revalidate();
       }						
	}
    /**
     * Registered on the order type widget and on the model. Widget events are copied into the
     * model first; when the types already match it returns, which ends the loop in which a model
     * orderType event sets the widget and the widget fires back here.
     */
    public PropertyChangeListener ticketModelListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent propertyChangeEvent) {        
                   	
        	if (propertyChangeEvent.getSource() == orderTypeSelection) {
        		if (model.getOrderType() == orderTypeSelection.getOrderType()) {
        			return;
        		}
        		else {
        			// Warnings are posted before the model changes, but they never stop the
        			// change.
        			checkOrderTypeSpecificWarnings(orderTypeSelection.getOrderType());
        			model.setOrderType(orderTypeSelection.getOrderType());
        		}
        	}
            // Both widget and model events reach this dispatch on the property name.
            String name = propertyChangeEvent.getPropertyName();
            if (name.equals("selectedTradable")) {
                updateLabelsWithTradable();
                setTradableLabelSize();
            } else if (name.equals("ticketMode")) {
            	// Header fields are shown again when the mode leaves amend; on entering amend
            	// their visibility is left as it was.
            	if (model.getTicketMode() != OrderHandler.TicketMode.AMEND) {
                    hideStuff(false);
            	}
                // The center panel switches between the order info panel and the order type
                // selector, and the close button is recomputed for the new mode.
                populateCenterPanel();
                updateCloseButtonVisibility();
            } else if (name.equals("orderType")) {
            	
                // Pushes the model's type back into the widget; the equality check above stops the
                // resulting widget event from looping.
                orderTypeSelection.setOrderType(model.getOrderType());
            } else if (name.equals("selectedOrders")) {
                // With a selected order, the header fields are shown and the account widget's
                // enabled state is recomputed from that order.
                if (model.getOrder() != null) {
                    hideStuff(false);

                    updateAccountWidgetState();
                }
            } else if ("DeactivatedSelectedOrders".equals(name)) {
                // All three selector popups are closed when the selected orders are deactivated.
                accountSelection.setPopupVisible(null, null, false);
                orderTypeSelection.setPopupVisible(null, null, false);
                orderRouteSelection.setPopupVisible(null, null, false);
            }
        }
    };

	/**
	 * Only posts user messages, one for illiquid management and one for a strategy containing
	 * BestX, when the given order type id is chosen while a PrismStrategy is selected; a null type
	 * or another selection posts nothing.
	 */
	private void checkOrderTypeSpecificWarnings(OrderType orderType) {
		
    	// warnings for iceberg orders on Prism strategies
    	if (model.getSelectedTradable() instanceof PrismStrategy && 
    			orderType != null && orderType.getOrderTypeId() == 208) {
    		
    		PrismStrategy strategy = (PrismStrategy)model.getSelectedTradable();
    		
    		if (strategy.getIlliquidManagement()) {
    			MessagePoster.userMessage("Volume Tracker not used for Prism Icebergs", Message.MessageSeverity.INFO, this);
    		}
    		if (PrismIcebergOrderBehaviour.containsBestX(strategy)) {
    			MessagePoster.userMessage("Icebergs are not supported for Prisms including BestX", Message.MessageSeverity.WARN, this);
    		}
    		
    	}
    	
	}
	private void updateCloseButtonVisibility() {
		// The close button is hidden for embedded tickets and in broker intervention mode, and
		// shown in every other case.
		close.setVisible(model.getTicketContext() != TradeTicketModel.TicketContextMode.EMBEDDED 
				&& model.getTicketMode() != OrderHandler.TicketMode.BROKER_INTERVENTION);		
	}
	
	/**
	 * true hides and false shows the header fields; the calls shown here all pass false.
	 */
	private void hideStuff(boolean cutout) {
            exchangeLabel.setVisible(!cutout);
            commodityLabel.setVisible(!cutout);
            tradableLabel.setVisible(!cutout);
            accountSelection.setVisible(!cutout);
            orderRouteSelection.setVisible(!cutout);
	}
	/**
	 * Set by setDock and cleared by undock; independent of whether the floating dialog exists.
	 */
	public boolean isDocked() {
		return isDocked;
	}
	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
		// The Prism details window is not closed here; the ancestor listener closes it when the
		// header is removed.
		if (dialog != null) {
			dialog.dispose();
		}
		if (promptSelector != null) {
			promptSelector.hide();
		}
		if (promptSelectorButton != null) {
			promptSelectorButton.setSelected(false);
		}
	}
	
	/**
     * {@inheritDoc}
     */
    public void saveState(Preferences node) throws BackingStoreException {
        // Stores the floating dialog's position. When the ticket is pinned the keys are removed,
        // so loadState won't float it on the next start.
        if (dialog != null) {
        	Point pos = dialog.getLocation();
        	
        	node.putInt("dialogx", pos.x);
        	node.putInt("dialogy", pos.y);
        }
        else {
        	node.remove("dialogx");
        	node.remove("dialogy");
        }
	}

	/**
	 * {@inheritDoc}
	 */
	public void loadState(Preferences node) throws BackingStoreException {
		// -1 marks a missing key. Only strictly positive coordinates are restored, so a saved x of
		// 0 or a negative y leaves the ticket docked.
		final int x = node.getInt("dialogx", -1);
		final int y = node.getInt("dialogy", -1);
		
		// unpin needs the header inside a window, so the restore waits for the first resize and
		// the listener then removes itself to run once.
		if (x > 0 && y > 0) {
			// restore the undocked dialog at its saved position once the header is sized
			final ComponentListener listener = new ComponentAdapter() {

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void componentResized(ComponentEvent e) {
					unpin();
					dialog.setLocation(new Point(x,y));
					removeComponentListener(this);
				}
				
			};
			addComponentListener(listener);
		}
	}

	/**
     * Constructs a <code>TradeTicketHeader</code> for the given ticket model.
     */
    public TradeTicketHeader(TradeTicketModel model) {
    	// init creates the widgets and registers the listener before buildGUI adds them to the
    	// layout.
    	super();
    	this.model = model;
        init();
        buildGUI();
        new TicketMover(TradeTicketHeader.this);
        // Removing the header from its hierarchy closes the Prism details and hides the prompt
        // popup; adding it again reopens any popup whose toggle button is still selected.
        addAncestorListener(new AncestorListener() {
            public void ancestorRemoved(AncestorEvent event) {            	
                killPrismPopupDetails();
                if (promptSelector != null)
                    promptSelector.hide();
            }
            public void ancestorAdded(AncestorEvent event) {           	
                updateForSpecialExchangeRequirements();
            }
            public void ancestorMoved(AncestorEvent event) {
            }            
        });
        // These calls bring the popups, center panel, labels and close button in line with the
        // model's state at construction.
        updateForSpecialExchangeRequirements();
        populateCenterPanel();
        updateLabelsWithTradable();
        updateCloseButtonVisibility();
    }
    
    /**
     * Each popup is reopened only when its button is still selected and the model still reports
     * the matching special requirement.
     */
    private void updateForSpecialExchangeRequirements() {
        if (prismPopupButton != null && prismPopupButton.isSelected()
        		&& getModel().getSpecialExchangeRequirements()
                    == TradeTicketModel.SpecialExchangeRequirements.PRISM_POPUP_DETAILS)                	
        	{
            createPrismPopupDetails();
        }
        if (promptSelectorButton != null && promptSelectorButton.isSelected()
        		&& getModel().getSpecialExchangeRequirements()
                == TradeTicketModel.SpecialExchangeRequirements.LME_PROMPT_SELECTOR) {	
            showPromptSelectorPopup();
        }
    }

	TradeTicketModel getModel() {
		return model;
	}
    private void showPromptSelectorPopup() {
        // With no tradable selected, nothing is shown.
        Tradable selectedTradable = getModel().getSelectedTradable();
        if (selectedTradable != null) {
            promptSelector.setTradable(selectedTradable);
            promptSelector.show(PromptSelectorPopup.Position.ABOVE);
        }
    }
    
    private void init() {
        // With no tradable the exchange stays null, and the order type widget is built for a null
        // exchange.
        Tradable tradable = getModel().getSelectedTradable();
        Exchange exchange = null;
        if (!(tradable == null)) {
        	exchange = tradable.getExchange();
        }

        // The supported order types come from the model for this exchange; the widget's initial
        // type is then copied into the model.
        orderTypeSelection = new OrderTypeSelectionWidget(null, exchange, model.getOrderType(),
                TicketUtil.ORDER_TYPE_SELECTOR_TITLE, getModel().getSupportedTicketTypes(), getModel().getSupportedOrderTypes(exchange),
                AbstractWidget.TradeTicketType.PROMARK);
        orderTypeSelection.addPropertyChangeListener(ticketModelListener);
        orderTypeSelection.setToolTipText(TicketUtil.ORDER_TYPE_TOOLTIP, TicketUtil.ORDER_TYPE_SELECTION_TOOLTIP);
        // The model listener is added only after this line, so this initial setOrderType doesn't
        // come back through ticketModelListener.
        model.setOrderType(orderTypeSelection.getOrderType());

        orderRouteSelection = new OrderRouteSelectionWidget(TicketUtil.ORDER_ROUTE_TITLE, model);
        orderRouteSelection.setToolTipText(TicketUtil.ORDER_ROUTE_TOOLTIP, TicketUtil.ORDER_ROUTE_SELECTION_TOOLTIP);
        orderRouteSelection.setIsAmend(model.getTicketMode() == OrderHandler.TicketMode.AMEND);
        model.addPropertyChangeListener(ticketModelListener);

        accountSelection = new AccountSelectionWidget(TicketUtil.ACCOUNT_SELECTOR_TITLE, model);
        accountSelection.setToolTipText(TicketUtil.ACCOUNT_NAME_TOOLTIP, TicketUtil.ACCOUNT_SELECTION_TOOLTIP);
        // The route widget listens to account actions so its routes follow the chosen account;
        // updateModel runs once now for the initial account.
        accountSelection.addActionListener(orderRouteSelection);
        orderRouteSelection.updateModel();

        exchangeLabel.setFont(SMALL_FONT);
        commodityLabel.setFont(SMALL_FONT);
        tradableLabel.setFont(TRADABLE_FONT);
        exchangeSpecialPanel.setOpaque(false);
        updateLabelsWithTradable();
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Embedded tickets are always painted as active; otherwise the enclosing window's isActive
        // decides, and with no window the header stays active.
        int height = getBounds().height;
        int width = getBounds().width;
        Graphics2D g2 = (Graphics2D) g;
        boolean active = true;
        if (model.getTicketContext() != TradeTicketModel.TicketContextMode.EMBEDDED) {
            Window w = SwingUtilities.getWindowAncestor(TradeTicketHeader.this);
            if (w != null) {
                active = w.isActive();
            }
        }
        // The panel is non-opaque, so the fill drawn here is not painted over by
        // super.paintComponent.
        g2.setPaint(getBackgroundPaint(active, height));
        g2.fillRect(0, 0, width, height);
        super.paintComponent(g);
    }

    /**
     * BUY and SELL map straight to their colours; broker intervention takes the side of the
     * model's order and is gray when no order is set; AMEND is green, and any other mode uses the
     * yellow trade paint.
     */
    public Paint getBackgroundPaint(boolean activeWindow, int height) {
        OrderHandler.TicketMode mode = model.getTicketMode();
        if (mode == OrderHandler.TicketMode.BUY) {
            return getBuyBackground(activeWindow, height);
        } else if (mode == OrderHandler.TicketMode.SELL) {
            return getSellBackground(activeWindow, height);
        } else if (mode == OrderHandler.TicketMode.BROKER_INTERVENTION) {
            Order brokerInterventionOrder = model.getOrder();
            if (brokerInterventionOrder == null)
                return Color.GRAY;
            if (brokerInterventionOrder.getBuySell() == BuySell.BUY) {
                return getBuyBackground(activeWindow, height);
            } else {
                return getSellBackground(activeWindow, height);
            }
        } else if (mode == OrderHandler.TicketMode.AMEND) {
            return getAmendBackground(activeWindow, height);
        } else {
            return getTradeBackground(activeWindow, height);
        }
    }
    private Paint getAmendBackground(boolean activeWindow, int height) {
        if (activeWindow) {
            if (amendBackground == null) {
                // A cyclic gradient from light gray at y=0 to the colour at height/2 and back, so
                // with a height of 40 it is gray at 0, green at 20 and gray again at 40.
                amendBackground = new GradientPaint(0, 0, new Color(215, 215, 215), 0, height / 2, new Color(125, 255, 125), true);
            }
            return amendBackground;
        } else {
            if (amendBackgroundInactive == null) {
                amendBackgroundInactive = new Color(225, 255, 225);
            }
            return amendBackgroundInactive;
        }
    }
    /**
     * Buy is blue unless GUIColors reverses buy and sell, in which case it is red; the choice is
     * cached with the paint on first use.
     */
    private Paint getBuyBackground(boolean activeWindow, int height) {
        if (activeWindow) {
            if (buyBackground == null) {
                Color c;
                if (!GUIColors.isBuySellReversed()) {
                    c = ACTIVE_BLUE;
                } else {
                    c = ACTIVE_RED;
                }
                buyBackground = new GradientPaint(0, 0, new Color(215, 215, 215), 0, height / 2, c, true);
            }
            return buyBackground;
        } else {
            if (buyBackgroundInactive == null) {
                if (!GUIColors.isBuySellReversed()) {
                    buyBackgroundInactive = INACTIVE_BLUE;
                } else {
                    buyBackgroundInactive = INACTIVE_RED;
                }
            }
            return buyBackgroundInactive;
        }
    }
    /**
     * The mirror of getBuyBackground: red normally, blue when buy and sell are reversed.
     */
    private Paint getSellBackground(boolean activeWindow, int height) {
        if (activeWindow) {
            if (sellBackground == null) {
                Color c;
                if (!GUIColors.isBuySellReversed()) {
                    c = ACTIVE_RED;
                } else {
                    c = ACTIVE_BLUE;
                }
                sellBackground = new GradientPaint(0, 0, new Color(215, 215, 215), 0, height / 2, c, true);
            }
            return sellBackground;
        } else {
            if (sellBackgroundInactive == null) {
                if (!GUIColors.isBuySellReversed()) {
                    sellBackgroundInactive = INACTIVE_RED;
                } else {
                    sellBackgroundInactive = INACTIVE_BLUE;
                }
            }
            return sellBackgroundInactive;
        }
    }
    /**
     * Used for every mode that the branches in getBackgroundPaint don't name.
     */
    private Paint getTradeBackground(boolean activeWindow, int height) {
        if (activeWindow) {
            if (tradeBackground == null) {
                tradeBackground = new GradientPaint(0, 0, new Color(215, 215, 215), 0, height / 2, Color.YELLOW, true);
            }
            return tradeBackground;
        } else {
            if (tradeBackgroundInactive == null) {
                tradeBackgroundInactive = new Color(255, 255, 215);
            }
            return tradeBackgroundInactive;
        }
    }

    private void buildGUI() {
        // West holds the labels, center holds the order type or order info, and east holds the
        // account, route, pin and close controls.
        setLayout(new InverseBorderLayout(5));
        add(createLabelPanel(), BorderLayout.WEST);
        setTradableLabelSize();

        centerPanel = new JPanel();
        add(centerPanel, BorderLayout.CENTER);
        populateCenterPanel();

        Icon cancelIcon = ImageManager.getLocalizedCancelIcon();
        // setEnabled is overridden to do nothing, so enable or disable calls never change this
        // button.
        close = new JButton(cancelIcon) {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void setEnabled(boolean b) {
			}
        	
        };
        close.setMargin(new Insets(2, 2, 2, 2));
        close.setContentAreaFilled(false);
        close.setBorder(null);
        ButtonUtils.configureRolloverButton(close, close.getIcon(), 24, null);
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // Closing ends the ticket through the model rather than by hiding this panel.
                model.terminate();
            }
        });

        //pinning button
        pinAction = new PinAction();
        // The same no-op setEnabled as close; the text is cleared so only PinAction's icon shows,
        // and the button stays hidden until setDock.
        pinUnPinButton = new JButton (pinAction) {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void setEnabled(boolean b) {
			}
        	
        };
        pinUnPinButton.setText("");
        pinUnPinButton.setContentAreaFilled(false);
        pinUnPinButton.setBorder(null);
        pinUnPinButton.setVisible(false);

        JPanel closeP = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        closeP.setOpaque(false);
        closeP.add(pinUnPinButton);
        closeP.add(close);
        // A GridBagLayout with default constraints centres the account widget inside its cell.
        JPanel accountPanel = new JPanel(new GridBagLayout());

        accountPanel.setOpaque(false);
        accountPanel.add(accountSelection);

        JPanel orderRoutePanel = new JPanel();

        orderRoutePanel.setOpaque(false);
        orderRoutePanel.add(orderRouteSelection);

        JPanel p = new JPanel(new BorderLayout());
        p.setOpaque(false);
        p.add(accountPanel, BorderLayout.WEST);
        p.add(orderRoutePanel, BorderLayout.CENTER);

        JPanel newP = new JPanel(new BorderLayout());
        newP.setOpaque(false);
        newP.add(p, BorderLayout.WEST);
        newP.add(closeP, BorderLayout.CENTER);
        add(newP, BorderLayout.EAST);
    }

    private void populateCenterPanel() {
        // Cleared first so that repeated calls on mode changes don't stack components.
        centerPanel.removeAll();
        centerPanel.setLayout(new FlowLayout());
        centerPanel.setOpaque(false);
        if (model.getTicketMode() == OrderHandler.TicketMode.AMEND) {
            // The order info panel is built on the first amend and reused after that.
            if (orderInfoPanel == null) {
                orderInfoPanel = new OrderInfoPanel(model);
            }
            centerPanel.add(orderInfoPanel);
        } else {
            centerPanel.add(orderTypeSelection);
        }
    }

    private void populateExchangeSpecificPanel() {
        TradeTicketModel.SpecialExchangeRequirements req = 
        	getModel().getSpecialExchangeRequirements();

        // Emptied first so only the button for the current requirement remains.
        exchangeSpecialPanel.removeAll();
        switch (req) {
        case LME_PROMPT_SELECTOR:
            if (promptSelectorButton == null) {
                createPromptSelectorButton();
            }
            // The prompt button is added only outside amend mode and when the selected tradable's
            // exchange behaves as LME; the button is still created for other cases.
            if (model.getTicketMode() != OrderHandler.TicketMode.AMEND &&
                    getModel().getSelectedTradable().getExchange()
                            .getExchangeBehaviour() == Exchange.ExchangeBehaviour.LME) {
                exchangeSpecialPanel.add(promptSelectorButton);
            }
            break;
        case PRISM_POPUP_DETAILS:
            if (prismPopupButton == null) {
                createPrismPopupButton();
            }
            exchangeSpecialPanel.add(prismPopupButton);
            break;
        default:
            break;
        }
        // revalidate lays the panel out again after its buttons are swapped.
        revalidate();
    }

    private boolean hasCarries(Tradable t) {
        // True only when the commodity has a non-empty daily prompts list; a null tradable,
        // commodity or list gives false.
        if (t == null || t.getCommodity() == null) {
            return false;
        }
        ListModel dailyPrompts = t.getCommodity().getTradables(Tradable.Type.DAILY_PROMPTS);
        return dailyPrompts != null && dailyPrompts.getSize() > 0;
    }

    private void createPromptSelectorButton() {
        promptSelectorButton = new JToggleButton(TicketUtil.CARRY_ICON);
        ButtonUtils.configureRolloverButton(promptSelectorButton, promptSelectorButton.getIcon(), 24, null);

        promptSelectorButton.addActionListener(new ActionListener() {
            // The tradable the current popup was built for, so a popup is only rebuilt when the
            // selection changes.
            Tradable preTradable = null;
            public void actionPerformed(ActionEvent e) {
                Tradable tradable = getModel().getSelectedTradable();
                if (tradable != preTradable) {
                    promptSelector = new PromptSelectorPopup(TradeTicketHeader.this, tradable == null ? null
                            : tradable.getCommodity());
                    promptSelector.addPropertyChangeListener(new PromptSelectionListener());
                    preTradable = tradable;
                }
                // Selecting the button shows the popup and loads the tradable; deselecting it only
                // hides the popup, which is kept for reuse.
                if (promptSelectorButton.isSelected()) {
                    promptSelector.show(PromptSelectorPopup.Position.ABOVE);
                    if (tradable != null) {
                        promptSelector.setTradable(tradable);
                    }
                } else {
                    promptSelector.hide();
                }
            }
        });
    }

    private void createPrismPopupButton() {
    	
        // Loads prism.gif from the classpath and scales it to the carry icon's size so both
        // special buttons match.
        Image image = ImageManager.getImage(this.getClass().getClassLoader().getResourceAsStream(
                "com/peltalor/generalgui/images/prism.gif"));
        image = image.getScaledInstance(TicketUtil.CARRY_ICON.getIconWidth(), TicketUtil.CARRY_ICON.getIconHeight(),
                Image.SCALE_DEFAULT);
        prismPopupButton = new JToggleButton(new ImageIcon(image));
        ButtonUtils.configureRolloverButton(prismPopupButton, prismPopupButton.getIcon(), 24, null);

        prismPopupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Details open only for a PrismStrategy selection; deselecting the button, or any
                // other selection, closes an open window.
                if (prismPopupButton.isSelected()
                		&& (getModel().getSelectedTradable() instanceof PrismStrategy)) {                	
                    createPrismPopupDetails();
                } else if (prismPopupDetails != null) {
                    killPrismPopupDetails();
                }
            }
        });
    }

    private void createPrismPopupDetails() {
        // The parent is the Frame that owns this header, directly or through a floating dialog;
        // the details window is created once and reused until killPrismPopupDetails clears it.
        Frame parent = JOptionPane.getFrameForComponent(this);
        if (prismPopupDetails == null) {
            prismPopupDetails = new PrismPopupDetails(parent, this, 
            		getModel().getPrismSpecifics().getPrismTicketTableModel());
        }
        prismPopupDetails.setVisible(true);
    }

    /**
     * The window is disposed and the field set to null, so the next create builds a fresh window
     * from the model's current table model.
     */
    private void killPrismPopupDetails() {
        if (prismPopupDetails != null) {
            prismPopupDetails.setVisible(false);
            prismPopupDetails.dispose();
            prismPopupDetails = null;
        }
    }

    private Component createLabelPanel() {
        // The exchange label sits above the commodity label in a two-row grid.
        JPanel ec = new JPanel(new GridLayout(2, 1));
        ec.add(exchangeLabel);
        ec.add(commodityLabel);
        ec.setOpaque(false);

        JPanel result = new JPanel();
        result.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;

        // One row: the exchange special panel, then the stacked labels, then the tradable label;
        // weightx 1 and horizontal fill give the tradable label the spare width.
        result.add(exchangeSpecialPanel, gbc);

        gbc.gridx++;
        result.add(ec, gbc);
        gbc.gridx++;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        result.add(tradableLabel, gbc);

        result.setOpaque(false);
        return result;
    }

    private void setTradableLabelSize() {
        Dimension ps = tradableLabel.getPreferredSize();
        if (ps != null) {
            // A preferred size of 300x30 is cut to 225x30, while 200x30 is left alone.
            if (ps.height > 0 && ps.width > 225) {
                tradableLabel.setPreferredSize(new Dimension(225, tradableLabel.getPreferredSize().height));
            }
        }
    }

    private void updateLabelsWithTradable() {
        Tradable tradable = getModel().getSelectedTradable();
        Commodity commodity = tradable == null ? null : tradable.getCommodity();
        Exchange exchange = tradable == null ? null : tradable.getExchange();

        // With no tradable, all three selectors are hidden and the labels are set to empty text.
        orderTypeSelection.setVisible(tradable != null);
        accountSelection.setVisible(tradable != null);
        orderRouteSelection.setVisible(tradable != null);
        updateAccountWidgetState();
        if (tradable != null) {
            tradableLabel.setText(tradable.getShortDisplayName());
        } else {
            tradableLabel.setText("");
        }
        if (exchange != null) {
            exchangeLabel.setText(exchange.getShortDisplayName());
        } else {
            exchangeLabel.setText("");
        }
        if (commodity != null) {
            commodityLabel.setText(commodity.getShortDisplayName());
        } else {
            commodityLabel.setText("");
        }
        // The order type widget is given the new exchange, or null, so its list of types follows
        // the selection.
        Tradable selectedTradable = getModel().getSelectedTradable();
        if (selectedTradable != null) {
            orderTypeSelection.setExchange(selectedTradable.getExchange());

        } else {
            orderTypeSelection.setExchange(null);
        }

        // The special panel is rebuilt before the popups are synced, because the prompt button may
        // be created inside it.
        populateExchangeSpecificPanel();
        // An LME selection reopens a selected popup or points an idle one at the new tradable; any
        // other selection hides the popup.
        if (promptSelectorButton != null && selectedTradable != null) {
            if (getModel().getSpecialExchangeRequirements()
            		== TradeTicketModel.SpecialExchangeRequirements.LME_PROMPT_SELECTOR
                    && getModel()
                    .getSelectedTradable().getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.LME) {
                if (promptSelectorButton.isSelected()) {
                    showPromptSelectorPopup();
                } else if (promptSelector != null) {
                    promptSelector.setTradable(selectedTradable);
                }
            } else if (promptSelector != null) {
                promptSelector.hide();
            }
        }
        if (prismPopupButton != null && prismPopupButton.isSelected() && selectedTradable != null) {
            // An open details window is rebuilt so it shows the new tradable, and stays closed if
            // the new selection no longer needs Prism details.
            killPrismPopupDetails();
            if (getModel().getSpecialExchangeRequirements()
                    == TradeTicketModel.SpecialExchangeRequirements.PRISM_POPUP_DETAILS) {
                createPrismPopupDetails();
            }
        }
    }

	//whether this ticket is at home in a dockable window or the like
	public void setDock(DockAreaOwner aDockAreaOwner) {
		// When docked, the pin button takes the place of the close button; dockArea keeps the
		// owner for pin and unpin even after undock.
		this.isDocked = true;
		this.dockAreaOwner = aDockAreaOwner;
        // when docked the pin/unpin button replaces the close button
        close.setVisible(false);
        pinUnPinButton.setVisible(true);
        dockArea = dockAreaOwner;
	}
	/**
	 * Clears only the docked flag and owner; the button visibility and dockArea are left
	 * unchanged.
	 */
	public void undock() {
		this.isDocked = false;
		this.dockAreaOwner = null;
	}

    public OrderTypeSelectionWidget getOrderTypeSelectionWidget() {
        return orderTypeSelection;
    }
    public AccountSelectionWidget getAccountSelectionWidget() {
        return accountSelection;
    }
    public OrderRouteSelectionWidget getOrderRouteSelectionWidget() {
        return orderRouteSelection;
    }

    /**
     * With an order, the account can change only when the order is open or partly filled, bit 1 of
     * its amendable fields is set, and its type is not a multi-day type that needs dates. An order
     * completed with 0 lots filled, or with amendable fields of 6, is disabled, while 5 passes the
     * bit test.
     */
    private void updateAccountWidgetState() {
        boolean value = true;
        Order order = model.getOrder();
        if (order != null) {
            accountSelection.setVisible(true);
            OrderInfo oInfo = order.getOrderInfo();
            if (oInfo != null) {
                value = !oInfo.isCompleted() || oInfo.getFilledLots() > 0;
            }

            // The amendable fields are only checked when the order carries an order info.
            if (oInfo != null) {
                int amendableFields = oInfo.getAmendableFields();
                value = value && ((amendableFields & 1) != 0);
            }

            if (value) {
                OrderType oType = order.getOrderType();
                if (oType != null) {
                    // Disabled only when the type needs dates and is multi-day, for example 2
                    // required dates on a multi-day type.
                    value = oType.getNumDatesReqd() <= 0 || !oType.isMultiDayOrder();
                }
            }

        } else {
            // Without an order, amend mode hides the account and route widgets; other modes show
            // them only when a tradable is selected.
            if (model.getTicketMode() == OrderHandler.TicketMode.AMEND) {
                accountSelection.setVisible(false);
                orderRouteSelection.setVisible(false);
            } else {
                accountSelection.setVisible(model.getSelectedTradable() != null);
                orderRouteSelection.setVisible(model.getSelectedTradable() != null);
            }
        }

        // When the session supports this feature id, the account widget is disabled whatever the
        // checks above gave.
        if (SessionContext.getSessionContext().getSession().isFeatureSupported(26)) {
            value = false;
        }

        accountSelection.setEnabled(value);
    }
    
    /**
     * Handles the prompt popup's events. "RESET_BUTTON" only deselects the toggle; any other event
     * carries a chosen Tradable.
     */
    private class PromptSelectionListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("RESET_BUTTON")) {
                promptSelectorButton.setSelected(false);
            } else {
                Tradable tradable = (Tradable) evt.getNewValue();
                // A chosen LME carry becomes the selected tradable and is added to the nearest
                // ancestor window that can take tradables.
                if (TicketUtil.isLMECarry(tradable)) {
                	model.setSelectedTradable(tradable);
                    ManagedWindow mw = (ManagedWindow)DesktopUtils.getParentManagedWindow(TradeTicketHeader.this);
                    // Climbs the managed windows from this header until one implements
                    // ComponentWhichCanHaveItsTradablesUpdated, or until a window that is not a
                    // Component stops the search.
                    while (true) {
                        if (mw == null || mw instanceof ComponentWhichCanHaveItsTradablesUpdated) {
                            break;
                        } else {
                            if (mw instanceof Component) {
                                Component c = (Component) mw;
                                mw = DesktopUtils.getParentManagedWindow(c);
                            } else {
                                mw = null;
                            }
                        }
                    }
                    // When the header's own ancestors have no such window, the same climb starts
                    // from the dock area.
                    if (mw == null) {
                        if (dockArea instanceof ManagedWindow) {
                            mw = (ManagedWindow) dockArea;
                            while (true) {
                                if (mw == null || mw instanceof ComponentWhichCanHaveItsTradablesUpdated) {
                                    break;
                                } else {
                                    if (mw instanceof Component) {
                                        Component c = (Component) mw;
                                        mw = DesktopUtils.getParentManagedWindow(c);
                                    } else {
                                        mw = null;
                                    }
                                }
                            }
                        }
                    }

                    // With no window found in either climb, the carry stays only in the model's
                    // selection.
                    if (tradable != null && mw != null) {
                    ComponentWhichCanHaveItsTradablesUpdated c = (ComponentWhichCanHaveItsTradablesUpdated) mw;
                    c.addTradable(tradable);
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        // A fixed name, whatever setName was given.
        return "TradeTicketHeader";
    }

    

    /**
     * The action's icon shows the ticket's state: the unpinned icon while floating and the pinned
     * icon while docked.
     */
    private class PinAction extends BasicAction {

        PinAction() {
            super("Ticket (Ctrl E)");
            putValue("shortcut", KeyEvent.VK_E);
            adjust();
        }

        public void adjust() {
            if (dialog != null) {
                super.putValue(Action.SMALL_ICON, ImageManager.getImageIcon(this.getClass(), "/com/peltalor/generalgui/images/pin_unpinned.png"));
            } else {
                super.putValue(Action.SMALL_ICON, ImageManager.getImageIcon(this.getClass(), "/com/peltalor/generalgui/images/pin_pinned.png"));
            }
        }

        public void actionPerformed(ActionEvent e) {
            // Runs on a later event-queue turn, after the click has been handled; the icon is
            // updated once the move is done.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    if (dialog != null) {
                        pin();
                    } else {
                        unpin();
                    }

                    adjust();
                }



            });
        }
    }

    private void pin() {
        // The dialog is disposed and set to null first, which marks the ticket as pinned for
        // isPinned and adjust.
        dialog.setVisible(false);
        dialog.dispose();
        dialog = null;

        // The header's parent managed window is expected to be a TradeTicket.
        TradeTicket ticket = (TradeTicket) DesktopUtils.getParentManagedWindow(this);
        ticket.getModel().setTicketContext(TradeTicketModel.TicketContextMode.EMBEDDED);

        // The static embedded ticket position chooses a bottom dock; any other value docks at the
        // top.
        DockType type = StaticTicketModel.getInstance().getEmbeddedTicketPosition() ==
            TicketTool.EmbeddedTicketPosition.EMBED_BOTTOM ?
            DockType.BOTTOM : DockType.TOP;
        // The ticket context is set to embedded again when the dock area reports the ticket is
        // showing.
        boolean ticketShowing = dockArea.dock(null, type, ticket);

        if (ticketShowing) {
            ticket.getModel().setTicketContext(TradeTicketModel.TicketContextMode.EMBEDDED);
        }

    }

    /**
     * Docked means no floating dialog exists.
     */
    boolean isPinned() {
        return dialog == null;
    }

    //moves the ticket out of its dock area into an undecorated floating dialog
    void unpin() {
        TradeTicket ticket = (TradeTicket) DesktopUtils.getParentManagedWindow(this);

        // A PatsDialog needs a Frame or Dialog owner; with neither, unpin returns early, dialog
        // stays null and the ticket stays docked.
        Window parentWin = SwingUtilities.getWindowAncestor(this);
        if(parentWin instanceof Frame) {
        	dialog = new PatsDialog((Frame) parentWin);            
        }
        else {
        	if(parentWin instanceof Dialog) {          
        		dialog = new PatsDialog((Dialog) parentWin);                
        	} else {
        		//just give up            	
        		return;
        	}
        }
        
        dialog.setUndecorated(true);

        // The dialog opens at the header's current screen position, so the ticket doesn't jump
        // when it is unpinned.
        if (isShowing()) {
            Point p = getLocationOnScreen();
            dialog.setLocation(p);
        }
        pinAction.adjust();
        // Adding the ticket to the dialog removes it from its old Swing parent; the dock area is
        // then told to undock it, and the dialog is packed again once visible.
        dialog.getContentPane().add(ticket);
        dialog.pack();                
        dockArea.undock(null, ticket, false);
        dialog.setVisible(true);
        dialog.pack();
    }
}
