/*
 * Lets TabHost-based screens run their tab activities under Robolectric. The host's TabHost calls
 * startActivity with a tab id whenever a tab is selected. The host activity's lifecycle reaches
 * TabActivities through dispatchResume, dispatchPause and dispatchDestroy, which mirror it onto
 * every tab built so far. tab() selects a tab by tag and returns the activity TabActivities made
 * current.
 */
package com.zentaro.ipcviewer.common;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Real tabs under Robolectric (registered in robolectric.properties): its TabHost and TabSpec
 * stand-ins start no tab content, so these let the framework's own code run, and its
 * ActivityThread can't start embedded activities, so TabActivities hosts them.
 */
public class TabHostShadows {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * Hosts the tab activities as LocalActivityManager does: children of the parent activity,
     * in single mode only the current one resumed, else all.
     */
    @Implements(LocalActivityManager.class)
    public static class TabActivities {
        /**
         * _resumed follows the host: a tab started while the host runs is resumed at once, and one
         * started earlier waits for dispatchResume.
         */
        private Activity _parent;
        private boolean _single;
        private boolean _resumed;
        /**
         * Controllers are kept by tab id in the order they were first started, so selecting a tab
         * again reuses its activity. _running holds the resumed ones, so each resume and pause is
         * applied once per transition.
         */
        private final Map<String, ActivityController<? extends Activity>> _started = new LinkedHashMap<>();
        private final Set<ActivityController<? extends Activity>> _running = new HashSet<>();
        private ActivityController<? extends Activity> _current;

        /**
         * The parent becomes the Activity parent of every tab activity built later; singleMode
         * decides whether inactive tabs stay resumed.
         */
        @Implementation
        protected void __constructor__(Activity parent, boolean singleMode) {
            _parent = parent;
            _single = singleMode;
        }

        @Implementation
        protected Window startActivity(String id, Intent intent) throws Exception {
            ActivityController<? extends Activity> c = _started.get(id);
            // In single mode, switching tabs pauses the previous tab before the new one can
            // resume; selecting the current tab again pauses nothing.
            if (_single && _current != null && _current != c) pause(_current);
            if (c == null) {
                c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                // Set before create, so getParent already returns the host during the tab's
                // onCreate.
                shadowOf(c.get()).setParent(_parent);
                // Only created and started here; resuming is left to the _resumed check below or
                // to dispatchResume.
                c.create().start().postCreate(null);
                _started.put(id, c);
            }
            _current = c;
            if (_resumed) resume(c);
            // TabHost shows this window's decor view as the tab's content.
            return c.get().getWindow();
        }

        private void resume(ActivityController<? extends Activity> c) {
            // Set.add is false for a controller that is already resumed, so resume is never called
            // twice; pause uses remove the same way.
            if (_running.add(c)) c.resume();
        }

        private void pause(ActivityController<? extends Activity> c) {
            if (_running.remove(c)) c.pause();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return _current == null ? null : _current.get();
        }

        /**
         * Ignores the saved state, since tabs are created lazily by startActivity.
         */
        @Implementation
        protected void dispatchCreate(Bundle state) {
        }

        @Implementation
        protected void dispatchResume() {
            _resumed = true;
            // In single mode only the current tab resumes; otherwise every started tab does.
            for (ActivityController<? extends Activity> c : _started.values()) if (!_single || c == _current) resume(c);
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            _resumed = false;
            for (ActivityController<? extends Activity> c : _started.values()) pause(c);
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            // Each tab is paused if it still runs, then stopped and destroyed, as the lifecycle
            // requires.
            for (ActivityController<? extends Activity> c : _started.values()) {
                pause(c);
                c.stop().destroy();
            }
        }
    }

    /** Switches the host's TabHost to the tab with the tag and returns the activity it shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T tab(Activity host, String tag) {
        ((TabHost) host.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        // Reads the LocalActivityManager held in the host's _localActivityManager field; under
        // TabActivities its current activity is the tab that setCurrentTabByTag just started or
        // reused.
        return (T) ((LocalActivityManager) ReflectionHelpers.getField(host, "_localActivityManager")).getCurrentActivity();
    }
}
