package unnamed;

/** What an item dropped on a drop target of the viewer asks for; run once the drag ends. */
public enum PendingAction {
    repeat, keep, addToCollection, addToMiDrive, share, removeFromCollection, removeFromMiDrive, delete,
    addToLiveWallpapers
}
