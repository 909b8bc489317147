/*
 * Names the two systems a sync can be mastered from; getOpposite swaps one for the other, and
 * strings() returns their names in declaration order.
 */
package de.vw.exam.client.requirements.doors.datamodel;

public enum MasterMode {
	DOORS, EXAM;
	
    private static final String[] STRINGS = {
        DOORS.toString(),
        EXAM.toString(),
        };
	
	public MasterMode getOpposite() {
		switch (this) {
			case DOORS:
				return EXAM;
			case EXAM:
				return DOORS;
			default:
				throw new RuntimeException("unknown master mode");
		}
	}
	
    public static String[] strings() {
       return(STRINGS);
    }
	
}
