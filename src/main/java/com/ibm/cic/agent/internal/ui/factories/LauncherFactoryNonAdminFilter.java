package com.ibm.cic.agent.internal.ui.factories;

import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.AbstractPlatformPolicyFactory;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Filters launcher platform elements by OS and, on Linux and Windows Vista
 * when running in admin mode, by the ignoreAdminCheck attribute.
 */
class LauncherFactoryNonAdminFilter extends AbstractPlatformPolicyFactory {

	/**
	 * Shared factory; it chooses the policy for the running platform.
	 */
	final static LauncherFactoryNonAdminFilter m_factory = new LauncherFactoryNonAdminFilter();

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.utils.AbstractPlatformPolicyFactory#createLinuxPolicy()
	 */
	@Override
	protected Object createLinuxPolicy() {
		return new PPLinux();
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.utils.AbstractPlatformPolicyFactory#createWindowsPolicy()
	 */
	@Override
	protected Object createWindowsPolicy() {
		return new PPCommon();
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.utils.AbstractPlatformPolicyFactory#createWindowsVistaPolicy()
	 */
	@Override
	protected Object createWindowsVistaPolicy() {
		// Vista shares the Linux policy, so the admin-mode check applies there too.
		return new PPLinux();
	}

	/**
	 * Convenience method to get the policy implementation that matches the
	 * current platform.
	 * 
	 * @return the policy appropriate to the current platform
	 */
	static PPCommon getPolicy() {
		// The cast holds because every policy created here is a PPCommon or a subclass of it.
		return (PPCommon)m_factory.getPlatformPolicy();
	}
	
	/**
	 * Common policy methods for this factory's policies.
	 */
	class PPCommon {
		
		/**
		 * Normal behaviour for elements,
		 * 
		 * @param os
		 * @param element
		 * @return true if the element is of the OS
		 */
		boolean checkElement(String os, IConfigurationElement element) {
			String att = element.getAttribute(LauncherFactory.ATT_OS);
			// The os attribute is a comma list matched exactly, with no trimming: in "win32,
			// linux" the entry " linux" never equals "linux".
			String[] asOS = att.split(","); //$NON-NLS-1$
			for (String element2 : asOS) {
				if (os.equals(element2)) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Supporting Linux checking
	 */
	class PPLinux extends PPCommon {
		
		/**
		 * Need to check the ignore admin check attribute if 'os' matches and
		 * running in admin mode, otherwise rely on the os attribute.
		 * 
		 * @param os
		 * @param element
		 * @return true iff the element is of the OS and, in admin mode, has
		 * ignoreAdminCheck set
		 */
		@Override
		boolean checkElement(String os, IConfigurationElement element) {
			boolean return_value = super.checkElement(os, element);
			// In admin mode a matching element is kept only when ignoreAdminCheck is "true"; a
			// missing attribute counts as false.
			if (return_value && CicCommonSettings.getAccessRightsMode().isAdminMode()){
				// in admin mode only launchers that ignore the admin check are kept
				return_value = 
					Boolean.valueOf(element.getAttribute(LauncherFactory.ATT_IGNORE_ADMIN_CHECK));
			}
			return return_value;
		}
	}
}
