package text;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 顾名思义这应该是处理文本的
 */
public abstract class TextTranslator {
    /**
     * Translate a set of codepoints, represented by an int index into a CharSequence,
     * into another set of codepoints. The number of codepoints consumed must be returned,
     * and the only IOExceptions thrown must be from interacting with the Writer so that
     * the top level API may reliably ignore StringWriter IOExceptions.
     *
     * @param input CharSequence that is being translated
     * @param index int representing the current point of translation
     * @param out Writer to translate the text to
     * @return int count of codepoints consumed
     * @throws IOException if and only if the Writer produces an IOException
     */
    public abstract int translateAt(final CharSequence input, final int index, final Writer out) throws IOException;

    /**
     * Returns null for null input. Twice the input length is only the starting capacity of the
     * buffer, which grows as needed.
     */
    public final String translate(final CharSequence input) {
        if (input == null) {
            return null;
        }
        try {
            final StringWriter writer = new StringWriter(input.length() * 2);
            translate(input, writer);
            return writer.toString();
        } catch (final IOException ioe) {
            // this should never ever happen while writing to a StringWriter
            throw new RuntimeException(ioe);
        }
    }

    /**
     * A null Writer is rejected even when the input is null. Null input writes nothing.
     */
    public final void translate(final CharSequence input, final Writer out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("The Writer must not be null");
        }
        if (input == null) {
            return;
        }
        int pos = 0;
        final int len = input.length();
        // pos counts chars, not code points. For "a😀b", copying the emoji moves pos from 1 to 3.
        while (pos < len) {
            final int consumed = translateAt(input, pos, out);
            // No translator matched, so one code point is copied unchanged. A surrogate pair is
            // copied as two chars and is never split.
            if (consumed == 0) {
                final char[] c = Character.toChars(Character.codePointAt(input, pos));
                out.write(c);
                pos+= c.length;
                continue;
            }
            // contract with translators is that they have to understand codepoints
            // and they just took care of a surrogate pair
            for (int pt = 0; pt < consumed; pt++) {
                pos += Character.charCount(Character.codePointAt(input, pos));
            }
        }
    }
}
