/*
 * Lets an entity keep a soft reference to the one ViewHolder that shows it, and ask that holder to
 * redraw only while the holder's tag is still this entity.
 */
package com.jy.heguo.jwf.weiget;

import java.lang.ref.SoftReference;

public abstract class LIBBaseEntity {
    private SoftReference<ViewHolder> observer;

    public final void registerObserver(ViewHolder holder) {
        // Only one observer is kept, so the previous one is dropped first.
        unregisterAll();
        observer = new SoftReference<ViewHolder>(holder);
    }

    public final ViewHolder getObserver() {
        return observer == null ? null : observer.get();
    }

    public final boolean refresh() {
        ViewHolder holder = getObserver();
        // A holder whose tag now points to another entity is dropped, and refresh returns false.
        if (holder != null && this.equals(holder.getTag())) {
            return holder.refresh();
        }
        unregisterAll();
        return false;
    }

    private final void unregisterAll() {
        if (observer != null)
            observer.clear();
        observer = null;
    }
}
