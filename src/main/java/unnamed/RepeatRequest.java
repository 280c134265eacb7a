package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The last add to collections or MiDrives: the action and the targets it went to. */
public class RepeatRequest {

    public final PendingAction action;
    public final List<Long> targetIds;
    public final List<Long> extraIds;

    public RepeatRequest(PendingAction action, List<Long> targetIds, List<Long> extraIds) {
        this.action = action;
        this.targetIds = new ArrayList<>(targetIds);
        this.extraIds = new ArrayList<>(extraIds);
    }

    public PendingAction getAction() {
        return action;
    }

    public List<Long> getTargetIds() {
        return targetIds;
    }

    public List<Long> getExtraIds() {
        return extraIds;
    }
}
