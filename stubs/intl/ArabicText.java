/*
 * Stand-in for the intl text library that WritingMode loads by reflection.
 */
package intl;

/**
 * Tells characters of Arabic script apart.
 */
public final class ArabicText {

	/**
	 * Tells whether the character lies in one of Unicode's Arabic blocks.
	 * 
	 * @param ch
	 *            the character
	 * @param letter
	 *            passed by WritingMode, which asks about letters only; not used here
	 * @return true for a character of the Arabic blocks
	 */
	public static final boolean arabicChar(final char ch, final boolean letter) {
		Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
		return block == Character.UnicodeBlock.ARABIC
				|| block == Character.UnicodeBlock.ARABIC_SUPPLEMENT
				|| block == Character.UnicodeBlock.ARABIC_EXTENDED_A
				|| block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A
				|| block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B;
	}
}
