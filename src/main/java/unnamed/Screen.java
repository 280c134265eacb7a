package unnamed;

/**
 * The screen an action or event comes from, as analytics names it.
 */
public final class Screen {
    public static final Screen HOME = new Screen("home");

    public final String name;

    public Screen(String name) {
        this.name = name;
    }

    public static Screen home() {
        return HOME;
    }
}
