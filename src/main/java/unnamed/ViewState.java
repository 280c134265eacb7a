/*
 * Plain holder for a list's display state: items, expanded, selected and pinned flags, and a
 * label.
 */
package unnamed;

import android.util.LongSparseArray;

public final class ViewState {
  public LongSparseArray<ListItem> itemsById;
  public ListItem[] items;
  public boolean expanded;

  public String label;
  public boolean selected;
  public boolean pinned;

  /**
   * The copy is shallow: itemsById and the items array are shared, so changing their contents
   * affects both states.
   */
  @Override
  public ViewState clone() {
    ViewState clone = new ViewState();
    clone.itemsById = itemsById;
    clone.items = items;
    clone.expanded = expanded;
    clone.label = label;
    clone.selected = selected;
    clone.pinned = pinned;
    return clone;
  }
}
