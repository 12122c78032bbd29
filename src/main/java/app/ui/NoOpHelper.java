package app.ui;

public abstract class NoOpHelper {
  /**
   * The body is empty, so calling this has no effect.
   */
  public static void init() {
    // do nothing
  }
}
