package unnamed;

import com.brirotix.app.App;

/** A title with a name filled in; no name gives null, so the row keeps its default title. */
public final class TitleFormatter {

    private TitleFormatter() {
    }

    public static String format(String name, int stringRes) {
        return TextChecks.isEmpty(name) ? null : App.getInstance().getString(stringRes, name);
    }
}
