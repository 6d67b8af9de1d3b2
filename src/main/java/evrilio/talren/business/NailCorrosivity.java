package evrilio.talren.business;

import evrilio.common.xml.XMLExportableEnum;

/**
 * Corrosivite du sol pour les clous, retenue pour les reglages Eurocode du projet. Le programme
 * ne fait que conserver, enregistrer et relire cette valeur ; aucune classe n'est definie par le
 * code existant.
 */
public enum NailCorrosivity implements XMLExportableEnum<NailCorrosivity> {

}
