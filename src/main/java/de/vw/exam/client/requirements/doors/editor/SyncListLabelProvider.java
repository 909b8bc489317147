/*
 * Supplies text, icons and colors per cell of the table listing TestCasePair rows. The column
 * index is mapped onto SyncListEditorColumns by declaration order. Every callback asserts the
 * element is a TestCasePair, then switches on the column. The three state columns get labels and
 * colors derived from their TestCaseState, with Color objects fetched from ColorHelper under a key
 * built from the state label and a suffix. The name column follows the mutable nameMode; nothing
 * here fires a label change event, so the viewer shows a new mode only after it is refreshed.
 */
package de.vw.exam.client.requirements.doors.editor;

import de.vw.exam.client.common.ui.EnumPresentation;
import de.vw.exam.client.requirements.doors.datamodel.NameMode;
import de.vw.exam.client.requirements.doors.datamodel.SyncIdState;
import de.vw.exam.client.requirements.doors.datamodel.TestCasePair;
import de.vw.exam.client.utilities.util.color.ColorHelper;
import de.vw.exam.client.utilities.util.image.ImageConstants;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class SyncListLabelProvider extends BaseLabelProvider implements ITableLabelProvider, ITableColorProvider {

	/**
	 * Separate suffixes keep a state's background and text colors under different ColorHelper
	 * keys, e.g. label + ".BackGround" and label + ".Text".
	 */
	private static final String BACK_GROUND_COLOR_SUFFIX = ".BackGround";
	private static final String TEXT_COLOR_SUFFIX = ".Text";

	private NameMode nameMode;

	public SyncListLabelProvider(NameMode nameMode) {
		this.nameMode = nameMode;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// A failed Assert.isTrue throws with the element's simple class name as message; a null
		// element fails earlier with NullPointerException from getClass.
		Assert.isTrue(element instanceof TestCasePair, element.getClass().getSimpleName());
		
		TestCasePair tcp = (TestCasePair)element;
				
		// The column index must follow the enum's declaration order; an index beyond it throws
		// ArrayIndexOutOfBoundsException.
		SyncListEditorColumns col = SyncListEditorColumns.values()[columnIndex];
		switch(col){
		
			case TEST_CASE_NAME:
				return null;
			case SYNC_ID:
				return getSyncIdImage(tcp);
			case SYNC_OP:
				return tcp.getSyncOperation().getIcon();
			case CURRENT_TEST_CASE_STATE:
				return null;
			case MASTER_TEST_CASE_STATE:
				// The update icon marks a master that is missing or whose state differs from the
				// pair's current state; the slave column below uses the same rule.
				if(tcp.getMasterTestCase() == null || tcp.getMasterTestCase().getTestCaseState() != tcp.getCurrentTestCaseState())
					return ImageHelper.getImage(ImageConstants.DOORS_UPDATE_TEST_CASE);
				else
					return null;
			case SLAVE_TEST_CASE_STATE:
				if(tcp.getSlaveTestCase() == null || tcp.getSlaveTestCase().getTestCaseState() != tcp.getCurrentTestCaseState())
					return ImageHelper.getImage(ImageConstants.DOORS_UPDATE_TEST_CASE);
				else
					return null;
			
		}
		return null;
	}	

	private static Image getSyncIdImage(TestCasePair tcp) {
		SyncIdState syncIdState = tcp.getSyncIdState();
				
		// A SyncIdState without an image descriptor leaves the cell without an icon.
		if (syncIdState.getImgDescr() != null) {
			return ImageHelper.getImage(syncIdState.getImgDescr());
		}
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		Assert.isTrue(element instanceof TestCasePair, element.getClass().getSimpleName());
		
		TestCasePair tcp = (TestCasePair)element;
				
		SyncListEditorColumns col = SyncListEditorColumns.values()[columnIndex];
		switch(col){
		
			case TEST_CASE_NAME:
				// Any nameMode other than these two yields no text.
				switch (this.nameMode) {
					case FULL_NAMES: return tcp.getFullName();
					case SHORT_NAMES: return tcp.getName();
				}
				return null;
			case SYNC_ID:
				return null;
			case SYNC_OP:
				return null;
			case CURRENT_TEST_CASE_STATE:
				// A null state leaves the cell empty instead of reaching EnumPresentation.
				if(tcp.getCurrentTestCaseState() == null) return null;
				return EnumPresentation.getLabel(tcp.getCurrentTestCaseState());
			case MASTER_TEST_CASE_STATE:
				if(tcp.getMasterTestCase() == null || tcp.getMasterTestCase().getTestCaseState() == null) return null;
				return EnumPresentation.getLabel(tcp.getMasterTestCase().getTestCaseState());
			case SLAVE_TEST_CASE_STATE:
				if(tcp.getSlaveTestCase() == null || tcp.getSlaveTestCase().getTestCaseState() == null) return null;
				return EnumPresentation.getLabel(tcp.getSlaveTestCase().getTestCaseState());
		}
		return null;
	}

	@Override
	public Color getBackground(Object element, int columnIndex) {
		Assert.isTrue(element instanceof TestCasePair, element.getClass().getSimpleName());
		
		TestCasePair tcp = (TestCasePair)element;
				
		SyncListEditorColumns col = SyncListEditorColumns.values()[columnIndex];
		switch(col){
		
			case TEST_CASE_NAME:
				return null;
			case SYNC_ID:
				return null;
			case SYNC_OP:
				return null;
			case CURRENT_TEST_CASE_STATE:
				if(tcp.getCurrentTestCaseState() == null) return null;
				// The Color is reused across cells by key. For REVIEWED the key is its label plus
				// ".BackGround" and the color is RGB(255,255,128).
				return ColorHelper.getOrCreate(
					EnumPresentation.getLabel(tcp.getCurrentTestCaseState()) + BACK_GROUND_COLOR_SUFFIX, 
					getTestCaseStateBackgroundColor(tcp.getCurrentTestCaseState())
				);
			case MASTER_TEST_CASE_STATE:
				if(tcp.getMasterTestCase() == null || tcp.getMasterTestCase().getTestCaseState() == null) return null;
				return ColorHelper.getOrCreate(
					EnumPresentation.getLabel(tcp.getMasterTestCase().getTestCaseState()) + BACK_GROUND_COLOR_SUFFIX, 
					getTestCaseStateBackgroundColor(tcp.getMasterTestCase().getTestCaseState())
				);	

			case SLAVE_TEST_CASE_STATE:
				if(tcp.getSlaveTestCase() == null || tcp.getSlaveTestCase().getTestCaseState() == null) return null;
				return ColorHelper.getOrCreate(
					EnumPresentation.getLabel(tcp.getSlaveTestCase().getTestCaseState()) + BACK_GROUND_COLOR_SUFFIX, 
					getTestCaseStateBackgroundColor(tcp.getSlaveTestCase().getTestCaseState())
				);	
		}
		return null;
	}

	@Override
	public Color getForeground(Object element, int columnIndex) {
		Assert.isTrue(element instanceof TestCasePair, element.getClass().getSimpleName());
		
		TestCasePair tcp = (TestCasePair)element;
		
		SyncListEditorColumns col = SyncListEditorColumns.values()[columnIndex];
		switch(col){
		
			case TEST_CASE_NAME:
				return null;
			case SYNC_ID:
				return null;
			case SYNC_OP:
				return null;
			case CURRENT_TEST_CASE_STATE:
				if(tcp.getCurrentTestCaseState() == null) return null;
				return ColorHelper.getOrCreate(
					EnumPresentation.getLabel(tcp.getCurrentTestCaseState()) + TEXT_COLOR_SUFFIX, 
					getTestCaseStateTextColor(tcp.getCurrentTestCaseState())
				);
			case MASTER_TEST_CASE_STATE:
				if(tcp.getMasterTestCase() == null || tcp.getMasterTestCase().getTestCaseState() == null) return null;
				return ColorHelper.getOrCreate(
					EnumPresentation.getLabel(tcp.getMasterTestCase().getTestCaseState()) + TEXT_COLOR_SUFFIX, 
					getTestCaseStateTextColor(tcp.getMasterTestCase().getTestCaseState())
				);	

			case SLAVE_TEST_CASE_STATE:
				if(tcp.getSlaveTestCase() == null || tcp.getSlaveTestCase().getTestCaseState() == null) return null;
				return ColorHelper.getOrCreate(
					EnumPresentation.getLabel(tcp.getSlaveTestCase().getTestCaseState()) + TEXT_COLOR_SUFFIX, 
					getTestCaseStateTextColor(tcp.getSlaveTestCase().getTestCaseState())
				);
		}
		return null;
	}


	/**
	 * nameMode may change after construction through either setter below.
	 */
	public NameMode getNameMode() {
		return nameMode;
	}

	public void setNameMode(NameMode newNameMode) {
		this.nameMode = newNameMode;
	}

	/**
	 * Same effect as setNameMode.
	 */
	public void switchNameMode(NameMode nMode) {
		this.nameMode = nMode;
	}

	/**
	 * Black text for the light backgrounds and white for PRODUCTIVE and INVALID, whose backgrounds
	 * (0,192,0) and (255,0,0) are dark or saturated. An unlisted state returns null, and a null
	 * state would throw in the switch, which is why every caller checks for null first.
	 */
	private static RGB getTestCaseStateTextColor(TestCaseState state){
		RGB	textColor = null;
		switch(state){
			case NOT_YET_SPECIFIED:	textColor = new RGB(0,0,0); break;
			case SPECIFIED:			textColor = new RGB(0,0,0); break;
			case REVIEWED:			textColor = new RGB(0,0,0); break;
			case NOT_YET_IMPLEMENTED:	textColor = new RGB(0,0,0); break;
			case IMPLEMENTED:		textColor = new RGB(0,0,0); break;
			case PRODUCTIVE:		textColor = new RGB(255,255,255); break;
			case INVALID:			textColor = new RGB(255,255,255); break;
		}
		return textColor;
	}

	/**
	 * Shades run from light gray for NOT_YET_SPECIFIED through yellow and light green to full
	 * green for PRODUCTIVE, with red for INVALID; an unlisted state returns null.
	 */
	private static RGB getTestCaseStateBackgroundColor(TestCaseState state){
		RGB	backgroundColor = null;
		switch(state){
			case NOT_YET_SPECIFIED:	backgroundColor = new RGB(230,230,230); break;
			case SPECIFIED:			backgroundColor = new RGB(200,200,200); break;
			case REVIEWED:			backgroundColor = new RGB(255,255,128); break;
			case NOT_YET_IMPLEMENTED:	backgroundColor = new RGB(230,255,128); break;
			case IMPLEMENTED:		backgroundColor = new RGB(128,255,128); break;
			case PRODUCTIVE:		backgroundColor = new RGB(0,192,0); break;
			case INVALID:			backgroundColor = new RGB(255,0,0); break;
		}
		return backgroundColor;
	}
}
