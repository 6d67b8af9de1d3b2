/*
 * Holds the application's user settings in a single instance that is created and filled from the
 * XML file talren.conf when the class loads. Each setter stores its value and then calls save,
 * which rewrites the whole file from every current field. load and save both lock on the single
 * instance, and both log failures instead of throwing. A missing file therefore leaves the
 * constructor's defaults in use.
 */
package evrilio.talren.file;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import evrilio.common.Common;
import evrilio.common.DllLink;
import evrilio.common.List2;
import evrilio.common.NonBlockingBoundedQueue;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.KutchScale;
import evrilio.talren.business.ScaleChoiceType;
import evrilio.talren.business.ScaleParameterable;

public class Config implements ScaleParameterable {
	
	private Language language = Language.FRENCH;
	private boolean automaticLicense = true;
	private DllLink.LicenseType defaultLicenseType = DllLink.LicenseType.PROFESSIONAL_LICENSE_WITH_LDK;
	private boolean mainFrameMaximized = true;
	/**
	 * Final, so loading and setMainFrameBounds change this rectangle's values in place through
	 * setBounds.
	 */
	private final Rectangle mainFrameBounds;
	/**
	 * save marks the element at the last position as the top entry.
	 */
	private final NonBlockingBoundedQueue<File> recentProjectFiles;
	private String userEmailAddress, lastDirectoryUsed;
	private boolean forceAFifth, showScrollBars;
	private ScaleChoiceType defaultScaleChoiceType;
	private Sequence<KutchScale> defaultSelectedKutchScales;
	private double defaultManualScale;
	private boolean defaultLtChoice;
	
	/**
	 * A relative path, so the file is resolved against the process's working directory.
	 */
	private static final File CONFIG_FILE;
	private static final Config CONFIG;

	public static final KutchScale[] DEFAULT_DEFAULT_SELECTED_KUTCH_SCALES = new KutchScale[] {
			KutchScale._20, KutchScale._25, KutchScale._50, KutchScale._75, KutchScale._100, KutchScale._125,
			KutchScale._200, KutchScale._250, KutchScale._300, KutchScale._400, KutchScale._500, KutchScale._1000,
			KutchScale._1250, KutchScale._1500, KutchScale._2000, KutchScale._2500, KutchScale._5000 };
	
	static {
		CONFIG_FILE = new File("talren.conf");
		// CONFIG must be assigned before load runs, because load synchronizes on it, and
		// synchronizing on null throws NullPointerException.
		CONFIG = new Config();
		CONFIG.load();
	}
	
	private Config() {
		/* The single instance is built while the class loads, so a
		 * headless environment must fall back to an empty screen size
		 * instead of failing. */
		Dimension screenSize;
		try { screenSize = Toolkit.getDefaultToolkit().getScreenSize(); }
		catch(HeadlessException e) {
			screenSize = new Dimension();
			Common.getLogger().warn("A headlessException was thrown in Config");
		}
		// The default bounds cover the whole screen starting at the origin; in a headless
		// environment they form an empty rectangle.
		mainFrameBounds = new Rectangle(new Point(), screenSize);
		
		recentProjectFiles = new NonBlockingBoundedQueue(30);
		userEmailAddress = "";
		lastDirectoryUsed = null;
		forceAFifth = false;
		showScrollBars = false;
		defaultScaleChoiceType = ScaleChoiceType.OPTIMIZED_SCALE;
		defaultSelectedKutchScales = new SmartList(DEFAULT_DEFAULT_SELECTED_KUTCH_SCALES);
		defaultManualScale = KutchScale._100.getScale();
		defaultLtChoice = false;
	}
	
	public Language getLanguage() { return language; }
	
	/**
	 * Every setter follows the same pattern of assigning and then saving, so each call costs a
	 * full rewrite of the file.
	 */
	public void setLanguage(Language language) { 
		this.language = language;
		save();
	}
	
	public boolean isAutomaticLicense() { return automaticLicense; }
	
	public void setAutomaticLicense(boolean automaticLicense) {
		this.automaticLicense = automaticLicense;
		save();
	}
	
	public DllLink.LicenseType getDefaultLicenseType() { return defaultLicenseType; }
	
	public void setDefaultLicenseType(DllLink.LicenseType defaultLicenseType) {
		this.defaultLicenseType = defaultLicenseType;
		save();
	}
	
	public boolean isMainFrameMaximized() { return mainFrameMaximized; }
	
	public void setMainFrameMaximized(boolean mainFrameMaximized) {
		this.mainFrameMaximized = mainFrameMaximized;
		save();
	}
	
	/**
	 * A new Rectangle is returned so that callers cannot alter the stored bounds.
	 */
	public Rectangle getMainFrameBounds() { return new Rectangle(mainFrameBounds); }
	
	public void setMainFrameBounds(Rectangle mainFrameBounds) {
		// setBounds copies the values into the final rectangle; the caller's rectangle itself is
		// not kept.
		this.mainFrameBounds.setBounds(mainFrameBounds);
		save();
	}
	
	public File getRecentProjectFile(int i) { return recentProjectFiles.get(i); }
	
	public int getRecentProjectFileCount() { return recentProjectFiles.size(); }
	
	/**
	 * Removing an existing entry first keeps the same file from appearing twice.
	 */
	public void addRecentProjectFile(File recentProjectFile) {
		if(recentProjectFiles.contains(recentProjectFile)) recentProjectFiles.remove(recentProjectFile);
		recentProjectFiles.add(recentProjectFile);
		save();
	}
	
	public String getUserEmailAddress() { return userEmailAddress; }
	
	public void setUserEmailAddress(String userEmailAddress) {
		this.userEmailAddress = userEmailAddress;
		save();
	}
	
	public String getLastDirectoryUsed() { return lastDirectoryUsed; }
	
	public void setLastDirectoryUsed(String lastDirectoryUsed) {
		this.lastDirectoryUsed = lastDirectoryUsed;
		save();
	}
	
	public boolean isForceAFifth() { return forceAFifth; }
	
	public void setForceAFifth(boolean forceAFifth) {
		this.forceAFifth = forceAFifth;
		save();
	}
	
	public boolean isShowScrollBars() { return showScrollBars; }
	
	public void setShowScrollBars(boolean showScrollBars) {
		this.showScrollBars = showScrollBars;
		save();
	}

	@Override
	public ScaleChoiceType getScaleChoiceType() { return defaultScaleChoiceType; }

	@Override
	public void setScaleChoiceType(ScaleChoiceType scaleChoiceType) {
		this.defaultScaleChoiceType = scaleChoiceType;
		save();
	}

	@Override
	public Sequence<KutchScale> getSelectedKutchScales() { return defaultSelectedKutchScales.cloneSequence(); }

	@Override
	public void setSelectedKutchScales(Sequence<KutchScale> selectedKutchScales) {
		this.defaultSelectedKutchScales = selectedKutchScales;
		save();
	}

	@Override
	public double getManualScale() { return defaultManualScale; }

	@Override
	public void setManualScale(double manualScale) {
		this.defaultManualScale = manualScale;
		save();
	}
	
	public boolean getDefaultLtChoice() { return defaultLtChoice; }
	
	public void setDefaultLtChoice(boolean defaultLtChoice) {
		this.defaultLtChoice = defaultLtChoice;
		save();
	}

	/**
	 * Called from the static initializer. Each field is overwritten from the root element's
	 * attributes and children, and fallback values are given for several of the attributes.
	 */
	private void load() {
		synchronized(CONFIG) {
			FileInputStream fis = null;
			try {
				if(!CONFIG_FILE.exists()) Common.getLogger().info("Config file didn't exist, it will be created.");
				else {
					fis = new FileInputStream(CONFIG_FILE);
					SAXBuilder builder = new SAXBuilder();
					SmartElement configElement = XMLUtils.convertXMLTree(builder.build(fis).getRootElement());
					fis.close();
					
					language = configElement.getAttributeValue2(Language.class, "language");
					automaticLicense = configElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "automaticLicense", Boolean.valueOf(true));
					defaultLicenseType = configElement.getAttributeValue2(DllLink.LicenseType.class, "defaultLicenseType",
							DllLink.LicenseType.PROFESSIONAL_LICENSE_WITH_LDK);
					mainFrameMaximized = configElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "mainFrameMaximized");
					// Loaded bounds are copied into the existing rectangle because the field is
					// final.
					mainFrameBounds.setBounds(XMLUtils.importRectangularShapeFromXML(
							configElement.getChild2("mainFrameBounds")).getBounds());
					// Entries are added back in the order they appear in the file.
					for(SmartElement recentFileProjectElement : configElement.getChildren2("recentProjectFile"))
						recentProjectFiles.add(new File(recentFileProjectElement.getAttributeValue2("absolutePath")));
					userEmailAddress = configElement.getAttributeValue2("userEmailAddress");
					// Falls back to null, which matches save, since save omits the attribute when
					// the field is null.
					lastDirectoryUsed = configElement.getAttributeValue2("lastDirectoryUsed", (String) null);
					forceAFifth = configElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "forceAFifth", Boolean.valueOf(false));
					showScrollBars = configElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "showScrollBars", Boolean.valueOf(false));
					defaultScaleChoiceType = configElement.getAttributeValue2(ScaleChoiceType.class, "defaultScaleChoiceType", ScaleChoiceType.OPTIMIZED_SCALE);

					
					// Scales come from the comma-separated kutches attribute when it is present,
					// and otherwise from child elements. save writes only child elements, so after
					// the first save this attribute is no longer present.
					if(configElement.attributeExists2("kutches")) {
						final StringTokenizer st = new StringTokenizer(configElement.getAttributeValue2("kutches",
								"20,25,50,75,100,125,200,250,300,400,500,1000,1250,1500,2000,2500,5000"), ",");
						List2<KutchScale> l = new SmartList();
						while(st.hasMoreTokens()) {
							KutchScale currentKutch = null;
							// Each token is prefixed with an underscore to form the enum constant
							// name, so "20,25" gives _20 and _25; a token that names no constant
							// makes valueOf throw and is skipped.
							try { currentKutch = KutchScale.valueOf("_" + st.nextToken()); } catch(IllegalArgumentException e) {}
							if(currentKutch != null) l.add(currentKutch);
						}
						defaultSelectedKutchScales = l.cloneSequence();
					} else {
						List2<SmartElement> kutchElements = new SmartList(configElement.getChildren2("defaultSelectedKutchScale"));
						// Elements under both spellings are accepted, with the second spelling's
						// elements appended after the first.
						kutchElements.addAll(configElement.getChildren2("defaultSelectedKutschScale"));
						List2<KutchScale> l = new SmartList();
						for(SmartElement kutchElement: kutchElements) {
							KutchScale currentKutch = null;
							try {
								currentKutch = KutchScale.valueOf("_" + kutchElement.getText());
							} catch(IllegalArgumentException e) {}
							if(currentKutch != null) l.add(currentKutch);
						}
						defaultSelectedKutchScales = l.cloneSequence();
					}
					
					defaultManualScale = configElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "defaultManualScale",
							Double.valueOf(KutchScale._100.getScale()));
					defaultLtChoice = configElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "defaultLtChoice", Boolean.valueOf(false));
				}
			} catch(Throwable t) {
				// Any failure is only logged; fields assigned before it keep their loaded values,
				// and the rest keep their defaults.
				Common.getLogger().error(t);
			} finally {
				try { if(fis != null) fis.close(); } catch(IOException e) {}
			}
		}
	}
	
	/**
	 * Builds a fresh config element from every field and overwrites the file with it; it runs
	 * after each setter.
	 */
	private void save() {
		synchronized(CONFIG) {
			try {
				SmartElement configElement = new DefaultSmartElement("config");
				configElement.setAttribute2("language", language);
				configElement.setAttribute2("automaticLicense", Boolean.valueOf(automaticLicense));
				configElement.setAttribute2("defaultLicenseType", defaultLicenseType);
				configElement.setAttribute2("mainFrameMaximized", Boolean.valueOf(mainFrameMaximized));
				configElement.addContent2(XMLUtils.exportToXML(mainFrameBounds, "mainFrameBounds"));
				for(File recentProjectFile : recentProjectFiles) {
					SmartElement recentProjectFileElement = new DefaultSmartElement("recentProjectFile");
					// The identity test marks the entry at the last position with top="true"; load
					// does not read this flag.
					if(recentProjectFile == recentProjectFiles.get(recentProjectFiles.size() - 1))
						recentProjectFileElement.setAttribute2("top", Boolean.valueOf(true));
					recentProjectFileElement.setAttribute2("absolutePath", recentProjectFile.getAbsolutePath());
					configElement.addContent2(recentProjectFileElement);
				}
				configElement.setAttribute2("userEmailAddress", userEmailAddress);
				if(lastDirectoryUsed != null) configElement.setAttribute2("lastDirectoryUsed", lastDirectoryUsed);
				configElement.setAttribute2("forceAFifth", Boolean.valueOf(forceAFifth));
				configElement.setAttribute2("showScrollBars", Boolean.valueOf(showScrollBars));
				configElement.setAttribute2("defaultScaleChoiceType", defaultScaleChoiceType);
				
				// Scales are written as one child element each, which is the form load reads when
				// no kutches attribute exists.
				for(KutchScale defaultSelectedKutchScale : defaultSelectedKutchScales) {
					SmartElement defaultSelectedKutchScaleElement = new DefaultSmartElement("defaultSelectedKutchScale");
					defaultSelectedKutchScaleElement.setText(defaultSelectedKutchScale.getStringScale());
					configElement.addContent2(defaultSelectedKutchScaleElement);
				}
				
				configElement.setAttribute2("defaultManualScale", Double.valueOf(defaultManualScale));
				configElement.setAttribute2("defaultLtChoice", Boolean.valueOf(defaultLtChoice));
				
				// The whole file is rewritten on every save; the output stream is closed afterwards.
				FileOutputStream fos = new FileOutputStream(CONFIG_FILE);
				try {
					new XMLOutputter(Format.getPrettyFormat().setIndent("    ")).output(Root.plant(configElement),
							fos);
				} finally {
					fos.close();
				}
			} catch(Throwable t) {
				// A failed save is logged as a warning holding only the throwable's string, and
				// the in-memory values stay changed.
				Common.getLogger().warn(t.toString());
			}
		}
	}
	
	/**
	 * Returns the one instance built at class load; the private constructor leaves no other way to
	 * obtain a Config.
	 */
	public static Config getConfig() { return CONFIG; }

}
