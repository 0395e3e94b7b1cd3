/*
 * Shows a log file as a sortable, filterable tree inside a form section, with header links to
 * export the file, edit the filters and open it in the system editor. The constructor and setInput
 * parse the file with CicLogParser into a LogRecord, which LogContentProvider feeds to the viewer.
 * LogLabelProvider renders the severity icon, description, message ID and date columns. Sort
 * column and direction, column widths and the source filter string live in logDialogSettings,
 * which configureViewer must choose before initLogSection and createColumns read it; severity
 * visibility comes from CicPreferenceManager. When the shown file is the current session log, the
 * content provider also listens to LogManager and appends new entries as they are logged.
 */
package com.ibm.cic.agent.internal.ui.views;

import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.dialogs.LogFilterDialog;
import com.ibm.cic.agent.internal.ui.dialogs.OpenLogDialog;
import com.ibm.cic.agent.internal.ui.dialogs.ViewLogDialog;
import com.ibm.cic.agent.internal.ui.parts.TreeMasterPart;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.logging.CicLogRelocalizer;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.logging.ILogListener;
import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.LogEntry;
import com.ibm.cic.common.logging.LogManager;
import com.ibm.cic.common.logging.LogUtil;
import com.ibm.cic.common.logging.parser.CicLogParser;
import com.ibm.cic.common.logging.parser.EntryRecord;
import com.ibm.cic.common.logging.parser.LogRecord;
import com.ibm.cic.common.logging.parser.MessageRecord;
import com.ibm.cic.common.logging.parser.StackRecord;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;
import com.ibm.icu.util.StringTokenizer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The UI control for viewing and filtering log content.
 * Entries are filtered by severity (error, info, warning and note) and by a source string
 * matched against the calling class and method.
 * 
 * Each entry in the log tree shows the severity and the message itself.  An entry may have
 * child entries under it, holding the additional lines of a multi-line message.
 */
public class LogSection extends TreeMasterPart {
		
	/**
	 * The filter currently installed on the viewer; it is kept so that updateViewerFilter can
	 * remove it before adding its replacement, otherwise filters would pile up on the viewer.
	 */
	private ViewerFilter logFilter;
    /**
     * Parsed model of logFile; stays null when there is no file, the file does not exist or
     * parsing throws, and the viewer then shows nothing.
     */
    private LogRecord input;
    private IFormContext context;
    /**
     * Holds column widths, sort type and direction and the source filter string; configureViewer
     * sets it to either the ViewLogDialog's settings or this class's section of the plugin dialog
     * settings.
     */
    private IDialogSettings logDialogSettings;
    private File logFile;
    /**
     * True when logFile equals LogManager's default log file; it selects the section description
     * and disables tree button 0.
     */
    private boolean isCurrentSessionLog;
	private TreeColumn severityCol;
	private TreeColumn descriptionCol;
	private TreeColumn messageIdCol;
	private TreeColumn dateCol;
	/**
	 * Widths that readSettings writes into the settings when any stored width or sort key is
	 * missing or unreadable.
	 */
	private static int severityColInitWidth = 40;
	private static int descriptionColInitWidth = 500;
	private static int messageIdColInitWidth = 80;
	private static int dateColInitWidth = 80;

	/**
	 * Keys into the dialog settings; the severity keys hold "true" or "false" strings, and
	 * P_LOG_MESSAGE_ID holds the source string that LogFilter matches against the calling class
	 * and method.
	 */
	public static final String P_LOG_ERROR ="error"; //$NON-NLS-1$
	public static final String P_LOG_WARNING ="warning"; //$NON-NLS-1$
	public static final String P_LOG_INFO ="info"; //$NON-NLS-1$
	public static final String P_LOG_DEBUG ="debug"; //$NON-NLS-1$
	public static final String P_LOG_NOTE ="note"; //$NON-NLS-1$
	public static final String P_LOG_MESSAGE_ID = "messageID"; //$NON-NLS-1$
	/**
	 * P_ORDER_TYPE stores one of the SORT_ constants, and P_ORDER_VALUE stores the ASCENDING or
	 * DESCENDING multiplier of that column.
	 */
	public static final String P_ORDER_TYPE = "orderType"; //$NON-NLS-1$
	public static final String P_ORDER_VALUE = "orderValue"; //$NON-NLS-1$
	
	/**
	 * Keys under which each column's width is saved when the column is disposed and read back when
	 * it is created.
	 */
	public static final String P_SEVERITY_COL="severityCol";	 //$NON-NLS-1$
	public static final String P_DESCRIPTION_COL="desCol";	 //$NON-NLS-1$
	public static final String P_MESSAGE_ID_COL="messageIdCol";		 //$NON-NLS-1$
	public static final String P_DATE_COL="dateCol";	 //$NON-NLS-1$
	
	//ascending or descending order
	public static final int ASCENDING = 1;
	/**
	 * Both values double as sort multipliers: each comparator multiplies its raw difference by one
	 * of them, so -1 reverses the order.
	 */
	public static final int DESCENDING = -1;

	/**
	 * Current direction per column; initLogSection overwrites all four from the saved settings,
	 * and a header click flips the one for that column by multiplying it by -1.
	 */
	private int SEVERITY_ORDER = DESCENDING; 
	private int DESCRIPTION_ORDER = ASCENDING; 
	private int MESSAGE_ID_ORDER = ASCENDING; 
	private int DATE_ORDER = DESCENDING; 

	//sort type
	private final static int SORT_SEVERITY = 0;
	/**
	 * Values stored under P_ORDER_TYPE; getViewerSorter treats any value other than 0, 1 or 2 as a
	 * date sort.
	 */
	private final static int SORT_DESCRIPTION = 1;
	private final static int SORT_MESSAGE_ID = 2;
	private final static int SORT_DATE = 3;

	/**
	 * Created lazily by getCicLogRelocalizer and then reused.
	 */
	private CicLogRelocalizer relocalizer = null;

	
	
	/**
	 * Order matters here: context and isCurrentSessionLog must be set before configureViewer runs,
	 * because it picks the settings source from context and enables button 0 from the flag.
	 */
	public LogSection(IFormContext context, Composite parent, File agentLogFile) {
        super(context, parent, 640, null, 256);
        this.context = context;
        this.logFile = agentLogFile; 
        File currentSessionLog = LogManager.getDefaultLogFile();
        if (logFile != null && logFile.equals(currentSessionLog))
            this.isCurrentSessionLog = true;
        else 
            this.isCurrentSessionLog = false;
        // This runs before the header links are built and before the input is set, so the
        // settings, columns and providers all exist when the input arrives.
        configureViewer(getTreePart().getTreeViewer());
        // The shared label provider supplies the link images; it is connected here and
        // disconnected in dispose.
        final AgentUILabelProvider labelProvider = AgentUI.getDefault().getLabelProvider();
        labelProvider.connect(this);

	    
	    //Set global description
        if(isCurrentSessionLog)
            getSection().setDescription(Messages.AgentLogView_des_currentSession); 
        else {
            // For a log other than the current session's, the description names the file by its
            // absolute path.
            getSection().setDescription(NLS.bind(Messages.AgentLogView_des_logFile, logFile.getAbsolutePath()));
        }
		getSection().layout();

	    final Composite finalParent = parent;
		// Holds the three header links, which setTextClient places in the section's title bar;
		// three grid columns put them side by side.
		Composite imageComp = new Composite(getSection(), SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		imageComp.setLayout(layout);

	    //add "Export" button
		Image exportLogImage = labelProvider.get(CICImages.LOG_EXPORT_FILE);
		ImageHyperlink exportLogLink = new ImageHyperlink(imageComp, SWT.NULL);
		getToolkit().adapt(exportLogLink);
		exportLogLink.setImage(exportLogImage);
		exportLogLink.setToolTipText(com.ibm.cic.agent.internal.ui.Messages.AgentLogView_export_tooltip);
		exportLogLink.setBackground(getToolkit().getColors().getColor(IFormColors.TB_BG));
		exportLogLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
	            // The save dialog starts in the log's own folder and lists *.xml files.
	            String currentLogPath = logFile.getParent();
	            String fullPathName = UiServices.getInstance().getFileDialog(finalParent.getShell())
	                 .filterExtensions(new String[] {"*.xml"}) //$NON-NLS-1$
                     .title(com.ibm.cic.agent.internal.ui.Messages.AgentLogView_exportDlgTitle)
                     .filterPath(currentLogPath).run();
	            // A null path means the dialog was cancelled, so nothing happens.
	            if (fullPathName != null) {
	                // Export needs the log file to exist; otherwise an error dialog is shown.
	                if (logFile.exists()) {
	                    // add .xml to the end of the name if it's not provided by the user
	                    if (fullPathName.indexOf('.') == -1 && !fullPathName.endsWith(".xml")) //$NON-NLS-1$
	                        fullPathName = fullPathName + ".xml"; //$NON-NLS-1$
	                    // Exporting onto the log itself is refused; the paths are compared as
	                    // canonical files.
	                    if (!isSameFile(new Path(fullPathName).toFile(), logFile)) {
	                        // overwrite confirm
	                        File outputFile =  new Path(fullPathName).toFile();
	                        // An existing target is overwritten only after the user confirms;
	                        // declining returns without exporting. For example, a typed name "out"
	                        // has already become "out.xml", while "out.log" is kept as typed.
	                        if (outputFile.exists()) {
	                            String message = NLS.bind(com.ibm.cic.agent.internal.ui.Messages.AgentLogView_exportLogConfirmMsg, outputFile.toString());
	                            if (!MessageDialog.openQuestion(finalParent.getShell(), com.ibm.cic.agent.internal.ui.Messages.AgentLogView_exportLogDlgTitle,
	                                    message))
	                                return;
	                        }
	                        // When a relocalizer exists (non-English platforms), the export goes
	                        // through it; otherwise copy duplicates the file line by line.
	                        if (getCicLogRelocalizer() != null)
	                            getCicLogRelocalizer().export(logFile, outputFile);
	                        else copy(logFile, outputFile);
	                    } else {
	                        MessageDialog.openError(finalParent.getShell(), com.ibm.cic.agent.internal.ui.Messages.AgentLogView_exportLogErrorTitle,
	                                com.ibm.cic.agent.internal.ui.Messages.AgentLogView_exportLogErrorSameFile);	                        
	                    }
	                } else {
                        MessageDialog.openError(finalParent.getShell(), com.ibm.cic.agent.internal.ui.Messages.AgentLogView_exportLogErrorTitle,
                                com.ibm.cic.agent.internal.ui.Messages.AgentLogView_exportLogErrorMsg);
	                    
	                }
	            }
			}
		});

	    //add "Filters" button
		Image filterImage = labelProvider.get(CICImages.LOG_FILTER);
		ImageHyperlink filterLink = new ImageHyperlink(imageComp, SWT.NULL);
		getToolkit().adapt(filterLink);
		filterLink.setImage(filterImage);
		filterLink.setToolTipText(com.ibm.cic.agent.internal.ui.Messages.AgentLogView_filters);
		filterLink.setBackground(getToolkit().getColors().getColor(IFormColors.TB_BG));
		filterLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
		        // The dialog opens with the current preference values and the stored source
		        // string.
		        List filterSelection = constructFilterSelection();
		        String containedSource = logDialogSettings.get(P_LOG_MESSAGE_ID);	 
		        LogFilterDialog filterDialog = new LogFilterDialog(finalParent.getShell(), filterSelection, containedSource);
		        if (filterDialog.open() == Window.OK) {
		            // Positions 1 to 4 of the returned list are info, note, warning and error,
		            // matching constructFilterSelection; position 0, debug, is not saved.
		            List checkedList = filterDialog.getSelections();		            
		            CicPreferenceManager.getInstance().setBoolean(ICicPreferenceConstants.ShowInformationLog, 
		                                                             (Boolean)checkedList.get(1));		            
		            CicPreferenceManager.getInstance().setBoolean(ICicPreferenceConstants.ShowNoteLog,
		                                                             (Boolean)checkedList.get(2));  
		            CicPreferenceManager.getInstance().setBoolean(ICicPreferenceConstants.ShowWarningLog,
		                                                             (Boolean)checkedList.get(3)); 
		            CicPreferenceManager.getInstance().setBoolean(ICicPreferenceConstants.ShowErrorLog,
		                                                             (Boolean)checkedList.get(4)); 

		            // The source string is kept in the dialog settings, and then the filter is
		            // rebuilt and the first visible entry is selected.
		            String source = filterDialog.getSourceString();
		            logDialogSettings.put(P_LOG_MESSAGE_ID,source);		            
		            updateViewerFilter();
					primeSelection();

		        }

			}
		});
		
	    //add "Open In Editor" button
		Image openLogImage = labelProvider.get(CICImages.LOG_OPEN_FILE);
		ImageHyperlink openLogLink = new ImageHyperlink(imageComp, SWT.NULL);
		getToolkit().adapt(openLogLink);
		openLogLink.setImage(openLogImage);
		openLogLink.setToolTipText(com.ibm.cic.agent.internal.ui.Messages.AgentLogView_openLogFile);
		openLogLink.setBackground(getToolkit().getColors().getColor(IFormColors.TB_BG));
		openLogLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// Opens logFile in the system editor.
				OpenLogDialog.openSystemEditor(openLogLink.getShell(), logFile);
			}
		});

		// Installs the link bar in the section title area.
		getSection().setTextClient(imageComp);

        // A parse failure only prints the stack trace; input stays null and the tree is empty.
        try {
            if (logFile != null && logFile.exists())
                input = new CicLogParser().parse(logFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The sorter and filter are applied after the input, using the sort state that
        // initLogSection restored.
        getTreePart().getTreeViewer().setInput(input);
        initializeViewerSorter();
        updateViewerFilter();

        
        makePreviewTasks();
    }

    /**
     * Left empty, so this class adds no buttons through this hook.
     */
    protected void createButtons(Composite parent, FormToolkit toolkit) { } 


    /**
     * Return the log relocalizer.  If the Locale is English, then relocalizer
     * is not necessary, so it will return null in that case. 
     */
    protected CicLogRelocalizer getCicLogRelocalizer() {
        // Checks whether the NL string starts with "en", so "en_US" counts as English and "de_DE"
        // does not. Once a relocalizer has been created it is cached and returned from then on,
        // whatever the locale.
        boolean isEnglish = Platform.getNL().startsWith(Locale.ENGLISH.getLanguage());
        if (relocalizer == null && !isEnglish) {
            relocalizer = new CicLogRelocalizer(Locale.ENGLISH);
        }
        return relocalizer;
    }

    /**
     * Compares canonical files so that two spellings of one path, for example one containing ".."
     * or a symbolic link, count as the same file; if canonicalization throws, absolute paths are
     * compared instead.
     */
    private static boolean isSameFile(File a, File b) {
        try {
            return a.getCanonicalFile().equals(b.getCanonicalFile());
        } catch (IOException e) {
            return a.getAbsoluteFile().equals(b.getAbsoluteFile());
        }
    }

    /**
     * Copy the specified source file into the specified destination.
     */
    private void copy(File source, File dest) {
        // Copies text, not bytes: each line is read as UTF-8 and written back as UTF-8 followed by
        // the system line separator, so the line endings in dest may differ from those in source.
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(source), "UTF-8")); //$NON-NLS-1$
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dest), "UTF-8")); //$NON-NLS-1$
            // Reading stops as soon as ready() reports that no input is immediately available.
            while (reader.ready()) {
                String line = reader.readLine();
                if (line != null) {
                    writer.write(line);
                    writer.write(System.getProperty("line.separator")); //$NON-NLS-1$
                }
            }
        } catch (IOException e) {
            // Failures are logged and reported to the user; dest may be left partly
            // written.
            ExceptionUtil.debugLogToReview(e);
            MessageDialog.openError(getSection().getShell(), com.ibm.cic.agent.internal.ui.Messages.AgentLogView_exportLogErrorTitle,
                    e.toString());
        }
        finally {
            // Both streams are closed here whether or not the copy succeeded; a close failure is
            // only logged.
            try {
                if (reader != null)
                    reader.close();
                if (writer != null)
                    writer.close();
            } catch (IOException e) {
                ExceptionUtil.debugLogToReview(e);
            }
        }
    }

    /**
     * Replaces the shown file by re-parsing it, resetting the viewer input, recomputing the
     * current-session flag, button 0 and the description, and then selecting the first entry. A
     * missing file or a parse failure leaves input null and the tree empty.
     */
    public void setInput(File agentLogFile) {
        this.logFile = agentLogFile;
        // Cleared first so that a failed parse does not leave the previous file's records on
        // screen.
        input = null;
        try {

            if (logFile != null && logFile.exists())
                input = new CicLogParser().parse(logFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Setting the input calls LogContentProvider.inputChanged, which detaches or attaches the
        // LogManager listener depending on whether the new record is the session log.
        getTreePart().getTreeViewer().setInput(input);
        isCurrentSessionLog = (logFile != null && logFile.equals(LogManager.getDefaultLogFile())) ? true : false;
        getTreePart().setButtonEnabled(0, !isCurrentSessionLog);
        if(isCurrentSessionLog)
            getSection().setDescription(Messages.AgentLogView_des_currentSession); 
        else {
            getSection().setDescription(NLS.bind(Messages.AgentLogView_des_logFile, logFile.getAbsolutePath()));
        }
        getSection().layout();

        primeSelection();

    }
    
    /**
     * Returns the file, not the parsed record.
     */
    public File getInput() {
        return logFile;
    }
    
    /**
     * A style of SWT.NULL is replaced by the toolkit border style plus full-row selection, and the
     * control is adapted to the form toolkit.
     */
    protected TreeViewer createTreeViewer(Composite parent, int style) {
        if (style == SWT.NULL)
            style = getToolkit().getBorderStyle() | SWT.FULL_SELECTION;
        TreeViewer viewer = new TreeViewer(parent, style);
        getContext().getForm().getToolkit().adapt(viewer.getControl(), true, true);
        return viewer;
    }

    
    /**
     * Selects the first top-level item as displayed, that is, after sorting and filtering. Nothing
     * is selected when there is no input or when every entry is filtered out.
     */
    public void primeSelection() {
        if (input != null) {
            TreeViewer viewer = getTreePart().getTreeViewer();
            Tree logTree = viewer.getTree();
            if (logTree.getItemCount() > 0) {
                Object firstElement = logTree.getItem(0).getData();
                viewer.setSelection(new StructuredSelection(firstElement));
            }
        }
    }

    

    /**
     * Builds a two-column client container in which the viewer spans both columns, with
     * multi-selection and full-row selection.
     */
    protected void createClient(Section section, FormToolkit toolkit) {
        Composite container = createClientContainer(section, 2, toolkit);
        createViewerPartControl(container, SWT.FULL_SELECTION | SWT.MULTI, 2, toolkit);
        UiServices.getInstance().paintBordersFor(toolkit, container);
        section.setClient(container);
	}
			
	protected FormToolkit getToolkit() {
		return getContext().getForm().getToolkit();  
	}

	/**
	 * Saves the filter settings and releases this section's connection to the shared label
	 * provider before the superclass disposes the widgets.
	 */
	public void dispose() {
        saveState();
        AgentUI.getDefault().getLabelProvider().disconnect(this);
        super.dispose();
    }
	
	
	/**
	 * Settings come from the ViewLogDialog when that is the context; otherwise they come from this
	 * class's section of the plugin dialog settings, which is created if absent. initLogSection
	 * must run before createColumns, which reads the column widths from these settings.
	 */
	protected void configureViewer(TreeViewer viewer) {
        super.configureViewer(viewer);
		if (context instanceof ViewLogDialog)
            logDialogSettings = ((ViewLogDialog)context).getLogSettings();
        else {
            IDialogSettings settings =AgentUI.getDefault().getDialogSettings();
            logDialogSettings = settings.getSection(getClass().getName());
            if (logDialogSettings == null) 
                logDialogSettings = settings.addNewSection(getClass().getName()); 
        } 
        initLogSection();
        
        viewer.setContentProvider(new LogContentProvider());
        viewer.setLabelProvider(new LogLabelProvider());
        createColumns(viewer);
        //show the header and line
        viewer.getTree().setHeaderVisible(true); 
        viewer.getTree().setLinesVisible(true);
         //disable "View Current Session" button when the current session log is shown
        getTreePart().setButtonEnabled(0, !isCurrentSessionLog);
        getTreePart().setButtonTooltip(0, com.ibm.cic.agent.internal.ui.Messages.AgentLogView_viewCurrentLog_tooltip);
	}

	/**
	 * Builds four columns in the order severity, description, message ID and date, so indices 0 to
	 * 3 match LogLabelProvider. Each column saves its width on dispose. A header click flips that
	 * column's direction, installs the matching sorter and stores the sort type and direction.
	 */
	private void createColumns(final TreeViewer viewer) {
		// add severity icon column as the first column
		severityCol = new TreeColumn(viewer.getTree(), 8388608);
		severityCol.setText(Messages.AgentLogView_severityCol);
		severityCol.setWidth(logDialogSettings.getInt(P_SEVERITY_COL));
		severityCol.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				logDialogSettings.put(P_SEVERITY_COL, severityCol.getWidth());
			}
		});
		
		severityCol.addSelectionListener(new SelectionAdapter(){			
			public void widgetSelected(SelectionEvent e) {
				// Example: SEVERITY_ORDER -1 becomes 1, so the header arrow shows SWT.UP and lower
				// getLevel values sort first.
				SEVERITY_ORDER = SEVERITY_ORDER*-1;
				ViewerSorter sorter= getViewerSorter(SORT_SEVERITY);
				viewer.setSorter(sorter);
				logDialogSettings.put(P_ORDER_VALUE, SEVERITY_ORDER);
				logDialogSettings.put(P_ORDER_TYPE, SORT_SEVERITY);
				setColumnSorting(severityCol, SEVERITY_ORDER);								
			}			
		});
				
		
		descriptionCol = new TreeColumn(viewer.getTree(), 8388608);
		descriptionCol.setText(Messages.AgentLogView_desCol);
		descriptionCol.setWidth(logDialogSettings.getInt(P_DESCRIPTION_COL));
		descriptionCol.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				logDialogSettings.put(P_DESCRIPTION_COL, descriptionCol.getWidth());
			}
		});
		descriptionCol.addSelectionListener(new SelectionAdapter(){			
			public void widgetSelected(SelectionEvent e) {
				DESCRIPTION_ORDER= DESCRIPTION_ORDER*-1;
				ViewerSorter sorter= getViewerSorter(SORT_DESCRIPTION);
				viewer.setSorter(sorter);
				logDialogSettings.put(P_ORDER_VALUE, DESCRIPTION_ORDER);
				logDialogSettings.put(P_ORDER_TYPE, SORT_DESCRIPTION);
				setColumnSorting(descriptionCol, DESCRIPTION_ORDER);										
			}			
		});

		messageIdCol = new TreeColumn(viewer.getTree(), 8388608);
		messageIdCol.setText(Messages.AgentLogView_messageIDCol);
		messageIdCol.setWidth(logDialogSettings.getInt(P_MESSAGE_ID_COL));
		messageIdCol.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				logDialogSettings.put(P_MESSAGE_ID_COL, messageIdCol.getWidth());
			}
		});		
		messageIdCol.addSelectionListener(new SelectionAdapter(){			
			public void widgetSelected(SelectionEvent e) {
				MESSAGE_ID_ORDER = MESSAGE_ID_ORDER*-1;
				ViewerSorter sorter= getViewerSorter(SORT_MESSAGE_ID);
				viewer.setSorter(sorter);
				logDialogSettings.put(P_ORDER_VALUE, MESSAGE_ID_ORDER);
				logDialogSettings.put(P_ORDER_TYPE, SORT_MESSAGE_ID);
				setColumnSorting(messageIdCol, MESSAGE_ID_ORDER);										
			}			
		});

		
		dateCol = new TreeColumn(viewer.getTree(), 8388608);
		dateCol.setText(com.ibm.cic.agent.internal.ui.Messages.AgentLogView_dateCol);
		dateCol.setWidth(logDialogSettings.getInt(P_DATE_COL));
		dateCol.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				logDialogSettings.put(P_DATE_COL, dateCol.getWidth());
			}
		});	
		dateCol.addSelectionListener(new SelectionAdapter(){			
			public void widgetSelected(SelectionEvent e) {
				// Example: the default DATE_ORDER of -1 becomes 1 on the first click, so the
				// oldest entries come first.
				DATE_ORDER = DATE_ORDER*-1;
				ViewerSorter sorter= getViewerSorter(SORT_DATE);
				viewer.setSorter(sorter);
				logDialogSettings.put(P_ORDER_VALUE, DATE_ORDER);
				logDialogSettings.put(P_ORDER_TYPE, SORT_DATE);
				setColumnSorting(dateCol, DATE_ORDER);										
			}			
		});
		
	}
	
	/**
	 * Applies the sorter and sort column stored in the dialog settings.
	 * Without stored settings the log is ordered by date, descending.
	 */
	
	private void initializeViewerSorter() {
          // By this point readSettings has made sure this key holds a number. An unknown value
          // still gets a date sorter but no sort column arrow.
          int orderType = logDialogSettings.getInt(P_ORDER_TYPE); 
		  ViewerSorter sorter= getViewerSorter(orderType);
		  getTreePart().getTreeViewer().setSorter(sorter);
		  if (orderType == SORT_SEVERITY)
		      setColumnSorting(severityCol, SEVERITY_ORDER);
		  else if (orderType == SORT_DESCRIPTION)
              setColumnSorting(descriptionCol, DESCRIPTION_ORDER);
		  else if (orderType == SORT_MESSAGE_ID)
              setColumnSorting(messageIdCol, MESSAGE_ID_ORDER);
		  else if (orderType == SORT_DATE)
              setColumnSorting(dateCol, DATE_ORDER);
	}

	 /**
	  * Returns five Booleans in the order debug, info, note, warning, error; LogFilter indexes
	  * this list by entry level minus one, and debug is always FALSE.
	  */
	 private List constructFilterSelection() {
	        List logControl = new ArrayList();
	        logControl.add(Boolean.FALSE); //ignore debug message
	        logControl.add(Boolean.valueOf(CicPreferenceManager.getInstance().getBoolean(ICicPreferenceConstants.ShowInformationLog.key())));
	        logControl.add(Boolean.valueOf(CicPreferenceManager.getInstance().getBoolean(ICicPreferenceConstants.ShowNoteLog.key())));
	        logControl.add(Boolean.valueOf(CicPreferenceManager.getInstance().getBoolean(ICicPreferenceConstants.ShowWarningLog.key())));
	        logControl.add(Boolean.valueOf(CicPreferenceManager.getInstance().getBoolean(ICicPreferenceConstants.ShowErrorLog.key())));
	        return logControl;
	    }
	    /**
	     * Replaces the installed filter with one built from the current preferences and source
	     * string; removing the old filter first leaves a single LogFilter from this method on the
	     * viewer.
	     */
	    private void updateViewerFilter() {
	        List filterSelection = constructFilterSelection();
	        String containedSource = logDialogSettings.get(P_LOG_MESSAGE_ID);	        
	        ViewerFilter oldLogFilter = logFilter;
	        logFilter = new LogFilter(filterSelection, containedSource);
	        if (oldLogFilter != null) {
	                getTreePart().getTreeViewer().removeFilter(oldLogFilter);
	                }
	        getTreePart().getTreeViewer().addFilter(logFilter);
	    }


	   /**
	    * Sets the header arrow: SWT.UP for ASCENDING and SWT.DOWN for any other value.
	    */
	   private void setColumnSorting(TreeColumn column, int order) {
        	getTreePart().getTreeViewer().getTree().setSortColumn(column);
        	getTreePart().getTreeViewer().getTree().setSortDirection(order == ASCENDING ? SWT.UP : SWT.DOWN);      

	   }

		/**
		 * Returns a comparator for the given SORT_ type. Each comparator compares its key and
		 * multiplies the result by that column's current direction; on a tie it falls back to file
		 * order from getNum, also scaled by the direction. The direction fields are read at
		 * compare time, so flipping one changes the order of the next sort.
		 */
		private ViewerSorter getViewerSorter(int sortType) {
			if (sortType == SORT_SEVERITY){ //sort by severity
				return new ViewerSorter(){
					public int compare(Viewer viewer, Object e1, Object e2) {
						EntryRecord entry1 = (EntryRecord)e1;
						EntryRecord entry2 = (EntryRecord)e2;
						// Example: levels 4 and 2 with SEVERITY_ORDER -1 give (4-2)*-1 = -2, so
						// the entry with the higher level sorts first.
						int result = (entry1.getLevel() - entry2.getLevel())*SEVERITY_ORDER; 
						if(result==0) {//If two log entries have the same severity, sort them by order of appearance in the file.
	                      result = (entry1.getNum() - entry2.getNum())* SEVERITY_ORDER;
						} 
						return result;
					}					
				};
			} else if (sortType == SORT_DESCRIPTION) { //sort by description - actual log content
				return new ViewerSorter() {
					public int compare(Viewer viewer, Object e1, Object e2) {
						EntryRecord entry1 = (EntryRecord) e1;
						EntryRecord entry2 = (EntryRecord) e2;
						// Uses the same description helper as the description column.
						String des1 = SharedUIUtils.constructLogDescription(entry1);
						String des2 = SharedUIUtils.constructLogDescription(entry2);
						int result = super.compare(viewer, des1, des2)*DESCRIPTION_ORDER;	
						if (result == 0) {//If two log entries have the same description, sort them by order of appearance in the file.
						        result = (entry1.getNum() - entry2.getNum()) * DESCRIPTION_ORDER;
						}
						return result;
					}
				};
			} else if (sortType == SORT_MESSAGE_ID) { //sort by Message ID
				return new ViewerSorter() {
					public int compare(Viewer viewer, Object e1, Object e2) {
						EntryRecord entry1 = (EntryRecord) e1;
						EntryRecord entry2 = (EntryRecord) e2;
						// Null UIDs become "" through constructMessageId, so entries without an ID
						// compare as equal and fall back to file order.
						String messageId1 = constructMessageId(entry1);
						String messageId2 = constructMessageId(entry2);
						int result = super.compare(viewer, messageId1, messageId2)* MESSAGE_ID_ORDER;		
						if (result == 0) {//If two log entries have the same message ID, sort them by order of appearance in the file.
					        result = (entry1.getNum() - entry2.getNum()) * MESSAGE_ID_ORDER;
						}
						return result;
					}
				};
			} else { //sort by date
				return new ViewerSorter() {
					public int compare(Viewer viewer, Object e1, Object e2) {
						EntryRecord entry1 = (EntryRecord) e1;
						EntryRecord entry2 = (EntryRecord) e2;
						// Times are longs, so the difference and the tie-break on file order are
						// taken in long and only the sign of the result is returned.
						long result = (entry1.getTime() - entry2.getTime()) * DATE_ORDER;
						if (result == 0) {//If two log entries have the same time, sort them by order of appearance in the file.
				              result = (entry1.getNum() - entry2.getNum()) * DATE_ORDER;            
						}
						return Long.signum(result);
					}
				};
			}
			}

		/**
		 * Hides entries whose severity is switched off. When a source string is set, it also hides
		 * entries whose calling class (or logger, when no class is recorded) and calling method
		 * both lack that string. Elements that are not EntryRecords are always hidden.
		 */
		private static class LogFilter extends ViewerFilter {
	        private final List filters;
	        private final String containedSource;
	        
	        LogFilter(List selectControl, String containedSource) {
	            this.filters = selectControl;
	            this.containedSource = containedSource;
	        }
	        
	        public boolean select(Viewer viewer, Object parentElement, Object element) {
	            if (element instanceof EntryRecord) {
                    boolean select = false;
	                EntryRecord entry = (EntryRecord)element;
	                int level = entry.getLevel();
                    // Levels outside the open range Level.MIN to Level.MAX stay unselected; inside
                    // that range, level minus one picks the flag from constructFilterSelection's
                    // list.
                    if (level > Level.MIN && level < Level.MAX)
                        select = ((Boolean)filters.get(level - 1)).booleanValue();
                    // A null source string leaves the severity decision as final; an empty one
                    // matches every entry because indexOf("") returns 0.
                    if (!select || containedSource == null)
                        return select;	                
	                String callingClass = entry.getCallingClass();
	                if (callingClass == null)
	                    callingClass = entry.getLogger();
                    if (callingClass.indexOf(containedSource) == -1 &&
	                   	entry.getCallingMethod().indexOf(containedSource) == -1 )
	                    return false;	                
                    return true;
	            }
	            return false;
	        }
	    }	    
	    /**
	     * Supplies the LogRecord's entries as roots and each entry's children beneath them. For
	     * the current session log it also listens to LogManager, so new entries appear while the
	     * view is open.
	     */
	    private class LogContentProvider implements ITreeContentProvider, ILogListener{
	        private TreeViewer viewer;
	        Object contentInput;
	        
	        public Object[] getElements(Object inputElement) {
	            if (inputElement instanceof LogRecord) {
	                LogRecord logRecord = (LogRecord)inputElement;
	                List records = logRecord.getRecords();
	                List newList=new ArrayList();

	                // Skip null entries, which can show up while the log file
	                // is still being written to.
	                for(int i=0;i<records.size();i++){
	                	Object entry = records.get(i);
	                	if(entry !=null)
	                		newList.add(entry);
	                }
	                
	                return newList.toArray();
	            } 
	            // Input that is not a LogRecord, including null, yields null.
	            return null;
	        }	        
	        public Object[] getChildren(Object parentElement) {
	            if (parentElement instanceof EntryRecord) {
	                EntryRecord entry = (EntryRecord)parentElement;
	                List children = entry.getChildren();
	                // A null children list yields null; hasChildren makes sure the tree shows no
	                // expander for such entries.
	                return children != null ? children.toArray() : null;
	            }
	            return null;
	        }
	        public Object getParent(Object element) {
	            if (element instanceof EntryRecord) {
	                return ((EntryRecord)element).getParent();
	            }
	            return null;
	        }
	        public boolean hasChildren(Object element) {
	            if (element instanceof EntryRecord) {
	                List children = ((EntryRecord)element).getChildren();
	                if (children != null && children.size() > 0)
	                    return true;
	            }
	            return false;
	        }
	        /**
	         * Removes the LogManager listener when the viewer disposes this provider.
	         */
	        public void dispose() {
	            LogManager.removeListener(this);
	        }
	        /**
	         * The listener is tied to a record whose getLogFile is the very same object as
	         * LogManager's default file (compared by reference) and is registered at INFO.
	         * Switching input first removes it for the old record.
	         */
	        public void inputChanged(Viewer theViewer, Object oldInput, Object newInput) {
	            this.viewer = (TreeViewer)theViewer;
	            if (oldInput != null && oldInput instanceof LogRecord) {
	                LogRecord oldLogRecord = (LogRecord)oldInput;
	                if (oldLogRecord.getLogFile() == LogManager.getDefaultLogFile())
	                    LogManager.removeListener(this);
	            }
	            if (newInput != null && newInput instanceof LogRecord) {
	                LogRecord newLogRecord = (LogRecord)newInput;
	                if (newLogRecord.getLogFile() == LogManager.getDefaultLogFile())
	                    LogManager.addListener(this, Level.INFO);
	            }
	            this.contentInput = newInput;
	        }
	        /**
	         * Converts a live LogEntry into an EntryRecord, appends it to the model and then asks
	         * the viewer to show it; DEBUG entries are dropped.
	         */
	        public void logEntry(LogEntry entry) {
	            if (contentInput != null && contentInput instanceof LogRecord) {
	                LogRecord logInput = (LogRecord)contentInput;
	                if (entry.getLevel() == Level.DEBUG)
	                    return;
	                    final EntryRecord entryRecord = new EntryRecord(entry);
	                    String message = formatObject(entry.getMessage());
	                    // A multi-line message, split on LogUtil.NEWLINE, becomes one parent with
	                    // children: the first non-blank line becomes the parent's message and each
	                    // later non-blank line becomes a child. Example: lines "Install failed"
	                    // and "ERROR: disk full" give the parent "Install failed" and a child with
	                    // level ERROR and message " disk full", because the prefix is cut after
	                    // trimming.
	                    StringTokenizer tokenizer = new StringTokenizer(message, LogUtil.NEWLINE);            
	                    if (tokenizer.countTokens() > 1) {
	                        boolean firstToken = true;
	                        while (tokenizer.hasMoreTokens()) {
	                            String token = tokenizer.nextToken().trim();
	                            if (token.length() > 0) {
	                                // The first surviving token reuses entryRecord; each later one
	                                // is a new record built from it and added to it as a child
	                                // once its message is set.
	                                EntryRecord parentOrChild = firstToken ? entryRecord :
	                                    new EntryRecord(entryRecord);
	                                MessageRecord msgRecord = parentOrChild.getMessageRecord();
	                                // A leading ERROR:, WARNING: or INFO: sets the record's level
	                                // and is removed from the text; other tokens keep their text
	                                // and the level they already had.
	                                if (token.startsWith("ERROR:")) { //$NON-NLS-1$
	                                    parentOrChild.setLevel(Level.ERROR);
	                                    msgRecord.setMessage(token.substring("ERROR:".length())); //$NON-NLS-1$
	                                } else if (token.startsWith("WARNING:")) { //$NON-NLS-1$
	                                    parentOrChild.setLevel(Level.WARNING);
	                                    msgRecord.setMessage(token.substring("WARNING:".length())); //$NON-NLS-1$
	                                } else if (token.startsWith("INFO:")) { //$NON-NLS-1$
                                        parentOrChild.setLevel(Level.INFO);
                                        msgRecord.setMessage(token.substring("INFO:".length())); //$NON-NLS-1$
	                                } else
	                                    msgRecord.setMessage(token); 
	                                if (firstToken)
	                                    firstToken = false;
	                                else 
	                                    entryRecord.addChild(parentOrChild);
	                            }
	                        }
	                    } else {
	                        // A single-line message is stored untrimmed and without prefix
	                        // parsing.
	                        MessageRecord msgRecord = entryRecord.getMessageRecord();
	                        msgRecord.setMessage(message);
	                    }
	                    // Arguments, and any exception with its stack frames, are attached to the
	                    // parent record only, each escaped through formatObject.
	                    for (int i = 0; i < entry.getArgCount(); ++i) {
	                        entryRecord.getMessageRecord().addArg(formatObject(entry.getArg(i)));
	                    }
	                    if (entry.getException() != null) {
	                        entryRecord.getThrownRecord().setThrown(entry.getException().toString());
	                        for (StackTraceElement element : entry.getException().getStackTrace()) {
	                            StackRecord stackRecord = new StackRecord(formatObject(element));
	                            entryRecord.getThrownRecord().addStack(stackRecord);
	                        }
	                    }
	    	            // The model is updated on the calling thread, while the viewer change is
	    	            // posted with asyncExec, because SWT widgets may only be touched on the
	    	            // display thread, and only while the control is not disposed.
	    	            logInput.addRecord(entryRecord);
			            final EntryRecord finalEntry = entryRecord;
			            Control ctrl = viewer.getControl();
			            if (ctrl != null && !ctrl.isDisposed()){
			                DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
		                        public void run() {
		                            // Adds the entry as a root under the section's current input
		                            // field.
		                            if (viewer != null)
		                                viewer.add(input, finalEntry);
		                        }
			                });
			            }
	            
	            }
	        }
	        /**
	         * Converts any object with LogUtil.toString and escapes the result with
	         * LogUtil.escape; messages, arguments and stack frames all go through this.
	         */
	        private String formatObject(Object obj) {
	            return LogUtil.escape(LogUtil.toString(obj));
	        }
	        public void close() { }
	    }
	    /**
	     * Renders the severity icon in column 0 and text in columns 1 to 4; it holds a connection
	     * to the shared AgentUILabelProvider, which its dispose releases.
	     */
	    private class LogLabelProvider implements ITableLabelProvider {
	    	AgentUILabelProvider agentUILabelProvider = AgentUI.getDefault().getLabelProvider();
	    	LogLabelProvider() {
	    		agentUILabelProvider.connect(this);	   	        	
	    	}
	        public Image getColumnImage(Object element, int columnIndex) {
	            if (element instanceof EntryRecord) {
	                Image img = null;
	                EntryRecord entry = (EntryRecord)element;
	                // Only column 0 gets an image, and a level without a matching icon gives null.
	                if (columnIndex == 0) {
	                    int levelNum = entry.getLevel();
	                    if (levelNum == Level.ERROR) 
	                        img = agentUILabelProvider.get(CommonImages.LOG_ERROR);
	                    else if (levelNum == Level.WARNING)
	                        img = agentUILabelProvider.get(CommonImages.LOG_WARNING);
                        else if (levelNum == Level.DEBUG)
                            img = agentUILabelProvider.get(CommonImages.LOG_DEBUG);
                        else if (levelNum == Level.INFO)
                            img = agentUILabelProvider.get(CommonImages.LOG_INFO);
                        else if (levelNum == Level.NOTE)
                            img = agentUILabelProvider.get(CommonImages.LOG_NOTE);
	                    return img;
	                	}	                 
	                }
	            return null;
	        }
	        /**
	         * Column 0 has no text because it shows only the icon. The description has its anchors
	         * stripped by StatusUtil, and the date is the entry time formatted as ISO 8601.
	         */
	        public String getColumnText(Object element, int columnIndex) {
	            if (element instanceof EntryRecord) {
	                EntryRecord entry = (EntryRecord)element;
	                if (columnIndex == 0)
	                    return null;
			        if (columnIndex == 1) {
			        	String message = SharedUIUtils.constructLogDescription(entry);
			            message = StatusUtil.stripAnchors(message);
			        	return message;
			        } 			        
			        if (columnIndex == 2) {
			            return constructMessageId(entry);
			            } 	
			        if (columnIndex == 3) {
			            return LogUtil.toISO8601(entry.getTime());
			        }	        
			    	if (columnIndex == 4) {
			    		return SharedUIUtils.getLogSeverity(entry.getLevel());
			    	}
	                	                    	                
	            }
	            return null;
	        }

	        public void addListener(ILabelProviderListener listener) { }

	        public void dispose() { 
	        	agentUILabelProvider.disconnect(this);
	        }

	        /**
	         * Returning false means that property changes never force a relabel.
	         */
	        public boolean isLabelProperty(Object element, String property) {
	            return false;
	        }

	        public void removeListener(ILabelProviderListener listener) { }
	    }
	    /**
	     * Maps a missing UID to "" so that the label and the sorter never see null.
	     */
	    private String constructMessageId(EntryRecord entryRecord) {
	    	String messageId = entryRecord.getUid();
	    	if (messageId == null)
	    		return "";
	    	else
	    		return messageId;
	    }
	    
		/**
		 * Restores sort directions: the saved column gets its saved direction and the other three
		 * are reset to DESCENDING, which overrides the field initializers. Example: type
		 * SORT_DESCRIPTION with value 1 leaves DESCRIPTION_ORDER at 1 and the rest at -1.
		 * readSettings runs first so that both keys hold numbers.
		 */
		void initLogSection() {
			readSettings();
			int type = logDialogSettings.getInt(P_ORDER_TYPE);
			switch (type) {
			case SORT_SEVERITY:
				SEVERITY_ORDER = logDialogSettings.getInt(P_ORDER_VALUE);
				DATE_ORDER = DESCENDING;
				DESCRIPTION_ORDER = DESCENDING;
				MESSAGE_ID_ORDER = DESCENDING;
				break;
			case SORT_DESCRIPTION:
				DESCRIPTION_ORDER = logDialogSettings.getInt(P_ORDER_VALUE);
				DATE_ORDER = DESCENDING;
				SEVERITY_ORDER = DESCENDING;
				MESSAGE_ID_ORDER = DESCENDING;
				break;
			case SORT_MESSAGE_ID:
				MESSAGE_ID_ORDER = logDialogSettings.getInt(P_ORDER_VALUE);
				DATE_ORDER = DESCENDING;
				DESCRIPTION_ORDER = DESCENDING;
				SEVERITY_ORDER = DESCENDING;
				break;
			case SORT_DATE:
				DATE_ORDER = logDialogSettings.getInt(P_ORDER_VALUE);
				SEVERITY_ORDER = DESCENDING;
				DESCRIPTION_ORDER = DESCENDING;
				MESSAGE_ID_ORDER = DESCENDING;

				break;		
			default:
				SEVERITY_ORDER = DESCENDING;
				DATE_ORDER = DESCENDING;
				DESCRIPTION_ORDER = DESCENDING;
				MESSAGE_ID_ORDER = DESCENDING;
			}

		}
		
		/**
		 * Returns this class's section of the plugin dialog settings, or null if it does not exist
		 * yet.
		 */
		private IDialogSettings getFilterSettings() {
			IDialogSettings settings =AgentUI.getDefault().getDialogSettings();
			return settings.getSection(getClass().getName());
		}
	    /**
	     * Copies the saved severity flags and source string from the plugin section into
	     * logDialogSettings, or fills in defaults when that section is absent; it then makes sure
	     * all width and sort keys are numeric.
	     */
	    private void readSettings() {
	        // init filter settings
	        IDialogSettings s = getFilterSettings();
	        if (s == null)
	            initializeLogDialogSettings();
	        else {
	        	// When logDialogSettings is itself this class's plugin section, s is that same
	        	// section and these puts rewrite its own values.
	        	logDialogSettings.put(P_LOG_INFO,s.getBoolean(P_LOG_INFO) ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
	            logDialogSettings.put(P_LOG_WARNING, s.getBoolean(P_LOG_WARNING) ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
	            logDialogSettings.put(P_LOG_ERROR,s.getBoolean(P_LOG_ERROR) ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
	            logDialogSettings.put(P_LOG_DEBUG,s.getBoolean(P_LOG_DEBUG) ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
	            logDialogSettings.put(P_LOG_NOTE,s.getBoolean(P_LOG_NOTE) ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
	            logDialogSettings.put(P_LOG_MESSAGE_ID, s.get(P_LOG_MESSAGE_ID));
            }
	        //Initialize column width and order settings if needed. 
	        try {
            	// getInt throws NumberFormatException when a key is missing or not a number; these
            	// calls only probe for that case.
            	logDialogSettings.getInt(P_SEVERITY_COL);
            	logDialogSettings.getInt(P_DESCRIPTION_COL);
            	logDialogSettings.getInt(P_MESSAGE_ID_COL);
            	logDialogSettings.getInt(P_DATE_COL);
            	logDialogSettings.getInt(P_ORDER_VALUE);
            	logDialogSettings.getInt(P_ORDER_TYPE);

	        } catch(NumberFormatException e) { //catch if no such key, reset widths and order to initial values 
	        	// One bad key resets all six values, so the sort type and direction also return to
	        	// date, descending.
	        	logDialogSettings.put(P_SEVERITY_COL, severityColInitWidth);
	        	logDialogSettings.put(P_DESCRIPTION_COL, descriptionColInitWidth);
	        	logDialogSettings.put(P_MESSAGE_ID_COL, messageIdColInitWidth);
	        	logDialogSettings.put(P_DATE_COL, dateColInitWidth);
	        	logDialogSettings.put(P_ORDER_TYPE, SORT_DATE);
	        	logDialogSettings.put(P_ORDER_VALUE, DESCENDING);

	        }
        }
	    /**
	     * Fills in defaults only for keys that have no value yet: info and debug off; warning,
	     * error and note on; empty source string.
	     */
	    private void initializeLogDialogSettings() {
	    	if(logDialogSettings.get(P_LOG_INFO) == null)
	    		logDialogSettings.put(P_LOG_INFO, "false"); //$NON-NLS-1$
	        if(logDialogSettings.get(P_LOG_WARNING) == null)
	            logDialogSettings.put(P_LOG_WARNING, "true"); //$NON-NLS-1$
	        if(logDialogSettings.get(P_LOG_ERROR) == null)
	            logDialogSettings.put(P_LOG_ERROR, "true"); //$NON-NLS-1$
	        if(logDialogSettings.get(P_LOG_DEBUG) == null)
	            logDialogSettings.put(P_LOG_DEBUG, "false"); //$NON-NLS-1$
	        if(logDialogSettings.get(P_LOG_NOTE) == null)
	            logDialogSettings.put(P_LOG_NOTE, "true"); //$NON-NLS-1$
	        if(logDialogSettings.get(P_LOG_MESSAGE_ID) == null)
	            logDialogSettings.put(P_LOG_MESSAGE_ID, "");	
	    }
	    /**
	     * Called from dispose; writes the severity flags and source string back to the plugin
	     * section, creating it if needed. Column widths and sort state go into logDialogSettings
	     * directly instead.
	     */
	    public void saveState() {
	        writeSettings();	
	    }
	    private void writeSettings() {
	        writeFilterSettings();
	    }
	    private void writeFilterSettings() {
	        IDialogSettings settings =getFilterSettings();
	        if (settings == null)
	            settings = AgentUI.getDefault().getDialogSettings().addNewSection(getClass().getName());
	        // Each flag is stored as a boolean derived from its "true" or "false" string.
	        settings.put(P_LOG_INFO, logDialogSettings.get(P_LOG_INFO).equals("true")); //$NON-NLS-1$
	        settings.put(P_LOG_WARNING, logDialogSettings.get(P_LOG_WARNING).equals("true")); //$NON-NLS-1$
	        settings.put(P_LOG_ERROR, logDialogSettings.get(P_LOG_ERROR).equals("true")); //$NON-NLS-1$
	        settings.put(P_LOG_DEBUG,logDialogSettings.get(P_LOG_DEBUG).equals("true")); //$NON-NLS-1$
	        settings.put(P_LOG_NOTE, logDialogSettings.get(P_LOG_NOTE).equals("true")); //$NON-NLS-1$
	        settings.put(P_LOG_MESSAGE_ID, logDialogSettings.get(P_LOG_MESSAGE_ID));	
	    }

	    
		/**
		 * Returns whatever label provider the viewer holds, which configureViewer sets to a
		 * LogLabelProvider.
		 */
		public IBaseLabelProvider getLabelProvider() {
			return getTreePart().getTreeViewer().getLabelProvider();
		}

	    
		/**
		 * Delegates to AgentUI.
		 */
		public void showURL(String url) {
			AgentUI.getDefault().showURL(url);
		}	    
}
