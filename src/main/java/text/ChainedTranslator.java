/*
 * Combines several TextTranslators into one: at each index they are tried in array order and the
 * first nonzero consumed count is returned. Zero from all of them, or an empty array, leaves
 * copying the character to the caller.
 */
package text;

import java.io.IOException;
import java.io.Writer;

/**
 * 责任链顾名思义就是多个translator都用，直到有一个能够用
 */
public class ChainedTranslator extends TextTranslator {
    public final TextTranslator[] translators;

    public ChainedTranslator(final TextTranslator... translators) {
        this.translators = translators;
    }

    @Override
    public int translateAt(final CharSequence input, final int index, final Writer out) throws IOException {
        for (final TextTranslator translator : translators) {
            final int consumed = translator.translateAt(input, index, out);
            if (consumed != 0) {
                return consumed;
            }
        }
        return 0;
    }
}
