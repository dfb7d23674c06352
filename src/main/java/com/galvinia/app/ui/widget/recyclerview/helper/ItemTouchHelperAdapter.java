package com.galvinia.app.ui.widget.recyclerview.helper;

/**
 * An adapter whose rows can be moved and dismissed by SimpleItemTouchHelperCallback.
 */
public interface ItemTouchHelperAdapter {
    /**
     * Moves the row at fromPosition so that it lands before the row that is now at toPosition.
     * For example, moving 1 past the row at 2 is onItemMove(1, 3), and moving 2 above the row at
     * 1 is onItemMove(2, 1).
     */
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
