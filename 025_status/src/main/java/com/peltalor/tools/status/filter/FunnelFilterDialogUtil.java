package com.peltalor.tools.status.filter;

import java.util.List;

import javax.swing.JCheckBox;

public class FunnelFilterDialogUtil {
    
     /**
     * To create a vertical layout of checkboxes.
     * This Method converts a List of CheckBoxes to Array where the JCheckBoxes 
     * are arranged vertically.
     * 
     */
     public static JCheckBox[][] getVerticalArray(List<JCheckBox> cbList, int noOfCols) {
        // Rows are the column count rounded up, so 7 boxes in 3 columns give 3 rows; noOfCols must
        // be above zero or this divides by zero.
        int vSize = (cbList.size() / noOfCols);
        
        if (cbList.size() % noOfCols != 0){
            vSize++;
        }
        
        JCheckBox[][] cbArr = new JCheckBox[vSize][noOfCols];
        
        int idx = 0;
        
        for (JCheckBox cb : cbList) {
            // Fills down each column before moving right: with 3 rows, item 4 lands at row 1,
            // column 1; trailing cells of the last column stay null.
            int vIdx = idx % vSize;
            int hIdx = idx / vSize;
            
            cbArr[vIdx][hIdx] = cb;
            
            idx++;
        }
        
        return cbArr;
    }
}
