package unnamed;

/** The folder a group of viewer pages comes from: its id, name, owner and permission bits. */
public class FolderInfo {

    public static final int PERMISSION_WRITE = 32;

    public final long id;
    public final String name;
    public final int permissions;
    public final boolean owner;

    public FolderInfo(long id, String name, int permissions, boolean owner) {
        this.id = id;
        this.name = name;
        this.permissions = permissions;
        this.owner = owner;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(int permission) {
        return (permissions & permission) == permission;
    }

    public boolean isOwner() {
        return owner;
    }
}
