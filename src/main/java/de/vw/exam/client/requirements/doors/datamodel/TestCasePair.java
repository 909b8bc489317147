package de.vw.exam.client.requirements.doors.datamodel;

import de.vw.exam.client.requirements.doors.communication.DOORSMessages.SyncOp;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;
import de.vw.exam.client.requirements.doors.internal.DoorsUtil;
import de.vw.exam.client.requirements.doors.preferences.DoorsPreferenceConstants;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;

import java.awt.Toolkit;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This class is the container class for EDSTestCase SyncIDs at master and slave side. It is used to support the
 * GUI functionality for the EDSTestCases.
 */
public class TestCasePair {

    /** The EDSTestCase master instance */
    private final EDSTestCase masterTestCase;

    /** The EDSTestCase slave instance */
    private final EDSTestCase slaveTestCase;

    /** The <code>EDSTestCase</code> SyncOperation enumeration */
    private SyncOp syncOperation;

    /** The current <code>TestCaseState</code> value for this <code>TestCasePair</code> */
    private TestCaseState currentTestCaseState = null;

    /** The current <code>testCaseStateComment</code> value for this <code>TestCasePair</code> */
    private String currentTestCaseStateComment = null;

    /** The sync uniqueness state of this <code>TestCasePair</code> */
    private SyncIdState syncIdState = null;

    /**
     * Creates and initializes a (two-sided) TestCasePair instance from two EDSTestCase instances
     *
     * @param masterTestCase
     *        The master side EDSTestCase instance
     * @param slaveTestCase
     *        The slave side EDSTestCase instance
     */
    public TestCasePair( EDSTestCase masterTestCase, EDSTestCase slaveTestCase ) {

        // Both fields are assigned before the check and the proposal below, because
        // getProposedSyncOperation reads them.
        this.masterTestCase = masterTestCase;
        this.slaveTestCase = slaveTestCase;

        // At least one side must be non-null. getTestCase and the name getters depend on this.
        // Assert.isLegal throws IllegalArgumentException when both are null.
        Assert.isLegal( ( ( masterTestCase != null ) || ( slaveTestCase != null ) ),
                        "Illegal creation of a TestCasePair with both TestCases null." );

        // The initial operation is the proposal. For a slave-only pair it depends on the plugin
        // preferences at construction time.
        this.syncOperation = getProposedSyncOperation();

    }

    /** @return the SyncIdState considering duplicate EDSTestCase sync IDs */
    public SyncIdState getSyncIdState() {

        return this.syncIdState;

    }

    /**
     * A DUPLICATE state freezes toggleSyncOperation. setSyncOperation and
     * restoreProposedSyncOperation still change the operation.
     */
    public void setSyncIdState( SyncIdState syncIdState ) {

        this.syncIdState = syncIdState;

    }

    /** @return The common SyncID value */
    public String getSyncID() {

        return getTestCase().getSyncID();

    }

    /** @return The common TestCase name value */
    public String getName() {

        return getTestCase().getName();

    }

    /** @return The common TestCase fullName value */
    public String getFullName() {

        return getTestCase().getFullName();

    }

    /** @return The common TestCase packageNamePath value */
    public String getPackageNamePath() {

        return getTestCase().getPackageNamePath();

    }

    /**
     * As a convenience for delegating operations that are identical for either side, this method returns the master
     * EDSTestCase instance if present, the slave instance otherwise.
     *
     * @return the non-null EDSTestCase instance
     */
    private EDSTestCase getTestCase() {

        // When both sides exist, the master side supplies SyncID and names. The constructor check
        // guarantees this never returns null.
        if ( null == masterTestCase ) {

            return slaveTestCase;

        } else {

            return masterTestCase;

        }

    }

    /** @return The master side EDSTestCase instance */
    public EDSTestCase getMasterTestCase() {

        return masterTestCase;

    }

    /** @return The slave side EDSTestCase instance */
    public EDSTestCase getSlaveTestCase() {

        return slaveTestCase;

    }

    /** @return The current SyncOperation of this specific TestCasePair */
    public SyncOp getSyncOperation() {

        return syncOperation;

    }

    /**
     * Sets the SyncOperation of this TestCasePair.
     *
     * @param value the SyncOperation to set.
     */
    public void setSyncOperation( SyncOp value ) {

        syncOperation = value;

    }

    /**
     * Toggles the content of this specific TestCasePairs' syncOperation field between DO_NOTHING and the proposed
     * SyncOperation. Pairs with duplicate sync IDs are left unchanged; other operations cause a beep.
     */
    public void toggleSyncOperation() {

        // Duplicate sync IDs keep whatever operation they have, even DO_NOTHING.
        if ( SyncIdState.DUPLICATE == syncIdState ) {

            return;

        }

        // syncOperation must not be null here, since a switch on a null enum throws
        // NullPointerException.
        switch ( getSyncOperation() ) {

            // The proposal may itself be DO_NOTHING, for a slave-only pair with
            // doNotDeleteTestCases set. The toggle then has no visible effect.
            case DO_NOTHING:

                restoreProposedSyncOperation();
                break;

            case EQUAL:
            case DELETE:
            case UPDATE:
            case CREATE:

                setSyncOperation( SyncOp.DO_NOTHING );
                break;

            // Any other SyncOp constant is left unchanged and only produces a beep.
            default:

                Toolkit.getDefaultToolkit().beep();
                break;

        }

    }

    public void restoreProposedSyncOperation() {

        // This recomputes the proposal, so changes to the doNotDeleteTestCases preference are
        // picked up here.
        syncOperation = getProposedSyncOperation();

    }

    /**
     * Determines and proposes a specific SyncOperation by exercising the logic for individual TestCasePairs
     *
     * @return a proposed SyncOperation according to the side(s) where this specific TestCasePair is found
     */
    private SyncOp getProposedSyncOperation() {

        // Checking the slave first means a master-only pair is always CREATE. When both sides
        // exist, the last branch decides.
        if ( slaveTestCase == null ) {

            return SyncOp.CREATE;

        } else if ( masterTestCase == null ) {

            final IPreferenceStore pluginPreferences =
                DoorsSynchronzierPlugin.getDefault().getPreferenceStore();

            // A missing preference store, or the flag unset, yields DELETE.
            if ( ( null != pluginPreferences ) && pluginPreferences.getBoolean( DoorsPreferenceConstants.DO_NOT_DELETE_TESTCASES ) ) {

                return SyncOp.DO_NOTHING;

            } else {

                return SyncOp.DELETE;

            }

        } else {

            // EQUAL versus UPDATE rests entirely on EDSTestCase.equals.
            return masterTestCase.equals( slaveTestCase ) ? SyncOp.EQUAL : SyncOp.UPDATE;

        }

    }

    /**
     * @return the current TestCaseState for this TestCase pair, or the proposed one if none has been set.
     */
    public TestCaseState getCurrentTestCaseState() {

        // A null current state means no override has been chosen. The proposed state is computed
        // fresh on each call instead of being stored.
        TestCaseState testCaseState = currentTestCaseState;
        if ( null == testCaseState ) {

            testCaseState = getProposedTestCaseState();

        }

        return testCaseState;

    }

    /**
     * Sets the current <code>TestCaseState</code> for this <code>TestCasePair</code>
     *
     * @param tcs
     *        The current <code>TestCaseState</code> for this <code>TestCasePair</code>
     */
    public void setCurrentTestCaseState( final TestCaseState tcs ) {

        this.currentTestCaseState = tcs;

    }

    /**
     * Sets the current <code>TestCaseState</code> for this <code>TestCasePair</code> to master (DOORS) value
     */
    public void setCurrentTestCaseStateToMaster() {

        final EDSTestCase tc = getMasterTestCase();
        // With no master side this stores null, which clears any override and falls back to the
        // proposed state.
        setCurrentTestCaseState( null == tc ? null : tc.getTestCaseState() );

    }

    /**
     * Sets the current <code>TestCaseState</code> for this <code>TestCasePair</code> to slave (EXAM) value
     */
    public void setCurrentTestCaseStateToSlave() {

        final EDSTestCase tc = getSlaveTestCase();
        setCurrentTestCaseState( null == tc ? null : tc.getTestCaseState() );

    }

    /**
     * Restores the proposed <code>TestCaseState</code> for this <code>TestCasePair</code> by clearing the current
     * value.
     */
    public void restoreProposedTestCaseState() {

        // Null is the marker for "use the proposed state" in getCurrentTestCaseState.
        setCurrentTestCaseState( null );

    }

    /**
     * @return the proposed <code>TestCaseState</code> for this <code>TestCasePair</code>. The value depends on
     *         the proposed SyncOperation.
     */
    public TestCaseState getProposedTestCaseState() {

        // MASTER <code>TestCaseState</code>
        TestCaseState masterTestCaseState = null;
        // Only one shadow value is kept. The slave block runs second, so a slave-side shadow
        // overwrites a master-side one when both sides are EDSEXAMTestCase.
        TestCaseState shadowTestCaseState = null;

        if ( null != getMasterTestCase() ) {

            masterTestCaseState = getMasterTestCase().getTestCaseState();

            // MASTER-SIDE SHADOW-AVAILABLE - Casting to {@link EDSEXAMTestCase}
            //
            if ( getMasterTestCase( ) instanceof EDSEXAMTestCase ) {

                shadowTestCaseState = ( ( EDSEXAMTestCase ) getMasterTestCase( ) ).getShadowTestCaseState( );

            }

        }

        // SLAVE <code>TestCaseState</code>
        TestCaseState slaveTestCaseState = null;

        if ( null != getSlaveTestCase() ) {

            slaveTestCaseState = getSlaveTestCase().getTestCaseState();

            // SLAVE-SIDE SHADOW-AVAILABLE - Casting to {@link EDSEXAMTestCase}
            //
            if ( getSlaveTestCase( ) instanceof EDSEXAMTestCase ) {

                shadowTestCaseState = ( ( EDSEXAMTestCase ) getSlaveTestCase( ) ).getShadowTestCaseState( );

            }

        }

        // PROPOSED <code>TestCaseState</code>
        return DoorsUtil.getProposedTestCaseState( masterTestCaseState,
                                                   shadowTestCaseState,
                slaveTestCaseState,
                getProposedSyncOperation() );

    }

    /**
     * @return the current <code>testCaseStateComment</code> for this <code>TestCasePair</code>
     */
    public String getCurrentTestCaseStateComment() {

        return currentTestCaseStateComment;

    }


    /**
     * Sets the current <code>testCaseStateComment</code> for this <code>TestCasePair</code>
     *
     * @param testCaseStateComment
     *        The current <code>testCaseStateComment</code> for this <code>TestCasePair</code>
     */
    public void setCurrentTestCaseStateComment( final String testCaseStateComment ) {

        currentTestCaseStateComment = testCaseStateComment;

    }

}
