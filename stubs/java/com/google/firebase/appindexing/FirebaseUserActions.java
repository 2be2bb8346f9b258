// Stand-in for Firebase App Indexing: no index is reachable, so it keeps the actions in progress,
// from start to end.
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {

    private static final FirebaseUserActions instance = new FirebaseUserActions();
    public final List<Action> inProgress = new ArrayList<>();

    public static FirebaseUserActions getInstance() {
        return instance;
    }

    /**
     * Returns nothing here, unlike Firebase, whose start returns a Task.
     */
    public void start(Action action) {
        inProgress.add(action);
    }

    public void end(Action action) {
        inProgress.remove(action);
    }
}
