package de.vw.exam.shared.ws1.requirements;

/**
 * Stand-in for the factory access of the server's requirements transfer objects.
 */
public interface RequirementsMeta {

	Factory FACTORY = new Factory();

	class Factory {

		public RQExamTestCaseTO createRQExamTestCaseTO() {
			return new RQExamTestCaseTO();
		}

		public RQExamTestCaseBiSyncAttributesTO createRQExamTestCaseBiSyncAttributesTO() {
			return new RQExamTestCaseBiSyncAttributesTO();
		}

		public RQAttributePairTO createRQAttributePairTO() {
			return new RQAttributePairTO();
		}

		public RQStringAttributeTO createRQStringAttributeTO() {
			return new RQStringAttributeTO();
		}

		public RQRichtextAttributeTO createRQRichtextAttributeTO() {
			return new RQRichtextAttributeTO();
		}

		public RQEnumAttributeTO createRQEnumAttributeTO() {
			return new RQEnumAttributeTO();
		}

		public RQBooleanAttributeTO createRQBooleanAttributeTO() {
			return new RQBooleanAttributeTO();
		}
	}
}
