package gui;

import circuit.schematic.Composite;

/**
 * Receives information about the component selected in a schematic diagram.
 */
interface SelectionListener
{
    /**
     * Called with the selection's index and its composite.
     */
    void onSelected(int index, Composite composite);
}
