package doors.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Part of the DOORS stand-in: its database in memory, read from an XML file (see
 * stubs/doors-sample.xml): users, the tree of folders, projects and modules, each module's views
 * and objects.
 */
class DoorsData {

	/** A database, folder, project, module or view; the type is the protocol's item type. */
	static class Item {
		final String type;
		final String id;
		final String name;
		final List<Item> children = new ArrayList<>();
		/** Modules: their objects. Views: the sync ids they show, null for all. */
		final List<DoorsObject> objects = new ArrayList<>();
		Set<String> shownSyncIds;

		Item(String type, String id, String name) {
			this.type = type;
			this.id = id;
			this.name = name;
		}
	}

	/** A test case object of a module. */
	static class DoorsObject {
		String syncId;
		String name;
		String state;
		String comment;
		String functionalRequirement;
		String namePath;
		String idPath;
		String lastChange;
		final Map<String, String> attributes = new LinkedHashMap<>();
	}

	final Map<String, String> users = new HashMap<>();
	final Map<String, Item> items = new HashMap<>();
	final Item database;
	final String compatibilityId;
	final String masterMode;

	DoorsData(String fileName) throws Exception {
		final Element top = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName)).getDocumentElement();
		compatibilityId = top.getAttribute("compatibilityId");
		masterMode = top.getAttribute("masterMode");
		database = read(top, "Database");
	}

	private Item read(Element element, String type) {
		final Item item = new Item(type, element.getAttribute("id"), element.getAttribute("name"));
		items.put(item.id, item);
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			final Element e = (Element) n;
			switch (e.getTagName()) {
			case "user":
				users.put(e.getAttribute("name"), e.getAttribute("password"));
				break;
			case "view":
				final Item view = new Item("View", item.id + "/" + e.getAttribute("name"), e.getAttribute("name"));
				if (!e.getAttribute("objects").isBlank()) {
					view.shownSyncIds = new HashSet<>(Arrays.asList(e.getAttribute("objects").trim().split("\\s+")));
				}
				item.children.add(view);
				break;
			case "object":
				item.objects.add(readObject(e));
				break;
			default:
				item.children.add(read(e, Character.toUpperCase(e.getTagName().charAt(0)) + e.getTagName().substring(1)));
			}
		}
		return item;
	}

	private static DoorsObject readObject(Element e) {
		final DoorsObject o = new DoorsObject();
		o.syncId = e.getAttribute("syncId");
		o.name = e.getAttribute("name");
		o.state = e.getAttribute("state");
		o.comment = e.getAttribute("comment");
		o.functionalRequirement = e.getAttribute("functionalRequirement");
		o.namePath = e.getAttribute("namePath");
		o.idPath = e.getAttribute("idPath");
		o.lastChange = e.getAttribute("lastChange");
		for (Node a = e.getFirstChild(); a != null; a = a.getNextSibling()) {
			if (a instanceof Element) {
				o.attributes.put(((Element) a).getAttribute("name"), a.getTextContent());
			}
		}
		return o;
	}
}
