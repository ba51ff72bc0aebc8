/*
 * Keeps the current theme index, saved under the key theme in the private theme.pref preferences,
 * and maps theme-dependent resources to the id for that index. setup must run first, because init
 * supplies the context and controller that the other instance methods use. Each themed resource is
 * a typed array with one entry per theme, loaded once and cached. Theme changes made on the main
 * thread are saved and then passed to the controller. Its default, WeakThemeNotifier, holds
 * listeners weakly and drops the ones that have been collected.
 */
package com.syneno.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.syneno.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ThemeManager {
    
    public static interface ThemeListener {
        
        void onThemeChanged(ThemeChangeEvent event);
    }
    
    public static class ThemeChangeEvent {
        
        public final int theme;
        
        public ThemeChangeEvent(final int theme) {
            this.theme = theme;
        }
    }

    public interface ThemeController {

        void applyTheme(int theme);

        void addListener(ThemeListener listener);

        void removeListener(ThemeListener listener);
    }

    /**
     * Listeners are held only through WeakReference, so one that nothing else references stops
     * getting events. Each loop runs backwards so that removing an entry does not skip the next
     * one.
     */
    public static class WeakThemeNotifier implements ThemeController {

        ArrayList<WeakReference<ThemeListener>> listeners = new ArrayList<WeakReference<ThemeListener>>();

        @Override
        public void addListener(final ThemeListener listener) {
            // A listener already present is not added again, and collected entries are pruned in
            // the same scan.
            boolean hasAdd = false;
            for (int i = listeners.size() - 1; i >= 0; i--) {
                final WeakReference<ThemeListener> weakRf = listeners.get(i);
                if (weakRf.get() == null) {
                    listeners.remove(i);
                } else {
                    if (weakRf.get() == listener) {
                        hasAdd = true;
                    }
                }
            }
            if (!hasAdd) {
                listeners.add(new WeakReference<ThemeListener>(listener));
            }
        }

        @Override
        public void removeListener(final ThemeListener listener) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                final WeakReference<ThemeListener> weakRf = listeners.get(i);
                if (weakRf.get() == null || weakRf.get() == listener) {
                    listeners.remove(i);
                }
            }
        }

        @Override
        public void applyTheme(final int theme) {
            final ThemeChangeEvent event = new ThemeChangeEvent(theme);
            // Listeners are called from the most recently added to the oldest.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                final ThemeListener themeListener = listeners.get(i).get();
                if (themeListener == null) {
                    listeners.remove(i);
                } else {
                    themeListener.onThemeChanged(event);
                }
            }
        }
    }
    
    /**
     * Returns the resource id in the first ThemableView attribute, or 0 when unset. defStyle is
     * used as the style attribute and defaultValue as the default style resource.
     */
    public static int getStyledResourceId(final Context c, AttributeSet attrs, final int defStyle, final int defaultValue) {
        final TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.ThemableView, defStyle, defaultValue);
        final int resId = a.getResourceId(0, 0);
        a.recycle();
        return resId;
    }

    public static void setup(final Context ctx, final int themeCount, final int defaultTheme, final ThemeController controller) {
        getInstance().init(ctx, themeCount, defaultTheme, controller);
    }

    private static volatile ThemeManager instance = null;

    /**
     * Double-checked locking; the volatile field lets other threads see the instance fully built.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    protected void init(final Context ctx, final int themeCount, final int defaultTheme, final ThemeController controller) {
        context = ctx;
        // A null controller is replaced by a WeakThemeNotifier.
        this.controller = controller == null ? new WeakThemeNotifier() : controller;
        this.themeCount = themeCount;
        // A stored index beyond the theme count falls back to the default. For example, with 3
        // themes a stored 4 becomes the default. setTheme only acts on the main thread; elsewhere
        // the default is taken without storing or notifying.
        currentTheme = getPrefs().getInt(KEY_CURRENT_THEME, defaultTheme);
        if (currentTheme >= themeCount && !setTheme(defaultTheme)) {
            currentTheme = defaultTheme;
        }
    }

    private int[] loadResourceIds(Context context, int id) {
        TypedArray typedArray = context.getResources().obtainTypedArray(id);
        int[] resourceIds = new int[typedArray.length()];
        for (int i = 0; i < resourceIds.length; i++) {
            resourceIds[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
        return resourceIds;
    }

    private int themeCount;
    private static final String KEY_CURRENT_THEME = "theme";
    private ThemeController controller;
    private SparseArray<int[]> resourceCache = new SparseArray<int[]>();
    private Context context;
    private int currentTheme;

    /**
     * Cached by array id for the life of the singleton, using the context given to init.
     */
    private int[] getResourceIds(final int resId) {
        int[] resourceIds = resourceCache.get(resId);
        if (resourceIds == null) {
            resourceIds = loadResourceIds(context, resId);
            resourceCache.put(resId, resourceIds);
        }
        return resourceIds;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("theme.pref", Context.MODE_PRIVATE);
    }

    private void notifyListeners(final int theme) {
        controller.applyTheme(theme);
    }

    /**
     * Returns true only when called on the main thread with a theme different from the current
     * one; otherwise nothing is stored or notified.
     */
    public boolean setTheme(int theme) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            return false;
        }
        if (currentTheme != theme) {
            currentTheme = theme;
            // commit writes at once, so the new index is stored before any listener runs.
            getPrefs().edit().putInt(KEY_CURRENT_THEME, currentTheme).commit();
            notifyListeners(currentTheme);
            return true;
        }
        return false;
    }

    public int getAttr(final int themeStyledId) {
        return getAttrForTheme(themeStyledId, currentTheme);
    }

    /**
     * resId must name a typed array, and theme must be below that array's length. For example,
     * with three entries and theme 2, the third entry's id is returned; an entry that is not a
     * resource gives 0.
     */
    public int getAttrForTheme(final int resId, final int theme) {
        final int[] resourceIds = getResourceIds(resId);
        return resourceIds[theme];
    }
    
    public void addThemeListener(final ThemeListener l) {
        controller.addListener(l);
    }

    public void removeThemeListener(final ThemeListener l) {
        controller.removeListener(l);
    }
    
}
