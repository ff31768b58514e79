/*
 * Receives toolbar actions as an integer id plus the triggering Swing event.
 */
package com.peltalor.tools.strategy;

import java.awt.event.ActionEvent;
import java.util.EventListener;

public interface ToolbarActionListener extends EventListener
{
   public void toolbarActionPerfomed(int actionId, ActionEvent event);
}
