package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoDateValue;
import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.Order;
import com.peltalor.tools.ticket.TicketUtil;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSpinner;

/** UI Component that allows users to choose a date and a time. */
class AlgoDateAndTime extends JPanel implements Disposable {
	/** spinner to select date. */
	JSpinner dateSpinner;
	/** spinner to select time. */
	JSpinner timeSpinner;

	/** Time model. */
	DateAndTimeModel timeModel;
	/** Date model. */
	DateAndTimeModel dateModel;

	/** The algo tag to retrieve algo values. */
	private AlgoTag tag;
	/** The trade ticket model. */
	private TradeTicketModel ticketModel;
	/** Date and time value. */
	@SuppressWarnings("unused")
	private Date dateAndTime;

	/**
	 * Alog date and time constructor.
	 * @param tag the algo tag.
	 * @param ticketModel the model.
	 */
	AlgoDateAndTime(AlgoTag tag, TradeTicketModel ticketModel) {
		this.tag = tag;
		this.ticketModel = ticketModel;

		// Both spinners edit the same algo value: one model changes only the time of day, the
		// other only the date.
		timeModel = new DateAndTimeModel(true);
		dateModel = new DateAndTimeModel(false);

		dateSpinner = TicketUtil.createDateSpinner(dateModel);
		timeSpinner = TicketUtil.createTimeSpinner(timeModel);

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(tag.getDisplayName()));
		add(dateSpinner, BorderLayout.NORTH);
		add(timeSpinner, BorderLayout.SOUTH);

		updateEnableState();
	}

	/** 
	 * Update and enable state.
	 */
	private void updateEnableState() {
		boolean enable = true;

		Order order = ticketModel.getOrder();
		if (order != null && order.getOrderInfo() != null) {
			// Bit 4 of the amendable fields decides whether this field may change on an existing
			// order; a new order with no order info is always editable.
			enable = (order.getOrderInfo().getAmendableFields() & 4) != 0;
		}
		for (Component comp : getComponents()) {
			comp.setEnabled(enable);
		}
		setEnabled(enable);
	}

	/** Disposes of the date and time models. */
	@Override
	public void dispose() {
		dateModel.dispose();
		timeModel.dispose();
	}

	/**
	 * Inner class to contain the date and time.
	 */
	private class DateAndTimeModel extends
			TicketUtil.AbstractSpinnerDateModel implements
			PropertyChangeListener, Disposable {
		/** if time spinner or date. */
		private boolean timeSpinner;

		/**
		 * Creates the time on the spinner,.
		 * 
		 * @param timeSpinner
		 *            if time has been selected, false for date.
		 */
		DateAndTimeModel(boolean timeSpinner) {
			this.timeSpinner = timeSpinner;
			// Listening by the tag's key keeps both spinners in step when the value changes
			// elsewhere in the model.
			ticketModel.addPropertyChangeListener(tag.getTag(), this);
			updateValueFromModel();
		}

		/** updates the current model. */
		@Override
		public void updateValueFromModel() {
			AlgoValue val = ticketModel.getAlgoValue(tag);
			if (val != null) {
				Date date = (Date) val.getValue();
				Date old = (Date) getValue();

				// Changes of one second or less are ignored, so that writing the value back to the
				// model does not set it again.
				long diff = Math.abs(date.getTime() - old.getTime());

				if (diff > 1000) {
					setValue(val.getValue());
				}
			}
		}

		/**
		 * Always returns false.
		 * 
		 * @return will return false.
		 */
		@Override
		public boolean ignoreUpdates() {
			return false;
		}

		/** Does nothing. */
		@Override
		protected void checkEnabled() {
		}

		/** will update model when property changes. */
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			updateValueFromModel();
		}

		/** Sets the time and date values. */
		@Override
		public void setValue(Object value) {
			// The new spinner value is merged into the model's current date, so editing one
			// spinner never resets the part shown by the other.
			AlgoValue algoValue = ticketModel.getAlgoValue(tag);
			Date newTime = (Date) value;
			Calendar newCalendar = Calendar.getInstance();
			newCalendar.setTime(newTime);

			if (algoValue != null) {
				Date current = (Date) algoValue.getValue();

				Calendar cal = Calendar.getInstance();
				cal.setTime(current);

				// Example: with a current value of 10 March 09:00 and a time spinner value of
				// 14:30:15, the result is 10 March 14:30:15.
				if (timeSpinner) {
					// Only set the hour, minutes and seconds, dont touch the date bits

					cal.set(Calendar.HOUR_OF_DAY, newCalendar
							.get(Calendar.HOUR_OF_DAY));
					cal.set(Calendar.MINUTE, newCalendar.get(Calendar.MINUTE));
					cal.set(Calendar.SECOND, newCalendar.get(Calendar.SECOND));

					newTime = cal.getTime();
				} else {
					// Only set the date bits and milliseconds
					cal.set(Calendar.YEAR, newCalendar.get(Calendar.YEAR));
					cal.set(Calendar.MONTH, newCalendar.get(Calendar.MONTH));
					cal.set(Calendar.DAY_OF_MONTH, newCalendar
							.get(Calendar.DAY_OF_MONTH));
					cal.set(Calendar.MILLISECOND, newCalendar
							.get(Calendar.MILLISECOND));
					newTime = cal.getTime();
				}

			}
			// With no value yet in the model, the spinner value is stored whole.
			setAbsoluteValue(newTime);
			ticketModel.setAlgoValue(new AlgoDateValue(tag, newTime));
		}
		/** will dispose. */
		@Override
		public void dispose() {
			ticketModel.removePropertyChangeListener(tag.getTag(), this);
		}
	}
}
