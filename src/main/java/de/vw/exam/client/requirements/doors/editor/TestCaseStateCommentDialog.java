/*
 * Shows a modal dialog with two earlier test case state comments and a field for the new comment,
 * and hands back the new comment text or null. A field whose value is marked diverse gets a
 * patterned background image instead of plain text. Non-diverse earlier comments are read-only.
 * Focus entering either earlier field is sent back to the new comment field. The first edit to the
 * new comment removes its pattern. OK only stores the text once the pattern is gone; otherwise it
 * acts like Cancel. Callers read getResult after the dialog closes.
 */
package de.vw.exam.client.requirements.doors.editor;

import de.vw.exam.client.utilities.util.image.ExamImageDescriptor;
import de.vw.exam.client.utilities.util.image.ImageHelper;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TestCaseStateCommentDialog extends TitleAreaDialog implements ModifyListener, FocusListener {

    private final String title;
    private final String message;
    private Text oldTestCaseStateComment1;
    private final String oldTestCaseStateComment1Title;
    private final String oldTestCaseStateComment1Init;
    /**
     * When true, this earlier comment stays editable and shows the diverse pattern instead of
     * being made read-only.
     */
    private boolean oldTestCaseStateComment1IsDiverse;
    private Text oldTestCaseStateComment2;
    private final String oldTestCaseStateComment2Title;
    private final String oldTestCaseStateComment2Init;
    private boolean oldTestCaseStateComment2IsDiverse;
    private Text newTestCaseStateComment;
    private boolean newTestCaseStateCommentIsDiverse;
    private final String newTestCaseStateCommentTitle;

    /**
     * Holds the initial new comment until the dialog closes, then the entered text on OK or null
     * on cancel.
     */
    private String testCaseStateComment;

    /**
     * Pattern image drawn behind fields whose values are diverse; its presence on the new comment
     * field is what okPressed and modifyText test.
     */
    private Image diverseValuesImage;

    public TestCaseStateCommentDialog(IShellProvider parentShellProvider, String title, String oldTestCaseStateComment1, boolean oldTestCaseStateComment1IsDiverse,
                    String oldTestCaseStateComment1Title, String oldTestCaseStateComment2, boolean oldTestCaseStateComment2IsDiverse, String oldTestCaseStateComment2Title,
                    String newTestCaseStateComment, boolean newTestCaseStateCommentIsDiverse, String newTestCaseStateCommentTitle) {
        // Resolves the shell from the provider, or null when no provider is given, and supplies
        // the fixed instruction message.
        this(parentShellProvider == null ? null : parentShellProvider.getShell(), title,
                        "Enter a comment to the TestCaseState. Will be stored in Master and Slave TestCase.", oldTestCaseStateComment1, oldTestCaseStateComment1IsDiverse,
                        oldTestCaseStateComment1Title, oldTestCaseStateComment2, oldTestCaseStateComment2IsDiverse, oldTestCaseStateComment2Title, newTestCaseStateComment,
                        newTestCaseStateCommentIsDiverse, newTestCaseStateCommentTitle);
    }

    public TestCaseStateCommentDialog(Shell parentShell, String title, String message, String oldTestCaseStateComment1, boolean oldTestCaseStateComment1IsDiverse,
                    String oldTestCaseStateComment1Title, String oldTestCaseStateComment2, boolean oldTestCaseStateComment2IsDiverse, String oldTestCaseStateComment2Title,
                    String newTestCaseStateComment, boolean newTestCaseStateCommentIsDiverse, String newTestCaseStateCommentTitle) {
        super(parentShell);
        this.title = title;
        this.message = message;
        // Null comments become empty strings so setText in createDialogArea always gets a value.
        this.oldTestCaseStateComment1Init = oldTestCaseStateComment1 == null ? "" : oldTestCaseStateComment1;
        this.oldTestCaseStateComment1IsDiverse = oldTestCaseStateComment1IsDiverse;
        this.oldTestCaseStateComment1Title = oldTestCaseStateComment1Title;
        this.oldTestCaseStateComment2Init = oldTestCaseStateComment2 == null ? "" : oldTestCaseStateComment2;
        this.oldTestCaseStateComment2IsDiverse = oldTestCaseStateComment2IsDiverse;
        this.oldTestCaseStateComment2Title = oldTestCaseStateComment2Title;
        this.testCaseStateComment = newTestCaseStateComment == null ? "" : newTestCaseStateComment;
        this.newTestCaseStateCommentIsDiverse = newTestCaseStateCommentIsDiverse;
        this.newTestCaseStateCommentTitle = newTestCaseStateCommentTitle;

        diverseValuesImage = ImageHelper
                        .getImage(new ExamImageDescriptor("de.vw.exam.client.requirements.doors", "icons/elcl16/" + "diverseValuesPattern.png"));

    }

    @Override
    protected Control createDialogArea(Composite parent) {

        // Create the container
        this.setTitle(title);
        this.setMessage(message);
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        layout.verticalSpacing = 20;
        layout.horizontalSpacing = 10;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
        composite.setFont(parent.getFont());

        Label label = new Label(composite, SWT.NONE);
        label.setText(oldTestCaseStateComment1Title);

        oldTestCaseStateComment1 = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.LEFT);

        // Diverse fields stay editable and show the pattern; plain ones are read-only.
        if (oldTestCaseStateComment1IsDiverse) {
            oldTestCaseStateComment1.setBackgroundImage(diverseValuesImage);
        } else {
            oldTestCaseStateComment1.setEditable(false);
        }

        oldTestCaseStateComment1.setText(oldTestCaseStateComment1Init);
        oldTestCaseStateComment1.addFocusListener(this);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        // Each of the three text fields gets a layout data of its own (a copy of this one) with
        // this 100-pixel height hint.
        gridData.heightHint = 100;
        oldTestCaseStateComment1.setLayoutData(gridData);

        label = new Label(composite, SWT.NONE);
        label.setText(oldTestCaseStateComment2Title);

        oldTestCaseStateComment2 = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.LEFT);

        if (oldTestCaseStateComment2IsDiverse) {
            oldTestCaseStateComment2.setBackgroundImage(diverseValuesImage);
        } else {
            oldTestCaseStateComment2.setEditable(false);
        }

        oldTestCaseStateComment2.setText(oldTestCaseStateComment2Init);
        oldTestCaseStateComment2.addFocusListener(this);
        // Each field needs its own GridData object, so the first one is copied rather than shared.
        oldTestCaseStateComment2.setLayoutData(GridDataFactory.copyData(gridData));

        label = new Label(composite, SWT.NONE);
        label.setText(newTestCaseStateCommentTitle);

        newTestCaseStateComment = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.LEFT);

        if (newTestCaseStateCommentIsDiverse) {
            newTestCaseStateComment.setBackgroundImage(diverseValuesImage);
        }

        // The text is set before the modify listener is added; otherwise this call would fire
        // modifyText and clear the diverse pattern at once.
        newTestCaseStateComment.setText(testCaseStateComment);
        newTestCaseStateComment.setLayoutData(GridDataFactory.copyData(gridData));
        newTestCaseStateComment.setFocus();
        // From here on, any edit to the new comment clears its pattern, which lets OK accept the
        // text.
        newTestCaseStateComment.addModifyListener(this);

        composite.pack();
        return composite;
    }

    @Override
    protected void okPressed() {
        // A pattern still present means the diverse new comment was never edited. OK then gives a
        // null result, as Cancel does, instead of storing the shown text.
        if (newTestCaseStateComment.getBackgroundImage() != null) {
            cancelPressed();
            return;
        }
        testCaseStateComment = newTestCaseStateComment.getText();
        super.okPressed();
    }

    @Override
    protected void cancelPressed() {
        // Null tells the caller that nothing was confirmed, unlike an empty string entered and
        // confirmed with OK.
        testCaseStateComment = null;
        super.cancelPressed();
    }

    @Override
    public void modifyText(ModifyEvent e) {
        // Runs on every edit, but only the first one has a pattern to remove.
        if (newTestCaseStateComment.getBackgroundImage() != null) {
            newTestCaseStateComment.setBackgroundImage(null);
        }
    }

    /**
     * After OK this is the entered text, possibly empty. After Cancel, or OK on an untouched
     * diverse comment, it is null.
     */
    public String getResult() {
        return testCaseStateComment;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Registered on both earlier comment fields, so clicking into either one moves focus to
        // the new comment field.
        newTestCaseStateComment.setFocus();
    }

    @Override
    public void focusLost(FocusEvent e) { // nothing
    }
}
