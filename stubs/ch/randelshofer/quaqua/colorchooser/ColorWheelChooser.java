/*
 * Stand-in for the Quaqua library's colour wheel chooser (no registry serves Quaqua): hands on to the
 * copy of that chooser that Substance carries, in contrib.ch.randelshofer.quaqua.colorchooser.
 */
package ch.randelshofer.quaqua.colorchooser;

public class ColorWheelChooser extends contrib.ch.randelshofer.quaqua.colorchooser.ColorWheelChooser
{
}
