/*
 * Shows a live recap of fills for a set of orders as a JasperReports view in a window, and
 * rebuilds that view whenever fills change. The constructor and activate hand the orders to a
 * RecapUtil, put a viewer in the centre and a button row at the bottom, then start a background
 * thread that fills the compiled template with the util's records and passes the result to the
 * event thread. Fill-count property changes and list-data events re-enter the same update path,
 * gated by isListening and the volatile dirty flag. Print, export and copy read either the last
 * filled report or the util's records, and close and dispose detach the listeners through cleanup.
 */
package com.peltalor.tools.status;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.ImageManager;
import com.peltalor.tools.status.reports.RecapRecord;
import com.peltalor.tools.status.reports.RecapRecordFileExport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.filechooser.FileFilter;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.log4j.Logger;

public class RecapPanel extends HelpEnabledWindowPane implements
    ListDataListener, PropertyChangeListener
{
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private static final Logger logger = Logger.getLogger(RecapPanel.class);

    /**
     * IS_4K_DISPLAY is inherited from the window base class; the window is 1350x750 on such
     * displays and 550x400 otherwise.
     */
    public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1350, 750) : new Dimension(550, 400);

    /**
     * Compiled template shared by every panel, loaded lazily on the first call to
     * getRecapReportTemplate and never reloaded.
     */
    private static JasperReport recapReport;

    /**
     * Static so that the first export's chooser, with its filters and last directory, is reused by
     * later exports from any panel.
     */
    private static JFileChooser fileChooser;

    private RecapJRViewer recapView;

    /**
     * Last report filled and shown, assigned on the event thread after the viewer reloads; it
     * stays null until the first update finishes, so print and export do nothing before then.
     */
    private JasperPrint currentRecapReport;

    /**
     * Set by startRecapUpdateTask before it spawns a thread and cleared by updateView once that
     * thread starts work; it is volatile because background threads and listener callbacks both
     * read and write it.
     */
    private volatile boolean dirty;

    /**
     * False until activate has started the first update, and false again after Close, so late
     * events neither start nor queue updates.
     */
    private boolean isListening = false;
    
	private RecapUtil recapUtil;

    protected RecapPanel(Order[] orders)
    {
        super();
        setWindowSize(WINDOW_SIZE);
        setWindowIcon(Branding.getFrameIcon());

        setRestorable(false);
        setLayout(new BorderLayout());
        setName("Recap");
        setWindowName(bundle.getString("RecapTitle"));
        add(createButtonPanel(), BorderLayout.SOUTH);
        // activate creates the viewer, replaces the button panel added just above and starts the
        // first update.
        activate(orders);
    }

	/**
	 * Can run again on an existing panel: the previous orders' listeners are detached and the
	 * previous viewer is removed first so the centre holds
	 * only one. Re-adding the button panel at SOUTH replaces the earlier one under BorderLayout.
	 */
	protected void activate(Order[] orders) {
        // cleanup reads the previous util's orders and fill models, so it can only run once a util
        // exists; the first activation skips it.
        if (recapUtil != null) {
            cleanup();
        }
        recapUtil = new RecapUtil(this, orders);
    	if (recapView != null) {
    		remove(recapView);
    	}
        recapView = createRecapView();
        add(recapView, BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);
        // The first update is started before isListening is set, so it does not depend on any
        // event arriving.
        startRecapUpdateTask();
        isListening = true;
		setVisible(true);
		setWindowVisible(true);
	}

    /**
     * Loads the template early so a loading failure is logged when the window opens, then builds
     * an empty viewer from a null print. It returns null if the viewer cannot be built, and
     * updateView checks for that before it fills a report.
     */
    private RecapJRViewer createRecapView()
    {
        try
        {
            getRecapReportTemplate();
        }
        catch (Exception e)
        {
            logger.error("Error loading recap report.", e);
        }
        try
        {
            return new RecapJRViewer(null);
        }
        catch (JRException e)
        {
            logger.error("Error creating empty recap report", e);
            return null;
        }
    }

    /**
     * Reads the compiled recap.jasper from the classpath through RecapRecord's class loader on the
     * first call and returns the cached template on every later call.
     */
    private synchronized JasperReport getRecapReportTemplate() throws JRException
    {
        if (recapReport == null)
        {
            InputStream in = RecapRecord.class.getClassLoader().getResourceAsStream(
                    "com/peltalor/tools/status/reports/recap.jasper");
            recapReport = (JasperReport) JRLoader.loadObject(in);
        }
        return recapReport;
    }

    /**
     * Runs on the background thread. Clearing dirty before reading the records means any change
     * that arrives during the fill sets dirty again and starts a fresh thread, so the newer data
     * is not lost.
     */
    private void updateView()
    {
        if (dirty && recapView != null)
        {
            dirty = false;
            List<RecapRecord> records =  recapUtil.getRecapRecords();
            try
            {
                JasperReport recapReport = getRecapReportTemplate();
                // The report takes no parameters; each RecapRecord from the util becomes one bean
                // row of the data source.
                final JasperPrint recapPrint = JasperFillManager.fillReport(
                        recapReport , new HashMap(),
                        new JRBeanCollectionDataSource(records));

                // Only the fill runs off the event thread; the viewer reload and the
                // currentRecapReport assignment run on the event thread, so print and export never
                // see a report the viewer has not shown.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            recapView.reloadReport(recapPrint);
                            currentRecapReport = recapPrint;
                        }
                        catch (Exception ex)
                        {
                            logger.error("Error updating recap view", ex);
                        }
                    }
                });
            }
            catch (Exception e)
            {
                // Dirty is already false here, so a failed fill is retried only when the next
                // change event arrives.
                logger.error("Error updating recap report.");
            }
        }
    }

    private void startRecapUpdateTask()
    {
        // While an update is pending (dirty is still set), further events start no extra thread,
        // because the pending thread will read the latest records anyway.
        if (!dirty)
        {
            dirty = true;
            Runnable task = new Runnable()
            {
                public void run()
                {
                    updateView();
                }
            };

            Thread thread = new Thread(task, "Recap update task");
            thread.start();
        }
    }

    /**
     * Lays out four buttons in one row; Close alone gets weightx 1 and an EAST anchor, so it takes
     * the spare width and sits at the right edge while Print, Export and Copy pack to the left.
     */
    private JPanel createButtonPanel()
    {
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(2, 4, 4, 1);
        buttonPanel.add(new JButton(new PrintAction()), gbc);
        gbc.gridx++;
        gbc.weightx = 0;
        gbc.insets = new Insets(2, 1, 4, 1);
        buttonPanel.add(new JButton(new ExportAction()), gbc);
        gbc.gridx++;
        buttonPanel.add(new JButton(new CopyAction()), gbc);
        gbc.gridx++;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(2, 1, 4, 4);
        buttonPanel.add(new JButton(new CloseAction()), gbc);
        return buttonPanel;
    }

    @Override
    protected void init()
    {
    }

    protected boolean createGUI()
    {
        setVisible(true);
        return true;
    }

    /**
     * Detaches this panel as the filledLots listener from each working order and empties that
     * list, then detaches it from every buy and sell fill model in the collated map. Close,
     * dispose and re-activation all call it.
     */
    private void cleanup()
    {
        List<Order> workingOrders = recapUtil.getWorkingOrders();
        for (Order order : workingOrders)
        {
            order.removePropertyChangeListener("filledLots", this);
        }
        workingOrders.clear();
        for (RecapUtil.RecapFill recapFill : recapUtil.getCollatedMap().values())
        {
            for (ListModel model : recapFill.getBuyFills())
            {
                model.removeListDataListener(this);
            }
            for (ListModel model : recapFill.getSellFills())
            {
                model.removeListDataListener(this);
            }
        }
    }

    @Override
    public void disposeWindow()
    {
        super.disposeWindow();
        cleanup();
    }

    // Interface PropertyChangeListener methods

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Applies only the difference between the old and new fill counts to the tradable's
        // collated entry. For example, a BUY order going from 3 to 5 filled lots adds 2 to
        // filledBuyLots, so 10 becomes 12; any side other than BUY is counted as a sell.
        String name = evt.getPropertyName();
        if ("filledLots".equals(name))
        {
            int oldValue = (Integer) evt.getOldValue();
            int newValue = (Integer) evt.getNewValue();
            if (oldValue != newValue)
            {
                int change = newValue - oldValue;
                Order order = (Order) evt.getSource();
                // The key is rebuilt from the order's tradable in a fresh StringBuilder, so it
                // must match the key RecapUtil used when it built the map.
                RecapUtil.RecapFill recapFill = recapUtil.getCollatedMap().get(
                		recapUtil.getCollatedOrdersKey(new StringBuilder(), order.getTradable()));

                if (order.getBuySell() == BuySell.BUY)
                {
                    recapFill.setFilledBuyLots(recapFill.getFilledBuyLots() + change);
                }
                else
                {
                    recapFill.setFilledSellLots(recapFill.getFilledSellLots() + change);
                }
                // The counts are kept up to date even after Close; only the redraw is suppressed.
                if (isListening)
                    startRecapUpdateTask();
            }
        }

    }

    // Interface ListDataListener methods

    @Override
    public void intervalAdded(ListDataEvent e)
    {
        // The event's index range is ignored; any added, removed or changed fill triggers a full
        // rebuild of the report.
        if (isListening)
            startRecapUpdateTask();
    }

    @Override
    public void intervalRemoved(ListDataEvent e)
    {
        if (isListening)
            startRecapUpdateTask();
    }

    @Override
    public void contentsChanged(ListDataEvent e)
    {
        if (isListening)
            startRecapUpdateTask();
    }

    @Override
    public String getHelpId()
    {
        return "Recap";
    }

    private final class PrintAction extends BasicAction
    {
        public PrintAction()
        {
            super(bundle.getString("PrintButtonText"), bundle.getString("PrintButtonText"), ImageManager
                    .getLocalizedImageIcon(bundle, "Print_image"));
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (currentRecapReport == null)
                return;

            // Print on a background thread.
            final JasperPrint printReport = currentRecapReport;
            Thread thread = new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // Passing true shows the print dialog before printing.
                        JasperPrintManager.printReport(printReport, true);
                    }
                    catch (JRException e1)
                    {
                        logger.error("Error while attempting to print recap report");
                    }
                }
            }, "Recap Print");
            thread.start();
        }
    }

    private final class ExportAction extends BasicAction
    {
        public ExportAction()
        {
            super(bundle.getString("ExportButtonText"), bundle.getString("ExportButtonText"), ImageManager
                    .getLocalizedImageIcon(bundle, "Save_image"));
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (currentRecapReport == null)
                return;

            if (fileChooser == null)
            {
                fileChooser = new RecapFileChooser(new File(System.getProperty("user.home")));
                fileChooser.addChoosableFileFilter(new StatusExport.ExtensionFilter(
                        bundle.getString("CsvFiles") + " (*.csv)", ".csv"));
                fileChooser.addChoosableFileFilter(new StatusExport.ExtensionFilter(
                        bundle.getString("HtmlFiles") + " (*.html)", ".html"));
                fileChooser.addChoosableFileFilter(new StatusExport.ExtensionFilter(
                        bundle.getString("XmlFiles") + " (*.xml)", ".xml"));
                fileChooser.addChoosableFileFilter(new StatusExport.ExtensionFilter(
                        bundle.getString("TextFiles") + " (*.txt)", ".txt"));
                fileChooser.setDialogTitle(bundle.getString("Export"));
                fileChooser.setSelectedFile(new File(bundle.getString("RecapDefaultExportFile")));
            }

            // File chooser handles prompting for overwrite.
            if (JFileChooser.APPROVE_OPTION == fileChooser.showSaveDialog(RecapPanel.this))
            {
                File file = fileChooser.getSelectedFile();
                // The extension is everything from the first dot in the name. For example,
                // recap.csv yields .csv, while a bare name such as recap takes the selected
                // filter's extension and becomes recap.html when the HTML filter is chosen.
                int extensionIndex = file.getName().indexOf('.');
                String extension = "";
                if (extensionIndex > -1)
                    extension = file.getName().substring(extensionIndex);
                else
                {
                    FileFilter filter = fileChooser.getFileFilter();
                    if (filter instanceof StatusExport.ExtensionFilter)
                    {
                        extension = ((StatusExport.ExtensionFilter) filter).getExtension();
                        file = new File(file.getAbsolutePath() + extension);
                    }
                }

                ExportToFile export;

                // .htm is also treated as HTML. Any other extension, or none under the All Files
                // filter, falls through to text export, which rebuilds its output from the util's
                // records rather than from the filled report.
                if (extension.equalsIgnoreCase(".xml"))
                    export = new ExportToXml(currentRecapReport, file);
                else if (extension.equalsIgnoreCase(".html") || extension.equalsIgnoreCase(".htm"))
                    export = new ExportToHtml(currentRecapReport, file);
                else if (extension.equalsIgnoreCase(".csv"))
                    export = new ExportToCsv(currentRecapReport, file);
                else
                    export = new ExportToText(file);

                // Export on a background thread.
                Thread thread = new Thread(export, "Recap Export Thread");
                // The export runs on a separate thread so writing a large file does not block the
                // event thread.
                thread.start();
            }
        }

    }

    private final class CopyAction extends BasicAction
    {
        public CopyAction()
        {
            super(bundle.getString("StatusCopyButtonText"), bundle.getString("StatusCopyButtonText"), ImageManager
                    .getLocalizedImageIcon(bundle, "Copy_image"));
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            copy(currentRecapReport);
        }
    }

    /**
     * The jasperPrint argument is not used; the text comes from the util's current records. If the
     * text export fails, the error is logged and whatever was written so far, possibly nothing, is
     * still placed on the clipboard.
     */
    public void copy(JasperPrint jasperPrint)
    {
        try
        {
			List<RecapRecord> records = recapUtil.getRecapRecords();
			RecapRecordFileExport export = new RecapRecordFileExport(records);
			StringWriter out = new StringWriter();
			try {
				export.exportTo(out);
			} catch (Exception e1) {
				logger.error("Error exporting recap to text format ", e1);
			}
			out.flush();

			StringSelection ss = new StringSelection(out.toString());
			// The StringSelection also serves as the clipboard owner, so no further callback is
			// needed when another copy replaces it.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
		} catch (Exception e) {
			logger.error("Error copying recap", e);
		}
    }

    

    private final class CloseAction extends BasicAction
    {
        public CloseAction()
        {
            super(bundle.getString("StatusCloseButtonText"), bundle.getString("StatusCloseButtonText"), ImageManager
                    .getLocalizedImageIcon(bundle, "Cancel_image"));
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Listening stops before the detach so that events arriving while listeners are being
            // removed start no update.
            isListening = false;
            cleanup();
            close(false);
        }
    }

    /**
     * Overrides approval so the overwrite check sees the same name the export will write.
     */
    private static final class RecapFileChooser extends JFileChooser
    {
        public RecapFileChooser(File currentDirectory)
        {
            super(currentDirectory);
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public void approveSelection()
        {
            File file = getSelectedFile();
            if (file != null)
            {
                if (file.getName().indexOf('.') < 0)
                {
                    FileFilter filter = getFileFilter();
                    if (filter instanceof StatusExport.ExtensionFilter)
                    {
                        // This applies the same rule as ExportAction: a name with no dot gets the
                        // selected filter's extension before the existence check.
                        file = new File(file.getAbsolutePath() + ((StatusExport.ExtensionFilter) filter).getExtension());
                    }
                }
                if (file.exists())
                {
                    int confirm = DialogPane.showConfirmDialog(this, bundle.getString("StatusFileOverwrite"), bundle
                            .getString("FileExistsTitle"), JOptionPane.YES_NO_OPTION);
                    // Only an explicit No keeps the dialog open; Yes, or closing the confirmation,
                    // approves the selection and lets the existing file be overwritten.
                    if (confirm == JOptionPane.NO_OPTION)
                        return;
                }
            }
            super.approveSelection();
        }
    }

    /**
     * Common base for the export jobs, each run on its own thread; report is null for the text
     * job, which uses the records instead.
     */
    private static abstract class ExportToFile implements Runnable
    {
        protected JasperPrint report;
        protected File file;

        protected ExportToFile(File file)
        {
            this((JasperPrint) null, file);
        }

        protected ExportToFile(JasperPrint report, File file)
        {
            this.report = report;
            this.file = file;
        }

        @Override
        public abstract void run();
    }

    /**
     * Not static because it reads the records through the enclosing panel's recapUtil at the
     * moment it runs.
     */
    private final class ExportToText extends ExportToFile
    {
        public ExportToText(File file)
        {
            super(file);
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public void run()
        {
            List<RecapRecord> records = recapUtil.getRecapRecords();
            RecapRecordFileExport export = new RecapRecordFileExport(records);
            try
            {
                export.exportTo(file);
            }
            catch (Exception e1)
            {
                logger.error("Error exporting recap to text file " + file, e1);
            }

        }
    }

    private static final class ExportToXml extends ExportToFile
    {
        public ExportToXml(JasperPrint report, File file)
        {
            super(report, file);
        }

        @Override
        public void run()
        {
            try
            {
                // False writes the XML without embedding images in it.
                JasperExportManager.exportReportToXmlFile(report, file.getAbsolutePath(), false);
            }
            catch (Exception e1)
            {
                logger.error("Error exporting recap to xml.", e1);
            }
        }
    }

    private static final class ExportToHtml extends ExportToFile
    {
        public ExportToHtml(JasperPrint report, File file)
        {
            super(report, file);
        }

        @Override
        public void run()
        {
            try
            {
                JasperExportManager.exportReportToHtmlFile(report, file.getAbsolutePath());
            }
            catch (Exception e1)
            {
                logger.error("Error exporting recap to html.", e1);
            }
        }
    }

    private static final class ExportToCsv extends ExportToFile
    {
        public ExportToCsv(JasperPrint report, File file)
        {
            super(report, file);
        }

        @Override
        public void run()
        {
            try
            {
                // The CSV exporter receives the filled report and the absolute output path as
                // parameters, and exportReport writes the file.
                JRCsvExporter csvExport = new JRCsvExporter();
                csvExport.setParameter(JRExporterParameter.JASPER_PRINT, report);
                csvExport.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, file.getAbsolutePath());
                csvExport.exportReport();
            }
            catch (Exception ex)
            {
                logger.error("Error exporting recap to csv.", ex);
            }
        }
    }
}
