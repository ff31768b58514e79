/*
 * Adds the CSS rules for report pages to a Swing StyleSheet: a bordered, centred blue header,
 * shaded boxes, a navigation bar, a blue sidebar and a report title style. Each rule is handed to
 * addRule as one block of CSS text. The caller chooses which stylesheet, and so which HTML views,
 * receive the rules.
 */
package com.peltalor.tools.webreports;

import javax.swing.text.html.StyleSheet;

public class WebBrowserUtil
{
    //Style rules applied to the report pages
    public static void initializeStyleSheet( StyleSheet resultStyles )
    {
        //Title
        resultStyles.addRule( "#header\t{\nfont-size : 25px;\ncolor : white;\nbackground-color : blue;\n" +
                "margin : 30px;\npadding : 12px;\nborder-style : solid;\nborder-color : orange;\ntext-align : center;\n}" );

        //Boxes for links, forms, etc
        resultStyles.addRule( ".parameterBox\t{\nfloat : left;\nmargin-left : auto\n" +
                                "margin-right : auto;\npadding : 20px;\nbackground-color : ffe3bf;\n}" );

        // Unlike .parameterBox, .box also sets its width to 75% of its container and horizontal
        // margins of 75px on each side.
        resultStyles.addRule( ".box\t{\nfloat : left;\nmargin-left : auto\n" +
                                "margin-right : auto;\nwidth : 75%;\nmargin : 0px 75px 0px 75px;\npadding : 20px;\nbackground-color : ffe3bf;\n}" );

        // .backing uses the same colour and margins as .box, but it has no float, takes the full
        // width and uses 50px of padding.
        resultStyles.addRule( ".backing\t{\nmargin-left : auto\n" +
                                "margin-right : auto;\nwidth : 100%;\nmargin : 0px 75px 0px 75px;\npadding : 50px;\nbackground-color : ffe3bf;\n}" );

        //Bar for navigational features

        resultStyles.addRule( ".pageNav\t{\n" +
                                "margin : 0px 75px 0px 75px;\npadding : 2px 20px 5px 20px;\nbackground-color : ffe3bf;\n}" );

        //Sidebar for vertical column of links
        resultStyles.addRule( ".sideBar\t{\nmargin : 15px;\nfloat : left;\npadding : 3px;\n" +
                                "background-color : blue;\n}" );

        //Position of overall report name
        resultStyles.addRule( ".reportTitle\t{\ncolor : black;\nfont-size : 20px;\n" +
                                "}" );

    }
}
