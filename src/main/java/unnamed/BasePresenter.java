package unnamed;

/** Base of the presenters: keeps the host it presents for. */
public class BasePresenter {
    public final PresenterHost host;

    public BasePresenter(PresenterHost host) {
        this.host = host;
    }
}
