package evrilio.talren.business;

import java.io.File;
import java.io.IOException;

import evrilio.common.result.ResultContainer;

/**
 * Lieu de rangement des fichiers de resultats des calculs : conteneur de resultats et dossier de
 * travail.
 */
public interface ResultContainerStorage {

    boolean resultContainerExists();

    /**
     * Declares IOException because reading the container can fail. resultContainerExists can be
     * checked first.
     */
    ResultContainer getResultContainer()
            throws IOException;

    File getWorkingDirectory();

}
