/*
 * Turns launcher contributions from the launcher extension point into runnable Launcher objects
 * for an installed offering, and starts them. findLaunchersFor pairs each launcherOfferingBinding
 * with its extension and hands the matching launcher element to createLauncher. createLauncher
 * keeps the first platform child that the platform filter accepts and configures either an exec
 * command with arguments or a deprecated path. A caller must call setProfile on a Launcher before
 * launch or getCommand, since the profile supplies both the $name$ variables and the install
 * context. Launcher.reorder sorts launchers by their before/after ids through LauncherReorder,
 * which logs any cycle and breaks it by taking the first launcher still pending.
 */
package com.ibm.cic.agent.internal.ui.factories;

import com.ibm.cic.agent.core.AbstractVariableSubstitution;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SubstitutionOperation;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.definitions.CommonDef;
import com.ibm.cic.common.core.internal.BoundToOfferingOrFixFactory;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.MapList;
import com.ibm.cic.common.core.utils.MapSet;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * This factory reads these definitions:
 * 
 * LauncherOfferingBinding + Launchers --> launcher section
 */
public final class LauncherFactory extends BoundToOfferingOrFixFactory {

	private static final Logger log = Logger.getLogger();

	/**
	 * Names usable as $name$ placeholders in launcher attributes; getLauncherVariables fills their
	 * values from the profile. configLocation is also the install-context property key it is read
	 * from.
	 */
	static private final String VAR_CONFIG_LOCATION = "configLocation"; //$NON-NLS-1$
	static private final String VAR_INSTALL_LOCATION = "installLocation"; //$NON-NLS-1$
	static private final String VAR_ECLIPSE_LOCATION = "eclipseLocation"; //$NON-NLS-1$

	private static final String TAG_LAUNCHER = "launcher"; //$NON-NLS-1$

	private static final String ATT_LAUNCHER_ID = "id"; //$NON-NLS-1$

	private static final String ATT_BEFORE = "before"; //$NON-NLS-1$

	private static final String ATT_AFTER = "after"; //$NON-NLS-1$

	private static final String TAG_PLATFORM = "platform"; //$NON-NLS-1$

	/**
	 * Package-visible because LauncherFactoryNonAdminFilter reads the os attribute of platform
	 * elements.
	 */
	static final String ATT_OS = "os"; //$NON-NLS-1$
	
	/**
	 * Package-visible for the platform filter, which in admin mode on some platforms keeps only
	 * elements where this attribute is true.
	 */
	static final String ATT_IGNORE_ADMIN_CHECK = "ignoreAdminCheck"; //$NON-NLS-1$

	private static final String ATT_PATH = "path"; //$NON-NLS-1$

	private static final String ATT_WORKING_DIRECTORY = "workingDirectory"; //$NON-NLS-1$

	private static final String ATT_INSTALL_CONTEXT_ID = "installContextId"; //$NON-NLS-1$

	private static final String TAG_EXEC = "exec"; //$NON-NLS-1$

	private static final String ATT_COMMAND = "command"; //$NON-NLS-1$

	private static final String ATT_CHECK_EXISTENCE = "checkExistence"; //$NON-NLS-1$

	private static final String TAG_ARGUMENT = "arg"; //$NON-NLS-1$
	
	private static final String TAG_LAUNCHER_OFFERING_BINDING = "launcherOfferingBinding"; //$NON-NLS-1$
	
	private static final String ATT_LABEL = "label"; //$NON-NLS-1$
	
	private static final String ATT_LAUNCHER_EXTENSION_ID = "launcherId"; //$NON-NLS-1$

	/**
	 * Eager singleton; the private constructor prevents other instances, and Launcher.setProfile
	 * reaches the variable builder through it.
	 */
	private static final LauncherFactory INSTANCE = new LauncherFactory();

	/**
	 * Child element of a launcher whose flow attribute value UPDATE switches on the launcher's
	 * update-mode flag.
	 */
	private static final String TAG_FLOWTYPE = "phases"; //$NON-NLS-1$
	
	static final String ATT_FLOW = "flow"; //$NON-NLS-1$ 
	
	/**
	 * singleton
	 */
	private LauncherFactory() {
	}
	
	/**
	 * @return Returns the INSTANCE.
	 */
	public static LauncherFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Key of the binding map built by the inherited binding search. Equality, hash and ordering
	 * all use only launcherId, so two bindings with the same id but different labels count as one
	 * key.
	 */
	private static final class LauncherBinding implements Comparable {
		final String launcherId;
		final String label;

		LauncherBinding(String launcherId, String label) {
			this.launcherId = launcherId;
			this.label = label;
		}

		@Override
		public String toString() {
			return launcherId;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof LauncherBinding) {
				LauncherBinding other = (LauncherBinding) obj;
				return other.launcherId.equals(this.launcherId);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return this.launcherId.hashCode();
		}

		public int compareTo(Object o) {
			if (o instanceof LauncherBinding) {
				LauncherBinding other = (LauncherBinding) o;
				return this.launcherId.compareTo(other.launcherId);
			}
			return -1;
		}
	}

	public static final class Launcher {

		/**
		 * Returns a new list ordered so that before/after constraints hold where they can; the
		 * input collection is not changed.
		 */
		public static List reorder(Collection launchers) {
			return new LauncherReorder(launchers).perform();
		}

		/**
		 * Name of the contributing bundle, used as the plug-in id of every error status that
		 * launch returns.
		 */
		private final String contributingBundle;

		private final String label;

		private final String workingDirectory;

		private final String installContextId;

		private final String launcherId;

		/**
		 * Potentially empty set of IDs of other launchers that are to come
		 * after us.
		 */
		final Set before;

		/**
		 * Potentially empty set of IDs of other launchers that are to come
		 * before us.
		 */
		final Set after;

		/**
		 * Values for $name$ placeholders. setProfile and setVariable fill it, and getVariable
		 * throws when a name is absent.
		 */
		private final Map variables = new HashMap();

		/**
		 * Path mode and command mode are exclusive, as the asserts in setPath and setCommand show.
		 * An empty command array means path mode.
		 */
		private String path = null;

		private String[] command = CommonDef.EmptyStringArray;

		private boolean checkExistence = false;

		private Profile profile = null;
		
		/**
		 * Set by findLaunchersFor when a phases child has flow UPDATE; false otherwise.
		 */
		private boolean showLauncherUpdateMode;
		
		Launcher(IConfigurationElement element, String workingDirectory,
				String installContextId, LauncherBinding binding) {
			this.contributingBundle = element.getContributor().getName();
			this.before = parseBeforeAfter(element.getAttribute(ATT_BEFORE));
			this.after = parseBeforeAfter(element.getAttribute(ATT_AFTER));
			this.workingDirectory = workingDirectory;
			this.installContextId = installContextId;
			this.label = binding.label;
			this.launcherId = binding.launcherId;
			this.command = CommonDef.EmptyStringArray;
			this.checkExistence = false;
		}

		@Override
		public String toString() {
			return getLabel();
		}

		/**
		 * Identity is launcherId plus profile, so the same launcher bound to two profiles stays
		 * distinct, while LauncherReorder's set drops exact duplicates.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof Launcher) {
				Launcher that = (Launcher) obj;
				if (Util.equals(this.launcherId, that.launcherId)
						&& Util.equals(this.profile, that.profile)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			return Util.hashCode(this.launcherId)
					^ Util.hashCode(this.profile);
		}

		void setPath(String path) {
			assert !hasCommand() && path != null;
			this.path = path;
		}

		/**
		 * Element 0 is the executable and the remaining elements are its arguments, each kept as a
		 * single token.
		 */
		void setCommand(List commandList, boolean checkExistence) {
			assert this.path == null && !commandList.isEmpty();
			this.command = (String[]) commandList.toArray(new String[commandList
					.size()]);
			this.checkExistence = checkExistence;
		}

		/**
		 * May be called only once. putAll overwrites any earlier setVariable value with the same
		 * name, such as installLocation.
		 */
		public void setProfile(Profile profile) {
			assert this.profile == null;
			this.profile = profile;
			variables.putAll(getInstance().getLauncherVariables(profile));
		}

		public Profile getProfile() {
			return this.profile;
		}
		
		public boolean getShowLauncherUpdateMode() {
			return this.showLauncherUpdateMode;
		}
		
		public void setShowLauncherUpdateMode(boolean bVal) {
			this.showLauncherUpdateMode = bVal;
		}

		public void setVariable(String name, String value) {
			variables.put(name, value);
		}

		/**
		 * First substitutes every string, turning a missing variable or substitution failure into
		 * an ERROR status. Then it resolves the working directory and starts the process without
		 * waiting for it, so OK means only that exec returned.
		 */
		public IStatus launch() {
			String substitutedCommands = null;
			File dir = null;
			String[] substitutedCommandAndArgs = null;
			try {
				SubstitutionOperation operation =
					new SubstitutionOperation(getInstallContext());
				// Command mode uses exec(String[]), so an argument containing spaces stays one
				// argument; path mode uses exec(String), which splits the whole string on
				// whitespace.
				if (command.length > 0){
					substitutedCommandAndArgs = new String[command.length];
					for(int i = 0; i < command.length; i++){
						substitutedCommandAndArgs[i] = 
							performSubstitutions(operation, command[i]);
					}
				}else{
					substitutedCommands = 
						performSubstitutions(operation, path);
				}
				// Without a workingDirectory it falls back to installLocation if that is an
				// existing directory, else null, which gives the current process's directory. A
				// missing installLocation variable throws here and becomes an ERROR status.
				if (this.workingDirectory == null) {
					String installLocation = getVariable(VAR_INSTALL_LOCATION);
					dir = new File(installLocation);
					if (!dir.isDirectory()) {
						// not crucial, since we can use the default working
						// dir
						dir = null;
					}
				} else {
					// An explicit working directory is substituted and must exist; otherwise the
					// check below throws FileNotFoundException, which is reported as an ERROR
					// status.
					dir = new File(performSubstitutions(operation,
							this.workingDirectory));
				}
			} catch (IllegalArgumentException e) {
				return new Status(IStatus.ERROR, contributingBundle, 0, e
						.getMessage(), e);
			} catch (AbstractVariableSubstitution.VariableSubstitutionException e) {
				return new Status(IStatus.ERROR, contributingBundle, 0, e
						.getMessage(), e);
			}

			try {
				if (dir != null) {
					// handle relative paths, etc.
					dir = dir.getCanonicalFile();
					if (!dir.isDirectory()) {
						throw new FileNotFoundException(
								"Working directory not found: " + dir.getPath()); //$NON-NLS-1$
					}
				}

				if (substitutedCommandAndArgs != null){
					log.debug("Launching in \"{0}\": {1}", dir, //$NON-NLS-1$
							substitutedCommandAndArgs);
					Runtime.getRuntime().exec(substitutedCommandAndArgs, //
							PlatformUtils.getEnvironmentVariablesArg(), //
							dir);
				}else if (substitutedCommands != null){
					log.debug("Launching in \"{0}\": {1}", dir, //$NON-NLS-1$
							substitutedCommands);
					Runtime.getRuntime().exec(substitutedCommands, //
							PlatformUtils.getEnvironmentVariablesArg(), //
							dir);
				}
			} catch (IOException e) {
				// The message rebuilds the command text through getCommand, which substitutes
				// again.
				return new Status(IStatus.ERROR, contributingBundle, 0, NLS
						.bind(Messages.LauncherFactory_problemLaunchingProgram,
								getCommand()), e);
			}

			return Status.OK_STATUS;
		}

		/**
		 * Resolution order: the launcher's own installContextId, then the profile's eclipseContext
		 * data, then the profile root context. A warning is logged only when an explicit
		 * installContextId cannot be found.
		 */
		private InstallContext getInstallContext() {
			String contextId = installContextId;
			if (contextId == null) {
				contextId = profile.getData("eclipseContext"); //$NON-NLS-1$
				if (contextId == null) {
					return profile.getRootContext();
				}
			}
			InstallContext context = profile.findInstallContext(contextId);
			if (context == null) {
				if (installContextId != null) {
					log
							.warning(
									"Could not resolve launcher installContextId: {0}", contextId); //$NON-NLS-1$
				}
				return profile.getRootContext();
			}
			return context;
		}

		/**
		 * Two stages: the launcher's own $name$ placeholders are replaced first, then the
		 * install-context substitution runs on the result.
		 */
		private String performSubstitutions(SubstitutionOperation operation,
				String attrValue) throws IllegalArgumentException,
				AbstractVariableSubstitution.VariableSubstitutionException {
			String result = performSubstitutions(attrValue);
			return operation.performVariableSubstitutions(result);
		}

		/**
		 * Replaces the leftmost $name$ whose name contains no $, { or }, then rescans the whole
		 * result, so text taken from a value is scanned again. Example:
		 * "$installLocation$/bin/app" with installLocation=/opt/x gives "/opt/x/bin/app". Text
		 * like "${x}" does not match and is left for the second stage.
		 */
		private String performSubstitutions(String attrValue)
				throws IllegalArgumentException {
			if (attrValue.indexOf('$') < 0) {
				return attrValue; // optimize
			}
			Pattern pattern = Pattern.compile("^(.*?)\\$([^${}]+)\\$(.*)$"); //$NON-NLS-1$
			String result = attrValue;
			Matcher matcher = pattern.matcher(result);
			while (matcher.find()) {
				result = matcher.group(1) + getVariable(matcher.group(2))
						+ matcher.group(3);
				matcher = pattern.matcher(result);
			}
			return result;
		}

		public String getLauncherId() {
			return this.launcherId;
		}

		public String getLabel() {
			return this.label;
		}

		/**
		 * Display form of the command: substituted parts joined by single spaces. It returns null
		 * on a substitution failure; an unknown $name$ still propagates IllegalArgumentException.
		 */
		public String getCommand() {
			try {
				SubstitutionOperation operation =
					new SubstitutionOperation(getInstallContext());
				if (this.command.length > 0){
					StringBuffer sb = new StringBuffer();
					for (String element : this.command) {
						sb.append(
							performSubstitutions(operation, element));
						sb.append(' ');
					}		
					// Drops the trailing space; command is non-empty on this branch, so the length
					// is at least 1.
					sb.setLength(sb.length()-1);
					return sb.toString();
				}else{
					return performSubstitutions(operation, path);
				}
			} catch (AbstractVariableSubstitution.VariableSubstitutionException e) {
				return null; // uhh... punt
			}
		}
		
		public boolean hasCommand(){
			if (this.command.length > 0){
				return true;
			}else{
				return false;
			}
		}

		/**
		 * Only launchers with checkExistence set are tested, and that flag is set only with a
		 * non-empty command, so command[0] exists. Without a profile the raw, unsubstituted
		 * command[0] is checked.
		 */
		public boolean commandExists() {

			if (!this.checkExistence) {
				// always exists
				return true;
			}

			File commandFile = null;
			if (profile == null) {
				commandFile = new File(command[0]);
			} else {
				SubstitutionOperation operation = new SubstitutionOperation(
						getInstallContext());
				try {
					commandFile = new File(performSubstitutions(operation,
					command[0]));
				} catch (IllegalArgumentException e) {
					log.warning(e);
					return false;
				} catch (AbstractVariableSubstitution.VariableSubstitutionException e) {
					return false;
				}
			}

			return commandFile.exists();
		}

		private String getVariable(String name) {
			String value = (String) variables.get(name);
			if (value == null) {
				throw new IllegalArgumentException(
						"Could not resolve variable: " + name); //$NON-NLS-1$
			}
			return value;
		}

		/**
		 * Splits a comma-separated id list and trims whitespace around the commas; " a , b " gives
		 * {a, b}. A null or blank attribute gives an empty mutable set.
		 */
		private static Set parseBeforeAfter(String attr) {
			if (attr != null) {
				String trimmed = attr.trim();
				if (trimmed.length() > 0) {
					return new HashSet(Arrays.asList(trimmed
							.split("\\s*,\\s*"))); //$NON-NLS-1$
				}
			}
			return new HashSet(0);
		}

	}

	/**
	 * Topological ordering. after maps each launcher to the launchers that must run before it, and
	 * launchers holds those not yet emitted.
	 */
	private static class LauncherReorder {
		private final Set launchers;

		private final MapList idToLaunchers = new MapList();

		private final MapSet after = new MapSet.MapHashSet();

		LauncherReorder(Collection launchers) {
			// LinkedHashSet keeps the input order, which decides ties, and drops launchers that
			// are equal.
			this.launchers = new LinkedHashSet(launchers);

			// All launchers are indexed first, because a before/after id may name a launcher later
			// in the input and several launchers can share an id.
			for (Iterator i = launchers.iterator(); i.hasNext();) {
				Launcher launcher = (Launcher) i.next();
				idToLaunchers.add(launcher.getLauncherId(), launcher);
			}

			// "after=X" on L makes every launcher with id X a predecessor of L; "before=Y" on L
			// makes L a predecessor of every launcher with id Y. Example: input [B, C, A] where A
			// has before=B and C has after=A yields A, B, C.
			for (Iterator i = launchers.iterator(); i.hasNext();) {
				Launcher launcher = (Launcher) i.next();
				for (Iterator j = launcher.after.iterator(); j.hasNext();) {
					String id = (String) j.next();
					after.addAll(launcher, idToLaunchers.get(id));
				}
				for (Iterator j = launcher.before.iterator(); j.hasNext();) {
					String id = (String) j.next();
					for (Iterator k = idToLaunchers.get(id).iterator(); k
							.hasNext();) {
						Launcher l = (Launcher) k.next();
						after.add(l, launcher);
					}
				}
			}
		}

		/**
		 * Emits one launcher per pass, so each pass rescans the pending set; quadratic in the
		 * number of launchers.
		 */
		List perform() {
			List result = new ArrayList(launchers.size());
			while (!launchers.isEmpty()) {
				Launcher launcher = getNext();
				result.add(launcher);
				launchers.remove(launcher);
			}
			return result;
		}

		/**
		 * Picks the first pending launcher, in input order, whose predecessors have all been
		 * emitted.
		 */
		private Launcher getNext() {
			assert !launchers.isEmpty();

			for (Iterator i = launchers.iterator(); i.hasNext();) {
				Launcher launcher = (Launcher) i.next();
				if (allAfterAreDone(launcher)) {
					return launcher;
				}
			}

			// must be a cycle: go with the first unfinished one
			Launcher first = (Launcher) launchers.iterator().next();
			// The chosen launcher is returned even with predecessors still pending, so perform
			// always makes progress and ends.
			logCircularity(first, new LinkedList());
			return first;
		}

		/**
		 * Depth-first search along predecessor edges, with cycle holding the current path. On
		 * reaching a launcher already on the path, it trims the path prefix before that launcher
		 * and logs ids such as "A -> B -> A". It returns true so that only one cycle is logged.
		 */
		private boolean logCircularity(Launcher launcher, LinkedList cycle) {
			cycle.addLast(launcher);
			for (Iterator i = after.get(launcher).iterator(); i.hasNext();) {
				Launcher l = (Launcher) i.next();
				if (cycle.contains(l)) {
					// have a cycle
					cycle.addLast(l);
					// but first, remove the portion which is not the cycle
					// but which led us here in the first place
					while (!l.equals(cycle.getFirst())) {
						cycle.removeFirst();
					}
					log.warningNoUid("Circular 'after' relationship in launchers: {0}", //$NON-NLS-1$
							Util.toString(cycle, new Util.Formatter(" -> ") { //$NON-NLS-1$
								@Override
								protected String format(Object object) {
									return ((Launcher)object).getLauncherId();
								}
							}));
					return true;
				}
				if (logCircularity(l, cycle)) { // recurse
					return true;
				}
			}
			// Backtracks: this launcher leads to no cycle on this path.
			cycle.removeLast();
			return false;
		}

		/**
		 * A launcher with no predecessor entries is ready at once; otherwise none of its
		 * predecessors may still be pending.
		 */
		private boolean allAfterAreDone(Launcher launcher) {
			for (Iterator i = after.get(launcher).iterator(); i.hasNext();) {
				Launcher l = (Launcher) i.next();
				if (launchers.contains(l)) {
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * Hook for the inherited binding search; a binding element missing launcherId or label yields
	 * null instead of an entry.
	 */
	protected Comparable createBindingEntry(IConfigurationElement element){
		String launcherId = element.getAttribute(ATT_LAUNCHER_EXTENSION_ID);
		String label = element.getAttribute(ATT_LABEL);
		if (launcherId == null || label == null){
			return null;
		}else{
			return new LauncherBinding(launcherId, label);
		}
	}
	

	/**
	 * @param offering
	 * @return launcher extension instances
	 */
	public Launcher[] findLaunchersFor(IOffering offering){
		
		IExtensionPoint extnPoint = 
			Platform.getExtensionRegistry().getExtensionPoint(
				"com.ibm.cic.agent.ui", TAG_LAUNCHER); //$NON-NLS-1$
		IExtension[] extensions = extnPoint.getExtensions();
		
		// The map is keyed by LauncherBinding, so launchers are created in launcherId order, and a
		// binding repeated with the same id appears once.
		SortedMap launcherBindings = findOfferingOrFixBindings(offering,
				TAG_LAUNCHER_OFFERING_BINDING,
				null,
				extensions);
		
		// Collects one child per binding with no launcher element; it is logged once, after the
		// loop, and only if non-empty.
		CicMultiStatus warnings = Statuses.WARNING.getMultiStatus(
				Messages.LauncherFactory_launcherBindingError, 
				new Object[]{
					offering.getIdentity(),
					offering.getVersion()
				});
		
		List launcherList = new ArrayList();
		Iterator i = launcherBindings.entrySet().iterator();
		while(i.hasNext()){
			Map.Entry entry = (Map.Entry)i.next();
			LauncherBinding binding = (LauncherBinding)entry.getKey();
			IExtension extension = (IExtension)entry.getValue();
			//get the launcher element which matches the launcherId in the binding
			IConfigurationElement launcherElements[] = 
				findByTagAndAttr(TAG_LAUNCHER, 
						ATT_LAUNCHER_ID,
						binding.launcherId,
						extension);
			if (launcherElements.length == 0){
				warnings.add(Statuses.WARNING.get(binding.toString()));		
				continue;
			}else if (launcherElements.length > 1){
				log.warning(
						Messages.LauncherFactory_duplicateLauncherId, 
						new Object[]{binding.launcherId});
			}
			
			IConfigurationElement element = launcherElements[0];
			
			// null when no platform child matches this OS, or when the matching one has neither
			// exec nor path.
			Launcher launcher = createLauncher(element, binding);
			if (launcher != null) {
				String flow = null;
				IConfigurationElement[] flowDefs = 
					element.getChildren(TAG_FLOWTYPE);
				// Every phases child is checked; any flow other than UPDATE leaves the flag
				// unchanged.
				for (IConfigurationElement flowDef:flowDefs) {
					flow = flowDef.getAttribute(ATT_FLOW);
					if("UPDATE".equals(flow)) {//$NON-NLS-1$
						launcher.setShowLauncherUpdateMode(true);
					}
				}
				launcherList.add(launcher);
				// warn about the deprecated path attribute only if the
				// offering no longer tolerates agents older than the version
				// that deprecated it
				if(OfferingUtil.isMinimumAgentToleranceLessThan(offering, 
						new Version("1.3.3")) ||  //$NON-NLS-1$
						launcher.hasCommand()){
					continue;
				}else{
					log.warning(
						Messages.LauncherFactory_pathAttrDeprecated, 
						new Object[]{launcher.path});
				}
			}
		}
		
		if (warnings.hasChildren()){
			log.status(warnings);
		}
		
		return (Launcher[]) launcherList.toArray(new Launcher[launcherList
				.size()]);
	}

	/**
	 * installLocation is always put, even when null, and getVariable treats a null value as
	 * missing. eclipseLocation and configLocation are added only when available.
	 */
	Map getLauncherVariables(Profile profile) {
		Map variables = new HashMap(7);
		variables.put(VAR_INSTALL_LOCATION, profile.getInstallLocation());
		addEclipseLocationVar(variables, profile);
		addConfigLocationVar(variables, profile);
		return variables;
	}

	private void addEclipseLocationVar(Map variables, Profile profile) {
		String eclipseLocation = profile.getEclipseLocation();
		if (eclipseLocation != null) {
			variables.put(VAR_ECLIPSE_LOCATION, eclipseLocation);
		}
	}

	/**
	 * Uses the same eclipseContext profile data that getInstallContext falls back to.
	 */
	private void addConfigLocationVar(Map variables, Profile profile) {
		String contextId = profile.getData("eclipseContext"); //$NON-NLS-1$
		if (contextId != null) {
			InstallContext eclipseContext = profile
					.findInstallContext(contextId);
			if (eclipseContext != null) {
				String configLocation = eclipseContext
						.getProperty(VAR_CONFIG_LOCATION);
				if (configLocation != null) {
					variables.put(VAR_CONFIG_LOCATION, configLocation);
				}
			}
		}
	}

	/**
	 * Walks the platform children in order. The first accepted one that has exec or path yields
	 * the launcher, and exec takes precedence over path. An accepted child with neither logs an
	 * error and the search moves to the next child.
	 */
	private Launcher createLauncher(IConfigurationElement element,
			LauncherBinding binding) {

		/**
		 * os compliance testing. Launcher defines OS per FT we are in
		 */
		IConfigurationElement[] platform_elements = element
				.getChildren(TAG_PLATFORM);
		for (IConfigurationElement element2 : platform_elements) {

			/**
			 * match OS with expected launcher OS for this FT
			 */
			if (LauncherFactoryNonAdminFilter.getPolicy().checkElement(
					Platform.getOS(), element2)) {

				String workingDirectory = element2
						.getAttribute(ATT_WORKING_DIRECTORY);
				String installContextId = element2
						.getAttribute(ATT_INSTALL_CONTEXT_ID);

				Launcher launcher = new Launcher(element, workingDirectory,
						installContextId, binding);

				IConfigurationElement[] exec = element2
						.getChildren(TAG_EXEC);
				String path = element2.getAttribute(ATT_PATH);
				
				if (exec.length > 0) {
					// The command attribute becomes element 0 and each arg child's text is
					// appended in element order. Boolean.valueOf is true only for "true", ignoring
					// case; a missing attribute gives false.
					String command = exec[0].getAttribute(ATT_COMMAND);
					String checkExistenceValue = 
						exec[0].getAttribute(ATT_CHECK_EXISTENCE);
					boolean checkExistence = 
						Boolean.valueOf(checkExistenceValue).booleanValue();
					ArrayList commandList = new ArrayList();
					commandList.add(command);
					IConfigurationElement[] argument = 
						exec[0].getChildren(TAG_ARGUMENT);
					for (IConfigurationElement element3 : argument) {
						String value = element3.getValue();
						commandList.add(value);
					}
					launcher.setCommand(commandList, checkExistence);
					return launcher;
				}
				if(path != null){
					launcher.setPath(path);
					return launcher;
				}
				log.error(Messages.LauncherFactory_noPathAttrOrExecError, 
						new Object[] {element.getAttribute(ATT_LAUNCHER_ID)});
			}
		}

		return null;
	}

	
	
	
}
