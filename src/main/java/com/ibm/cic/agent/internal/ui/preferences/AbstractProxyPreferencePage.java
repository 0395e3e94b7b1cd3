/*
 * Edits the proxy settings for one transfer protocol and builds only the fields that the transfer
 * layer's ProxySupport allows. These are an enable checkbox, then a protocol host and port when a
 * ProxyProtocol is given and supported, then a SOCKS switch, host and port when SOCKS is
 * supported. updateFieldEnablement keeps each field's enabled state in step with the two
 * checkboxes on initialize, on every property change and after defaults are restored.
 * propertyChange also recomputes page validity from the host and port editors. OK logs the
 * resulting proxy info, and Apply resets the file cache and asks the main agent page to refresh
 * its repositories.
 */
package com.ibm.cic.agent.internal.ui.preferences;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.downloads.DownloadTrace;
import com.ibm.cic.common.downloads.FileCacheManager;
import com.ibm.cic.common.downloads.PreferencesHolder;
import com.ibm.cic.common.downloads.ProxyInfo;
import com.ibm.cic.common.downloads.ProxyProtocol;
import com.ibm.cic.common.downloads.ProxySupport;
import com.ibm.cic.common.downloads.TransferManager;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.ui.internal.preferences.HostFieldEditor;
import com.ibm.cic.common.ui.internal.preferences.PortFieldEditor;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class AbstractProxyPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	static final Logger log = DownloadTrace.traceProxySettings.getLog();

	/**
	 * Protocol name used to look up ProxySupport, to key the enable preference and to choose what
	 * gets logged; "http" also logs the https entry.
	 */
	private final String protocol;
	/**
	 * May be null, in which case no protocol host, port or SOCKS switch is created, and only the
	 * SOCKS host and port appear if SOCKS is supported.
	 */
	private final ProxyProtocol proxyProtocol;
	/**
	 * Each editor field stays null when its field was not created, which is why enablement and
	 * validity code check for null.
	 */
	private BooleanFieldEditor feEnableProxy;
	private HostFieldEditor feHost;
	private PortFieldEditor fePort;
	private BooleanFieldEditor feUseSocks;
	private HostFieldEditor feSocksHost;
	private PortFieldEditor feSocksPort;

	public AbstractProxyPreferencePage(IPreferenceStore prefStore, String protocol, ProxyProtocol proxyProtocol, String description) {
		super(GRID);
		this.protocol = protocol;
		this.proxyProtocol = proxyProtocol;
		setPreferenceStore(prefStore);
		setDescription(description);
	}

	/**
	 * A non-editable field only has its text control disabled; it is still added, so its value is
	 * still loaded and stored like the others.
	 */
	protected StringFieldEditor addStringField(Composite composite, String prefKey, String title, boolean editable) {
		StringFieldEditor fe = new StringFieldEditor(prefKey, title, composite);
		if (!editable) {
			fe.getTextControl(composite).setEnabled(editable);
		}
		addField(fe);
		return fe;
	}

	protected StringFieldEditor addStringField(Composite composite, ICicPreferenceConstants.PreferenceTag pref, boolean editable) {
		return addStringField(composite, pref.key(), pref.label(), editable);
	}

	protected HostFieldEditor addHostField(Composite composite, String prefKey, String title, boolean editable) {
		HostFieldEditor fe = new HostFieldEditor(prefKey, title, composite);
		if (!editable) {
			fe.getTextControl(composite).setEnabled(editable);
		}
		addField(fe);
		return fe;
	}

	protected HostFieldEditor addHostField(Composite composite, ICicPreferenceConstants.PreferenceTag pref, boolean editable) {
		return addHostField(composite, pref.key(), pref.label(), editable);
	}

	protected BooleanFieldEditor addBooleanField(Composite composite, String prefKey, String title) {
		BooleanFieldEditor fe = new BooleanFieldEditor(prefKey, title, composite);
		addField(fe);
		return fe;
	}

	protected BooleanFieldEditor addBooleanField(Composite composite, ICicPreferenceConstants.PreferenceTag pref) {
		return addBooleanField(composite, pref.key(), pref.label());
	}

	protected PortFieldEditor addPortField(Composite composite, ICicPreferenceConstants.PreferenceTag pref, boolean editable) {
		PortFieldEditor fe = new PortFieldEditor(pref.key(), pref.label(), composite);
		if (!editable) {
			fe.getTextControl(composite).setEnabled(editable);
		}
		addField(fe);
		return fe;
	}

	public void createFieldEditors() {
		final Composite top = getFieldEditorParent();

		// Without proxy support for this protocol the page stays empty, and feEnableProxy stays
		// null, so updateFieldEnablement returns at once.
		ProxySupport support = TransferManager.INSTANCE.getProxySupport(protocol);
		if (support == null) {
			return;
		}

		feEnableProxy = addBooleanField(top, ICicPreferenceConstants.ProxyPreferences.getProxyEnabled(protocol));
		// This flag only sets the starting enabled state; initialize calls updateFieldEnablement
		// again after super.initialize has loaded the stored values.
		boolean enabled = feEnableProxy.getBooleanValue();

		if (proxyProtocol != null && support.supportsProtocolProxy()) {
			feHost = addHostField(top, ICicPreferenceConstants.ProxyPreferences.getProxyHost(proxyProtocol.getKey()), enabled);
			fePort = addPortField(top, ICicPreferenceConstants.ProxyPreferences.getProxyPort(proxyProtocol.getKey()), enabled);
		}

		if (support.supportsSocksProxy()) {
			// The SOCKS switch exists only when there is also a protocol proxy to choose against;
			// otherwise the SOCKS host and port follow the enable checkbox's flag.
			if (proxyProtocol != null && support.supportsProtocolProxy()) {
				feUseSocks = addBooleanField(top, ICicPreferenceConstants.ProxyPreferences.getProxyUseSocks(proxyProtocol.getKey()));
				enabled = feUseSocks.getBooleanValue();
			}
			feSocksHost = addHostField(top, ICicPreferenceConstants.ProxyPreferences.getSocksProxyHost(), enabled);
			feSocksPort = addPortField(top, ICicPreferenceConstants.ProxyPreferences.getSocksProxyPort(), enabled);
		}
	}

	public void init(IWorkbench workbench) {
	}

	/**
	 * super.initialize loads every field from the preference store first, so enablement is then
	 * computed from the stored checkbox values.
	 */
	protected void initialize() {
		super.initialize();
		updateFieldEnablement();
	}

	public void propertyChange(PropertyChangeEvent event) {
		updateFieldEnablement();

		// For VALUE events, validity is recomputed with checkState on the host and port editors
		// relevant to the source. For example, editing feHost with no SOCKS fields gives valid =
		// host ok && port ok. Other properties fall through to the superclass handling.
		if (event.getProperty().equals(FieldEditor.VALUE)) {
			if (event.getSource() == feEnableProxy) {
				if (feHost != null && fePort != null) {
					setValid(feHost.checkState() && fePort.checkState() && (feSocksHost == null || (feSocksHost.checkState() && feSocksPort.checkState())));
				} else {
					setValid(feSocksHost.checkState() && feSocksPort.checkState());
				}
			}
			if (event.getSource() == feUseSocks) {
				if (feHost != null && fePort != null) {
					setValid(feHost.checkState() && fePort.checkState() && feSocksHost.checkState() && feSocksPort.checkState());
				} else {
					setValid(feSocksHost.checkState() && feSocksPort.checkState());
				}
			}

			if (event.getSource() == feHost || event.getSource() == fePort) {
				setValid(feHost.checkState() && fePort.checkState() && (feSocksHost == null || (feSocksHost.checkState() && feSocksPort.checkState())));
			}
			if (event.getSource() == feSocksHost || event.getSource() == feSocksPort) {
				if (feHost != null && fePort != null) {
					setValid(feHost.checkState() && fePort.checkState() && feSocksHost.checkState() && feSocksPort.checkState());
				} else {
					setValid(feSocksHost.checkState() && feSocksPort.checkState());
				}
			}
		} else {
			super.propertyChange(event);
		}
	}

	private void updateFieldEnablement() {
		if (feEnableProxy == null) {
			return;
		}

		boolean enableProxy = feEnableProxy.getBooleanValue();
		// There are three states. With the proxy off, everything is disabled. With the proxy on
		// and no SOCKS switch, every existing field is enabled. With the proxy on and a switch
		// present, either the protocol host and port or the SOCKS host and port are enabled, never
		// both.
		if (!enableProxy) {
			enableField(feHost, false);
			enableField(fePort, false);
			enableField(feUseSocks, false);
			enableField(feSocksHost, false);
			enableField(feSocksPort, false);
		} else if (feUseSocks == null) {
			enableField(feHost, true);
			enableField(fePort, true);
			enableField(feUseSocks, true);
			enableField(feSocksHost, true);
			enableField(feSocksPort, true);
		} else {
			boolean useSocks = feUseSocks.getBooleanValue();
			enableField(feHost, !useSocks);
			enableField(fePort, !useSocks);
			enableField(feUseSocks, true);
			enableField(feSocksHost, useSocks);
			enableField(feSocksPort, useSocks);
		}
	}

	private void enableField(FieldEditor fieldEditor, boolean enable) {
		if (fieldEditor != null) {
			// setEnabled needs the composite that the editor's controls were created in, which
			// here is the field-editor parent.
			fieldEditor.setEnabled(enable, getFieldEditorParent());
		}
	}

	protected void performDefaults() {
		super.performDefaults();
		IPreferenceStore store = getPreferenceStore();
		// Restored defaults can flip either checkbox, so enablement is recomputed from the default
		// values.
		updateFieldEnablement();
	}

	public boolean performOk() {
		boolean res = super.performOk();
		// Logging runs after super.performOk has stored the values, so PreferencesHolder reports
		// the new settings; nothing is done unless debug logging is on.
		logProxyInfo();
		return res;
	}

	private void logProxyInfo() {
		if (log.isDebugLoggable()) {
			log.debug("Determining active proxy for download layer"); //$NON-NLS-1$
			logDownloadHandlerProxyInfo(protocol);
			if ("http".equals(protocol)) { //$NON-NLS-1$
				logDownloadHandlerProxyInfo("https"); //$NON-NLS-1$
			}
		}

	}

	private void logDownloadHandlerProxyInfo(String targetProtocol) {
		ProxyInfo proxyInfo = PreferencesHolder.INSTANCE.getProxyInfo(targetProtocol);
		log.debug("{0} via PrefencesHolder :{1}", new Object[] {targetProtocol, proxyInfo}); //$NON-NLS-1$

		
	}

	
	public void performApply() {
		super.performApply();
		// The file cache is reset and the main page refreshed first; then the agent resets its
		// repository so it is rebuilt under the new proxy settings.
		checkRepositoryStatus();
		AgentUI.getDefault().getAgent().resetPassportAdvantageRepository();
	}

	private void checkRepositoryStatus() {
		//proxy was changed, any active handles should be reset, status of repositories should be updated
		FileCacheManager.getInstance().reset();
		
		// The main page is found by its node id and refreshed only if it has already been created
		// (getPage is non-null) and is an AgentMainPreferencePage.
		PreferenceDialog prefDialog = (PreferenceDialog) getContainer();
		IPreferenceNode repositoryNode = prefDialog.getPreferenceManager().find("com.ibm.cic.agent.internal.ui.preferences.AgentMainPreferencePage"); //$NON-NLS-1$
		if (repositoryNode != null) {
			IPreferencePage repositoryPage = repositoryNode.getPage();
			
			if (repositoryPage != null && repositoryPage instanceof AgentMainPreferencePage) {
				((AgentMainPreferencePage)repositoryPage).resetAccessibility();
				((AgentMainPreferencePage)repositoryPage).updateRepositoryTableViewer();
			}
		}
		
		
	}

}
