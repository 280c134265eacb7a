package unnamed;

/**
 * Declares nothing of its own; it behaves exactly as BasePresenter.
 */
public class DelegatingPresenter extends BasePresenter{

    /**
     * Создает новый объект делегирующего презентера
     *
     * @param host хост презентера
     */
    public DelegatingPresenter(PresenterHost host) {
        super(host);
    }
}
