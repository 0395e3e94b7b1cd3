/*
 * Shows details for whatever is selected in a master part of a form: a bold title, a description
 * as FormText markup, a collapsible list of resolved problems and a list of task links.
 * selectionChanged drives each update by asking the provider for tasks, then calling
 * getObjectLabel, getObjectDescription, getTasksText and setResolvedProblemList in that order.
 * getObjectDescription also records the offering or fix being shown, and the "more info" link acts
 * on that record. It prepares that item through the Agent, keeps a list of items that prepared
 * successfully, and then opens the first info URL it finds. createContents must run before any
 * selection reaches the page, because the widgets it builds are used without null checks.
 */
package com.ibm.cic.agent.internal.ui.views;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.internal.ui.utils.ProfileOffering;
import com.ibm.cic.agent.internal.ui.utils.ProfileOfferingFix;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.factories.MoreInfoFactory;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.impl.DiskUtil;
import com.ibm.cic.common.core.artifactrepo.impl.IVolumeAccessByDisk;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.definitions.ProfileLanguageUtils;
import com.ibm.cic.common.core.internal.repository.RepositoryInfo;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IProblemResolved;
import com.ibm.cic.common.core.model.IProblemsResolved;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.msdrepo.MasterSetupDiskRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.RuntimeStatusException;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.internal.FormTextUtil;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * A master/details details page. The part passed to selectionChanged must be an
 * IPreviewTaskProvider, because it is cast to one and then used for tasks, label text and showing
 * URLs.
 */
public class PreviewTaskDetailsPage extends AbstractFormPart implements
    IDetailsPage {

  /**
   * The description area. Its hyperlink listener handles the "more info" and entitlement help
   * links, telling them apart by their visible label text.
   */
  private FormText fDesc;
  /**
   * Lists the enabled tasks as links whose href is the task's index in tasks.
   */
  private FormText taskList;
  private Label titleLabel;
  /**
   * The collapsible resolved-problems section. It stays hidden unless setResolvedProblemList finds
   * at least one visible problem.
   */
  private Section pListSection;
  private FormText pListContent;
  /**
   * The tasks the current provider returned for the last selection; the hrefs in taskList are
   * indices into this full array.
   */
  private IPreviewTask[] tasks;
  private IPreviewTaskProvider currentProvider;
  protected Composite container;
  /**
   * The parent given to createContents. It is laid out again after each update so that wrapped
   * text and the problem section get resized.
   */
  private Composite sectionParent;

  /**
   * Offerings and fixes whose prepare returned OK, checked with contains (equals). Entries are
   * only ever added, so a prepared item skips the prepare on every later "more info" click.
   */
  private final List alreadyPreparedOfferings = new ArrayList();
  /**
   * Compared by identity in selectionChanged so that reselecting the same object does nothing;
   * refreshDetails redraws from it.
   */
  protected Object lastSelectedObject = null;
  /**
   * Set as a side effect of getObjectDescription and reset to null on every new selection. The
   * "more info" link acts on it, and refreshDetails does nothing while it is null.
   */
  private IOfferingOrFix currentSelectedOfferingOrFix = null;

  /**
   * Builds a titled section holding the title label, the description and the task list. A sibling
   * twistie section for resolved problems follows it under the same parent and starts hidden.
   */
  public void createContents(Composite parent) {
    TableWrapLayout layout = new TableWrapLayout();
    layout.bottomMargin = 0;
    layout.leftMargin = 0;
    layout.rightMargin = 5;
    layout.topMargin = 3;
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 3;
    parent.setLayout(layout);
    parent.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
    sectionParent = parent;

    // Needs the managed form to be set on this part already; otherwise there is no toolkit to
    // create widgets with.
    final FormToolkit toolkit = getManagedForm().getToolkit();

    Section section = toolkit.createSection(parent, Section.SHORT_TITLE_BAR);
    section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
    section.marginHeight = 0;
    section.marginWidth = 0;
    section.setText(Messages.DetailsPage_title);

    container = toolkit.createComposite(section, SWT.NONE);
    section.setClient(container);

    layout = new TableWrapLayout();
    layout.bottomMargin = 0;
    layout.leftMargin = 0;
    container.setLayout(layout);
    container.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));

    // Starts with no text; selectionChanged fills in the object label.
    titleLabel = toolkit.createLabel(container, (String) null, SWT.WRAP);
    //change label to bold font with head_color
    final Font customHeaderFont = CommonUIUtils.createBoldFont(DisplayKeeper.INSTANCE.getDisplay(), container.getFont());
    titleLabel.setFont(customHeaderFont);
    titleLabel.setForeground(toolkit.getColors().getColor(
        IFormColors.TITLE));
    
    // SWT fonts are operating-system resources that garbage collection does not free, so this page
    // owns the bold font and disposes of it together with the container.
    container.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        if (customHeaderFont != null && !customHeaderFont.isDisposed()) {
          customHeaderFont.dispose();
        }
      }
    });
    
    // Links are recognised by their label text, not their href; a link whose label matches neither
    // message is ignored.
    IHyperlinkListener urlAction = new HyperlinkAdapter() {
      @Override
      public void linkActivated(HyperlinkEvent e) {

        if ((e.getLabel()).equals(com.ibm.cic.agent.internal.ui.Messages.DetailsPage_moreInfo)) {
          if (currentSelectedOfferingOrFix != null) {
            // The prepare must succeed before the more-info lookup. A status that is neither OK
            // nor ERROR, such as a warning or a cancel, shows nothing.
            IStatus status = prepareOfferingOrFix(currentSelectedOfferingOrFix);
            if (status.isOK()) {
              URL infoURL = null;
              // The loop ends with the first non-null URL for the default locale, taken in array
              // order; a null or empty array leaves infoURL null.
              MoreInfoFactory.MoreInfo[] info = MoreInfoFactory.getInstance().findMoreInfoFor(
                  currentSelectedOfferingOrFix);
              if (info != null) {
                for (MoreInfoFactory.MoreInfo element : info) {
                  if (infoURL == null)
                    infoURL = element.getURL(Locale.getDefault());
                  else
                    element.getURL(Locale.getDefault());
                }
              }

              // The provider opens the URL; when none was found, an information dialog says so.
              if (infoURL != null)
                currentProvider.showURL(infoURL.toExternalForm());
              else {
                MessageDialog.openInformation(fDesc.getShell(),
                    com.ibm.cic.agent.internal.ui.Messages.NoMoreInfoDlg_title,
                    com.ibm.cic.agent.internal.ui.Messages.NoMoreInfoDlg_message);
              }
            } else if (status.matches(IStatus.ERROR)) {
              // The failing status is wrapped as the child of a multi-status so the error dialog
              // can show it as detail; the mask lets INFO, WARNING, ERROR and CANCEL children
              // through.
              CicMultiStatus multiStatus = Statuses.ST.createMultiStatus(com.ibm.cic.agent.internal.ui.Messages.MoreInfoDlg_errorMsg, new Object[0]);

              multiStatus.add(status);
              WrapDetailUIDErrorDialog errorDialog = new WrapDetailUIDErrorDialog(
                  fDesc.getShell(), com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Error,
                  null, multiStatus, IStatus.INFO | IStatus.WARNING | IStatus.ERROR | IStatus.CANCEL);
              errorDialog.open();
            }
          }
        } else if ((e.getLabel()).equals(com.ibm.cic.agent.internal.ui.Messages.EntitlementHelpLabel)) {

          // For the entitlement help link, the href carries the URL itself. It is passed to the
          // provider only when Util.isValidUrl accepts it; otherwise an error dialog opens.
          String url = (String) e.getHref();

          if (Util.isValidUrl(url)) {

            currentProvider.showURL(url);

          } else {
            MessageDialog.openError(fDesc.getShell(), com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Error,
                com.ibm.cic.agent.internal.ui.Messages.EntitlementHelpDlg_errorMsg); 
          }
        }
      }
    };
    // The href is the decimal index that getTasksText wrote into the link. A non-numeric href is
    // reported, and when tasks is null nothing runs.
    IHyperlinkListener taskAction = new HyperlinkAdapter() {
      @Override
      public void linkActivated(HyperlinkEvent e) {
        String indexArg = (String) e.getHref();
        try {
          int index = Integer.parseInt(indexArg);
          // run the task
          if (tasks != null)
            tasks[index].run();
        } catch (NumberFormatException ex) {
          AgentUI.reportException(ex);
        }
      }
    };
    fDesc = toolkit.createFormText(container, true);
    fDesc.setHyperlinkSettings(toolkit.getHyperlinkGroup());
    fDesc.addHyperlinkListener(urlAction);
    // Starts empty, with no tag parsing; selectionChanged sets the real text.
    fDesc.setText("", false, false); //$NON-NLS-1$

    TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
    fDesc.setLayoutData(td);

    FormTextUtil.connect(fDesc);

    taskList = toolkit.createFormText(container, false);
    taskList.setHyperlinkSettings(toolkit.getHyperlinkGroup());
    taskList.addHyperlinkListener(taskAction);
    taskList.setText("", false, false); //$NON-NLS-1$
    td = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL);
    taskList.setLayoutData(td);

    // Created under the outer parent, not inside container, so it appears below the main section.
    // Its twistie lets the user collapse a long list.
    pListSection = toolkit.createSection(parent, Section.TWISTIE
        | Section.CLIENT_INDENT | Section.SHORT_TITLE_BAR);
    pListSection.clientVerticalSpacing = 0;
    pListSection.setText(com.ibm.cic.agent.internal.ui.Messages.DetailsSection_ResolvedProblemLabel);
    Composite pListComposite = toolkit.createComposite(pListSection);
    pListSection.setClient(pListComposite);
    pListComposite.setLayout(new TableWrapLayout());
    pListSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
    pListContent = toolkit.createFormText(pListComposite, true);
    pListContent.setText("", false, false); //$NON-NLS-1$
    // Hidden until a selection yields visible resolved problems.
    pListSection.setVisible(false);
  }

  /**
   * Left empty: the page is updated only through selectionChanged.
   */
  public void setSelection(IStructuredSelection selection) {
  }

  /**
   * Tries the cases in order: null gives "", a Profile gives its id, an offering or fix gives its
   * AgentUIUtils label, and an adaptable is adapted to IOffering, then IFix, then Profile.
   * Anything else falls through to the provider's label provider, so currentProvider must already
   * be set; selectionChanged sets it first.
   */
  protected String getObjectLabel(Object object) {

    if (object == null) {
      return "";
    } else if (object instanceof Profile) {
      return ((Profile) object).getProfileId();
    } else if (object instanceof IOffering) {
      return getOfferingOrFixLabel((IOffering) object);
    } else if (object instanceof IFix) {
      return getOfferingOrFixLabel((IFix) object);
    } else if (object instanceof IAdaptable) {

      IOffering offering = (IOffering) ((IAdaptable) object).getAdapter(IOffering.class);
      if (offering != null) {
        return getOfferingOrFixLabel(offering);
      }

      IFix fix = (IFix) ((IAdaptable) object).getAdapter(IFix.class);
      if (fix != null) {
        return getOfferingOrFixLabel(fix);
      }

      Profile profile = (Profile) ((IAdaptable) object).getAdapter(Profile.class);
      if (profile != null) {
        return profile.getProfileId();
      }

    }
    // Reached by every non-null object not matched above, including adaptables with none of those
    // adapters. Only a LabelProvider is used; any other label provider gives "".
    IBaseLabelProvider baseLabelProvider = currentProvider.getLabelProvider();
    if (baseLabelProvider instanceof LabelProvider) {
      return ((LabelProvider) (baseLabelProvider)).getText(object);
    }
    return "";
  }

  private String getOfferingOrFixLabel(IOfferingOrFix offeringOrFix) {
    return AgentUIUtils.getOfferingOrFixLabel(offeringOrFix);
  }

  /**
   * Prepare the offering. 
   * 
   * @param offeringOrFix offering or fix to be prepared
   * @return the status of the prepare. If fails, look for error message in status.
   *
   */
  private IStatus prepareOfferingOrFix(final IOfferingOrFix offeringOrFix) {
    // A one-element array lets the anonymous runnable hand its result back to this method.
    final IStatus[] status = new IStatus[1];
    try {
      // A cached success returns OK at once, without running the prepare or its monitor.
      if (alreadyPreparedOfferings.contains(offeringOrFix)) {
        return Status.OK_STATUS;
      }
      // The plugin helper runs the prepare with a progress monitor. If it throws
      // InvocationTargetException or InterruptedException, the status comes from
      // AgentUI.reportException instead.
      CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress(){

        public void run(IProgressMonitor monitor) {

          // Asks the Agent to prepare only the item named "OfferingBranding" for this offering or
          // fix.
          status[0] = Agent.getInstance().prepare(offeringOrFix, new String[] {"OfferingBranding"}, monitor); //$NON-NLS-1$
          // Only OK results are cached, so a failed or cancelled prepare is tried again on the
          // next click.
          if(status[0].isOK()){
            alreadyPreparedOfferings.add(offeringOrFix);
          }
        }}, 30);
    } catch (InvocationTargetException e) {
      status[0] = AgentUI.reportException(e);
    } catch (InterruptedException e) {
      status[0] = AgentUI.reportException(e);
    }
    return status[0];
  }


  /**
   * Builds the markup for the selected object and records any offering or fix it shows as
   * currentSelectedOfferingOrFix. Offerings and fixes get a <form> holding a description paragraph
   * plus repository list items; profiles add their detail items. A repository group returns plain
   * location text, and an unmatched object returns "".
   */
  protected String getObjectDescription(Object object) {
    // Recorded before anything else, so a direct IOffering or IFix is the target of the "more
    // info" link.
    if (object instanceof IOfferingOrFix) {
      currentSelectedOfferingOrFix = (IOfferingOrFix) object;
    }
    if (object instanceof IOffering) {
      String result = "<form>"; //$NON-NLS-1$

      result += "<p>" + getOfferingDescription((IOffering) object, Status.OK_STATUS) + "</p>"; //$NON-NLS-1$ //$NON-NLS-2$

      // A null profile skips the installed-location lookup in getRepositoryDescription and turns
      // on its disk-set check instead.
      String repLocation = getRepositoryDescription(null, (IOffering) object);
      if (repLocation != null && repLocation.length() > 0) {
        result += repLocation;
      }
      result += "</form>"; //$NON-NLS-1$
      return result;
    }

    if (object instanceof IFix) {
      String result = "<form>"; //$NON-NLS-1$
      result += "<p>" + getFixDescription((IFix) object, Status.OK_STATUS) + "</p>"; //$NON-NLS-1$ //$NON-NLS-2$
      String repLocation = getRepositoryDescription(null, (IFix) object);
      if (repLocation != null && repLocation.length() > 0) {
        result += repLocation;
      }
      result += "</form>"; //$NON-NLS-1$
      return result;
    }

    if (object instanceof IRepositoryGroup) {
      String location = ((IRepositoryGroup) object).getLocationStr();
      // TextProcessor.process adds direction markers to the path so that it displays correctly in
      // bidirectional locales. The result is plain text; selectionChanged detects that it is not
      // markup.
      return TextProcessor.process(location);
    } else if (object instanceof Profile) {
      String des = FormTextUtil.toFormText(getProfileDescription((Profile) object));
      return des;
    } else if (object instanceof ProfileOffering) {
      IOffering offering = ((ProfileOffering) object).getOffering();
      Profile profile = ((ProfileOffering) object).getProfile();
      // Here the offering is recorded explicitly, because ProfileOffering is not itself an
      // IOfferingOrFix. The paragraph is left out when the description is empty.
      currentSelectedOfferingOrFix = offering;
      String offeringDes = getOfferingDescription(offering, Status.OK_STATUS);
      String des = "<form>"; //$NON-NLS-1$

      if (offeringDes.length() > 0)
        des += "<p>" + offeringDes + "</p>"; //$NON-NLS-1$ //$NON-NLS-2$
      String repLocation = getRepositoryDescription(profile, offering);
      if (repLocation != null && repLocation.length() > 0) {
        des += repLocation;
      }

      // The profile's list items go inside the same form, so the offering and its profile show
      // together.
      des += getProfileDescription(profile);

      des += "</form>"; //$NON-NLS-1$
      return des;
    } else if (object instanceof ProfileOfferingFix) {
      // For a fix under a profile, the profile is used only for the repository lookup; no profile
      // details are added.
      IFix fix = ((ProfileOfferingFix) object).getFix();
      ProfileOffering po = ((ProfileOfferingFix) object).getProfileOffering();
      Profile profile = po.getProfile();
      currentSelectedOfferingOrFix = fix;
      String fixDes = getFixDescription(fix, Status.OK_STATUS);
      String des = "<form>"; //$NON-NLS-1$
      if (fixDes.length() > 0)
        des += "<p>" + fixDes + "</p>"; //$NON-NLS-1$ //$NON-NLS-2$
      String repLocation = getRepositoryDescription(profile, fix);
      if (repLocation != null && repLocation.length() > 0) {
        des += repLocation;
      }
      des += "</form>"; //$NON-NLS-1$
      return des;
    } else if (object instanceof IFeatureGroup) {
      // Features and feature groups set no current offering or fix, so it stays null after the
      // reset in selectionChanged and refreshDetails ignores them.
      return getFeatureGroupDescription((IFeatureGroup) object);
    } else if (object instanceof IFeature) {
      return getFeatureDescription((IFeature) object);
    } else if (object instanceof IAdaptable) {
      // An adaptable is tried first as a job, taking its offering and then its fix. It is then
      // adapted directly to IOffering, IFix and Profile. A job with neither an offering nor a fix
      // falls through to those adapters.
      Object adapter = ((IAdaptable) object).getAdapter(AbstractJob.class);
      if (adapter != null) {
        IOffering offering = ((AbstractJob) adapter).getOffering();
        if (offering != null) {
          currentSelectedOfferingOrFix = offering;
          Profile profile = ((AbstractJob) adapter).getProfile();
          String result = "<form>"; //$NON-NLS-1$
          result += "<p>" + getOfferingDescription(offering, Status.OK_STATUS) + "</p>"; //$NON-NLS-1$ //$NON-NLS-2$
          String repLocation = getRepositoryDescription(profile, offering);
          if (repLocation != null && repLocation.length() > 0) {
            result += repLocation;
          }
          result += "</form>"; //$NON-NLS-1$
          return result;
        }
        IFix fix = ((AbstractJob) adapter).getFix();
        if (fix != null) {
          currentSelectedOfferingOrFix = fix;
          Profile profile = ((AbstractJob) adapter).getProfile();
          String result = "<form>"; //$NON-NLS-1$
          result += "<p>" + getFixDescription(fix, Status.OK_STATUS) + "</p>"; //$NON-NLS-1$ //$NON-NLS-2$
          String repLocation = getRepositoryDescription(profile, fix);
          if (repLocation != null && repLocation.length() > 0) {
            result += repLocation;
          }
          result += "</form>"; //$NON-NLS-1$
          return result;
        }
      }
      adapter = ((IAdaptable) object).getAdapter(IOffering.class);
      if (adapter != null) {
        IOffering installedOffering = (IOffering) adapter;
        currentSelectedOfferingOrFix = installedOffering;
        String result = "<form>"; //$NON-NLS-1$
        result += "<p>" + getOfferingDescription(installedOffering, Status.OK_STATUS) + "</p>"; //$NON-NLS-1$ //$NON-NLS-2$
        // The profile may be null when the object has no Profile adapter; getRepositoryDescription
        // then does the disk check instead of the installed lookup.
        Profile profile = (Profile) ((IAdaptable) object).getAdapter(Profile.class);
        String repLocation = getRepositoryDescription(profile, installedOffering);
        if (repLocation != null && repLocation.length() > 0) {
          result += repLocation;
        }
        result += "</form>"; //$NON-NLS-1$
        return result;
      }
      adapter = ((IAdaptable) object).getAdapter(IFix.class);
      if (adapter != null) {
        currentSelectedOfferingOrFix = (IFix) adapter;
        String result = "<form>"; //$NON-NLS-1$
        result += "<p>" + getFixDescription((IFix) adapter, Status.OK_STATUS) + "</p>"; //$NON-NLS-1$ //$NON-NLS-2$
        // The fix adapter is described without a profile, so the installed-registry lookup is
        // skipped and the disk check runs.
        String repLocation = getRepositoryDescription(null, (IFix) adapter);
        if (repLocation != null && repLocation.length() > 0) {
          result += repLocation;
        }
        result += "</form>"; //$NON-NLS-1$
        return result;
      }
      // The profile-only case leaves currentSelectedOfferingOrFix null, so the "more info" link
      // has no target.
      adapter = ((IAdaptable) object).getAdapter(Profile.class);
      if (adapter != null) {
        String des = "<form>"; //$NON-NLS-1$
        des += getProfileDescription((Profile) adapter);
        des += "</form>"; //$NON-NLS-1$
        return des;
      }

    }

    return ""; //$NON-NLS-1$

  }

  /**
   * Returns bare <li> items; callers wrap them in a form. The common-component location comes from
   * genPortableSharedLocation on the install location when the agent is portable, and from the
   * profile's cache location otherwise. The Eclipse, architecture and subclass items are added
   * only when they apply.
   */
  private String getProfileDescription(Profile profile) {
    String installLocation = profile.getInstallLocation();
    // Special characters are escaped before the path is placed in FormText markup, so a path that
    // contains markup characters cannot break parsing.
    String processedCacheLocation = TextProcessor.process(CommonUIUtils.escapeSpecialChars(Agent.getInstance().isPortable() ? 
        AgentUtil.genPortableSharedLocation(installLocation) : 
          profile.getCacheLocation()));
    String profileDes = "<li>" + com.ibm.cic.agent.internal.ui.Messages.DetailSection_commonComponentLocation + " " + processedCacheLocation + "</li>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    String processedInstallLocation = TextProcessor.process(CommonUIUtils.escapeSpecialChars(installLocation));
    profileDes += "<li>" + com.ibm.cic.agent.internal.ui.Messages.DetailSection_installLocationDirectory + " " + processedInstallLocation + "</li>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    String eclipseLocation = CommonUIUtils.escapeSpecialChars(profile.getEclipseLocation());
    // The Eclipse IDE line is added only for a non-empty location on a profile that extends an
    // existing Eclipse install.
    if (eclipseLocation != null && eclipseLocation.length() > 0
        && profile.isExistingEclipseProfile()) {
      String processedEclipseLocation = TextProcessor.process(eclipseLocation);
      profileDes += "<li>" + com.ibm.cic.agent.internal.ui.Messages.SummaryPage_eclipseIDELabel + " " + processedEclipseLocation + "</li>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    // The translations line is built from the profile's "cic.selector.nl" data through
    // ProfileLanguageUtils.
    String localeLanguages = TextProcessor.process(ProfileLanguageUtils.getLabelString(
        profile.getData("cic.selector.nl"), false)); //$NON-NLS-1$
    profileDes += "<li>" + com.ibm.cic.agent.internal.ui.Messages.DetailSection_translations + " " + localeLanguages + "</li>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    if (BitModeUtils.isBitModeApplicable(profile)) {
      String bitModeText = TextProcessor.process(BitModeUtils.getBitModeText(profile));
      profileDes += "<li>" + com.ibm.cic.agent.internal.ui.Messages.DetailSection_architecture + " " + bitModeText + "</li>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
    
    // A hook that adds nothing here; subclasses can append text about installed offerings.
    profileDes += getInstalledOfferingDescription(profile);
    return profileDes;
  }

 
  protected String getInstalledOfferingDescription (Profile profile) {
    return ""; //$NON-NLS-1$
  }
  
  /**
   * Resolves a selection to a fix: a direct IFix, the fix of a ProfileOfferingFix, a job adapter's
   * fix, or an IFix adapter. Offerings and everything else give null, so resolved problems are
   * shown only for fixes.
   */
  private IFix toIFix (Object anObject) {
    if(anObject == null) {
      return null;
    }
    if(anObject instanceof IFix) {
      return (IFix) anObject;
    }
    if(anObject instanceof ProfileOfferingFix) {
      return ((ProfileOfferingFix) anObject).getFix();
    }
    if(anObject instanceof IAdaptable) {
      Object adapter = ((IAdaptable) anObject).getAdapter(AbstractJob.class);
      if (adapter != null) {
        IFix fix = ((AbstractJob) adapter).getFix();
        if (fix != null) {
          return fix;
        }
      }
      adapter = ((IAdaptable) anObject).getAdapter(IFix.class);
      if (adapter != null) {
        return (IFix) adapter;
      }
    }
    return null;
  }
  /**
   * Clears the old content as well as hiding the section, then lays out the parent so the change
   * shows at once.
   */
  private void hideResolvedProblemList () {
    pListContent.setText("", false, false); //$NON-NLS-1$
    pListSection.setVisible(false);
    pListSection.getParent().layout();
  }
  
  /**
   * Grab resolved problem list ProblemsResolved[0] and populate pListContent. If resolved problem list
   * does not exist or for some reason it's not applicable to the selected object, hide entire problem list section. 
   * 
   * @param anObject the selected object
   */
  private void setResolvedProblemList (Object anObject) {
    // Only fixes get this far, because toIFix returns null for everything else, even though the
    // variable is typed to hold either an offering or a fix.
    IOfferingOrFix offeringOrFix = toIFix(anObject);
    if(offeringOrFix == null) {
      hideResolvedProblemList ();
      return;
    }
    List resolvedList = offeringOrFix.getProblemsResolvedList();
    if (resolvedList.size() == 0) {
      hideResolvedProblemList ();
      return;
    }
    
    // only the first element in the resolved list is used
    IProblemsResolved problems = (IProblemsResolved) resolvedList.get(0);
    List problemsList = problems.getProblems();
    // A list flagged not to be shown, or one with no problems, hides the section just as a missing
    // list does.
    if (!problems.showList() || problemsList.size() == 0 ) {
      hideResolvedProblemList ();
      return;
    }
    
    // got resolved problem list, populate pListContent
    
    // grab problem description, or use problem ID if desc does not exist
    // visibleProblem is used for making section collapsed by default when we got too many problems to show
    StringBuffer problemsListStr = new StringBuffer ();
    // This counter decides the expansion below: 10 visible problems leave the section expanded,
    // while 11 collapse it.
    int visibleProblem = 0;
    // Hidden problems are skipped. An empty or null description falls back to the display id, and
    // each entry is escaped, prefixed with "- " and ended with a line break.
    for (int j=0; j<problemsList.size(); j++) {
      IProblemResolved p = (IProblemResolved) problemsList.get(j);
      if(!p.isHidden()) {
      String pDesc = p.getDescription();
      if (pDesc == null || pDesc.length() == 0) {
        pDesc = p.getDisplayId();
      }
      problemsListStr.append ("- "); //$NON-NLS-1$
      problemsListStr.append (CommonUIUtils.escapeSpecialChars(pDesc));
      problemsListStr.append ("<br/>"); //$NON-NLS-1$
      visibleProblem++;
      }
    }
    
    // Every problem was hidden, so nothing would be shown.
    if (visibleProblem == 0) {
      hideResolvedProblemList ();
      return;
    }
    
    StringBuffer msg = new StringBuffer ("<form><p>"); //$NON-NLS-1$
    msg.append (problemsListStr.toString());
    msg.append ("</p></form>"); //$NON-NLS-1$
    // Parses tags so that the line breaks render.
    pListContent.setText(msg.toString(), true, false);
    // problem description, or use default title if description does not exist
    String problemsDesc = problems.getDescription();
    // The list's own description becomes the section title; if it is empty, the default
    // resolved-problems label is used.
    if (problemsDesc == null || problemsDesc.length() == 0) {
      problemsDesc = com.ibm.cic.agent.internal.ui.Messages.DetailsSection_ResolvedProblemLabel;
    }
    pListSection.setText(problemsDesc);
    // if resolved problem list contains too many problems, make it collapsed by default
    pListSection.setExpanded(visibleProblem < 11);
    pListSection.setVisible(true);
    pListSection.getParent().layout();
    
  }


  /**
   * Returns "" for a null item or a repository without a location. Otherwise it returns one <li>
   * with the repository location. With a profile, an installed item's location is replaced by its
   * recorded repository info. Without a profile, a warning about missing disks may follow.
   */
  private String getRepositoryDescription(Profile profile, IOfferingOrFix offeringOrFix) {
    StringBuffer result = new StringBuffer();
    if (offeringOrFix == null) {
      return result.toString(); 
    }
    IRepository rep = offeringOrFix.getRepository();
    if (rep != null && rep.getLocationStr() != null) {
      result.append("<li>"); //$NON-NLS-1$
      result.append(com.ibm.cic.agent.internal.ui.Messages.DetailsSection_RepositoryLabel);
      result.append(" "); //$NON-NLS-1$
      String repLocation = rep.getLocationStr();
      if (profile != null) {
        Agent agent = AgentUI.getDefault().getAgent();
        IRepository installRegistryRep = profile.getInstallRegistry().getRepository();
        // When the item's repository is the profile's install registry, the item is installed, so
        // the agent supplies the serialized info of the repository it came from.
        if (installRegistryRep != null && installRegistryRep.equals(rep)) {
          // if the offering is an installed offering get the repositoryInfo from agent
          String serializedRepInfo = agent.getInstalledOfferingRepInfo(profile,
              offeringOrFix);
          IRepositoryInfo repInfo = RepositoryInfo.deserialize(serializedRepInfo);
          repLocation = repInfo.getLocationStr();
        }
      }

      // Here direction markers are added before escaping, which is the reverse of the order used
      // in getProfileDescription.
      String processedLocation = TextProcessor.process(repLocation);
      processedLocation = CommonUIUtils.escapeSpecialChars(processedLocation);
      result.append(processedLocation);
      result.append("</li>"); //$NON-NLS-1$

      // without a profile, check disks in MSD
      if (profile == null) {
        // check if disks can be found for the offering
        List selectedOfferingOrFix = new ArrayList ();
        selectedOfferingOrFix.add(offeringOrFix);
        // When this call returns false, only the location line is returned and the disk sets are
        // not inspected.
        if (!DiskUtil.canFindAvailableDisks(selectedOfferingOrFix)) {
          return result.toString();
        }
        
        // RepoAs gives null for a repository without disk-based volume access, and then no disk
        // information is added.
        IVolumeAccessByDisk diskRep = RepoAs.IVolumeAccessByDisk(rep);
        if (diskRep != null) {
          StringBuffer diskSetInfo = new StringBuffer ();
          // A session is opened for each call and closed in the finally block, even when listing
          // the disk sets fails.
          IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
          try {
            IVolumeAccessByDisk.IDiskSet [] diskSets = diskRep.getDiskSets(session, new NullProgressMonitor ());
            for (IVolumeAccessByDisk.IDiskSet diskSet : diskSets) {
              // The pseudo master disk set is skipped; only real disk sets can report missing
              // disks.
              if (diskSet.equals(MasterSetupDiskRepository.PSEUDO_MASTER_DISK_SET)) {
                continue;
              }
              IVolumeAccessByDisk.IDiskSetDisks allDisks = diskSet.useAllDisks();
              List diskInfo = AgentUIUtils.getDiskInfoFromDiskSet(session, diskRep, diskSet, allDisks);
              // diskInfo is used only when it has exactly two entries, and the second holds the
              // missing-disk text. For example, two sets each missing disks are joined as "first;
              // second".
              if (diskInfo.size() == 2) {
                String missingDisks = (String) diskInfo.get(1);
                if (missingDisks != null && missingDisks.length() > 0) {
                  if (diskSetInfo.length() > 0) {
                    diskSetInfo.append("; ");
                  }
                  diskSetInfo.append(NLS.bind(com.ibm.cic.agent.internal.ui.Messages.DetailsPage_disksInDiskSet, missingDisks, diskSet.getLabel()));
                }
              }
            }
          } catch (Exception e) {
            // A failure is reported with false passed as the flag. Any disk-set text collected so
            // far is kept and can still produce the warning.
            AgentUI.reportException(e, false);
          } finally {
            session.close();
          }
          // The warning is added only when at least one disk set reported missing disks.
          if (diskSetInfo.length() > 0) {
            String warningMsg = NLS.bind(com.ibm.cic.agent.internal.ui.Messages.DetailsPage_diskNotFound, diskSetInfo.toString());
            result.append(FormTextUtil.toFormTextWarning(warningMsg));
          }
        }
      }
    }
    return result.toString();
  }

  /**
   * The description comes from the offering's Information, or "" when there is none. Because the
   * url passed on is "", not null, the string overload also appends a "more info" anchor.
   */
  private String getOfferingDescription(IOffering offering,
      IStatus prepareResolveStatus) {
    Information information = ((IOffering) offering).getInformation();
    String description = information == null ? "" : //$NON-NLS-1$
        information.getDescription();
    String loadMoreInfoDesc = ""; //$NON-NLS-1$
    return getOfferingDescription(description, loadMoreInfoDesc, ""); //$NON-NLS-1$
  }

  /**
   * Works like the offering version. A null Information gives "", while a null description inside
   * Information makes the string overload return "" with no link.
   */
  private String getFixDescription(IFix fix,
      IStatus prepareResolveStatus) {
    Information information = fix.getInformation();
    String description = information == null ? "" : information.getDescription(); //$NON-NLS-1$
    String loadMoreInfoDesc = ""; //$NON-NLS-1$
    return getFixDescription(description, loadMoreInfoDesc, ""); //$NON-NLS-1$
  }

  /**
   * Escapes the description and appends any more-info text after a space. A non-null url adds an
   * anchor labelled DetailsPage_moreInfo, which is the label urlAction matches, so clicking it
   * runs the prepare and the URL lookup. Only a null url leaves the anchor out.
   */
  private String getFixDescription(String desc, String moreInfoDes,
      String url) {
    if (desc != null) {
      desc = AgentUIUtils.convertSpecialCharsForDescription(desc);
      if (moreInfoDes != null && moreInfoDes.length() > 0)
          desc += " " + moreInfoDes; //$NON-NLS-1$
      if (url == null) {
        return desc;
      } else {
        String link = " <a href=\"" + url + "\">" + com.ibm.cic.agent.internal.ui.Messages.DetailsPage_moreInfo + "</a>"; //$NON-NLS-1$ //$NON-NLS-2$
        String fullText = desc + link;      
        return fullText;
      }
    }
    return ""; //$NON-NLS-1$
  }

  /**
   * Same steps as the fix version. It returns paragraph content without a form wrapper, which
   * getObjectDescription adds.
   */
  private String getOfferingDescription(String desc, String moreInfoDesc,
      String url) {
    if (desc != null) {
      desc = AgentUIUtils.convertSpecialCharsForDescription(desc);
      if (moreInfoDesc != null && moreInfoDesc.length() > 0)
          desc += " " + moreInfoDesc; //$NON-NLS-1$
      if (url == null) {
        return desc;
      } else {
        String link = " <a href=\"" + url + "\">" + com.ibm.cic.agent.internal.ui.Messages.DetailsPage_moreInfo + "</a>"; //$NON-NLS-1$ //$NON-NLS-2$
        String fullText = desc + link;      
        return fullText;
      }
    }
    return ""; //$NON-NLS-1$
  }

  /**
   * Always passes a null url, so feature groups and features never get a "more info" link.
   */
  private String getFeatureGroupDescription(IFeatureGroup featureGroup) {
    Information information = ((IFeatureGroup) featureGroup).getInformation();
    return getFeatureDescription(information == null ? null : information.getDescription(),
        null);
  }

  private String getFeatureDescription(IFeature feature) {
    Information information = ((IFeature) feature).getInformation();
    return getFeatureDescription(information == null ? null : information.getDescription(),
        null);
  }

  /**
   * Unlike the offering and fix versions, this wraps its result in its own <form><p> because it is
   * returned directly as the description. A null description gives "".
   */
  private String getFeatureDescription(String desc, String url) {
    if (desc != null) {
      desc = AgentUIUtils.convertSpecialCharsForDescription(desc);

      if (url == null) {
        return "<form><p>" + desc + "</p></form>"; //$NON-NLS-1$ //$NON-NLS-2$
      } else {
        String link = " <a href=\"" + url + "\">" + com.ibm.cic.agent.internal.ui.Messages.DetailsPage_moreInfo + "</a>"; //$NON-NLS-1$ //$NON-NLS-2$

        String fullText =
        "<form><p>" + desc + link + "</p></form>"; //$NON-NLS-1$ //$NON-NLS-2$

        return fullText;
      }
    }
    return ""; //$NON-NLS-1$
  }

  // no tasks available -> ""
  private String getTasksText() {
    if (tasks == null || tasks.length == 0)
      return ""; //$NON-NLS-1$

    // Having tasks that are all disabled returns "<form/>" rather than "", so selectionChanged
    // still sets it as tagged text.
    boolean hasEnabledTasks = false;
    for (IPreviewTask task : tasks) {
      if (task.isEnabled()) {

        hasEnabledTasks = true;
        break;
      }
    }

    if (!hasEnabledTasks)
      return "<form/>"; //$NON-NLS-1$

    StringBuffer buf = new StringBuffer();
    buf.append("<form><p><b>"); //$NON-NLS-1$
    buf.append(com.ibm.cic.agent.internal.ui.Messages.DetailsPage_availableTasks);
    buf.append("</b></p>"); //$NON-NLS-1$
    // Each href is the index in the full tasks array, not the position among enabled tasks. For
    // example, with tasks [disabled, enabled] the one link has href "1", which taskAction maps
    // back correctly.
    for (int i = 0; i < tasks.length; i++) {
      IPreviewTask task = tasks[i];
      if (task.isEnabled()) {
        // The task name becomes the link line at indent 0, and its description follows at indent
        // 10 without extra vertical space.
        buf.append("<li style=\"text\" indent=\"0\"><a href=\"" + i + "\">" + task.getName() //$NON-NLS-1$ //$NON-NLS-2$
            + "</a></li>"); //$NON-NLS-1$
        buf.append("<li style=\"text\" indent=\"10\" vspace=\"false\">" + task.getDescription() //$NON-NLS-1$
            + "</li>"); //$NON-NLS-1$
      }
    }
    buf.append("</form>"); //$NON-NLS-1$
    return buf.toString();
  }

  /**
   * A hook, empty here, that runs on every update before the description is built.
   */
  protected void setLicenseDetails(Object object) {

  }

  /**
   * Only the first element of the selection counts, and the selection must be a
   * StructuredSelection. The provider and tasks are set before the label, whose fallback needs the
   * provider. The current offering or fix is reset before the description is built, since building
   * it records a new one.
   */
  public void selectionChanged(IFormPart part, ISelection selection) {
    try {
      Object object = ((StructuredSelection) selection).getFirstElement();
      // An identical object (==) returns early, so neither the tasks nor the text are recomputed
      // for it.
      if (object == lastSelectedObject) {
        return;
      }
      lastSelectedObject = object;
      currentProvider = (IPreviewTaskProvider) part;
      tasks = currentProvider.getPreviewTasksFor(selection);
      // init current selection
      currentSelectedOfferingOrFix = null;
      String title = getObjectLabel(object);
      setLicenseDetails(object);
      String description = getObjectDescription(object);
      String taskText = getTasksText();
      titleLabel.setText(title);
      // The same test decides both tag parsing and URL expansion, so plain text such as a
      // repository location is shown without markup processing.
      boolean tags = FormTextUtil.isFormText(description);
      fDesc.setText(description, tags, tags);
      setResolvedProblemList(object); 
      if (taskText != null && taskText.length() > 0) {
        taskList.setText(taskText, true, false);
      } else {
        taskList.setText("", false, false); //$NON-NLS-1$
      }
      if (sectionParent != null) {
        sectionParent.layout();
      }
    } catch (RuntimeStatusException e) {
      AgentUI.reportException(e);
    }
  }
  
  /**
   * Redraws the last selection without the identity check and reuses the tasks fetched at
   * selection time. It does nothing until a selection has resolved to an offering or fix, because
   * currentSelectedOfferingOrFix must be non-null.
   */
  public void refreshDetails () {
    if (lastSelectedObject == null || currentProvider == null || tasks == null 
        || currentSelectedOfferingOrFix == null) {
      return;
    }
    String title = getObjectLabel(lastSelectedObject);
    setLicenseDetails(lastSelectedObject);
    String description = getObjectDescription(lastSelectedObject);
    String taskText = getTasksText();
    titleLabel.setText(title);
    // Tags are detected by the "<form>" prefix, and URL expansion is the opposite flag, so
    // plain-text descriptions get their URLs expanded here.
    boolean tags = description.startsWith("<form>"); //$NON-NLS-1$
    fDesc.setText(description, tags, !tags);
    setResolvedProblemList(lastSelectedObject); 
    if (taskText != null && taskText.length() > 0) {
      taskList.setText(taskText, true, false);
    } else {
      taskList.setText("", false, false); //$NON-NLS-1$
    }
    if (sectionParent != null) {
      sectionParent.layout();
    }
  }
}
