/*
 * Builder that wraps one item id into the long[] form that RemoveTextCardDialog.show takes.
 */
package unnamed;

/** The text card to remove. */
public class RemoveTextCardParams {

    public long itemId;

    public RemoveTextCardParams setItemId(long itemId) {
        this.itemId = itemId;
        return this;
    }

    public long[] build() {
        return new long[]{itemId};
    }
}
