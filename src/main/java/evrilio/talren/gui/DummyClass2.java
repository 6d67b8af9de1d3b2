/*
 * Declares a program entry point whose main method does nothing.
 */
package evrilio.talren.gui;

public class DummyClass2 {
   public static void main(String[] args) { }
}
