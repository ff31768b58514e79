/*
 * Swing panel that lists the calendar days on which stored orders were created, shows the orders
 * of the selected day as text, and prints or exports them. Orders are read from the session's
 * reference data manager, and only when that manager is a JRefDataManager. getReportDates builds
 * the day list; getFilteredReports picks the selected day's orders and sorts them. Each render
 * gets a new serializer from the nested factory, chosen by the output format's extension. A
 * session property listener rebuilds the day list when a download completes, and dispose removes
 * that listener. The file dialogs are static fields created on first use.
 */
package com.peltalor.tools.reports;

import com.peltalor.api.RefDataManager;
import com.peltalor.api.japi.JRefDataManager;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.stas.StasOrderInfo;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.util.DelegatedComboBoxModel;
import com.peltalor.util.font.ScreenAdapter;
import com.peltalor.util.help.HelpProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.DefaultCaret;

import org.apache.log4j.Logger;

/**
 * Acts as the listener for its own combo box and buttons, and as its own tab component and tab
 * event listener.
 */
public class ReportPanel extends JPanel implements ActionListener, TabComponentHolder,
												   TabbableComponent.TabEventListener, HelpProvider {

    /**
     * Action commands are these constant names: each control sets setActionCommand(X.name()), and
     * get maps the string back. A string that matches no constant becomes UNKNOWN instead of
     * throwing.
     */
    private enum ReportPanelAction {
        UNKNOWN,
        FILTER,
        SAVE,
        PRINT;

        public static ReportPanelAction get(final String actionName) {
            try {
                return Enum.valueOf(ReportPanelAction.class, actionName);
            } catch(final IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }
    
    /**
     * Output formats offered as filters in the export dialog. The extension is also the key the
     * serializer factory switches on.
     */
    private enum ReportOutputFormat {
    	TEXT("Text Files (*.txt)", "txt"),
    	CSV("Csv Files (*.csv)", "csv");
    	
    	private final String caption;
    	private final String extension;
    	
    	private ReportOutputFormat(String caption, String extension){
    		this.caption = caption;
    		this.extension = extension;
    	}
    	
    	String getCaption(){
    		return caption;
    	}
    	
    	String getExtension(){
    		return extension;
    	}
    	
    	/**
    	 * Matches without regard to case and falls back to TEXT; for example "CSV" gives CSV,
    	 * while "pdf" gives TEXT.
    	 */
    	static ReportOutputFormat get(String extension){
    		for(ReportOutputFormat rof : values()){
    			if(extension.toLowerCase().equals(rof.getExtension())){
    				return rof;
    			}
    		}
    		return TEXT;
    	}
    }

    private static class ReportSerializerFactory{
    	
    	/**
    	 * Upper-cases the key, so "csv" and "CSV" both give a CsvReportSerializer. Each call
    	 * creates a new instance, which starts with an empty buffer. Any other key throws
    	 * IllegalArgumentException.
    	 */
    	static ReportSerializer getSerializer(String key){
    		switch (key.toUpperCase()) {
			case "TXT":
				return new TextReportSerializer();
			case "CSV":
				return new CsvReportSerializer();
			default:
				throw new IllegalArgumentException("Report serializing error. Serializing format " + key + " is not supported.");
			}
    	}
    }
    
    private static final Logger LOGGER = Logger.getLogger(ReportPanel.class);
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private JButton printButton;
    private JButton exportButton;
    private JComboBox filterComboBox;
    private JTextArea reportDetail;
    /**
     * Static, so every ReportPanel shares this dialog once it has been built.
     */
    private static FileDialog fileDlg;
    private static JFileChooser fileChooser;
    private ReportDownloadListener downloadListener = new ReportDownloadListener();
    /**
     * A change to this session property makes downloadListener rebuild the day list.
     */
    private static final String REPORTS_DOWNLOAD_COMPLETE_PROPERTY = "reportsDownloadComplete";
    /**
     * The point size is 25 on a display flagged as 4K and 14 otherwise.
     */
    private static final Font monospacedFont = new Font("Monospaced", Font.PLAIN, ScreenAdapter.is4kDispaly()?25:14);

    public ReportPanel() {
        this.setLayout(new BorderLayout());
        this.setName("Reports");
        GridBagConstraints c;
        final JPanel topPanel = new JPanel(new BorderLayout());
        final JPanel leftPanel = new JPanel(new GridBagLayout());
        final JPanel rightPanel = new JPanel(new GridBagLayout());

        // The first day is selected before this panel is added as a listener, so that selection
        // fires no FILTER action. The constructor then renders once itself at its end. With no
        // days, the index is set to -1.
        filterComboBox = new JComboBox(new DelegatedComboBoxModel(getReportDates()));
        filterComboBox.setActionCommand(ReportPanelAction.FILTER.name());
        filterComboBox.setSelectedIndex(filterComboBox.getItemCount()>0?0:-1);
        filterComboBox.addActionListener(this);
        topPanel.add(leftPanel, BorderLayout.WEST);
        topPanel.add(rightPanel, BorderLayout.EAST);

        c = new GridBagConstraints();
        c.insets = new Insets(1,1,1,1);
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridx = 0;
        c.gridy = 0;
        leftPanel.add(new JLabel(bundle.getString("ReportTypeLabel"), SwingConstants.TRAILING), c);
        c.gridx++;
        leftPanel.add(filterComboBox, c);

        printButton = new JButton(bundle.getString("PrintButtonText"), ImageManager.getLocalizedImageIcon(bundle, "Print_image"));
        printButton.setActionCommand(ReportPanelAction.PRINT.name());
        printButton.setMargin(new Insets(1,1,1,1));
        printButton.addActionListener(this);
        c.gridx++;
        leftPanel.add(printButton, c);

        exportButton = new JButton(bundle.getString("ExportButtonText"), ImageManager.getLocalizedImageIcon(bundle, "Save_image"));
        exportButton.setActionCommand(ReportPanelAction.SAVE.name());
        exportButton.setMargin(new Insets(1,1,1,1));
        exportButton.addActionListener(this);
        c.gridx++;
        leftPanel.add(exportButton, c);
        
        // With no days there is nothing to print or export, so both buttons start disabled.
        if(filterComboBox.getItemCount() <= 0){
            exportButton.setEnabled(false);
            printButton.setEnabled(false);
        }
        
        c.gridx = 0;
        rightPanel.putClientProperty("DisplayActionTextProperty", Boolean.FALSE);

        c.fill = GridBagConstraints.BOTH;

        // The setFont override ignores every font except monospacedFont, so no later font change
        // replaces it in the report area.
        reportDetail = new JTextArea() {
            @Override
            public void setFont(final Font f) {
                if (f.equals(monospacedFont)) {
                    super.setFont(monospacedFont);
                }
            }
        };

        reportDetail.setFont(monospacedFont);
        final DefaultCaret caret = (DefaultCaret)reportDetail.getCaret();
        // NEVER_UPDATE keeps the caret, and with it the scroll position, from following the text
        // each time setText replaces the report.
        caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
        final JScrollPane areaScrollPane = new JScrollPane(reportDetail);
        areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        areaScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        add(topPanel, BorderLayout.NORTH);
        add(areaScrollPane, BorderLayout.CENTER);

        //Listeners
        SessionContext.getSessionContext().getSession().addPropertyChangeListener(REPORTS_DOWNLOAD_COMPLETE_PROPERTY, downloadListener);

        // Renders the report for the day preselected above, or nothing if no day exists.
        displayReports();
    }

    //======>>Private Methods==========================================================================================
    
    private List<StasOrderInfo> getFilteredReports(){
    	// Keeps the orders whose creation date formats to the same day as the selection, then
    	// sorts them. The list is empty when no day is selected or the manager is not a
    	// JRefDataManager.
    	List<StasOrderInfo> filteredReports = new ArrayList<StasOrderInfo>();
        if (filterComboBox.getSelectedItem() != null) {
        	final ReportFilterDate selectedDate = (ReportFilterDate)filterComboBox.getSelectedItem();
            final RefDataManager refDataManager = SessionContext.getSessionContext().getSession().getRefDataManager();
            if (refDataManager instanceof JRefDataManager) {
                final JRefDataManager jRefDataManager = (JRefDataManager)refDataManager;
                for (final StasOrderInfo report : jRefDataManager.getReports()) {
                	final ReportFilterDate rfd = new ReportFilterDate(report.getCreatationDate());
                	if(selectedDate.equals(rfd)){
                		filteredReports.add(report);
                	}
                }
            }
        }
        
        //sort it
        Collections.sort(filteredReports, new Comparator<StasOrderInfo>() {
			// Compares ids as numbers when both parse as longs, so "9" comes before "10". If
			// either id is not numeric, plain string order is used instead, in which "10" comes
			// before "9".
			@Override
			public int compare(StasOrderInfo o1, StasOrderInfo o2) {
				String sOrderID1 = o1.getOrderId();
				String sOrderID2 = o2.getOrderId();
				try {
					Long orderID1 = Long.parseLong(sOrderID1);
					Long orderID2 = Long.parseLong(sOrderID2);
					return orderID1.compareTo(orderID2);
				} catch(NumberFormatException e) {
					return sOrderID1.compareTo(sOrderID2);
				}
			}
		});
        return filteredReports;
    }
    
    /**
     * Returns an empty string when no day is selected; otherwise returns the selected day's orders
     * rendered in the given format.
     */
    private String getReportText(ReportOutputFormat format) {
    	String result = "";
        if (filterComboBox.getSelectedItem() != null) {
        	result = generateReportText(format, getFilteredReports());
        }
        return result;
    }
    
    private void displayReports() {
        reportDetail.setText(getReportText(ReportOutputFormat.TEXT));
    }
    
	private String generateReportText(ReportOutputFormat format, List<StasOrderInfo> reports) {
		// For example, CSV has the extension "csv", which the factory maps to a
		// CsvReportSerializer.
		ReportSerializer serializer = ReportSerializerFactory.getSerializer(format.getExtension());
		serializer.serialize(reports);
		return serializer.getText();
    }
    
    /**
     * Builds one entry per distinct day, sorted ascending. Days are matched through
     * ReportFilterDate.equals, so the first order seen on a day supplies the timestamp kept for
     * that day. The model is empty unless the manager is a JRefDataManager.
     */
    private ListModel getReportDates() {
        final DefaultListModel result = new DefaultListModel();
        
        final RefDataManager refDataManager = SessionContext.getSessionContext().getSession().getRefDataManager();
        if (refDataManager instanceof JRefDataManager) {
            final JRefDataManager jRefDataManager = (JRefDataManager)refDataManager;
            List<ReportFilterDate> dates = new ArrayList<ReportFilterDate>();
            for (final StasOrderInfo report : jRefDataManager.getReports()) {
            	final ReportFilterDate rfd = new ReportFilterDate(report.getCreatationDate());
            	if(!dates.contains(rfd)){
            		dates.add(rfd);
            	}
            }
            
            //sort dates in chronological order
            Collections.sort(dates);
            
            for(ReportFilterDate date : dates){
            	result.addElement(date);
            }
        }
        return result;
    }

    //======>>Listeners=================================================================================================
    
    private class ReportDownloadListener implements PropertyChangeListener {

        public void propertyChange(final PropertyChangeEvent evt) {
            refreshReportTypeCombo();
        }
    }
    
    /**
     * Rebuilds the day list after a download completes, keeping the chosen day (else the first),
     * and refreshes the text and the print and export buttons.
     */
    private void refreshReportTypeCombo() {
        // The selected day is read before the model is replaced. The new model holds new
        // ReportFilterDate objects, so the old day can be found again only through equals on its
        // formatted text.
        final Object day = filterComboBox == null ? null : filterComboBox.getSelectedItem();
        if (filterComboBox == null) {
            filterComboBox = new JComboBox(new DelegatedComboBoxModel(getReportDates()));
        } else {
            filterComboBox.setModel(new DelegatedComboBoxModel(getReportDates()));
        }
        filterComboBox.setSelectedItem(day);
        // Falls back to the first day when the old day is no longer listed or nothing was selected
        // before.
        if (filterComboBox.getSelectedItem() == null && filterComboBox.getItemCount() > 0) {
            filterComboBox.setSelectedIndex(0);
        }
        filterComboBox.revalidate();
        displayReports();
        // Both buttons are enabled only while at least one day is listed.
        exportButton.setEnabled(filterComboBox.getItemCount() > 0);
        printButton.setEnabled(filterComboBox.getItemCount() > 0);
    }
    
    /**
     * Accepts directories, and files whose name ends with a dot followed by the extension. For
     * example, with "txt", "a.txt" is accepted, while "atxt" and "A.TXT" are rejected.
     */
    protected class ExtensionFilter extends FileFilter {

        protected String desc;
        protected String extension;

        public ExtensionFilter(final String desc, final String extension) {
            this.desc = desc;
            this.extension = extension;
        }

        public boolean accept(final File file) {
            if (file.isDirectory()){ 
                return true;
            }
            else {
                final String name = file.getName();
                final int length = name.length();
                if ( name.endsWith(extension) && (name.charAt(length - extension.length()) == '.') )
                    return true;
                else
                    return false;
            }
        }
        public String getDescription() { return (desc); }
    }

    /**
     * Before closing, a name with no dot is checked with ".txt" appended. If that file exists, the
     * chooser closes only after the user answers Yes; any other answer keeps it open.
     */
    protected class MyFileChooser extends JFileChooser {

        public void approveSelection() {
            File file = getSelectedFile();
            if (file != null && file.getName().indexOf(".") == -1) {
                //              If file name contains no '.' then add the default extension
                file = new File(getSelectedFile().getPath() + ".txt");
            }

            if (file!=null && file.exists()) {
                final JPanel confirm = new JPanel();
                final JLabel message = new JLabel(bundle.getString("StatusFileOverwrite"));
                confirm.add(message);
                int confirmResult = DialogPane.showConfirmDialog(ReportPanel.this, confirm, bundle.getString("FileExistsTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
                if (confirmResult!=JOptionPane.YES_OPTION) {
                    return;
                }
            }
            super.approveSelection();
        }
    }

    //======>>Interface ActionListener==================================================================================

    public void actionPerformed(final ActionEvent evt) {

        // FILTER re-renders the text view and SAVE starts the export. PRINT passes the current
        // text-format report to ReportPrint, together with the top-level component of the control
        // that fired the action.
        switch (ReportPanelAction.get(evt.getActionCommand())) {
            case FILTER:
                displayReports();
                break;
            case SAVE:
                exportReport();
                break;
            case PRINT:
                final Component component = GuiUtils.getTopLevelComponent((Component)evt.getSource());
                new ReportPrint(component, getReportText(ReportOutputFormat.TEXT));
                break;
            
            default:
                // Logs the parsed action, which is always UNKNOWN here, and not the raw command
                // string.
                LOGGER.error("Command not recognised: " + ReportPanelAction.get(evt.getActionCommand()));
                break;
        }
        

    }

    public String getHelpId() {
        return ReportFrame.HELP_ID;
    }

    /**
     * Shows a native save dialog, built on first use, that lists only .txt and .csv names, and
     * writes the given text to the chosen file using the platform default charset.
     */
    public void saveReport(final String report) {
        // lazy building of the filedialog - only create the first time it is needed
        if (fileDlg == null) {
            final Window w = SwingUtilities.windowForComponent(this);
            if (w instanceof Frame) {
                fileDlg = new FileDialog((Frame)w, bundle.getString("ReportFileName"), FileDialog.SAVE);
            } else if (w instanceof Dialog) {
                fileDlg = new FileDialog((Dialog)w, bundle.getString("ReportFileName"), FileDialog.SAVE);
            }
            fileDlg.setFilenameFilter(new FilenameFilter() {
                public boolean accept(final File file, final String name) {
                    return name.endsWith(".txt")||name.endsWith(".csv");
                }
            });

            fileDlg.setDirectory(System.getProperty("user.home"));
        }
        fileDlg.setVisible(true);
        String file = fileDlg.getFile();

        // Cancelling the dialog leaves getFile null, so nothing is written.
        if (file != null) {
            file = fileDlg.getDirectory() + file;
            OutputStream os = null;
            try {
                os = new FileOutputStream(file);
                os.write(report.getBytes());
            } catch (final Exception e) {
                // Write and close failures are logged without the exception and are not reported
                // to the user.
                LOGGER.error("could not save report");
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (final Exception e) {
                        LOGGER.error("could not save report");
                    }
                }
            }
        }
    }

    /**
     * Builds the chooser on first use with one filter per output format, preselecting the filter
     * whose extension matches the saved display setting. The report is rendered in the format of
     * the chosen filter.
     */
    void exportReport() {
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			fileChooser.setDialogTitle(bundle.getString("ReportFileName"));
			fileChooser.setCurrentDirectory(new File(System.getProperty("user.home")));
			// Only format filters are added, so the casts of getFileFilter to
			// FileNameExtensionFilter below hold.
			fileChooser.setAcceptAllFileFilterUsed(false);
			for (ReportOutputFormat rof : ReportOutputFormat.values()) {
				final FileNameExtensionFilter ff = new FileNameExtensionFilter(rof.getCaption(), rof.getExtension());
				fileChooser.addChoosableFileFilter(ff);
				if (rof.getExtension().equals(GUISettings.getDisplaySettings().getReportSaveExtension())) {
					fileChooser.setFileFilter(ff);
				}
			}
		}

		final Component window = SwingUtilities.windowForComponent(this);
		// On approval, the chosen filter's extension is added unless the name already ends with
		// it, ignoring case. For example, "report" with the CSV filter becomes report.csv, while
		// "Report.CSV" is kept as typed. The existence check and the overwrite prompt run on this
		// final name.
		if (fileChooser.showSaveDialog(window) == JFileChooser.APPROVE_OPTION) {
			// get real name
			String fileName = fileChooser.getSelectedFile().getAbsolutePath();
			// get extension
  			String fileExtension = ((FileNameExtensionFilter)fileChooser.getFileFilter()).getExtensions()[0];
  			// get report text with needed format
  			String report = getReportText(ReportOutputFormat.get(fileExtension));
  			// The chosen extension is appended unless the name already ends with it.
  			File file = new File(fileName.toLowerCase().endsWith("." + fileExtension) ? fileName : fileName + "." + fileExtension);
			if (file.exists()) {
				int dialogButton = JOptionPane.YES_NO_OPTION;
				int res = JOptionPane.showConfirmDialog(window, "Overwrite the existing file " + file.getName() + "?", "Warning", dialogButton);
				if (res != JOptionPane.YES_OPTION) {
					return;
				}
			}

			// Writes with the platform default charset; failures are only logged.
			OutputStream os = null;
			try {
				os = new FileOutputStream(file);
				os.write(report.getBytes());
			} catch (final Exception e) {
				LOGGER.error("could not save report");
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (final Exception e) {
						LOGGER.error("could not save report");
					}
				}
			}
			
			// Remembers the chosen extension even when the write failed. The setting is read only
			// when the chooser is first built.
			GUISettings.getDisplaySettings().setReportSaveExtension(((FileNameExtensionFilter)fileChooser.getFileFilter()).getExtensions()[0]);
		}
	}

    //Interface Tab/ Frame handling methods===============================================================================
    public JComponent getComponent() {
        return this;
    }

    public TabbableComponent.TabEventListener getTabEventListener() {
        return this;
    }

    /**
     * Activation, tab actions and saved state are not handled; these interface methods do nothing.
     */
    public void componentActivated(final JComponent c, final boolean active) {
    }

    public void setTabActions(final Action[] actions) {
    }

    /**
     * Removes the download listener registered in the constructor, so later downloads no longer
     * refresh this panel through the session.
     */
    public void dispose() {
        SessionContext.getSessionContext().getSession().removePropertyChangeListener(REPORTS_DOWNLOAD_COMPLETE_PROPERTY, downloadListener);
    }

    public void saveState(final Preferences node) throws BackingStoreException {
    }

    public void loadState(final Preferences node) throws BackingStoreException {
    }

}
