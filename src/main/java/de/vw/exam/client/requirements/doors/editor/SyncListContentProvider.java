package de.vw.exam.client.requirements.doors.editor;

import de.vw.exam.client.requirements.doors.communication.DOORSMessages;
import de.vw.exam.client.requirements.doors.datamodel.TestCasePair;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Simplified ContentProvider for tree returns simple list.
 */
public class SyncListContentProvider implements ITreeContentProvider {

    /**
     * An artificial root for the <code>TestCasePair</code> tree representation
     */
    private final Object treeRoot = new Object();

    /**
     * Stores the full <code>TestCasePair</code> list available at init time.
     */
    private TestCasePair[] testCasePairs;

    /**
     * The full DOORS ID path of the hidden root object
     */
    private final String hiddenDoorsRootIDPath;

    /**
     * Standard constructor with 2 arguments
     *
     * @param testCasePairs the full <code>TestCasePair</code> list available at init time
     * @param hiddenDoorsRootIDPath the full DOORS ID path of the hidden root object
     */
    public SyncListContentProvider( TestCasePair[] testCasePairs, String hiddenDoorsRootIDPath ) {

        this.testCasePairs = testCasePairs;
        this.hiddenDoorsRootIDPath = hiddenDoorsRootIDPath;

    }


    @Override
    public Object[] getChildren(Object parentElement) {

        // The list is flat: every parent gets the full array. hasChildren returning false keeps
        // viewers from expanding further.
        return testCasePairs;

    }

    @Override
    public Object getParent( Object element ) {

        // Every element reports the artificial root as its parent, though the root itself is never
        // returned as an element.
        return this.treeRoot;

    }

    @Override
    public boolean hasChildren( Object element ) {

        return false;

    }

    @Override
    public Object[] getElements(Object inputElement) {

        // The viewer input is ignored. The viewer always shows the array given to the constructor.
        return getChildren(inputElement);

    }



    public void dispose() { }

    @Override
    public void inputChanged( Viewer viewer, Object oldInput, Object newInput ) { }



    /**
     * Checks whether there are <code>TestCasePair</code>s with currentTestCaseState set to null whose
     * SyncOperation is not DO_NOTHING.
     *
     * @return true when all objects are allowed to be synced right now, false otherwise
     */
    public boolean isSynchronizeAllowed() {

        boolean synchronizeAllowed = true;

        // testCasePairs must not be null. The loop has no early exit, so every pair is examined.
        for (final TestCasePair tcp : testCasePairs) {

            // getCurrentTestCaseState falls back to the proposal. A null here therefore means no
            // override and a null proposal, and only pairs that will actually be synced block the
            // operation.
            if ( ( tcp.getCurrentTestCaseState() == null ) && ( tcp.getSyncOperation() != DOORSMessages.SyncOp.DO_NOTHING ) ) {
                synchronizeAllowed = false;
            }

        }

        return synchronizeAllowed;

    }

    /** @return the full <code>TestCasePair</code> list available at init time */
    public TestCasePair[] getTestCasePairs() {

        return testCasePairs;

    }

    /** @return the full DOORS ID path of the hidden root object */
    public String getHiddenDoorsRootIDPath() {

        return hiddenDoorsRootIDPath;

    }

}
