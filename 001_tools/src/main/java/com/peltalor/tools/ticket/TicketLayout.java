/*
 * Lays out a container's children in one row, sizing each by a percentage of the width left after
 * gaps and insets. A trailing broker desk panel keeps its preferred width at the right, and only
 * when every child's preferred width fits. layoutContainer takes that trailing panel out of the
 * percentage pass and asks brokerDeskWillShow whether everything fits. If it does, it reserves the
 * desk's room and sizes the other children through getSize.
 */
package com.peltalor.tools.ticket;

import com.peltalor.swingext.layoutmanagers.SandwichLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

public class TicketLayout extends SandwichLayout {

   /**
    * One percentage per non-desk child, in order; the length must still be at least the total
    * number of children, desk included.
    */
   private int[] percentages;
   private int orientation;
   private int gap;


   public TicketLayout(int[] percentages ,int orientation, int gap) {
      super(percentages,orientation,gap);
      this.percentages = percentages;
      this.orientation = orientation;
      this.gap = gap;
   }

   // Lays out by percentage, placing a trailing BrokerDeskPanel on the right when it fits
   public void layoutContainer(Container parent) {

      synchronized (parent.getTreeLock()) {
         Component comps[] = parent.getComponents();

         if (comps.length > percentages.length) {
            throw new RuntimeException("Number of components for a TicketLayout should not exceed the size of the int[] of percentages passed to the constructor");
         }

         List<Component> list = new ArrayList<Component>();
         for (Component comp : comps) {
            list.add(comp);
         }

         int totalGap = (comps.length - 1) * gap;
         Insets insets = parent.getInsets();
         int availableSpace = parent.getSize().width - totalGap - insets.left - insets.right;
         int brokerDeskWidth = 0;
         Component brokerDesk = null;
         final int i = comps.length -1;
         // Only the last child counts as the desk; since percentages are indexed over the
         // remaining list, the desk uses no percentage slot.
         if ((comps.length > 0) && (comps[i] instanceof BrokerDeskPanel)) {
            brokerDeskWidth = comps[i].getPreferredSize().width;
            brokerDesk = comps[i];
            list.remove(brokerDesk);
         }

         boolean brokerDeskWillShow = brokerDeskWillShow(comps, availableSpace);
         // if the broker desk fits, reserve its space from that available
         if (brokerDeskWillShow) {
            // Example: width 1000, no insets, gap 5, three children gives 990 available; a
            // 200-wide desk leaves 990 - 210 = 780 for the percentages and is placed at x 785.
            availableSpace -= (brokerDeskWidth + insets.right + gap*2);
         }

         int position = insets.left;
         int j = 0;
         for (Component comp : list) {
            int size = getSize(availableSpace, percentages[j], comp);
            comp.setBounds(position, insets.top, size, parent.getSize().height - insets.top - insets.bottom);
            position += size;
            position += gap;
            j++;
         }

         if (brokerDesk != null) {
            if (brokerDeskWillShow) {
               brokerDesk.setBounds(availableSpace+insets.right+gap, insets.top, brokerDeskWidth, parent.getSize().height - insets.top - insets.bottom);
               brokerDesk.setVisible(true);
            }
            else {
               brokerDesk.setVisible(false);
            }
         }

      }
   }

   private int getSize(int availableSpace, final int percentageWidth, final Component component) {
      double quotient = percentageWidth / 100.0;
      final int min = (int) component.getPreferredSize().getWidth();
      // A TicketActionPanel is given its preferred width when its share is smaller and the whole
      // available space could hold it: 20% of 400 is 80, so a 120-wide panel gets 120.
      if ((component instanceof TicketActionPanel) && ((availableSpace * quotient) < min) && (availableSpace >= min)) {
         return (int) component.getPreferredSize().getWidth();
      }
      return (int) (availableSpace * quotient);
   }

   private boolean brokerDeskWillShow(final Component[] comps, final int available) {
      int brokerMin = 0;
      int totalMin = 0;
      for (Component component : comps) {
         final int min = (int) component.getPreferredSize().getWidth();
         if (component instanceof BrokerDeskPanel) {
            brokerMin += min;
         }
         else {
            totalMin += min;
         }
      }
      // Requires a BrokerDeskPanel with positive preferred width among the children, and the sum
      // of all preferred widths, desk included, within the space after gaps and insets.
      return (brokerMin > 0) && (brokerMin+totalMin <= available);
   }

}
