package client.platform.standin.server;

import de.vw.exam.shared.ws1.basetypes.TestCaseState;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Part of the stand-in for the test-management server: its in-memory model, a tree of packages
 * and test cases, loaded from an XML file (see stubs/exam-server-sample.xml).
 */
class ExamModel {

	/** A package or a test case. */
	static class Item {
		String id;
		String name;
		Item parent;

		/** The items from the top level down to this item; empty for the root. */
		List<Item> path() {
			final List<Item> path = parent == null ? new ArrayList<>() : parent.path();
			if (parent != null) {
				path.add(this);
			}
			return path;
		}

		boolean isBelow(Item ancestor) {
			return parent != null && (parent == ancestor || parent.isBelow(ancestor));
		}
	}

	static class Package extends Item {
		/** The id of the DOORS chapter the package stands for. */
		String syncId;
		final List<Item> children = new ArrayList<>();

		Stream<TestCase> testCases() {
			return children.stream().flatMap(c -> c instanceof Package ? ((Package) c).testCases() : Stream.of((TestCase) c));
		}
	}

	static class TestCase extends Item {
		String syncId;
		String testCaseId;
		TestCaseState state;
		TestCaseState shadowState;
		String stateComment;
		String functionalRequirement;
		long lastWriteDate;
		boolean legacy;
		/** Attribute name to [type, value]; the types are string, richtext, enum and boolean. */
		final Map<String, String[]> attributes = new LinkedHashMap<>();
	}

	final Package root = new Package();

	/** An empty model for a null file. */
	static ExamModel load(String fileName) {
		final ExamModel model = new ExamModel();
		if (fileName != null) {
			try {
				final Element top = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName))
						.getDocumentElement();
				model.read(top, model.root);
			} catch (final Exception e) {
				throw new IllegalStateException("Cannot read the test-management data " + fileName, e);
			}
		}
		return model;
	}

	private void read(Element element, Package parent) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			final Element e = (Element) n;
			if (e.getTagName().equals("package")) {
				final Package p = add(new Package(), e.getAttribute("id"), e.getAttribute("name"), parent);
				p.syncId = e.hasAttribute("syncId") ? e.getAttribute("syncId") : p.id;
				read(e, p);
			} else if (e.getTagName().equals("testcase")) {
				final TestCase t = add(new TestCase(), e.getAttribute("id"), e.getAttribute("name"), parent);
				t.syncId = e.getAttribute("syncId");
				t.testCaseId = e.getAttribute("testCaseId");
				t.state = TestCaseState.valueOf(e.getAttribute("state"));
				t.shadowState = TestCaseState.valueOf(e.getAttribute("shadowState"));
				t.stateComment = e.hasAttribute("comment") ? e.getAttribute("comment") : null;
				t.functionalRequirement = e.getAttribute("functionalRequirement");
				t.lastWriteDate = Long.parseLong(e.getAttribute("lastWriteDate"));
				t.legacy = Boolean.parseBoolean(e.getAttribute("legacy"));
				for (Node a = e.getFirstChild(); a != null; a = a.getNextSibling()) {
					if (a instanceof Element) {
						t.attributes.put(((Element) a).getAttribute("name"),
								new String[] { ((Element) a).getAttribute("type"), a.getTextContent() });
					}
				}
			}
		}
	}

	static <T extends Item> T add(T item, String id, String name, Package parent) {
		item.id = id;
		item.name = name;
		item.parent = parent;
		parent.children.add(item);
		return item;
	}

	Stream<Item> all() {
		return Stream.concat(root.testCases(), packages(root));
	}

	private Stream<Item> packages(Package p) {
		return p.children.stream().filter(c -> c instanceof Package)
				.flatMap(c -> Stream.concat(Stream.of(c), packages((Package) c)));
	}

	Item find(String id) {
		return all().filter(i -> i.id.equals(id)).findFirst().orElse(null);
	}
}
