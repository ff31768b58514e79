/*
 * Shows a Prism ticket table in an undecorated dialog placed directly above a launching component,
 * with the same width. The dialog is repositioned when the launcher moves or the parent frame is
 * resized. Its height fits the table header plus at most four rows.
 */
package com.peltalor.tools.ticket;

import com.peltalor.swingext.desktop.PatsDialog;
import com.peltalor.swingext.table.ColorfulTableHeaderGenerator;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class PrismPopupDetails extends PatsDialog
{
	JComponent launchingComponent = null;
	JComponent popupContent = null;

	PrismTicketTable prismTicketTable = null;
	public PrismPopupDetails(Frame parent, JComponent newLaunchingComponent, PrismTicketTableModel prismTicketTableModel)
	{
		super(parent);
		prismTicketTable  = new PrismTicketTable(prismTicketTableModel);
		ColorfulTableHeaderGenerator.decorate(prismTicketTable.getTableHeader());
		popupContent = new JScrollPane(prismTicketTable);
		launchingComponent = newLaunchingComponent;
		setUndecorated(true);
		// Only ancestorMoved is acted on; adding or removing the launcher does nothing.
		launchingComponent.addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorAdded(AncestorEvent event) {
			}

			@Override
			public void ancestorRemoved(AncestorEvent event) {
			}

			@Override
			public void ancestorMoved(AncestorEvent e) {
				setLocationRelativeToTicket();
			}
		});
		
		parent.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				setLocationRelativeToTicket();
			}
		});

		add(popupContent);
		
		// The dialog is packed first, then moved and resized to sit over the launcher.
		pack();
		setLocationRelativeToTicket();
	}

	private void setLocationRelativeToTicket()
	{
		// control max height.
		popupContent.setPreferredSize(new Dimension(launchingComponent.getWidth(),popupContent.getInsets().top + popupContent.getInsets().bottom+ (int)prismTicketTable.getTableHeader().getPreferredSize().getHeight()+ Math.min(4,prismTicketTable.getRowCount()) * prismTicketTable.getRowHeight() ));
		
	
		// getLocationOnScreen throws when the component is not showing, hence the guard. Example
		// height: insets 2 and 2, a 20-pixel header and 10 rows of 16 pixels give 4 + 20 + 4 × 16
		// = 88.
		if(launchingComponent.isShowing()){
			int x =(int)launchingComponent.getLocationOnScreen().getX();	
			// Subtracting the height puts the dialog's bottom edge on the launcher's top edge.
			int y = (int)(launchingComponent.getLocationOnScreen().getY() - popupContent.getPreferredSize().getHeight());
			setLocation(x,y);
			setSize(new Dimension(launchingComponent.getWidth(), (int)popupContent.getPreferredSize().getHeight()));
		}
	}
}
