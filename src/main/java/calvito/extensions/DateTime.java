package calvito.extensions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTime {

	/** 
	 * Returns the current time formatted with the default format in GMT. 
	 */
	public static String getDate() {
		return getDate(null);
	}

	/** 
	 * Returns the given time (in seconds) formatted with the default format in GMT. 
	 */
	public static String getDate(Object o) {
		return getDate(null, o);
	}
	
	/** 
	 * Returns the given time (in seconds) formatted with an optional format in GMT. 
	 */
	public static String getDate(Object format,Object o) {
		return getDate(format, o, "GMT");		
	}
	/** 
	 * Returns the given time (in seconds) formatted with an optional format and optional time zone. 
	 * If no time is given, the current time is used.
	 */
	public static String getDate(Object format,Object o, Object zone) {	
		
		Calendar c = null;
		if (o != null) {
			c = Calendar.getInstance();
			// The time is in seconds and may be any object whose toString parses as a double.
			// Fractions are dropped, so "1.9" becomes 1000 ms.
			c.setTimeInMillis(new Double(o.toString()).longValue()*1000);
		}		
		SimpleDateFormat sdf; 
		if (format == null) {
			sdf = new SimpleDateFormat("d.MM.yyyy, HH:mm");			
		}
		else {
			sdf = new SimpleDateFormat(format.toString());
		}
		
		if (zone!=null) {
			// A null zone leaves the JVM default zone. TimeZone.getTimeZone returns GMT for an ID
			// it does not recognise.
			sdf.setTimeZone(TimeZone.getTimeZone(zone.toString()));
		}
		
		// c is only set when o is non-null, so this check keeps a null c from being used.
		return sdf.format((o == null) ? new Date() : c.getTime());
	}	
	
	/** 
	 * Returns the given Time as a time value. 
	 */	
	public static String getTime(Object o) {
		return getTime(null , o);
	}	
	
	/** 
	 * Returns the given Time as a time value with the given format
	 */	
	public static String getTime(Object format , Object o) {
		return getDate(format, o, "GMT");
	}	

}
