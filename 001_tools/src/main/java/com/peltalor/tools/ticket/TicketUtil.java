/*
 * Supplies the pieces of an order ticket: localized labels read from a resource bundle when the
 * class loads, and Swing spinners and widgets bound both ways to a ticket or order model through
 * change and property listeners. It also completes typed times, computes tab positions that shift
 * with the number of prices, and runs checks that show a dialog when block or cross trades are
 * unavailable. The trigger time and trigger date spinners for one OrderHandler share a single
 * cached TriggerSpinnerModel. Its setValue merges a date-only or time-only value into the stored
 * Date, so each spinner changes only its own half.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.BuySell;
import com.peltalor.api.Exchange;
import com.peltalor.api.Session;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.ClipSpinner;
import com.peltalor.generalgui.ui.comp.DateSelectionWidget;
import com.peltalor.generalgui.ui.comp.HiddenVolumeSpinner;
import com.peltalor.generalgui.ui.comp.LotsSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.PriceSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.SpinnerWithBigButtons;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.util.NumberSpinner;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.util.DaemonThreadFactory;
import com.peltalor.util.Disposable;
import com.peltalor.util.SystemPropertyReader;
import com.peltalor.util.font.FontManager;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import org.apache.log4j.Logger;

public class TicketUtil {
	
	/**
	 * Must stay above every getText constant: static fields initialize in textual order and
	 * getText reads this bundle, so moving it lower would leave it null when the labels load.
	 * ResourceBundle.getString throws MissingResourceException for an absent key, which here would
	 * abort class initialization.
	 */
	private static final ResourceBundle ticketBundle = ResourceBundle.getBundle("com.peltalor.tools.ticket.ticket");
	
	/**
	 * Separate general UI bundle, read only for the block and cross trade dialog texts at the end
	 * of the class.
	 */
	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	public static final boolean IS_4K_DISPLAY = ScreenAdapter.is4kDispaly();
	
	public static final Font DEFAULT_FONT = FontManager.getDefaultFont();
	
	/**
	 * Bold edit font for the big-button spinners: 40 point when ScreenAdapter reports a 4K
	 * display, otherwise 24 point. It depends on DEFAULT_FONT being initialized on the line above.
	 */
	public static Font SPINNER_FONT = DEFAULT_FONT.deriveFont(Font.BOLD, (IS_4K_DISPLAY ? 40F : 24F));
	
	/**
	 * Bold at the default size; time and date spinners switch to it when the session is not a
	 * JTrader session.
	 */
	private static Font SMALL_SPINNER_FONT = DEFAULT_FONT.deriveFont(Font.BOLD);
	
	private static Logger logger = Logger.getLogger(TicketUtil.class);
	
	/**
	 * Label strings resolved once at class load, each looked up under a key equal to the
	 * constant's own name, so renaming a constant needs the matching key in the ticket bundle.
	 */
	public final static String BUY = getText("BUY");
    public final static String SELL = getText("SELL");
	public final static String AMEND = getText("AMEND");
	public final static String BORROW = getText("BORROW");
	public final static String LEND = getText("LEND");
	public final static String VOLUME = getText("VOLUME");
	public final static String PRICE = getText("PRICE");
	public final static String PRICES = getText("PRICES");
	
	public final static String GTD = getText("GTD");
	public final static String STOP = getText("STOP");
	public final static String LIMIT = getText("LIMIT");
	public final static String TICK = getText("TICK");
	public final static String TOTAL = getText("TOTAL");
	public final static String CLIP = getText("CLIP");
	public final static String HIDDEN = getText("HIDDEN");
	public static final String LOTS_THEN_PRICE = getText("LOTS_THEN_PRICE");
	public static final String PRICE_THEN_LOTS = getText("PRICE_THEN_LOTS");
	public static final String PROTECT_ORDER_SETTINGS = getText("PROTECT_ORDER_SETTINGS");
	public static final String TAB_ORDER = getText("TAB_ORDER"); 
	public static final String CONFIRM_TRADES = getText("CONFIRM_TRADES"); 
	public static final String SHOW_STRATEGY_DETAIL = getText("SHOW_STRATEGY_DETAIL"); 
	public static final String CONFIRM_AMENDS = getText("CONFIRM_AMENDS"); 
	
	public final static String MIN_CLIP = getText("MIN_CLIP");
	public final static String MAX_CLIP = getText("MAX_CLIP");
	public final static String TRADING_SHORTCUTS = getText("TRADING_SHORTCUTS");
	public final static String ENTER_KEY_PLACES_ORDER = getText("ENTER_KEY_PLACES_ORDER");
	public final static String USE_SINGLE_TICKET = getText("USE_SINGLE_TICKET");
	public final static String TICKET_SHARING = getText("TICKET_SHARING");
	public final static String EMBED_POSITION = getText("EMBED_POSITION");
	public final static String INACTIVE_ORDER_TITLE = getText("INACTIVE_ORDER_TITLE");
	public final static String INACTIVE_ORDER_REMOTE = getText("INACTIVE_ORDER_REMOTE");
	public final static String INACTIVE_ORDER_LOCAL = getText("INACTIVE_ORDER_LOCAL");
	public final static String CLEAR_REMOTE_INACTIVE_TITLE = getText("CLEAR_REMOTE_INACTIVE_TITLE");
	public final static String CLEAR_REMOTE_INACTIVE_CHECKBOX = getText("CLEAR_REMOTE_INACTIVE_CHECKBOX");
	public final static String MULTIPLE_ACCOUNT_CHECKBOX = getText("MULTIPLE_ACCOUNT_CHECKBOX");
	
	public final static String JT_TICKET_DEFAULTS = getText("JT_TICKET_DEFAULTS");
	public final static String BUY_TICKET_DEFAULTS = getText("BUY_TICKET_DEFAULTS");
	public final static String SELL_TICKET_DEFAULTS = getText("SELL_TICKET_DEFAULTS");
	public final static String DEFAULT_OFFER = getText("DEFAULT_OFFER");
	public final static String DEFAULT_BID = getText("DEFAULT_BID");
	public final static String DEFAULT_LAST = getText("DEFAULT_LAST");
	public final static String CLOSE_AFTER_AMEND = getText("CLOSE_AFTER_AMEND");
	public final static String CLOSE_AFTER_TRADE = getText("CLOSE_AFTER_TRADE");
	
	public final static String INACTIVE = getText("INACTIVE");
	public final static String ACTIVATE = getText("ACTIVATE");
	public final static String DEACTIVATE = getText("DEACTIVATE");
	public final static String REFERENCE = getText("REFERENCE");
	public final static String ACCOUNT_NAME_TOOLTIP = getText("ACCOUNT_NAME_TOOLTIP");
	public final static String ACCOUNT_SELECTOR_TITLE = getText("ACCOUNT_SELECTOR_TITLE");
	public final static String ACCOUNT_SELECTION_TOOLTIP = getText("ACCOUNT_SELECTION_TOOLTIP");
	
	public final static String ORDER_TYPE_TOOLTIP = getText("ORDER_TYPE_TOOLTIP");
	public final static String ORDER_TYPE_SELECTOR_TITLE = getText("ORDER_TYPE_SELECTOR_TITLE");
	public final static String ORDER_TYPE_SELECTION_TOOLTIP = getText("ORDER_TYPE_SELECTION_TOOLTIP");
	
	public final static String ORDER_ROUTE_TITLE = getText("ORDER_ROUTE_TITLE");

	public final static String SPEC_HEDGE_TITLE = getText("SPEC_HEDGE_TITLE");
	public final static String ORDER_ROUTE_TOOLTIP = getText("ORDER_ROUTE_TOOLTIP");
	public final static String ORDER_ROUTE_SELECTION_TOOLTIP = getText("ORDER_ROUTE_SELECTION_TOOLTIP");

	public final static String FIXED = getText("FIXED");
	public final static String DATE = getText("DATE");
	public final static String TIME = getText("TIME");
	public final static String PRIORITY = getText("PRIORITY");
	public final static String CLIP_COUNT = getText("CLIP_COUNT");
	public final static String QUANTITY = getText("QUANTITY");
	public final static String STEPS = getText("STEPS");
	public final static String CLOSE_POSITION_SHORT = getText("CLOSE_POSITION_SHORT");
	public final static int STANDARD_GAP = 2;
	public final static LocalImageIcon CARRY_ICON = ImageManager.getImageIcon(TicketUtil.class,
            "/com/peltalor/generalgui/images/carry.gif");
	public static final String PROFIT_TARGETS = getText("PROFIT_TARGETS");
	public static final String FREQUENCY = getText("FREQUENCY");
	
	public static final String SELECT_INSTRUMENT = getText("SELECT_INSTRUMENT");
	public static final String SELECT_TYPE = getText("SELECT_TYPE");
	public static final String ERROR_DETAIL = getText("ERROR_DETAIL");
	public static final String FILENAME = getText("FILENAME");
	public static final String LOCATION = getText("LOCATION");
	public static final String TEMPLATE_ENABLED_TOOLTIP = getText("TEMPLATE_ENABLED_TOOLTIP");
	public static final String TEMPLATE_DISABLED_TOOLTIP = getText("TEMPLATE_DISABLED_TOOLTIP");
	
	/**
	 * Builds a good-till-date picker kept in step with the model in both directions. A model with
	 * no date is first given the current time, so widget and model start equal. Edits flow back on
	 * any property change of the widget, because that listener is not filtered by name, while the
	 * model's PARAM_CHANGE event pushes its date into the widget. Any exception while building is
	 * logged and null is returned, so callers must allow for a missing component.
	 */
	public static Component createDateWidget(final OrderParameter param, final TradeTicketModel model) {
        try {
            Date dateValue;
            if (model.getGoodTillDate() == null) {
                dateValue = new Date();
                model.setGoodTillDate(dateValue);
            }
            else
                dateValue = model.getGoodTillDate();
            final DateSelectionWidget gtDateSelectionWidget = new DateSelectionWidget(param.getName(), dateValue);
            gtDateSelectionWidget.setDate(dateValue);
            
            gtDateSelectionWidget.addPropertyChangeListener(new PropertyChangeListener(){

                public void propertyChange(PropertyChangeEvent evt) {
                    model.setGoodTillDate(gtDateSelectionWidget.getDate());
                }
            });
            
            model.addPropertyChangeListener("PARAM_CHANGE", new PropertyChangeListener(){
                public void propertyChange(PropertyChangeEvent evt) {
                    gtDateSelectionWidget.setDate(model.getGoodTillDate());
                }
            });
            
            return gtDateSelectionWidget;
        }
        catch (Exception e) {
            logger.error("Could not create a date selection widget", e);
            return null;
        }
    }

	/**
	 * Picks the spinner by parameter type. Price spinners get the parameter's index for their tab
	 * position; volume and hidden volume spinners are sized inside their factories; a clip spinner
	 * is sized only when its type is marked full size. Any other type returns null, and a title is
	 * set only when both a spinner and a name exist.
	 */
	public static Component createSpinner(final OrderParameter param, final TradeTicketModel model) {
		SpinnerWithBigButtons result = null;
		if (param.getType() == ParamType.PRICE_SPINNER)
			result = createPriceSpinner(param.getIndex(), model);
		else if (param.getType() == ParamType.VOLUME_SPINNER)
		    result = createLotsSpinner(model);
		else if (param.getType() == ParamType.HIDDEN_VOLUME_SPINNER)
		    result = createHiddenVolumeSpinner(model);
		else if (param.getType() == ParamType.CLIP_SPINNER) {
		    result = new ClipSpinner(model, false);
            if (param.getType().isFullSizeComponent())
                setSpinnerSize(result);
		}
		
		if (result != null && param.getName() != null)
			result.setTitle(param.getName());
		return result;
	}
	
    /**
     * The index selects which price of a multi-price order this spinner edits and, through
     * getPriceTab, its focus order; e.g. index 1 with a price tab order of 4 gives tab 5.
     */
    public static SpinnerWithBigButtons createPriceSpinner(int index, TradeTicketModel model) {
        PriceSpinnerWithBigButtons result = new TicketPriceSpinner(index, getPriceTab(index), model);
        setSpinnerSize(result);
        return result;
    }

    /**
     * Its tab position comes from getLotsTab, which moves the lots field past any extra price
     * fields.
     */
    public static LotsSpinnerWithBigButtons createLotsSpinner(final TradeTicketModel model) {
        LotsSpinnerWithBigButtons spinner = new TicketLotsSpinner(model, true, getLotsTab(model));
        setSpinnerSize(spinner);
        return spinner;
    }

    public static HiddenVolumeSpinner createHiddenVolumeSpinner(final TradeTicketModel model) {
        HiddenVolumeSpinner spinner = new HiddenVolumeSpinner(model);
        setSpinnerSize(spinner);
        return spinner;
    }

    /**
     * Reads a JNLP property as a flag. A null or blank value keeps defaultValue. Any other value
     * gives true only when it equals "true" ignoring case, so "yes" gives false, and so does "
     * true" with spaces, because the blank test trims but the comparison does not.
     */
    public static boolean getBooleanDefault(String property, boolean defaultValue) {
        boolean defValue = defaultValue;
        String value = SystemPropertyReader.getJNLPProperty(property);
        if (value != null
                && value.trim().length() > 0) {
            defValue = value.equalsIgnoreCase("true");
        }
        return defValue;

    }

    /**
     * Priority spinner running from minimum to 9 in steps of 1; SpinnerNumberModel rejects a
     * minimum above 9 with IllegalArgumentException. The change listener is attached before the
     * initial value is chosen, so in AMEND mode loading the existing priority also writes it back
     * through setPriority. In any other mode minimum is stored into the model as the starting
     * priority. SpinnerNumberModel fires only when the value differs, which ends any echo between
     * this listener and the syomsPriority one.
     */
    public static JSpinner createPrioritySpinner(final OrderHandler model, int minimum) {
        final SpinnerNumberModel spinnerNumberModel = new SpinnerNumberModel(minimum, minimum, 9, 1);

        spinnerNumberModel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                model.setPriority(((Integer)spinnerNumberModel.getNumber()));
            }
        });
        if (model.getTicketMode() == OrderHandler.TicketMode.AMEND)
            spinnerNumberModel.setValue(model.getPriority());
        else
            model.setPriority(spinnerNumberModel.getNumber().intValue());

        model.addPropertyChangeListener("syomsPriority", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                Integer priority = (Integer) evt.getNewValue();
                spinnerNumberModel.setValue(priority);

            }
        });
        return NumberSpinner.createNumberSpinner(spinnerNumberModel, true);
    }
    
    /**
     * Ticket default with a floor of 1. TradeTicketModel is accepted where an OrderHandler is
     * expected, so it is one.
     */
    public static JSpinner createPrioritySpinner(final TradeTicketModel model) {
        return createPrioritySpinner(model, 1);
    }

    /**
     * Time half of a trigger. The model comes from TriggerSpinnerModel.getInstance, so a date
     * spinner built for the same handler edits the same Date. Spinner changes store the full Date
     * through setTriggerTime. A non-null syomsTriggerTime value is applied with setAbsoluteValue,
     * which bypasses the merge in setValue so the handler's value is taken whole.
     */
    public static JSpinner createTriggerTimeSpinner(final OrderHandler model) {
        final TriggerSpinnerModel spinnerDateModel = TriggerSpinnerModel.getInstance(model);

        spinnerDateModel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                model.setTriggerTime(spinnerDateModel.getDate());
            }
        }); 

        JSpinner spinner = createTimeSpinner(spinnerDateModel);

        model.addPropertyChangeListener("syomsTriggerTime", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName() == "syomsTriggerTime") {
                    Date d = (Date) evt.getNewValue();
                    if (d != null)
                        spinnerDateModel.setAbsoluteValue(d);

                }
            }
        });
        // Starts at the current moment for new orders and at the stored trigger when amending.
        // Both go through the merging setValue, and since the change listener is already attached,
        // a start value that differs from the model's is also written into the handler.
        if (model.getTicketMode() != OrderHandler.TicketMode.AMEND)
            spinner.setValue(new Date());
        else
            spinner.setValue(model.getTriggerTime());
        return spinner;
    }

    /**
     * Wraps a date model in an HH:mm:ss editor. Its text is repaired by completeTimeFormat on
     * focus loss and on Enter, typing is limited to digits and at most two colons, and the mouse
     * wheel steps the field under the pointer.
     */
    public static JSpinner createTimeSpinner(final AbstractSpinnerDateModel spinnerDateModel) {
        JSpinner spinner = new JSpinner(spinnerDateModel);
        final String formatString  = "HH:mm:ss";
        final JSpinner.DateEditor editor = new JSpinner.DateEditor(spinner, formatString);
        SimpleDateFormat timeFormat = new SimpleDateFormat(formatString);
        spinner.setEditor(editor);
        final JFormattedTextField textfield = editor.getTextField();
        textfield.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                // Pads partial entries, such as 9:5 to 09:05:00, so the formatter can parse them.
                textfield.setText(completeTimeFormat(textfield.getText()));
            }

        });
        textfield.addKeyListener(new KeyAdapter(){
            public void keyTyped(KeyEvent ke) {
                // Enter completes and commits the text at once. If it still fails to parse, the
                // field is reset to the model's current value, formatted with the same pattern.
                if (ke.getKeyChar() == '\n') {
                    textfield.setText(completeTimeFormat(textfield.getText()));
                    try {
                        spinner.commitEdit();
                    }
                    catch (ParseException pe) {
                        textfield.setText(timeFormat.format(spinnerDateModel.getValue()));
                    }
                }
                // A typed '.' is turned into ':' before the filter below, so 9.30 can be typed for
                // 9:30.
                char c = ke.getKeyChar();
                if (c == '.') {
                    c = ':';
                    ke.setKeyChar(c);
                    ke.setKeyCode(KeyEvent.VK_COLON);
                }
                // Counts the colons already present, capped at two: none gives 0, one gives 1, and
                // a second colon at another index adds 1. E.g. "12:30" counts 1 so a colon is
                // allowed, while "12:30:" counts 2 so another colon is consumed. Selected text
                // that the keystroke would replace is still counted.
                String text = textfield.getText();
                int firstDelimiter = text.indexOf(":");
                int delimiters = firstDelimiter == -1 ? 0 : 1;
                int lastDelimiter = text.lastIndexOf(":");
                delimiters += lastDelimiter == firstDelimiter ? 0 : 1;
                // Anything else is consumed so it never reaches the field, including the Enter
                // character handled above.
                if ( !(Character.isDigit(c) || (c == ':' && delimiters < 2) ))
                {
                    ke.consume();
                    return;
                }

            }
        });
        spinner.addMouseWheelListener(new MouseWheelListener(){
            public void mouseWheelMoved(MouseWheelEvent e) {
                textfield.requestFocus();
                // Maps the pointer's text offset to a field of HH:mm:ss: offsets 0 to 2 step
                // hours, 3 to 5 step minutes, and 6 onward step seconds.
                int pos = textfield.viewToModel(e.getPoint());
                int field = Calendar.HOUR_OF_DAY;
                if (pos < 3)
                    field = Calendar.HOUR_OF_DAY;
                else
                    if (pos < 6)
                        field = Calendar.MINUTE;
                    else
                        field = Calendar.SECOND;
                spinnerDateModel.setCalendarField(field);
                // Wheel up gives the next value. At the model's bounds SpinnerDateModel returns
                // null, and storing null throws IllegalArgumentException; the exception is caught,
                // so the wheel then does nothing.
                try {
                    if (e.getWheelRotation() < 0)
                        spinnerDateModel.setAbsoluteValue(spinnerDateModel.getNextValue());
                    else
                        spinnerDateModel.setAbsoluteValue(spinnerDateModel.getPreviousValue());
                }
                catch (IllegalArgumentException e1) {
                }
                // Highlights the stepped field so repeated wheel turns show which part changes.
                selectDateFieldInSpinner(spinner, field);
            }
        });
        if (!SessionContext.getSessionContext().isJTrader())
            textfield.setFont(SMALL_SPINNER_FONT);
        return spinner;
    }

    /**
     * Lets an insert or replace through only when the text contains a colon or parses as an
     * Integer. Other text, including an empty replacement, is dropped. Text with a colon is not
     * checked further, so a pasted "a:b" passes and is corrected later by getTotalValue.
     */
    private static class MinuteDocumentFilter extends DocumentFilter{
      public void insertString(DocumentFilter.FilterBypass fb, int offset, String string,
              AttributeSet attr) throws BadLocationException {
          if (isMinute(string))
              super.insertString(fb, offset, string, attr);
  }
  public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text,
         AttributeSet attrs) throws BadLocationException {
      if (isMinute(text))
          super.replace(fb, offset, length, text, attrs);
  }
      private boolean isMinute(String text)
      {
          boolean isMinute = true;
          try {
              if (text.indexOf(":") < 0) // only if not secs
                Integer.valueOf(text);
          }
          catch (Exception e) {
              isMinute = false;
          }
          return isMinute;
      }
    }
    /**
     * Text editor for the minute spinner that shows the spinner's seconds as 0m:ss. Typed text is
     * parsed only when focus leaves or the mouse moves over the field, through updateValues, which
     * sets the spinner model. The resulting change event reformats the text and stores an
     * AlgoValue for the tag in the ticket model. A ticket model property named by the tag travels
     * the other way, into the spinner.
     */
    private static class MinuteFormatEditor extends JTextField implements FocusListener, ChangeListener, MouseMotionListener, PropertyChangeListener
    {
        private final JSpinner spinner;
        private final AlgoTag tag;
        private final TradeTicketModel ticketModel;
        
        public MinuteFormatEditor(JSpinner spinner, AlgoTag tag, TradeTicketModel ticketModel)
        {
            this.spinner = spinner;
            this.tag = tag;
            this.ticketModel = ticketModel;
            ((AbstractDocument)getDocument()).setDocumentFilter(new MinuteDocumentFilter());
            setBackground(Color.WHITE);
            addFocusListener(this);
            addMouseMotionListener(this);
            
            ticketModel.addPropertyChangeListener(tag.getTag(), this);
            spinner.getModel().addChangeListener(this);
            // Initial text comes from the spinner value. The document filter accepts it because
            // the formatted text contains a colon.
            setText(getFormattedValue((Integer)spinner.getModel().getValue()));
        }
        public void mouseMoved(MouseEvent e)
        {
            updateValues();
        }
        public void mouseDragged(MouseEvent e){}
        public void focusLost(FocusEvent focusEvent)
        {
            updateValues();
        }
        public void focusGained(FocusEvent e){}


        /**
         * A tag with no AlgoValue sets the spinner to 0, and a stored value must be an Integer.
         * SpinnerNumberModel.setValue does not check bounds, so a value above 300 is kept by the
         * spinner while getFormattedValue clamps only the shown text.
         */
        public void propertyChange(PropertyChangeEvent evt)
        {
            AlgoValue value = ticketModel.getAlgoValue(tag);
            int minuteValue = 0;
            if (value != null)
            {
                minuteValue = (Integer)value.getValue();
            }
            spinner.getModel().setValue(minuteValue);
        }
        @Override
        public void stateChanged(ChangeEvent e)
        {
            // Runs on every spinner change, including those started by propertyChange, so the
            // ticket model always gets the spinner's value back. An unchanged value does not fire,
            // which stops the cycle.
            int numberValue = ((Integer)spinner.getModel().getValue());
            setText(getFormattedValue(numberValue));
            ticketModel.setAlgoValue(new AlgoValue(tag, numberValue));
        }
        
        /**
         * Clamps the typed text to 0 to 300 seconds and rewrites it in canonical form, even when
         * the spinner value is unchanged and no change event fires.
         */
        private void updateValues()
        {
            int totalValue = getTotalValue(getText());
            spinner.getModel().setValue(totalValue);
            setText(getFormattedValue(totalValue));
            
        }
    }
    
    /**
     * Parses m:ss into whole seconds between 0 and 300. Minutes are clamped to 0 to 5 and seconds
     * to 0 to 59, and a part that is missing or not an Integer counts as 0. E.g. "2:75" gives 2
     * minutes and 59 seconds, 179; "7" gives 5 minutes and no seconds, 300; "5:30" gives 330,
     * which is capped to 300.
     */
    private static int getTotalValue(String text)
    {
        String[] values = text.split(":");
        int totalValue = 0;
        
        if (values != null && values.length > 0)
        {
            int minutes;
            try
            {
                minutes = Integer.valueOf(values[0]);
                if (minutes > 5)
                {
                    minutes = 5;
                }
                else if (minutes < 0)
                {
                    minutes = 0;
                }
            }
            catch (Exception e)
            {
                minutes = 0;
            }
            
            int seconds;
            try
            {
                // With no colon the array has one element, so this index throws and the catch
                // below sets seconds to 0.
                seconds = Integer.valueOf(values[1]);
                if (seconds > 59)
                {
                    seconds = 59;
                }
                else if (seconds < 0)
                {
                    seconds = 0;
                }
            }
            catch (Exception e)
            {
                seconds = 0;
            }
            
            totalValue = (minutes * 60) + seconds;
            if (totalValue > 5 * 60)
            {
                totalValue = 5 * 60;
            }
        }

        return totalValue;
    }
    
    /**
     * Formats seconds as 0m:ss after clamping to 0 to 300. The leading 0 is fixed text, which
     * works because minutes never exceed 5: 125 gives "02:05", 300 gives "05:00" and -4 gives
     * "00:00".
     */
    private static String getFormattedValue(int value)
    {
        int minuteValue = 0;
        int secondValue = 0;
        
        if (value < 0)
        {
            value = 0;
        }
        else if (value > 5 * 60)
        {
            value = 5 * 60;
        }
        
        minuteValue = value / 60;
        secondValue = value % 60;
        
        String zeroValue = "";
        if (secondValue < 10)
        {
            zeroValue = "0";
        }
        
        return "0" + minuteValue + ":" + zeroValue + secondValue;
    }
    
	/**
	 * Spinner over 0 to 300 seconds in steps of 1, edited through a MinuteFormatEditor bound to
	 * the given tag's value in the model.
	 */
	public static JSpinner createMinuteSpinner(final AlgoTag tag, final TradeTicketModel model) {
	    SpinnerNumberModel sm = new SpinnerNumberModel(0, 0, 5 * 60, 1);
        final JSpinner spinner = new JSpinner(sm);
        spinner.setEditor(new MinuteFormatEditor(spinner, tag, model));
        return spinner;
    }

    /**
     * Expands a partial time to HH:mm:ss; text of 8 or more characters is returned as is. In
     * order, the steps pad a one-digit hour, append missing minutes or seconds, widen a short
     * minute part, and then widen or fill the seconds. E.g. "9" becomes "09:00:00"; "9:5" becomes
     * "09:5:00" and then "09:05:00"; "1:2:3" becomes "01:02:03".
     */
    private static String completeTimeFormat(String text) {
        if (text.length() < 8)  {
            int firstDelimiter = text.indexOf(":");
            int lastDelimiter = text.lastIndexOf(":");
            if (text.length() == 1 || firstDelimiter == 1)
                text = '0' + text;
            if (firstDelimiter == -1)
                text += ":00:00";
            else {
                if (lastDelimiter == firstDelimiter) { // add the secs
                    // A single minute digit after a two-digit hour is padded in front, so "12:3"
                    // becomes "12:03" and then "12:03:00".
                    if (text.length() == 4 && firstDelimiter == 2)
                        text = text.substring(0,3) + "0" +text.substring(3); // add the last zero
                    text += ":00";
                }
            }
            // Indices are recomputed because the padding above shifted them. Fewer than two
            // characters between the colons means the minute part is short: a gap of 1 inserts
            // "00", a gap of 2 inserts "0", and lastDelimiter moves to firstDelimiter plus 3.
            firstDelimiter = text.indexOf(":");
            lastDelimiter = text.lastIndexOf(":");
            if (lastDelimiter - firstDelimiter < 3) {
                String lastText = text.substring(firstDelimiter + 1);
                text = text.substring(0, firstDelimiter + 1);
                text += (lastDelimiter - firstDelimiter == 1 ? "00" : "0");
                text += lastText;
                lastDelimiter += 3 - lastDelimiter + firstDelimiter;
            }
            
            // With the second colon at index 5, length 7 means one seconds digit, so "12:30:5"
            // becomes "12:30:05"; length 6 means none, so "12:30:" becomes "12:30:00".
            if (text.length() == 7 && lastDelimiter == 5)
                text = text.substring(0,6)+"0"+text.substring(6); // last zero
            if (text.length() == 6 && lastDelimiter == 5) {
                text += "00"; // add the precision
            }
        }
        return text;
    }

	/**
	 * Date editor in day-first or month-first order, chosen by whether the locale's default
	 * SimpleDateFormat pattern begins with M. fieldMap records which Calendar field the first and
	 * second text segments hold, so the wheel steps the segment under the pointer. The model's end
	 * is set ten years from now and it steps by day by default; its start is left as the model has
	 * it.
	 */
	public static JSpinner createDateSpinner(final AbstractSpinnerDateModel spinnerDateModel) {
	    final Map<Integer, Integer> fieldMap = new HashMap<Integer,Integer>();
        SimpleDateFormat defaultDateFormat = new SimpleDateFormat();
        String defaultString = defaultDateFormat.toLocalizedPattern();
        String formatString  = "dd/MM/yyyy";
        if (defaultString.startsWith("M")) {
            fieldMap.put(0, Calendar.MONTH);
            fieldMap.put(1, Calendar.DATE);
            formatString  = "MM/dd/yyyy";
        }
        else {
            fieldMap.put(1, Calendar.MONTH);
            fieldMap.put(0, Calendar.DATE);
        }

        final SimpleDateFormat dateFormat = new SimpleDateFormat(formatString);
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(System.currentTimeMillis());
        endCal.add(Calendar.YEAR, 10);
        spinnerDateModel.setEnd(endCal.getTime());
        spinnerDateModel.setCalendarField(Calendar.DATE);

        final JSpinner spinner = new JSpinner(spinnerDateModel);

        final JSpinner.DateEditor editor = new JSpinner.DateEditor(spinner,formatString );
        spinner.setEditor(editor);
        final JFormattedTextField textfield = editor.getTextField();
        // Same typing rules as the time editor, with '/' as separator: Enter commits or restores
        // the last valid text, '.' becomes '/', and at most two slashes are allowed. No completion
        // is applied to partial dates.
        textfield.addKeyListener(new KeyAdapter(){
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == '\n') {
                    try {
                        spinner.commitEdit();
                    }
                    catch (ParseException pe) {
                        textfield.setText(dateFormat.format(spinnerDateModel.getValue()));
                    }
                }

                char c = ke.getKeyChar();
                if (c == '.') {
                    c = '/';
                    ke.setKeyChar(c);
                    ke.setKeyCode(KeyEvent.VK_SLASH);
                }
                String text = textfield.getText();
                int firstDelimiter = text.indexOf("/");
                int delimiters = firstDelimiter == -1 ? 0 : 1;
                int lastDelimiter = text.lastIndexOf("/");
                delimiters += lastDelimiter == firstDelimiter ? 0 : 1;
                if ( !(Character.isDigit(c) || (c == '/' && delimiters < 2) ))
                {
                    ke.consume();
                    return;
                }

            }
        });
        spinner.addMouseWheelListener(new MouseWheelListener(){
            public void mouseWheelMoved(MouseWheelEvent e) {
                textfield.requestFocusInWindow();
                // Offsets 0 to 2 select the first segment and 3 to 5 the second, which fieldMap
                // resolves to day or month; 6 onward steps the year. A step past the ten-year end
                // yields null, and the resulting IllegalArgumentException is swallowed.
                int i = textfield.viewToModel( e.getPoint() );
                textfield.setCaretPosition( i );
                JSpinner.DateEditor editor = (JSpinner.DateEditor)spinner.getEditor();
                Integer field = Calendar.YEAR;
                if (i < 3) {
                    field = fieldMap.get(0);
                    spinnerDateModel.setCalendarField(field);
                }
                else
                    if (i < 6) {
                        field = fieldMap.get(1);
                        spinnerDateModel.setCalendarField(field);
                    }
                    else
                        spinnerDateModel.setCalendarField(Calendar.YEAR);
                try {
                    if (e.getWheelRotation() < 0)
                        spinnerDateModel.setAbsoluteValue(spinnerDateModel.getNextValue());
                    else
                        spinnerDateModel.setAbsoluteValue(spinnerDateModel.getPreviousValue());
                }
                catch (IllegalArgumentException e1) {
                }

                // Setting the value reformats the text, so the caret is put back at the pointer's
                // offset before the field is selected.
                textfield.setCaretPosition(i);
                selectDateFieldInSpinner(spinner, field);
            }
        });
        if (!SessionContext.getSessionContext().isJTrader())
            textfield.setFont(SMALL_SPINNER_FONT);
        return spinner;
    }
    
    /**
     * Selects the first run of the field's pattern letter in the editor's pattern; e.g. MONTH in
     * dd/MM/yyyy finds M at 3 with a run of 2 and selects 3 to 5. Fields other than month, day,
     * hour, minute and second look for y. A letter absent from the pattern, or an editor that is
     * not a DateEditor, leaves the selection alone.
     */
    private static void selectDateFieldInSpinner(JSpinner spinner, int field) {
        if (!(spinner.getEditor() instanceof JSpinner.DateEditor))
            return;
        JSpinner.DateEditor editor = (JSpinner.DateEditor)spinner.getEditor();
        String format = editor.getFormat().toLocalizedPattern();
        JFormattedTextField textfield = editor.getTextField();
        char toLookFor = 'y';
        if (field == Calendar.MONTH)
            toLookFor = 'M';
        if (field == Calendar.DATE)
            toLookFor = 'd';
        if (field == Calendar.HOUR_OF_DAY)
            toLookFor = 'H';
        if (field == Calendar.MINUTE)
            toLookFor = 'm';
        if (field == Calendar.SECOND)
            toLookFor = 's';
        int start = format.indexOf(toLookFor);
        if (start < 0)
            return;
        int count = 0;
        for (int i = start; i < format.length(); i++) {
            if (format.charAt(i) == toLookFor)
                count++;
            else
                break;
        }
        textfield.setSelectionStart(start);
        textfield.setSelectionEnd(start + count);
    }
    
	/**
	 * Date half of the trigger, sharing the handler's cached TriggerSpinnerModel with the time
	 * spinner. Here the initial value is set before the syomsTriggerTime listener is added. A date
	 * typed in the editor parses to midnight, so setValue keeps the time already chosen.
	 */
	public static JSpinner createTriggerDateSpinner(final OrderHandler model) {
	    final TriggerSpinnerModel spinnerDateModel = TriggerSpinnerModel.getInstance(model);
        
	    spinnerDateModel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                model.setTriggerTime(spinnerDateModel.getDate());
            }
        }); 

	    spinnerDateModel.setCalendarField(Calendar.DATE);
	    
        JSpinner spinner = createDateSpinner(spinnerDateModel);
        if (model.getTicketMode() != OrderHandler.TicketMode.AMEND)
            spinner.setValue(new Date());
        else
            spinner.setValue(model.getTriggerTime());

        model.addPropertyChangeListener("syomsTriggerTime", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName() == "syomsTriggerTime") {
                    Date d = (Date) evt.getNewValue();
                    if (d != null)
                        spinnerDateModel.setAbsoluteValue(d);

                }
            }
        });
        
    	return spinner;
    }
	
    /**
     * Date model that lets separate date and time editors share one value. Its constructor passes
     * checkValue to DaemonThreadFactory.newTimer with 1000 ms arguments, in addition to the
     * checkValue call after each stored value.
     */
    public static abstract class AbstractSpinnerDateModel extends SpinnerDateModel {
        boolean lastValid = true;
        static Map<TradeTicketModel, TriggerSpinnerModel> triggerSpinnerModels = new HashMap<TradeTicketModel, TriggerSpinnerModel>();
        protected AbstractSpinnerDateModel() {
            DaemonThreadFactory.newTimer(new Runnable(){
                public void run() {
                    checkValue();
                }
            },  "Timer - SpinnerDateModel",1000L,1000L);
        }

        public abstract void updateValueFromModel();
        public abstract boolean ignoreUpdates();
        protected abstract void checkEnabled();
        /**
         * Merges a partial value into the current one. A Date at exactly midnight on any day but
         * the epoch day is taken as a date only and gets the current time of day. A Date on the
         * epoch day is taken as a time only and gets the current day, month and year. Null and
         * non-Date values are ignored, and so is every value while ignoreUpdates is true.
         */
        public void setValue(Object value) {
            if (value != null
                    && (value instanceof Date)) {
                if (ignoreUpdates())
                        return;
                Calendar cal = Calendar.getInstance();
                Calendar existing = Calendar.getInstance();
                existing.setTime((Date)getValue());
                cal.setTime((Date) value);
                // E.g. with day D at 14:30:00 stored, picking day E in the date editor gives E at
                // 14:30:00, and typing 09:15:00 in the time editor gives D at 09:15:00. A typed
                // 00:00:00 also parses onto the epoch day, so it reaches the second branch and
                // midnight can still be chosen.
                if ( cal.get(Calendar.HOUR_OF_DAY) == 0
                        && cal.get(Calendar.MINUTE) == 0
                        && cal.get(Calendar.SECOND) == 0
                        && cal.get(Calendar.MILLISECOND) == 0
                        && !(cal.get(Calendar.DATE) == 1 && cal.get(Calendar.YEAR) == 1970 && cal.get(Calendar.MONTH) == 0)) {
                    cal.set(Calendar.HOUR_OF_DAY, existing.get(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, existing.get(Calendar.MINUTE));
                    cal.set(Calendar.SECOND, existing.get(Calendar.SECOND));
                    cal.set(Calendar.MILLISECOND, existing.get(Calendar.MILLISECOND));
                    value = cal.getTime();
                }
                else
                    if ( cal.get(Calendar.DATE) == 1 && cal.get(Calendar.YEAR) == 1970 && cal.get(Calendar.MONTH) == 0) {
                        cal.set(Calendar.DATE, existing.get(Calendar.DATE));
                        cal.set(Calendar.MONTH, existing.get(Calendar.MONTH));
                        cal.set(Calendar.YEAR, existing.get(Calendar.YEAR));
                        value = cal.getTime();
                }

                setAbsoluteValue(value);
            }
        }
        /**
         * Stores the value without merging, then runs checkValue so the handler can re-evaluate
         * enablement. SpinnerDateModel notifies listeners only when the value changes, and throws
         * IllegalArgumentException for null, which the wheel handlers catch.
         */
        protected void setAbsoluteValue(Object value) {
            super.setValue(value);
            checkValue();
        }

        protected void checkValue() {
            checkEnabled();
         }
    }

    /**
     * One model per OrderHandler, held in a static map, so getInstance hands the same model to a
     * handler's time and date spinners. Enablement checks are delegated to the handler, and
     * updates are never ignored.
     */
    private static class TriggerSpinnerModel extends AbstractSpinnerDateModel {
        OrderHandler model;

        static Map<OrderHandler, TriggerSpinnerModel> triggerSpinnerModels = new HashMap<OrderHandler, TriggerSpinnerModel>();

        public static TriggerSpinnerModel getInstance(OrderHandler newModel) {
            TriggerSpinnerModel triggerSpinnerModel = triggerSpinnerModels.get(newModel);
            if (triggerSpinnerModel == null) {
                triggerSpinnerModel = new TriggerSpinnerModel(newModel);
                triggerSpinnerModels.put(newModel, triggerSpinnerModel);
            }
            return triggerSpinnerModel;
        }
        
        private TriggerSpinnerModel(OrderHandler newModel) {
            this.model = newModel;
            
            DaemonThreadFactory.newTimer(new Runnable(){
                public void run() {
                    checkValue();
                }
            },  "Timer - TriggerSpinnerModel",1000L,1000L);
        }

        /**
         * Pulls the handler's trigger time into the model unless it already matches.
         * super.setValue is the merging setValue above, so a null trigger time is ignored, and a
         * midnight or epoch-day value is merged rather than stored as is.
         */
        public void updateValueFromModel() {
            if (getValue() != null
                    && getValue().equals(model.getTriggerTime())
                    )
                return;
            super.setValue(model.getTriggerTime());
        }
        
        protected void checkEnabled() {
            model.checkEnabled();
        }

        public boolean ignoreUpdates() {
            return false;
        }
    }
    
    /**
     * Uses the enum constant's name as the ticket bundle key; a constant without a key makes
     * getString throw MissingResourceException.
     */
    public static String getConfirmationText(final TicketTool.ConfirmationMode confirmationMode) {
        return getText(confirmationMode.name());
    }

	/**
	 * Same name-as-key lookup, for the embedded ticket position.
	 */
	public static String getPositionText(final TicketTool.EmbeddedTicketPosition embeddedTicketPosition) {
		return getText(embeddedTicketPosition.name());
	}

    /**
     * Fixed 70 pixel height at the provider's wide width, a single-column grid so the spinner's
     * parts stack vertically, and the large edit font.
     */
    public static void setWideSpinnerSize(SpinnerWithBigButtons spinner) {
        spinner.setPreferredSize(new Dimension(OrderTypeSpecificComponentlProvider.WIDE_SPINNER_WIDTH, 70));
        spinner.setMinimumSize(new Dimension(OrderTypeSpecificComponentlProvider.WIDE_SPINNER_WIDTH, 70));
        spinner.setLayout(new GridLayout(0, 1));
        spinner.setEditFont(SPINNER_FONT);
    }
    
    /**
     * Same as setWideSpinnerSize, with the standard width.
     */
    public static void setSpinnerSize(SpinnerWithBigButtons spinner) {
        spinner.setPreferredSize(new Dimension(OrderTypeSpecificComponentlProvider.SPINNER_WIDTH, 70));
        spinner.setMinimumSize(new Dimension(OrderTypeSpecificComponentlProvider.SPINNER_WIDTH, 70));
        spinner.setLayout(new GridLayout(0, 1));
        spinner.setEditFont(SPINNER_FONT);
    }

    /**
     * LME carry strategies are labelled with the bundle's BORROW text instead of the BuySell name;
     * getSellText does the same with LEND.
     */
    public static String getBuyText(final TradeTicketModel model) {
        if (isLMECarry(model.getSelectedTradable())) {
            return BORROW;
        }
        return BuySell.BUY.toString();
    }
    public static String getSellText(final TradeTicketModel model) {
        if (isLMECarry(model.getSelectedTradable())) {
            return LEND;
        }
        return BuySell.SELL.toString();
    }

    public static boolean isLMECarry(Tradable tradable) {
        // False for null, for an exchange whose behaviour is not LME, and for any tradable that is
        // not a strategy, so the cast to Strategy happens only on strategy types.
        if (tradable == null)
            return false;
        
        if (tradable.getExchange().getExchangeBehaviour() != Exchange.ExchangeBehaviour.LME)
            return false;
        
        if (tradable.getType() != Tradable.Type.STRATEGY)
            return false;
        
        Strategy s = (Strategy) tradable;
        
        // strategy type of LME carries
        return s.getStrategyType() == 107;
    }

    /**
     * True when the exchange is non-null and offers order type 27 or 28; a null exchange gives
     * false.
     */
    public static boolean hasSyomsStopOrder(Exchange exchange) {
        boolean hasSyomOrder = false;
        
        if (exchange != null && (exchange.getOrderType(27) != null || 
                                 exchange.getOrderType(28) != null)) {
            hasSyomOrder = true;
        }
        
        return hasSyomOrder;
    }
    
    private static String getText(String resourceTag)
    {
        return ticketBundle.getString(resourceTag);
    }

    /**
     * Shifts the lots field past the extra price fields when it sits after the prices. E.g. with
     * lots order 3, price order 2 and an order type needing 2 prices, the prices take tabs 2 and 3
     * through getPriceTab, so lots moves to 4. A lots field ordered before the prices, or an order
     * with a single price, keeps its order.
     */
    public static int getLotsTab(TradeTicketModel model) {
        int lotsTabOrder = StaticTicketModel.getInstance().getLotsTabOrder();

        int numPrices = getNumPrices(model);

        if (
            (lotsTabOrder > (StaticTicketModel.getInstance().getPriceTabOrder()))
            && numPrices > 1)
            lotsTabOrder += numPrices-1;
        return lotsTabOrder;
    }

    /**
     * Defaults to 1 when there is no model or no order type yet.
     */
    private static int getNumPrices(TradeTicketModel model) {
        int numPrices = 1;
        if (model != null) {
            if (model.getOrderType() != null) {
                numPrices = model.getOrderType().getNumPricesReqd();
            }
        }
        return numPrices;
    }

    /**
     * Same shift as getLotsTab, applied to the account selector.
     */
    public static int getAccountsTab(TradeTicketModel model) {
        int accountTabOrder = StaticTicketModel.getInstance().getAccountTabOrder();

        int numPrices = getNumPrices(model);

        if (
            (accountTabOrder > (StaticTicketModel.getInstance().getPriceTabOrder()))
            && numPrices > 1
            )
            accountTabOrder += numPrices-1;
        return accountTabOrder;
    }

    /**
     * Price index 0 takes the configured price tab order, and each later index takes the next
     * position.
     */
    public static int getPriceTab(int index) {
        return index + StaticTicketModel.getInstance().getPriceTabOrder();
    }
    
    public static Component createClipCountLabel(final TradeTicketModel model) {
        return new ClipCountLabel(model);
    }
    /**
     * Shows how many clips the order splits into, ceil(lots / clipSize), refreshed on lots and
     * clipsize property changes; e.g. 25 lots with clip size 10 shows 3. The division is done in
     * double, so a clip size of 0 gives Infinity, which the int cast turns into Integer.MAX_VALUE,
     * or 0 when lots is also 0. dispose must be called to detach the label from the model.
     */
    private static class ClipCountLabel extends JLabel implements PropertyChangeListener, Disposable {
        TradeTicketModel model;
        ClipCountLabel(final TradeTicketModel model) {
            this.model = model;
            model.addPropertyChangeListener("lots", this);
            model.addPropertyChangeListener("clipsize", this);
            updateFromModel();
        }
        private void updateFromModel() {
            double lots = model.getLots();
            double clipSize = model.getClipSize();
            setText(CLIP_COUNT + " " + (int)Math.ceil(lots/clipSize));
            // Keeps the layout from squeezing the label below the width of its current text.
            setMinimumSize(getPreferredSize());
        }
        public void propertyChange(PropertyChangeEvent evt) {
            updateFromModel();
            repaint();
        }
        public void dispose() {
            model.removePropertyChangeListener("lots", this);
            model.removePropertyChangeListener("clipsize", this);
        }
    }

    /**
     * Checks session feature 11 first, then whether the tradable's exchange offers order type 44,
     * and shows an information dialog over the active desktop's selected window for the first
     * failure. A null tradable returns false without a dialog, but only after the session check
     * passes, so a null tradable on a session without the feature still gets the feature dialog.
     */
    public static boolean isBlockTradeSupported(final Tradable tradable) {
        boolean isBlockSupported = true;
        Session session = SessionContext.getSessionContext().getSession();
        if (!session.isFeatureSupported(11)) {
            Component parent = (Component) DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
            DialogPane.showMessageDialog(parent, bundle.getString("BlockUnsupportedFeature"),
                    bundle.getString("BlockUnsupportedFeatureTitle"), JOptionPane.INFORMATION_MESSAGE);
            isBlockSupported = false;
        }
        else {
            if (tradable == null)
                return false; 
            
            if (tradable.getExchange().getOrderType(44) == null) {
                Component parent = (Component) DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
                DialogPane.showMessageDialog(parent, MessageFormat.format(bundle.getString("BlockUnsupportedExchange"),
                        tradable.getExchange().getName()),
                        bundle.getString("BlockUnsupportedExchangeTitle"), JOptionPane.INFORMATION_MESSAGE);
                isBlockSupported = false;
            }
        }
        return isBlockSupported;
    }

    /**
     * Same checks and order as isBlockTradeSupported, using feature 10, order type 42 and the
     * cross trade messages.
     */
    public static boolean isCrossTradeSupported(final Tradable tradable) {
        boolean isCrossSupported = true;
        Session session = SessionContext.getSessionContext().getSession();
        if (!session.isFeatureSupported(10)) {
            Component parent = (Component) DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
            DialogPane.showMessageDialog(parent, bundle.getString("CrossUnsupportedFeature"),
                    bundle.getString("CrossUnsupportedFeatureTitle"), JOptionPane.INFORMATION_MESSAGE);
            isCrossSupported = false;
        }
        else {
            if (tradable == null)
                return false; 
            
            if (tradable.getExchange().getOrderType(42) == null) {
                Component parent = (Component) DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
                DialogPane.showMessageDialog(parent, MessageFormat.format(bundle.getString("CrossUnsupportedExchange"),
                        tradable.getExchange().getName()),
                        bundle.getString("CrossUnsupportedExchangeTitle"), JOptionPane.INFORMATION_MESSAGE);
                isCrossSupported = false;
            }
        }
        return isCrossSupported;
    }
}
