/*
 * View contract for an album list that adds loading, album info and empty-state calls.
 */
package unnamed;

public interface AlbumsView extends ItemListView<AlbumsPresenter, FlickrAlbum> {
    void showLoading();

    void hideLoading();

    void showAlbumInfo(String albumName, String info);

    void showEmptyState();
}
