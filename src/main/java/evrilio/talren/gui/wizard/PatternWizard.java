/*
 * Lets the user pick a fill pattern for a soil layer from one toggle button per Pattern constant,
 * laid out in a grid. The button whose pattern equals the layer's current one starts selected. A
 * ButtonGroup keeps at most one button selected at a time. OK sets the validated flag and disposes
 * the dialog, while Cancel only disposes it. After the constructor returns, callers read
 * isValidated and getSelectedPattern. The window size is capped to the screen size minus 30
 * pixels.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.talren.business.Pattern;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.MainFrame;

public class PatternWizard extends LoggedDialog {
  /**
   * Stays false unless OK is pressed; Cancel or closing the window leave it false.
   */
  private boolean validated = false;
  /**
   * Kept as a field so getSelectedPattern can scan the buttons after the dialog is disposed.
   */
  private final PatternButton[] patternButtons;
  /*======================================*\
  |*             Constructors             *|
  \*======================================*/

  public PatternWizard(SoilLayer soilLayer) {
    super(MainFrame.getMainFrame(), Resource.getLabel("choix_motif"), true);

    JPanel mainPanel = new JPanel(new BorderLayout());
    setContentPane(mainPanel);

    // add buttons
    JPanel buttonPanel = new JPanel();
    JButton okButton = new JButton(Resource.getLabel("ok"));
    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        validated = true;
        dispose();
      }
    });
    buttonPanel.add(okButton);
    JButton cancelButton = new JButton(Resource.getLabel("annuler"));
    cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    buttonPanel.add(cancelButton);
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);

    // 9 rows of 10 give 90 cells; because the row count is nonzero, GridLayout adds columns if
    // there are more patterns than that.
    JPanel patternPanel = new JPanel(new GridLayout(9, 10, 5, 5));
    Pattern[] patterns = Pattern.values();
    patternButtons = new PatternButton[patterns.length];
    ButtonGroup buttonGroup = new ButtonGroup();
    for (int i = 0; i < patternButtons.length; i++) {
      patternButtons[i] = new PatternButton(patterns[i]);
      // Enum constants are compared by identity; since the constants are distinct, at most one
      // button is preselected.
      if (soilLayer.getPattern() == patterns[i]) {
        patternButtons[i].setSelected(true);
      }
      // The group deselects the previous button whenever another one is selected.
      buttonGroup.add(patternButtons[i]);
      patternPanel.add(patternButtons[i]);
    }
    mainPanel.add(patternPanel, BorderLayout.CENTER);

    // set window properties
    int width = 1225;
    int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
    // Example: on a 1024-pixel-wide screen the width becomes 994, while a 1920-pixel screen keeps
    // 1225; the height is capped the same way below.
    if (width > screenWidth - 30) {
      width = screenWidth - 30;
    }
    int height = 745;
    int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
    if (height > screenHeight - 30) {
      height = screenHeight - 30;
    }
    setSize(width, height);
    setLocationRelativeTo(MainFrame.getMainFrame());
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setVisible(true);
  }

  /*======================================*\
  |*               Operators              *|
  \*======================================*/

  public boolean isValidated() {
    return validated;
  }

  public Pattern getSelectedPattern() {
    // Returns the first selected button's pattern; the button group ensures there is at most one.
    for (PatternButton patternButton : patternButtons) {
      if (patternButton.isSelected()) {
        return patternButton.getPattern();
      }
    }
    // Returned when no button is selected, for instance when the layer's pattern matched none of
    // the buttons.
    return Pattern.BLANK_PATTERN;
  }

  private static class PatternButton extends JToggleButton {
    private final Pattern pattern;

    private PatternButton(Pattern pattern) {
      // The pattern name serves as the label under the icon and as the tooltip.
      super(pattern.getName(), new ImageIcon(pattern.getImage()));
      this.pattern = pattern;
      setVerticalTextPosition(AbstractButton.BOTTOM);
      setHorizontalTextPosition(AbstractButton.CENTER);
      setToolTipText(pattern.getName());
    }

    private Pattern getPattern() {
      return pattern;
    }
  }
}
