/*
 * Callback for a chosen entry; the callers define the action codes.
 */
package listeners;

/**
 * Told which entry was chosen (pos) and what was done with it (action).
 */
public interface OnItemClickListener {
    void onItemClick(int pos, int action);
}
