/*
 * Shows the test case pairs of one sync run in a multi-column tree. Only the "Set Test Case State
 * to" column can be edited, through a read-only combo of test case states. createPartControl
 * builds the columns from SyncListEditorColumns in declaration order, so each column's index, its
 * cell editor slot and its property name all follow the enum ordinal. The tree shows a wait cursor
 * until setContentProvider receives a non-null provider; after that the pairs appear. The name
 * mode comes from a workbench command's toggle state and is shared by the label provider and the
 * sorter, while setEditingLock controls both cell editing and the toolbar actions.
 */
package de.vw.exam.client.requirements.doors.editor;

import de.vw.exam.client.common.editor.AbstractExamListeningEditorPart;
import de.vw.exam.client.common.ui.EnumPresentation;
import de.vw.exam.client.requirements.doors.communication.DOORSMessages;
import de.vw.exam.client.requirements.doors.datamodel.MasterMode;
import de.vw.exam.client.requirements.doors.datamodel.NameMode;
import de.vw.exam.client.requirements.doors.datamodel.TestCasePair;
import de.vw.exam.client.requirements.doors.preferences.SyncedAttributePair;
import de.vw.exam.client.requirements.doors.view.differencedetail.DifferenceDetailView;
import de.vw.exam.client.requirements.doors.view.differencedetail.TestCasePairCompareInput;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;

import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.State;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * Editor listing the test case pairs to be synchronized.
 */
public class SyncListEditor extends AbstractExamListeningEditorPart implements
		ISelectionChangedListener {
	/**
	 * Key under which each TreeColumn stores its SyncListEditorColumns constant, read back by the
	 * header click adapter to learn which column to sort by.
	 */
	private static final String PROP_COLUMN_ID = "column.ID";

	/**
	 * Test Case Pair Viewer.
	 */
	protected TreeViewer testCasePairViewer;
	/**
	 * Test Case Comparator.
	 */
	protected SyncListViewerSorter testCasePairSorter;

	/**
	 * Set by setEditingLock; while true, canModify refuses the state column.
	 */
	private boolean locked = false;

	@Override
	public void createPartControl(final Composite parent) {
		testCasePairViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION);
		Tree innerTree = testCasePairViewer.getTree();
		innerTree.setHeaderVisible(true);
		innerTree.setLinesVisible(true);

		setPartName(getEditorInput().getName());

		SyncListEditorInput input = (SyncListEditorInput) getEditorInput();

		// Columns are created in enum order, so a tree column's index equals its constant's
		// ordinal. The cell editor array and column properties below rely on this. Header titles
		// fill the master/slave placeholders using the input's master mode.
		for (final SyncListEditorColumns col : SyncListEditorColumns.values()) {
			TreeColumn column = new TreeColumn(innerTree, 4);
			column.setText(col.getColumnTitle(input.getMasterMode()));
			column.setWidth(col.getDefaultWidth());
			column.setAlignment(SWT.LEFT);
			column.addSelectionListener(adapter);
			column.setData(PROP_COLUMN_ID, col);
			// Only marks the header of the column the sorter starts on; the ascending arrow is set
			// once the sorter is installed.
			if (col == SyncListViewerSorter.INITIAL_COLUMN) {
				testCasePairViewer.getTree().setSortColumn(column);
			}
		}

		// Set attributes for the editor
		testCasePairViewer.setLabelProvider(new SyncListLabelProvider(
				getNameModeToggleState()));
		// The label provider and the sorter start in the same name mode, read from the toggle
		// state of the full-names command.
		testCasePairSorter = new SyncListViewerSorter(
				getNameModeToggleState());
		testCasePairViewer.setSorter(testCasePairSorter);
		testCasePairViewer.getTree().setSortDirection(SWT.UP);

		// Custom erase listener painting each cell with its item background.
		testCasePairViewer.getTree().addListener(SWT.EraseItem, new Listener() {
			// event.index is the column being drawn, so a background set per column on an item
			// fills exactly that cell.
			public void handleEvent(Event event) {
				GC gc = event.gc;
				TreeItem item = (TreeItem) event.item;
				gc.setBackground(item.getBackground(event.index));
				gc.fillRectangle(event.x, event.y, event.width, event.height);
			}
		});

		// Prepare Cell Editors
		CellEditor[] cellEditors = new CellEditor[SyncListEditorColumns
				.values().length];

		// Editor for column State
		List<TestCaseState> values = TestCaseState.VALUES;
		// getValue and modify use the combo's selection index as a TestCaseState ordinal, so these
		// literals must come in the enum's declared order.
		String[] literals = new String[values.size()];
		int i = 0;
		for (TestCaseState state : values) {
			literals[i] = EnumPresentation.getLabel(state);
			i++;
		}
		ComboBoxCellEditor comboBoxCellEditor = new ComboBoxCellEditor(
				innerTree, literals, SWT.READ_ONLY);

		// Every other slot stays null, which leaves those columns without an editor.
		cellEditors[SyncListEditorColumns.CURRENT_TEST_CASE_STATE.ordinal()] = comboBoxCellEditor;

		// Assigning the cell editors
		testCasePairViewer.setCellEditors(cellEditors);

		// Set column properties
		testCasePairViewer.setColumnProperties(SyncListEditorColumns.toNames());

		// Set CellModifier
		setCellModifier();

		// Add context menu.
		hookContextMenu(testCasePairViewer);

		// Set Tree Cursor to Wait.
		Display current = Display.getCurrent();
		// Display.getCurrent returns null off the UI thread; the default display is used in that
		// case.
		if (current == null) {
			current = Display.getDefault();
		}
		Cursor waitCursor = current.getSystemCursor(SWT.CURSOR_WAIT);
		// This cursor stays until setContentProvider receives a non-null provider.
		testCasePairViewer.getTree().setCursor(waitCursor);

		// Add this for synchronizing the selection in other views.
		testCasePairViewer.addPostSelectionChangedListener(this);

		RCPTools.setExamHelp(parent, this);

		// Lets other workbench parts observe the tree's selection.
		getSite().setSelectionProvider(testCasePairViewer);

		// Register this editor as part listener.
		getEditorSite().getWorkbenchWindow().getPartService().addPartListener(this);
	}

	private void setCellModifier() {
		testCasePairViewer.setCellModifier(new ICellModifier() {

			@Override
			public boolean canModify(Object element, String property) {

				// valueOf throws IllegalArgumentException for any property that is not a constant
				// name; the properties come from toNames, so they match.
				SyncListEditorColumns column = SyncListEditorColumns
						.valueOf(property);
				switch (column) {
				case SYNC_ID:
				case SYNC_OP:
				case MASTER_TEST_CASE_STATE:
				case SLAVE_TEST_CASE_STATE:
				case TEST_CASE_NAME:
					// Read-only Columns.
					return false;
				// This is the only editable column, and only while setEditingLock has not locked
				// the editor.
				case CURRENT_TEST_CASE_STATE:
					if (!isEditingLocked()) {
						return true;
					} else {
						return false;
					}
				// Reached only if a constant is added to the enum without a case here.
				default:
					throw new RuntimeException("Unknown column.");
				}
			}

			// Returns the state's ordinal as the combo index, so the third declared state gives 2.
			// A pair without a state gives -1, so no entry is preselected. Other properties get
			// null, since no editor asks for them.
			@Override
			public Object getValue(Object element, String property) {

				// Allow editing of Status-Field
				// => Show Status field in a combo editor
				if (property.equals(SyncListEditorColumns.CURRENT_TEST_CASE_STATE
						.name())
						&& element instanceof TestCasePair) {
					TestCaseState currentTestCaseState = ((TestCasePair) element)
							.getCurrentTestCaseState();
					if (currentTestCaseState == null) {
						// -1 marks an unset state in the combo editor.
						return -1;
					} else {
						return currentTestCaseState.ordinal();
					}
				} else {
					return null;
				}
			}

			// JFace passes the TreeItem here, not the model element as in getValue, so the pair is
			// taken from the item's data. An index below zero, which the combo reports when
			// nothing is selected, clears the state; any other index is looked up in
			// TestCaseState.values().
			@Override
			public void modify(Object element, String property, Object value) {
				if (property.equals(SyncListEditorColumns.CURRENT_TEST_CASE_STATE
						.name())
						&& element instanceof TreeItem) {
					Object data = ((TreeItem) element).getData();
					if (data instanceof TestCasePair) {
						int intValue = ((Integer) value).intValue();
						if (intValue < 0) {
							((TestCasePair) data).setCurrentTestCaseState(null);
						} else {
							((TestCasePair) data)
									.setCurrentTestCaseState(TestCaseState
											.values()[intValue]);
						}

						// Refreshing only this pair redraws its row with the new state.
						testCasePairViewer.refresh(data);
					}
				}
			}
		});
	}

	public boolean isEditingLocked() {
		return locked;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// nothing to save.
	}

	@Override
	public void doSaveAs() {
		// nothing to save.
	}

	/**
	 * Called when initializing the editor. This method checks if the correct
	 * input and throws an PartInitException if otherwise.
	 */
	@Override
	public void init(final IEditorSite site, final IEditorInput input)
			throws PartInitException {
		// Rejecting other inputs here lets the rest of the editor cast getEditorInput to
		// SyncListEditorInput without checks.
		if (input instanceof SyncListEditorInput) {
			super.init(site, input);
		} else {
			throw new PartInitException("Invalid Input: Must be "
					+ SyncListEditorInput.class.getSimpleName());
		}
	}

	@Override
	public boolean isDirty() {
		// Always clean, since nothing is saved, so the workbench never asks to save on close.
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
		testCasePairViewer.getControl().setFocus();

	}

	@Override
	public void selectionChanged(final SelectionChangedEvent event) {
		// An empty selection leaves the detail view showing its last pair.
		if (event.getSelection().isEmpty()) {
			return;
		}

		for (IViewReference viewReference : getSite().getPage()
				.getViewReferences()) {
			// getView(false) returns null for views not yet restored, so only detail views that
			// already exist are updated. Each one gets the first selected element, cast to
			// TestCasePair, together with this editor's input.
			IViewPart view = viewReference.getView(false);
			if (view instanceof DifferenceDetailView) {
				final IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				((DifferenceDetailView) view)
						.setInput(new TestCasePairCompareInput((TestCasePair) selection
								.getFirstElement(),
								(SyncListEditorInput) getEditorInput()));
			}
		}

	}

	public String getPreferredPerspectiveId() {
		return "perspective.doors.nonRestricted";
	}

	/**
	 * The menu is rebuilt each time it is shown and holds only group markers and separators.
	 * Contributions registered through registerContextMenu for this site fill the groups "show",
	 * "op", "edit", "ref" and "additions".
	 */
	public void hookContextMenu(final Viewer viewer) {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(final IMenuManager manager) {
				manager.add(new GroupMarker("show"));
				manager.add(new GroupMarker("op"));
				manager.add(new Separator("edit"));
				manager.add(new Separator());
				manager.add(new GroupMarker("ref"));
				manager.add(new Separator("additions"));
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	public void setContentProvider(SyncListContentProvider provider) {
		// A null provider means the data is still loading, so show the wait cursor again. The
		// viewer keeps its provider then, since it accepts no null provider.
		if (provider == null) {
			Display current = Display.getCurrent();
			if (current == null) {
				current = Display.getDefault();
			}
			Cursor waitCursor = current.getSystemCursor(SWT.CURSOR_WAIT);
			testCasePairViewer.getTree().setCursor(waitCursor);
		} else {
			testCasePairViewer.setContentProvider(provider);
			testCasePairViewer.getTree().setCursor(null);
			// A fresh input makes the viewer ask the newly set provider for its elements. Clearing
			// the cursor ends the wait shown since createPartControl.
			testCasePairViewer.setInput(new Object());
		}
		// Runs in both branches, packing the columns to their current content.
		fitAllColumnWidths();
	}

	public MasterMode getMasterMode() {
		return ((SyncListEditorInput) getEditorInput()).getMasterMode();
	}

	public DOORSMessages.CorrectPath getCorrectPaths() {
		return ((SyncListEditorInput) getEditorInput()).getCorrectPaths();
	}

	public NameMode getNameMode() {
		return ((SyncListLabelProvider) testCasePairViewer.getLabelProvider())
				.getNameMode();
	}

	/**
	 * The label provider and the sorter both get the mode, so the shown names and their sort order
	 * agree. refresh then redraws and re-sorts, and the columns are repacked to the new name
	 * lengths.
	 */
	public void setNameMode(final NameMode newNameMode) {
		((SyncListLabelProvider) testCasePairViewer.getLabelProvider())
				.setNameMode(newNameMode);
		((SyncListViewerSorter) testCasePairViewer.getSorter())
				.setNameMode(newNameMode);
		testCasePairViewer.refresh();
		fitAllColumnWidths();
	}

	public void switchNameMode() {
		SyncListLabelProvider syncListLabelProvider = (SyncListLabelProvider) testCasePairViewer
				.getLabelProvider();
		// The new mode is taken from the command's toggle state.
		NameMode newState = getNameModeToggleState();
		syncListLabelProvider.switchNameMode(newState);

		((SyncListViewerSorter) testCasePairViewer.getSorter())
				.setNameMode(newState);
		// Re-sorts and redraws after the mode change, then repacks the columns to the new name
		// lengths.
		testCasePairViewer.refresh();
		fitAllColumnWidths();
	}

	public SyncedAttributePair[] getSyncedAttributePairs() {
		return ((SyncListEditorInput) getEditorInput())
				.getSyncedAttributePairs();
	}

	public boolean isSynchronizeEnabled() {
		// Returns false before createPartControl has created the viewer and before the compare
		// has set the content provider.
		if (testCasePairViewer != null && testCasePairViewer.getContentProvider() != null
				&& ((SyncListContentProvider) testCasePairViewer
						.getContentProvider()).isSynchronizeAllowed()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Packs all columns to their preferred width.
	 */
	private void fitAllColumnWidths() {
		for (TreeColumn column : testCasePairViewer.getTree().getColumns()) {
			column.pack();
		}
	}

	/**
	 * Clicking the current sort column flips its direction; clicking another column sorts by it
	 * ascending. For example, sorted ascending by Test Case, a click on Test Case gives
	 * descending, then a click on Sync Operation sorts that column ascending. The tree's and the
	 * sorter's directions are always set together so the header arrow matches the order.
	 */
	private final SelectionAdapter adapter = new SelectionAdapter() {
		public void widgetSelected(final SelectionEvent e) {
			if (e.widget instanceof TreeColumn) {
				TreeColumn column = (TreeColumn) e.widget;
				final SyncListEditorColumns col = (SyncListEditorColumns) column
						.getData(PROP_COLUMN_ID);
				final SyncListViewerSorter sorter = testCasePairSorter;

				if (sorter.getColumnToCompare() == col) {
					if (testCasePairViewer.getTree().getSortDirection() == SWT.UP) {
						testCasePairViewer.getTree().setSortDirection(SWT.DOWN);
						sorter.setDirection(SWT.DOWN);
					} else {
						testCasePairViewer.getTree().setSortDirection(SWT.UP);
						sorter.setDirection(SWT.UP);
					}
				} else {
					testCasePairViewer.getTree().setSortColumn(column);
					sorter.setColumnToCompare(col);
					testCasePairViewer.getTree().setSortDirection(SWT.UP);
					sorter.setDirection(SWT.UP);
				}

				// A full refresh re-sorts with the changed sorter settings.
				testCasePairViewer.refresh();
			}
		}
	};

	public IStructuredSelection getSelection() {
		return (IStructuredSelection) testCasePairViewer.getSelection();
	}

	/**
	 * Needs the content provider set by setContentProvider; the same holds for
	 * getHiddenDoorsRootIDPath.
	 */
	public TestCasePair[] getTestCasePairs() {
		return ((SyncListContentProvider) testCasePairViewer
				.getContentProvider()).getTestCasePairs();
	}

	public String getHiddenDoorsRootIDPath() {
		return ((SyncListContentProvider) testCasePairViewer
				.getContentProvider()).getHiddenDoorsRootIDPath();
	}

	public void update(Object[] elements, String[] properties) {
		this.testCasePairViewer.update(elements, properties);
	}

	/**
	 * The flag only affects later canModify calls. Each toolbar action of this editor site is
	 * disabled while locked and enabled otherwise; contribution items that are not
	 * ActionContributionItem are left as they are.
	 */
	public void setEditingLock(boolean locked) {
		this.locked = locked;
		IContributionItem[] items = getEditorSite().getActionBars()
				.getToolBarManager().getItems();
		for (IContributionItem item : items) {
			if (item instanceof ActionContributionItem) {
				((ActionContributionItem) item).getAction().setEnabled(!locked);
			}
		}
	}

	/**
	 * Returns SHORT_NAMES only when both the command and its toggle state exist and the state is
	 * false; a missing command or state falls back to FULL_NAMES.
	 */
	private static NameMode getNameModeToggleState() {
		ICommandService commandService = PlatformUI
				.getWorkbench().getService(ICommandService.class);
		Command showFullnamesCommand = commandService
				.getCommand("command.doors.showFullnames.nonRestricted");
		if (showFullnamesCommand != null) {
			State state = showFullnamesCommand.getState("org.eclipse.ui.commands.toggleState");
			if (state != null) {
				boolean showFullName = (Boolean) state.getValue();
				if (!showFullName) {
					return NameMode.SHORT_NAMES;
				}
			}
		}
		return NameMode.FULL_NAMES;
	}

}
