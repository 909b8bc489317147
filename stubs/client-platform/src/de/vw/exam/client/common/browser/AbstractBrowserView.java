package de.vw.exam.client.common.browser;

import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.shared.ws1.base.ElementTO;
import de.vw.exam.shared.ws1.base.PackageTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

/**
 * Stand-in for the client platform's browser of the test-management model: a tree of the server's
 * packages, showing the kinds of createFilter(); the command named by getToggleFilterCommandID()
 * (and any command whose handler is ToggleFilterHandler) switches between those kinds and all
 * kinds. Its viewer is the site's selection provider.
 */
public abstract class AbstractBrowserView extends ViewPart {

	private TreeViewer viewer;
	private Set<ElementKind> filter;

	/** Contributions of these plug-ins are kept out of the view; the list may be extended. */
	public List<String> getOmittedContributors() {
		return new ArrayList<>();
	}

	protected abstract Set<ElementKind> createFilter();

	protected abstract String getViewId();

	protected abstract String getToggleFilterCommandID();

	protected abstract String getLinkWithEditorCommandId();

	protected abstract String getContextId();

	@Override
	public void createPartControl(Composite parent) {
		filter = createFilter();
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ContentProvider());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ElementTO) element).getName().getDisplayText();
			}
		});
		viewer.setInput(ExamServerRepo.INSTANCE);
		getSite().setSelectionProvider(viewer);
		getSite().getService(IHandlerService.class).activateHandler(getToggleFilterCommandID(), new ToggleFilterHandler());
	}

	/** Switches the active browser between the kinds of createFilter() and all kinds. */
	public static class ToggleFilterHandler extends AbstractHandler {

		@Override
		public Object execute(ExecutionEvent event) {
			final IWorkbenchPart part = HandlerUtil.getActivePart(event);
			if (part instanceof AbstractBrowserView) {
				final AbstractBrowserView view = (AbstractBrowserView) part;
				view.filter = view.filter.containsAll(EnumSet.allOf(ElementKind.class)) ? view.createFilter()
						: EnumSet.allOf(ElementKind.class);
				view.viewer.refresh();
			}
			return null;
		}
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/** Children are read from the server each time a package is expanded. */
	private class ContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object input) {
			return getChildren(null);
		}

		@Override
		public Object[] getChildren(Object parent) {
			try {
				return ExamServerRepo.INSTANCE.srv().modeler().getChildren((PackageTO) parent).stream()
						.filter(e -> filter.contains(e.getType())).toArray();
			} catch (final Exception e) {
				throw new RuntimeException("Cannot read the children of a package from the server.", e);
			}
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return element instanceof PackageTO;
		}
	}
}
