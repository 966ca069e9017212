/*
 * Converts between Date and epoch milliseconds, measures and shifts dates in a chosen DiffType
 * unit, gives a Sunday-based weekday number and parses text with a strict pattern. Every method is
 * static and keeps no state. Four of them catch exceptions, log them through Files.ERROR and
 * return a fallback value instead of throwing.
 */
package Library;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Dates {
	public static enum DiffType {Dias, Horas, Minutos, Segundos, MiliSegundos}
	
	public static Date SYSLONGTODATE(long vllonDate){
		Date lcdatDate = new Date();
		try {
			lcdatDate = new Date(vllonDate);
		} catch (Exception er) {
			Files.ERROR("", "SYSLONGTODATE " + er.toString());
		}
		return lcdatDate;
	}
	
	public static long SYSDATETOLONG(Date vldatDate){
		return vldatDate.getTime();
	}
	
	public static double SYSDATEDIFF(DiffType vlenuTypeSpan, Date vldatFirst, Date vldatSecond) {
		double lcdblDiff = 0d;
		try{
			// The difference is signed, so it is negative when vldatSecond is earlier. A null date
			// lands in the catch and gives 0.
			lcdblDiff = vldatSecond.getTime() - vldatFirst.getTime();
			//Milliseconds
			switch (vlenuTypeSpan) {
				case Dias:
					// 24 * 60 * 60 * 1000 //
					lcdblDiff /= 86400000;
					break;
				case Horas:
					// 60 * 60 * 1000 //
					lcdblDiff /= 3600000;
					break;
				case Minutos:
					// 60 * 1000 //
					lcdblDiff /= 60000;
					break;
				case Segundos:
					// 1000 //
					lcdblDiff /= 1000;
					break;
				case MiliSegundos:
					lcdblDiff /= 1;
					break;
				default:
					lcdblDiff = 0;
			}
		}catch (Exception er) {
			Files.ERROR("", "SYSDATEDIFF " + er.toString());
			lcdblDiff = 0d;
		}
		return lcdblDiff;
	}
	
	public static int SYSDAYOFTHEWEEK(Date vldatDate) {
		Calendar lcclsCalendar = new GregorianCalendar();
		lcclsCalendar.setTime(vldatDate);
		
		// Calendar numbers days from 1 (Sunday) to 7 (Saturday) in the default time zone, so the
		// result runs from 0 to 6.
		return lcclsCalendar.get(Calendar.DAY_OF_WEEK) -1;//Domingo 0/ Lunes 1/ ....		
	}	
	
	public static Date SYSDATEADD(DiffType vlenuTypeSpan, Date vldatFirst, long vllonSpan) {
		// This is read before the try, so a null start date throws to the caller instead of being
		// logged. A negative span moves the date back.
		long lclonDateInMs = vldatFirst.getTime();		
		try{
			switch (vlenuTypeSpan) {
				case Dias:
					// 24 * 60 * 60 * 1000 //
					lclonDateInMs += 24 * 60 * 60 * 1000 * vllonSpan;
					break;
				case Horas:
					// 60 * 60 * 1000 //
					lclonDateInMs += 60 * 60 * 1000 * vllonSpan;
					break;
				case Minutos:
					// 60 * 1000 //
					lclonDateInMs += 60 * 1000 * vllonSpan;
					break;
				case Segundos:
					// 1000 //
					lclonDateInMs += 1000 * vllonSpan;
					break;
				case MiliSegundos:
					lclonDateInMs += vllonSpan;
					break;
			}	
		}catch (Exception er) {
			Files.ERROR("", "SYSDATEADD " + er.toString());
		}
		
		return SYSLONGTODATE(lclonDateInMs);
	}
	
	public static Date SYSSTRTODATE(String vlstrFecha, String vlstrFormat) {
		Date date = null;
		try {
			DateFormat lcclsFormatter = new SimpleDateFormat(vlstrFormat);
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// into the next year.
			lcclsFormatter.setLenient(false);			
			date = lcclsFormatter.parse(vlstrFecha);	
		} catch (Exception er) {
			Files.ERROR("", "SYSSTRTODATE " + er.toString());
			// Any failure, including a null string or a bad pattern, returns the current time
			// rather than null, so a failed parse shows up only in the Files.ERROR log.
			date = new Date();
		}
		return date;
	}
}
