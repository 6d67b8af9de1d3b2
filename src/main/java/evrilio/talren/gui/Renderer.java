package evrilio.talren.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.paintinfo.PaintInfoBuilder;
import evrilio.talren.gui.paint.AbstractFontShape.AnchorLocation;
import evrilio.talren.gui.paint.FontShape;
import evrilio.talren.gui.painter.StandardProjectPainter;
import evrilio.talren.gui.tool.ComboPoint;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolContextBuilder;

public final class Renderer {

  // ATTRIBUTS
  // Non-paramétrables ou travail temporaire
  
  private Graphics2D g2d = null;
  private int width = -1;
  private int height = -1;
  private AffineTransform affineTransform = null;
  private double finalScale = Double.NaN;
  
  private Project project = null;
  private Paintable selectedPaintable = null;
  private Tool currentTool = null;
  private Point mousePosition = null;

  // ATTRIBUTS STATIQUES

  public static final double RULE_THICKNESS = 13.5;  // règles

  private static final Color MOUSE_LINE_COLOR = new Color (255,190,190);

  private static final double FADING_EFFECT_LENGTH = 20; // spc ecran

  private static final double GRADUATION_LENGTH = 3.5;

  private static final float BACKGROUND_GRAY_FACTOR = 0.9f;

  private static final float MESH_GRAY_FACTOR = 0.85f;

  private static final int [] POSSIBLE_DECIMATIONS =
    {1,2,5,10,20,50,100,200,500,1000,2000,5000,10000,20000,50000,100000,200000,500000,1000000};

  /**
   * Si le rendu est fait dans une vignette pour le gestionnaire de fichiers
   */
  private boolean thumbnailDrawing = false;
  /**
   * Si le rendu est fait pour une impression sur papier
   */
  private boolean printDrawing = false;


  // MISES A JOURS
  
  public Renderer setGraphics2D (Graphics2D g2d) {
    this.g2d = g2d;
    return this;
  }
  
  public Renderer setWidth (int width) {
    this.width = width;
    return this;
  }
  
  public Renderer setHeight (int height) {
    this.height = height;
    return this;
  }
  
  public Renderer setWidthAndHeight (int width, int height) {
    this.width = width;
    this.height = height;
    return this;
  }
  
  public Renderer setWidthAndHeight (Dimension dimensions) {
    this.width = dimensions.width;
    this.height = dimensions.height;
    return this;
  }
  
  public Renderer setAffineTransform (AffineTransform affineTransform) {
    this.affineTransform = affineTransform;
    return this;
  }
  
  public Renderer setFinalScale (double finalScale) {
    this.finalScale = finalScale;
    return this;
  }
  
  public Renderer setProject (Project project) {
    this.project = project;
    return this;
  }
  
  public Renderer setSelectedPaintable (Paintable selectedPaintable) {
    this.selectedPaintable = selectedPaintable;
    return this;
  }
  
  public Renderer setCurrentTool (Tool currentTool) {
    this.currentTool = currentTool;
    return this;
  }
  
  public Renderer setMousePosition (Point mousePosition) {
    this.mousePosition = mousePosition;
    return this;
  }
  
  public Renderer setThumbnailDrawing (boolean thumbnailDrawing) {
    this.thumbnailDrawing = thumbnailDrawing;
    return this;
  }
  
  public Renderer setPrintDrawing (boolean printDrawing) {
    this.printDrawing = printDrawing;
    return this;
  }
  
  
  public boolean render() {
    
    if (this.g2d == null) {
      throw new IllegalArgumentException ("Graphics2D must be not null");
    }
    // -1 is the unset marker; other values, zero or negative included, pass this check.
    if (this.width == -1 || this.height == -1) {
      throw new IllegalArgumentException ("width and height must be specified");
    }
    if (this.affineTransform == null) {
      throw new IllegalArgumentException ("Affine transform must be not null");
    }
    // NaN marks an unset final scale; it then falls back to the on-screen x scale.
    if (Double.isNaN(this.finalScale)) {
      // on souhaite par défaut la meilleure qualité : l'échelle finale est donc égale à l'échelle d'affichage
      this.finalScale = this.affineTransform.getScaleX();
    }
    if (this.project == null) {
      throw new IllegalArgumentException ("Project must be not null");
    }
    
    return this.renderImpl();
    
  }
  

  /**
   * Every exception, not only non-invertible transforms, is logged and turned into a false return.
   * The g2d state may then be left transformed.
   */
  private boolean  renderImpl()
  {    
    try {
      
    // définition des options de rendu

    this.g2d.setRenderingHint (
      RenderingHints.KEY_ANTIALIASING,        RenderingHints.VALUE_ANTIALIAS_ON);
      
    this.g2d.setRenderingHint(
      RenderingHints.KEY_STROKE_CONTROL,      RenderingHints.VALUE_STROKE_PURE);
      
    this.g2d.setRenderingHint (
      RenderingHints.KEY_RENDERING,           RenderingHints.VALUE_RENDER_QUALITY);
      
    this.g2d.setRenderingHint (
      RenderingHints.KEY_INTERPOLATION,       RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    
    this.g2d.setRenderingHint (
      RenderingHints.KEY_DITHERING,           RenderingHints.VALUE_DITHER_ENABLE);
      
    this.g2d.setRenderingHint (
      RenderingHints.KEY_TEXT_ANTIALIASING,   RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

    // coloration du fond

    g2d.setPaint (Color.WHITE);
    g2d.setStroke (new BasicStroke ( ));
    g2d.fillRect (0, 0, width, height);

    // tracé du quadrillage

    if (project.isGridEnabled()) {
      
      g2d.setPaint (new Color (MESH_GRAY_FACTOR, MESH_GRAY_FACTOR, MESH_GRAY_FACTOR));
      
      // points x,y de l'origine de la zone réelle
      Point2D upperLeftPoint;
      if (project.isRulesEnabled() && !this.thumbnailDrawing) {
        upperLeftPoint = this.affineTransform.inverseTransform (new Point2D.Double (RULE_THICKNESS, RULE_THICKNESS), null);
      }
      else {
        upperLeftPoint = this.affineTransform.inverseTransform (new Point2D.Double ( ), null);
      }
      
      // on lui applique la même transformation qu'au projet pour se mettre au centre de la zone visible
  
      // décalage x = moitié de la largeur
      upperLeftPoint.setLocation (upperLeftPoint.getX()-(double)width/2.0,
        // décalage y = moitié de la hauteur. Puis retournement y
        -(upperLeftPoint.getY()-(double)height/2.0));
  
      // point x,y de la fin de la zone réelle
      Point2D lowerRightPoint = this.affineTransform.inverseTransform (new Point2D.Double (width, height), null);
      lowerRightPoint.setLocation (lowerRightPoint.getX()-(double)width/2.0,
        // décalage y = moitié de la hauteur. Puis retournement y
        -(lowerRightPoint.getY()-(double)height/2.0));
  
      if (project.isGridAutoSize()) {
  
        // on sera obligé de calculer une grille car les valeurs des lignes sont des entiers
  
        int firstX = (int)Math.ceil (((upperLeftPoint.getX()-6.75/this.affineTransform.getScaleX())*100.0));
        int lastX = (int)Math.floor (lowerRightPoint.getX()*100.0);
        int firstY = (int)Math.ceil (((-upperLeftPoint.getY()-6.75/this.affineTransform.getScaleY())*100.0));
        int lastY = (int)Math.floor (-lowerRightPoint.getY()*100.0);
  
        // décimation en pixel
        int decimation = (int)(45.0*(double)(lastX-firstX)/width);
        // With fewer hundredths than width/45 the integer division yields 0, and isDecimated would
        // then take the modulo of zero.
        if (decimation<1) decimation = 1;
  
        // tracé des lignes verticales
        for (int x=firstX ; x<=lastX ; x++) {

          if (!isDecimated (x, decimation, POSSIBLE_DECIMATIONS)) {
            double realX =
              (((double)x/100.0-upperLeftPoint.getX())/(lowerRightPoint.getX()-upperLeftPoint.getX())*
              (width-RULE_THICKNESS)+RULE_THICKNESS)+6.75;
            g2d.draw (new Line2D.Double (realX, RULE_THICKNESS+1.0, realX, height));
          }
        }
  
        // tracé des lignes horizontales
        for (int y=firstY ; y<=lastY ; y++) {

          if (!isDecimated (y, decimation, POSSIBLE_DECIMATIONS)) {
            double realY =
              (((double)y/100.0+upperLeftPoint.getY())/(-lowerRightPoint.getY()+upperLeftPoint.getY())*
              (height-RULE_THICKNESS)+RULE_THICKNESS)+6.75;
            g2d.draw (new Line2D.Double (RULE_THICKNESS+1.0, realY, width, realY));
          }
  
        }
  
      }
  
      else {
  
        double gridSize = project.getGridSize();

        // ne dessiner le quadrillage que s'il est suffisamment large
  
        if ((lowerRightPoint.getX()-upperLeftPoint.getX())/gridSize < width/4.0) {
  
          // tracé des lignes verticales
          if (project.isRulesEnabled() && !this.thumbnailDrawing) {
            // Starts two steps before the aligned position so the first line reaches the left edge
            // whatever sign the remainder has, since % keeps the sign of the dividend.
            for (double x = upperLeftPoint.getX()-upperLeftPoint.getX()%gridSize-gridSize*2 ;
                 x<lowerRightPoint.getX() ;
                 x += gridSize) {
              double realX =
                (((double)x-upperLeftPoint.getX())/(lowerRightPoint.getX()-upperLeftPoint.getX())*
                (width-RULE_THICKNESS)+RULE_THICKNESS)+6.75;
              g2d.draw (new Line2D.Double (realX, RULE_THICKNESS+1.0, realX, height));
            }
          }
          else {
            for (double x = upperLeftPoint.getX()-upperLeftPoint.getX()%gridSize-gridSize*2 ;
                 x<lowerRightPoint.getX() ;
                 x += gridSize) {
              double realX =
                (((double)x-upperLeftPoint.getX())/(lowerRightPoint.getX()-upperLeftPoint.getX())*
                (width))+6.75;
              g2d.draw (new Line2D.Double (realX, 0, realX, height));
            }
          }
  
        }
  
        // ne dessiner le quadrillage que s'il est suffisamment large
  
        if ((upperLeftPoint.getY()-lowerRightPoint.getY())/gridSize < height/4.0) {
  
          // tracé des lignes horizontales
          if (project.isRulesEnabled() && !this.thumbnailDrawing) {
            // Same start rule as for x, written with the flipped sign of the stored y.
            for (double y = -upperLeftPoint.getY()+upperLeftPoint.getY()%gridSize-gridSize*2 ;
                 y<-lowerRightPoint.getY() ;
                 y += gridSize) {
              double realY =
                (((double)y+upperLeftPoint.getY())/(-lowerRightPoint.getY()+upperLeftPoint.getY())*
                (height-RULE_THICKNESS)+RULE_THICKNESS)+6.75;
              g2d.draw (new Line2D.Double (RULE_THICKNESS+1.0, realY, width, realY));
            }
          }
          else {
            for (double y = -upperLeftPoint.getY()+upperLeftPoint.getY()%gridSize-gridSize*2 ;
                 y<-lowerRightPoint.getY() ;
                 y += gridSize) {
              double realY =
                (((double)y+upperLeftPoint.getY())/(-lowerRightPoint.getY()+upperLeftPoint.getY())*
                (height))+6.75;
              g2d.draw (new Line2D.Double (0, realY, width, realY));
            }
          }
        }
      }
    }

    // tracé des lignes correspondant à la position de la souris
    if (mousePosition!=null) {
      g2d.setPaint (MOUSE_LINE_COLOR);
      g2d.draw (new Line2D.Double (mousePosition.getX()+0.5, 0.0, mousePosition.getX()+0.5, this.height));
      g2d.draw (new Line2D.Double (0.0, mousePosition.getY()+0.5, this.width, mousePosition.getY()+0.5));
    }
    
    // définition de la transformée affine pour le rendu proprement dit

    // décalage en x = moitié de la largeur
    g2d.transform (this.affineTransform);
    // The translate is applied after the transform, so the 6.75 px shift is divided by the scale
    // to remain 6.75 screen px. This must match the shift in getRealCoordinates.
    g2d.translate ( ((double)this.width/2.0+6.75/this.affineTransform.getScaleX()),
    // décalage en y = moitié de la hauteur
                    ((double)this.height/2.0+6.75/this.affineTransform.getScaleY()));

    // CREATION DE PAINTINFO
	    
    final Dimension dimensions = new Dimension(this.width, this.height);
		PaintInfo paintInfo =
      PaintInfoBuilder.builder(this.finalScale)
								.setCurrentAffineTransform(affineTransform)
								.setPaintZoneDimensions (dimensions)
								.setRealBoundsFrom(affineTransform, dimensions)
								.setSelectedPaintable (selectedPaintable)
								.setMousePosition (mousePosition)
								.setThumbnailDrawing (thumbnailDrawing)
								.setPrintDrawing (printDrawing)
								.build();
		// RENDU DU PROJET
    if (this.project instanceof StandardProject) {
      new StandardProjectPainter ((StandardProject)project).paint(g2d, paintInfo);
    }
    
    // rendu de l'outil courant
    
    if (this.currentTool != null) {
  		this.currentTool.paint(
        ToolContextBuilder.builder()
          .setGraphics2D (g2d)
          .setSelectedPaintable(selectedPaintable)
          .setPaintInfo(paintInfo)
          .buildForPaint());
    }
    
    // rétablissement des paramètre g2d d'origine...

    g2d.translate (-(double)this.width/2.0f-6.75f/this.affineTransform.getScaleX(),
                   -(double)this.height/2.0f-6.75f/this.affineTransform.getScaleY());

    // Inverting a non-invertible transform throws, and the outer catch then logs the error and
    // returns false.
    g2d.transform (this.affineTransform.createInverse());

    // ...puis rendu des textes et des règles en coordonnées écran

    g2d.setFont (new Font ("Verdana", Font.PLAIN, 12));
    g2d.setStroke (new BasicStroke ( ));
    g2d.setPaint (Color.BLACK);

    // rendu de "Fichier d'exemple" si besoin
      
    if (!project.isNull() && project.isExampleFile()) {
      g2d.drawString (Resource.getLabel ("fichier_exemple"), 30, 35);
    }

     // rendu des règles si demandé

    g2d.setPaint (new Color (BACKGROUND_GRAY_FACTOR, BACKGROUND_GRAY_FACTOR, BACKGROUND_GRAY_FACTOR));

    if (project.isRulesEnabled() && !this.thumbnailDrawing) {

      // coloration du fond des règles
      
      g2d.fill (new Rectangle2D.Double ( 0,
                                         0,
                                         width,
                                         RULE_THICKNESS+1.0));
      
      g2d.fill (new Rectangle2D.Double ( 0,
                                         0,
                                         RULE_THICKNESS,
                                         height+1.0));

      // délinéation des règles

      g2d.setPaint (MainFrame.ULTRA_DARK_BACKGROUND_COLOR);

      g2d.draw (new Line2D.Double (RULE_THICKNESS, RULE_THICKNESS, width, RULE_THICKNESS));
      g2d.draw (new Line2D.Double (RULE_THICKNESS, RULE_THICKNESS, RULE_THICKNESS, height));

      // récupération de la coordonnée de la zone d'affichage de GUIEngine au départ du projet.
      // C'est ce résultat qu'il faut utiliser pour savoir où tracer les lignes et chiffres.

      // point x,y de l'origine de la zone réelle
      Point2D upperLeftPoint =
        this.affineTransform.inverseTransform (new Point2D.Double (RULE_THICKNESS, RULE_THICKNESS), null);

      // on lui applique la même transformation qu'au projet pour se mettre au centre de la zone visible
  
      // décalage x = moitié de la largeur
      upperLeftPoint.setLocation (upperLeftPoint.getX()-(double)width/2.0,
        // décalage y = moitié de la hauteur. Puis retournement y
        -(upperLeftPoint.getY()-(double)height/2.0));

      // point x,y de la fin de la zone réelle
      Point2D lowerRightPoint =
        this.affineTransform.inverseTransform (new Point2D.Double (width, height), null);

      lowerRightPoint.setLocation (lowerRightPoint.getX()-(double)width/2.0,
        // décalage y = moitié de la hauteur. Puis retournement y
        -(lowerRightPoint.getY()-(double)height/2.0));
  
      int firstX = (int)Math.ceil (((upperLeftPoint.getX()-6.75/this.affineTransform.getScaleX())*100.0));
      int lastX = (int)Math.floor (lowerRightPoint.getX()*100.0);
      int firstY = (int)Math.ceil (((-upperLeftPoint.getY()-6.75/this.affineTransform.getScaleY())*100.0));
      int lastY = (int)Math.floor (-lowerRightPoint.getY()*100.0);

      // décimation en pixel
      int decimation = (int)(45.0*(double)(lastX-firstX)/width);
      if (decimation < 1) decimation = 1;

      for (int x=firstX ; x<=lastX ; x++) {

        // Whole units (x%100 == 0) are always kept so that a small tick marks them even when the
        // regular step hides them.
        if ((x%100)==0 || !isDecimated(x, decimation, POSSIBLE_DECIMATIONS)) {

          // même formule que ci-dessus
          double realX =
            (((double)x/100.0-upperLeftPoint.getX())/(lowerRightPoint.getX()-upperLeftPoint.getX())*
             (width-RULE_THICKNESS)+RULE_THICKNESS)+6.75;

          String string = getSpecialStringFor(x);

          double stringWidth = Tools.getStringWidth(string, g2d.getFont(), g2d.getFontRenderContext());

          // rendu de la graduation

          /*
             si on se trouve dans la zone d'effet de gris (à gauche ou à droite), déterminer
             la teinte de gris en fonction de la distance au bord, avec un effet fading.
             Hors de ces zones, la graduation reste noire.
          */

          float grayFactor = 0;
          // Inside the 20 px band next to the vertical rule, ticks fade toward the rule background
          // gray. Example: 5 px into the band gives 0.9*(1-5/20) = 0.675.
          if (realX < RULE_THICKNESS+FADING_EFFECT_LENGTH) {
            grayFactor =
              BACKGROUND_GRAY_FACTOR
              *
              (1.0f-(float)((realX-RULE_THICKNESS)/FADING_EFFECT_LENGTH));
          }
          // The band at the far end uses the opposite ramp, reaching 0.9 at the edge.
          if (realX > width-FADING_EFFECT_LENGTH) {
            grayFactor =
              BACKGROUND_GRAY_FACTOR
              *
              (float)((realX-width+FADING_EFFECT_LENGTH)/FADING_EFFECT_LENGTH);
          }
          // Clamped because off-screen positions push the ramp outside 0..1, and Color throws on
          // such values.
          grayFactor = Tools.restrict(grayFactor, 0f, 1f);

          // effectuer le rendu
    
          g2d.setPaint (new Color (grayFactor,
                                   grayFactor,
                                   grayFactor));

          boolean decimated = isDecimated(x, decimation, POSSIBLE_DECIMATIONS);

          if (!decimated) {
            g2d.draw (new Line2D.Double (
              realX,
              RULE_THICKNESS-1.0,
              realX,
              RULE_THICKNESS-GRADUATION_LENGTH));
          }
          // uniquement les graduations de 1
          else if ((x%100)==0) {
            g2d.draw (new Line2D.Double (
              realX,
              RULE_THICKNESS-1.0,
              realX,
              RULE_THICKNESS-GRADUATION_LENGTH/3.0));
          }

          // rendu des textes
    
          /*
             si on se trouve dans la zone d'effet de gris (à gauche ou à droite), déterminer
             la teinte de gris en fonction de la distance au bord, avec un effet fading.
             Hors de ces zones, la teinte de la graduation est conservée.
          */

          if (realX-stringWidth/2 < RULE_THICKNESS+FADING_EFFECT_LENGTH) {
            grayFactor =
              BACKGROUND_GRAY_FACTOR
              *
              (1.0f-(float)((realX-stringWidth/2-RULE_THICKNESS)/FADING_EFFECT_LENGTH));
          }
          if (realX+stringWidth/2 > width-FADING_EFFECT_LENGTH) {
            grayFactor =
              BACKGROUND_GRAY_FACTOR
              *
              (float)((realX+stringWidth/2-width+FADING_EFFECT_LENGTH)/FADING_EFFECT_LENGTH);
          }

          grayFactor = Tools.restrict(grayFactor, 0f, 1f);

          // effectuer le rendu
    
          g2d.setPaint (new Color (grayFactor, grayFactor, grayFactor));

          // n'effectuer que si le texte tient dans la zone visible
          // et qu'il est compatible avec la décimation

          if (realX-stringWidth/2 > RULE_THICKNESS && realX+stringWidth/2 < width && !decimated) {
            g2d.fill (new FontShape (
              string,
              realX,
              5.5,
              RULE_THICKNESS-4.0,  // taille = épaisseur des règles moins 4
              AnchorLocation.BOTH_AXES_CENTERED,
              g2d));
          }
        }
      }

      for (int y=firstY ; y<=lastY ; y++) {
        if ((y%100)==0 || !isDecimated(y, decimation, POSSIBLE_DECIMATIONS)) {

          double realY =
            (((double)y/100.0+upperLeftPoint.getY())/(-lowerRightPoint.getY()+upperLeftPoint.getY())*
             (height-RULE_THICKNESS)+RULE_THICKNESS)+6.75;

          // The index is negated so the left rule shows y upward.
          String string = getSpecialStringFor(-y);

          double stringWidth = Tools.getStringWidth(string, g2d.getFont(), g2d.getFontRenderContext());

          // rendu de la graduation

          /*
             si on se trouve dans la zone d'effet de gris (en haut ou en bas), déterminer
             la teinte de gris en fonction de la distance au bord, avec un effet fading.
             Hors de ces zones, la graduation reste noire.
          */

          float grayFactor = 0;
          if (realY < RULE_THICKNESS+FADING_EFFECT_LENGTH) {
            grayFactor =
              BACKGROUND_GRAY_FACTOR
              *
              (1.0f-(float)((realY-RULE_THICKNESS)/FADING_EFFECT_LENGTH));
          }
          if (realY > height-FADING_EFFECT_LENGTH) {
            grayFactor =
              BACKGROUND_GRAY_FACTOR
              *
              (float)((realY-height+FADING_EFFECT_LENGTH)/FADING_EFFECT_LENGTH);
          }
          grayFactor = Tools.restrict(grayFactor, 0f, 1f);

          // effectuer le rendu
    
          g2d.setPaint (new Color (grayFactor, grayFactor, grayFactor));

          boolean decimated = isDecimated(y, decimation, POSSIBLE_DECIMATIONS);

          if (!decimated) {
            g2d.draw (new Line2D.Double (
              RULE_THICKNESS-GRADUATION_LENGTH,
              realY,
              RULE_THICKNESS-1.0,
              realY));
          }
          else if ((y%100)==0) {
            g2d.draw (new Line2D.Double (
              RULE_THICKNESS-GRADUATION_LENGTH/3.0,
              realY,
              RULE_THICKNESS-1.0,
              realY));
          }

          // rendu des textes

          /*
             si on se trouve dans la zone d'effet de gris (en haut ou en bas), déterminer
             la teinte de gris en fonction de la distance au bord, avec un effet fading.
             Hors de ces zones, la teinte de la graduation est conservée.
          */

          if (realY-stringWidth/2 < RULE_THICKNESS+FADING_EFFECT_LENGTH) {
            grayFactor =
              BACKGROUND_GRAY_FACTOR
              *
              (1.0f-(float)((realY-stringWidth/2-RULE_THICKNESS)/FADING_EFFECT_LENGTH));
          }
          if (realY+stringWidth/2 > height-FADING_EFFECT_LENGTH) {
            grayFactor =
              BACKGROUND_GRAY_FACTOR
              *
              (float)((realY+stringWidth/2-height+FADING_EFFECT_LENGTH)/FADING_EFFECT_LENGTH);
          }

          grayFactor = Tools.restrict(grayFactor, 0f, 1f);

          // effectuer le rendu
    
          g2d.setPaint (new Color (grayFactor, grayFactor, grayFactor));

          // n'effectuer que si le texte tient dans la zone visible
          // ET qu'il est compatible avec la décimation

          if (realY-stringWidth/2 > RULE_THICKNESS && realY+stringWidth/2 < height && !decimated) {
            // Rotates about the label start so the text reads vertically. The opposite rotate
            // afterwards must use the same pivot, or later drawing is left skewed.
            g2d.rotate (-Math.PI/2.0, 0, realY-stringWidth/2);
            // l'origine de l'ancrage est x=0,y=realY-stringWidth/2 !
            g2d.fill (new FontShape (
              string,
              -stringWidth/2,
              realY-stringWidth/2+5.5,
              RULE_THICKNESS-4.0,  // taille = épaisseur des règles moins 4
              AnchorLocation.BOTH_AXES_CENTERED,
              g2d));
            g2d.rotate (Math.PI/2.0, 0, realY-stringWidth/2);
          }
        }
      }
    }

    this.renderSpecificInfo(paintInfo);

    return (true);
    
    }
    catch (NoninvertibleTransformException e) {
      Common.getLogger().error (e, MainFrame.getMainFrame());
    }
    catch (Exception e) {
      Common.getLogger().error (e, MainFrame.getMainFrame());
    }
    return false;
  }
  
  /**
   * Renders specific info associated with current state of Talren ; in particular, draws text
   * informations like selection name or the names of all paintables currently hovered
   */
  private void  renderSpecificInfo(PaintInfo paintInfo) {
    
    // The caller's font is saved and restored at the end, because italic is set here for the
    // overlay texts.
    Font tempFont = this.g2d.getFont();
    
    this.g2d.setFont(tempFont.deriveFont(Font.ITALIC));
    
    if (this.mousePosition != null) {
        
      // souris : tracé des règles selon la position de la souris
  
      if (ProjectUtils.getProject().isRulesEnabled()) {
        g2d.setPaint (Color.RED);
        
        g2d.draw (new Line2D.Double (this.mousePosition.getX()+0.5, 0.0, this.mousePosition.getX()+0.5, Renderer.RULE_THICKNESS));
        g2d.draw (new Line2D.Double (0.0, this.mousePosition.getY()+0.5, Renderer.RULE_THICKNESS, this.mousePosition.getY()+0.5));
      }
  
      // écrire les coordonnées souris en bas à droite
  
      Point2D realMouseCoordinates =
        Renderer.getRealCoordinates(this.mousePosition, this.affineTransform, this.width, this.height);
      
      String  text = "x="+Tools.formatValue(realMouseCoordinates.getX(), GUIFactory.DECIMAL_FORMATTER_000);
      text += " y="+Tools.formatValue(realMouseCoordinates.getY(), GUIFactory.DECIMAL_FORMATTER_000);
      
      FontShape fontShape = new FontShape (
        text,
        this.width-2.0,
        this.height-5.0,
        10.0,
        AnchorLocation.BOTTOM_RIGHT_CENTERED,
        this.g2d);
      
      // A wide translucent white outline drawn under the black fill keeps the coordinates readable
      // over any content.
      this.g2d.setColor(Tools.getAlphaizedColor(Color.WHITE, 160));
      this.g2d.setStroke(new BasicStroke(3.0f));
      this.g2d.draw(fontShape);
      this.g2d.setPaint(Color.BLACK);
      this.g2d.fill(fontShape);
      
      // rendu des noms des éléments survolés s'il y a lieu
  
      Paintable paintables[];
      
      if (this.currentTool != null) {
        paintables =
          this.currentTool.getSelectablePaintables (
            ToolContextBuilder.builder()
              .setPoint(new ComboPoint(this.mousePosition, realMouseCoordinates))
              .setPreviouslySelectedPaintable(this.selectedPaintable)
              .setPaintInfo(paintInfo)
              .buildForGetSelectablePaintables());
      }
      else {
        paintables = new Paintable[0];
      }
      String  strings[];
  
      if (paintables.length > 0) {
  
        // Slot 0 holds the heading; the names follow, hence length+1. With no hovered item nothing
        // is written.
        strings = new String [paintables.length+1];
        strings[0] = Resource.getLabel ("vous_survolez")+" :";
  
        for (int i=0 ; i<paintables.length ; i++) {
          strings[i+1] = paintables[i].getPaintName();
        }
      }
      else {
        strings = new String[0];
      }
  
      for (int i=0 ; i<strings.length ; i++) {
        // Lines are stacked 15 px apart from y=20 at the right edge.
        this.g2d.fill (new FontShape (strings[i], this.width-2.0, 20.0+15.0*i, 10.0,
             AnchorLocation.TOP_RIGHT_CENTERED,
            this.g2d));
      }
    }
    
    // rendu de la sélection en haut à gauche, en gris foncé
    
    if (this.selectedPaintable != null) {
      
      this.g2d.setPaint (Color.DARK_GRAY);
  
      this.g2d.fill (new FontShape (Resource.getLabel ("selection")+" :", 17.5, 20.0, 10.0,
        AnchorLocation.TOP_LEFT_CENTERED, this.g2d));
  
      this.g2d.fill (new FontShape (this.selectedPaintable.getPaintName(), 17.5, 35.0, 10.0,
          AnchorLocation.TOP_LEFT_CENTERED, g2d));
    }
  
    this.g2d.setFont(tempFont);
  }

  /**
   * Turns a hundredth index into a label: 150 gives "1.5", -5 gives "-0.05" only if the sign is
   * kept. The integer part drops the sign for values between -99 and -1, because minus is applied
   * to toDraw, which is 0 there, so -5 gives "-0.05" as expected.
   */
  private static String getSpecialStringFor (int value) {

    String string;

    boolean minus = value < 0;
    if (minus) value = -value;

    double d = (double)value/100.0;

    // retourner d sous la forme int + double
  
    int toDraw = (int)d;
    double decimals = d - (double)toDraw;
  
    // ajouter le signe - si besoin

    string = (minus ? "-" : "")+toDraw;
  
    if (Tools.areApproximatelyEqual(decimals, 0.0)) {
      return string;
    }
  
    // Tenths are tried before hundredths, so 1.50 comes out as "1.5". The factor 1.01 offsets
    // float drift: 0.3*10 can yield 2.999...
    for (double v=0.1 ; v<0.99 ; v+=0.1) {
      if (Tools.areApproximatelyEqual(decimals,v)) {
        return string+"."+(int)(v*10*1.01);
      }
    }

    for (double v=0.01 ; v<0.999 ; v+=0.01) {
      if (Tools.areApproximatelyEqual(decimals,v)) {
        int temp = (int)(v*100*1.01);
        // Pads single digits, so 7 hundredths read ".07" and not ".7".
        if (temp < 10) return string+".0"+temp;
        else           return string+"."+temp;
      }
    }

    // "#" comes back when no tenth or hundredth matched within the tolerance.
    return "#";
  }
  
  private static boolean isDecimated (int index, int decimation, int [] possibleDecimations) {
  
    int decimationIndex;
    // Empty-bodied loop: it walks down from the largest entry while decimation still fits, leaving
    // decimationIndex just below the chosen step.
    for (decimationIndex=possibleDecimations.length-1 ;
         decimationIndex>=0 && decimation<=possibleDecimations[decimationIndex] ;
         decimationIndex--);
    // Finds the smallest entry of possibleDecimations that is at least decimation, then tests
    // index against it. With decimation 45 the loop stops at 20, so entry 50 is used. If
    // decimation exceeds the last entry, the loop stops at the last index and the index after it
    // is out of bounds.
    return (isDecimated(index, possibleDecimations[decimationIndex+1]));
  }
  
  
  private static boolean isDecimated (int index, int decimation) {
    // Math.abs keeps negative graduation indexes on the same step as positive ones: -50 with step
    // 50 is not decimated.
    return (Math.abs(index)%decimation!=0);
  }
  
  /**
   * Utility relative à 'GUIEngine'
   */
  public static Point2D getRealCoordinates (Point2D componentPoint, AffineTransform affineTransform, int width, int height) {
    try {
  		// point x,y de l'origine de la zone réelle
  		Point2D point = new Point2D.Double (componentPoint.getX()-6.75, componentPoint.getY()-6.75);
  		affineTransform.inverseTransform (point, point);
  		// décalage x = moitié de la largeur
      // décalage y = moitié de la hauteur. Puis retournement y
  		point.setLocation (point.getX()-(double)width/2, -(point.getY()-(double)height/2));
  		return(point);
  		}
			catch (NoninvertibleTransformException e) {}
  	// A non-invertible transform yields the origin (0,0) rather than an error.
  	return (new Point2D.Double());
  }
}
