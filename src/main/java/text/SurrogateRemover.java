package text;

import java.io.Writer;

/**
 * Drops unpaired UTF-16 surrogates (U+D800..U+DFFF) without writing anything.
 */
public class SurrogateRemover extends CodePointTranslator{


  @Override
  public boolean translateCodePoint(final int codepoint, final Writer out) {
        // Returning true without writing anything drops the code point from the output.
        if (codepoint < Character.MIN_SURROGATE || codepoint > Character.MAX_SURROGATE) {
            return false;
        }
        return true;
  }

}
