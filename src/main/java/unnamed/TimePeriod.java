package unnamed;

/** The grouping of the timeline's labels. */
public enum TimePeriod {
    day, month, year
}
