package calvito.extensions;

/**
 * Counter class. When created with a string, 
 * it tries to interpreate the string as a number.
 * 
 */
public class Counter {
	
	double value = 0;

	public Counter() {
		
	}
	
	/** Creates a new counter with a String. If the String has any problems the counter stays at 0. */
	public Counter(String s) {
		try {
			// Any exception while parsing, such as NumberFormatException for non-numeric text, is
			// swallowed, so the counter keeps its initial value 0.
			add(s);
		}
		catch (Exception e) {
			// ignore
		}		
	}

	/** Adds the supplied value to the counter.
	 *  If the given object is null or "", the function just returns the value.  */
	public long add(String s) {
		if (s == null || s.equals("")) return new Double(value).longValue();  
		value = value + Double.parseDouble(s);
		// The long result truncates toward zero: a value of 2.7 returns 2 and -2.7 returns -2. The
		// full double is still kept in value.
		return new Double(value).longValue();
	}
	
	/** 
	 * Subtracts the given value from the counter.
	 * If you want to set it to a negative number, use set().
	 * If the given object is null or "", the function just returns the value.
	 */
	public long sub(String s) {
		if (s == null || s.equals("")) return new Double(value).longValue();  
		value = value - Double.parseDouble(s);
		return new Double(value).longValue();
	}
	
	/**
	 * Sets the value stored in the counter. If the given object is null or "", the function just returns the value.
	 */
	public long set(String s) {
		if (s == null || s.equals("")) return new Double(value).longValue();  
		value = Double.parseDouble(s);
		return new Double(value).longValue();
	}
	
	/** Returns the value of the counter. */
	public long getValue() {
		return new Double(value).longValue();		  
	}
	
	/** Returns the double value of the counter. */
	public double getDoubleValue() {
		return value;		  
	}	
	
}
