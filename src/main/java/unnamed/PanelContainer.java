package unnamed;

/** A screen's side panel (the viewer's comments or metadata) and who hears of it. */
public interface PanelContainer {

    interface Listener {

        void onPanelCloseRequested();

        void onBottomSheetStateChanged(int newState);
    }
}
