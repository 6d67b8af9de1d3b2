/*
 * Keeps one process-wide catalogue of anchors, nails, strips and struts in four lists and mirrors
 * it to the XML file database3.xml, resolved against the working directory. The single instance is
 * created and loaded from the file during class initialization and is reached through getDatabase.
 * Every add or remove call changes one list and then rewrites the whole file through save, while
 * the getters only read the lists. load and save lock on the single instance, and the file holds
 * the four kinds in the order anchors, nails, strips, struts.
 */
package evrilio.talren.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.business.soilaction.RealReinforcement;
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.business.soilaction.RealStrut;

public class ReinforcementDatabase {

	private final List2<RealAnchor> anchors = new SmartList();
	private final List2<RealNail> nails = new SmartList();
	private final List2<RealStrip> strips = new SmartList();
	private final List2<RealStrut> struts = new SmartList();

	/**
	 * Static initializers run in textual order, so this file and the instance below must be set
	 * before the static block calls load, which reads DATABASE_FILE and locks on DATABASE.
	 */
	private static final File DATABASE_FILE = new File("database3.xml");
	private static final ReinforcementDatabase DATABASE = new ReinforcementDatabase();
	static { DATABASE.load(); }

	/**
	 * Private so the instance from getDatabase is the only one; the lists stay empty until load
	 * fills them.
	 */
	private ReinforcementDatabase() {
		super();
	}

	/**
	 * Concatenates the four lists in the fixed order anchors, nails, strips, struts; for example 2
	 * anchors, 1 nail, no strips and 3 struts give an array of 6 with the nail at index 2 and the
	 * struts at 3 to 5.
	 */
	public RealReinforcement[] getReinforcements() {
		List2<RealReinforcement> reinforcements = new SmartList<RealReinforcement>();
		reinforcements.addAll(anchors);
		reinforcements.addAll(nails);
		reinforcements.addAll(strips);
		reinforcements.addAll(struts);
		return reinforcements.toArray(new RealReinforcement[reinforcements.size()]);
	}

	public RealAnchor[] getAnchors() {
		return anchors.toArray(new RealAnchor[anchors.size()]);
	}

	public RealAnchor getAnchor(int index) {
		return anchors.get(index);
	}

	public int getAnchorCount() {
		return anchors.size();
	}

	/**
	 * The in-memory change stays even if the save that follows fails, because save only logs its
	 * errors.
	 */
	public void addAnchor(RealAnchor anchor) {
		anchors.add(anchor);
		save();
	}

	public void removeAnchor(int index) {
		anchors.remove(index);
		save();
	}

	public void removeAnchor(RealAnchor anchor) {
		anchors.remove(anchor);
		save();
	}

	public void removeAnchors() {
		anchors.clear();
		save();
	}

	/**
	 * The nail, strip and strut methods follow the anchor pattern on their own lists: getters
	 * read, and every add or remove ends with a full save.
	 */
	public RealNail[] getNails() {
		return nails.toArray(new RealNail[nails.size()]);
	}

	public RealNail getNail(int index) {
		return nails.get(index);
	}

	public int getNailCount() {
		return nails.size();
	}

	public void addNail(RealNail nail) {
		nails.add(nail);
		save();
	}

	public void removeNail(int index) {
		nails.remove(index);
		save();
	}

	public void removeNail(RealNail nail) {
		nails.remove(nail);
		save();
	}

	public void removeNails() {
		nails.clear();
		save();
	}

	public RealStrip[] getStrips() {
		return strips.toArray(new RealStrip[strips.size()]);
	}

	public RealStrip getStrip(int index) {
		return strips.get(index);
	}

	public int getStripCount() {
		return strips.size();
	}

	public void addStrip(RealStrip strip) {
		strips.add(strip);
		save();
	}

	public void removeStrip(int index) {
		strips.remove(index);
		save();
	}

	public void removeStrip(RealStrip strip) {
		strips.remove(strip);
		save();
	}

	public void removeStrips() {
		strips.clear();
		save();
	}

	public RealStrut[] getStruts() {
		return struts.toArray(new RealStrut[struts.size()]);
	}

	public RealStrut getStrut(int index) {
		return struts.get(index);
	}

	public int getStrutCount() {
		return struts.size();
	}

	public void addStrut(RealStrut strut) {
		struts.add(strut);
		save();
	}

	public void removeStrut(int index) {
		struts.remove(index);
		save();
	}

	public void removeStrut(RealStrut strut) {
		struts.remove(strut);
		save();
	}

	public void removeStruts() {
		struts.clear();
		save();
	}

	/**
	 * A missing file leaves all lists empty. Any parse or import error is logged; an entry that
	 * cannot be imported is skipped.
	 */
	private void load() {
		// Runs from the static block, once DATABASE is assigned; this is the same lock that save
		// takes.
		synchronized (DATABASE) {
			InputStream is = null;
			try {
				if (!DATABASE_FILE.exists()) return;
				is = new FileInputStream(DATABASE_FILE);
				SAXBuilder parser = new SAXBuilder();
				// no external entities
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// If parsing throws, the outer catch logs it before any list is cleared, so the
				// lists keep what they already held.
				Document doc = parser.build(is);
				SmartElement element = XMLUtils.convertXMLTree(doc.getRootElement());
				is.close();
				ReferenceContainer container = new DefaultReferenceContainer();
				// One container is shared by all four import loops, with the name reinforceable
				// registered to a null value before any entry is imported.
				container.addReference("reinforceable", null);
				// Each list is cleared just before it is refilled, so a later load replaces
				// entries instead of appending to them. An entry that fails to import is logged and
				// skipped, so the entries after it are still loaded and kept by the next save.
				anchors.clear();
				for (SmartElement e : element.getChildren2("anchor"))
					try { anchors.add(XMLUtils.importFromXML(RealAnchor.class, e, container)); } catch (Exception ex) { Common.getLogger().error(ex); }
				nails.clear();
				for (SmartElement e : element.getChildren2("nail"))
					try { nails.add(XMLUtils.importFromXML(RealNail.class, e, container)); } catch (Exception ex) { Common.getLogger().error(ex); }
				strips.clear();
				for (SmartElement e : element.getChildren2("strip"))
					try { strips.add(XMLUtils.importFromXML(RealStrip.class, e, container)); } catch (Exception ex) { Common.getLogger().error(ex); }
				struts.clear();
				for (SmartElement e : element.getChildren2("strut"))
					try { struts.add(XMLUtils.importFromXML(RealStrut.class, e, container)); } catch (Exception ex) { Common.getLogger().error(ex); }
			} catch (Throwable t) {
				// Catching Throwable keeps a failed load from escaping the static block, which
				// would otherwise make the class fail to initialize.
				Common.getLogger().error(t);
			} finally {
				try { if (is != null) is.close(); } catch (IOException e) {}
			}
		}
	}

	/**
	 * Rebuilds a database element from all four lists in list order, then replaces the file: an
	 * existing file is deleted and written again, a missing one is created first. Any failure is
	 * logged as a warning with only the throwable's text and is not rethrown.
	 */
	private void save() {
		synchronized (DATABASE) {
			try {
				SmartElement element = new DefaultSmartElement("database");
				for (RealAnchor anchor : anchors) element.addContent2(anchor, "anchor");
				for (RealNail nail : nails) element.addContent2(nail, "nail");
				for (RealStrip strip : strips) element.addContent2(strip, "strip");
				for (RealStrut strut : struts) element.addContent2(strut, "strut");
				if (!DATABASE_FILE.exists()) DATABASE_FILE.createNewFile();
				else DATABASE_FILE.delete();
				final XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat().setIndent("    "));
				// The output stream is closed once the content has been written.
				FileOutputStream os = new FileOutputStream(DATABASE_FILE);
				try { outputter.output(Root.plant(element), os); } finally { os.close(); }
			} catch (Throwable t) {
				Common.getLogger().warn(t.toString());
			}
		}
	}

	/**
	 * Returns the instance loaded during class initialization; the first call triggers that load.
	 */
	public static ReinforcementDatabase getDatabase() {
		return DATABASE;
	}
}
