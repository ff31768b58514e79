package com.peltalor.tools.bulkOrders;

import javax.swing.JLabel;
import javax.swing.JSpinner;

public class BulkOrderUtil
{
	/**
     * Returns true if the field is non-null and not blank
     * @param field CSV record
     */
    public static boolean fieldPopulated(String field) {
    	// Whitespace-only text counts as not populated.
    	if (field != null && field.trim().length()>0) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Appends the text followed by an html line break
     * @param message
     * @param add
     */
    public static void append(StringBuffer message, String add) {
    	message.append(add);
    	// The break assumes the buffer is later wrapped as HTML by showLineBreakMessage.
    	message.append("<br>");
    }
    
    /**
   	 * Code written to allow html inclusion
   	 * @param label
   	 * @param message
   	 */
   	public static void showLineBreakMessage(JLabel label, StringBuffer message) {
   		String tempMessage;
   		
   		// Cleared first so an empty message leaves a blank label rather than the previous text.
   		label.setText("");
   		
   		if(message.length() > 0) {
           	StringBuffer tempMessageBuffer = new StringBuffer();
   			tempMessageBuffer.append("<html>");
   			tempMessageBuffer.append(message);
   			tempMessageBuffer.append("</html>");
   			tempMessage = tempMessageBuffer.toString();
   			label.setText(tempMessage);
   		}
   	}
   	
   	public static int getSpinnerInt(JSpinner spinner) throws NumberFormatException {
   		// Works through the value's string form, so a non-integer value such as a decimal throws
   		// NumberFormatException.
   		return Integer.parseInt(String.valueOf(spinner.getValue()));
   	}
}
