/*
 * Static helpers for DOORS synchronization: checking separator-joined identifier paths, proposing
 * a test case state from master, shadow and slave values, enforcing or resolving an attribute
 * pair's transfer mode, and sorting the lines of a text. The only shared state is the pattern
 * cache, which is filled lazily for each separator.
 */
package de.vw.exam.client.requirements.doors.internal;

import de.vw.exam.client.requirements.doors.communication.DOORSMessages.SyncOp;
import de.vw.exam.client.requirements.doors.communication.DOORSMessages.TransferMode;
import de.vw.exam.client.requirements.doors.preferences.SyncedAttributePair;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;

public class DoorsUtil {
    private static final String REGEX_SYNTAX_IDENTIFIER = "[a-zA-Z_]\\w*"; //$NON-NLS-1$
    /**
     * Compiled path patterns keyed by the separator regex, so each separator is compiled only
     * once.
     */
    private static Map<String, Pattern> regexCache = new HashMap<>();

    private DoorsUtil() {

    }

    /**
     * The separator is spliced into the pattern as regex, so with \. the pattern accepts a.b_1 but
     * rejects a..b and 1a. An empty path is also accepted.
     */
    public static boolean isValidPathIdentifier(String packageNamePath, String regexSeparator) {
        Pattern pat = regexCache.get(regexSeparator);
        if (pat == null) {
            pat = Pattern.compile("("+REGEX_SYNTAX_IDENTIFIER+regexSeparator+")*"+REGEX_SYNTAX_IDENTIFIER); //$NON-NLS-1$ //$NON-NLS-2$
            regexCache.put(regexSeparator, pat);
        }

        if (packageNamePath.length() == 0 || pat.matcher(packageNamePath).matches())
            return true;
        return false;
    }

    /**
     * Shadow is the last synchronized state. A null master or slave yields the other side. If only
     * the master differs from the shadow, the master is returned; if neither differs, the shadow;
     * if both differ, null. If only the slave differs, EQUAL returns the slave, UPDATE returns
     * null and any other operation fails the assertion.
     */
    public static TestCaseState getProposedTestCaseState(TestCaseState masterTCS,
            TestCaseState shadowTCS, TestCaseState slaveTCS, SyncOp syncOperation) {
        if(masterTCS == null)
            return slaveTCS;
        if(slaveTCS == null)
            return masterTCS;

        if (masterTCS.equals(shadowTCS))//entsprechen sich master und shadow -> versuche slave mit master zu synchronisieren
            if(slaveTCS.equals(shadowTCS))
                return shadowTCS;
            else
                switch (syncOperation) {
                case EQUAL:
                    return slaveTCS;
                    case UPDATE:
                        return null;
                    default:
                        Assert.isTrue(false, syncOperation.toString());
                        return null;
                }

        if (slaveTCS.equals(shadowTCS))//entsprechen sich slave und shadow -> versuche master mit slave zu synchronisieren
            return masterTCS;

        return null;
    }

    /**
     * At least one allowed mode is required. If none is identical to the pair's mode, a
     * RuntimeException lists the allowed literals, for two modes as one of 'x','y', with the
     * trailing comma trimmed.
     */
    public static void checkTransferMode(SyncedAttributePair syncedAttributePair, TransferMode... tfm) {
        Assert.isTrue(tfm.length>0);
        boolean tfmAllowed = false;
        for (TransferMode transferMode : tfm) {
            if(syncedAttributePair.getTransferMode() == transferMode) {
                tfmAllowed = true;
                break;
            }
        }
        if(!tfmAllowed) {
            StringBuilder b = new StringBuilder();
            if(tfm.length>1)
                b.append("one of ");
            for (TransferMode transferMode : tfm) {
                b.append('\''); b.append(transferMode.getLiteral());b.append("',");
            }
            b.setLength(b.length()-1);
            throw new RuntimeException("EXAM attribute '"+syncedAttributePair.getExamAttributeName()+"' and DOORS attribute '"+syncedAttributePair.getDoorsAttributeName()+"' cannot be synchronized with TransferMode '"+syncedAttributePair.getTransferMode().getLiteral()+"'. Use "+b.toString()+" instead.");
        }
    }

    /**
     * Returns the constant identical to the pair's mode, or null when none matches.
     */
    public static TransferMode getTransferMode(SyncedAttributePair syncedAttributePair) {
        for (TransferMode transferMode : TransferMode.values()) {
            if(syncedAttributePair.getTransferMode() == transferMode) {
                return transferMode;
            }
        }

        return null;
    }

    /**
     * Splitting on runs of CR and LF drops blank lines and turns CRLF endings into LF; the sorted
     * lines are rejoined with LF and no trailing newline.
     */
    public static String sortLines(String value) {
        StringBuilder b = new StringBuilder(value.length());
        String[] split = value.split("[\\r\\n]+");
        Arrays.sort(split);
        for (String string : split) {
            b.append(string);
            b.append('\n');
        }
        // Input made only of line breaks splits into an empty array, where trimming would call
        // setLength(-1).
        if(split.length>0)
            b.setLength(b.length()-1);
        return b.toString();
    }
}
