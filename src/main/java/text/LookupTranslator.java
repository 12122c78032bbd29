package text;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

/**
 * 双数组转词典的公用方法，抽取出来便于使用
 */
public class LookupTranslator extends TextTranslator {

    /** The mapping to be used in translation. */
    public final HashMap<String, CharSequence> lookupMap;
    /** The shortest String key in lookupMap. */
    public final int shortestKey;
    /** The longest String key in lookupMap. */
    public final int longestKey;

    /**
     * Each pair is {key, replacement}, and a repeated key keeps the last replacement. Keys are
     * stored as Strings because CharSequence has no content equality. With no pairs, shortestKey
     * stays Integer.MAX_VALUE and translateAt always returns 0.
     */
    public LookupTranslator(final CharSequence[]... lookup) {
        lookupMap = new HashMap<>();
        int _shortestKey = Integer.MAX_VALUE;
        int _longestKey = 0;
        if (lookup != null) {
            for (final CharSequence[] seq : lookup) {
                this.lookupMap.put(seq[0].toString(), seq[1]);
                final int sz = seq[0].length();
                if (sz < _shortestKey) {
                    _shortestKey = sz;
                }
                if (sz > _longestKey) {
                    _longestKey = sz;
                }
            }
        }
        shortestKey = _shortestKey;
        longestKey = _longestKey;
    }


    @Override
    public int translateAt(final CharSequence input, final int index, final Writer out) throws IOException {
        // check if translation exists for the input at position index
        int end = longestKey;
        // Near the end of the input the window is capped so subSequence stays in range. For
        // example, length 5, index 3 and longestKey 4 give end 2.
        if (index + end > input.length()) {
            end = input.length() - index; // Re-adjust end
        }
        // descend so as to get a greedy algorithm
        for (int i = end; i >= shortestKey; i--) {
            final CharSequence subSeq = input.subSequence(index, index + i);
            final CharSequence result = this.lookupMap.get(subSeq.toString());
            if (result != null) {
                out.write(result.toString());
                return i;
            }
        }

        return 0;
    }
}
