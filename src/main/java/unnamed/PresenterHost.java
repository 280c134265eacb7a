package unnamed;

/** The screen a presenter works for. */
public interface PresenterHost {
}
