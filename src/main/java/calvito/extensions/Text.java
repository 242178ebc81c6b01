package calvito.extensions;

import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class Text {
	
	static Pattern WHITESPACE = Pattern.compile("\\s+");
	
	/**
	 * Returns the Last n Words from a Text String.
	 */		
	public static String lastNWords(String in,int count) {
		return lastNWords(in, count, 0);
	}

	/**
	 * Returns the Last n Words from a Text String with optional ellipsis.
	 */		
	public static String lastNWords(String in,int count,int ellipsis) {
		StringTokenizer st;
		String app = "";
		
		if (count == 0) return "";
		
		// Tokens include the separating spaces, so each word counts twice
		st = new StringTokenizer(in, " ",true);
		// Example: "a b c" gives five tokens. With count 2, sprung is 1, so only "a" is skipped.
		// With ellipsis 3 the result is "... b c".
		int sprung = st.countTokens()-(count*2);
		if (sprung <= 0) {
			return in;
		}
		
		// The dots are prepended, so they mark text cut from the front.
		while (ellipsis>0) {
			app = app + ".";
			ellipsis--;
		}
		while(st.hasMoreElements()) {
			if (sprung>0) {
				st.nextToken();
				sprung = sprung-1;
			}
			else {
				app = app + st.nextToken();
			}
		}
		return app;
	}	
	
	/**
	 * Returns the First n Words from a Text String.
	 */		
	public static String firstNWords(String in,int count) {
		return firstNWords(in, count, 0);
	}

	/**
	 * Returns the First n Words from a Text String with optional ellipsis.
	 */	
	public static String firstNWords(String in,int count,int ellipsis) {
		
		int i = 0;
		Object o;
		
		if (count == 0) return "";
		
		// Tokens include the separating spaces, so each word counts twice
		StringBuilder app = new StringBuilder();
		StringTokenizer st = new StringTokenizer(in, " ",true);
	    // At most count*2 tokens are copied, so the last word keeps its trailing space. "a b c"
	    // with count 2 gives "a b ".
	    while(st.hasMoreElements() && i++ < count*2)
	     {
	        o = st.nextElement();
	        app.append(o);
	     }
	    // i only reaches count*2 when the token limit was hit, so shorter text gets no ellipsis.
	    // "a b" with count 2 stops at i = 3.
	    if (ellipsis>0 && i >= count*2) {
	    	while(ellipsis>0) {
	    		app.append(".");	    	
	    		ellipsis--;
	    	}
	    }	    
	    return app.toString();

	}
	
	/**
	 * Returns number of words in a String.
	 */				
	public static int wordCount(String str) {
	    if (str == null || str.trim().length() == 0) {
	    	return 0;
	    }
	    // Trimming first keeps a leading space from producing an empty first element, so "  a  b "
	    // counts 2.
	    return WHITESPACE.split(str.trim()).length;
	}		
	
}
