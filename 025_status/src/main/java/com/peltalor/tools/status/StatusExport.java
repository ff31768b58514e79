/*
 * Exports one or more orders to a file the user picks in a save dialog, either as a fixed-width
 * text report or as CSV, and all of the work happens inside the constructor. The constructor
 * builds the dialog, remembers the chosen directory in
 * StatusUtilHandler.CacheFileLocation.previousFileDir and appends the filter's extension when the
 * name lacks it. For text it calls exportOrder for each order; for CSV it writes writeCSVHeader
 * once, then exportOrderCSV for each order, which uses writeOrder for every order row. Both export
 * paths skip orders that the session's order export context already reports as exported, unless
 * includeExported is true, and they mark each written order as exported afterwards. MyFileChooser
 * and the constructor share the file field: the chooser sets it on approval and asks before
 * overwriting, then the constructor replaces it with the chooser's selected file.
 */
package com.peltalor.tools.status;

import com.peltalor.api.ExtraOrderField;
import com.peltalor.api.Fill;
import com.peltalor.api.FractionalPrice;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderPosition;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.swingext.DialogPane;
import com.peltalor.util.Utils;

import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * An instance does its whole job during construction and exposes no public result afterwards, so
 * one is created per export.
 */
public class StatusExport {

	private static final Logger logger = Logger.getLogger(StatusExport.class);
	/**
	 * Read once when the class loads; the two fractional-price flags are still fetched from it on
	 * every export call, so a settings object that changes its flags is honoured per order.
	 */
	private static final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();

	/**
	 * Target of the export. MyFileChooser.approveSelection sets it first; the constructor then
	 * overwrites it with the chooser's selected file, plus the filter extension when that is
	 * missing.
	 */
	private File file;

	/**
	 * Parent for the save dialog, the detail question and the overwrite confirmation.
	 */
	private Component component;

	private ResourceBundle bundle;

	private JFileChooser chooser;

	private FileFilter fileFilter;

	private FileFilter csvFileFilter;

	/**
	 * These formats are fixed to English so that the MMM month abbreviation does not change with
	 * the user's locale; they are static and shared by every instance. tf, holding only the time,
	 * is used only for the CSV trigger-time column.
	 */
	private static DateFormat tf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

	/**
	 * Padding source for formatLeft and formatRight. A width needing more than 50 padding
	 * characters would make substring throw, so widths must stay at or below 50; the widths used
	 * here go up to 25.
	 */
	protected static final String SPACE50 = "                                                  ";

	/**
	 * Exports a single order without re-exporting one already marked as exported.
	 */
	public StatusExport(Component component, Order order, Locale locale) {
		this(component, getOrderArray(order), locale, false);
	}

	public StatusExport(Component component, Order order, Locale locale, boolean includeExported) {
		this(component, getOrderArray(order), locale, includeExported);
	}
	
	/**
	 * Blocks in the modal save dialog; on approval it writes every order in the array before
	 * returning, and on cancel it writes nothing.
	 */
	public StatusExport(Component component, Order[] orders, Locale locale, boolean includeExported) {
		this.component = component;
		this.chooser = new MyFileChooser();
		// Every label, column title and dialog text comes from this bundle, so the locale decides
		// the language of both the output and the dialogs.
		this.bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources", locale);
		this.fileFilter = new ExtensionFilter(this.bundle.getString("TextFiles") + " (*.txt)", new String(".txt"));
		this.csvFileFilter = new ExtensionFilter(this.bundle.getString("CsvFiles") + " (*.csv)", new String(".csv"));

		this.chooser.addChoosableFileFilter(this.fileFilter);
		this.chooser.addChoosableFileFilter(this.csvFileFilter);
		this.chooser.setDialogTitle(this.bundle.getString("Export"));
		// The dialog opens in the directory of the previous export, with a default file name from
		// the bundle.
		this.chooser.setSelectedFile(new File(StatusUtilHandler.CacheFileLocation.previousFileDir, this.bundle.getString("PatsExport")));
		this.chooser.setFileFilter(this.fileFilter);

		// Only APPROVE_OPTION leads to a write; cancel or a dialog error leaves the file
		// untouched.
		int result = this.chooser.showSaveDialog(component);

		if (result == JFileChooser.APPROVE_OPTION) {

			String extension = "";
			this.file = this.chooser.getSelectedFile();
			// Stored in a static shared location so the next export, from any instance, starts in
			// this directory.
			StatusUtilHandler.CacheFileLocation.previousFileDir = this.file.getParentFile().getPath();
			FileFilter filter = this.chooser.getFileFilter();

			// Only an ExtensionFilter supplies an extension. Any other filter, such as the
			// chooser's accept-all filter, leaves extension empty, which skips the suffix and
			// selects the text format below.
			if (filter instanceof ExtensionFilter) {
				extension = ((ExtensionFilter) filter).getExtension();
				String fileName = this.file.getAbsolutePath();
				// The test is contains, not endsWith: with the CSV filter, "report" becomes
				// "report.csv", but "report.csv.bak" is kept as it is because ".csv" already
				// occurs in it.
				if (!fileName.contains(extension)) {
					this.file = new File(fileName + extension);
				}
			}

			BufferedOutputStream fos = null;
			try {
				// FileOutputStream replaces any existing contents; the overwrite question was
				// already asked in MyFileChooser.
				fos = new BufferedOutputStream(new FileOutputStream(this.getFileName()));
				PrintStream ps = null;

				// The format depends only on the extension of the selected filter, so a text file
				// is written whenever the CSV filter is not active.
				if (extension.equals(".csv")) {
					// CSV uses a locale-dependent byte encoding, whereas the text report at the
					// else branch always uses UTF-8.
					String encoding = getEncondingFromLocale(locale);
					ps = new PrintStream(fos, false, encoding);
					// ask for how much detail is needed for csv generation
					int confirm = DialogPane.showConfirmDialog(component,
							this.bundle.getString("StatusIncludeDetails"), this.bundle
									.getString("StatusIncludeDetailsTitle"), 0);

					// Layout is the header line, then each order's rows, each group followed by an
					// empty line.
					writeCSVHeader(ps);
					ps.println();
					for (int i = 0; i < orders.length; i++) {
						exportOrderCSV(ps, orders[i], locale, confirm == 0, includeExported);
						ps.println();
					}

				} else {
					ps = new PrintStream(fos, false, "UTF-8");
					for (int i = 0; i < orders.length; i++) {
						exportOrder(ps, orders[i], locale, includeExported);
					}
				}
				// Closing the PrintStream also closes fos; the finally block closes fos again so
				// the file is released even when writing throws before this point.
				ps.flush();
				ps.close();
			} catch (Throwable t) {
				logger.error("Error writing/closing status export file.", t);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception ex) {
						logger.error("Error closing status export file.", ex);
					}
				}
			}
		}
	}

	/**
	 * Picks the byte encoding for CSV output. Chinese with no country code, TW or HK gets Big5, Chinese
	 * with any other country code gets GB2312, Japanese gets Shift-JIS, and everything else gets UTF-8.
	 */
	private String getEncondingFromLocale(Locale loc) {
		String language = loc.getLanguage();
		String country = loc.getCountry();

		/*
		 * Also need a combination - for Chinese, with Simplified or
		 * Traditional! chinese"HK", "TW", ""/null
		 */
		String encoding = null;
		// The en branch gives the same UTF-8 result as the final fallback.
		if (language.equalsIgnoreCase("en")) {
			encoding = "UTF-8";
		} else if (language.equalsIgnoreCase("zh")) {
			encoding = (country.isEmpty() || country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK")) ? "Big5" : "GB2312";
		} else if (language.equalsIgnoreCase("ja")) {
			encoding = "Shift-JIS";
		} else
			encoding = "UTF-8";
		return encoding;
	}

	/**
	 * Builds a one-element array so the single-order constructors can share the array constructor;
	 * a null order becomes an array holding null.
	 */
	private static Order[] getOrderArray(Order order) {
		List<Order> orders = new ArrayList<Order>();
		orders.add(order);
		return orders.toArray(new Order[orders.size()]);
	}

	/**
	 * Writes one order as a block of label and value lines, then a fixed-width table of history
	 * entries and fills, preceded by an empty line so blocks of consecutive orders stay apart.
	 */
	protected void exportOrder(PrintStream stream, Order order, Locale locale, boolean includeExported) {
		
		// Already exported orders are skipped unless the caller asked to include them, and in that
		// case nothing is written or marked.
		if (!includeExported && SessionContext.getSessionContext().getOrderExportContext().isOrderExported(order)) {
			return;
		}

		// Any locale other than Locale.ROOT prints display names for exchange, commodity and order
		// type; ROOT prints their raw names, which keeps the output independent of translations.
		boolean useLocalizedName = !Locale.ROOT.equals(locale);
		
		OrderType orderType = order.getOrderType();

		OrderInfo orderInfo = order.getOrderInfo();

		stream.println();
		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusOrderID")) + orderInfo.getPATSId());

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusExchangeID"))
				+ (orderInfo.getExchangeOrderId() == null ? "" : orderInfo.getExchangeOrderId()));

		String exchangeName = "";
		String commodityName = "";
		String contractDate = "";

		Tradable orderContract = order.getTradable();
		// Each contract part is checked for null separately, so a missing exchange, commodity or
		// date leaves only that value empty while its label line is still written.
		if (orderContract != null) {
			if (orderContract.getExchange() != null) {
				if (useLocalizedName) {
					exchangeName = orderContract.getExchange().getFullDisplayName();
				} else {
					exchangeName = orderContract.getExchange().getName();
				}
			}
			if (orderContract.getCommodity() != null) {
				if (useLocalizedName) {
					commodityName = orderContract.getCommodity().getFullDisplayName();
				} else {
					commodityName = orderContract.getCommodity().getName();
				}
			}
			if (orderContract.getDate() != null) {
				contractDate = orderContract.getDate();
			}
		}

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusExchange")) + exchangeName);

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusCommodity")) + commodityName);

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusContractDate")) + contractDate);

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusBuyOrSell"))
				+ order.getBuySell().getDisplayName(locale));

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusOrderType")) + 
				(useLocalizedName ? order.getOrderType().getShortDisplayName() : order.getOrderType().getOrderType()));

		// The lots line is written only for orders that are not completed, so the number of lines
		// per block can differ between orders.
		if (!order.getOrderInfo().isCompleted()) {
			stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusLots")) + order.getOrderInfo().getLots());
		}

		// The order type says how many prices it needs: with 0 both price lines have empty values,
		// with 1 only the first is filled, and with 2 or more both are. Both label lines are
		// always written.
		int prices = orderType.getNumPricesReqd();
		boolean fractionalPricesReqd = displaySettings.getFractionalPricesRequired();
		boolean lcdFractionalPricesReqd = displaySettings.getLCDFractionalPricesRequired();
		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusPrice"))
				+ (prices >= 1 ? orderInfo.getPrice().getStringValue(fractionalPricesReqd, lcdFractionalPricesReqd) : ""));

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusPrice2"))
				+ (prices >= 2 ? orderInfo.getPrice2().getStringValue(fractionalPricesReqd, lcdFractionalPricesReqd) : ""));

		// Gives an empty string when there is no contract or no last traded price.
		String lastTradedPriceVolume = getLastTradePriceVolume(orderContract);
		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusLastTradedPriceVolume")) + lastTradedPriceVolume);

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusAccount"))
				+ (orderInfo.getTraderAccount() == null ? "" : orderInfo.getTraderAccount()));

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusUser"))
				+ (orderInfo.getUser() == null ? "" : orderInfo.getUser()));

		// The expiry date is looked up twice, once for the null test and once to format it.
		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusExpiryDate"))
				+ (orderInfo.getOrderExpiryDate(orderContract) != null ? StatusExport.dateFormat.format(orderInfo
						.getOrderExpiryDate(orderContract)) : ""));

		// getPositionValue gives an empty string when the contract is null.
		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusPosition")) + getPositionValue(orderInfo, orderContract));

		stream.println(Utils.getFormattedLabel(this.bundle.getString("Reference"))
				+ (orderInfo.getReference() == null ? "" : orderInfo.getReference()));

		stream.println(Utils.getFormattedLabel(this.bundle.getString("Reference2"))
				+ (orderInfo.getBigReference() == null ? "" : orderInfo.getBigReference()));

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusAccountRefOne"))
				+ (orderInfo.getAccountRefOne() == null ? "" : orderInfo.getAccountRefOne()));

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusAccountRefTwo"))
				+ (orderInfo.getAccountRefTwo() == null ? "" : orderInfo.getAccountRefTwo()));

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusESAReference"))
				+ (orderInfo.getESAReference() == null ? "" : orderInfo.getESAReference()));

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusExecutionID"))
				+ (orderInfo.getExecutionID() == null ? "" : orderInfo.getExecutionID()));

		// The same trigger timestamp feeds two lines: the full date and time here, and the date
		// only on the next line.
		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusTriggerTime"))
				+ (orderInfo.getSyomsTriggerTime() == null ? "" : StatusExport.dateTimeFormat.format(orderInfo
						.getSyomsTriggerTime())));

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusTriggerDate"))
				+ (orderInfo.getSyomsTriggerTime() == null ? "" : StatusExport.dateFormat.format(orderInfo
						.getSyomsTriggerTime())));

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusOpenClose"))
				+ getOpenCloseStrValue(orderInfo.getOpenClose(false)));

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusSpecHedge")) + getSpecHedgeValue(orderInfo));

		// A missing reason is written as one space, where most other missing values are empty.
		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusReason"))
				+ (orderInfo.getReason() != null ? orderInfo.getReason() : " "));

		// When the contract and the average price are both present, PriceUtils converts the price;
		// a FractionalPrice result is printed with the display-setting flags, and any other result
		// is formatted again by PriceUtils.getFormattedAveragePrice. Otherwise the value stays
		// empty.
		String average = "";
		if (orderInfo.getAveragePrice(true) != null && orderContract != null) {
			Price averagePrice = PriceUtils.getAveragePrice(orderInfo.getAveragePrice(true), orderContract,
					order.getBuySell());
			if (averagePrice instanceof FractionalPrice) {
				average = averagePrice.getStringValue(fractionalPricesReqd, lcdFractionalPricesReqd);
			} else {
				average = PriceUtils.getFormattedAveragePrice(orderInfo.getAveragePrice(true), orderContract,
						order.getBuySell());
			}
		}
		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusAvFillPrice")) + average);

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusTotalFilled")) + orderInfo.getFilledLots());

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusWorkingLots")) + orderInfo.getWorkingLots());

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusStatus"))
				+ orderInfo.getStateDescription(locale));

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusPriority"))
				+ orderInfo.getSyomsPriority());

		// Up to five extra fields are written, as "name: value" under the labels BrokerDeskField1
		// to 5, in list order. Fields past the fifth are ignored, and a null or empty list writes
		// no lines.
		List<ExtraOrderField> extraOrderFields = order.getOrderInfo().getExtraOrderFields();
		if(extraOrderFields != null) {
			if (extraOrderFields.size() > 0) {
				ExtraOrderField field = extraOrderFields.get(0);
				String displayValue = field.getDisplayValue();
				stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusBrokerDeskField1")) + field.getName() + ": " + (displayValue != null ? displayValue : ""));
			}
			if (extraOrderFields.size() > 1) {
				ExtraOrderField field = extraOrderFields.get(1);
				String displayValue = field.getDisplayValue();
				stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusBrokerDeskField2")) + field.getName() + ": " + (displayValue != null ? displayValue : ""));
			}
			if (extraOrderFields.size() > 2) {
				ExtraOrderField field = extraOrderFields.get(2);
				String displayValue = field.getDisplayValue();
				stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusBrokerDeskField3")) + field.getName() + ": " + (displayValue != null ? displayValue : ""));
			}
			if (extraOrderFields.size() > 3) {
				ExtraOrderField field = extraOrderFields.get(3);
				String displayValue = field.getDisplayValue();
				stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusBrokerDeskField4")) + field.getName() + ": " + (displayValue != null ? displayValue : ""));
			}
			if (extraOrderFields.size() > 4) {
				ExtraOrderField field = extraOrderFields.get(4);
				String displayValue = field.getDisplayValue();
				stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusBrokerDeskField5")) + field.getName() + ": " + (displayValue != null ? displayValue : ""));
			}
		}

		// Missing timestamps are written as one space.
		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusTimeCreated"))
				+ (orderInfo.getTimeSent() != null ? StatusExport.dateTimeFormat.format(orderInfo.getTimeSent()) : " "));

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusTimeHostRecd"))
				+ (orderInfo.getTimeHostReceived() != null ? StatusExport.dateTimeFormat.format(orderInfo.getTimeHostReceived()) : " "));

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusTimeExchRecd"))
				+ (orderInfo.getTimeExchangeReceived() != null ? StatusExport.dateTimeFormat.format(orderInfo
						.getTimeExchangeReceived()) : " "));

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusTimeExchAckn"))
				+ (orderInfo.getTimeExchangeAck() != null ? StatusExport.dateTimeFormat.format(orderInfo.getTimeExchangeAck()) : " "));

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusAPIMCode")) + order.getApim());

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusSequence")) + orderInfo.getSequence());

		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusExcelGenerated")) + order.isExternallyPlaced());
		
		// Trade value is filled lots times the contract's one-point value times the average price,
		// e.g. 3 lots × 10 × 101.5 = 3045.0, then formatted by the contract's price format. The
		// line is left out when the contract or the average price is missing.
		if (orderContract != null && orderInfo.getAveragePrice(true) != null) {
			double val = orderInfo.getFilledLots() * orderContract.getOnePoint() * orderInfo.getAveragePrice(true);
			stream.println(Utils.getFormattedLabel(this.bundle.getString("TradeValueName")) 
					+ order.getTradable().getPriceFormat().getPriceFor(val));
		}
		
		stream.println(Utils.getFormattedLabel(this.bundle.getString("StatusOrderRoute"))
					+ (orderInfo.getOrderRoute() != null ? orderInfo.getOrderRoute() : ""));

		// From here the block ends with a table whose columns are, in order, order, status, fill
		// price, fill lots, balance, account, time and filled time.
		ListModel history = order.getOrderHistory();

		// Column widths are 25, 25, 20, 10, 10, 10, 25 and 25, with one space between columns
		// except before the last one.
		String title = formatLeft(this.bundle.getString("OrderHistory"), 25) + " "
				+ formatLeft(this.bundle.getString("Status"), 25) + " " + formatRight(this.bundle.getString("FillPrice"), 20)
				+ " " + formatRight(this.bundle.getString("FillLots"), 10) + " "
				+ formatRight(this.bundle.getString("Balance"), 10) + " " + formatLeft(this.bundle.getString("Account"), 10)
				+ " " + formatLeft(this.bundle.getString("Time"), 25) + formatLeft(this.bundle.getString("StatusFilledTime"), 25);

		// The title is nulled once printed so the fills section below does not print it again;
		// with no history entries, the fills section prints it itself.
		if (history.getSize() > 0) {
			stream.println();
			stream.println(title);
			title = null;
			for (int i = 0; i < history.getSize(); i++) {
				OrderInfo hist = (OrderInfo) history.getElementAt(i);
				// History rows hold side plus lots and price, e.g. "Buy10: 101.5", in the first
				// column and leave the fill-price column blank. Balance is lots minus filled lots,
				// so 10 lots with 4 filled gives 6. The time column is blank when the entry's
				// order state is 1.
				stream.println(formatLeft(
						order.getBuySell().getDisplayName(locale)
								+ hist.getLots()
								+ ": "
								+ (hist.getPrice() != null ? hist.getPrice().getStringValue(fractionalPricesReqd,
										lcdFractionalPricesReqd) : ""), 25)
						+ " "
						+ formatLeft(hist.getStateDescription(locale), 25)
						+ " "
						+ formatRight("", 20)
						+ " "
						+ formatRight("" + hist.getFilledLots(), 10)
						+ " "
						+ formatRight("" + (hist.getLots() - hist.getFilledLots()), 10)
						+ " "
						+ formatLeft(
								""
										+ (hist.getTraderAccount() != null ? hist.getTraderAccount().toString()
												: ""), 10)
						+ " "
						+ formatLeft(
								hist.getOrderState() == 1 ? "" : hist.getTimeHostReceived() != null ? StatusExport.dateTimeFormat
										.format(hist.getTimeHostReceived()) : " ", 25)
						+ formatLeft("", 15));
			}
		}

		ListModel fills = order.getFills();

		// Fill rows follow the history rows under the same title.
		if (fills.getSize() > 0) {
			if (title != null) {
				stream.println();
				stream.println(title);
			}

			for (int i = 0; i < fills.getSize(); i++) {
				Fill fill = (Fill) fills.getElementAt(i);

				String fillContractDate = "";
				// A fill without a contract shows only its side letter in the first column.
				Tradable fillContract = fill.getTradable();
				if (fillContract != null) {
					fillContractDate = fillContract.getDate();
				}

				// Fill rows fill only the side-and-date, price, lots and time columns. A missing
				// fill time is written as a single space.
				stream.println(formatLeft(fill.getBuySell().getShortLetter(locale) + fillContractDate, 25) + " "
						+ formatLeft("", 25) + " "
						+ formatRight("" + fill.getPrice().getStringValue(fractionalPricesReqd, lcdFractionalPricesReqd), 20)
						+ " " + formatRight("" + fill.getLots(), 10) + " " + formatRight("", 10) + " " + formatLeft("", 10)
						+ " " + formatLeft(fill.getTimeHostReceived() != null ? dateTimeFormat.format(fill.getTimeHostReceived()) : " ", 25)
						+ formatLeft(fill.getTimeFilled() != null ? dateTimeFormat.format(fill.getTimeFilled()) : " ", 25));
			}
		}
		// Marking happens after all lines are written and is given the stream; it is skipped only
		// by the early return at the top.
		SessionContext.getSessionContext().getOrderExportContext().markOrderAsExported(stream, order);
	}

	/**
	 * Open/close codes 3 and 5 give "Speculative" and 4 and 6 give "Hedge"; every other code gives
	 * an empty string. This reads getOpenClose() with no argument, while the open/close line reads
	 * getOpenClose(false).
	 */
	private String getSpecHedgeValue(OrderInfo orderInfo) {
		String specHedge = "";

		switch (orderInfo.getOpenClose()) {
		case 3:
		case 5:
			specHedge = "Speculative";
			break;
		case 4:
		case 6:
			specHedge = "Hedge";
			break;
		default:
			break;
		}

		return specHedge;
	}

	private String getLastTradePriceVolume(Tradable orderContract) {
		String lastTradedPriceVolume = "";
		if (orderContract != null) {
			// price type 5 is the last traded price
			Price ltp = orderContract.getPrice(5, false);
			if (ltp != null) {
				// The value reads as the price string followed by the volume in brackets, e.g.
				// "101.5 (20)".
				lastTradedPriceVolume = ltp.getStringValue() + " (" + ltp.getVolume() + ")";
			}
		}
		return lastTradedPriceVolume;
	}

	/**
	 * The column order here must match the field order in writeOrder and the comma positions of
	 * the fill rows in exportOrderCSV, or values land under the wrong titles. Titles are not
	 * quoted, so a label containing a comma would shift every later column.
	 */
	private void writeCSVHeader(PrintStream stream) {
		// Text labels end with a colon, which removeColonSeparator strips for the CSV titles.
		stream.print(removeColonSeparator(this.bundle.getString("StatusOrderID")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusExchangeID")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusFillID")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusStatus")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusExchange")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusCommodity")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusContractDate")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusBuyOrSell")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusOrderType")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusLots")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusPrice")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusPrice2")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusLastTradedPriceVolume")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusFillPrice")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusAccount")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusUser")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusExpiryDate")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusPosition")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("Reference")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("Reference2")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusAccountRefOne")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusAccountRefTwo")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusESAReference")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusExecutionID")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusTriggerTime")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusTriggerDate")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusOpenClose")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusSpecHedge")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusReason")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusAvFillPrice")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusTotalFilled")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusWorkingLots")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusPriority")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusBrokerDeskField1")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusBrokerDeskField2")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusBrokerDeskField3")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusBrokerDeskField4")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusBrokerDeskField5")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusTimeCreated")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusTimeHostRecd")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusTimeExchRecd")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusTimeExchAckn")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusFilledTime")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusAPIMCode")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusSequence")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusExcelGenerated")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("TradeValueName")));
		stream.print(",");
		stream.print(removeColonSeparator(this.bundle.getString("StatusOrderRoute")));
	}

	/**
	 * Writes one CSV row for the given orderInfo, which may be the current state or a history
	 * entry. The order type comes from that orderInfo, but the contract, buy/sell side, APIM code
	 * and externally-placed flag always come from the order.
	 */
	private void writeOrder(PrintStream stream, Order order, OrderInfo orderInfo, Locale locale) {

		boolean useLocalizedName = !Locale.ROOT.equals(locale);
		
		OrderType orderType = orderInfo.getOrderType();

		// CSV rows use the short ID, while the text report uses the PATS ID.
		stream.print(orderInfo.getShortId());
		stream.print(",");
		stream.print(orderInfo.getExchangeOrderId() == null ? "" : orderInfo.getExchangeOrderId());
		stream.print(",");
		// The second comma leaves the fill ID column empty; only fill rows fill it.
		stream.print(",");
		stream.print(orderInfo.getStateDescription(locale));
		stream.print(",");

		Tradable orderContract = order.getTradable();
		String exchangeName = "";
		String commodityName = "";
		String contractDate = "";
		if (orderContract != null) {
			if (orderContract.getExchange() != null) {
				if (useLocalizedName) {
					exchangeName = orderContract.getExchange().getFullDisplayName();
				} else {
					exchangeName = orderContract.getExchange().getName();
				}
			}
			if (orderContract.getCommodity() != null) {
				if (useLocalizedName) {
					commodityName = orderContract.getCommodity().getFullDisplayName();
				} else {
					commodityName = orderContract.getCommodity().getName();
				}
			}
			if (orderContract.getDate() != null) {
				contractDate = orderContract.getDate();
			}
		}
		stream.print(exchangeName);
		stream.print(",");
		stream.print(commodityName);
		stream.print(",");
		stream.print(contractDate);
		stream.print(",");
		stream.print(order.getBuySell().getDisplayName(locale));
		stream.print(",");
		// As in the text report, Locale.ROOT prints the raw order type code and any other locale
		// its short display name.
		if (useLocalizedName) {
			stream.print(orderType.getShortDisplayName());
		} else {
			stream.print(orderType.getOrderType());
		}
		stream.print(",");
		stream.print(orderInfo.getLots());
		stream.print(",");

		boolean fractionalPricesReqd = displaySettings.getFractionalPricesRequired();
		boolean lcdFractionalPricesReqd = displaySettings.getLCDFractionalPricesRequired();

		int prices = orderType.getNumPricesReqd();

		String price = "";
		// Unlike the text report, a null price is checked here and gives an empty cell.
		if (prices >= 1 && orderInfo.getPrice() != null) {
			price = orderInfo.getPrice().getStringValue(fractionalPricesReqd, lcdFractionalPricesReqd);
		}
		// Prices are quoted so a fractional format or one containing a comma stays in one cell.
		stream.print(formatTextInQuotes(price));
		stream.print(",");

		String price2 = "";
		if (prices >= 2 && orderInfo.getPrice2() != null) {
			price2 = orderInfo.getPrice2().getStringValue(fractionalPricesReqd, lcdFractionalPricesReqd);
		}
		stream.print(formatTextInQuotes(price2));
		stream.print(",");

		String lastTradedPriceVolume = getLastTradePriceVolume(orderContract);
		stream.print(lastTradedPriceVolume);
		stream.print(",");
		// The second comma leaves the fill price column empty for order rows.
		stream.print(",");
		stream.print(orderInfo.getTraderAccount());
		stream.print(",");
		stream.print(orderInfo.getUser() == null ? "" : orderInfo.getUser());
		stream.print(",");
		String expirtyDate = orderInfo.getOrderExpiryDate(orderContract) != null ? StatusExport.dateFormat.format(orderInfo
				.getOrderExpiryDate(orderContract)) : "";
		stream.print(expirtyDate);
		stream.print(",");
		String strPositon = getPositionValue(orderInfo, orderContract);
		stream.print(strPositon);
		stream.print(",");
		// References are wrapped in double quotes so commas inside them stay in one cell; the ESA
		// reference and execution ID are not quoted.
		stream.print(orderInfo.getReference() == null ? "" : "\"" + orderInfo.getReference() + "\"");
		stream.print(",");
		stream.print(orderInfo.getBigReference() == null ? "" : "\"" + orderInfo.getBigReference() + "\"");
		stream.print(",");
		stream.print(orderInfo.getAccountRefOne() == null ? "" : "\"" + orderInfo.getAccountRefOne() + "\"");
		stream.print(",");
		stream.print(orderInfo.getAccountRefTwo() == null ? "" : "\"" + orderInfo.getAccountRefTwo() + "\"");
		stream.print(",");
		stream.print(orderInfo.getESAReference() == null ? "" : orderInfo.getESAReference());
		stream.print(",");
		stream.print(orderInfo.getExecutionID() == null ? "" : orderInfo.getExecutionID());
		stream.print(",");
		// The trigger time column holds only HH:mm:ss here, while the next column holds the date.
		stream.print(orderInfo.getSyomsTriggerTime() != null ? tf.format(orderInfo.getSyomsTriggerTime()) : "");
		stream.print(",");
		stream.print(orderInfo.getSyomsTriggerTime() != null ? StatusExport.dateFormat.format(orderInfo.getSyomsTriggerTime()) : "");
		stream.print(",");
		stream.print(getOpenCloseStrValue(orderInfo.getOpenClose(false)));
		stream.print(",");
		// This cell is decided differently from getSpecHedgeValue: only codes 3 and 5 give
		// "Speculative", and every other code, including those for which that method returns
		// empty, gives "Hedge".
		stream.print(orderInfo.getOpenClose() != 3 && orderInfo.getOpenClose() != 5 ? "Hedge" : "Speculative");
		stream.print(",");
		stream.print(orderInfo.getReason() != null ? formatTextInQuotes(orderInfo.getReason()) : " ");
		stream.print(",");
		String average = "";
		if (orderInfo.getAveragePrice(true) != null && orderContract != null) {
			Price averagePrice = PriceUtils.getAveragePrice(orderInfo.getAveragePrice(true), orderContract,
					order.getBuySell());
			if (averagePrice instanceof FractionalPrice) {
				average = averagePrice.getStringValue(fractionalPricesReqd, lcdFractionalPricesReqd);
			} else {
				average = PriceUtils.getFormattedAveragePrice(orderInfo.getAveragePrice(true), orderContract,
						order.getBuySell());
			}
			// Only a computed average is quoted; when it is missing the cell stays empty, with no
			// quotes.
			average = formatTextInQuotes(average);
		}
		stream.print(average);
		stream.print(",");
		stream.print(orderInfo.getFilledLots());
		stream.print(",");
		stream.print(orderInfo.getWorkingLots());
		stream.print(",");
		stream.print(orderInfo.getSyomsPriority());
		stream.print(",");
		// Exactly five cells are always written, each ending with a comma, so the columns after
		// them keep their positions: two fields give "a,b,,,,", and a null list prints the same
		// five commas.
		List<ExtraOrderField> extraOrderFields = orderInfo.getExtraOrderFields();
		if(extraOrderFields != null) {
			for (int i = 0; i < 5; i++) {
				if (extraOrderFields.size() > i) {
					ExtraOrderField field = extraOrderFields.get(i);
					String displayValue = field.getDisplayValue();
					stream.print((displayValue != null ? displayValue : ""));
					stream.print(",");
				} else {
					stream.print(",");
				}
			}
		}
		else {
			stream.print(",,,,,");
		}

		// Timestamps start with a space, and a missing one is written as a single space.
		stream.print(orderInfo.getTimeSent() != null ? " " + StatusExport.dateTimeFormat.format(orderInfo.getTimeSent())
				: " ");
		stream.print(",");
		stream.print(orderInfo.getTimeHostReceived() != null ? " " + StatusExport.dateTimeFormat.format(orderInfo.getTimeHostReceived())
				: " ");
		stream.print(",");
		stream.print(orderInfo.getTimeExchangeReceived() != null ? " "
				+ StatusExport.dateTimeFormat.format(orderInfo.getTimeExchangeReceived()) : " ");
		stream.print(",");
		stream.print(orderInfo.getTimeExchangeAck() != null ? " " + StatusExport.dateTimeFormat.format(orderInfo.getTimeExchangeAck())
				: " ");
		stream.print(",");
		// The second comma leaves the filled time column empty for order rows.
		stream.print(",");
		// getApim returns a char here, which is turned into a one-character string.
		stream.print(Character.toString(order.getApim()));
		stream.print(",");
		stream.print(orderInfo.getSequence());
		stream.print(",");
		stream.print(order.isExternallyPlaced());
		stream.print(",");
		// Same trade value as in the text report: filled lots × one point × average price; the
		// cell stays empty when either the contract or the average is missing.
		if (orderContract != null && orderInfo.getAveragePrice(true) != null) {
			double val = orderInfo.getFilledLots() * orderContract.getOnePoint() * orderInfo.getAveragePrice(true);
			stream.print(order.getTradable().getPriceFormat().getPriceFor(val));
		}
		stream.print(",");
		stream.print(orderInfo.getOrderRoute() != null ? orderInfo.getOrderRoute() : "");
		// Ends the row; the last column is the order route.
		stream.println("");

	}

	/**
	 * Net position for the order's account is bought lots minus sold lots. Positive values get a
	 * "+" sign, e.g. 5 - 2 gives "+3", while 0 gives "0" and -4 gives "-4". With no position the
	 * result is empty, and the same holds when orderContract is null.
	 */
	private String getPositionValue(OrderInfo orderInfo, Tradable orderContract) {
		TraderPosition position = orderContract != null ? orderContract.getTraderPosition(orderInfo.getTraderAccount()) : null;
		String strPositon = "";

		if (position != null) {
			int fills = position.getBoughtLots() - position.getSoldLots();

			strPositon = Integer.toString(fills);
			if (fills > 0) {
				strPositon = "+" + fills;
			}
		}
		return strPositon;
	}

	/**
	 * Maps open/close codes 0, 1 and 7 to fixed English words; every other code, including the 3
	 * to 6 codes handled by the spec/hedge methods, gives "Unknown".
	 */
	private String getOpenCloseStrValue(int openClose) {
		String strVal = "";
		if (openClose == 0) {
			strVal = "Open";
		} else if (openClose == 1) {
			strVal = "Close";
		} else if (openClose == 7) {
			strVal = "Close Yesterday";
		} else {
			strVal = "Unknown";
		}

		return strVal;
	}

	/**
	 * Writes an order's main row and, when full is true, one row per other history entry and one
	 * row per fill, followed by an empty line after the fills.
	 */
	private void exportOrderCSV(PrintStream stream, Order order, Locale locale, boolean full, boolean includeExported) {
		
		if (!includeExported && SessionContext.getSessionContext().getOrderExportContext().isOrderExported(order)) {
			return;
		}
		
		boolean fractionalPricesReqd = displaySettings.getFractionalPricesRequired();
		boolean lcdFractionalPricesReqd = displaySettings.getLCDFractionalPricesRequired();
		OrderInfo orderInfo = order.getOrderInfo();

		writeOrder(stream, order, orderInfo, locale);

		if (full) {
			ListModel history = order.getOrderHistory();
			for (int i = 0; i < history.getSize(); i++) {
				OrderInfo historical = (OrderInfo) history.getElementAt(i);
				// The check compares object identity, so only the very instance returned by
				// getOrderInfo is skipped; an equal but separate history copy is written as its
				// own row.
				if (historical != orderInfo) {
					writeOrder(stream, order, historical, locale);
				}
			}

			ListModel fills = order.getFills();
			// The empty line after the fills is written only when there are fills.
			if (fills.getSize() > 0) {
				for (int i = 0; i < fills.getSize(); i++) {
					Fill fill = (Fill) fills.getElementAt(i);
					// A fill row puts the order's short ID, the fill ID, the fill lots (Lots
					// column), the fill price (Fill Price column), the fill's host time, the
					// order's exchange-received time, the fill time and the order sequence under
					// the matching titles, and every other cell is left empty.
					stream.print(orderInfo.getShortId());
					stream.print(",");
					stream.print(",");
					stream.print(fill.getId());
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(fill.getLots());
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(fill.getPrice() != null ? fill.getPrice().getStringValue(fractionalPricesReqd,
							lcdFractionalPricesReqd) : "");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.print(",");

					// Fill-row timestamps have a space on both sides, and a missing one gives an
					// empty cell, not a single space as in writeOrder.
					stream.print(fill.getTimeHostReceived() != null ? " "
							+ StatusExport.dateTimeFormat.format(fill.getTimeHostReceived()) + " " : "");
					stream.print(",");
					// This cell always shows the order's exchange-received time, not a time taken
					// from the fill.
					stream.print(orderInfo.getTimeExchangeReceived() != null ? " "
							+ StatusExport.dateTimeFormat.format(orderInfo.getTimeExchangeReceived()) + " " : "");
					stream.print(",");
					stream.print(",");
					stream.print(fill.getTimeFilled() != null ? " " + StatusExport.dateTimeFormat.format(fill.getTimeFilled()) + " "
							: "");
					stream.print(",");
					stream.print(",");
					stream.print(orderInfo.getSequence());
					stream.print(",");
					stream.print(",");
					stream.print(",");
					stream.println();
				}
				stream.println();
			}
		}
		SessionContext.getSessionContext().getOrderExportContext().markOrderAsExported(stream, order);
	}

	/**
	 * Only adds the quotes around the text and leaves the text itself as it is; a null argument
	 * would produce the quoted word null.
	 */
	private String formatTextInQuotes(String text) {
		return "\"" + text + "\"";
	}

	/**
	 * Left-aligns source in a field of exactly chars characters: formatLeft("Buy", 6) gives "Buy
	 * ", and formatLeft("Cancelled", 5) cuts it to "Cance". A null source gives only spaces.
	 */
	public static String formatLeft(String source, int chars) {
		if (source == null) {
			source = "";
		}
		if (source.length() > chars) {
			return source.substring(0, chars);
		}
		if (source.length() == chars) {
			return source;
		}

		return source + StatusExport.SPACE50.substring(0, chars - source.length());
	}

	/**
	 * Right-aligns in exactly chars characters and keeps the end of a longer value:
	 * formatRight("123456", 4) gives "3456", and formatRight("12", 5) gives "   12".
	 */
	public static String formatRight(String source, int chars) {
		if (source == null) {
			source = "";
		}
		if (source.length() > chars) {
			return source.substring(source.length() - chars);
		}
		if (source.length() == chars) {
			return source;
		}
		return StatusExport.SPACE50.substring(0, chars - source.length()) + source;
	}

	/**
	 * Used by MyFileChooser to record the approved file.
	 */
	private void setFileName(File file) {
		this.file = file;
	}

	private File getFileName() {
		return this.file;
	}

	/**
	 * Strips a single trailing colon, so "Order ID:" becomes "Order ID" and "A::" becomes "A:";
	 * null and empty strings are returned unchanged.
	 */
	private String removeColonSeparator(String text) {
		if ((text != null) && (!text.isEmpty())) {
			if (text.endsWith(":")) {
				return text.substring(0, text.length() - 1);
			} else
				return text;
		} else
			return text;
	}

	/**
	 * A chooser filter that shows directories and files ending in one extension, and supplies that
	 * extension for the constructor and MyFileChooser to append.
	 */
	protected static class ExtensionFilter extends FileFilter {

		protected String desc;

		protected String extension;

		public ExtensionFilter(String desc, String extension) {
			this.desc = desc;
			this.extension = extension;
		}

		public boolean accept(File file) {
			// Directories are always accepted so the user can still navigate into folders.
			if (file.isDirectory()) {
				return true;
			}
			String name = file.getName();
			int length = name.length();
			// The character at the start of the extension must be a dot: for "a.txt" with ".txt",
			// length 5 minus 4 gives index 1, which holds '.', so the file is accepted.
			if (name.endsWith(this.extension) && name.charAt(length - this.extension.length()) == '.') {
				return true;
			}
			return false;
		}

		public String getDescription() {
			return this.desc;
		}

		public String getExtension() {
			return this.extension;
		}
	}

	/**
	 * Adds the selected filter's extension (".txt" for any other filter) to names with no dot, and
	 * asks before overwriting an existing file.
	 */
	protected class MyFileChooser extends JFileChooser {

		@Override
		public void approveSelection() {
			File file = getSelectedFile();
			if (file != null) {
				// Any dot counts, even one in the middle of the name, so "v1.2" gets no extension
				// added.
				if (file.getName().indexOf(".") == -1) {
					String extension = getFileFilter() instanceof ExtensionFilter ? ((ExtensionFilter) getFileFilter()).getExtension() : ".txt";
					// StatusExport.this.chooser is this same dialog, since the constructor stores
					// it before showing the dialog, so the extension is appended to the name just
					// read.
					File ext = new File(StatusExport.this.chooser.getSelectedFile() + extension);
					setFileName(ext);
				} else {
					setFileName(file);
				}
			}

			// Stays null only when no file was selected and none had been set before.
			if (getFileName() != null) {
				if (getFileName().exists()) {
					JPanel confirm = new JPanel();
					JLabel message = new JLabel(StatusExport.this.bundle.getString("StatusFileOverwrite"));
					confirm.add(message);
					int confirmResult = DialogPane.showConfirmDialog(StatusExport.this.component, confirm,
							StatusExport.this.bundle.getString("FileExistsTitle"), 0);
					// A result of 1 returns without approving, which keeps the dialog open for
					// another name; any other result goes on and replaces the file.
					if (confirmResult == 1) {
						return;
					}
				}
			}

			// Closes the dialog so that showSaveDialog in the constructor returns APPROVE_OPTION.
			super.approveSelection();
		}
	}
}
