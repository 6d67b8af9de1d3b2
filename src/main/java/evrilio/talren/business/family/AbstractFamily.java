/*
 * Base for families whose members are built on demand by createMember and kept in a per-index
 * cache until the size changes. Modification notices, whether from setSize or from setAsModified,
 * are forwarded to whatever getModifiableToNotify returns, which each subclass supplies.
 */
package evrilio.talren.business.family;

import java.util.HashMap;
import java.util.Map;

import evrilio.talren.business.Modifiable;
import evrilio.talren.business.ModificationSource;
import evrilio.talren.business.Situation;

public abstract class AbstractFamily<M extends AbstractMember> 
extends Object
implements Family<M> {
    protected final Map<Integer, M> memberCache;
    protected int size;

    protected AbstractFamily() {
        super();

        memberCache = new HashMap<Integer, M>();
        size = 1;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        // Only a real change notifies and empties the cache, so members built for the old size are
        // rebuilt on their next access; setting the same size changes nothing.
        if (size != this.size) {
            getModifiableToNotify().setAsModified(this);
            clearMemberCache();
        }

        this.size = size;
    }

    public void clearMemberCache() {
        synchronized (memberCache) {
            memberCache.clear();
        }
    }

    public M getMemberAt(int index) {
        // Holding the map's lock across the check, the creation and the read makes them one step,
        // so concurrent callers asking for the same index share one member.
        synchronized (memberCache) {
            final Integer key = Integer.valueOf(index);

            if (!memberCache.containsKey(key)) {
                memberCache.put(key, createMember(index));
            }

            return memberCache.get(key);
        }
    }

    protected abstract M createMember(int index);

    @Override
    public boolean shouldRemoveResultFiles(Situation situation) {
        return true;
    }
    
    public void setAsModified(ModificationSource modificationSource) {
        getModifiableToNotify().setAsModified(modificationSource);
    }
    
    protected abstract Modifiable getModifiableToNotify();
}
