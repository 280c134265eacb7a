package unnamed;

/**
 * The type with only one value: the Unit object.
 */
public final class UnitValue {

    /**
     * Single shared instance. toString matches the text of Kotlin's Unit.
     */
    public static final UnitValue INSTANCE = new UnitValue();

    @Override
    public String toString() {
        return "kotlin.Unit";
    }

}
