/*
 * Builds a new project beside a .plx compound file (same path with ".t5p" instead of the last four
 * characters) and fills it in the constructor. The file's directory tree is walked recursively,
 * and selected documents are passed to a PLXReader. The x range is then taken from the decoded
 * points. Next, the mat and msh files in the sibling "<name>.dta" folder are read, with surcharges
 * read against the reader's clusters, and computeClusterProp runs last. Results are read through
 * getProject and getOpeningMessages.
 */
package evrilio.talren.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.JOptionPane;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.DocumentNode;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.result.UnavailableResultContainerException;
import evrilio.talren.business.Project;
import evrilio.talren.business.StandardProject;
import evrilio.talren.gui.MainFrame;

/**
 * This class acts as the .plx decoder.
 */
public class PLXDecoder {	
	/**
	 * Short description of the directory being walked; it stays null for documents directly under
	 * the root, so those are never read.
	 */
	private String currentNodeDescription = null;
	private final Project project ;
	/**
	 * Gets one confirmation message when decoding ends without an I/O error.
	 */
	private final List2<MainFrame.OpeningMessage> openingMessages;
	
	/**
	 * Create a new decoder reading the given PLX file.
	 * @param file the file to decode.
	 * @throws DecoderException if something wrong occurs.
	 */
	public PLXDecoder(File file) throws DecoderException {
		final File projectFile = new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().length()-4) + ".t5p");
		try {
			this.project = new StandardProject(projectFile);
		} catch (UnavailableResultContainerException exception) {
			throw new DecoderException(exception);
		}
		this.openingMessages = new SmartList();
		// fichier d'entree
		POIFSFileSystem fs = null ;
		try {
			final PLXReader pr = new PLXReader(this.project);
			fs = new POIFSFileSystem(new FileInputStream(file));
			DirectoryEntry root = fs.getRoot();
			// The tree walk must come first, because the points and clusters used below come from
			// it.
			read(0, root, pr);
			// Integer extremes are start values that the first point's x always replaces.
			double xmin = Integer.MAX_VALUE;
			double xmax = Integer.MIN_VALUE;
			double zmax = Integer.MIN_VALUE;
			final int np = this.project.getPointCount();
			// With no points the range defaults to 0 to 500.
			if(np==0) {
				xmin = 0;
				xmax = 500;
				zmax = 500;
			}
			else {
				for (int ip=0; ip<np; ++ip) {
					final double x = this.project.getPoint(ip).getX();
					xmax = Math.max(xmax, x);
					xmin = Math.min(xmin, x);
					final double z = this.project.getPoint(ip).getY();
				}
			}
			
			// A single x value gets a width of 500: every point at x = 12 gives the range 12 to
			// 512.
			if (xmin >= xmax) xmax = xmin + 500;
			this.project.setXMax(xmax);
			this.project.setXMin(xmin);
			final String name = file.getName();
			final int pos = name.lastIndexOf('.');
			final String fileName = name.substring(0, pos);
			// Example: "wall.plx" in folder D gives the data folder "D\wall.dta".
			final File defaultDirectory = new File(file.getParent()+File.separator+fileName.concat(".dta"));	
			String matFileName = MeshDecoder.getFileNameInFolder(defaultDirectory, "mat");
			File f = new File(defaultDirectory.getAbsolutePath().concat(File.separator).concat(matFileName));
			if(f.exists()) {MeshDecoder.doMat(f, this.project);} 
			String mshFileName = MeshDecoder.getFileNameInFolder(defaultDirectory, "msh");
			f= new File(defaultDirectory.getAbsolutePath().concat(File.separator).concat(mshFileName));
			// Surcharges are read only when the msh file exists, and they use the clusters the
			// reader collected during the walk.
			if(f.exists()) MeshDecoder.readSurcharges(f,pr.getClusters(), this.project);
			// Runs after the material and surcharge reads.
			pr.computeClusterProp();
			this.openingMessages.add(new MainFrame.OpeningMessage(Resource.getLabel("confirmation_importer_project_plaxis"), "", JOptionPane.INFORMATION_MESSAGE));
			} catch (IOException e) {
			// DecoderException passes through unchanged; other I/O errors are wrapped with their
			// message only.
			if(e instanceof DecoderException) {
				throw (DecoderException)e;
			} else {
				throw new DecoderException(e.getMessage());
			}
		} 
	}
		

	
	public Project getProject() {
		return this.project;
	}
	public MainFrame.OpeningMessage[] getOpeningMessages() {
		return this.openingMessages.toArray(new MainFrame.OpeningMessage[this.openingMessages.size()]);
	}
/* lire tous les noeuds de l'arborescence et mettre dans une liste les qui ont besoin d'etre decoder */
	public void read(int idx, DirectoryEntry root, POIReader reader)
	{
		// Recursive walk; idx grows by one at each level.
		Iterator<Entry> entries = root.getEntries();
		while(entries.hasNext())
		{
			Entry node = entries.next();
			if(node instanceof DirectoryNode)
			{
				DirectoryNode dn = (DirectoryNode)node;
				// The description is kept in a field, not passed down, so it is restored after a
				// subdirectory returns, letting later documents in the parent see the parent's
				// description.
				String parentDescription = currentNodeDescription;
				currentNodeDescription = dn.getShortDescription().trim();
				read(idx+1, dn, reader);
				currentNodeDescription = parentDescription;
			}
			else
			if(node instanceof DocumentNode)
			{
				DocumentNode dn = (DocumentNode)node;
				try {
					// A document is read only when the enclosing directory's description is in
					// nodeDescs and its own description is in docNodeDescs. Any exception is
					// printed and the walk continues.
					if(currentNodeDescription != null && reader.nodeDescs.contains(currentNodeDescription) && reader.docNodeDescs.contains(dn.getShortDescription())){
						reader.readNode(dn);
					}
				} catch(Exception e) { e.printStackTrace(); }
			}
			
		}
	}

}
