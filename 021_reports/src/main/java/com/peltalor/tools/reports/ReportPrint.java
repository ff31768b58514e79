package com.peltalor.tools.reports;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class ReportPrint 
{

	/** Our current font */
	private Font font = new Font("Monospaced", Font.PLAIN, 8);

	/**
	 * Class constructor. Prints the report straight away.
	 * 
	 * @param parentFrame Some component of the job to be printed. <i>e.g.</i>
	 *            the frame the print initiated from.
	 * @param report The text to be printed.
	 */
	public ReportPrint(Component parentFrame, String report) {
		doPrint(parentFrame, report);
	}

	/**
	 * Prints the report text page by page, wrapping lines that do not fit
	 * the page width and expanding tabs.
	 * 
	 * @param component Parent component initiated printing.
	 * @param report The text to be printed.
	 */
	private void doPrint(Component component, String report) {

		PrintJob		pj;					// entity PrintJob type
		Graphics		g;					// current graphics object
		Dimension		pageSize;			// printable area
		StringTokenizer st;					// used for tokenizing input data
		BufferedReader	r;					// dedicated to lines read

		int				lineSpace;			// printer resolution, used for the margins
		int				line;				// baseline of the current line
		int				lineHeight;			// current heght of the parsed line
		int				columnNum;			// position of the current column
		int				leftMargin;			// left side margin
		int				maxHeight;			// maximum number of lines per page
		int				tabSize;			// the virtual size of a Tab-Escape-Sequence
		int				nextColumnNum;		// the next position occording to TAB-ing
		int				stringWidth;		// length of the parsed string (single token)

		// The frame holding the component (the host's main frame for a window on its desktop).
		pj = Toolkit.getDefaultToolkit().getPrintJob(JOptionPane.getFrameForComponent(component), "Reports", null);

		if (pj == null) return; // some error or job cancel should happened at this point
		
		lineSpace = pj.getPageResolution(); // retrive resolution of the printer
		
		leftMargin = lineSpace / 2; // set left side margine of the document
		pageSize = new Dimension(pj.getPageDimension());
		// The half-inch margin is taken from both sides, so text wraps within the printable width.
		pageSize.width -= 2 * leftMargin;  //make right margin = left margin
		// A full resolution unit, one inch, is kept at top and bottom; only the top is applied by
		// translate.
		pageSize.height -= 2 * lineSpace;  			

		try {
			// prepare the first page
			g = pj.getGraphics();
			g.translate(leftMargin, lineSpace); //set top margin
			g.clipRect(0, 0, pageSize.width, pageSize.height); //set clip

			//select font with all related attributes
			g.setFont(font);

			 
			// get some numbers of the current font regarding its metrics
			FontMetrics	fm = g.getFontMetrics();
			lineHeight = fm.getHeight();
			line = fm.getAscent();
			columnNum = 0;
			// A baseline past this value would leave no room for a full line above the bottom
			// margin.
			maxHeight = pageSize.height - lineHeight;
			tabSize = 8 * fm.stringWidth(" ");

			r = new BufferedReader(new StringReader(report));

			// scanning line by line
			String data; 
			while ( (data = r.readLine()) != null) {

				// An empty line would yield no tokens and so no line break; a single space keeps
				// blank lines in the output.
				if (data.equals(""))
					data = " ";

				// scaning string, token by token
				st = new StringTokenizer(data, " \t", true);
				while (st.hasMoreElements()) {
					data = (String) st.nextElement();
					if (data.equals("\t")) {
						// Rounds up to the next multiple of tabSize; a tab already on a stop still
						// moves a full stop, e.g. tabSize 40, columnNum 40 gives 80.
						nextColumnNum = ( (columnNum + tabSize) / tabSize)
							* tabSize;
						stringWidth = nextColumnNum - columnNum;
					}
					else
						stringWidth = fm.stringWidth(data);

					// need new line on the page..
					if (columnNum + stringWidth > pageSize.width) {
						line += lineHeight;
						columnNum = 0;

						// After wrapping, a tab starting the new line takes a full tab width
						// rather than the gap left on the previous line.
						if (data.equals("\t"))
							stringWidth = tabSize;

						// need new page..
						if (line > maxHeight) {
							g.dispose();
							g = pj.getGraphics();
							g.translate(leftMargin, lineSpace);
							g.clipRect(0, 0, pageSize.width, pageSize.height);
							
							//select font with all related attributes
							g.setFont(font);

							// The metrics taken from the first page's graphics are reused, which
							// holds only while every page uses the same font.
							line = fm.getAscent();
							columnNum = 0;
						}
					}

					if (!data.equals("\t"))
						g.drawString(data, columnNum, line);

					columnNum += stringWidth;
				} //scaning tokens frished
				// fast forward to the next line
				columnNum = pageSize.width;					
			}//reading lines frinished

			g.dispose();
		}
		catch (Exception e) {
			System.out.println("Exception while printing report");
		}
		finally {
			// Ends the job even when printing throws, so the spooler is never left waiting.
			pj.end();
		}
	}



}
