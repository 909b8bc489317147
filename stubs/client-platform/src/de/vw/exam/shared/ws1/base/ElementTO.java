package de.vw.exam.shared.ws1.base;

import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.types.NameTO;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Stand-in for the server's element transfer object: id, name and kind.
 */
public class ElementTO extends MinimalEObjectImpl.Container {

	private String id;
	private NameTO name;
	private ElementKind type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public NameTO getName() {
		return name;
	}

	public void setName(NameTO name) {
		this.name = name;
	}

	public ElementKind getType() {
		return type;
	}

	public void setType(ElementKind type) {
		this.type = type;
	}
}
