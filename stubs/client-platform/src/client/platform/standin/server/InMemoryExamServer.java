package client.platform.standin.server;

import client.platform.standin.server.ExamModel.Item;
import client.platform.standin.server.ExamModel.Package;
import client.platform.standin.server.ExamModel.TestCase;
import de.vw.exam.client.rpc.api.ExamServer;
import de.vw.exam.client.rpc.api.JobService;
import de.vw.exam.client.rpc.api.ModelerService;
import de.vw.exam.client.rpc.api.RequirementsService;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.shared.ws1.base.BaseMeta;
import de.vw.exam.shared.ws1.base.ElementTO;
import de.vw.exam.shared.ws1.base.PackageTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.JobState;
import de.vw.exam.shared.ws1.requirements.RQAttributePairTO;
import de.vw.exam.shared.ws1.requirements.RQBooleanAttributeTO;
import de.vw.exam.shared.ws1.requirements.RQEnumAttributeTO;
import de.vw.exam.shared.ws1.requirements.RQExamTestCaseBiSyncAttributesTO;
import de.vw.exam.shared.ws1.requirements.RQExamTestCaseTO;
import de.vw.exam.shared.ws1.requirements.RQRichtextAttributeTO;
import de.vw.exam.shared.ws1.requirements.RQStringAttributeTO;
import de.vw.exam.shared.ws1.requirements.RQStringValueAttributeTO;
import de.vw.exam.shared.ws1.requirements.RQSyncAttributeTO;
import de.vw.exam.shared.ws1.requirements.RequirementsMeta;
import de.vw.exam.shared.ws1.types.CTOJobResultTO;
import de.vw.exam.shared.ws1.types.FullnameTO;
import de.vw.exam.shared.ws1.types.JobTO;
import de.vw.exam.shared.ws1.types.StatusTO;
import de.vw.exam.shared.ws1.types.devel.NameUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the test-management server: the calls of the client, each computed from the
 * in-memory model. Reads by the requirements service run as server jobs. Package paths of read and
 * synchronized test cases are relative to the start package, names and package sync ids joined by
 * '/'; a test case outside the start package has its path from the top and creates duplicate
 * sync ids.
 */
public class InMemoryExamServer implements ExamServer, ModelerService, RequirementsService, JobService {

	private static final String SEPARATOR = "/";

	private final ExamModel model;
	private final Map<Integer, CompletableFuture<CTOJobResultTO>> jobs = new HashMap<>();

	public InMemoryExamServer(String dataFileName) {
		model = ExamModel.load(dataFileName);
	}

	@Override
	public ModelerService modeler() {
		return this;
	}

	@Override
	public RequirementsService requirements() {
		return this;
	}

	@Override
	public JobService job() {
		return this;
	}

	// ---- modeler

	@Override
	public synchronized FullnameTO getFullname(PackageTO element) throws ExamException {
		final FullnameTO fullname = new FullnameTO();
		fullname.setDisplayText(find(element.getId(), Item.class).path().stream().map(i -> i.name).collect(Collectors.joining(".")));
		return fullname;
	}

	@Override
	public synchronized List<ElementTO> getChildren(PackageTO parent) throws ExamException {
		final Package p = parent == null ? model.root : find(parent.getId(), Package.class);
		final List<ElementTO> children = new ArrayList<>();
		for (final Item item : p.children) {
			final ElementTO to = item instanceof Package ? BaseMeta.FACTORY.createPackageTO()
					: BaseMeta.FACTORY.createLegacyTestCaseTO();
			to.setId(item.id);
			to.setName(NameUtil.createSimpleNameTO(item.name));
			if (item instanceof TestCase) {
				to.setType(((TestCase) item).legacy ? ElementKind.LEGACY_TEST_CASE : ElementKind.TEST_CASE);
			}
			children.add(to);
		}
		return children;
	}

	// ---- requirements

	@Override
	public synchronized String getSyncPackageUUIDFullName(String packageId) throws ExamException {
		return find(packageId, Package.class).path().stream().map(p -> ((Package) p).syncId).collect(Collectors.joining(SEPARATOR));
	}

	@Override
	public int readTestCases(String packageId, List<RQAttributePairTO> attributePairs) throws ExamException {
		final Package start = findPackage(packageId);
		return startJob(() -> read(start, start.testCases(), attributePairs));
	}

	@Override
	public int readTestCasesByUuid(String packageId, List<String> syncIds, List<RQAttributePairTO> attributePairs)
			throws ExamException {
		final Package start = findPackage(packageId);
		return startJob(() -> read(start, model.root.testCases().filter(t -> syncIds.contains(t.syncId)), attributePairs));
	}

	private synchronized CTOJobResultTO read(Package start, Stream<TestCase> testCases, List<RQAttributePairTO> attributePairs) {
		final CTOJobResultTO result = new CTOJobResultTO();
		testCases.forEach(t -> result.getJobResults().add(toTO(t, start, attributePairs)));
		return result;
	}

	private RQExamTestCaseTO toTO(TestCase t, Package start, List<RQAttributePairTO> attributePairs) {
		final RQExamTestCaseTO to = RequirementsMeta.FACTORY.createRQExamTestCaseTO();
		to.setExamTestCase(t.id);
		to.setSyncId(t.syncId);
		to.setTestCaseId(t.testCaseId);
		to.setName(t.name);
		to.setTestCaseState(t.state);
		to.setShadowTestCaseState(t.shadowState);
		to.setTestCaseStateComment(t.stateComment);
		to.setFunctionalRequirement(t.functionalRequirement);
		to.setLastWriteDate(t.lastWriteDate);
		to.setLegacy(t.legacy);
		final boolean inside = t.isBelow(start);
		final List<Item> path = t.parent.path();
		final List<Item> packages = inside ? path.subList(start.path().size(), path.size()) : path;
		to.setPackagePath(packages.stream().map(p -> p.name).collect(Collectors.joining(SEPARATOR)));
		to.setPackageIdPath(packages.stream().map(p -> ((Package) p).syncId).collect(Collectors.joining(SEPARATOR)));
		to.setContainsDuplicateSyncIds(model.root.testCases().filter(o -> o.syncId.equals(t.syncId)).count() > 1);
		to.setCreatesDuplicateSyncIds(!inside);
		for (final RQAttributePairTO pair : attributePairs) {
			final String[] attribute = t.attributes.get(pair.getExamName());
			if (attribute != null) {
				to.getAttributes().add(toAttributeTO(pair.getExamName(), attribute[0], attribute[1]));
			}
		}
		return to;
	}

	private static RQSyncAttributeTO toAttributeTO(String name, String type, String value) {
		final RQSyncAttributeTO to;
		switch (type) {
		case "boolean":
			final RQBooleanAttributeTO bool = RequirementsMeta.FACTORY.createRQBooleanAttributeTO();
			bool.setValue(RQBooleanAttributeTO.Value.valueOf(value.trim().toUpperCase()));
			to = bool;
			break;
		case "richtext":
			to = RequirementsMeta.FACTORY.createRQRichtextAttributeTO();
			break;
		case "enum":
			to = RequirementsMeta.FACTORY.createRQEnumAttributeTO();
			break;
		default:
			to = RequirementsMeta.FACTORY.createRQStringAttributeTO();
		}
		if (to instanceof RQStringValueAttributeTO) {
			((RQStringValueAttributeTO) to).setValue(value);
		}
		to.setName(name);
		return to;
	}

	@Override
	public synchronized List<StatusTO> synchronize(String startPackage, List<RQExamTestCaseTO> testCases,
			List<String> deletedSyncIds, boolean considerPath) throws ExamException {
		final Package start = find(startPackage, Package.class);
		final List<StatusTO> result = new ArrayList<>();
		for (final String syncId : deletedSyncIds) {
			final List<TestCase> found = start.testCases().filter(t -> t.syncId.equals(syncId)).collect(Collectors.toList());
			found.forEach(t -> ((Package) t.parent).children.remove(t));
			result.add(status(syncId, !found.isEmpty(), found.isEmpty() ? "No test case to delete." : "Deleted."));
		}
		for (final RQExamTestCaseTO to : testCases) {
			TestCase t = to.getExamTestCase() == null ? null : find(to.getExamTestCase(), TestCase.class);
			final boolean create = t == null;
			if (create) {
				t = ExamModel.add(new TestCase(), UUID.randomUUID().toString(), to.getName(),
						packageAt(start, to.getPackagePath(), to.getPackageIdPath()));
				t.state = to.getTestCaseState();
				t.shadowState = to.getShadowTestCaseState();
			} else if (considerPath || !t.isBelow(start)) {
				final Package target = packageAt(start, to.getPackagePath(), to.getPackageIdPath());
				if (target != t.parent) {
					((Package) t.parent).children.remove(t);
					target.children.add(t);
					t.parent = target;
				}
			}
			t.syncId = to.getSyncId();
			t.name = to.getName();
			t.functionalRequirement = to.getFunctionalRequirement();
			t.legacy = to.isLegacy();
			for (final RQSyncAttributeTO attribute : to.getAttributes()) {
				t.attributes.put(attribute.getName(), attributeOf(attribute));
			}
			write(t, to);
			result.add(status(t.syncId, true, create ? "Created." : "Updated."));
		}
		return result;
	}

	private static String[] attributeOf(RQSyncAttributeTO to) {
		if (to instanceof RQBooleanAttributeTO) {
			return new String[] { "boolean", ((RQBooleanAttributeTO) to).getValue().getLiteral().toLowerCase() };
		}
		final String type = to instanceof RQRichtextAttributeTO ? "richtext" : to instanceof RQEnumAttributeTO ? "enum" : "string";
		return new String[] { type, ((RQStringValueAttributeTO) to).getValue() };
	}

	/** The package at the name path below the start, created along the path where missing. */
	private static Package packageAt(Package start, String namePath, String idPath) {
		Package p = start;
		if (namePath == null || namePath.isEmpty()) {
			return p;
		}
		final String[] names = namePath.split(SEPARATOR);
		final String[] ids = idPath == null ? new String[0] : idPath.split(SEPARATOR);
		for (int i = 0; i < names.length; i++) {
			final String name = names[i];
			final Package parent = p;
			p = (Package) parent.children.stream().filter(c -> c instanceof Package && c.name.equals(name)).findFirst()
					.orElse(null);
			if (p == null) {
				p = ExamModel.add(new Package(), UUID.randomUUID().toString(), name, parent);
				p.syncId = i < ids.length ? ids[i] : p.id;
			}
		}
		return p;
	}

	@Override
	public synchronized List<StatusTO> synchronizeBiDiAttributes(String startPackage,
			List<RQExamTestCaseBiSyncAttributesTO> attributes) throws ExamException {
		find(startPackage, Package.class);
		final List<StatusTO> result = new ArrayList<>();
		for (final RQExamTestCaseBiSyncAttributesTO to : attributes) {
			final TestCase t = find(to.getExamTestCase(), TestCase.class);
			write(t, to);
			result.add(status(t.syncId, true, "Updated."));
		}
		return result;
	}

	/** State (the shadow state follows it), comment and test case id, where given. */
	private static void write(TestCase t, RQExamTestCaseBiSyncAttributesTO to) {
		if (to.getTestCaseState() != null) {
			t.state = to.getTestCaseState();
			t.shadowState = to.getTestCaseState();
		}
		if (to.getTestCaseStateComment() != null) {
			t.stateComment = to.getTestCaseStateComment();
		}
		if (to.getTestCaseId() != null) {
			t.testCaseId = to.getTestCaseId();
		}
		t.lastWriteDate = System.currentTimeMillis();
	}

	private static StatusTO status(String element, boolean ok, String message) {
		final StatusTO status = new StatusTO();
		status.setElement(element);
		status.setOk(ok);
		status.setMessage(message);
		return status;
	}

	// ---- jobs

	private synchronized int startJob(Supplier<CTOJobResultTO> work) {
		final int id = jobs.size() + 1;
		jobs.put(id, CompletableFuture.supplyAsync(work));
		return id;
	}

	@Override
	public synchronized JobTO getProgress(int jobId) throws ExamException {
		final CompletableFuture<CTOJobResultTO> job = job(jobId);
		final JobTO to = new JobTO();
		to.setState(job.isCancelled() ? JobState.CANCELED : job.isDone() ? JobState.FINISHED : JobState.RUNNING);
		return to;
	}

	@Override
	public EObject getResult(int jobId) throws ExamException {
		return job(jobId).join();
	}

	@Override
	public synchronized void cancel(int jobId) throws ExamException {
		job(jobId).cancel(true);
	}

	private synchronized CompletableFuture<CTOJobResultTO> job(int jobId) throws ExamException {
		final CompletableFuture<CTOJobResultTO> job = jobs.get(jobId);
		if (job == null) {
			throw new ExamException("No server job " + jobId + ".");
		}
		return job;
	}

	// ---- model lookup

	private synchronized Package findPackage(String id) throws ExamException {
		return find(id, Package.class);
	}

	private <T extends Item> T find(String id, Class<T> type) throws ExamException {
		final Item item = model.find(id);
		if (!type.isInstance(item)) {
			throw new ExamException("No " + type.getSimpleName().toLowerCase() + " with id " + id + ".");
		}
		return type.cast(item);
	}
}
