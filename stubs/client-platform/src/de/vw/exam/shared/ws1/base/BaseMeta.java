package de.vw.exam.shared.ws1.base;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

/**
 * Stand-in for the factory access of the server's base transfer objects.
 */
public interface BaseMeta {

	Factory FACTORY = new Factory();

	class Factory {

		public PackageTO createPackageTO() {
			final PackageTO packageTO = new PackageTO();
			packageTO.setType(ElementKind.PACKAGE);
			return packageTO;
		}

		public LegacyTestCaseTO createLegacyTestCaseTO() {
			return new LegacyTestCaseTO();
		}
	}
}
