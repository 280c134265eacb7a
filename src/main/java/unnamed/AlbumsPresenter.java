package unnamed;

/** Presenter of the album list shown by an AlbumsView. */
public class AlbumsPresenter extends BasePresenter {

    public AlbumsPresenter(PresenterHost host) {
        super(host);
    }
}
