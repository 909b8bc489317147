/*
 * Node of a DOORS browse tree built from one separator-delimited record, with the parent links set
 * when children are attached, so a full path can be built by walking up the parents.
 */
package de.vw.exam.client.requirements.doors.datamodel;

import de.vw.exam.client.requirements.doors.communication.DOORSMessages;

public class DOORSTreeItem {
	private DOORSMessages.ItemType type = DOORSMessages.ItemType.Database;
	private String id = null;
	private String name = null;
	private String doorsUrl = null;
	private DOORSTreeItem[] children = null;
	private DOORSTreeItem parent = null;

	private DOORSTreeItem() {
	}

	public static DOORSTreeItem fromDataBaseTreeItem(String item) {
		final DOORSTreeItem treeItem = new DOORSTreeItem();

		// Expects type, ID, name and an optional URL; fewer than three tokens throw
		// ArrayIndexOutOfBoundsException, and an unknown type name makes valueOf throw
		// IllegalArgumentException.
		final String[] tokens = item.split(DOORSMessages.ITEM_SEPARATOR_SPLIT_REGEX);

		treeItem.type = DOORSMessages.ItemType.valueOf(tokens[0]);
		treeItem.id = tokens[1];
		treeItem.name = tokens[2];

		if (tokens.length > 3) {
			treeItem.doorsUrl = tokens[3];
		}

		return treeItem;
	}

	public DOORSTreeItem getParent() {
		return parent;
	}

	public String getName() {
		return name;
	}

	public String getID() {
		return id;
	}

	public DOORSMessages.ItemType getType() {
		return type;
	}

	public DOORSTreeItem[] getChildren() {
		return children;
	}

	public void setChildren(DOORSTreeItem[] children) {
		this.children = children;
		// A null array throws here; each child's parent is reset to this node.
		for (final DOORSTreeItem child : children) {
			child.parent = this;
		}
	}

	/**
	 * Recurses to the root, e.g. root "DB" with child "Proj" gives "DB" + PATH_SEPARATOR + "Proj".
	 */
	public String getFullName() {
		if (parent == null) {
			return name;
		} else {
			return parent.getFullName() + DOORSMessages.PATH_SEPARATOR + name;
		}
	}

}
