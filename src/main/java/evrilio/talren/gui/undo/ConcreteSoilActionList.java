package evrilio.talren.gui.undo;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.ConcreteLoad;
import evrilio.talren.business.soilaction.ConcreteReinforcement;

/**
 * The project's list that holds a concrete reinforcement or a concrete load, single or compound
 * family, with the per-stage enabled flags of the compiled elements that the list gives. The edits
 * that add or remove one go through it.
 */
abstract class ConcreteSoilActionList
{
    /** @return the index of the element in the list, or -1 */
    abstract int indexOf();

    /** Appends the element to the list. */
    abstract void add();

    /** Inserts the element into the list at the given index. */
    abstract void add(int index);

    /** Removes the element from the list. */
    abstract void remove();

    /** Rebuilds the compiled elements from the list. */
    abstract void synchronize();

    /** Saves the per-stage enabled flags of the compiled elements. */
    abstract void storeMemory();

    /** Restores the per-stage enabled flags saved last. */
    abstract void restoreMemory();

    /**
     * Each call creates its own memory, so flags stored through one list are not overwritten by
     * another edit's list. The parameter is final so the anonymous class can capture it.
     */
    static ConcreteSoilActionList of(final ConcreteReinforcement reinforcement)
    {
        // Created together with the list, empty until store is first called.
        final MemoryEdit.ReinforcementMemory reinforcementMemory = new MemoryEdit.ReinforcementMemory();
        return new ConcreteSoilActionList()
        {
            int indexOf()
            {
                // Looked up on every call, so the index reflects the project's current list.
                return ProjectUtils.getProject().getConcreteReinforcements().indexOf2(reinforcement);
            }

            void add()
            {
                ProjectUtils.getProject().addConcreteReinforcement(reinforcement);
            }

            void add(int index)
            {
                ProjectUtils.getProject().addConcreteReinforcement(reinforcement, index);
            }

            void remove()
            {
                ProjectUtils.getProject().removeConcreteReinforcement(reinforcement);
            }

            void synchronize()
            {
                // Only the list is changed by add and remove; the compiled elements follow only
                // after this call.
                ProjectUtils.getProject().synchronizeReinforcements();
            }

            void storeMemory()
            {
                reinforcementMemory.store();
            }

            void restoreMemory()
            {
                reinforcementMemory.restore();
            }
        };
    }

    /**
     * Each call creates its own memory, so flags stored through one list are not overwritten by
     * another edit's list.
     */
    static ConcreteSoilActionList of(final ConcreteLoad load)
    {
        // Created together with the list, empty until store is first called.
        final MemoryEdit.LoadMemory loadMemory = new MemoryEdit.LoadMemory();
        return new ConcreteSoilActionList()
        {
            int indexOf()
            {
                // Looked up on every call, so the index reflects the project's current list.
                return ProjectUtils.getProject().getConcreteLoads().indexOf2(load);
            }

            void add()
            {
                ProjectUtils.getProject().addConcreteLoad(load);
            }

            void add(int index)
            {
                ProjectUtils.getProject().addConcreteLoad(load, index);
            }

            void remove()
            {
                ProjectUtils.getProject().removeConcreteLoad(load);
            }

            void synchronize()
            {
                // Only the list is changed by add and remove; the compiled elements follow only
                // after this call.
                ProjectUtils.getProject().synchronizeLoads();
            }

            void storeMemory()
            {
                loadMemory.store();
            }

            void restoreMemory()
            {
                loadMemory.restore();
            }
        };
    }
}
