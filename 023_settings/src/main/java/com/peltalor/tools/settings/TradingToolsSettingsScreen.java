/*
 * Lets the user choose which floatable trading tools appear in the menu and in the toolbar, and in
 * what order. init adds two list panels, one per mode, only when the session isn't JTrader or the
 * toolbar is enabled in the general settings. Each panel's load or resetToDefaults fills an
 * available list and a selected list from the shared ToolBarModel; the arrow buttons move tools
 * between the lists and reorder the selected one. commit writes locations back to each tool and
 * signals both a toolbar and a menu change. In JTrader sessions the first two toolbar entries are
 * greyed and selecting them disables the move buttons.
 */
package com.peltalor.tools.settings;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.ImageManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TradingToolsSettingsScreen extends SettingsScreen {
    private static ResourceBundle bundle =
        ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    public TradingToolsSettingsScreen() {
        super();
    }

    public void init() {
        this.setLayout(new BorderLayout());
        boolean yesNo = GUISettings.getGeneralSettings().isToolBarEnabled();
        JPanel p = new JPanel(new BorderLayout());
        BoxLayout l = new BoxLayout(p, BoxLayout.X_AXIS);
        p.setLayout(l);
		// Otherwise the screen holds only an empty panel and no settings panel is registered.
		if (!SessionContext.getSessionContext().isJTrader() || yesNo){
			// The argument true builds the menu panel, false the toolbar panel.
			OrderingSettingsPanel p1 = new OrderingSettingsPanel(true);
			OrderingSettingsPanel p2 = new OrderingSettingsPanel(false);
			this.registerPanel(p1);
			this.registerPanel(p2);
			p.add(p1);
			p.add(p2);
		}
        this.add(p, BorderLayout.CENTER);
    }

    class OrderingSettingsPanel extends SettingsPanel implements  ActionListener, ListSelectionListener{
        DefaultListModel availableModel;
        DefaultListModel selectedModel;
        JList available;
        JList selected;
        JButton remove;
        JButton add;
        JButton up;
        JButton down;
        /**
         * isMenu picks which location, menu or toolbar, this panel reads and writes on each tool.
         */
        boolean isMenu;

        OrderingSettingsPanel(boolean menu) {
            Border bevelBorder = BorderFactory.createBevelBorder(3);
            Border emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
            Border titleBorder = BorderFactory.createTitledBorder(bevelBorder,
                menu ? bundle.getString("SettingsMenu") : bundle.getString("SettingsToolbar"));

            //Border
            this.setBorder(BorderFactory.createCompoundBorder(titleBorder, emptyBorder));

            availableModel = new DefaultListModel();
            selectedModel = new DefaultListModel();
            available = new JList(availableModel);
            selected = new JList(selectedModel);
            // A prototype value sizes every cell from a ten-character string instead of measuring
            // each element.
            selected.setPrototypeCellValue("MMMMMMMMMM");
            available.setPrototypeCellValue("MMMMMMMMMM");
            selected.setVisibleRowCount(10);
            available.setVisibleRowCount(10);
            // Only the selected list drives button enabling.
            selected.addListSelectionListener(this);
            selected.setCellRenderer(new DefaultItemsColorCellRenderer());
            JScrollPane scrollSelected = new JScrollPane();
            scrollSelected.setViewportView(selected);
            JScrollPane scrollAvailable = new JScrollPane();
            scrollAvailable.setViewportView(available);

            //Remove (Left-Arrow) and add (Right-Arrow) buttons
            remove = new JButton("");
            remove.setMargin(new Insets(1, 1, 1, 1));
            remove.setIcon(ImageManager.getLocalizedImageIcon(bundle,"Left_image"));
            remove.addActionListener(this);
            add = new JButton("");
            add.setMargin(new Insets(1, 1, 1, 1));
            add.setIcon(ImageManager.getLocalizedImageIcon(bundle,"Right_image"));
            add.addActionListener(this);

			//Up-down buttons
			up = new JButton("");
			up.setMargin(new Insets(1, 1, 1, 1));
			up.setIcon(ImageManager.getLocalizedImageIcon(bundle,"DOMEUp_image"));
			up.addActionListener(this);
			down = new JButton("");
			down.setMargin(new Insets(1, 1, 1, 1));
			down.setIcon(ImageManager.getLocalizedImageIcon(bundle,"DOMEDown_image"));
			down.addActionListener(this);

            // Layout
            this.isMenu = menu;
            // Left to right: the available list, a column with add and remove, then the selected
            // list with up and down beneath it.
            this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            JPanel scrollPanel = new JPanel(new BorderLayout());
            scrollPanel.add(new JLabel(bundle.getString("SettingsAvailable")), BorderLayout.NORTH);
            scrollPanel.add(scrollAvailable, BorderLayout.CENTER);
            this.add(scrollPanel);
            JPanel buttons = new JPanel();
            BoxLayout l = new BoxLayout(buttons, BoxLayout.Y_AXIS);
            buttons.setLayout(l);
            buttons.add(add);
            buttons.add(remove);
            this.add(buttons);
            scrollPanel = new JPanel(new BorderLayout());
            scrollPanel.add(new JLabel(bundle.getString("SettingsSelected")), BorderLayout.NORTH);
            scrollPanel.add(scrollSelected, BorderLayout.CENTER);
            JPanel upDownPanel = new JPanel(new GridLayout(1,2));
            upDownPanel.add(this.up);
            upDownPanel.add(this.down);
            scrollPanel.add(upDownPanel, BorderLayout.SOUTH);
            this.add(scrollPanel);
        }

        /**
         * Nothing to undo: list changes touch only this panel's own models until commit.
         */
        public void abort() {
        }

        public void commit() {
            // Tools left in the available list get location -1, which load reads as not placed.
            for (int i = 0; i < availableModel.getSize(); i++) {
                TradingTool tool = (TradingTool)availableModel.getElementAt(i);
                if (isMenu) {
                	tool.setMenuLocation(-1);
                } else {
                	tool.setToolbarLocation(-1);
                }
            }

            // The menu panel gives every selected tool location 0, while the toolbar panel stores
            // each tool's list index so toolbar order follows the list, e.g. the third selected
            // tool gets 2.
            for (int i = 0; i < selectedModel.getSize(); i++) {
                TradingTool tool = (TradingTool)selectedModel.getElementAt(i);
                if (isMenu) {
                	tool.setMenuLocation(0);
                } else {
                	tool.setToolbarLocation(i);
                }
            }

            // Both notifications are sent whichever panel commits.
            ToolBarModel.getInstance().toolbarChange();
            ToolBarModel.getInstance().menuChange();
        }

        public void load() {
            availableModel.clear();
            selectedModel.clear();
            int nTools = ToolBarModel.getInstance().getSize();
            for (int i = 0; i < nTools; i++) {
                if (ToolBarModel.getInstance().getElementAt(i) instanceof TradingTool) {
                    TradingTool tool = (TradingTool)ToolBarModel.getInstance().getElementAt(i);
                    // A tool is offered only if it is a TradingTool, supported, floatable and has
                    // a negative location for this panel's mode.
                    if (tool.isToolSupported() && tool.isFloatable() && ((isMenu && tool.getMenuLocation() < 0) || (!isMenu && tool.getToolbarLocation() < 0))) {
                        availableModel.addElement(tool);
                    }
                }
            }
            //Ensure the tool is only available in one place at once
            //but do not check if it is selected in the other mode
            Iterator iter= isMenu ? ToolBarModel.getInstance().getMenuTools().iterator() : ToolBarModel.getInstance().getToolBarTools().iterator();
            while (iter.hasNext()) {
                TradingTool tool = (TradingTool)iter.next();
                // Non-floatable tools never enter either list, so commit leaves their locations
                // unchanged.
                if (tool.isFloatable()) {
                    selectedModel.addElement(tool);
                }
            }

        }

        /**
         * Splits floatable tools by their default location for this mode, negative to available
         * and anything else to selected; unlike load it does not check isToolSupported, and
         * nothing is written to the tools until commit.
         */
        public void resetToDefaults(boolean globalReset) {
            availableModel.clear();
            selectedModel.clear();
            ToolBarModel model = ToolBarModel.getInstance();
            int nTools = ToolBarModel.getInstance().getSize();
            for (int i = 0; i < nTools; i++) {
                if (model.getElementAt(i) instanceof TradingTool) {
                    TradingTool tool = (TradingTool)model.getElementAt(i);
                    if (tool.isFloatable()) {
                        if ((isMenu && tool.getDefaultMenuLocation() < 0) || (!isMenu && tool.getDefaultToolbarLocation() < 0)) {
                            availableModel.addElement(tool);
                        } else {
                            // Appending keeps default-selected tools in the model order.
                            selectedModel.addElement(tool);
                        }
                    }
                }
            }
        }

		public void actionPerformed(ActionEvent e) {
			Object src = e.getSource();
			if(src==up){
				int sel = selected.getSelectedIndex();
				// No selection (-1) or the first row (0) can't move up.
				if (sel < 1) {
                    return;
                }
				Object o = selectedModel.getElementAt(sel);
				selectedModel.removeElementAt(sel);
				selectedModel.add(sel-1,o);
				selected.setSelectedIndex(sel-1);
			}
			else if(src==down){
				int sel = selected.getSelectedIndex();
				// The last row can't move down: with 4 tools, index 3 returns.
				if(sel<0 || sel >selectedModel.getSize()-2)
					return;
				Object o = selectedModel.getElementAt(sel);
				selectedModel.removeElementAt(sel);
				selectedModel.add(sel+1,o);
				selected.setSelectedIndex(sel+1);
			} else if (src == add) {
				// Appends the chosen available tools to the end of the selected list, selects
				// exactly the appended rows, then removes them from the available list.
				int[] indicies = available.getSelectedIndices();
				ArrayList objectsToRemove = new ArrayList();
				for (int i = 0; i < indicies.length; i++) {
					Object o = availableModel.getElementAt(indicies[i]);
					selectedModel.addElement(o);
					objectsToRemove.add(o);
				}
				// The appended rows are the last n, e.g. 2 tools added to a list of 3 give size 5,
				// so the selection becomes 3 and 4.
				for (int i = 0, j = selected.getModel().getSize()-indicies.length; i < indicies.length; i++, j++) {
					indicies[i] = j;
				}
				selected.setSelectedIndices(indicies);
				Iterator iter = objectsToRemove.iterator();
				while (iter.hasNext()) {
					// Removal is by element, not index, so each removal can't shift the ones still
					// pending.
					availableModel.removeElement(iter.next());
				}
			} else if (src == remove) {
				// Mirror of add: the chosen selected tools go to the end of the available list and
				// are selected there.
				int[] indicies = selected.getSelectedIndices();
				ArrayList objectsToRemove = new ArrayList();
				for (int i = 0; i < indicies.length; i++) {
					Object o = selectedModel.getElementAt(indicies[i]);
					availableModel.addElement(o);
					objectsToRemove.add(o);
				}
				for (int i = 0, j = available.getModel().getSize()-indicies.length; i < indicies.length; i++, j++) {
					indicies[i] = j;
				}
				available.setSelectedIndices(indicies);
				Iterator iter = objectsToRemove.iterator();
				while (iter.hasNext()) {
					selectedModel.removeElement(iter.next());
				}
			}
		}

		public void valueChanged(ListSelectionEvent e) {
			int[] indicies=selected.getSelectedIndices();
			boolean jTraderUser = isJTraderUser();
			// Only JTrader sessions change the buttons here; otherwise they are left as they are.
			if(jTraderUser) {
				// In the toolbar panel the first selected index decides: 0 or 1 disables up, down
				// and remove; 2 disables only up. Any other index, and every index in the menu
				// panel, enables all three and the loop moves on.
				for(int i=0;i<indicies.length;i++){
					if(indicies[i]<2 && !isMenu){
						up.setEnabled(false);
						down.setEnabled(false);
						remove.setEnabled(false);
						return;
					}else if(indicies[i]-1<2 && !isMenu){
						up.setEnabled(false);
						down.setEnabled(true);
						remove.setEnabled(true);
						return;
					}						
					up.setEnabled(true);
					down.setEnabled(true);
					remove.setEnabled(true);
				}
			}			
		}

		private boolean isJTraderUser() {
			return SessionContext.getSessionContext().isJTrader();
		}
		
		/**
		 * Greys the first two toolbar entries in JTrader sessions, the rows valueChanged won't let
		 * be moved or removed.
		 */
		private class DefaultItemsColorCellRenderer extends DefaultListCellRenderer {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if((index == 0 || index == 1) && !isMenu && isJTraderUser()){					
					c.setForeground(Color.GRAY);
				}				
				return c;
			}
		}
    }
}
