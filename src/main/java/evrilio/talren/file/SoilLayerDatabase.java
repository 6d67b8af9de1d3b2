/*
 * Keeps one process-wide list of standard soil layers and mirrors it to database2.xml, resolved
 * against the working directory. The single instance is created and loaded during class
 * initialization; each add or remove call then rewrites the whole file through save, and load and
 * save lock on that instance.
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
import evrilio.talren.business.StandardSoilLayer;

public class SoilLayerDatabase {

	private final List2<StandardSoilLayer> soilLayers = new SmartList();

	/**
	 * Declared before DATABASE and the load block so that it is already set when load runs during
	 * static initialization.
	 */
	private static final File DATABASE_FILE = new File("database2.xml");
	private static final SoilLayerDatabase DATABASE = new SoilLayerDatabase();
	static { DATABASE.load(); }

	private SoilLayerDatabase() {
		super();
	}

	public StandardSoilLayer[] getSoilLayers() {
		return soilLayers.toArray(new StandardSoilLayer[soilLayers.size()]);
	}

	public StandardSoilLayer getSoilLayer(int index) {
		return soilLayers.get(index);
	}

	public int getSoilLayerCount() {
		return soilLayers.size();
	}

	/**
	 * The change stays in memory even when the save that follows fails, because save only logs
	 * errors.
	 */
	public void addSoilLayer(StandardSoilLayer soilLayer) {
		soilLayers.add(soilLayer);
		save();
	}

	public void removeSoilLayer(int index) {
		soilLayers.remove(index);
		save();
	}

	public void removeSoilLayer(StandardSoilLayer soilLayer) {
		soilLayers.remove(soilLayer);
		save();
	}

	public void removeSoilLayers() {
		soilLayers.clear();
		save();
	}

	private void load() {
		synchronized (DATABASE) {
			InputStream is = null;
			try {
				// A missing file leaves the list empty. Errors are logged; a layer that fails to
				// import is skipped, so the layers after it are still loaded.
				if (!DATABASE_FILE.exists()) return;
				is = new FileInputStream(DATABASE_FILE);
				SAXBuilder parser = new SAXBuilder();
				// no external entities
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// A parse failure reaches the outer catch before the list is cleared, so the
				// layers already held are kept.
				Document doc = parser.build(is);
				SmartElement element = XMLUtils.convertXMLTree(doc.getRootElement());
				is.close();
				ReferenceContainer container = new DefaultReferenceContainer();
				// Every layer import shares this container, with the name soilPartitionable
				// registered to a null value first.
				container.addReference("soilPartitionable", null);
				soilLayers.clear();
				for(SmartElement soilLayerElement : element.getChildren2("soilLayer"))
					try { soilLayers.add(XMLUtils.importFromXML(StandardSoilLayer.class, soilLayerElement, container)); } catch (Exception ex) { Common.getLogger().error(ex); }
			} catch (Throwable t) {
				// Catching Throwable stops a load failure from escaping the static block and
				// failing class initialization.
				Common.getLogger().error(t);
			} finally {
				try { if (is != null) is.close(); } catch (IOException e) {}
			}
		}
	}

	/**
	 * Writes every layer as a soilLayer element in list order, deleting and rewriting an existing
	 * file or creating a missing one; failures are logged as warnings with only the throwable's
	 * text.
	 */
	private void save() {
		synchronized (DATABASE) {
			try {
				SmartElement element = new DefaultSmartElement("database");
				for (StandardSoilLayer layer : soilLayers) element.addContent2(layer, "soilLayer");
				if (!DATABASE_FILE.exists()) DATABASE_FILE.createNewFile();
				else DATABASE_FILE.delete();
				final XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat().setIndent("    "));
				final FileOutputStream os = new FileOutputStream(DATABASE_FILE);
				try { outputter.output(Root.plant(element), os); } finally { os.close(); }
			} catch (Throwable t) {
				Common.getLogger().warn(t.toString());
			}
		}
	}

	public static SoilLayerDatabase getDatabase() {
		return DATABASE;
	}
}
