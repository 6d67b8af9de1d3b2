package evrilio.talren.gui.propertypanel;
import java.awt.Color;
import java.awt.Component;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Reinforceable;
import evrilio.talren.business.soilaction.AnchorCalculationRule;
import evrilio.talren.business.soilaction.AnchorFamily;
import evrilio.talren.business.soilaction.ConcreteAnchor;
import evrilio.talren.business.soilaction.ConcreteNail;
import evrilio.talren.business.soilaction.ConcreteReinforcement;
import evrilio.talren.business.soilaction.QsOrigin;
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.business.soilaction.SingleAnchor;
import evrilio.talren.file.ReinforcementDatabase;
import evrilio.talren.gui.tool.AnchorModificationTool;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.wizard.AbstractImportWizard;

public class ReinforcementPropertyPanel extends AbstractPropertyPanel
{
	private final JTabbedPane tabbedPane;
	
	
	
	
	
	
	/**
	 * Reuse the generic object colors so anchor and nail panels match the other property panels.
	 */
	private static final Color REINFORCEMENT_PROJECT_COLOR = OBJECT_PROJECT_COLOR;
	private static final Color REINFORCEMENT_DATABASE_COLOR = OBJECT_DATABASE_COLOR;
	
	
	
	
	
	
	/**
	 * Nail fields differ from the base fields only in the label naming one reinforcement.
	 */
	private class NailTab extends ReinforcementTab<ConcreteNail,RealNail>
	{
		private class NailFields extends ReinforcementTab<ConcreteNail,RealNail>.ReinforcementFields
		{
			public String getReinforcementString()
			{
				return Resource.getLabel("un_clou");
			}
		}
	}
	
	
	
	
	
	
	
	
	
	private class AnchorTab extends ReinforcementTab<ConcreteAnchor,RealAnchor>
	{
		@Override
		protected AbstractImportWizard.ImportWorker<ConcreteAnchor> getImportWorker()
		{
			return ANCHOR_IMPORT_WORKER;
		}
		
		
		
		@Override
		protected RealAnchor getNewReinforcementInstance(String name)
		{
			// New anchors and families are placed at the point suggested for new objects, so they
			// appear where the user is working.
			RealAnchor anchor = new RealAnchor(ProjectUtils.getProject(),name);
			anchor.setPoint(PropertyPanelUtils.getSmartPointForNewObjects());
			return anchor;
		}
		
		
		
		@Override
		protected AnchorFamily getNewReinforcementFamilyInstance(String name)
		{
			AnchorFamily anchorFamily = new AnchorFamily(ProjectUtils.getProject());
			// The given name becomes the family's naming schema rather than a fixed name.
			anchorFamily.getNameOperator().setSchema(name);
			anchorFamily.getPointOperator().setInitialPoint(PropertyPanelUtils.getSmartPointForNewObjects());
			return anchorFamily;
		}
		
		
		
		@Override
		protected Sequence<ConcreteAnchor> getConcreteReinforcementsFromProject()
		{
			return ProjectUtils.getProject().getConcreteReinforcements(ConcreteAnchor.class);
		}
		
		
		
		@Override
		protected Class<ConcreteAnchor> getConcreteReinforcementClass()
		{
			return ConcreteAnchor.class;
		}
		
		
		
		/**
		 * Counts compiled single anchors, which can differ from the number of declared anchors.
		 */
		@Override
		protected int getCompiledReinforcementCountFromProject()
		{
			return ProjectUtils.getProject().getCompiledReinforcementCount(SingleAnchor.class);
		}
		
		
		
		@Override
		protected RealAnchor[] getReinforcementsFromDatabase()
		{
			return ReinforcementDatabase.getDatabase().getAnchors();
		}
		
		
		
		/**
		 * Names are compared exactly and case-sensitively; a null name in the database would throw
		 * here.
		 */
		@Override
		protected boolean databaseReinforcementAlreadyExisted(String name)
		{
			for (RealAnchor anchor : ReinforcementDatabase.getDatabase().getAnchors())
				if (anchor.getName().equals(name))
					return true;
			
			return false;
		}
		
		
		
		/**
		 * Scans the declared project anchors, families included, not the compiled single anchors.
		 */
		@Override
		protected boolean projectReinforcementAlreadyExisted(String name)
		{
			for (ConcreteAnchor anchor : getConcreteReinforcementsFromProject())
				if (anchor.getName().equals(name))
					return true;
			
			return false;
		}
		
		
		
		@Override
		protected int getDatabaseReinforcementCount()
		{
			return ReinforcementDatabase.getDatabase().getAnchorCount();
		}



		@Override
		protected void removeDatabaseReinforcement(int index)
		{
			ReinforcementDatabase.getDatabase().removeAnchor(index);
		}


		
		@Override
		protected void removeDatabaseReinforcement(RealAnchor reinforcement)
		{
			ReinforcementDatabase.getDatabase().removeAnchor(reinforcement);
		}



		@Override
		protected void addDatabaseReinforcement(RealAnchor reinforcement)
		{
			ReinforcementDatabase.getDatabase().addAnchor(reinforcement);
		}



		@Override
		protected RealAnchor cloneReinforcement(RealAnchor reinforcement, Reinforceable newReinforceable, boolean keepComments)
		{
			return reinforcement.cloneAnchor(newReinforceable,keepComments);
		}



		@Override
		protected ReinforcementFields createFields(ConcreteAnchor reinforcement, boolean editable, Color background)
		{
			return new AnchorFields(reinforcement,editable,background);
		}
		
		
		
		@Override
		protected String[] createReinforcementLabels()
		{
			// Labels are resource keys read by position: index 8 titles the project anchor button
			// and label, and index 10 the database ones, so reordering this array changes those
			// texts.
			return new String[]
	      	{
				"add_new_anchor",
				"add_new_anchor_tip",
				"delete_project_anchor",
				"delete_project_anchor_tip",
				"export_2_project_anchor",
				"export_2_project_anchor_tip",
				"import_2_database_anchor",
				"import_2_database_anchor_tip",
				"tirant_de_projet",
				"tirant_de_projet_tip",
				"tirant_de_base_donnee",
				"tirant_de_base_donnee_tip",
				"delete_database_anchor",
				"delete_database_anchor_tip",
				"nouveau_tirant",
				"dupliquer_tirant",
				"supprimer_tous_tirants",
				"ajouter_tirant_seul",
				"ajouter_famille_tirants",
				"importer_tirants_depuis",
				"importer_tirants_depuis_presse_papiers",
				"importer_tirants_depuis_txt"
	      	};
		}
		
		
		
		@Override
		protected void update()
		{
			Sequence<ConcreteAnchor> reinforcements = getConcreteReinforcementsFromProject();
			
			// An empty project list clears the combo box instead of passing an empty array to
			// setNewValues.
			if (reinforcements.isEmpty())
			{
				getReinforcementsFromProjectComboBox().removeAllItems();
			}
			else
			{
				getReinforcementsFromProjectComboBox().setNewValues(reinforcements.toArray(new ConcreteAnchor[reinforcements.size()]));
			}
			
			getReinforcementsFromProjectComboBox().revalidate();
			// The selected item may be null after the list is cleared, and the layout is
			// configured from it either way, so this must run after the combo box contents change.
			configureLayoutForProjectReinforcement((ConcreteReinforcement)getReinforcementsFromProjectComboBox().getSelectedItem2());
			
			// Only AnchorFields are refreshed; other cards, such as the empty placeholders, are
			// skipped.
			for (Component component : getReinforcementFieldsCardLayout().getComponents())
				if (component instanceof AnchorFields)
					((AnchorFields)component).update();
			
			getReinforcementFieldsCardLayout().revalidate();
			
			// titles show the declared anchor count and, when it differs, the compiled single anchor count
			int count1 = ProjectUtils.getProject().getConcreteReinforcementCount(ConcreteAnchor.class);
			int count2 = ProjectUtils.getProject().getCompiledReinforcementCount(SingleAnchor.class);
			// Index 1 is the anchor tab, so this relies on the tab order in tabbedPane; the title
			// is HTML so the arrow entity renders, and with no declared anchors no count is shown
			// at all.
			tabbedPane.setTitleAt(1,"<html>"+Resource.getLabel("tirants")
					+(count1>0?
							count1!=count2?
									" ("+count1+" &rArr; "+count2+")" :
									" ("+count1+")" :
								""
							)+"</html>");
			
			// The button and the label repeat the tab title's suffix so all three show the same
			// numbers; for example, 3 declared anchors that compile to 5 single anchors read " (3
			// ⇒ 5)", while 3 that compile to 3 read " (3)".
			getProjectReinforcementButton().setText("<html>"+Resource.getLabel(getLabels()[8])+(count1>0?
							count1!=count2?
									" ("+count1+" &rArr; "+count2+")" :
									" ("+count1+")" :
								""
							)+"</html>");
			
			getProjectReinforcementLabel().setText("<html>"+Resource.getLabel(getLabels()[8])+(count1>0?
							count1!=count2?
									" ("+count1+" &rArr; "+count2+")" :
									" ("+count1+")" :
								""
				)+"</html>");
			
			// Database counts have no compiled form, so they show a single number and no suffix
			// when the database holds no anchors.
			int count = getReinforcementsFromDatabase().length;
			getDatabaseReinforcementButton().setText(Resource.getLabel(getLabels()[10])+(count>0?" ("+count+")":""));
			getDatabaseReinforcementLabel().setText(Resource.getLabel(getLabels()[10])+(count>0?" ("+count+")":""));
		}
		
		
		
		private class AnchorFields extends ReinforcementFields
		{
			private final IntegerField familySizeField;
			private final UndoableTextField nameField;
			private final BlankableDoubleField xField;
			private final BlankableDoubleField yField;
			private final DoubleField ungroutedLengthField;
			private final DoubleField groutedLengthField;
			private final DoubleField spacingField;
			private final DoubleField angleField;
			private final DoubleField spreadWidthField;
			private final DoubleField spreadAngleField;
			private final DoubleField rqsField;
			private final DoubleField trField;
			private final JButton trWizardButton;
			private final UndoableEnumComboBox<QsOrigin> qsComboBox;
			private final UndoableEnumComboBox<AnchorCalculationRule> calculationRuleComboBox;
			private final JCheckBox rqs_checkbox;
			
			
			private final JPanel ungroutedLengthSpinnerPanel;
			private final JPanel groutedLengthSpinnerPanel;
			private final JPanel spacingSpinnerPanel;
			private final JPanel angleSpinnerPanel;
			private final JPanel spreadWidthSpinnerPanel;
			private final JPanel spreadAngleSpinnerPanel;
			private final JPanel rqsSpinnerPanel;
			private final JPanel trSpinnerPanel;
			private final JPanel xLabel;
			private final JPanel yLabel;
			private final JPanel ungroutedLengthLabel;
			private final JPanel groutedLengthLabel;
			private final JPanel spacingLabel;
			private final JPanel angleLabel;
			private final JPanel spreadWidthLabel;
			private final JPanel spreadAngleLabel;
			private final JPanel qsTirantLabel;
			private final JPanel calculationRuleLabel;
			private final JPanel rqsLabel;
			private final JPanel trLabel;
			private final JPanel nameFieldPanel;
			private final JPanel xSpinnerPanel;
			private final JPanel ySpinnerPanel;

			private final JButton helpButton_shearRuleProrata;
			private final JButton helpButton_shearRuleAllOrNothing;
		}
		
		
		
		
		@Override
		protected ReinforcementFields createEmptyProjectReinforcementFields()
		{
			// The placeholder card shown when no anchor is selected has no anchor behind it, so
			// update does nothing.
			return new ReinforcementFields(null,true,REINFORCEMENT_PROJECT_COLOR) {
				
				protected void update() {}
	
				
				public String getReinforcementString()
				{
					return Resource.getLabel("un_tirant");
				}
			};
		}
		
		
		
		@Override
		protected ReinforcementFields createEmptyDatabaseReinforcementFields()
		{
			// Same placeholder as for the project, but using the database background color.
			return new ReinforcementFields(null,true,REINFORCEMENT_DATABASE_COLOR) {
				
				protected void update() {}
	
				
				public String getReinforcementString()
				{
					return Resource.getLabel("un_tirant");
				}
			};
		}
		
		
		
		/**
		 * Concrete anchors that are not RealAnchor, such as families, are edited with the general
		 * selection tool and not the anchor modification tool.
		 */
		@Override
		protected Class<? extends Tool<? super RealAnchor>> getReinforcementModificationToolClass(ConcreteAnchor reinforcement)
		{
			if (reinforcement instanceof RealAnchor)
				return AnchorModificationTool.class;
			else
				return CompleteSelectionTool.class;
		}
	}
}
