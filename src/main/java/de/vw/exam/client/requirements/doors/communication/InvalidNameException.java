/*
 * Checked exception for an identifier that breaks the rule in SYNTAX_DEFINITION_ALLOWED. The
 * offending name is stored as the exception message and read back by getName, alongside the
 * previous name, object ID, type and an optional suggested solution. Each shorter constructor
 * delegates to the six-argument one, passing null for a missing solution or cause.
 */
package de.vw.exam.client.requirements.doors.communication;

public class InvalidNameException extends Exception {

	private static final long serialVersionUID = -7171823635887519317L;
	
	/**
	 * Rule text for messages; this class never checks names against it.
	 */
	public static final String SYNTAX_DEFINITION_ALLOWED = 
		"Identifiers must begin with one of 'a'..'z', 'A'..'Z', '_' and " +
		"may only contain 'a'..'z', 'A'..'Z', '0'..'9','_'.";

	private final String type;
	private final String objectID;
	private final String oldName;
	private final String solution;
	
	/**
	 * Creates exception without solution and without cause.
	 */
	public InvalidNameException(String name, String oldName, String id, String type) {
		this(name, oldName, id, type, null, null);
	}
	
	/**
	 * Creates exception without solution.
	 */
	public InvalidNameException(String name, String oldName, String id, String type, Throwable cause) {
		this(name, oldName, id, type, null, cause);
	}
	
	/**
	 * Creates exception without cause.
	 */
	public InvalidNameException(String name, String oldName, String id, String type, String solution) {
		this(name, oldName, id, type, solution, null);
	}
	
	public InvalidNameException(String name, String oldName, String id, String type, String solution, Throwable cause) {
		// The name becomes the message, so getName and getMessage return the same value.
		super(name, cause);
		
		this.oldName = oldName;
		this.type = type;
		this.objectID = id;
		this.solution = solution;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return getMessage();
	}

	/**
	 * @return the oldName
	 */
	public String getOldName() {
		return oldName;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the objectID
	 */
	public String getObjectID() {
		return objectID;
	}

	/**
	 * @return the solution
	 */
	public String getSolution() {
		return solution;
	}

}
