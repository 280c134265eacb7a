/*
 * Holds one StoredValue by delegating get, set and clear to a ValueStore.
 */
package unnamed;

public class ValueHolder {
  public final ValueStore<StoredValue> store = new ValueStore<>();

  public StoredValue get() {
    return this.store.get();
  }

  public void set(StoredValue v) {
    this.store.set(v);
  }

  public void clear() {
    this.store.clear();
  }
}
