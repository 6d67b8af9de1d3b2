package evrilio.common;

import java.awt.Shape;

/**
 * Polygone du plan, en nombres réels.
 */
public interface Polygon extends Shape
{
}
