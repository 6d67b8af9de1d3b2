/*
 * Provides a fixed set of shared, immutable file-chooser filters for project, Plaxis, DXF, text
 * and PDF files, each built as an anonymous subclass with its own accept test, a description read
 * from Resource labels, an extension and an exclusive flag. Each format filter's accept follows
 * the same path: directories pass, paths ending in ".lnk" are resolved through
 * FileChooser.getLinkedFile and judged by their target, and other files pass when their name ends
 * with the format's extension, ignoring case. ALL_TYPES_FILE_FILTER accepts a file when any of the
 * seven project and drawing filters does.
 */
package evrilio.talren.gui;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;

/**
 * <p>
 * Filtres d'importation et d'exportation de fichiers projet.
 * </p>
 */
public abstract class TalrenFileFilter extends FileFilter
	implements GUIFactory.AdvancedFileFilter
{
	/**
	 * Filter for ".t5p" projects; unlike the other filters, the plain-file test also uses
	 * getExtension(), so "Projet.T5P" lowercases to "projet.t5p" and is accepted.
	 */
	public final static TalrenFileFilter TALREN_V5_FILE_FILTER = new TalrenFileFilter(){
		public String getDescription() { return Resource.getLabel("projets_talren_v5"); }
		// Runs on every file the chooser lists, so each ".lnk" entry costs one link resolution.
		public boolean accept(File f)
        {
			// Les répertoires
			if (f.isDirectory()) return true;

			// Les raccourcis vers les répertoires
			if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk"))
			{
				// The ".lnk" test is made on the whole path, lowercased with Locale.ROOT, so
				// "RACCOURCI.LNK" is treated as a shortcut too.
				File linkedFile = FileChooser.getLinkedFile(f);

				// A null target, for example from an unreadable shortcut, fails both tests and
				// ends at the rejection below.
				if (linkedFile!=null && linkedFile.isDirectory()) return true;
				// Both the target name and the extension are lowercased, so the case of either
				// side never matters.
				if (linkedFile!=null && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) return true;

				// A shortcut is judged only by its target; once here it is rejected, and it never
				// reaches the plain-file test.
				return false;
			}

			// Les fichiers
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) return true;
			
			// Files whose name lacks the extension, including those with no extension at all, are
			// rejected.
			return false;
		}
        public boolean isExclusive() { return true; }
		// The same value drives both the shortcut test and the plain-file test above.
		public String getExtension() { return ".t5p"; }
	};

	/**
	 * The shortcut test uses getExtension() while the plain-file test uses the literal ".prj";
	 * both are the same string, so the results agree.
	 */
	public final static TalrenFileFilter TALREN_4_FILE_FILTER = new TalrenFileFilter(){
		public String getDescription() { return Resource.getLabel("projets_talren_4"); }
		public boolean accept(File f)
        {
			// Les répertoires
			if (f.isDirectory()) return true;
			
			// Les raccourcis vers les répertoires
			if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk"))
			{
				File linkedFile = FileChooser.getLinkedFile(f);
				
				if (linkedFile!=null && linkedFile.isDirectory()) return true;
				if (linkedFile!=null && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) return true;
				
				return false;
			}

			// Les fichiers
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(".prj")) return true;
			
			return false;
		}
        public boolean isExclusive() { return true; }
		public String getExtension() { return ".prj"; }
	};

	public final static TalrenFileFilter TALREN_97_FILE_FILTER = new TalrenFileFilter(){
		public String getDescription() { return Resource.getLabel("projets_talren_97"); }
		public boolean accept(File f)
        {
			// Les répertoires
			if (f.isDirectory()) return true;

			// Les raccourcis vers les répertoires
			if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk"))
			{
				File linkedFile = FileChooser.getLinkedFile(f);

				if (linkedFile!=null && linkedFile.isDirectory()) return true;
				if (linkedFile!=null && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) return true;

				return false;
			}

			// Les fichiers
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(".tal")) return true;
			
			return false;
		}
        public boolean isExclusive() { return true; }
		public String getExtension() { return ".tal"; }
	};

	/**
	 * Plaxis 8 filter, built like the others; only its extension and label key differ.
	 */
	public final static TalrenFileFilter PLAXIS_8_FILE_FILTER = new TalrenFileFilter(){
		public String getDescription() { return Resource.getLabel("projets_plaxis_8"); }
		public boolean accept(File f)
        {
			// Les répertoires
			if (f.isDirectory()) return true;

			// Les raccourcis vers les répertoires
			if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk"))
			{
				File linkedFile = FileChooser.getLinkedFile(f);

				if (linkedFile!=null && linkedFile.isDirectory()) return true;
				if (linkedFile!=null && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) return true;

				return false;
			}

			// Les fichiers
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(".plx")) return true;
			
			return false;
		}
        public boolean isExclusive() { return true; }
		public String getExtension() { return ".plx"; }
	};

	public final static TalrenFileFilter PLAXIS_2010_FILE_FILTER = new TalrenFileFilter(){
		public String getDescription() { return Resource.getLabel("projets_plaxis_2010"); }
		public boolean accept(File f)
        {
			// Les répertoires
			if (f.isDirectory()) return true;

			// Les raccourcis vers les répertoires
			if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk"))
			{
				File linkedFile = FileChooser.getLinkedFile(f);

				if (linkedFile!=null && linkedFile.isDirectory()) return true;
				if (linkedFile!=null && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) return true;

				return false;
			}

			// Les fichiers
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(".p2d")) return true;
			
			return false;
		}
        public boolean isExclusive() { return true; }
		// The extension is mixed case, ".p2D"; the shortcut test lowercases it, so a target named
		// "model.P2D" still matches the literal ".p2d" used for plain files.
		public String getExtension() { return ".p2D"; }
	};

	public final static TalrenFileFilter PLAXIS_AE_FILE_FILTER = new TalrenFileFilter(){
		public String getDescription() { return Resource.getLabel("projets_plaxis_ae"); }
		public boolean accept(File f)
        {
			// Les répertoires
			if (f.isDirectory()) return true;

			// Les raccourcis vers les répertoires
			if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk"))
			{
				File linkedFile = FileChooser.getLinkedFile(f);

				if (linkedFile!=null && linkedFile.isDirectory()) return true;
				if (linkedFile!=null && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) return true;

				return false;
			}

			// Les fichiers
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(".p2dx")) return true;
			
			return false;
		}
        public boolean isExclusive() { return true; }
		// Mixed case ".p2DX", lowercased before every comparison.
		public String getExtension() { return ".p2DX"; }
	};

	public final static TalrenFileFilter AUTOCAD_DXF_FILE_FILTER = new TalrenFileFilter(){
		public String getDescription() { return Resource.getLabel("projets_autocad_dxf"); }
		public boolean accept(File f)
        {
			// Les répertoires
			if (f.isDirectory()) return true;

			// Les raccourcis vers les répertoires
			if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk"))
			{
				File linkedFile = FileChooser.getLinkedFile(f);

				if (linkedFile!=null && linkedFile.isDirectory()) return true;
				if (linkedFile!=null && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) return true;

				return false;
			}

			// Les fichiers
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(".dxf")) return true;
			
			return false;
		}
        public boolean isExclusive() { return true; }
		public String getExtension() { return ".dxf"; }
	};

	/**
	 * Combines the seven project and drawing filters; the text and PDF filters are left out.
	 */
	public final static TalrenFileFilter ALL_TYPES_FILE_FILTER = new TalrenFileFilter(){
		public String getDescription() { return Resource.getLabel("tous_types_ouvrables"); }
		public boolean accept(File f)
        {
			// The array is built again on each call; by the time accept runs, class initialization
			// has set every referenced constant.
			TalrenFileFilter[] filters = new TalrenFileFilter[]{
				TALREN_V5_FILE_FILTER,
				TALREN_4_FILE_FILTER,
				TALREN_97_FILE_FILTER,
				PLAXIS_AE_FILE_FILTER,
				PLAXIS_2010_FILE_FILTER,
				PLAXIS_8_FILE_FILTER,
				AUTOCAD_DXF_FILE_FILTER
			};

			for (TalrenFileFilter filter : filters)
			{
				// Returns on the first filter that accepts; a shortcut that is finally rejected is
				// resolved once by each of the seven filters.
				if (filter.accept(f)) return true;
			}

			return false;
		}
        // Returns false, the same value as TXT_FILE_FILTER; every other filter here returns true.
        public boolean isExclusive() { return false; }
		// No single extension; this filter's own accept never reads it, but any code calling
		// getExtension on this filter gets null.
		public String getExtension() { return null; }
	};

	public final static TalrenFileFilter TXT_FILE_FILTER = new TalrenFileFilter()
	{
		// Text import filter; it declares accept before getDescription, with the same test order
		// as the others.
		public boolean accept(File f)
        {
			// Les répertoires
			if (f.isDirectory()) return true;

			// Les raccourcis vers les répertoires
			if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk"))
			{
				File linkedFile = FileChooser.getLinkedFile(f);

				if (linkedFile!=null && linkedFile.isDirectory()) return true;
				if (linkedFile!=null && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) return true;

				return false;
			}

			// Les fichiers
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(".txt")) return true;
			
			return false;
		}
		public String getDescription() { return Resource.getLabel("fichier_importation_txt"); }
		public String getExtension() { return ".txt"; }
        public boolean isExclusive() { return false; }
	};

	/**
	 * PDF filter for documents; it follows the same test order as the project filters.
	 */
	public final static TalrenFileFilter PDF_FILE_FILTER = new TalrenFileFilter()
	{
		public boolean accept(File f)
        {
			// Les répertoires
			if (f.isDirectory()) return true;

			// Les raccourcis vers les répertoires
			if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk"))
			{
				File linkedFile = FileChooser.getLinkedFile(f);

				if (linkedFile!=null && linkedFile.isDirectory()) return true;
				if (linkedFile!=null && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) return true;

				return false;
			}

			// Les fichiers
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(".pdf")) return true;
			
			return false;
		}
		public String getDescription() { return Resource.getLabel("documents_pdf"); }
		public String getExtension() { return ".pdf"; }
        public boolean isExclusive() { return true; }
	};

	/**
	 * Each subclass returns its extension with the leading dot and may use any case, since every
	 * comparison lowercases it with Locale.ROOT.
	 */
	public abstract String getExtension();
}
