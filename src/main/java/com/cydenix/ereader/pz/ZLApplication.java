package com.cydenix.ereader.pz;

import java.util.HashMap;

/** The running reader: its current view, the widget showing it, and its actions by id. */
public abstract class ZLApplication {
    private static ZLApplication ourInstance;

    private ZLView myView;
    private ZLViewWidget myWidget;
    private final HashMap<String, ZLAction> myActions = new HashMap<>();
    private final ZLKeyBindings myBindings = new ZLKeyBindings();

    /** Something the reader does on request; params are the action's own. */
    public abstract static class ZLAction {
        protected abstract void run(Object... params);

        protected abstract boolean runWithResult(Object... params);
    }

    protected ZLApplication() {
        ourInstance = this;
    }

    public static ZLApplication Instance() {
        return ourInstance;
    }

    protected final void setView(ZLView view) {
        myView = view;
    }

    public final ZLView getCurrentView() {
        return myView;
    }

    public final void setViewWidget(ZLViewWidget widget) {
        myWidget = widget;
    }

    public final ZLViewWidget getViewWidget() {
        return myWidget;
    }

    public final void addAction(String id, ZLAction action) {
        myActions.put(id, action);
    }

    public final void runAction(String id, Object... params) {
        ZLAction action = myActions.get(id);
        if (action != null)
            action.run(params);
    }

    /** The answer of the action's runWithResult; false for an unknown id. */
    public final boolean runActionWithResult(String id, Object... params) {
        ZLAction action = myActions.get(id);
        return action != null && action.runWithResult(params);
    }

    public final ZLKeyBindings keyBindings() {
        return myBindings;
    }

    public final boolean runActionByKey(int key, boolean longPress) {
        String id = myBindings.getBinding(key, longPress);
        if (id == null)
            return false;
        runAction(id);
        return true;
    }

    /** Called each time the widget has shown a still page. */
    public void onRepaintFinished() {
    }
}
