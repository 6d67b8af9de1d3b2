package evrilio.common.result;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import evrilio.common.Common;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;

/**
 * Conteneur des fichiers de résultats d'un projet : une archive zip (fichier .t5r) à côté du
 * projet. Tant qu'il est ouvert, il est verrouillé par un fichier voisin (même nom suivi de
 * ".lock") qui dit quel utilisateur, sur quel système, l'a ouvert. Les fichiers ajoutés sont
 * écrits dans l'archive à la fermeture.
 */
public class ResultContainer
{
    private static final String LOCK_SUFFIX = ".lock";

    /**
     * Position de l'octet verrouillé, loin après le contenu du fichier de verrou, pour que ce
     * contenu reste lisible par les autres instances.
     */
    private static final long LOCK_POSITION = Long.MAX_VALUE - 1;

    /**
     * Conteneurs ouverts par cette application : un second canal sur le fichier de verrou, même
     * refermé aussitôt, lèverait le verrou du premier auprès du système.
     */
    private static final Set<File> OPEN_FILES = new HashSet<File>();

    private final File file;
    private final File lockFile;
    private final FileChannel lockChannel;
    private final FileLock lock;
    private FileSystem fileSystem;

    /**
     * Ouvre (ou crée) le conteneur et le verrouille.
     *
     * @throws UnavailableResultContainerException si le conteneur est déjà ouvert
     * @throws IOException si le conteneur ne peut pas être lu
     */
    public ResultContainer(File file) throws IOException
    {
        this.file = file.getAbsoluteFile();
        this.lockFile = new File(this.file.getPath() + LOCK_SUFFIX);

        synchronized (OPEN_FILES)
        {
            if (!OPEN_FILES.add(this.file))
            {
                throw new UnavailableResultContainerException("Result container already opened: " + this.file, null);
            }
        }

        FileLock fileLock = null;
        FileChannel channel = null;
        try
        {
            // Identité du fichier de verrou (créé s'il manque) avant son ouverture, revue après le verrouillage
            lockFile.createNewFile();
            BasicFileAttributes attributes = Files.readAttributes(lockFile.toPath(), BasicFileAttributes.class);
            channel = FileChannel.open(lockFile.toPath(), StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE);
            fileLock = channel.tryLock(LOCK_POSITION, 1, false);
            // Une instance supprime le fichier de verrou avant de le déverrouiller : verrouillé après
            // coup, ce n'est plus le fichier du disque (autre clé ou autre date) et le verrou n'y vaut rien
            BasicFileAttributes lockedAttributes = Files.readAttributes(lockFile.toPath(), BasicFileAttributes.class);
            if (fileLock == null || !Objects.equals(attributes.fileKey(), lockedAttributes.fileKey()) || !attributes.lastModifiedTime().equals(lockedAttributes.lastModifiedTime()))
            {
                throw new UnavailableResultContainerException("Result container locked: " + this.file, readLockInfo());
            }
        }
        catch (IOException | OverlappingFileLockException e)
        {
            if (channel != null)
            {
                channel.close();
            }
            synchronized (OPEN_FILES)
            {
                OPEN_FILES.remove(this.file);
            }
            if (e instanceof IOException && !(e instanceof NoSuchFileException))
            {
                throw (IOException) e;
            }
            throw new UnavailableResultContainerException("Result container already opened: " + this.file, null);
        }
        lockChannel = channel;
        lock = fileLock;

        try
        {
            writeLockInfo();
            fileSystem = FileSystems.newFileSystem(this.file.toPath(), Collections.singletonMap("create", "true"));
        }
        catch (IOException e)
        {
            releaseLock();
            throw e;
        }
    }

    private SmartElement readLockInfo()
    {
        try
        {
            return XMLUtils.convertXMLTree(new SAXBuilder().build(lockFile).getRootElement());
        }
        catch (JDOMException | IOException | RuntimeException e)
        {
            Common.getLogger().warn("Lock information of " + file + " could not be read (" + e + ")");
            return null;
        }
    }

    private void writeLockInfo() throws IOException
    {
        SmartElement lockElement = new DefaultSmartElement("lock");
        lockElement.setAttribute2("userName", System.getProperty("user.name", ""));
        String systemName;
        try
        {
            systemName = InetAddress.getLocalHost().getHostName();
        }
        catch (IOException e)
        {
            systemName = System.getProperty("os.name", "");
        }
        lockElement.setAttribute2("systemName", systemName);
        // Ecrit par le canal verrouillé : fermer un autre flux sur ce fichier lèverait le verrou
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        new XMLOutputter(Format.getPrettyFormat()).output(Root.plant(lockElement), outputStream);
        lockChannel.truncate(0);
        lockChannel.write(ByteBuffer.wrap(outputStream.toByteArray()), 0);
        lockChannel.force(false);
    }

    private void releaseLock()
    {
        // Supprimé tant qu'il est verrouillé : une instance qui verrouillerait ensuite ce fichier
        // ne le trouverait plus sur le disque
        if (!lockFile.delete())
        {
            Common.getLogger().warn("Lock file " + lockFile + " could not be deleted");
        }
        try
        {
            lock.release();
            lockChannel.close();
        }
        catch (IOException e)
        {
            Common.getLogger().warn("Lock of " + file + " could not be released (" + e + ")");
        }
        synchronized (OPEN_FILES)
        {
            OPEN_FILES.remove(file);
        }
    }

    private Path getPath(String fileName) throws IOException
    {
        if (fileSystem == null)
        {
            throw new IOException("Result container closed: " + file);
        }
        return fileSystem.getPath("/", fileName);
    }

    public synchronized boolean fileExists(String fileName) throws IOException
    {
        return Files.isRegularFile(getPath(fileName));
    }

    public synchronized long getFileSize(String fileName) throws IOException
    {
        return Files.size(getPath(fileName));
    }

    public synchronized Date getFileModificationDate(String fileName) throws IOException
    {
        return new Date(Files.getLastModifiedTime(getPath(fileName)).toMillis());
    }

    /**
     * Ouvre en lecture le fichier de ce nom ; l'appelant doit fermer le flux.
     */
    public synchronized InputStream getFileInputStream(String fileName) throws IOException
    {
        return Files.newInputStream(getPath(fileName));
    }

    /**
     * Range une copie du fichier donné sous son nom (en remplaçant un fichier de même nom).
     */
    public synchronized void putFile(File sourceFile) throws IOException
    {
        Path target = getPath(sourceFile.getName());
        Files.copy(sourceFile.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
        Files.setLastModifiedTime(target, FileTime.fromMillis(sourceFile.lastModified()));
    }

    /**
     * Retire le fichier de ce nom ; renvoie vrai s'il existait.
     */
    public synchronized boolean deleteFile(String fileName) throws IOException
    {
        return Files.deleteIfExists(getPath(fileName));
    }

    /**
     * Ecrit l'archive et lève le verrou.
     */
    public synchronized void close() throws IOException
    {
        if (fileSystem == null)
        {
            return;
        }
        try
        {
            fileSystem.close();
        }
        finally
        {
            fileSystem = null;
            releaseLock();
        }
    }
}
