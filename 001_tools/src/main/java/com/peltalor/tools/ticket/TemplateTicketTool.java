/*
 * A toolbar and menu tool that opens a trade ticket and fills it in from a stored ticket template.
 * Its name, tooltip and icon come from the template. Activating it lets the base ticket tool build
 * the window, then copies the template into that ticket's model. Preferences persistence writes
 * the base tool state, this class name and the template under a child node named "template".
 */
package com.peltalor.tools.ticket;

import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.settings.HotkeyController;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.jtticket.JTTradeTicket;

import java.text.MessageFormat;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.KeyStroke;

public class TemplateTicketTool extends TicketTool {
	private TicketTemplate template;
	private String name;

	/**
	 * Creates a tool that holds only a template name, with no toolbar or menu placement and no
	 * shortcut. The template's contents come from loadState.
	 */
	public TemplateTicketTool(String name) {
		super(false, false);
		this.template = TicketTemplate.createTemplate(name);
		this.name = name;
	}
	
	/**
	 * The shortcut is set before the tool is registered with HotkeyController, so the registration
	 * sees the key.
	 */
	TemplateTicketTool(TicketTemplate template, boolean inToolbar, boolean inMenu, KeyStroke keyStroke) {
		super(inMenu, inToolbar);
		this.name = template.getName();
		this.template = template;
		setShortcutKey(keyStroke);
        HotkeyController.getInstance().registerTool(this);
	}
	
	public String getToolName() {
		return name;
	}
	
	@Override
	public ManagedWindow activate(TradingContext cxt) {
		// The template is applied after the base class has built the ticket (a JT ticket in
		// JTrader), so template values override its defaults.
		ManagedWindow ticket = super.activate(cxt);
		// The window must be either a JTTradeTicket or a TradeTicket, because any other type fails
		// the cast.
		applyTemplate(ticket instanceof JTTradeTicket ? ((JTTradeTicket) ticket).getModel() : ((TradeTicket) ticket).getModel());
		return ticket;
	}
	
	private void applyTemplate(TradeTicketModel model) {
		template.apply(model);
	}

	public String getLocalizedName() {
		return name;
	}

	public OverLayedIcon getIcon() {
		LocalImageIcon base = null;
		// Amend, broker intervention and buy-or-sell modes share the combined buy/sell icon. The
		// tool's short name is drawn over the icon as text.
		switch (template.getTicketMode()) {
		case AMEND:
		case BROKER_INTERVENTION:
		case BUY_OR_SELL:
			base = BUY_SELL_ICON;
			break;
		case BUY:
			base = BUY_ICON;
			break;
		case SELL:
			base = SELL_ICON;
			break;
		}
		OverLayedIcon icon = new OverLayedIcon(base, getLocalizedShortName());
		icon.setTextOnLargeIcon(true);
		return icon;
	}


	public boolean needsTradable() {
		// Asks for a tradable only when the template stores none, for example when the Tradable
		// row was not included.
		return template.getTradable() == null;
	}

	public String getTooltip() {
		
		String s = bundle.getString("TemplateTicketToolTip");
		
		return MessageFormat.format(s, template.getName());
	}

	public boolean isEmbeddable() {
		return false;
	}
	
	public void saveState(Preferences node) throws BackingStoreException {
		super.saveState(node);
		node.put("class", this.getClass().getName());
		if (template != null) {
			template.saveState(node.node("template"));
		}
	}
	
	public void loadState(Preferences node) throws BackingStoreException {
		super.loadState(node);
		// Reads the template from the same "template" child node that saveState writes.
		if (template != null) {
			template.loadState(node.node("template"));
		}
	}

	public List<SettingsScreen> getSettingsScreens() {
		return null;
	}

}
