package unnamed;

/** A screen's side panel (the viewer's comments or metadata) and who hears of it. */
public interface PanelContainer {

    interface Listener {

        /** The panel asks to be closed. */
        void onPanelCloseRequested();

        /** The panel's bottom sheet changed its state (5: hidden). */
        void onBottomSheetStateChanged(int newState);
    }
}
