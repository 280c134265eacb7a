package unnamed;

import android.os.Bundle;

/** What a text card editor edits: the card's item, its folder, text and style. */
public class TextCardParams {

    public final Bundle values = new Bundle();

    public TextCardParams setFolderId(long folderId) {
        values.putLong("folderId", folderId);
        return this;
    }

    public TextCardParams setItemId(long itemId) {
        values.putLong("itemId", itemId);
        return this;
    }

    public TextCardParams setText(String text) {
        values.putString("text", text);
        return this;
    }

    public TextCardParams setStyle(int style) {
        values.putInt("style", style);
        return this;
    }

    public Bundle build() {
        return new Bundle(values);
    }
}
