package evrilio.talren.business;
import java.awt.geom.Line2D;
import java.util.Map;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.common.xml.XMLExportable;
import evrilio.talren.business.soilaction.SingleAnchor;
import evrilio.talren.business.soilaction.SingleDistributedLoad;
import evrilio.talren.business.soilaction.SingleLinearLoad;
import evrilio.talren.business.soilaction.SingleNail;
import evrilio.talren.business.soilaction.SingleStrip;
import evrilio.talren.business.soilaction.SingleStrut;
import evrilio.talren.gui.print.block.Block;
import evrilio.talren.gui.print.block.TableBlock;
import evrilio.talren.gui.print.block.TextBlock;
import evrilio.talren.gui.print.block.TitleBlock;
import evrilio.talren.gui.print.page.PageUtils;
import evrilio.talren.gui.print.printitem.DataPrintItem;
import evrilio.talren.gui.print.printitem.PrintItem;
import evrilio.talren.gui.tablemodel.ExternalGroundwaterTableModel;
import evrilio.talren.gui.tablemodel.GroundwaterBottomTableModel;
import evrilio.talren.gui.tablemodel.GroundwaterTableModel;
import evrilio.talren.gui.tablemodel.QMultiplicatorTableModel;
import evrilio.talren.gui.tablemodel.RuValueTableModel;
import evrilio.talren.gui.tablemodel.SegmentOfStageTableModel;
import evrilio.talren.gui.tablemodel.SlopeEnvelopeTableModel;

public class StandardStage implements Stage, ComplexPaintable<StandardStage.StandardStagePainterHelper>, XMLExportable<StandardStage, StandardStage.StandardStageImporter> {

	public interface StandardStagePainterHelper extends ComplexPaintable.PainterHelper {
		public List2<GroundwaterPoint> getGroundwaterPoints();
		public List2<GroundwaterBottomPoint> getGroundwaterBottomPoints();
		public List2<MeshTriangle> getMeshTriangles();
		public List2<IsovalueTriangle> getIsovalueTriangles();
		public List2<Line2D> getGroundwaterLines();
		public List2<MeshNode> getMeshNodes();
		public List2<ExternalGroundwaterPoint> getExternalGroundwaterPoints();
		public List2<Comment> getComments();
	}

	private final Staged staged;

	private HydraulicConditionType hydraulicConditionType;
	private boolean externalGroundwaterManuallyDefined;
	private boolean ruValueByLayer;
	private boolean qMultiplicatorEnabled;

	private boolean envelopeManuallyDefined;

	/**
	 * Builds the printable data pages for this stage. Blocks are added in a fixed order: name,
	 * envelope mode, optional envelope table, segments, active loads and reinforcements, hydraulic
	 * condition tables, then optional external groundwater, ru and q tables. totalHeight is
	 * tracked so that each table can be split to fit the space remaining on its page.
	 */
	public PrintItem getPrintItem(StagePrintType argument) {
		int totalHeight = 42;
		int spaceLeft = 0;
		List2<Block> blocks = new SmartList();
		TextBlock textBlock = new TextBlock("nom_de_la_phase", getName());
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		// The page height budget is 945 units, starting from 42. spaceLeft has to be recomputed
		// from totalHeight right before each table is split, because a stale value would cut the
		// table at the wrong row.
		spaceLeft = 945 - totalHeight;
		textBlock = new TextBlock("determination_enveloppe", (envelopeManuallyDefined ? Resource.getLabel("manuelle") : Resource.getLabel("automatique")));
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		spaceLeft = 945 - totalHeight;
		if (envelopeManuallyDefined) {
			// The fourth argument is the number of table rows that still fit on the current page,
			// at 15 units per row. With 945 - 200 = 745 units left, 745 / 15 gives 49 rows. Longer
			// tables come back as several blocks.
			TableBlock[] blocks1 = TableBlock.truncateTableBlocks("enveloppe_talus", new SlopeEnvelopeTableModel(this), (8 * 7)+2, spaceLeft / 15);
			for (Block block : blocks1) {
				blocks.add(block);
				// Every block added goes through incrementTotalHeight with the same 945 page
				// height, so totalHeight keeps following the position on the current page across
				// splits.
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
			}
			spaceLeft = 945 - totalHeight;
		}
		// spaceLeft is not recomputed here when the envelope table was skipped, which is still
		// correct: it keeps the value set after the envelope mode line.
		TableBlock[] blocks1 = TableBlock.truncateTableBlocks("segments_de_la_phase", new SegmentOfStageTableModel(this), (8 * 7)+2, spaceLeft / 15);
		for (Block block : blocks1) {
			blocks.add(block);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
		}
		TitleBlock titleBlock = new TitleBlock("liste_elements_actives", true, 10);
		blocks.add(titleBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), 945);
		// Names of the active elements are joined with a "§" separator
		String activeElementsListString = "";
		Sequence<SingleDistributedLoad> sequence = staged.getCompiledLoads(SingleDistributedLoad.class);
		SingleDistributedLoad[] singleDistributedLoads = sequence.toArray(new SingleDistributedLoad[sequence.size()]);
		for(int i = 0; i < singleDistributedLoads.length; i++) {
			// Loads are filtered through isLoadEnabled, while nails, anchors, strips and struts
			// use isReinforcementEnabled. Both are looked up by the element's signature.
			if(isLoadEnabled(singleDistributedLoads[i].getSignature())) {
				if(activeElementsListString.isEmpty()) {
					activeElementsListString = activeElementsListString.concat(singleDistributedLoads[i].getName());
				} else {
					activeElementsListString = activeElementsListString.concat("§" + singleDistributedLoads[i].getName());
				}
			}
		}
		if (!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("surcharges_reparties", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		}
		activeElementsListString = "";
		Sequence<SingleLinearLoad> sequence1 = staged.getCompiledLoads(SingleLinearLoad.class);
		SingleLinearLoad[] singleLinearLoads = sequence1.toArray(new SingleLinearLoad[sequence1.size()]);
		for(int i = 0; i < singleLinearLoads.length; i++) {
			if(isLoadEnabled(singleLinearLoads[i].getSignature())) {
				if(activeElementsListString.isEmpty()) {
					activeElementsListString = activeElementsListString.concat(singleLinearLoads[i].getName());
				} else {
					activeElementsListString = activeElementsListString.concat("§" + singleLinearLoads[i].getName());
				}
			}
		}
		if (!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("surcharges_lineaires", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		}
		activeElementsListString = "";
		Sequence<SingleNail> sequence2 = staged.getCompiledReinforcements(SingleNail.class);
		SingleNail[] singleNails = sequence2.toArray(new SingleNail[sequence2.size()]);
		for(int i = 0; i < singleNails.length; i++) {
			if(isReinforcementEnabled(singleNails[i].getSignature())) {
				if(activeElementsListString.isEmpty()) {
					activeElementsListString = activeElementsListString.concat(singleNails[i].getName());
				} else {
					activeElementsListString = activeElementsListString.concat("§" + singleNails[i].getName());
				}
			}
		}
		if (!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("clous", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		}
		activeElementsListString = "";
		Sequence<SingleAnchor> sequence3 = staged.getCompiledReinforcements(SingleAnchor.class);
		SingleAnchor[] singleAnchors = sequence3.toArray(new SingleAnchor[sequence3.size()]);
		for(int i = 0; i < singleAnchors.length; i++) {
			if(isReinforcementEnabled(singleAnchors[i].getSignature())) {
				if(activeElementsListString.isEmpty()) {
					activeElementsListString = activeElementsListString.concat(singleAnchors[i].getName());
				} else {
					activeElementsListString = activeElementsListString.concat("§" + singleAnchors[i].getName());
				}
			}
		}
		if (!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("tirants", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		}
		activeElementsListString = "";
		Sequence<SingleStrip> sequence4 = staged.getCompiledReinforcements(SingleStrip.class);
		SingleStrip[] singleStrips = sequence4.toArray(new SingleStrip[sequence4.size()]);
		for(int i = 0; i < singleStrips.length; i++) {
			if(isReinforcementEnabled(singleStrips[i].getSignature())) {
				if(activeElementsListString.isEmpty()) {
					activeElementsListString = activeElementsListString.concat(singleStrips[i].getName());
				} else {
					activeElementsListString = activeElementsListString.concat("§" + singleStrips[i].getName());
				}
			}
		}
		if (!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("bandes", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		}
		activeElementsListString = "";
		Sequence<SingleStrut> sequence5 = staged.getCompiledReinforcements(SingleStrut.class);
		SingleStrut[] singleStruts = sequence5.toArray(new SingleStrut[sequence5.size()]);
		for(int i = 0; i < singleStruts.length; i++) {
			if(isReinforcementEnabled(singleStruts[i].getSignature())) {
				if(activeElementsListString.isEmpty()) {
					activeElementsListString = activeElementsListString.concat(singleStruts[i].getName());
				} else {
					activeElementsListString = activeElementsListString.concat("§" + singleStruts[i].getName());
				}
			}
		}
		if (!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("butons", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		}
		// This dereferences hydraulicConditionType, so it must be set before printing. The switch
		// below would also fail on null.
		textBlock = new TextBlock("condition_hydraulique", hydraulicConditionType.toString());
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		switch (hydraulicConditionType) {
		case GROUNDWATER:
			spaceLeft = 945 - totalHeight;
			TableBlock[] blocks2 = TableBlock.truncateTableBlocks("nappe_toit", new GroundwaterTableModel(this), (8 * 7)+2, spaceLeft / 15);
			for (Block block : blocks2) {
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
			}
			// The bottom table is printed only for GROUNDWATER and only when a bottom is defined.
			// spaceLeft is taken again after the top table so the bottom table starts from the
			// height actually used.
			if (isGroundwaterBottomDefined()) {
				spaceLeft = 945 - totalHeight;
				TableBlock[] blocks3 = TableBlock.truncateTableBlocks("nappe_fond", new GroundwaterBottomTableModel(this), (8 * 7)+2, spaceLeft / 15);
				for (Block block : blocks3) {
					blocks.add(block);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
				}
			}
			break;
		// This case has no break and falls through into default, which only breaks. Anything added
		// to default will therefore also run for meshed interstitial pressures.
		case INTERSTITIAL_PRESSURES_MESH:
			textBlock = new TextBlock("decoupage_pour_zonage", Integer.toString(getCalculationSubdivisionCount()));
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		default:
			break;
		}
		// The external groundwater, ru and q tables are independent of the hydraulic condition.
		// Each one recomputes spaceLeft from the running height before it is split.
		if (externalGroundwaterManuallyDefined) {
			spaceLeft = 945 - totalHeight;
			TableBlock[] blocks2 = TableBlock.truncateTableBlocks("nappe_exterieure", new ExternalGroundwaterTableModel(this), (8 * 7)+2, spaceLeft / 15);
			for (Block block : blocks2) {
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
			}
		}
		if (ruValueByLayer) {
			spaceLeft = 945 - totalHeight;
			TableBlock[] blocks2 = TableBlock.truncateTableBlocks("tableau_coefficient_ru", new RuValueTableModel(this), (8 * 7)+2, spaceLeft / 15);
			for (Block block : blocks2) {
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
			}
		}
		if (qMultiplicatorEnabled) {
			spaceLeft = 945 - totalHeight;
			TableBlock[] blocks2 = TableBlock.truncateTableBlocks("tableau_multiplicateurs_q", new QMultiplicatorTableModel(this), (8 * 7)+2, spaceLeft / 15);
			for (Block block : blocks2) {
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
			}
		}
		// The title number is the 1-based position of this stage in its owner's stage list, so the
		// first stage prints as 1.
		final String stageTitle = Resource.getLabel("donnees_phase") + " " + (staged.getStages().indexOf2(this) + 1);
		return new DataPrintItem(this, stageTitle, PageUtils.layoutDataPageBlocks(this, blocks, 1, stageTitle));
	}

	/**
	 * The static clone helpers attach the copy to the given stage, whereas the instance helpers
	 * below attach it to this stage.
	 */
	private static WaterproofScreen cloneWaterproofScreenForStage(StandardStage stage, WaterproofScreen waterproofScreen) {
		return waterproofScreen.cloneWaterproofScreen(stage);
	}

	private static Comment cloneTemplateCommentForStage(StandardStage stage, Comment templateComment) {
		return templateComment.cloneComment(stage);
	}

	private static Comment cloneCommentForStage(StandardStage stage, Comment comment) {
		return comment.cloneComment(stage);
	}

	/**
	 * Builds a new triangle owned by the given stage whose nodes are the ones mapped from the
	 * source triangle's nodes. The lookup table must contain all three source nodes as keys,
	 * otherwise the corresponding corner comes out as null.
	 */
	private static MeshTriangle createMeshTriangleForStage(StandardStage stage, Map meshNodesLookupTable, MeshTriangle meshTriangle) {
		return new StandardMeshTriangle(stage, (MeshNode) meshNodesLookupTable.get(meshTriangle.getNode1()), (MeshNode) meshNodesLookupTable.get(meshTriangle.getNode2()), (MeshNode) meshNodesLookupTable.get(meshTriangle.getNode3()));
	}

	private static ExternalGroundwaterPoint cloneExternalGroundwaterPointForStage(StandardStage stage, ExternalGroundwaterPoint externalGroundwaterPoint) {
		return externalGroundwaterPoint.cloneExternalGroundwaterPoint(stage);
	}

	private static GroundwaterBottomPoint cloneGroundwaterBottomPointForStage(StandardStage stage, GroundwaterBottomPoint groundwaterBottomPoint) {
		return groundwaterBottomPoint.cloneGroundwaterBottomPoint(stage);
	}

	private static GroundwaterPoint cloneGroundwaterPointForStage(StandardStage stage, GroundwaterPoint groundwaterPoint) {
		return groundwaterPoint.cloneGroundwaterPoint(stage);
	}

	/**
	 * true is passed through to cloneSituation along with the target stage.
	 */
	private static Situation cloneSituationForStage(StandardStage stage, Situation situation) {
		return situation.cloneSituation(stage, true);
	}

	private WaterproofScreen cloneWaterproofScreenForThis(WaterproofScreen waterproofScreen) {
		return waterproofScreen.cloneWaterproofScreen(this);
	}

	private Comment cloneTemplateCommentForThis(Comment comment) {
		return comment.cloneComment(this);
	}

	private Comment cloneCommentForThis(Comment comment) {
		return comment.cloneComment(this);
	}

	/**
	 * Same as the static variant, with this stage as the owner. Nodes are resolved through the
	 * lookup table, not shared with the source triangle.
	 */
	private MeshTriangle createMeshTriangleForThis(Map meshNodesLookupTable, MeshTriangle meshTriangle) {
		return new StandardMeshTriangle(this, (MeshNode) meshNodesLookupTable.get(meshTriangle.getNode1()), (MeshNode) meshNodesLookupTable.get(meshTriangle.getNode2()), (MeshNode) meshNodesLookupTable.get(meshTriangle.getNode3()));
	}

	private ExternalGroundwaterPoint cloneExternalGroundwaterPointForThis(ExternalGroundwaterPoint externalGroundwaterPoint) {
		return externalGroundwaterPoint.cloneExternalGroundwaterPoint(this);
	}

	private GroundwaterBottomPoint cloneGroundwaterBottomPointForThis(GroundwaterBottomPoint groundwaterBottomPoint) {
		return groundwaterBottomPoint.cloneGroundwaterBottomPoint(this);
	}

	private GroundwaterPoint cloneGroundwaterPointForThis(GroundwaterPoint groundwaterPoint) {
		return groundwaterPoint.cloneGroundwaterPoint(this);
	}

}
