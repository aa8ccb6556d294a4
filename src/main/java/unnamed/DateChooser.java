/*
 * A form that wraps one DateField and keeps the chosen date's Date.toString text split on spaces,
 * so day, month and year can be returned as strings. setDateField must be called before
 * commandAction or any getter, because dateField and dateParts start as null. commandAction
 * re-splits the text after each item command and flags the current screen for redraw.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import com.rennevan.autumn.main.MainController;

public final class DateChooser extends Form implements ItemCommandListener {
	private DateField dateField;
	private String[] dateParts;
	private String tag;
	
	public DateChooser(String title) {
		super(title);	
	}
	
	public final DateField getDateField() {
		return dateField;
	}
	
	public final void setDateField(DateField dateField) {
		this.dateField = dateField;
		
		if (this.dateField.getDate() != null) {
			// Date.toString gives "EEE MMM dd HH:mm:ss zzz yyyy", so index 1 is the month
			// abbreviation, index 2 the day and the last token the year.
			dateParts = TextUtil.splitStrings(this.dateField.getDate().toString(), " ");
		}
		
		append(dateField);
	}
	
	public final void commandAction(Command c, Item item) {
		if (dateField.getDate() != null) {
			dateParts = TextUtil.splitStrings(dateField.getDate().toString(), " ");
		} 
		
		MainController.getInstance().canvas.getScreen().needsRedraw = true;

		MainController.getInstance().display.setCurrentItem(dateField);
	}
	
	/**
	 * Returns the string set by setTag, not the date.
	 */
	public final String getValue() {
		return tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final String getMonth() {
		// Compares without case. Any token other than Jan to Nov falls through to "12".
		if (TextUtil.equalsIgnoreCaseSafe(dateParts[1], "Jan")) {
			return "01";
		} else if (TextUtil.equalsIgnoreCaseSafe(dateParts[1], "Feb")) {
			return "02";
		} else if (TextUtil.equalsIgnoreCaseSafe(dateParts[1], "Mar")) {
			return "03";
		} else if (TextUtil.equalsIgnoreCaseSafe(dateParts[1], "Apr")) {
			return "04";
		} else if (TextUtil.equalsIgnoreCaseSafe(dateParts[1], "May")) {
			return "05";
		} else if (TextUtil.equalsIgnoreCaseSafe(dateParts[1], "Jun")) {
			return "06";
		} else if (TextUtil.equalsIgnoreCaseSafe(dateParts[1], "Jul")) {
			return "07";
		} else if (TextUtil.equalsIgnoreCaseSafe(dateParts[1], "Aug")) {
			return "08";
		} else if (TextUtil.equalsIgnoreCaseSafe(dateParts[1], "Sep")) {
			return "09";
		} else if (TextUtil.equalsIgnoreCaseSafe(dateParts[1], "Oct")) {
			return "10";
		} else if (TextUtil.equalsIgnoreCaseSafe(dateParts[1], "Nov")) {
			return "11";
		}
		
		return "12";
	}
	
	public final String getYear() {
		return dateParts[dateParts.length - 1];
	}
	
	public final String getDay() {
		return dateParts[2];
	}
	
	public final void setDateParts(String[] dateParts) {
		// A null array is ignored, so the previous parts are kept.
		if (dateParts != null) {
			this.dateParts = dateParts;
		}
	}
}
