package de.vw.exam.client.requirements.doors.adapter;

import de.vw.exam.client.common.adapter.IElementTOAdapter;
import de.vw.exam.client.requirements.doors.datamodel.EDSEXAMTestCase;
import de.vw.exam.client.requirements.doors.datamodel.EDSTestCase;
import de.vw.exam.client.requirements.doors.datamodel.TestCasePair;
import de.vw.exam.shared.ws1.base.BaseMeta;
import de.vw.exam.shared.ws1.base.LegacyTestCaseTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.types.devel.NameUtil;

/**
 * Adapter for DOORS synchronizer-specific wrapper objects, which delivers the {@code ElementTO} representation of the object.
 */
public class TestCasePairAdapter implements IElementTOAdapter {

	/** Converts the given DOORS synchronizer specific wrapper object into an {@code ElementTO} representation. */
	@Override
	public LegacyTestCaseTO adapt(final Object element) {
		LegacyTestCaseTO elementTO = null;

		if (element instanceof TestCasePair) {
			EDSEXAMTestCase examTestCase = null;

			TestCasePair testCasePair = (TestCasePair) element;
			EDSTestCase masterTestCase = testCasePair.getMasterTestCase();
			EDSTestCase slaveTestCase = testCasePair.getSlaveTestCase();

			// If both sides are EXAM test cases, the slave side wins because it is checked second.
			if (masterTestCase instanceof EDSEXAMTestCase) {
				examTestCase = (EDSEXAMTestCase) masterTestCase;
			}// if
			if (slaveTestCase instanceof EDSEXAMTestCase) {
				examTestCase = (EDSEXAMTestCase) slaveTestCase;
			}// if

			// Pairs with no EXAM side return null, just like objects that are not a TestCasePair.
			if (examTestCase != null) {
				// Only id, name and kind are filled; all other fields keep the factory's defaults.
				elementTO = BaseMeta.FACTORY.createLegacyTestCaseTO();
				elementTO.setId(examTestCase.getId());
				elementTO.setName(NameUtil.createSimpleNameTO(examTestCase.getName()));
				elementTO.setType(ElementKind.LEGACY_TEST_CASE);

				return elementTO;
			}// if
		}// if

		return null;
	}// adapt
}
