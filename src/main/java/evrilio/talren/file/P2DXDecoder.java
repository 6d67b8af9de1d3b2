/*
 * Builds a project from an exported model folder. The constructor reads the model XML produced by
 * an external converter and turns loaded points and lines into loads and struts. It writes the
 * remaining points and lines to an external mesher, and that output becomes the project's points
 * and segments. After polygonization, a second converted material file supplies soil layers, which
 * are attached to polygons by matching borehole outlines, and one stage enabling every load and
 * reinforcement is added. Everything runs inside the constructor in this fixed order, because
 * later steps query the points and polygons created by earlier ones.
 */
package evrilio.talren.file;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import javax.swing.JOptionPane;

import org.jdom.input.SAXBuilder;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.result.UnavailableResultContainerException;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.mesh.DefaultEdge;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.soilaction.DistributedLoadUtils;
import evrilio.talren.business.soilaction.LinearLoadUtils;
import evrilio.talren.business.soilaction.RealDistributedLoad;
import evrilio.talren.business.soilaction.RealLinearLoad;
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.business.soilaction.SingleLoad;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.business.soilaction.StrutUtils;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Decoder whose whole import happens in the constructor; callers then read the result through
 * getProject and getOpeningMessages.
 */
public class P2DXDecoder
{
	/**
	 * Created first in the constructor and filled by every later step; it is final, so each
	 * decoder instance yields exactly one project.
	 */
	private final Project project;
	/**
	 * Messages shown after opening; the constructor adds one confirmation only when the import
	 * reaches its end without an exception.
	 */
	private final List2<MainFrame.OpeningMessage> openingMessages = new SmartList();

	public P2DXDecoder(File f) throws DecoderException
	{
		// Swaps the trailing ".p2dx" for ".t5p", so "site.p2dx" gives "site.t5p"; a name shorter
		// than five characters makes substring throw.
		File fTalren = new File(f.getAbsolutePath().substring(0, f.getAbsolutePath().length() - ".p2dx".length()) + ".t5p");
		try
		{
			project = new StandardProject(fTalren);
		}
		catch (UnavailableResultContainerException ex)
		{
			throw new DecoderException(ex);
		}
		FileInputStream in = null;
		try
		{
			// Derives the sibling data folder: "site.p2dx" gives "site.p2dxdat" in the same
			// parent; a name without a dot makes substring(0, -1) throw.
			String filename = f.getName();
			int pointIndex = filename.lastIndexOf('.');
			filename = filename.substring(0, pointIndex);
			File f2 = new File(f.getParent() + File.separator + filename.concat(".p2dxdat"));
			
			// The model file is copied into the temp directory under a fixed name, so the
			// converter works on a copy and never on the user's folder.
			File fRdo = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + "project.plxml");
			Tools.copyFile(new File(f2.getAbsolutePath() + File.separator + "data.plxml"), fRdo);
			// waitFor blocks until the converter finishes so its XML output exists before it is
			// read; an interrupt is swallowed and reading goes ahead anyway.
			Process p = new ProcessBuilder("cbin_ae", "/chs=xml", fRdo.getAbsolutePath()).start();
			try { p.waitFor(); } catch (InterruptedException ex) { }
			// Drops the last five characters ("plxml") and appends "xml", so ".../project.plxml"
			// becomes ".../project.xml", the file the converter is expected to write.
			fRdo = new File(fRdo.getAbsolutePath().substring(0, fRdo.getAbsolutePath().length() - 5) + "xml");
			in = new FileInputStream(fRdo);
			SAXBuilder sb = new SAXBuilder();
			// These three features stop the parser from resolving external general or parameter
			// entities and from loading an external DTD.
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SmartElement root = XMLUtils.convertXMLTree(sb.build(in).getRootElement());
			// The stream is closed and nulled right away, so the finally block only closes it when
			// parsing failed before this point.
			in.close();
			in = null;

			project.setBusinessNumber(root.getAttributeValue2("name"));
			project.setCalculationTitle(root.getChild2("title").getText());
			// Username and version are joined on two lines; if either child is missing the
			// exception is ignored and the comments stay unset.
			try { project.setUserComments(root.getChild2("username").getText() + "\n" + root.getChild2("version").getText()); }
			catch (Exception ex) { }
			SmartElement eltModel = root.getChild2("model");
			SmartElement eltGeometrie = eltModel.getChild2("geometry");
			// Only points with no load or anchor become mesh nodes; the lines loop below can only
			// join these nodes into edges.
			List2<evrilio.talren.business.mesh.Node> nodes = new SmartList();
			List2<evrilio.talren.business.mesh.Edge> edges = new SmartList();
			for(SmartElement eltPoint : eltGeometrie.getChild2("points").getChildren2("point"))
			{
				// A point carrying a point load becomes a linear load at its coordinates instead
				// of a mesh node, so it is left out of the geometry.
				if (eltPoint.childExists2("userfeatures") && eltPoint.getChild2("userfeatures").childExists2("pointload"))
				{
					SmartElement eltPL = eltPoint.getChild2("userfeatures").getChild2("pointload");
					RealLinearLoad rll = new RealLinearLoad(project, LinearLoadUtils.generateNextLinearLoadName(project));
					rll.setPoint(
                                            Tools.truncateValue(GraphicalPanel.smartParseDouble(eltPoint.getChild2("x").getText()), 
                                                                GUIFactory.DECIMAL_FORMATTER_000),
                                            Tools.truncateValue(GraphicalPanel.smartParseDouble(eltPoint.getChild2("y").getText()), 
                                                                GUIFactory.DECIMAL_FORMATTER_000));
					rll.setPointXEntered(true);
					rll.setPointYEntered(true);
					// The magnitude comes from f, while fx and fy only set the direction through
					// calculateAngleForLoad.
					rll.setQ(GraphicalPanel.smartParseDouble(eltPL.getChild2("f").getText()));
					rll.setAngle(calculateAngleForLoad(GraphicalPanel.smartParseDouble(eltPL.getChild2("fx").getText()), GraphicalPanel.smartParseDouble(eltPL.getChild2("fy").getText())));
					rll.setM(GraphicalPanel.smartParseDouble(eltPL.getChild2("m").getText()));

					project.addConcreteLoad(rll);
				}
				else if (eltPoint.childExists2("userfeatures") && eltPoint.getChild2("userfeatures").childExists2("fixedendanchor"))
				{
					SmartElement eltSnc = eltPoint.getChild2("userfeatures").getChild2("fixedendanchor");
					// A point with a fixed-end anchor becomes a strut; it is likewise kept out of
					// the mesh nodes.
					RealStrut rs = new RealStrut(project, StrutUtils.generateNextStrutName(project));
					rs.setPoint(
                                            Tools.truncateValue(GraphicalPanel.smartParseDouble(eltPoint.getChild2("x").getText()), 
                                                                GUIFactory.DECIMAL_FORMATTER_000),
                                            Tools.truncateValue(GraphicalPanel.smartParseDouble(eltPoint.getChild2("y").getText()), 
                                                                GUIFactory.DECIMAL_FORMATTER_000));
					rs.setPointXEntered(true);
					rs.setPointYEntered(true);
					// The strut points against its direction vector: direction (1, 0) gives 180
					// from calculateAngleForLoad, plus 180 gives 360. No reduction into 0..360 is
					// done here.
					rs.setAngle(180d + calculateAngleForLoad(GraphicalPanel.smartParseDouble(eltSnc.getChild2("direction_x").getText()), GraphicalPanel.smartParseDouble(eltSnc.getChild2("direction_y").getText())));

					project.addConcreteReinforcement(rs);
				}
				else
				{
					double x = Tools.truncateValue(GraphicalPanel.smartParseDouble(eltPoint.getChild2("x").getText()), 
                                                                       GUIFactory.DECIMAL_FORMATTER_000);
					double y = Tools.truncateValue(GraphicalPanel.smartParseDouble(eltPoint.getChild2("y").getText()), 
                                                                       GUIFactory.DECIMAL_FORMATTER_000);
					// Keeps the XML id on the node because lines refer to their end points by id.
					nodes.add(new PlaxisNode(x, y, eltPoint.getAttributeValue2("id")));
				}
			}

			lineBoucle:
			for(SmartElement eltLigne : eltGeometrie.getChild2("lines").getChildren2("line"))
			{
				// A line carrying a line load becomes a distributed load and never a mesh edge;
				// every path through this branch ends in continue.
				if (eltLigne.childExists2("userfeatures") && eltLigne.getChild2("userfeatures").childExists2("lineload"))
				{
					SmartElement eltLL = eltLigne.getChild2("userfeatures").getChild2("lineload");
					Point2D pt1 = null;
					// Searches every child of points, including loaded points, so a line load may
					// start or end on a point that is not a mesh node. The loop stops at the first
					// id match.
					for(SmartElement eltPoint : eltGeometrie.getChild2("points").getChildren2())
					{
						if (eltPoint.getAttributeValue2("id").equals(eltLigne.getChild2("first").getText()))
							pt1 = new Point2D.Double(
                                                            Tools.truncateValue(GraphicalPanel.smartParseDouble(eltPoint.getChild2("x").getText()), 
                                                                                GUIFactory.DECIMAL_FORMATTER_000),
                                                            Tools.truncateValue(GraphicalPanel.smartParseDouble(eltPoint.getChild2("y").getText()), 
                                                                                GUIFactory.DECIMAL_FORMATTER_000));
						if (pt1 != null) break;
					}
					// A line whose end id matches no point is silently skipped.
					if (pt1 == null) continue;
					Point2D pt2 = null;
					for(SmartElement eltPoint : eltGeometrie.getChild2("points").getChildren2())
					{
						if (eltPoint.getAttributeValue2("id").equals(eltLigne.getChild2("second").getText()))
							pt2 = new Point2D.Double(
                                                            Tools.truncateValue(GraphicalPanel.smartParseDouble(eltPoint.getChild2("x").getText()), 
                                                                                GUIFactory.DECIMAL_FORMATTER_000),
                                                            Tools.truncateValue(GraphicalPanel.smartParseDouble(eltPoint.getChild2("y").getText()), 
                                                                                GUIFactory.DECIMAL_FORMATTER_000));
						if (pt2 != null) break;
					}
					if (pt2 == null) continue;

					// Distribution 0 means one direction and value over the whole line; 1 reads
					// separate end values; any other code skips the line through the continue in
					// the switch.
					int type = Integer.parseInt(eltLL.getChild2("distribution").getChild2("integervalue").getText());
					double a1 = calculateAngleForLoad(GraphicalPanel.smartParseDouble(eltLL.getChild2("qx_start").getText()), GraphicalPanel.smartParseDouble(eltLL.getChild2("qy_start").getText()));
					double a2;
					switch (type)
					{
						case 0 :
							a2 = a1;
							break;
						case 1 :
							a2 = calculateAngleForLoad(GraphicalPanel.smartParseDouble(eltLL.getChild2("qx_end").getText()), GraphicalPanel.smartParseDouble(eltLL.getChild2("qy_end").getText()));
							break;
						default :
							continue;
					}
					// Accepter une tolerance sur l'angle ...
					if (!Tools.areApproximatelyEqual(a1, a2, 0.00001)) continue;
					{
						RealDistributedLoad rdl = new RealDistributedLoad(project, DistributedLoadUtils.generateNextDistributedLoadName(project));
						rdl.setPoint2(pt1);
						rdl.setPoint2XEntered(true);
						rdl.setPoint2YEntered(true);
						rdl.setPoint1(pt2);
						rdl.setPoint1XEntered(true);
						rdl.setPoint1YEntered(true);
						double q1 = GraphicalPanel.smartParseDouble(eltLL.getChild2("q_start").getText());
						double q2;
						switch (type)
						{
							case 0 :
								q2 = q1;
								break;
							default :
								q2 = GraphicalPanel.smartParseDouble(eltLL.getChild2("q_end").getText());
								break;
						}
						rdl.setQ2(q1);
						rdl.setQ1(q2);
						rdl.setAngle(a1);

						// a1 equals 90 only for qx = 0 with qy < 0; any other direction switches
						// the project default to YIELD_DESIGN, once, as the second test avoids
						// resetting it.
						if (a1 != 90 && project.getDefaultCalculationMethod() != CalculationMethod.YIELD_DESIGN)
							project.setDefaultCalculationMethod(CalculationMethod.YIELD_DESIGN);

						project.addConcreteLoad(rdl);
					}
					continue;
				}

				// Sans objet contenu => enregistrement dans les ligne du maillage
				String n1 = eltLigne.getChild2("first").getText();
				evrilio.talren.business.mesh.Node no1 = null;
				for(evrilio.talren.business.mesh.Node no : nodes)
				{
					if (no instanceof PlaxisNode && ((PlaxisNode) no).getId().equals(n1))
						no1 = no;
					if (no1 != null) break;
				}
				String n2 = eltLigne.getChild2("second").getText();
				evrilio.talren.business.mesh.Node no2 = null;
				for(evrilio.talren.business.mesh.Node no : nodes)
				{
					if (no instanceof PlaxisNode && ((PlaxisNode) no).getId().equals(n2))
						no2 = no;
					if (no2 != null) break;
				}
				// A line that touches a load or anchor point, or an unknown id, finds no node; it
				// is logged and left out of the mesh.
				if (no1 == null || no2 == null)
				{
					Common.getLogger().warn("Objet line orphelin trouv\u00e9");
					continue;
				}
				edges.add(new DefaultEdge(no1, no2));
			}

			final Random random = new Random();
			// A random serial names the temp files, so the mesher's outputs, which reuse that
			// prefix, can be found again by name.
			long tempSerial = random.nextLong();

			// Appel de mesher
			File fPoly = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + tempSerial + ".poly");
			// Any stale file under the same name is removed first so the mesher reads only what is
			// written below.
			if (fPoly.exists()) fPoly.delete();
			BufferedWriter bw = new BufferedWriter(new FileWriter(fPoly));
			// Header: node count, 2 dimensions and two zero fields; each node line follows as a
			// 1-based index with x and y.
			bw.write(nodes.size() + " " + 2 + " " + 0 + " " + 0);
			bw.newLine();
			for(int i = 0; i < nodes.size(); i++)
			{
				bw.write((i + 1) + " " + nodes.get(i).getX() + " " + nodes.get(i).getY());
				bw.newLine();
			}
			// Edge section header with the edge count; each edge gives its 1-based index and the
			// 1-based positions of its two nodes in nodes.
			bw.write(edges.size() + " " + 0);
			bw.newLine();

			for(int i = 0; i < edges.size(); i++)
			{
				// indexOf2 finds each node because edges only hold nodes taken from this list, so
				// neither written index is 0.
				bw.write((i + 1) + " " + (nodes.indexOf2(edges.get(i).getNode1()) + 1)
				                       + " " + (nodes.indexOf2(edges.get(i).getNode2()) + 1));
				bw.newLine();
			}
			// The final 0 closes the file with an empty section after the edges.
			bw.write("0");
			bw.newLine();
			bw.close();
			bw = null;

			// The mesher reads the .poly file and writes "<serial>.1.node" and "<serial>.1.poly"
			// beside it. If it writes nothing, no points or segments are added and the x range
			// falls back to 0..10.
			p = new ProcessBuilder("mesher.exe", "-p", fPoly.getAbsolutePath()).start();
			try { p.waitFor(); } catch (InterruptedException ex) { }
			p = null;
			fPoly.delete();
			fPoly = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + tempSerial + ".1.node");

			if (fPoly.exists())
			{
				BufferedReader br = new BufferedReader(new FileReader(fPoly));
				String s = br.readLine().trim();
				// The node count is the text before the first space of the header; each following
				// line holds the index, then x and y.
				int nbNodes = Integer.parseInt(s.substring(0, s.indexOf(" ")));
				for (int i = 0; i < nbNodes; i++)
				{
					s = br.readLine().trim();
					String[] infos = s.split("\\s+");
					// Points are added in file order, which is what lets segment endpoints below
					// be read back as project.getPoint(index - 1).
					Point pt = new StandardPoint(project, PointUtils.getNextValidNumber(0, project), Double.parseDouble(infos[1]), Double.parseDouble(infos[2]));
					project.addPoint(pt);
				}
				br.close();
				br = null;
				fPoly.delete();
				fPoly = null;

				fPoly = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + tempSerial + ".1.poly");
				if (fPoly.exists())
				{
					br = new BufferedReader(new FileReader(fPoly));
					// Ignore la premiere ligne
					s = br.readLine().trim();
					s = br.readLine().trim();
					int nbPoly = Integer.parseInt(s.substring(0, s.indexOf(" ")));
					for (int i = 0; i < nbPoly; i++)
					{
						s = br.readLine().trim();
						String[] infos = s.split("\\s+");
						// Mesher indices are 1-based, so endpoint 1 is project.getPoint(0); this
						// holds only while the project's points are exactly those just added, in
						// the same order.
						Segment sg = new StandardSegment(project, SegmentUtils.getNextValidNumber(0, project), project.getPoint(Integer.parseInt(infos[1]) - 1), project.getPoint(Integer.parseInt(infos[2]) - 1));
						project.addSegment(sg);
					}
					br.close();
					br = null;
					fPoly.delete();
					fPoly = null;	
				}
			}

			// With no points, the range starts as 0..10; otherwise both bounds start at the first
			// point's x and widen over the rest.
			double xMin = project.getPointCount() > 0 ? project.getPoint(0).getX() : 0;
			double xMax = project.getPointCount() > 0 ? project.getPoint(0).getX() : 10;
			for(int i = 1; i < project.getPointCount(); i++)
			{
				if (project.getPoint(i).getX() < xMin)
					xMin = project.getPoint(i).getX();
				if (project.getPoint(i).getX() > xMax)
					xMax = project.getPoint(i).getX();
			}
			// A zero-width range is widened: all points at x = 3 give xMin 3 and xMax 13.
			if (xMin == xMax)
				xMax += 10;
			project.setXMin(xMin);
			project.setXMax(xMax);
			// Polygons must exist before the soil assignment below, which relies on
			// identifyPolygon and getPolygons.
			project.runPolygonization(true);

			project.runPolygonization();

			// Material data goes through the same copy-and-convert step. The file read afterwards
			// is this same path, so the /tt run must leave its text output there.
			fRdo = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + "material.plxmat");
			Tools.copyFile(new File(f2.getAbsolutePath() + File.separator + "data.plxmat"), fRdo);
			p = new ProcessBuilder("cbin_ae", "/tt", fRdo.getAbsolutePath()).start();
			try { p.waitFor(); } catch (InterruptedException ex) { Common.getLogger().error(ex, MainFrame.getMainFrame()); }

			HashMap<String, SoilLayer> hmSoilLayers = new HashMap();
			{
				File fMat = fRdo;
				BufferedReader brMat = new BufferedReader(new FileReader(fMat));
				// convertToXML names each list by its name plus its type letter, which is why the
				// lists below are looked up as PROLAYSI, PROLAYSR, SOILNAMT and so on.
				root = convertToXML(brMat);
				brMat.close();
				// The size attribute of PROLAYSI gives the layer count n that sizes every
				// per-layer lookup below.
				int nbSoilLayers = ((Integer) root.getChild2("PROLAYSI").getAttributeValue2(XMLExportablePrototype.INTEGER, "size")).intValue();
				for(int i = 0; i < nbSoilLayers; i++)
				{
					SoilLayer pSL = new StandardSoilLayer(project, root.getChild2("SOILNAMT").getChildren2().get(i).getText());
					// PROLAYSR holds one block of n values per property, and the value of layer i
					// in block k sits at k*n + i. With n = 3, the volumic weight of layer 1 is
					// entry 28.
					pSL.setVolumicWeight(Tools.truncateValue(GraphicalPanel.smartParseDouble(root.getChild2("PROLAYSR").getChildren2().get(9 * nbSoilLayers + i).getText()), 
                                                                                             GUIFactory.DECIMAL_FORMATTER_000));
					pSL.setCohesion(Tools.truncateValue(GraphicalPanel.smartParseDouble(root.getChild2("PROLAYSR").getChildren2().get(3 * nbSoilLayers + i).getText()), 
                                                                                        GUIFactory.DECIMAL_FORMATTER_000));
					pSL.setCohesionVariation(Tools.truncateValue(GraphicalPanel.smartParseDouble(root.getChild2("PROLAYSR").getChildren2().get(6 * nbSoilLayers + i).getText()), 
                                                                                                 GUIFactory.DECIMAL_FORMATTER_000));
					// The stored value is taken as a sine: asin(0.5) is 30 degrees once converted
					// from radians.
					pSL.setFrictionAngle(Tools.truncateValue(Math.asin(GraphicalPanel.smartParseDouble(root.getChild2("PROLAYSR").getChildren2().get(2 * nbSoilLayers + i).getText())) * 180d / Math.PI, 
                                                                                         PropertyPanel.ANGLE_DECIMAL_FORMATTER));
					int bgr = Integer.parseInt(root.getChild2("COLOURSI").getChildren2().get(i).getText());
					int b, g, r;
					// The integer packs blue, green and red in base 256, high to low: 660510 =
					// 10*65536 + 20*256 + 30 gives b = 10, g = 20, r = 30.
					b = bgr / (256 * 256);
					g = (bgr - 256 * 256 * b) / 256;
					r = bgr - 256 * 256 * b - 256 * g;
					pSL.setColor(new Color(r, g, b));
					project.addSoilLayer(pSL);

					// Layers are keyed by their material id so that the soil model, which refers
					// to materials by id, can find them.
					hmSoilLayers.put(root.getChild2("SOILXIDT").getChildren2().get(i).getText(), pSL);
				}
			}

			if (eltGeometrie.childExists2("soils") && eltModel.childExists2("soilmodel") && eltModel.getChild2("soilmodel").childExists2("layers"))
			{
				for(SmartElement eltPolygone : eltGeometrie.getChild2("soils").getChildren2("boreholepolygon"))
				{
					// Helper point coordinates are relative to the borehole origin, so each is
					// shifted by (x, y) before matching a project point.
					double ptOriginX = GraphicalPanel.smartParseDouble(eltPolygone.getChild2("x").getText());
					double ptOriginY = GraphicalPanel.smartParseDouble(eltPolygone.getChild2("y").getText());
					List2<Point> listeAutresPoints = new SmartList();
System.out.println("aaa");
					for(SmartElement eltPoint : eltPolygone.getChild2("points").getChildren2("helperpoint"))
					{
						Point pt = identifyPoint(project, ptOriginX + GraphicalPanel.smartParseDouble(eltPoint.getChild2("x").getText()), ptOriginY + GraphicalPanel.smartParseDouble(eltPoint.getChild2("y").getText()));
System.out.println("point " + pt);
						if (pt != null)
							listeAutresPoints.add(pt);
						else
							Common.getLogger().warn("Point non identifi\u00e9");
					}
					// A closed outline repeats its first point at the end; that copy is removed,
					// with the test using identity (==), before the polygon lookup.
					if (!listeAutresPoints.isEmpty() && listeAutresPoints.getFirst() == listeAutresPoints.getLast())
						listeAutresPoints.remove(listeAutresPoints.size() - 1);
					// First tries an exact polygon match on the point list, then the wrapping
					// polygon found by point names.
					Polygon poly = project.identifyPolygon(listeAutresPoints.cloneList());
					if (poly == null)
					{
						List2<String> listeAutresPointsNom = new SmartList();
						for(int i = 0; i < listeAutresPoints.size(); i++)
							listeAutresPointsNom.add(listeAutresPoints.get(i).getName());
						poly = PRJDecoder.getWrappingPolygon(listeAutresPointsNom, project);
					}

					boolean identifie = false;
					if (poly != null)
					{
						identifie = true;
						String layerId = eltPolygone.getChild2("parentlayer").getText();
						boolean trouve = false;
						for(SmartElement eltLayer : eltModel.getChild2("soilmodel").getChild2("layers").getChildren2("soillayer"))
						{
							// Finds the soil layer element whose id is the borehole's parent
							// layer, then follows userfeatures/soil/material to the material id.
							// Any missing step skips that element.
							if (!eltLayer.getAttributeValue2("id").equals(layerId)) continue;
							if (!eltLayer.childExists2("userfeatures")) continue;
							if (!eltLayer.getChild2("userfeatures").childExists2("soil")) continue;
							if (!eltLayer.getChild2("userfeatures").getChild2("soil").childExists2("material")) continue;
							String matId = eltLayer.getChild2("userfeatures").getChild2("soil").getChild2("material").getText();
							// A material id not among the loaded layers makes HashMap.get return
							// null, which is passed on as the polygon's layer.
							project.setAffectedSoilLayerForPolygon(poly, hmSoilLayers.get(matId));
							trouve = true;
							break;
						}
						if (!trouve)
							Common.getLogger().warn("Pas de couche de sol trouv\u00e9e pour le polygone");
					}
					if (!identifie && !listeAutresPoints.isEmpty())
					{
						// Recherche autre technique :
						Path2D.Double pp2d = new Path2D.Double();
						// Fallback: every still unassigned project polygon that overlaps the
						// helper outline gets this layer. It is skipped if the outline has no
						// points.
						pp2d.moveTo(listeAutresPoints.getFirst().getX(), listeAutresPoints.getFirst().getY());
						for(int i = 1; i < listeAutresPoints.size(); i++)
							pp2d.lineTo(listeAutresPoints.get(i).getX(), listeAutresPoints.get(i).getY());
						pp2d.closePath();
						Area aPoly = new Area(pp2d);

						String layerId = eltPolygone.getChild2("parentlayer").getText();
						for(Polygon pPoly : project.getPolygons())
						{
							if (project.getAffectedSoilLayerForPolygon(pPoly) != null) continue;
							// identifie turns true as soon as any unassigned polygon exists,
							// whether or not it overlaps, so the warning below then stays silent.
							identifie = true;
							// Intersects a copy, because intersect changes the Area in place and
							// aPoly is reused for every polygon.
							Area copie = new Area(aPoly);
							copie.intersect(pPoly.getPolygonArea());
							if (copie.isEmpty()) continue;

							boolean trouve = false;
							for(SmartElement eltLayer : eltModel.getChild2("soilmodel").getChild2("layers").getChildren2("soillayer"))
							{
								if (!eltLayer.getAttributeValue2("id").equals(layerId)) continue;
								if (!eltLayer.childExists2("userfeatures")) continue;
								if (!eltLayer.getChild2("userfeatures").childExists2("soil")) continue;
								if (!eltLayer.getChild2("userfeatures").getChild2("soil").childExists2("material")) continue;
								String matId = eltLayer.getChild2("userfeatures").getChild2("soil").getChild2("material").getText();
								project.setAffectedSoilLayerForPolygon(pPoly, hmSoilLayers.get(matId));
								trouve = true;
								break;
							}
							if (!trouve)
								Common.getLogger().warn("Pas de couche de sol trouv\u00e9e pour le polygone");
						}
						
					}
					if (!identifie)
					{
						Common.getLogger().warn("Polygone non identifi\u00e9");
					}
				}
			}

			// One stage is created with interstitial pressures from the mesh; every compiled
			// reinforcement and load is enabled in it, and each polygon's soil layer is copied in.
			Stage pStage = new StandardStage(project, Resource.getLabel("phase"));
			pStage.setHydraulicConditionType(HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
			project.addStage(pStage);
			for(SingleReinforcement sr : project.getCompiledReinforcements())
				pStage.setReinforcementEnabled(sr.getSignature(), true);
			for(SingleLoad sl : project.getCompiledLoads())
				pStage.setLoadEnabled(sl.getSignature(), true);
			for(Polygon polygon : project.getPolygons())
				pStage.setAffectedSoilLayerForPolygon(polygon, project.getAffectedSoilLayerForPolygon(polygon));

			openingMessages.add(new MainFrame.OpeningMessage(Resource.getLabel("confirmation_importer_project_plaxis_2010"),
			                                                 Resource.getLabel("import_plaxis_ae"),
			                                                 JOptionPane.INFORMATION_MESSAGE));
		}
		catch (IOException ex)
		{
			// A DecoderException caught here is rethrown unchanged; any other I/O error becomes a
			// DecoderException that carries only its message.
			if (ex instanceof DecoderException)
				throw (DecoderException) ex;
			else
				throw new DecoderException(ex.getMessage());
		}
		catch (org.jdom.JDOMException ex)
		{
			// A JDOM parse error is logged against the main frame and not rethrown, so the decoder
			// is still built, with whatever the project held by then.
			Common.getLogger().error(ex, MainFrame.getMainFrame());
		}
		finally
		{
			try { if (in != null) in.close(); } catch (IOException ex) { }
		}
	}


	public Project getProject()
	{
		return project;
	}

	public MainFrame.OpeningMessage[] getOpeningMessages()
	{
		// Copies the list into a new array, so callers can change the array without touching the
		// stored messages.
		return (MainFrame.OpeningMessage[]) openingMessages.toArray(new MainFrame.OpeningMessage[openingMessages.size()]);
	}

	/**
	 * Converts a force vector to degrees as atan(qy/qx), adding 180 when qx >= 0. For example, (0,
	 * -10) gives -90 + 180 = 90, (0, 10) gives 270, (5, 0) gives 180, and (0, 0) gives NaN.
	 */
	private static double calculateAngleForLoad(double qx, double qy)
	{
		double theta;
		theta = Math.atan(qy / qx) * 180d / Math.PI;
		if (qx >= 0) theta += 180d;
		// For (-5, 0), atan(-0.0) gives -0.0; the comparison counts -0.0 as equal to 0 and stores
		// a plain 0.
		if (theta == -0) theta = 0;
		return theta;
	}

	/**
	 * Reads the converted material text as blocks of name line, type letter line, size line, that
	 * many value lines, a separator and a blank line. Reading stops at end of file or at an empty
	 * name line.
	 */
	public static SmartElement convertToXML(BufferedReader br) throws IOException
	{
		br.readLine();	// Ignore la ligne de commentaires
		br.readLine();	// Ignore le nombre de listes

		SmartElement eltPlxmat = new DefaultSmartElement("plxmat");
		String field = null;
		while ((field = br.readLine()) != null && !field.isEmpty())
		{
			// Nom liste
			String nom = field;

			// Lecture type liste
			field = br.readLine();
			SmartElement eltListe;
			try
			{
				// A name plus type that is not a legal XML element name is retried with a leading
				// underscore.
				eltListe = new DefaultSmartElement(nom + field);
			}
			catch (org.jdom.IllegalNameException ex)
			{
				eltListe = new DefaultSmartElement("_" + nom + field);
			}
			eltPlxmat.addContent2(eltListe);

			if (field.equals("I"))
				eltListe.setAttribute2("type", "integer");
			else if (field.equals("R"))
				eltListe.setAttribute2("type", "real");
			else if (field.equals("T"))
				eltListe.setAttribute2("type", "text");
			else if (field.equals("B"))
				eltListe.setAttribute2("type", "byte");
			else
				eltListe.setAttribute2("type", "unknown");

			// Lecture taille liste
			field = br.readLine();
			// The last six characters of the size line are dropped and the rest trimmed before
			// parsing the count; a shorter line makes substring throw.
			int nbElement = Integer.parseInt(field.substring(0, field.length() - 6).trim());
			eltListe.setAttribute2("size", Integer.valueOf(nbElement));

			// Lecture elements
			for(int i = 0; i < nbElement; i++)
			{
				field = br.readLine();
				// Each value is kept as the text of its own child element, so callers reach entry
				// i through getChildren2().get(i).
				SmartElement eltElt = new DefaultSmartElement("value");
				eltListe.addContent2(eltElt);
				eltElt.addContent2(field);
			}

			br.readLine();	// Ignore la ligne des ************
			br.readLine();	// Ignore la ligne vide
		}

		return eltPlxmat;
	}

	/**
	 * Returns the first project point whose equals accepts a Point2D with these coordinates, or
	 * null when none does.
	 */
	private static Point identifyPoint(Project p, double x, double y)
	{
		for(Point pt : p.getPoints())
		{
			if (pt.equals(new Point2D.Double(x, y)))
				return pt;
		}
		return null;
	}
}
