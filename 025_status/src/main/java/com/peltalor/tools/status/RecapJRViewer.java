package com.peltalor.tools.status;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRViewer;

/**
 * Report viewer for recaps that hides the save, print and reload buttons and adds key mnemonics
 * for zooming and paging. It enlarges zoom and controls when RecapPanel flags a 4K display, and
 * reloadReport swaps in a new print.
 */
public class RecapJRViewer extends JRViewer
{
	private static final long serialVersionUID = 2684674079886377316L;

	public RecapJRViewer(JasperPrint jasperPrint) throws JRException
	{
		super(jasperPrint);

		/* Hide Controls we dont want */
		btnSave.setVisible(false);
		btnPrint.setVisible(false);
		btnReload.setVisible(false);
		
		btnZoomIn.setMnemonic(KeyEvent.VK_ADD);
		btnZoomOut.setMnemonic(KeyEvent.VK_SUBTRACT);
		btnNext.setMnemonic(KeyEvent.VK_RIGHT);
		btnPrevious.setMnemonic(KeyEvent.VK_LEFT);
		
		/* Set larger size for 4K displays */
		if (RecapPanel.IS_4K_DISPLAY) 
		{
			// Starts at 150% zoom, and all buttons and the go-to field get the same 50x30 size.
			setZoomRatio(1.5f);
			Dimension btnSize = new Dimension(50, 30);
			Dimension comboSize = new Dimension(110, 30);
			btnZoomIn.setPreferredSize(btnSize);
			btnZoomOut.setPreferredSize(btnSize);
			btnFirst.setPreferredSize(btnSize);
			btnLast.setPreferredSize(btnSize);
			btnPrevious.setPreferredSize(btnSize);
			btnNext.setPreferredSize(btnSize);
			txtGoTo.setPreferredSize(btnSize);
			btnActualSize.setPreferredSize(btnSize);
			btnFitPage.setPreferredSize(btnSize);
			btnFitWidth.setPreferredSize(btnSize);
			cmbZoom.setPreferredSize(comboSize);
		}
	}

	/**
	 * Loads the new print, then refreshes the page so the view redraws with the new content.
	 */
	public void reloadReport(JasperPrint jasperPrint) throws JRException
	{
		/* Load the report */
		loadReport(jasperPrint);
		
		/* Do reset the view too */
		refreshPage();
	}
}
