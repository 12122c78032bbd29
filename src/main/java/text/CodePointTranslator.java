package text;

import java.io.IOException;
import java.io.Writer;

/**
 *
 * This class is a TextTranslator which converts a code point value (represented as an integer),
 * or values in case of surrogates, into a char[] of that value's corrisponding data as Java Chars (unicode)
 *
 * */
public abstract class CodePointTranslator extends TextTranslator {

    /**
     * Translate a set of codepoints, represented by an int index into a CharSequence
     * into another set of codepoints.  The number of codepoints consumed must be returned,
     * and the only IOExceptions thrown must be from interacting with the Writer so that
     * the top level API may reliably ignore StringWriter IOExceptions.
     *
     * @param codepoint
     *            int representing the codepoint to translate
     * @param out
     *            Writer to translate the text to
     * @return boolean as to whether translation occurred or not
     * @throws IOException
     *             if and only if the Writer produces an IOException
     */
    public abstract boolean translateCodePoint(final int codepoint, final Writer out) throws IOException;

    /**
     * Turns the per-code-point callback into the count contract. True means one code point was
     * consumed; false gives 0, so the caller copies it. This method is final, so subclasses only
     * implement translateCodePoint.
     */
    @Override
    public final int translateAt(final CharSequence input, final int index, final Writer out) throws IOException {
        return translateCodePoint(Character.codePointAt(input, index), out) ? 1 : 0;
    }

}
