/*
 * Stand-in for the Quaqua library's swatches chooser (no registry serves Quaqua): hands on to the
 * copy of that chooser that Substance carries, in contrib.ch.randelshofer.quaqua.colorchooser.
 */
package ch.randelshofer.quaqua.colorchooser;

public class SwatchesChooser extends contrib.ch.randelshofer.quaqua.colorchooser.SwatchesChooser
{
}
