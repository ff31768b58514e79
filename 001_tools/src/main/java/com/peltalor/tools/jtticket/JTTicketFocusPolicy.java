/*
 * Defines the focus traversal policy for a JTTradeTicket. The explicit numbered entries of the
 * ticket's mapTabOrder come first, followed by every other input found by walking the ticket's
 * container tree. The list is collected once in the constructor, and reArrangeTabbableComponents
 * moves the mapped components to its front. Forward and backward steps look in the map first, fall
 * back to the list, wrap at the ends and then skip, by recursion, any result that cannot take
 * focus.
 */
package com.peltalor.tools.jtticket;

import com.peltalor.generalgui.ui.comp.AbstractWidget;
import com.peltalor.generalgui.ui.comp.DateSelectionWidget;
import com.peltalor.generalgui.ui.comp.LotsPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.text.JTextComponent;

/*
* Tabs through the ticket's mapTabOrder components in order, followed by the rest of the components in no particular order
* */
class JTTicketFocusPolicy extends FocusTraversalPolicy
{
    /**
     * Mapped components sit at indices 0 to n-1 in tab order; the rest follow in tree-walk order.
     */
    private List<Component> tabbableComponents;
    /**
     * The code treats mapTabOrder keys as consecutive from 1 up to its size: it fetches i + 1 by
     * index and compares tab orders against size().
     */
    JTTradeTicket tradeTicket;

    public JTTicketFocusPolicy(JTTradeTicket tradeTicket)
    {
        this.tradeTicket = tradeTicket;
        tabbableComponents = new ArrayList<Component>();
        populateComponents();
    }

    /**
     * Depth-first walk of the ticket's child components. It descends into plain JPanels only, so
     * the inner parts of AbstractWidget, DateSelectionWidget and LotsPanel are never added one by
     * one.
     */
    private void populateFocusableComponents(Container comp)
    {
        Component[] components = comp.getComponents();
        if (components != null && components.length > 0)
        {
            for (Component tmpComp : components)
            {
                if ((tmpComp instanceof AbstractButton) || (tmpComp instanceof JTextComponent) ||
                        (tmpComp instanceof JComboBox))
                {
                    tabbableComponents.add(tmpComp);
                }
                else if (tmpComp instanceof AbstractWidget)
                {
                    // A widget is represented by the component it designates for focus, not by the
                    // widget itself.
                    tabbableComponents.add((((AbstractWidget) tmpComp).getFocusComponent()));
                }
                else if (tmpComp instanceof JSpinner)
                {
                    JComponent editorComp = ((JSpinner) tmpComp).getEditor();
                    // Only spinners with a JSpinner.DefaultEditor contribute their text field;
                    // spinners with other editors add nothing.
                    if (editorComp instanceof JSpinner.DefaultEditor)
                    {
                        tabbableComponents.add(((JSpinner.DefaultEditor) editorComp).getTextField());
                    }
                }
                else if (tmpComp instanceof DateSelectionWidget)
                {
                    tabbableComponents.add(((DateSelectionWidget) tmpComp).getFocusableComponent());
                }
                if (tmpComp instanceof JPanel && !(tmpComp instanceof AbstractWidget)
                        && !(tmpComp instanceof DateSelectionWidget)
                        && !(tmpComp instanceof LotsPanel))
                {
                    populateFocusableComponents((Container) tmpComp);
                }
            }
        }
    }

    private void populateComponents()
    {
        // Clearing first keeps repeated calls from adding the same components twice.
        tabbableComponents.clear();
        populateFocusableComponents(tradeTicket);
        reArrangeTabbableComponents();
    }

    /**
     * Moves mapped component i + 1 to index i. Map {1:A, 2:B} and list [X, B, A] become [A, X, B]
     * after the first pass and [A, B, X] after the second.
     */
    public void reArrangeTabbableComponents()
    {
        for (int i = 0; i < tradeTicket.mapTabOrder.size(); i++)
        {
            Component comp = tradeTicket.mapTabOrder.get(i + 1);
            tabbableComponents.remove(comp);
            tabbableComponents.add(i, comp);
        }
    }

    public boolean accept(Component component)
    {
        // Every condition must hold, and null is rejected, so hidden, disabled or undisplayed
        // components are skipped.
        return (component != null && component.isVisible() && component.isDisplayable() && component.isEnabled()
                && component.isShowing() && component.isFocusable());

    }

    /**
     * For a map of 3, the component with tab order 2 moves to key 3. Key 3 gives order 4, which is
     * above the size, so the list takes over and the first unmapped entry follows. A component not
     * in the list gives index -1 + 1 = 0, the first entry. Past the list's end, the default
     * component (key 1) closes the cycle.
     */
    public Component getComponentAfter(Container container, Component component)
    {
        Component result = null;
        Map<Integer, Component> focusComponents = tradeTicket.mapTabOrder;
        if (focusComponents.containsValue(component))
        {
            int tabOrder = getTabOrder(component);
            tabOrder++;
            if (tabOrder <= focusComponents.size())
            {
                result = focusComponents.get(tabOrder);
            }
        }
        if (result == null)
        {
            int index = tabbableComponents.indexOf(component) + 1;
            index = (index < 0) ? 0 : index;
            if (index < tabbableComponents.size())
            {
                result = tabbableComponents.get(index);
            }
            if (result == null)
                result = getDefaultComponent(container);
        }
        // Skips components that cannot take focus by recursing. The hasFocusableComponent check
        // stops endless recursion when nothing is focusable; otherwise the walk passes every entry
        // and so reaches a focusable one.
        if ((result != null && (!accept(result))) && hasFocusableComponent())
            result = getComponentAfter(container, result);
        return result;
    }

    /**
     * Tab orders above 1 step back through the map. Key 1 falls through to the list, where after
     * the rearrangement it sits at index 0 and so wraps to the last component.
     */
    public Component getComponentBefore(Container container, Component component)
    {
        Component result = null;
        Map<Integer, Component> focusComponents = tradeTicket.mapTabOrder;
        if (focusComponents.containsValue(component))
        {
            int tabOrder = getTabOrder(component);
            if (tabOrder > 1)
            {
                tabOrder--;
                result = focusComponents.get(tabOrder);
            }
        }
        if (result == null)
        {
            int index = tabbableComponents.indexOf(component);
            // Going back from the first general entry wraps to the last entry of the list, which
            // closes the cycle.
            if (index == 0)
            {
                result = getLastComponent(container);
            }
            else if (index > 0 && index < tabbableComponents.size())
            {
                result = tabbableComponents.get(--index);
            }
            // A component found in neither the map nor the list (index -1) also goes to the last
            // entry.
            if (result == null)
                result = getLastComponent(container);
        }
        // The same guarded skip as in getComponentAfter, walking backward.
        if ((result != null && (!accept(result))) && hasFocusableComponent())
            result = getComponentBefore(container, result);
        return result;
    }

    public Component getFirstComponent(Container aContainer)
    {
        return getDefaultComponent(aContainer);
    }

    public Component getLastComponent(Container aContainer)
    {
        // Expects a non-empty list; an empty one makes get(-1) throw IndexOutOfBoundsException.
        return tabbableComponents.get(tabbableComponents.size() - 1);
    }

    public Component getDefaultComponent(Container aContainer)
    {
        // Returns null when the map has no key 1.
        return tradeTicket.mapTabOrder.get(1);
    }

    private int getTabOrder(Component component)
    {
        // Linear search by identity over the keys; returns -1 for null or an unmapped component.
        if (component != null)
        {
            Set<Integer> keySet = tradeTicket.mapTabOrder.keySet();
            for (Integer tabOrderKey : keySet)
            {
                if (component == tradeTicket.mapTabOrder.get(tabOrderKey))
                    return tabOrderKey;
            }
        }
        return -1;
    }

    /**
     * True if any mapped or listed component passes accept. Both traversal methods check this
     * before recursing past unaccepted results.
     */
    private boolean hasFocusableComponent()
    {
        boolean value = false;
        for (Component c : tradeTicket.mapTabOrder.values())
        {
            if (accept(c))
            {
                value = true;
                break;
            }

        }
        if (!value)
        {
            for (Component c : tabbableComponents)
            {
                if (accept(c))
                {
                    value = true;
                    break;
                }
            }

        }
        return value;
    }
}
