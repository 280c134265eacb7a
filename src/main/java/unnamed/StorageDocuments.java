/*
 * Maps a file path to a document URI under one of the app's persisted folder-tree grants. find
 * turns the path into a storage document ID with documentId, then walks the persisted URI
 * permissions and returns the first tree whose root ID equals that ID or is a prefix of it. It
 * returns null for a null path or when no granted tree covers the path.
 */
package unnamed;

import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;

/** Finds a path's document under the folder trees the app holds a persisted grant for. */
public final class StorageDocuments {

    private StorageDocuments() {
    }

    public static StorageDocument find(String path) {
        if (path == null) {
            return null;
        }
        // The ID is built once and compared against every granted tree.
        String documentId = documentId(new File(path));
        for (UriPermission permission : AppContext.get().getContentResolver().getPersistedUriPermissions()) {
            Uri tree = permission.getUri();
            String treeId = DocumentsContract.getTreeDocumentId(tree);
            // A tree ID ending in ':' is a volume root and is used as the prefix as is. Otherwise
            // '/' is appended, so tree primary:DCIM matches primary:DCIM/a.jpg but not
            // primary:DCIMx/a.jpg.
            if (documentId.equals(treeId) || documentId.startsWith(treeId.endsWith(":") ? treeId : treeId + "/")) {
                return new StorageDocument(DocumentsContract.buildDocumentUriUsingTree(tree, documentId));
            }
        }
        return null;
    }

    static String documentId(File file) {
        String path = file.getAbsolutePath();
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Example with a primary directory of /storage/emulated/0: /storage/emulated/0/DCIM/a.jpg
        // gives primary:DCIM/a.jpg. The directory itself gives primary: because min clamps the
        // substring start to the path length.
        if (path.equals(primary) || path.startsWith(primary + "/")) {
            return "primary:" + path.substring(Math.min(path.length(), primary.length() + 1));
        }
        // Splitting /storage/1234-ABCD/Music/x.mp3 into at most four parts gives "", storage,
        // 1234-ABCD and Music/x.mp3, so the ID is 1234-ABCD:Music/x.mp3. A path with fewer than
        // three parts is returned unchanged.
        String[] parts = path.split("/", 4);
        // /storage/<volume>/<path>
        return parts.length >= 3 ? parts[2] + ":" + (parts.length == 4 ? parts[3] : "") : path;
    }
}
