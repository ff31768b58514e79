/*
 * Wraps a date as a day-level filter key. equals and hashCode both use the formatted weekday, day,
 * month and year text, so two times on the same calendar day count as equal. compareTo orders by
 * the full timestamp, so two such equal keys can still compare as different.
 */
package com.peltalor.tools.reports;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class ReportFilterDate implements Comparable<ReportFilterDate>{

	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("E d-MMM yyyy");	
	
	private final Date date;
	
	public ReportFilterDate(final Date date){
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	@Override
	public int hashCode() {
		final HashCodeBuilder hcb = new HashCodeBuilder(11,19);
		hcb.append(toString());
		return hcb.toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ReportFilterDate)) {
			return false;
		}
		
		if (obj == this) {
			return true;
		}		
		
		final ReportFilterDate rhs = (ReportFilterDate) obj;

		return toString().equals(rhs.toString());
	}
	
	@Override
	public String toString() {
		return FORMAT.format(date);
	}
	
	

	

	@Override
	public int compareTo(ReportFilterDate o) {
		return date.compareTo(o.getDate());
	}
	
	

}
