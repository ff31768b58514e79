/*
 * Builds the messages window: a toolbar with font and clear-filter buttons and a link status
 * panel, above a FilterGrid that shows MessageTableModel. The grid's layout comes from a static
 * GridDefinition that lists four column definitions, each with its own filter factory, and names
 * MessageColorRule as the colour rule. On creation the window registers itself as MessageTool's
 * window and sets each exchange's broadcast-message subscription from the contract settings.
 * Toolbar and filter-row visibility are saved to and restored from the window's preferences.
 */
package com.peltalor.tools.messages;

import com.peltalor.api.Exchange;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.LinkStatusPanel;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DynamicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.filteredgrid.GridListFilter;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.guigrid.FilterGrid;
import com.peltalor.swingext.layoutmanagers.InverseBorderLayout;
import com.peltalor.util.MappedListModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

public class MessagesWindow extends HelpEnabledWindowPane
{

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final String FILTER_VISIBLE = "filterVisible";
	private static final String TOOLBAR_VISIBLE = "ToolbarVisible";
	protected static final String TIME_RENDERER = "com.peltalor.generalgui.ui.rendering.MediumDateTableCellRenderer";
	/**
	 * 4K displays get 1200x400 as the default size instead of 550x150.
	 */
	public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1200, 400) : new Dimension(550, 150);
	
	private FilterGrid	grid;
	private BasicAction SHOW_TOOLBAR = new ShowToolBarAction();
	/**
	 * Field initialisers run before the constructor body, so the model already exists when the
	 * grid and toolbar are built.
	 */
	private MessageTableModel model = new MessageTableModel();
	/**
	 * The tool is looked up by name from the toolbar model. The constructor reads its localised
	 * name and icon, so the tool must be registered before any window is created.
	 */
	private MessageTool tool = (MessageTool) ToolBarModel.getInstance().getTool(MessageTool.TOOLNAME);
	
	public static final Icon FILTER_ICON = ImageManager.getImageIcon(MessagesWindow.class, "/com/peltalor/generalgui/images/filter.gif");
	public static final Icon FILTER_OFF = ImageManager.getImageIcon(MessagesWindow.class, "/com/peltalor/generalgui/images/clearfilter.gif");
	public static final Icon FILTER_INACTIVE = ImageManager.createDisabledIcon(FILTER_OFF);

	/**
	 * Widths 8, 8, 8 and 60 give the text column most of the room. Each definition carries the
	 * filter factory for that column.
	 */
	private static final ColumnDefinition[] COLUMN_DEFINITIONS = new ColumnDefinition[]
		{
		new MessageColumnDefinition(bundle.getString("MessageColumnTime"), 8, new TimeStampFilter(), SwingConstants.RIGHT),
		new MessageColumnDefinition(bundle.getString("MessageColumnType"), 8,new MessageTypeFilter(), SwingConstants.CENTER),
		new MessageColumnDefinition(bundle.getString("MessageColumnSeverity"), 8,new SeverityTypeFilter(), SwingConstants.CENTER),
		new MessageColumnDefinition(bundle.getString("MessageColumnText"), 60, new TextFilter(), SwingConstants.LEFT),
		};
	
	static
	{
		// Index 0 is the time column, so timestamps are drawn by the renderer class named in
		// TIME_RENDERER.
		COLUMN_DEFINITIONS[0].setCustomRenderer(TIME_RENDERER);
	}

	private static final String	MESSAGE_COLOR_RULE = MessageColorRule.class.getName();
	/**
	 * The colour rule is passed by class name. The column count is taken from COLUMN_DEFINITIONS,
	 * so the two stay in step.
	 */
	private static final GridDefinition GRID_DEFINITIONS =
		new GridDefinition(
			"MsgGrid", Color.WHITE, Color.BLACK, GUIColors.COLOR_LIGHT_YELLOW,
			Color.BLACK, 2, null, null, false, false, false, false, true,
			true, 0, 0, COLUMN_DEFINITIONS.length, null, null, MESSAGE_COLOR_RULE, COLUMN_DEFINITIONS);
	private JPanel toolbar;

	public MessagesWindow()
	{
		// Set first, so MessageTool.activate finds this window even when it was created elsewhere.
		MessageTool.theWindow = this;
		// The anonymous subclass adds the Show Toolbar toggle to the grid's own toolbar. That lets
		// the user bring the window toolbar back after hiding it.
		grid = new FilterGrid(GRID_DEFINITIONS, model)
		{
			@Override
            protected void addAdditionalActions(Container toolbar)
			{
				super.addAdditionalActions(toolbar);
				SHOW_TOOLBAR.addTo(toolbar);
			}
		};

		// The grid must exist before buildGUI, because buildToolbar takes the font action from it.
		buildGUI();
		subscribeForExchangeMessages();
		grid.setColumnSelectionAllowed(true);
		grid.setRowSelectionAllowed(true);
		setWindowSize(WINDOW_SIZE);
		setWindowName(tool.getLocalizedName());
		OverLayedIcon icon = tool.getIcon();
		setWindowIcon(icon.getIcon());

		setVisible(true);
		setKeepWindow(true);
		setSingleton(true);
	}
	
	private void subscribeForExchangeMessages()
	{
		// Each exchange is subscribed or unsubscribed according to its broadcast-message setting,
		// with false passed as the fallback.
		ListModel exchanges = SessionContext.getSessionContext().getSession().getRefDataManager().getExchanges();

		for (int i = 0; i < exchanges.getSize(); i++)
		{
			Exchange exchange = (Exchange) exchanges.getElementAt(i);
			boolean subscribe = GUISettings.getContractSettings().getBroadcastMessage(exchange, false);
			exchange.subscribe(subscribe);
		}
	}

	public void setToolbarVisible(boolean enable)
	{
		toolbar.setVisible(enable);
	}

	public boolean isToolBarVisiable()
	{
		return toolbar.isVisible();
	}
	
	public void setFilterVisible(boolean enable)
	{
		grid.setFilterVisible(enable);
	}
	
	public boolean isFilterVisiable()
	{
		return grid.isFilterVisible();
	}
	
	public String getHelpId()
	{
		return "MessagesWindow";
	}

	public boolean isQueryOnExitAllowed()
	{
		return false;
	}

	@Override
    protected void init()
	{

	}
	
	private void buildGUI()
	{
		setLayout(new BorderLayout());
		add(buildToolbar(), BorderLayout.NORTH);
		add(buildTablePane(), BorderLayout.CENTER);
	}
	
	private Component buildToolbar()
	{
		// Kept in a field because the visibility methods and ShowToolBarAction toggle it later.
		toolbar = new JPanel(new InverseBorderLayout(2));
		JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 1, 1));
		toolbar.add(leftPanel, BorderLayout.WEST);
		
		LinkStatusPanel lsp = new LinkStatusPanel(SessionContext.getSessionContext().getSession());
		toolbar.add(lsp, BorderLayout.CENTER);
		
		BasicAction action = grid.getAction("SetFontAction");
		AbstractButton button = action.addTo(leftPanel);
		// Clearing the text leaves an icon-only rollover button.
		button.setText(null);
		ButtonUtils.configureRolloverButton(button, button.getIcon());
		
		// The clear-filter action belongs to the GridListFilter that MessageTableModel attached to
		// its list model.
		MappedListModel model2 = (MappedListModel)model.getListModel();
		GridListFilter filter = (GridListFilter)model2.getFilter();
		action = filter.getClearFilterAction();
		button = action.addTo(leftPanel);
		ButtonUtils.configureRolloverButton(button, button.getIcon());
		return toolbar;
	}
	
	private JComponent buildTablePane()
	{
		return grid;
	}

	@Override
	protected void saveContent(Preferences prefsNode) throws BackingStoreException
	{
		super.saveContent(prefsNode);
		prefsNode.putBoolean(TOOLBAR_VISIBLE, isToolBarVisiable());
		prefsNode.putBoolean(FILTER_VISIBLE, isFilterVisiable());
	}

	@Override
	protected void loadContent(Preferences prefsNode) throws BackingStoreException
	{
		super.loadContent(prefsNode);
		// When nothing is stored, the toolbar is shown and the filter row is hidden.
		setToolbarVisible(prefsNode.getBoolean(TOOLBAR_VISIBLE, true));
		setFilterVisible(prefsNode.getBoolean(FILTER_VISIBLE, false));
	}

	private static class MessageColumnDefinition extends ColumnDefinition
	{
		MessageColumnDefinition(String name, int size, ColActionFilterFactory f, int align)
		{
			// The column name fills all three text arguments, and the last argument is 0 for every
			// column.
			super(name, name, name, size, align, 0);
			setColActionFilterFactory(f);
		}
	}	

	private final class ShowToolBarAction extends DynamicAction
	{
		ShowToolBarAction()
		{
			putValue(NAME, "Show Toolbar");
		}

		public void actionPerformed(ActionEvent e)
		{
			toolbar.setVisible(!toolbar.isVisible());
			// Revalidating lets the layout give or take the toolbar's space.
			MessagesWindow.this.revalidate();
		}

		public void update()
		{
			// Keeps the action's checked state in step with the toolbar's visibility.
			setBooleanValue(toolbar.isVisible());
		}
	}

	@Override
    protected String getToolName()
	{
		return MessageTool.TOOLNAME;
	}
}
