/*
 * Builds a new project beside the given file (same path with the last four characters replaced by
 * ".t5p") and fills it entirely inside the constructor from the companion "<name>.p2dat" folder.
 * Each "data.geo0.*" file there is copied to the temporary directory and passed to the external
 * cbin command. The first resulting XML supplies the x range, points, point and line loads,
 * segments and fixed-end struts, all tied to a new initial stage at index 0. Polygonization then
 * runs, the material file goes to MeshDecoder.doMat, and a text form of data.plxmat supplies layer
 * colours, names and the ID tables that map each cluster to a soil layer. Line endpoints and
 * cluster contours are resolved through getPointByName, so points must be added before lines and
 * clusters.
 */
package evrilio.talren.file;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;

import javax.swing.JOptionPane;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.result.UnavailableResultContainerException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.soilaction.DistributedLoadUtils;
import evrilio.talren.business.soilaction.LinearLoadUtils;
import evrilio.talren.business.soilaction.RealDistributedLoad;
import evrilio.talren.business.soilaction.RealLinearLoad;
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.business.soilaction.StrutUtils;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;

/**
 * This class acts as the Plaxis 2D project decoder.
 */
public class P2DDecoder {
	/**
	 * Created once in the constructor; every decoded element is added to it, and getProject
	 * returns it.
	 */
	private final Project project ;
	/**
	 * Material IDs read after the GUIDS__ marker, in file order; position k matches position k of
	 * namesIDList.
	 */
	private final List2<String> materialIDList = new SmartList();
	/**
	 * Material names read after the NAMES__ marker; getMaterialIndice turns the number after "_"
	 * into a soil layer index.
	 */
	private final List2<String> namesIDList = new SmartList();
	/**
	 * Gets one confirmation message only when a geometry XML was found and fully decoded.
	 */
	private final List2<MainFrame.OpeningMessage> openingMessages = new SmartList();

	/**
	 * Create a new decoder reading the given Plaxis 2D project file.
	 * @param file the file to decode.
	 * @throws DecoderException if something wrong occurs.
	 */
	public P2DDecoder(File file) throws DecoderException {
		// Example: "C:\w\wall.abc" becomes "C:\w\wall.t5p"; the project is created before any
		// input is read.
		final File projectFile = new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().length()-4) + ".t5p");
		FileInputStream fileInputStream = null;
		try {
			this.project = new StandardProject(projectFile);
		} catch (UnavailableResultContainerException exception) {
			throw new DecoderException(exception);
		}
		try {
			// 1 - decode 2dat files
			final String fileName = file.getName();
			final int pos = fileName.lastIndexOf('.');
			final String projectFileName = fileName.substring(0, pos);
			// Example: "wall.abc" in folder D gives the data folder "D\wall.p2dat".
			final File defaultDirectory = new File(file.getParent()+File.separator+projectFileName.concat(".p2dat"));	
			final String[] plXml = MeshDecoder.getFileNamesInFolder(defaultDirectory, "plxml");
			final List2<File> stages_xmlFiles = new SmartList();
			for(String dataGeoXmlFileName:plXml) {
				// Only entries whose name starts with "data.geo0." are converted.
				if(dataGeoXmlFileName.matches("data\\.geo0\\..*")) {
					final File copy = new File(AbstractResultManager.TMP_DIRECTORY_PATH+File.separator+dataGeoXmlFileName);
					Tools.copyFile(new File(defaultDirectory.getAbsolutePath().concat(File.separator.concat(dataGeoXmlFileName))), copy);
					// The command is started on the temporary copy, and the decoder blocks until
					// it exits; an interrupt is only logged and decoding goes on.
					Process process =  new ProcessBuilder("cbin", "/chs=xml", copy.getAbsolutePath()).start();
					try {
						process.waitFor();
					} catch (InterruptedException ex) {
						Common.getLogger().error(ex, MainFrame.getMainFrame());
					}
					// Expects the converted output beside the copy: the last five characters are
					// swapped for "xml", so "data.geo0.plxml" becomes "data.geo0.xml".
					stages_xmlFiles.add(new File(copy.getAbsolutePath().substring(0, copy.getAbsolutePath().length()-5).concat("xml")));
				} 
			}
			// decode phases			
			if(!stages_xmlFiles.isEmpty()) {
				// Only the first converted file is parsed, even if several geo0 files matched.
				fileInputStream = new FileInputStream(stages_xmlFiles.getFirst());
				final SAXBuilder builder = new SAXBuilder();
				// These two features stop the parser from resolving external general and parameter
				// entities in the XML.
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				final SmartElement dataElement = XMLUtils.convertXMLTree(builder.build(fileInputStream).getRootElement());
				fileInputStream.close();
				//ajout de la phase initiale
				final Stage stage=new StandardStage(project,Resource.getLabel("phase"));
				project.addStage(stage,0);
				stage.setName(Resource.getLabel("phase_initiale"));
				// descendre de niveau 
				final SmartElement world = dataElement.getChild2("world");
				final SmartElement min = world.getChild2("min");
				final SmartElement max = world.getChild2("max");
				final double xmin = GraphicalPanel.smartParseDouble(min.getChild2("x").getValue());
				final double xmax = GraphicalPanel.smartParseDouble(max.getChild2("x").getValue());
				project.setXMin(xmin);
				project.setXMax(xmax);
				// allez chercher et rediger les points
				final SmartElement points = dataElement.getChild2("points");
				final Sequence<SmartElement> childrenPoints = points.getChildren2("point");
				// Loop index j becomes the point name, so a point's name is its zero-based
				// position among all <point> children, including skipped ones.
				for (int j = 0; j < childrenPoints.size(); j++) {
					final SmartElement aPoint = childrenPoints.get(j);
					// Points without userfeatures are neither added nor checked for loads.
					if(aPoint.childExists2("userfeatures")) {
						final SmartElement userfeatures = aPoint.getChild2("userfeatures");
						final double x = GraphicalPanel.smartParseDouble(aPoint.getChild2("x").getValue());
						final double y = GraphicalPanel.smartParseDouble(aPoint.getChild2("y").getValue());
						if(userfeatures.childExists2("geometricpoint")) {
							project.addPoint(new StandardPoint(project, Integer.toString(j ), Tools.truncateValue(x, GUIFactory.DECIMAL_FORMATTER_000), Tools.truncateValue(y, GUIFactory.DECIMAL_FORMATTER_000)));
						}
						// recupperer la ligne de charge 
						if(userfeatures.childExists2("lineloada")) {
							final SmartElement lineloadPoint = aPoint.getChild2("userfeatures").getChild2("lineloada");
							final SmartElement startValue = lineloadPoint.getChild2("startvalue");
							final SmartElement endvalue = lineloadPoint.getChild2("endvalue");
							final double xValue = GraphicalPanel.smartParseDouble(startValue.getChild2("x").getValue());
							final double yValue = GraphicalPanel.smartParseDouble(startValue.getChild2("y").getValue());
							final double moment = GraphicalPanel.smartParseDouble(endvalue.getChild2("x").getValue());
							// define the load 
							final RealLinearLoad linearLoad= new RealLinearLoad(project,LinearLoadUtils.generateNextLinearLoadName(project));
							// set Point
							linearLoad.setPoint(x,y);
							linearLoad.setPointXEntered(true);
							linearLoad.setPointYEntered(true);
							// set angle and q
							linearLoad.setQ(calculateQForLoad(xValue,yValue));
							linearLoad.setAngle(calculateAngleForLoad(-xValue,-yValue));
							// set moment
							linearLoad.setM(moment);
							project.addConcreteLoad(linearLoad);
							// to activate on first phase or not 
							if(aPoint.childExists2("stagedgeometryconfiguration") && aPoint.getChild2("stagedgeometryconfiguration").childExists2("lineloada")) {
								stage.setLoadEnabled(linearLoad, true);
							} else 	stage.setLoadEnabled(linearLoad, false);
						}
					}
				}
				// lien entre points
				final SmartElement lines = dataElement.getChild2("lines");
				final Sequence<SmartElement> childrenLines = lines.getChildren2();
				for(int j=0; j<childrenLines.size(); j++) {
					final SmartElement aLine = childrenLines.get(j);
					final SmartElement userfeatures = aLine.getChild2("userfeatures");
					if(userfeatures!=null) {
						// decode line:
						if(userfeatures.childExists2("geometricline")) {
							final String first = aLine.getChild2("first").getValue();
							final String second = aLine.getChild2("second").getValue();
							// Lines whose two ends name the same point are skipped, along with
							// their loads.
							if(!first.equals(second)) {
								final Point firstPoint = getPointByName(first);
								final Point secondPoint = getPointByName(second);
								// Both ends must be geometric points added above; otherwise
								// neither the segment nor its distributed load is created.
								if(firstPoint!=null && secondPoint!=null) {
									// Segments are named j+1, their one-based position among the
									// line children.
									project.addSegment(new StandardSegment(project,Integer.toString(j+1), firstPoint, secondPoint));
									// decode distribute load
									if(userfeatures.childExists2("lineloada")) {
										final SmartElement lineloada = userfeatures.getChild2("lineloada");
										final RealDistributedLoad distributedLoad= new RealDistributedLoad(project,DistributedLoadUtils.generateNextDistributedLoadName(project));
										// get first point 
										final SmartElement startvalue = lineloada.getChild2("startvalue");
										double x1 = GraphicalPanel.smartParseDouble(startvalue.getChild2("x").getValue());
										double y1 = GraphicalPanel.smartParseDouble(startvalue.getChild2("y").getValue());
										// the second point
										final SmartElement endvalue = lineloada.getChild2("endvalue");
										double x2 = GraphicalPanel.smartParseDouble(endvalue.getChild2("x").getValue());
										double y2 = GraphicalPanel.smartParseDouble(endvalue.getChild2("y").getValue());
										// rounded values 
										x1=round(x1,2,BigDecimal.ROUND_HALF_UP);
										x2=round(x2,2,BigDecimal.ROUND_HALF_UP);
										y1=round(y1,2,BigDecimal.ROUND_HALF_UP);
										y2=round(y2,2,BigDecimal.ROUND_HALF_UP);
										
										// set the values 
										distributedLoad.setPoint2(firstPoint.getPoint2D());
										distributedLoad.setPoint2XEntered(true);
										distributedLoad.setPoint2YEntered(true);
										// here on plaxis we have the first point on talren we have the secnd one
										distributedLoad.setPoint1(secondPoint.getPoint2D());
										distributedLoad.setPoint1XEntered(true);
										distributedLoad.setPoint1YEntered(true);
										// set Q
										distributedLoad.setQ2(calculateQForLoad(x1,y1));
										distributedLoad.setQ1(calculateQForLoad(x2,y2));
										// set angle
										final double angle2 = calculateAngleForLoad(-x1,-y1);
										final double  angle1 = calculateAngleForLoad(-x2,-y2);
										// create Load if data correct
										if(Double.compare(angle1,angle2)==0) {
											distributedLoad.setAngle(angle1);
											// Any angle other than exactly 90 switches the
											// project's default method to YIELD_DESIGN.
											if(distributedLoad.getAngle()!=90) {
												project.setDefaultCalculationMethod(CalculationMethod.YIELD_DESIGN);
											}
											project.addConcreteLoad(distributedLoad);
										}
									}
								}
							}
						}
						// decode fixed end Anchor (strut)
						if(userfeatures.childExists2("fixedendanchor")) {
							final SmartElement fixedendanchor = userfeatures.getChild2("fixedendanchor");
							// The strut angle is taken as stored, unlike load angles, which are
							// derived from vectors.
							final double angle = GraphicalPanel.smartParseDouble(fixedendanchor.getChild2("angle").getValue());
							final String first = aLine.getChild2("first").getValue();
							final Point firstPoint = getPointByName(first);
							// define Strut
							final RealStrut strut = new RealStrut(project,StrutUtils.generateNextStrutName(project));
							// set Point
							strut.setPoint(firstPoint.getPoint2D());
							strut.setPointXEntered(true);
							strut.setPointYEntered(true);
							strut.setAngle(angle);
							project.addConcreteReinforcement(strut);
							// to activate on first phase  
							if(aLine.childExists2("stagedgeometryconfiguration") && aLine.getChild2("stagedgeometryconfiguration").childExists2("fixedendanchor")) {
								stage.setReinforcementEnabled(strut.getSignature(), true);
							} else 	stage.setReinforcementEnabled(strut.getSignature(), false);
						}
					}
				}
				// Both polygonization calls must finish before the cluster loop, which matches
				// cluster contours against the project's polygons.
				project.runPolygonization(true);
				project.runPolygonization();
				// decode materials
				final String plxmatFileName = MeshDecoder.getFileNameInFolder(defaultDirectory, "plxmat");
				File f = new File(defaultDirectory.getAbsolutePath().concat(File.separator).concat(plxmatFileName));
				if(f.exists()) {MeshDecoder.doMat(f, project);}
				// 2 - decode mat file
				final File copy = new File(AbstractResultManager.TMP_DIRECTORY_PATH+File.separator+"data.plxmat");
				Tools.copyFile(new File(defaultDirectory.getAbsolutePath().concat(File.separator.concat("data.plxmat"))), copy);
				// The reader below opens the same copy path, so the sections are read from what
				// this command leaves there.
				Process process =  new ProcessBuilder("cbin", "/tt", copy.getAbsolutePath()).start();
				try {process.waitFor();} catch (InterruptedException ex) {Common.getLogger().error(ex, MainFrame.getMainFrame());}
				BufferedReader bufferedReader = new BufferedReader(new FileReader(copy));
				final Sequence<SoilLayer> soilLayers = project.getSoilLayers();
				// color
				String line;
				// A marker is a line equal to "DBASEID" followed by a line "I". The second line is
				// consumed even when it does not match, and the loop also ends at end of file.
				while ((line = bufferedReader.readLine()) != null) {if (line.equals("DBASEID")&& (bufferedReader.readLine().equals("I"))) break;}
				// One line is skipped after the marker; then the j-th line is the colour of the
				// j-th soil layer.
				bufferedReader.readLine(); //pour arrive au couleurs
				for(int j = 0; j < soilLayers.size(); j++) { 
					line  = bufferedReader.readLine();
					// Color(int) reads bits 16-23 as red, 8-15 as green and 0-7 as blue, so
					// 16711680 gives (255, 0, 0).
					final int rgb = GraphicalPanel.smartParseInteger(line);
					soilLayers.get(j).setColor(new Color(rgb));}
				// name 
				while ((line = bufferedReader.readLine()) != null) {if (line.equals("SOILNAM")&& (bufferedReader.readLine().equals("T"))) break;}
				bufferedReader.readLine();//pour arrive au Nom
				for(int j = 0; j < project.getSoilLayerCount(); j++) { 
					line  = bufferedReader.readLine();
					soilLayers.get(j).setName(line);
				}
				// id globaux  	
				while ((line = bufferedReader.readLine()) != null) {if (line.equals("GUIDS__")&& (bufferedReader.readLine().equals("T"))) break;}
				// The first whitespace-separated token on the line after the marker is the number
				// of ID lines that follow.
				line  = bufferedReader.readLine(); //pour recuperer le nombre de id globaux 
				String[] splittedLine = line.trim().split("\\s+");
				int nb = GraphicalPanel.smartParseInteger(splittedLine[0]);
				for(int j = 0; j < nb; j++) {materialIDList.add(bufferedReader.readLine());}
				// names for materials 
				while ((line = bufferedReader.readLine()) != null) {if (line.equals("NAMES__")&& (bufferedReader.readLine().equals("T"))) break;}
				line  = bufferedReader.readLine(); //pour recuperer le nombre de noms
				splittedLine = line.trim().split("\\s+");
				nb = GraphicalPanel.smartParseInteger(splittedLine[0]);
				for(int j = 0; j < nb; j++) {
					line  = bufferedReader.readLine();
					namesIDList.add(line);
				}
				// decode polygons and materials  
				final SmartElement clusters =dataElement.getChild2("clusters");
				final List2<SmartElement> childrenClusters=new SmartList(clusters.getChildren2());
				// The first cluster child is left out and never matched to a polygon.
				childrenClusters.remove(0);
				for(final SmartElement aCluster: childrenClusters ) {
					// get cluster contour
					final SmartElement edges = aCluster.getChild2("edges");
					final SmartElement clusteredgelist = edges.getChild2("clusteredgelist");
					final SmartElement pointindices = clusteredgelist.getChild2("pointindices");
					final String pointIndices = pointindices.getValue();
					final List2<Point> contour = new SmartList();
					List2<String> pointIndicesList = new SmartList();
					final String[] splittedpointIndices = pointIndices.trim().split("\\s+");
					for(String s : splittedpointIndices) pointIndicesList.add(s);
					// Removes back-and-forth detours from the contour before the points are looked
					// up.
					pointIndicesList=removeCirclePoints(pointIndicesList);
					// The last index is not added to the contour.
					for(int j=0; j<pointIndicesList.size()-1; j++) {
						contour.add(getPointByName(pointIndicesList.get(j)));
					}
					// A cluster whose contour matches no polygon gets no material and no stage
					// state.
					Polygon polygon = project.identifyPolygon(contour.cloneList());
					if(polygon!=null) {
						final SmartElement clusterproperty = aCluster.getChild2("clusterproperty");
						final SmartElement staged = clusterproperty.getChild2("staged");
						final SmartElement materialid = clusterproperty.getChild2("materialid");
						// get the material affected to the polygon
						project.setAffectedSoilLayerForPolygon(polygon,project.getSoilLayer(getMaterialIndice(materialid.getValue(),materialIDList, namesIDList)));
						// check if polygon active on first stage or not 
						stage.setPolygonEnabled(polygon,Boolean.parseBoolean(staged.getValue()));
						// get the material affected to the polygon on this stage
						stage.setAffectedSoilLayerForPolygon(polygon,project.getSoilLayer((getMaterialIndice(materialid.getValue(),materialIDList, namesIDList))));
					}
				}
				openingMessages.add(new MainFrame.OpeningMessage(Resource.getLabel("confirmation_importer_project_plaxis_2010"), Resource.getLabel("import_plaxis_2010"), JOptionPane.INFORMATION_MESSAGE));
			}	
		} catch (IOException e) {
			// DecoderException is caught here as an IOException and rethrown unchanged; other I/O
			// errors are wrapped with their message only.
			if (e instanceof DecoderException) {
				throw (DecoderException) e;
			} else {
				throw new DecoderException(e.getMessage());
			}
		} catch (JDOMException ex) {Common.getLogger().error(ex, MainFrame.getMainFrame());
		} finally {try {if (fileInputStream != null) {fileInputStream.close();}} catch (IOException e) {}}
	}
	public Project getProject() {
		return this.project;
	}
	public MainFrame.OpeningMessage[] getOpeningMessages() {
		return this.openingMessages.toArray(new MainFrame.OpeningMessage[this.openingMessages.size()]);
	}
	/**
	 * Linear search that returns the first point with an equal name, or null when there is none.
	 */
	private Point getPointByName(final String pointName) {
		for (final Point p : this.project.getPoints()) 
			if (p.getName().equals(pointName)) 
				return p;
		return null;
	}
	/** @param materialID the string ID of the material to look up
	 * @param materialsID the list of material IDs read after the tag <GUIDS__>
	 * @param namesIDList the list of material names read after the tag <NAMES__>
	 * @return indice in plxmat Table of material */ 
	private int getMaterialIndice(final String materialID,final List2<String> materialsID, final List2<String> namesIDList) {final int materialIndice =materialsID.indexOf(materialID);
	// The name at the same position as the ID is used; its part after the first "_" is a one-based
	// number, so "X_3" gives soil layer index 2.
	final	String typeName=namesIDList.get(materialIndice);
	final	String[] splittedString = typeName.split("_");
	int indice = GraphicalPanel.smartParseInteger(splittedString[1]);
	return indice-1;
	}
	/**Calculate angle value for surcharge and linear Load 
	 * @param xValue, yValue indices read on each tag Startvalue and Endvalue
	 * @return value of angle in Degree  */ 
	private double calculateAngleForLoad(final double xValue,final double yValue) {      
		double alpha;
		// A vector with zero x gives 90 when y is positive and -90 otherwise, including the zero
		// vector.
		if(xValue==0) {return yValue>0 ? 90 : -90;}
		final double tangentAlpha = yValue/xValue; 
		alpha =Math.atan(tangentAlpha);
		// Moves atan's result, which lies in (-90, 90) degrees, into the vector's own quadrant:
		// (-1, -1) gives 225, (-1, 1) gives 135, (1, -1) gives -45, and (-1, 0) gives 180.
		if(tangentAlpha>0) {
			if(yValue<0) alpha = alpha +Math.PI;
		} else { 
			if(xValue<0) alpha = alpha +Math.PI;
		}
		return Math.toDegrees(alpha);
	}
	/**Calculate module Q for surcharge and linear Load 
	 * @param xValue, yValue indices read on each tag Startvalue and Endvalue
	 * @return value of Q  */ 
	private double calculateQForLoad(final double xValue, final double yValue) {
		// Euclidean length of the vector, so (3, 4) gives 5.
		return Math.sqrt(yValue*yValue+xValue*xValue);
	}
	/**
	 * Collapses each out-and-back run A, B, A to A, and repeats until a pass removes nothing.
	 * Example: [1, 2, 3, 2, 4, 1] becomes [1, 2, 4, 1], which the next pass leaves unchanged.
	 */
	private List2<String> removeCirclePoints(final List2<String> pointIndicesList) {
		boolean finish = true;
		final List2<String> newList =new SmartList();
		for(int i =0; i<pointIndicesList.size(); i++) {
			newList.add(pointIndicesList.get(i));
			if(i<pointIndicesList.size()-2) {
				if(pointIndicesList.get(i).equals(pointIndicesList.get(i+2))){
					// Together with the loop's increment, this skips both entries after the kept
					// one.
					i =i+2;
					finish =false;
				}
			}
		}
		if(!finish) {
			return removeCirclePoints(newList);
		} else return newList;
	}
	private static double round(double unrounded, int precision, int roundingMode) {
		// new BigDecimal(double) keeps the exact binary value, and setScale rounds that value with
		// the given mode.
		BigDecimal bd = new BigDecimal(unrounded);
		BigDecimal rounded = bd.setScale(precision, roundingMode);
		return rounded.doubleValue();
	}
}
