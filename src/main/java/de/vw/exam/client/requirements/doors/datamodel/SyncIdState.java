package de.vw.exam.client.requirements.doors.datamodel;

import de.vw.exam.client.utilities.util.image.ExamImageDescriptor;
import de.vw.exam.client.utilities.util.image.ImageConstants;

/**
 * <p>
 * This enum describes the error state of a sync ID.
 * </p>
 */
public enum SyncIdState {

	/**
	 * <p>the sync ID is unique.</p>
	 */
	UNIQUE(ImageConstants.DOORS_OK),
	
	/**
	 * <p>the sync ID is a duplicate but it is set anyway.</p>
	 */
	CREATE_DUPLICATE(ImageConstants.DOORS_WARNING),
	
	/**
	 * <p>the sync ID is a duplicate and has not been set.</p>
	 */
	DUPLICATE(ImageConstants.DOORS_ERROR);

	/**
	 * Each state fixes the image used to show it. A created duplicate shows a warning, and an
	 * unset duplicate shows an error.
	 */
	private final ExamImageDescriptor imgDescr;
	
	private SyncIdState(ExamImageDescriptor imgDescr) {
		this.imgDescr = imgDescr;
	}
	
	public ExamImageDescriptor getImgDescr() {
		return imgDescr;
	}
	
}
