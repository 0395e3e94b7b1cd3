/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The kinds of agent wizard that panels and pages are contributed to.
 */
package com.ibm.cic.agent.core.sharedUI;

/**
 * A wizard kind. getType() is the name extensions use in their wizardType entries.
 */
public final class WizardType {

	public static final WizardType INSTALL = new WizardType("INSTALL"); //$NON-NLS-1$
	public static final WizardType MODIFY = new WizardType("MODIFY"); //$NON-NLS-1$
	public static final WizardType UNINSTALL = new WizardType("UNINSTALL"); //$NON-NLS-1$
	public static final WizardType ROLLBACK = new WizardType("ROLLBACK"); //$NON-NLS-1$
	public static final WizardType UPDATE = new WizardType("UPDATE"); //$NON-NLS-1$
	public static final WizardType LUMKIT = new WizardType("LUMKIT"); //$NON-NLS-1$
	public static final WizardType LICENSE_MANAGEMENT = new WizardType("LICENSE_MANAGEMENT"); //$NON-NLS-1$

	private final String type;

	private WizardType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return type;
	}
}
