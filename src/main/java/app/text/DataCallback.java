/*
 * Receives a list of items and a byte array together in one call.
 */
package app.text;

import java.util.List;

public interface DataCallback {
  public void onData(List items, byte[] data);
}
