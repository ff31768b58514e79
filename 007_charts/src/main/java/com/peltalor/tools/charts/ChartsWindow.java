/*
 * A desktop window that hosts the shared chart widget and asks for chart server credentials first
 * when none are saved. Construction stops while ChartsTool is disabled; otherwise buildGUI starts
 * the widget through MQWidgetManager and places it in the centre. onStatusChanged handles login,
 * session and logout statuses by showing a notice and closing the window. Closing detaches the
 * window from the widget, stops the widget and makes the tool forget this window.
 */
package com.peltalor.tools.charts;

import com.futuresource.imaf.IApplicationManagerListener;
import com.futuresource.imaf.IMAFStatus;
import com.futuresource.livecharts.pats.PatsMQWidget;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.ManagedWindowException;
import com.peltalor.swingext.desktop.PatsDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class ChartsWindow extends JWTWindowPane implements IApplicationManagerListener
{
	private static final ResourceBundle	bundle				= ResourceBundle
																	.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private String						chartsTitle			= bundle.getString("ChartsTitle");
	/**
	 * Looked up by name in the toolbar model when the window is created, so ChartsTool must
	 * already be registered there before any window is built.
	 */
	private ChartsTool						tool				= (ChartsTool)ToolBarModel
																	.getInstance()
																	.getTool(ChartsTool.TOOL_NAME);

	private static final long			serialVersionUID	= 1L;

	public ChartsWindow() throws ManagedWindowException
	{
		// Throwing here is what makes ChartsTool.activate warn the user and return without a
		// window.
		if (!tool.isEnabled()) {
			throw new ManagedWindowException("Charts tool is disabled.");
		}
		buildGUI();
		setWindowName(chartsTitle);
		setWindowIcon(ImageManager.getImageIcon(ChartsWindow.class,
				bundle.getString("Charts_image")));
	}

	public void closed()
	{
		// The manager holds one widget, so closing stops it for every user of MQWidgetManager. The
		// listener is detached before the widget is disposed.
		MQWidgetManager mqMgr = MQWidgetManager.getInstance();
		if (mqMgr != null) {
			PatsMQWidget mqWidget = mqMgr.getMQWidget();
			if (mqWidget != null) {
				mqWidget.removeWidgetStatusListener(this);
			}
			mqMgr.stopMQWidget();
		}
		super.closed();
		// Clearing the tool's reference after super.closed lets the next activate create a new
		// window.
		tool.inactivate();
	}

	public void onStatusChanged(IMAFStatus arg0, IMAFStatus arg1, String arg2)
	{
		// Only the first status argument is checked. Any status not listed, including other
		// errors, leaves the window open.
		switch (arg0) {
		case INITPARAMS_ERROR:
		case AUTHENTICATION_ERROR:
		case KICKEDOUT:
		case LOGGEDOUT:
			// CloseDialog is modal and shows itself in its constructor, so closed runs only after
			// the user dismisses it.
			new CloseDialog();
			closed();
			break;
		}
	}

	public String getHelpId()
	{
		return ChartsTool.TOOL_NAME;
	}

	protected boolean isTradableShownOnScreen(Tradable tradable)
	{
		return true;
	}

	private void buildGUI()
	{
		MQWidgetManager mqMgr = MQWidgetManager.getInstance();

		// The window is shown before setUpMQWidget, which may block in the modal login dialog.
		setVisible(true);
		setUpMQWidget(mqMgr);
		setWindowSize(new Dimension(800, 600));
	}

	private void setUpMQWidget(MQWidgetManager mqMgr)
	{
		// LoginDialog blocks until OK or Cancel. If the saved values are still empty afterwards,
		// startMQWidget returns null and the window stays without a chart and shows no error.
		if (!mqMgr.isCredentialAvailable())
			new LoginDialog();

		PatsMQWidget mqWidget = mqMgr.startMQWidget();
		if (mqWidget != null) {
			this.add(mqWidget, BorderLayout.CENTER);
			// validate is deferred to the event queue so that the layout includes the newly added
			// widget once the current event has finished.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					ChartsWindow.this.validate();
				}
			});
		}
	}

	private class LoginDialog extends PatsDialog
	{
		private JTextField	username, domain;
		private JButton		okButton, cancelButton;

		public LoginDialog()
		{
			// Ownerless and modal. The constructor ends by showing the dialog, so creating it
			// blocks the caller until it is disposed.
			super((Frame)null, chartsTitle, true);

			JPanel panel = new JPanel(new LabelEditLayout());
			domain = new JTextField(15);
			domain.setText(GUISettings.getGeneralSettings().getChartsDomain());
			username = new JTextField(15);
			username.setText(GUISettings.getGeneralSettings().getChartsUsername());
			panel.add(domain, bundle.getString("ChartsDataServerDomain"));
			panel.add(username, bundle.getString("ChartsDataServerUserName"));
			panel.setBorder(new LineBorder(Color.GRAY));

			okButton = new JButton("OK");
			okButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Values are trimmed before saving, so an entry made only of blanks is stored
					// as empty and isCredentialAvailable still fails.
					GUISettings.getGeneralSettings().setChartsDomain(getDomain());
					GUISettings.getGeneralSettings().setChartsUsername(getUsername());
					dispose();
				}
			});

			cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Cancel closes the dialog without saving anything.
					dispose();
				}
			});

			JPanel bp = new JPanel();
			bp.add(okButton);
			bp.add(cancelButton);

			getContentPane().add(panel, BorderLayout.CENTER);
			getContentPane().add(bp, BorderLayout.SOUTH);
			pack();
			setResizable(false);
			setLocationRelativeTo(ChartsWindow.this);
			setVisible(true);
		}

		private String getUsername()
		{
			return username.getText().trim();
		}

		private String getDomain()
		{
			return domain.getText().trim();
		}
	}

	private class CloseDialog extends PatsDialog
	{
		private JButton	okButton;

		public CloseDialog()
		{
			super((Frame)null, chartsTitle, true);

			JLabel label = new JLabel("Charts session has been terminated. Please re-login...");
			okButton = new JButton("OK");
			okButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					dispose();
				}
			});

			JPanel bp = new JPanel();
			bp.add(okButton);

			getContentPane().add(label, BorderLayout.CENTER);
			getContentPane().add(bp, BorderLayout.SOUTH);
			pack();
			setResizable(false);
			setLocationRelativeTo(ChartsWindow.this);
			setVisible(true);
		}
	}

	protected String getToolName()
	{
		return ChartsTool.TOOL_NAME;
	}
}
