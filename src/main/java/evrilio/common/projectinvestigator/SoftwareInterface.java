package evrilio.common.projectinvestigator;

import java.awt.Color;
import java.awt.Image;
import java.io.File;

import evrilio.common.VetoException;

/**
 * This interface defines all the method that a software must override in order
 * to use the common {@link ProjectInvestigator}.
 */
public interface SoftwareInterface {
	/**
	 * Get the file in position index of the history of recently opened files.
	 *
	 * @param index The index of the wanted files.
	 *
	 * @return The file in position index.
	 */
	public File getRecentProjectFile(int index);

	/**
	 * Get the number of entries in recently project opened history.
	 *
	 * @return The recently project opened history count.
	 */
	public int getRecentProjectFileCount();

	/**
	 * Get the project file that is linked with the specified file.
	 *
	 * @param file The input file.
	 *
	 * @return The linked project file.
	 */
	public File getLinkedFile(File file);

	/**
	 * Get the project extension. Example for an imagine: "img"
	 */
	public String getProjectFileExtension();

	/**
	 * Create a new project.
	 *
	 * @throws VetoException Thrown if an error occur.
	 */
	public void newProject() throws VetoException;

	/**
	 * Open a project.
	 *
	 * @throws VetoException Thrown if an error occur.
	 */
	public void openProject() throws VetoException;

	/**
	 * Open a project from its file.
	 *
	 * @param file The file of the project to be opened.
	 */
	public void openProject(File file);

	/**
	 * Get a boolean indicating project status.
	 * 
	 * @return True if a project is loaded in the software.
	 */
	public boolean isProjectOpened();

	/**
	 * Add an entry with the current file in the history of recently opened files.
	 */
	public void addProjectOpenedHistoryLine();
	
	/**
	 * Add the current file without opening it to the hsitory of recently opened files.
	 */
	public void addProjectCreatedHistoryLine();

	/**
	 * Get an image given a type.
	 *
	 * @param imageType The image type.
	 *
	 * @return The wanted image.
	 */
	public Image getImage(ImageType imageType);

	/**
	 * Get a message given a type.
	 *
	 * @param messageType The message type.
	 *
	 * @return The wanted message.
	 */
	public String getMessage(MessageType messageType);

	/**
	 * Get the thumbnail image of the specified file.
	 *
	 * @param file The wanted thumbnail image's file.
	 *
	 * @return The thumbnail image.
	 */
	public Image getThumbnail(File file);

	/**
	 * Get the background color of the background of the bullets.
	 *
	 * @return The color.
	 */
	public Color getBackgroundColor();
	
	/**
	 * Get the background color of the project bullets.
	 *
	 * @return The color.
	 */
	public Color getProjectBulletColor();

	/**
	 * Get the text color of the project bullets.
	 *
	 * @return The color.
	 */
	public Color getProjectBulletTextColor();

	/**
	 * Get the background color of the action bullets.
	 *
	 * @return The color.
	 */
	public Color getActionBulletColor();

	/**
	 * Get the text color of the action bullets.
	 *
	 * @return The color.
	 */
	public Color getActionBulletTextColor();

	/**
	 * Get the text color of the selected action bullets.
	 *
	 * @return The color.
	 */
	public Color getSelectedActionBulletTextColor();

	/**
	 * Get the background color of the group of bullets.
	 *
	 * @return The color.
	 */
	public Color getGroupBackgroundColor();

	/**
	 * Get the color of the shadow of a selected bullet.
	 *
	 * @return The color.
	 */
	public Color getSelectedBulletColor();
}
