package de.vw.exam.client.utilities.util.image;

/**
 * Stand-in for the client platform's image constants. The client's own icons are not here; each
 * constant points at an icon that a served Eclipse bundle of the runtime ships.
 */
public interface ImageConstants {

	ExamImageDescriptor FOLDER = new ExamImageDescriptor("org.eclipse.ui", "icons/full/obj16/fldr_obj.png");
	ExamImageDescriptor PROJECT = new ExamImageDescriptor("org.eclipse.ui", "icons/full/obj16/elements_obj.png");
	ExamImageDescriptor DOORS_MODULE = new ExamImageDescriptor("org.eclipse.ui", "icons/full/obj16/file_obj.png");
	ExamImageDescriptor DOORS_VIEW = new ExamImageDescriptor("org.eclipse.ui", "icons/full/eview16/defaultview_misc.png");

	ExamImageDescriptor DOORS_OK = new ExamImageDescriptor("org.eclipse.jface", "org/eclipse/jface/dialogs/images/message_info.png");
	ExamImageDescriptor DOORS_WARNING = new ExamImageDescriptor("org.eclipse.jface", "org/eclipse/jface/dialogs/images/message_warning.png");
	ExamImageDescriptor DOORS_ERROR = new ExamImageDescriptor("org.eclipse.jface", "org/eclipse/jface/dialogs/images/message_error.png");

	ExamImageDescriptor DOORS_DO_NOTHING_TEST_CASE = new ExamImageDescriptor("org.eclipse.ui", "icons/full/elcl16/remove.png");
	ExamImageDescriptor DOORS_EQUEAL_TEST_CASE = new ExamImageDescriptor("org.eclipse.ui", "icons/full/elcl16/synced.png");
	ExamImageDescriptor DOORS_DELETE_TEST_CASE = new ExamImageDescriptor("org.eclipse.ui", "icons/full/etool16/delete.png");
	ExamImageDescriptor DOORS_UPDATE_TEST_CASE = new ExamImageDescriptor("org.eclipse.ui", "icons/full/elcl16/refresh_nav.png");
	ExamImageDescriptor DOORS_NEW_TEST_CASE = new ExamImageDescriptor("org.eclipse.ui", "icons/full/etool16/new_wiz.png");
}
