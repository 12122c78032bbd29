package app.data;

/**
 * Told the number of items a filter leaves.
 */
public interface ItemCountListener {
    void onCountChanged(int count);
}
