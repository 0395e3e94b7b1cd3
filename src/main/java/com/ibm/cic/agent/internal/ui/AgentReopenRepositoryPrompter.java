/*
 * Asks the user to reopen a repository that an artifact must come from, and returns the dialog's
 * status together with whatever repository got opened. The public method builds a RepositoryOpener
 * and picks the prompt, browse text and title image from the repository type. The private overload
 * then shows an OpenRepositoryDialog on the display thread with syncExec and blocks until it
 * closes. The opener is shared by both steps: the dialog works through it, and afterwards the
 * result reads the opened repository from it.
 */
package com.ibm.cic.agent.internal.ui;

import com.ibm.cic.agent.core.sharedUI.AgentReopenRepositoryUtil;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.IReopenRepositoryPrompter;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.dialogs.OpenRepositoryDialog;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class AgentReopenRepositoryPrompter implements IReopenRepositoryPrompter {
	@Override
	public ReopenRepositoryResult promptOpenRepository(IRepositoryGroup group,IOfferingOrFix offeringOrFix,
			IRepositoryInfo repoInfo, IArtifactSession artifactSession, IArtifact artifact, boolean wantAbort) {

		// The same opener goes to the dialog and is queried after it closes, so the repository the
		// dialog opens is the one put into the result.
		AgentReopenRepositoryUtil.RepositoryOpener opener = new AgentReopenRepositoryUtil.RepositoryOpener(group, offeringOrFix,
				artifactSession, artifact, repoInfo);

		String prompt = null;
		String browseMessage = null;
		ImageDescriptor titleImageDescriptor = null;

		// getType() must not return null here, or equals throws a NullPointerException; the
		// literal sits on the right.
		if (repoInfo.getType().equals("Volume")) { //$NON-NLS-1$

			titleImageDescriptor = CommonImages.WIZ_NEXTDISC;
			// Volume repositories are named by the opener's disk label, not by the package label
			// the other branch uses.
			browseMessage = NLS.bind(Messages.AgentReopenRepositoryPrompter_VolumeRepo_browseMessage, opener.getDiskLabel());
			prompt = NLS.bind(Messages.AgentReopenRepositoryPrompter_VolumeRepo_prompt, opener.getDiskLabel());
		} else {

			String packageName = OfferingUtil.getOfferingOrFixLabel(offeringOrFix, false);
			titleImageDescriptor = CommonImages.WIZ_ADDREP;

			// A fix gets its own prompt wording; any other offering-or-fix gets the generic
			// prompt, while the browse text is the same for both.
			if (offeringOrFix instanceof IFix) {
				prompt = NLS.bind(Messages.AgentReopenRepositoryPrompter_promptFix, packageName);
			} else {
				prompt = NLS.bind(Messages.AgentReopenRepositoryPrompter_prompt, packageName);
			}
			browseMessage = NLS.bind(Messages.AgentReopenRepositoryPrompter_browseMessage, packageName);
		}

		// This call does not return until the user closes the dialog.
		IStatus status = promptOpenRepository(opener,repoInfo, prompt, browseMessage, titleImageDescriptor, wantAbort);
		return new ReopenRepositoryResult(status, group, opener.getOpenedRepository());
	}

	private IStatus promptOpenRepository(final AgentReopenRepositoryUtil.RepositoryOpener opener, final IRepositoryInfo repoInfo, final String prompt,final String browseMessage,
			final ImageDescriptor titleImageDescriptor, final boolean wantAbort) {
		// A one-element array, because the anonymous Runnable cannot assign a local variable of
		// the enclosing method.
		final IStatus[] retStatus = new IStatus[1];
		DisplayKeeper.INSTANCE.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				Shell shell = CicCommonUiPlugin.getDefault().getTimeTriggeredProgressDlgShell();
				OpenRepositoryDialog dlg = new OpenRepositoryDialog(shell, opener, repoInfo,
						opener.getTitle(), titleImageDescriptor, opener.getTitleMessage(), 
						prompt, browseMessage, wantAbort);
				int rc = dlg.open();
				// Only OK takes the dialog's own status; any other return code, such as cancel or
				// closing the window, is reported as CANCEL_STATUS.
				if (rc == Window.OK)
					retStatus[0] = dlg.getOkStatus();
				else
					retStatus[0] = Status.CANCEL_STATUS;
			}
		});
		return retStatus[0];
	}
}
