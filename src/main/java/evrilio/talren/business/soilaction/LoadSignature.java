package evrilio.talren.business.soilaction;

import evrilio.common.Nameable;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.Staged;

/**
 * Signature of a load.<br>
 * This interface defines method for signatures.<br>
 * Signatures are used to identify loads to know whether linear surcharge are super imposable or not.<br>
 * 
 */
public interface LoadSignature extends Nameable {
  //------------------------------------------------------------------
  // Main methods.
  //------------------------------------------------------------------
  /**
   * Test whether this signature is a valid one or not.
   * 
   * @param staged the staged to use
   */
  boolean isSignatureValid(Staged staged);
  
  /**
   * Identifies this signature.
   * 
   * @param loadSignature3D the load signature 3D
   * @param tripleWeightSupers true if triple weight has to be superimposed
   */
  void identify(SmartElement loadSignature3D, boolean tripleWeightSupers);

  /**
   * Identifies this signature.
   * 
   * @param loadSignature3D the load signature 3D
   * @param width the uniform width of the signature
   */
  void identify(SmartElement loadSignature3D, double width);
  
  /**
   * Tests if this load signature is matching a load group.
   * @return the associated load group. Null if there is not
   */
  default LoadGroup getGroup() {
	  // By default a signature belongs to no load group.
	  return null;
  }
  
}
