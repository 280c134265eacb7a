package unnamed;

/** The protected collection at a glance: its item counts and what the menu offers. */
public class ProtectedSummary {

    public int protectedCount;
    public int unprotectedCount;
    public boolean hasProtectedItems;
    public boolean hasSecQuestion;
}
