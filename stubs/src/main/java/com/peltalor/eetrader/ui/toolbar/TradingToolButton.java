// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.eetrader.ui.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;

import com.peltalor.swingext.desktop.DesktopController;

/**
 * A toolbar button for a tool: the tool's icon (which carries its short name) and tool tip;
 * pressing it activates the tool through {@link ToolBarModel#activateTool(TradingTool)}.
 */
public class TradingToolButton extends JButton {

    private static final long serialVersionUID = 1L;

    private final TradingTool tool;
    private final ResourceBundle resources;
    private final DesktopController desktopController;

    public TradingToolButton(TradingTool tool, ResourceBundle bundle, DesktopController desktopController) {
        this.tool = tool;
        this.resources = bundle;
        this.desktopController = desktopController;
        setFocusable(false);
        if (tool != null) {
            setName(tool.getToolName());
            setIcon(tool.getIcon());
            if (getIcon() == null) {
                setText(tool.getLocalizedShortName());
            }
            setToolTipText(tool.getTooltip());
            setEnabled(tool.isEnabled());
        }
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (TradingToolButton.this.tool != null && TradingToolButton.this.tool.isEnabled()) {
                    ToolBarModel.getInstance().activateTool(TradingToolButton.this.tool);
                }
            }
        });
    }

    public TradingTool getTool() {
        return tool;
    }

    public ResourceBundle getResources() {
        return resources;
    }

    public DesktopController getDesktopController() {
        return desktopController;
    }
}
