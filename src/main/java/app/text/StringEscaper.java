package app.text;

/**
 * This class escapes a string for use in a string literal in Java.
 */
public abstract class StringEscaper {

	/**
	 * Escapes a string for use inside a string literal.
	 * <p/>
	 * Quotes and backslashes get a leading backslash; tab, newline and carriage return become their escape
	 * sequences. All other characters are copied unchanged.
	 */
	public static String escape(String aString) {

		// A null string throws NullPointerException here; an empty string returns "".
		int length = aString.length();
		// Sized for about half the characters gaining a backslash, e.g. length 10 gives 15; the
		// builder grows if more is needed.
		StringBuilder encoderBuilder = new StringBuilder(length * 3 / 2); // *1.5
		char currentCharacter;

		for (int i = 0; i < length; i++) {

			currentCharacter = aString.charAt(i);

			/*
			 * Control characters and characters outside the printable ASCII range.
			 */
			if (currentCharacter < 32 || currentCharacter >= 127) {
				// DEL (127) and control characters other than tab, newline and carriage return are
				// appended unescaped below.
				if (currentCharacter > 127) {
					encoderBuilder.append(currentCharacter);
					continue;
				}
				if (currentCharacter == '\t') {
					encoderBuilder.append("\\t");
					continue;
				}
				if (currentCharacter == '\n') {
					encoderBuilder.append("\\n");
					continue;
				}
				if (currentCharacter == '\r') {
					encoderBuilder.append("\\r");
					continue;
				}

				encoderBuilder.append(currentCharacter);
				continue;
			}

			/*
			 * Printable ASCII (0020-007E).
			 */
			if (currentCharacter == '\'' || currentCharacter == '\"' || currentCharacter == '\\') {
				encoderBuilder.append('\\');
			}

			encoderBuilder.append(currentCharacter);
		}

		return encoderBuilder.toString();
	}
}
