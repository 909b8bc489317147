/*
 * Orders the rows of the sync list viewer when they are test case pairs. The column set with
 * setColumnToCompare picks what each pair is compared by: short or full names per the name mode,
 * sync ID state, sync operation, or the label of the current, master or slave test case state. The
 * column, direction and name mode are mutable fields read on every compare, so callers change them
 * and then have the viewer re-sort. Other element types fall back to the inherited ViewerSorter
 * ordering.
 */
package de.vw.exam.client.requirements.doors.editor;

import de.vw.exam.client.common.ui.EnumPresentation;
import de.vw.exam.client.requirements.doors.datamodel.EDSTestCase;
import de.vw.exam.client.requirements.doors.datamodel.NameMode;
import de.vw.exam.client.requirements.doors.datamodel.TestCasePair;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;

/**
 * sort up and down
 */
public class SyncListViewerSorter extends ViewerSorter {

    public static final SyncListEditorColumns INITIAL_COLUMN = SyncListEditorColumns.TEST_CASE_NAME;
    public static final int INITIAL_DIRECTION = SWT.UP;

    /**
     * Starts on the test case name column, so a fresh sorter orders rows by name.
     */
    private SyncListEditorColumns columnToCompare = SyncListViewerSorter.INITIAL_COLUMN;
    /**
     * Only SWT.DOWN reverses the order in compare; any other value keeps ascending order.
     */
    private int direction = SyncListViewerSorter.INITIAL_DIRECTION;

    /**
     * Chooses between full and short names for the name column; switchNameMode or setNameMode
     * change it.
     */
    private NameMode nameMode;

    public SyncListViewerSorter(NameMode nameMode) {
        this.nameMode = nameMode;
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        // Only e1 is checked, so a TestCasePair in e1 also requires e2 to be one, or the cast
        // below fails.
        if (e1 instanceof TestCasePair) {
            int result = 0;
            TestCasePair p1 = (TestCasePair) e1;
            TestCasePair p2 = (TestCasePair) e2;

            // A column with no case here leaves result at 0, so those rows keep equal rank.
            switch (columnToCompare) {
            case TEST_CASE_NAME:
                // A mode that is neither FULL_NAMES nor SHORT_NAMES leaves result at 0.
                switch (nameMode) {
                case FULL_NAMES:
                    result = super.compare(viewer, p1.getFullName(), p2.getFullName());
                    break;
                case SHORT_NAMES:
                    result = super.compare(viewer, p1.getName(), p2.getName());
                    break;
                }

                break;
            case SYNC_ID:
                result = super.compare(viewer, p1.getSyncIdState(), p2.getSyncIdState());
                break;
            case SYNC_OP:
                result = super.compare(viewer, p1.getSyncOperation(), p2.getSyncOperation());
                break;
            case CURRENT_TEST_CASE_STATE:
                TestCaseState currentTestCaseState1 = p1.getCurrentTestCaseState();
                TestCaseState currentTestCaseState2 = p2.getCurrentTestCaseState();
                // A null state compares as the empty string, so rows without a state still get a
                // defined order.
                result = super.compare(viewer, currentTestCaseState1 == null ? "" : EnumPresentation.getLabel(currentTestCaseState1),
                                currentTestCaseState2 == null ? "" : EnumPresentation.getLabel(currentTestCaseState2));
                break;
            case MASTER_TEST_CASE_STATE:
                EDSTestCase masterTestCase1 = p1.getMasterTestCase();
                // A missing master test case counts as a null state, and so as the empty string
                // below.
                TestCaseState masterTestCaseState1 = masterTestCase1 == null ? null : masterTestCase1.getTestCaseState();
                EDSTestCase masterTestCase2 = p2.getMasterTestCase();
                TestCaseState masterTestCaseState2 = masterTestCase2 == null ? null : masterTestCase2.getTestCaseState();
                result = super.compare(viewer, masterTestCaseState1 == null ? "" : EnumPresentation.getLabel(masterTestCaseState1),
                                masterTestCaseState2 == null ? "" : EnumPresentation.getLabel(masterTestCaseState2));
                break;
            case SLAVE_TEST_CASE_STATE:
                EDSTestCase slaveTestCase1 = p1.getSlaveTestCase();
                TestCaseState slaveTestCaseState1 = slaveTestCase1 == null ? null : slaveTestCase1.getTestCaseState();
                EDSTestCase slaveTestCase2 = p2.getSlaveTestCase();
                TestCaseState slaveTestCaseState2 = slaveTestCase2 == null ? null : slaveTestCase2.getTestCaseState();
                result = super.compare(viewer, slaveTestCaseState1 == null ? "" : EnumPresentation.getLabel(slaveTestCaseState1),
                                slaveTestCaseState2 == null ? "" : EnumPresentation.getLabel(slaveTestCaseState2));
                break;
            default:
                break;
            }

            // Reversal is done by negating the ascending result; for example, 3 becomes -3.
            if (direction == SWT.DOWN) {
                result *= -1;
            }

            return result;

        } else {
            // Elements other than test case pairs ignore the column and direction settings.
            return super.compare(viewer, e1, e2);
        }

    }

    public SyncListEditorColumns getColumnToCompare() {
        return columnToCompare;
    }

    /**
     * Takes effect on the next compare, so the viewer must be refreshed to re-sort.
     */
    public void setColumnToCompare(SyncListEditorColumns col) {
        this.columnToCompare = col;
    }

    public void setDirection(int dir) {
        this.direction = dir;
    }

    public void setNameMode(NameMode newNameMode) {
        this.nameMode = newNameMode;
    }

    public void switchNameMode() {
        // FULL_NAMES becomes SHORT_NAMES; every other mode becomes FULL_NAMES.
        nameMode = nameMode.equals(NameMode.FULL_NAMES) ? NameMode.SHORT_NAMES : NameMode.FULL_NAMES;
    }
}
