/*
 * Builds runnable launchers for an installed offering or fix from the "launcher" extension point
 * and starts them as external processes. findLaunchersFor asks the inherited findOfferingBindings
 * for the sorted set of bindings and the index of the extension that holds them. It then walks
 * that extension's launcher elements, removing each matched binding and turning it into a Launcher
 * for the requested OS. Bindings still left in the set afterwards are logged as warnings.
 * Launcher.launch resolves "$name$" tokens from a caller map, hands the result to
 * SubstitutionOperation for "${...}" variables, picks a working directory and runs the command.
 */
package com.ibm.cic.agent.internal.ui;

import com.ibm.cic.agent.core.AbstractVariableSubstitution;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SubstitutionOperation;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.ui.internal.BoundToOfferingOrFixFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

public final class LauncherFactory extends BoundToOfferingOrFixFactory {

  // / Substitution Variables ///
  public static final String VAR_CONFIG_LOCATION = "configLocation"; //$NON-NLS-1$  
  /**
   * Keys the caller's variables map may carry; launch reads the install location entry directly
   * when no working directory is configured.
   */
  public static final String VAR_INSTALL_LOCATION = "installLocation"; //$NON-NLS-1$ 
  public static final String VAR_ECLIPSE_LOCATION = "eclipseLocation"; //$NON-NLS-1$
  
  private static final String TAG_LAUNCHER = "launcher"; //$NON-NLS-1$
  private static final String TAG_PLATFORM = "platform"; //$NON-NLS-1$

  private static final String ATT_LAUNCHER_ID = "id";  //$NON-NLS-1$
  private static final String ATT_LAUNCHER_EXTENSION_ID = "launcherId"; //$NON-NLS-1$
  private static final String ATT_PATH = "path"; //$NON-NLS-1$
  private static final String ATT_WORKING_DIRECTORY = "workingDirectory";   //$NON-NLS-1$
  private static final String ATT_INSTALL_CONTEXT_ID = "installContextId";   //$NON-NLS-1$
  private static final String ATT_OS = "os"; //$NON-NLS-1$
  private static final String ATT_LABEL = "label"; //$NON-NLS-1$
  
  private static final String TAG_LAUNCHER_OFFERING_BINDING = "launcherOfferingBinding"; //$NON-NLS-1$
  
  /**
   * Created eagerly, so getInstance always returns the same object and never null.
   */
  private static LauncherFactory instance = new LauncherFactory();
  
  private LauncherFactory() {
      //Do nothing for constructor.
  }
  
  public static LauncherFactory getInstance() {
      return instance;
  }
  
  /**
   * Binding from an offering to a launcher id, with the label to show. Equality and ordering use
   * only launcherId, so a sorted set keeps one entry per id in ascending id order, which
   * findAndRemoveBinding depends on.
   */
  private final static class LauncherBinding implements Comparable {
    public String launcherId;
    public String label;

    public LauncherBinding(String launcherId, String label) {
      this.launcherId = launcherId;
      this.label = label;
    }

    /**
     * The id is what appears in the warning logged for unmatched bindings.
     */
    public String toString() {
      return launcherId;
    }

    public boolean equals(Object obj) {
      if(obj instanceof LauncherBinding) {
        LauncherBinding other = (LauncherBinding) obj;
        return other.launcherId.equals(launcherId);
      }
      return false;
    }

    public int compareTo(Object o) {
      if(o instanceof LauncherBinding) {
        LauncherBinding other = (LauncherBinding) o;
        return launcherId.compareTo(other.launcherId);
      }
      return -1;
    }
  }

  /**
   * Properties: os - The os flavor that this launcher is for.
   * workingDirectory - supports replacement variables.  May be null, which
   * means you should set the working directory to the install location.
   *
   */
  public static final class Launcher {
    /**
     * Delimiter that opens and closes a map-substituted variable name, as in "$installLocation$".
     */
    private static final String TOKEN = "$"; //$NON-NLS-1$

    private String os;
    private String label;
    private String path;
    private String workingDirectory;
    /**
     * Contributor name of the declaring extension; used as the plugin id of every error status
     * this launcher returns.
     */
    private String contributingBundle;
    private String installContextId;

    private Launcher(String nameSpace, String os, String path, String workingDirectory, String installContextId) {
      this.workingDirectory = workingDirectory;
      this.path = path;
      this.os = os;
      this.contributingBundle = nameSpace;
      this.installContextId = installContextId;
    }

    /**
     * Returns an error status rather than throwing when a variable cannot be resolved, the working
     * directory is missing or the process cannot start. OK_STATUS only means exec returned, not
     * that the program succeeded.
     */
    public IStatus launch(Map variables, Profile profile) {
      String substitutedCommands = null;
      File dir = null;
      try {
        SubstitutionOperation variableSubstitutor = new SubstitutionOperation(getInstallContext(profile));
        // Both substitution passes run on the path, so a missing "$name$" entry fails here with
        // IllegalArgumentException before anything is executed.
        substitutedCommands = performSubstitutions(variables, variableSubstitutor, path);

        // If working direcotry is not specified, then set it to installLocation
        if(this.workingDirectory == null) {
          String installLocation = (String) variables.get(VAR_INSTALL_LOCATION);
          dir = new File(installLocation);
		  // An install location that is not a directory is dropped, so exec below runs in the
		  // current process's working directory instead.
		  if(!dir.isDirectory()) {
			 dir = null;
		  }
        } else {
          // An explicitly configured working directory is not dropped when absent; it is checked
          // after canonicalizing and reported as an error.
          dir = new File(performSubstitutions(variables, variableSubstitutor, this.workingDirectory));
        }
      }
      catch(IllegalArgumentException e) {
        IStatus status = new Status(IStatus.ERROR, this.contributingBundle, 0, e.getMessage(), e);
        return status;
      }
      catch (AbstractVariableSubstitution.VariableSubstitutionException e) {
          IStatus status = new Status(IStatus.ERROR, this.contributingBundle, 0, e.getMessage(), e);
          return status;
      }

      try {
        if(dir != null) {
          // Canonicalizing resolves ".." and links; the FileNotFoundException thrown next is an
          // IOException, so it ends in the same error status as a failed exec.
          dir = dir.getCanonicalFile();
          if(!dir.isDirectory())
            throw new FileNotFoundException("Working directory not found: " + dir.getPath()); //$NON-NLS-1$
        }
        // Runtime.exec(String) splits the command on whitespace, so a substituted path containing
        // spaces becomes several arguments.
        Runtime.getRuntime().exec(substitutedCommands, null, dir);
      } catch (IOException e) {
        return new Status(IStatus.ERROR, this.contributingBundle, 0, "Problem launching program: " + substitutedCommands, e); //$NON-NLS-1$
      }
		return Status.OK_STATUS;
	}

	/**
	 * Chooses the context for "${...}" substitution: the launcher's own installContextId first,
	 * then the profile's "eclipseContext" data, then the root context. An id that cannot be found
	 * also falls back to the root, with a warning only when the id came from the launcher
	 * declaration.
	 */
	private InstallContext getInstallContext(Profile profile) {
		String id = this.installContextId;
		if (id == null) {
			id = profile.getData("eclipseContext"); //$NON-NLS-1$
			if (id == null) {
				return profile.getRootContext();
			}
		}
		InstallContext context = profile.findInstallContext(id);
		if (context == null) {
			if (this.installContextId != null) {
				Logger
						.getGlobalLogger()
						.warning("Could not resolve launcher installContextId: " + id); //$NON-NLS-1$
			}
			// backup in case we could not find the id that was specified
			return profile.getRootContext();
		}
		return context;
	}

    /**
     * Map tokens are replaced first, so a value taken from the map may itself contain "${...}"
     * variables that the SubstitutionOperation pass then resolves.
     */
    public String performSubstitutions(Map variables, SubstitutionOperation variableSubstitutor, String value) throws IllegalArgumentException, AbstractVariableSubstitution.VariableSubstitutionException {
       String result = performSubstitutions(variables, value);
       result = variableSubstitutor.performVariableSubstitutions(result);
       
       return (result);
    }
    /**
     * Performs substitutions on the given value by replacing all "$something$"
     * tokens for "something" entries in the given variables map.
     */
    public String performSubstitutions(Map variables, String value) throws IllegalArgumentException {
      // Example: "$installLocation$/bin/run ${x}" with installLocation "/opt/app" becomes
      // "/opt/app/bin/run ${x}"; the "${x}" part is copied untouched for the second pass. An empty
      // value skips the loop and yields an empty string.
      StringBuffer newValue = new StringBuffer();

      int pos = 0;
      while(pos < value.length()) {
        int start = value.indexOf(TOKEN, pos);
        if(start == -1) {
          // There is no substitution to be done.  Copy the rest of the value.
          newValue.append(value.substring(pos));
          break;
        }

        int end = value.indexOf(TOKEN, start + 1);
		// When end is -1 the charAt is short-circuited, so a lone trailing "$" never reads past
		// the string. "a$b" copies "a$", resumes at "b" and returns "a$b".
		if(end == -1 || value.charAt(start + 1) == '{') {
			// Either
			// (1) This was not paired with another token and so is not really a
			// substitution.  Copy over what we have so far, up
			// to and including this token, and continue with the next token.
			//
			// Or
			// (2) It's actually a variable substitution and which is taken care of by SubstitutionOperation
			// IGNORE
			newValue.append(value.substring(pos, start + 1));
			// Resuming just after the "$" means that "$" is never used again as an opening token,
			// so "${" is copied as-is.
			pos = start + 1;
			
        } else {
			// Copy everything up to this token.
			newValue.append(value.substring(pos, start));

			// Replace everything between the substitution pair.
			String variableName = value.substring(start + 1, end);
			// A name missing from the map aborts the whole substitution; launch turns the
			// exception into an error status.
			String variableValue = (String) variables.get(variableName);
			if(variableValue == null)
				throw new IllegalArgumentException("Could not resolve variable: " + variableName); //$NON-NLS-1$
			newValue.append(variableValue);

			// Prepare for the next search.
			pos = end + 1;
		}
      }

      return newValue.toString();
    }

    public void setLauncherLabel(String label) {
      this.label = label;
    }

    public String getLabel() {
      return label;
    }

    public String getOS() {
      return this.os;
    }

    public String getPath() {
      return this.path;
    }

    public String getWorkingDirectory() {
      return this.workingDirectory;
    }

    public String toString() {
      return getLabel();
    }
  }

  /**
   * Returns null for an element lacking either the launcherId or the label attribute.
   */
  protected Object createBindingEntry(IConfigurationElement element) {
    String launcherId = element.getAttribute(ATT_LAUNCHER_EXTENSION_ID);
    String label = element.getAttribute(ATT_LABEL);
    
    if (launcherId != null && label != null) {
        return new LauncherBinding(launcherId, label);
    } else {
        return null;
    }
  }

  public Launcher[] findLaunchersFor(IOfferingOrFix offeringOrFix) {
    // Uses the OS of the running platform, so only launchers declared for this OS are returned.
    return findLaunchersFor(Platform.getOS(), offeringOrFix);
  }

  /**
   * Find the appropriate launchers for an offering
   * @param os operating system for which to look up launchers
   * @param offeringOrFix offering or fix for which to look up launchers
   * @return array of launchers found for the offering/fix
   */
  public Launcher[] findLaunchersFor(String os, IOfferingOrFix offeringOrFix) {
    String targetOfferingOrFixId = offeringOrFix.getIdentity().getId();
    Version targetOfferingOrFixVersion = offeringOrFix.getVersion();

    IExtensionRegistry registry = Platform.getExtensionRegistry();
    IExtensionPoint licensePoint = registry.getExtensionPoint("com.ibm.cic.agent.ui", "launcher"); //$NON-NLS-1$ //$NON-NLS-2$
    IExtension[] extensions = licensePoint.getExtensions();

    SortedSet launcherBindings = null;
    // One-element array used as an out-parameter: findOfferingBindings leaves in it the index of
    // the extension whose launchers are read below, and with -1 no launcher is built.
    int[] ext_id = {-1};
    launcherBindings = findOfferingBindings(TAG_LAUNCHER_OFFERING_BINDING, ext_id, targetOfferingOrFixId, targetOfferingOrFixVersion, extensions);			
 
    List launcherList = new ArrayList();
    if (ext_id[0] > -1) {
        IExtension extension = extensions[ext_id[0]];
        IConfigurationElement[] elements = extension.getConfigurationElements();
        for (int j = 0; j < elements.length; j++) {
          IConfigurationElement element = elements[j];
          if(TAG_LAUNCHER.equals(element.getName())) {
            String launcherExtensionId = element.getAttribute(ATT_LAUNCHER_ID);
            // A launcher element without a binding is skipped. A matched binding is removed even
            // when createLauncher then returns null for lack of a platform entry, so that case
            // produces no warning.
            LauncherBinding bindingForLauncher = findAndRemoveBinding(launcherBindings, launcherExtensionId);
            if (bindingForLauncher != null) {
                Launcher launcher = createLauncher(os, element);
                if (launcher != null) {
                    // Falls back to the offering's name when the binding carries no label.
                    launcher.setLauncherLabel(bindingForLauncher.label != null ? bindingForLauncher.label : offeringOrFix.getName());
                    launcherList.add(launcher);
                }
            }
          }
        }
    }
    
    // Whatever remains in the set was bound to this offering but had no matching launcher element
    // in the extension; each id becomes a warning child of one MultiStatus.
    if (!launcherBindings.isEmpty()) {
        MultiStatus status = new MultiStatus("com.ibm.cic.agent.ui", 0, NLS.bind(com.ibm.cic.common.ui.internal.Messages.LicenseText_error, targetOfferingOrFixId, targetOfferingOrFixVersion), null); //$NON-NLS-1$
        for (Iterator i = launcherBindings.iterator(); i.hasNext(); ) 
            status.add(new Status(IStatus.WARNING, "com.ibm.cic.agent.ui", 0, i.next().toString(), null)); //$NON-NLS-1$
        AgentUI.log(status, false);
    }

    return (Launcher[]) launcherList.toArray(new Launcher[launcherList.size()]);
  }
  
  /**
   * Returns the first platform child whose os matches exactly and has a path; a matching child
   * without a path is passed over for a later one. Null means no launcher for this OS.
   */
  private Launcher createLauncher(String os, IConfigurationElement element) {
    IConfigurationElement[] children = element.getChildren(TAG_PLATFORM);
    for (int i = 0; i < children.length; i++) {
      IConfigurationElement child = children[i];
      if (os.equals(child.getAttribute(ATT_OS))) {
        String path = child.getAttribute(ATT_PATH);
        if (path != null) { //limited validation
          String namespace = element.getContributor().getName();
          String workingDirectory = child.getAttribute(ATT_WORKING_DIRECTORY);
          String installContextId = child.getAttribute(ATT_INSTALL_CONTEXT_ID);
          return new Launcher(namespace, os, path, workingDirectory, installContextId);
        }
      }
    }
    return null;
  }

  /**
   * Walks the set in ascending order and stops once an id sorts after the one sought. Example:
   * with {a, c, e} and "b", "a" is passed, "c" compares greater and null is returned without
   * reaching "e". Removing through the iterator keeps the walk valid.
   */
  private LauncherBinding findAndRemoveBinding(SortedSet licenseBindings, String licenseExtensionId) {
    for(Iterator i = licenseBindings.iterator(); i.hasNext();) {
      LauncherBinding binding = (LauncherBinding) i.next();
      Comparator comparator = licenseBindings.comparator();
      int compare = comparator == null ? binding.launcherId.compareTo(licenseExtensionId) : comparator.compare(binding.launcherId, licenseExtensionId);
      if(compare == 0) {
        // Found the binding.  Remove it and give it back.
        i.remove();
        return binding;
      } else if(compare > 0)
        return null; // Passed the potential match.
    }

    return null;
  }
}
