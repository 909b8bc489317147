/*
 * An Eclipse view with two equal columns: a label and a read-only, scrollable multi-line text for
 * the master side, and the same for the slave side. createPartControl must run before setInput,
 * because setInput writes into the widgets it creates. The texts come from
 * TestCasePairCompareInput.getDiffString, so a side without a test case shows empty.
 */
package de.vw.exam.client.requirements.doors.view.differencedetail;

import de.vw.exam.client.requirements.doors.datamodel.MasterMode;
import de.vw.exam.client.requirements.doors.datamodel.TestCasePair;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the compared values of the master and the slave side of the pair selected in the sync
 * list editor, side by side.
 */
public class DifferenceDetailView extends ViewPart {

	public static final String ID = "view.doors.differenceDetails.nonRestricted";

	private Label masterLabel;
	private Label slaveLabel;
	private Text masterText;
	private Text slaveText;

	@Override
	public void createPartControl(Composite parent) {
		// Widgets fill the grid row by row, so this creation order puts both labels in the first
		// row and both texts in the second.
		parent.setLayout(new GridLayout(2, true));
		masterLabel = new Label(parent, SWT.NONE);
		masterLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		slaveLabel = new Label(parent, SWT.NONE);
		slaveLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		masterText = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		masterText.setLayoutData(new GridData(GridData.FILL_BOTH));
		slaveText = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		slaveText.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Plain captions until the first setInput names the systems.
		masterLabel.setText("Master");
		slaveLabel.setText("Slave");
	}

	public void setInput(TestCasePairCompareInput input) {
		final MasterMode masterMode = input.getEditorInput().getMasterMode();
		final TestCasePair pair = input.getTestCasePair();
		// The captions use the string form of the master mode and of its opposite, for example
		// "Master (DOORS)" when DOORS is master.
		masterLabel.setText("Master (" + masterMode + ")");
		slaveLabel.setText("Slave (" + masterMode.getOpposite() + ")");
		// Either side of the pair may be null, and getDiffString then returns an empty string.
		masterText.setText(input.getDiffString(pair.getMasterTestCase()));
		slaveText.setText(input.getDiffString(pair.getSlaveTestCase()));
	}

	@Override
	public void setFocus() {
		masterText.setFocus();
	}
}
