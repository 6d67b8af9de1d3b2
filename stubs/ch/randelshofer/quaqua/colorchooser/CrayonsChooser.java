/*
 * Stand-in for the Quaqua library's crayons chooser (no registry serves Quaqua): hands on to the
 * copy of that chooser that Substance carries, in contrib.ch.randelshofer.quaqua.colorchooser.
 */
package ch.randelshofer.quaqua.colorchooser;

public class CrayonsChooser extends contrib.ch.randelshofer.quaqua.colorchooser.CrayonsChooser
{
}
