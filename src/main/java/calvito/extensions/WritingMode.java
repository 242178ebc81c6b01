/*
 * Decides whether text runs right-to-left or left-to-right by counting its letters, asking a class
 * loaded by name at run time whether each letter is Arabic; getTextAlign turns that verdict into a
 * "right" or "left" alignment.
 */
package calvito.extensions;

import java.lang.reflect.InvocationTargetException;

/**
 * Determines the writing mode of a text.
 */
public class WritingMode {

	public static final String LR_TB = "lr-tb";
	public static final String RL_TB = "rl-tb";

	private static Class arabicTextClass = null;

	/**
	 * Get WritingMode:
	 * Are there more arabic chars than latin --> 'rl-tb' of 'lr-tb'
	 * @param text
	 * @return writingmode
	 */
	public static String getWritingMode(String text) throws IllegalArgumentException, SecurityException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException, ClassNotFoundException
	{
		int arab = 0;
		int latin = 0;
		boolean isArab = false;
		char ch[] = text.toCharArray();

		for(int i=0 ; i<ch.length ; i++)
		{
			if(Character.isLetter(ch[i]))
			{
				isArab=(Boolean) getArabicText().getMethod("arabicChar",char.class,boolean.class).invoke(getArabicText(),ch[i],true);
				if(isArab) arab++;
				else latin++;
			}
		}
		// Ties go to left-to-right, so text with no letters, or with one Arabic and one Latin
		// letter, yields "lr-tb".
		if(arab > latin) return RL_TB; else return LR_TB;
	}


	public static String getTextAlign(String text) throws IllegalArgumentException, SecurityException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException, ClassNotFoundException
	{
		// Comparing by reference works because getWritingMode returns one of the two constants
		// themselves.
		if (WritingMode.getWritingMode(text) == WritingMode.RL_TB)
			return "right";
		else return "left";
	}

	private static Class getArabicText() throws ClassNotFoundException
	{
		// Cache the ArabicText-class.
		if (arabicTextClass == null) arabicTextClass = Class.forName("intl.ArabicText");
		return arabicTextClass;
	}
}
