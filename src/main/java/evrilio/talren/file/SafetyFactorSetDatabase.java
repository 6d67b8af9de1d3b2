/*
 * Keeps one process-wide, ordered list of safety factor sets and mirrors it to an XML file whose
 * name depends on the configured language. Class initialization first picks the file, then creates
 * the single instance and loads it; each add or remove call then rewrites the whole file through
 * save. Loading reads each entry's type attribute to choose which SafetyFactorSet implementation
 * to build, and load and save lock on the single instance.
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
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.StandardSafetyFactorSet;

public class SafetyFactorSetDatabase {

	private final List2<SafetyFactorSet> safetyFactorSets = new SmartList();

	/**
	 * Not final because the static block below assigns it; that block must stay above DATABASE and
	 * the load block, since static initializers run in textual order.
	 */
	private static File DATABASE_FILE;
	static {
		// French uses database1_fr.xml and, when it is missing, tries to rename database1.xml to
		// it; renameTo returns false instead of throwing, including when database1.xml is absent,
		// so that case only logs a warning.
		if (Config.getConfig().getLanguage() == Language.FRENCH) {
			DATABASE_FILE = new File("database1_fr.xml");
			try {
				if (!DATABASE_FILE.exists()) {
					File file = new File("database1.xml");
					if (file.renameTo(DATABASE_FILE)) {
						Common.getLogger().info("The database file for safety factor sets was successfully renamed");
					} else {
						Common.getLogger().warn("Error when renaming the database file for safety factor sets");
					}
				}
			} catch (Exception e) {
				Common.getLogger().warn("Error when renaming the database file for safety factor sets");
			}
		} else {
			DATABASE_FILE = new File("database1_en.xml");
		}
	}
	private static final SafetyFactorSetDatabase DATABASE = new SafetyFactorSetDatabase();

	static { DATABASE.load(); }

	private SafetyFactorSetDatabase() {
		super();
	}

	public SafetyFactorSet[] getSafetyFactorSets() {
		return safetyFactorSets.toArray(new SafetyFactorSet[safetyFactorSets.size()]);
	}

	public SafetyFactorSet getSafetyFactorSet(int index) {
		return safetyFactorSets.get(index);
	}

	public int getSafetyFactorSetCount() {
		return safetyFactorSets.size();
	}

	public void addSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
		safetyFactorSets.add(safetyFactorSet);
		save();
	}

	/**
	 * Inserts at the given position instead of appending, then saves.
	 */
	public void addSafetyFactorSet(SafetyFactorSet safetyFactorSet, int index) {
		safetyFactorSets.add(index, safetyFactorSet);
		save();
	}

	public void removeSafetyFactorSet(int index) {
		safetyFactorSets.remove(index);
		save();
	}

	public void removeSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
		safetyFactorSets.remove(safetyFactorSet);
		save();
	}

	public void removeSafetyFactorSets() {
		safetyFactorSets.clear();
		save();
	}

	private void load() {
		synchronized (DATABASE) {
			InputStream is = null;
			try {
				if (!DATABASE_FILE.exists()) return;
				is = new FileInputStream(DATABASE_FILE);
				SAXBuilder parser = new SAXBuilder();
				// no external entities
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document doc = parser.build(is);
				SmartElement element = XMLUtils.convertXMLTree(doc.getRootElement());
				is.close();
				ReferenceContainer container = new DefaultReferenceContainer();
				container.addReference("safetyable", null);
				safetyFactorSets.clear();
				// Both element spellings are read, safetyFactorsSet entries first and then
				// safetyFactorSet entries, while save writes only safetyFactorSet. The first save
				// therefore renames old entries and can reorder a file that mixes both.
				List2<SmartElement> safetyFactorSetsElement = new SmartList();
				safetyFactorSetsElement.addAll((Sequence) element.getChildren2("safetyFactorsSet"));
				safetyFactorSetsElement.addAll((Sequence) element.getChildren2("safetyFactorSet"));
				for (SmartElement safetyFactorSetElement : safetyFactorSetsElement) {
					String type;
					// Without a type attribute an entry is imported as a StandardSafetyFactorSet,
					// whose simple class name is the key passed to the importer.
					if (safetyFactorSetElement.attributeExists2("type")) type = safetyFactorSetElement.getAttributeValue2("type");
					else type = StandardSafetyFactorSet.class.getSimpleName();
					SafetyFactorSet safetyFactorSet;
					try {
						// An exception skips only this entry; a null result means the type was not
						// recognized and is logged as a warning below.
						safetyFactorSet = AutomaticXMLImporter.instance(SafetyFactorSet.class).importFromXML(type, safetyFactorSetElement, container);
					} catch (Exception e) {
						Common.getLogger().error(e);
						continue;
					}
					if (safetyFactorSet != null) safetyFactorSets.add(safetyFactorSet);
					else Common.getLogger().warn("Unknown type of safety factor set found (" + type + ")");
				}
			} catch (Throwable t) {
				Common.getLogger().error(t);
			} finally {
				try { if (is != null) is.close(); } catch (IOException e) {}
			}
		}
	}

	/**
	 * Writes every set as a safetyFactorSet element in list order, replacing the file; failures
	 * are logged as warnings and not rethrown.
	 */
	private void save() {
		synchronized (DATABASE) {
			try {
				SmartElement element = new DefaultSmartElement("database");
				for (SafetyFactorSet safetyFactorSet : safetyFactorSets) element.addContent2(safetyFactorSet, "safetyFactorSet");
				if (!DATABASE_FILE.exists()) DATABASE_FILE.createNewFile();
				else DATABASE_FILE.delete();
				final XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat().setIndent("    "));
				FileOutputStream os = new FileOutputStream(DATABASE_FILE);
				try {
					outputter.output(Root.plant(element), os);
				} finally {
					os.close();
				}
			} catch (Throwable t) {
				Common.getLogger().warn(t.toString());
			}
		}
	}

	public static SafetyFactorSetDatabase getDatabase() {
		return DATABASE;
	}
}
