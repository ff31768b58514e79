/*
 * Lays out an algo order's parameters as a deck of cards, each card one row of grid cells, with
 * next and previous buttons when there is more than one card. createControl first resets the panel
 * through initialize, which disposes the widgets of an earlier build. It then places full-size
 * parameters one per cell and stacks the rest in vertical columns that take cells too. Widgets are
 * chosen by tag type and bound to the ticket model, and a parameter carrying an error replaces the
 * whole layout with an error panel.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoException;
import com.peltalor.api.OrderType;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.swingext.layoutmanagers.CenterLayout;
import com.peltalor.tools.ticket.NormalParamPanel;
import com.peltalor.tools.ticket.OrderParameter;
import com.peltalor.tools.ticket.TicketUtil;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class AlgoParamPanel extends NormalParamPanel {
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private static final Logger logger = Logger.getLogger( AlgoParamPanel.class );
    private boolean isInitialized;
	private GridLayout layout;
	/**
	 * Height units a stacked column holds before a new column starts.
	 */
	private static final int FLAT_PANEL_COUNT = 3;
	/**
	 * Short rows are padded with empty panels to this many cells, so a cell is never wider than a
	 * third of the row.
	 */
	private static final int HORIZONTAL_MIN_COUNT = 3;
	/**
	 * Cells per row before the row becomes a card and a new row starts.
	 */
	private static final int HORIZONTAL_MAX_COUNT = 4;
	
	private JPanel ticketPanel;
	private CardLayout cardLayout = new CardLayout();
	private JPanel buttonPanel;
	
	
	@Override
	protected void initialize()
	{
		// The first call builds the card panel and the navigation buttons; later calls tear down
		// the previous build so createControl can refill the same panel.
		if( !isInitialized ) 
		{
			this.setLayout( new BorderLayout() );

			ticketPanel = new JPanel(cardLayout);					
			add( ticketPanel, BorderLayout.CENTER );
			buttonPanel = new JPanel( new GridLayout( 2, 1 ) );
			JButton button = new JButton( new NextPanelAction() );
			button.setMargin( new Insets(0,0,0,0) );
			buttonPanel.add(button);
			button = new JButton( new PrevPanelAction() );
			button.setMargin( new Insets(0,0,0,0) );
			buttonPanel.add(button);
			
			isInitialized = true;
		} 
		else 
		{
			// Removed so it is re-added only when the new build has several cards.
			this.remove(buttonPanel);
			// Disposable widgets, such as AlgoNumberSpinner, detach their model listeners before
			// the cards are dropped.
			disposeChildrenRecursevely(this);
			this.ticketPanel.removeAll();
		}
	}
	
	private void disposeChildrenRecursevely(Container container)
	{
		for(Component c : container.getComponents())
		{
			// A Disposable is not searched further; other containers are walked down to their
			// leaves.
			if(c instanceof Disposable)
			{
				((Disposable)c).dispose();
			}
			else if (c instanceof Container)
			{
				disposeChildrenRecursevely((Container)c);
			}
			else
			{
				System.out.println("non disposable");
			}
								
		} // end for
	}
	
	@Override
	protected Component createComponentForParam( OrderParameter param, TradeTicketModel model )
	{
		if(param instanceof AlgoOrderParameter)
		{
			AlgoOrderParameter algoParam = (AlgoOrderParameter)param;
			Component component = null;
			switch(algoParam.getTag().getType())
			{
			case PRICE :
				component = new AlgoPriceSpinner( algoParam.getTag(), -1, model );
				break;
			case ENUM :
				component = new AlgoEnumWidget( algoParam.getTag(), algoParam.getTag().getDisplayName(), model );
				break;
			case VOLUME :
				component = new AlgoVolumeSpinner( algoParam.getTag(), model );				
				break;
			case NUMBER :
				component = new AlgoNumberSpinner( algoParam.getTag(), model );				
				break;
			case STRING :
				component = new AlgoFreeText( algoParam.getTag(), model );
				break;
			case DATE_AND_TIME :
				component = new AlgoDateAndTime( algoParam.getTag(), model );
			}
			if( component != null && algoParam.getTag().getTooltip() != null ) {
				((JComponent)component).setToolTipText( algoParam.getTag().getTooltip() );
			}
			return component;
		} 
		else
			return super.createComponentForParam(param, model);
	}
	
	private JComponent createErrorPanel(AlgoException error)
	{
		// A centred panel with the alert icon on the left, the bold message as heading and, below
		// it, file name, optional location and the wrapping detail text in a 100x50 scroll pane.
		JPanel result = new JPanel(new CenterLayout(CenterLayout.Axis.CENTER_BOTH));
		JPanel detailsPanel = new JPanel(new LabelEditLayout());
		JPanel errorPanel = new JPanel(new BorderLayout());
		JPanel headingAndDetails = new JPanel(new BorderLayout());
		headingAndDetails.add(detailsPanel, BorderLayout.CENTER);
		errorPanel.add(headingAndDetails, BorderLayout.CENTER);
		result.add(errorPanel);
		
		headingAndDetails.setOpaque(true);

		detailsPanel.add(new JLabel(error.getFileName()), TicketUtil.FILENAME);

		if(error.getLocation()!=null)
			detailsPanel.add(new JLabel(error.getLocation().toString()), TicketUtil.LOCATION);
		
		JTextArea textArea = new JTextArea(error.getDetailMessage());
		textArea.setOpaque(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		
		JScrollPane scroll = new JScrollPane();
		scroll.setPreferredSize( new Dimension(100, 50) );
		
		scroll.setOpaque(false);
		scroll.setViewportView( textArea );
		
		detailsPanel.add(scroll, TicketUtil.ERROR_DETAIL);		
		
		
		LocalImageIcon alert = ImageManager.getLocalizedImageIcon(bundle, "ALERT");
		JLabel alertL = new JLabel(alert);
		
		JLabel heading = new JLabel(error.getLocalizedMessage(), JLabel.CENTER);
		heading.setFont(FontManager.getDefaultFont().deriveFont(Font.BOLD));
		
		headingAndDetails.add(heading, BorderLayout.NORTH);
		
		errorPanel.add(alertL, BorderLayout.WEST);
		
		return result;
	}
	
	protected boolean needsTitle(Component c)
	{		
		// Date-and-time widgets get no name label above them; every other stacked widget does.
		return !(c instanceof AlgoDateAndTime);
	}
	
	/**Determines the amount of vertical space a component requires.
	 * @param c the component
	 * @return an int, currently just 1 or 2.
	 */
	private int getHeightReq(Component c)
	{
		// A preferred height above 15 pixels counts as 2 units toward the 3-unit column limit,
		// e.g. a 20-pixel widget and a 12-pixel one fill 3 units together.
		if(c.getPreferredSize().height>15)
			return 2;
		else
			return 1;
	}
	
	@Override
	public JComponent createControl( OrderType t, TradeTicketModel model )
	{
		// Clears any earlier build; cards are then named "0", "1", and so on in the order they are
		// added.
		this.initialize();

		JPanel controlPanel = new JPanel( new GridLayout( 1, 0 ) );
		List<OrderParameter> parameters = model.getParameters();
		List<OrderParameter> flatComponents = new ArrayList<OrderParameter>();
		
		int count = 0;
		int panelCount = 0;
		for( OrderParameter param : parameters )
		{
			if(param instanceof AlgoOrderParameter)
			{
				AlgoOrderParameter algoParam = (AlgoOrderParameter)param;
				if(algoParam.getError()!=null)
				{
					// The first erroneous parameter wins: rows built so far are discarded and the
					// error panel is returned instead of this panel.
					return createErrorPanel(algoParam.getError());
				}
			}
			// Full-size parameters each take one cell; all others are collected and stacked after
			// every full-size one, whatever their place in the list.
			if(param.getType().isFullSizeComponent())
			{
				Component component = createComponentForParam(param, model);
				if(component==null)
				{
					logger.error("no control for tag "+param);					
					continue;
				}
				controlPanel.add(component);
				// E.g. the fourth full-size widget closes the row as a card and starts a new empty
				// row.
				if(++count >= HORIZONTAL_MAX_COUNT)
				{
					ticketPanel.add(controlPanel, ""+panelCount++);
					controlPanel = new JPanel( new GridLayout( 1, 0 ) );
					count = 0;
				}
			}
			else
				flatComponents.add(param);
		}
		int numberAdded = 0;
		JPanel groupPanel = null;
		if( flatComponents.size() > 0 )
		{
			groupPanel = new JPanel();
			groupPanel.setLayout(new BoxLayout(groupPanel, BoxLayout.Y_AXIS));
			controlPanel.add(groupPanel);
			// The first column takes a cell of the current row.
			++count;
			for( OrderParameter param : flatComponents )
			{
				Component comp = createComponentForParam(param, model);
				// The limit is checked before each add, so a column may pass 3 units: heights 2
				// then 2 share one column of 4 units, while 1, 2, 1 puts the last widget in a new
				// column.
				if(numberAdded>=FLAT_PANEL_COUNT)
				{
					++count;
					numberAdded = 0;
					groupPanel = new JPanel();
					groupPanel.setLayout(new BoxLayout(groupPanel, BoxLayout.Y_AXIS));
					controlPanel.add(groupPanel);
					// The new column stays in the row being closed, and the fresh row starts with
					// no cells.
					if(count>=HORIZONTAL_MAX_COUNT)
					{
						ticketPanel.add(controlPanel,""+panelCount++);
						controlPanel = new JPanel(new GridLayout(1, 0));
						count = 0;
					}						
				}
				
				if(needsTitle(comp))
				{
					JLabel jLabel = new JLabel( param.getName() );
					jLabel.setHorizontalAlignment( SwingConstants.LEFT );		
					jLabel.setAlignmentX(0.0F);
					jLabel.setLabelFor(comp);
					groupPanel.add( jLabel );
				}
				
				groupPanel.add( comp );
				// A wide maximum with the preferred height lets BoxLayout stretch the widget
				// across the column without growing it vertically.
				Dimension dimension = new Dimension(comp.getPreferredSize());
				dimension.width = 1000;
				comp.setMaximumSize(dimension);
				((JComponent)comp).setAlignmentX(0.0F);
				numberAdded += getHeightReq(comp);
			}
			// Glue under the last column pushes its widgets to the top.
			groupPanel.add(Box.createVerticalGlue());
		}

		// The last, partly filled row becomes the final card; an empty row is not added.
		if(count>0)
			ticketPanel.add(controlPanel, ""+panelCount);

		// Padding goes into the row just added, e.g. a row of 1 cell gets 2 empty panels.
		while(count++<HORIZONTAL_MIN_COUNT)
			controlPanel.add(new JPanel());			
		
		// Navigation buttons are added only when there are at least two cards.
		if( ticketPanel.getComponents().length > 1 )
			this.add( buttonPanel, BorderLayout.EAST );

		return this;
	}
	
	private class NextPanelAction extends BasicAction
	{
		NextPanelAction()
		{
			super(null, null, ImageManager.getLocalizedImageIcon(bundle, "Popright_image"));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// CardLayout.next wraps from the last card to the first, and previous wraps the other
			// way.
			cardLayout.next(ticketPanel);
		}		
	}
	
	private class PrevPanelAction extends BasicAction
	{
		PrevPanelAction()
		{
			super(null, null, ImageManager.getLocalizedImageIcon(bundle, "Popleft_image"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			cardLayout.previous(ticketPanel);
		}		
	}	
}
