package evrilio.talren.business;

import evrilio.common.xml.XMLExportableEnum;

/**
 * Type de tirant retenu pour les reglages Eurocode du projet. Le programme ne fait que conserver,
 * enregistrer et relire cette valeur ; aucun type n'est defini par le code existant.
 */
public enum AnchorType implements XMLExportableEnum<AnchorType> {

}
