/*
 * A wizard page that asks users the multiple-choice questions attached to offerings being
 * installed from IWM repositories, and reports their answers before each install. init supplies
 * the jobs and the observer registrar. canAddPageToWizard groups offerings by repository, fetches
 * the questions once per questions URL into urlToNurtureDataMap, and registers the page for
 * install events. createControl renders one block of questions per offering source, and the button
 * and text listeners write choices into the shared MultipleChoiceQuestion objects. updateMessage
 * turns those choices into the page message that isPageComplete reads, and
 * beforeInstallOfferingOrFix serialises the same objects into a response sent to the repository's
 * notify URL.
 */
package com.ibm.cic.agent.iwm.internal.ui;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.IAgentEventManager;
import com.ibm.cic.agent.core.IAgentObserverRegistrar;
import com.ibm.cic.agent.internal.core.notify.Utils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.wizards.AbstractAgentUIWizardPage;
import com.ibm.cic.agent.internal.ui.wizards.AgentUIWizard;
import com.ibm.cic.common.core.definitions.CommonDef;
import com.ibm.cic.common.core.iwm.internal.model.IwmRepository;
import com.ibm.cic.common.core.iwm.internal.model.MultipleChoiceQuestion;
import com.ibm.cic.common.core.iwm.internal.util.IwmUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.ui.services.IStyledText;
import com.ibm.cic.common.ui.services.UiServices;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The page is also an install listener, but only after canAddPageToWizard returns true; cleanup
 * unregisters it.
 */
public class ENurturePage extends AbstractAgentUIWizardPage implements
		IAgentEventManager.AgentJobListener, CommonDef {

	/**
	 * Groups every offering source id that shares one nurturing-questions URL; mcqs is filled by
	 * compileNurturingQuestions with one fetch per URL, keyed by source id.
	 */
	private static class NurtureData {
		private final List sources = new LinkedList(); // string
		private Map mcqs; // source -> List of MCQ
	}

	private transient AgentJob[] jobs = null;
	private transient IAgentObserverRegistrar agentRegistrar = null;
	/**
	 * Keyed by nurturing-questions URL; both the UI and the response builder read the question
	 * lists stored here, so answers given on screen are the ones sent.
	 */
	private transient Map urlToNurtureDataMap = new HashMap(); // NurtureData
	private transient List nurturedOfferingsList = new LinkedList(); // string
	/**
	 * Insertion order keeps repositories in the order their jobs first appear, which
	 * getRepositoryList and compileNurturingQuestions then follow.
	 */
	private transient LinkedHashMap repositoryOfferingsMap = new LinkedHashMap(); // <IRepository,List<IOffering>>
	/**
	 * Maps an answer button to the free-text field it enables, so the selection listener can
	 * toggle that field's editability.
	 */
	private transient Map otherRadioAndTextMap = new HashMap();

	/**
	 * createResponse concatenates these pieces into one response element: offering names,
	 * versions, questions and answers go inside CDATA sections, while the source id and IWM
	 * properties become quoted attributes.
	 */
	private static final String RESPONSE_TAG_BEGIN = "<response ";
	private static final String RESPONSE_TAG_SOURCE_ATTR = "source=\"";
	private static final String RESPONSE_TAG_BEGIN_END = ">";
	private static final String RESPONSE_TAG_END = "</response>";
	private static final String MCQ_TAG_BEGIN = "<mcq name=\"";
	private static final String MCQ_TAG_BEGIN_END = "\">";
	private static final String MCQ_TAG_END = "</mcq>";
	private static final String OFFERING_NAME_TAG_BEGIN = "<offeringName><![CDATA[";
	private static final String OFFERING_NAME_TAG_END = "]]></offeringName>";
	private static final String OFFERING_VERSION_TAG_BEGIN = "<offeringVersion><![CDATA[";
	private static final String OFFERING_VERSION_TAG_END = "]]></offeringVersion>";
	private static final String QUESTION_TAG_BEGIN = "<question><![CDATA[";
	private static final String QUESTION_TAG_END = "]]></question>";
	private static final String ANSWER_TAG_BEGIN = "<answer><![CDATA[";
	private static final String ANSWER_TAG_END = "]]></answer>";

	public ENurturePage(FormToolkit toolkit, AgentUIWizard wizard) {
		super(toolkit, Messages.ENurturePage_PageTitle,
				Messages.ENurturePage_PageDescription, wizard);
		super.setHelpRef("com.ibm.cic.agent.ui.ENurturePage"); //$NON-NLS-1$
	}

	/**
	 * Finishing releases all page state and unregisters the install listener, the same as dispose.
	 */
	public IStatus performFinish(IProgressMonitor monitor) {
		cleanup();
		return Status.OK_STATUS;
	}

	public void createControl(Composite parent) {
		Group form = new Group(parent, SWT.SHADOW_IN);
		form.setLayout(new GridLayout());

		final GridData formGridData = new GridData(GridData.FILL_HORIZONTAL);
		form.setLayoutData(formGridData);

		setControl(form);

		// Ensures each offering source gets its questions only once, even when several jobs share
		// it. For example, with jobs A and B on source S and job C on source T, S's questions
		// appear once under A's title, and C's title gets a vertical indent because sources is no
		// longer empty.
		Set sources = new HashSet(); // String
		AgentJob[] jobs = this.jobs;
		for (int i = 0, length = jobs.length; i < length; i++) {
			AgentJob job = jobs[i];
			IOffering offering = job.getOffering();
			if (offering == null) {
				continue;
			}
			String source = getSource(offering);
			if (source == null || sources.contains(source)) {
				continue;
			}

			List questionsForSource = getQuestionsForSource(source);
			if (questionsForSource.isEmpty()) {
				continue;
			}

			createQuestions(offering, questionsForSource, form,
					sources.size() > 0);
			sources.add(source);
		}
		// Sets the initial message so that the page stays incomplete until every question is
		// answered.
		updateMessage();
		sources.clear();
	}

	/**
	 * Carries the nested free-text question in the Text widget's data so updateOtherText can store
	 * the typed value into it.
	 */
	private static class TextQuestion {
		MultipleChoiceQuestion mcq;

		TextQuestion(MultipleChoiceQuestion mcq) {
			this.mcq = mcq;
		}
	}

	/**
	 * Writes the offering title, then for each question a numbered line ("1. ", "2. ", ...)
	 * followed by its answer widgets.
	 */
	private void createQuestions(IOffering offering,
			List questionsForSource, Composite parent,
			boolean needVerticalIndent) {
		if (offering == null) {
			return;
		}

		createTitle(offering, parent, needVerticalIndent);

		for (int i = 0; i < questionsForSource.size(); i++) {
			final MultipleChoiceQuestion mcq = (MultipleChoiceQuestion) questionsForSource
					.get(i);
			// Records the offering so updateMessage and the response builder can name it; when a
			// source is shared, this is the first job's offering.
			mcq.setOffering(offering);
			IStyledText question = UiServices.getInstance().createStyledText(
					parent, SWT.WRAP);
			question.setText((i + 1) + ". " //$NON-NLS-1$
					+ mcq.getQuestion().getDisplayText());
			UiServices.getInstance().setStyleRange(question, 1,
					question.getText().length());

			final GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalIndent = 20;
			gd.verticalIndent = 15;
			question.setLayoutData(gd);

			createMcqUi(parent, mcq);
		}
	}

	/**
	 * Uses a two-column grid: a plain answer spans both columns, while an answer with a nested
	 * question takes the first column so its Text can sit in the second.
	 */
	private void createMcqUi(Composite parent, MultipleChoiceQuestion mcq) {
		Composite comp = new Composite(parent, SWT.SHADOW_IN);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginRight = 20;
		comp.setLayout(layout);
		GridData compGd = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(compGd);

		List answers = mcq.getAnswers(); // MultipleChoiceQuestion.LocaleSupport
		for (int j = 0; j < answers.size(); j++) {
			MultipleChoiceQuestion.LocaleSupport localeAnswer = (MultipleChoiceQuestion.LocaleSupport) answers
					.get(j);
			GridData answerGd = null;
			if (localeAnswer.getMcq() == null) {
				answerGd = new GridData(SWT.FILL);
				answerGd.horizontalIndent = 30;
				answerGd.horizontalSpan = 2;
			} else {
				answerGd = new GridData();
				answerGd.horizontalIndent = 30;
			}
			final Button answer;
			// type 0: single choice
			if (mcq.getType() == 0) {
				answer = new Button(comp, SWT.RADIO);
			} else {
				answer = new Button(comp, SWT.CHECK);
			}
			answer.setText(localeAnswer.getDisplayText());
			// The question is stored on the button so the shared listener can recover it from the
			// event.
			answer.setData(mcq);
			answer.setLayoutData(answerGd);
			// Finds the answer index by matching the answer's display text to the button label; if
			// two answers have the same text, the first one wins. A radio selection clears earlier
			// choices before recording the new one, while deselecting removes only index k. SWT
			// also sends the previously chosen radio an event with getSelection false, which makes
			// its paired text read-only again.
			answer.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button) e.getSource();

					MultipleChoiceQuestion q = (MultipleChoiceQuestion) button
							.getData();
					for (int k = 0; k < q.getAnswers().size(); k++) {
						MultipleChoiceQuestion.LocaleSupport support = (MultipleChoiceQuestion.LocaleSupport) q
								.getAnswers().get(k);
						if (support.getDisplayText().equals(button.getText())) {
							if (button.getSelection()) {
								if ((button.getStyle() & SWT.RADIO) > 0) {
									q.resetSelection(); // reset previous
														// selection
								}
								q.addAnswer(k); // add current selection

								Text text = (Text) otherRadioAndTextMap
										.get(button);
								if (text != null) {
									text.setEditable(true);
									text.setFocus();
								}
							} else {
								q.resetSelection(k);
								Text text = (Text) otherRadioAndTextMap
										.get(button);
								if (text != null) {
									text.setEditable(false);
								}
							}
							break;
						}
					}
					// isPageComplete depends on the message, so the message is recomputed before
					// the wizard buttons are refreshed.
					updateMessage();
					getContainer().updateButtons();
				}
			});

			// type 2: answer with free text
			if (localeAnswer.getMcq() != null
					&& localeAnswer.getMcq().getType() == 2) {
				// The first answer of the nested type-2 question supplies the text field's initial
				// value; the field stays read-only until its button is selected.
				final MultipleChoiceQuestion ansMcq = localeAnswer.getMcq();
				localeAnswer = (MultipleChoiceQuestion.LocaleSupport) ansMcq
						.getAnswers().get(0);
				Text text = new Text(comp, SWT.SINGLE | SWT.BORDER);
				text.setText(localeAnswer.getDisplayText());
				text.setData(new TextQuestion(ansMcq));
				text.setEditable(false);

				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				text.setLayoutData(gd);

				// Both editing and focus loss store the trimmed text, so the model also holds the
				// value when the user tabs away.
				text.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent ev) {
						updateOtherText(ev);
					}
				});

				text.addFocusListener(new FocusListener() {
					public void focusGained(FocusEvent ev) {
						Text w = (Text) ev.getSource();
						w.selectAll();
						updateMessage();
						getContainer().updateButtons();
					}

					public void focusLost(FocusEvent ev) {
						updateOtherText(ev);
					}
				});

				otherRadioAndTextMap.put(answer, text);
			}
		}
	}

	/**
	 * The trimmed text becomes the nested question's text, which createNurutreAnswersResponse
	 * sends in place of a fixed answer value.
	 */
	private void updateOtherText(TypedEvent ev) {
		Text w = (Text) ev.getSource();
		TextQuestion q = (TextQuestion) w.getData();
		q.mcq.setText(w.getText().trim());
		updateMessage();
		getContainer().updateButtons();
	}

	/**
	 * Only titles after the first get layout data, which adds a 30-pixel gap that separates one
	 * offering's block from the previous one.
	 */
	private void createTitle(IOffering offering,
			Composite parent, boolean needVerticalIndent) {
		String msg = NLS.bind(
				Messages.ENurturePage_QuestionForOfferingTitle, offering
						.getName());
		IStyledText titleForOffering = UiServices.getInstance()
				.createStyledText(parent, SWT.WRAP);
		titleForOffering.setText(msg);
		UiServices.getInstance().setStyleRange(titleForOffering, 1,
				msg.length());
		titleForOffering.setEditable(false);
		if (needVerticalIndent) {
			GridData gd = new GridData(SWT.FILL);
			gd.verticalIndent = 30;
			titleForOffering.setLayoutData(gd);
		}
	}

	/**
	 * Returns the list held by the first NurtureData whose sources contain the id, so later edits
	 * to these questions are visible to updateMessage and to the response. Returns an empty list
	 * when no group holds the source or when the fetch produced no entry for it.
	 */
	private List getQuestionsForSource(String source) {
		for (Iterator iterator = this.urlToNurtureDataMap.values()
				.iterator(); iterator.hasNext();) {
			NurtureData data = (NurtureData) iterator.next();
			if (data.sources.contains(source)) {
				List list = (List) data.mcqs.get(source);
				if (list == null) {
					return Collections.EMPTY_LIST;
				}
				return list;
			}
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * Returns null for offerings without an IWM repository or served from the entitled site URL;
	 * createControl skips these, matching the filter in populateIwmRepositoryMap.
	 */
	private String getSource(IOffering offering) {
		IwmRepository repository = getIwmRepository(offering);
		if (repository == null) {
			return null;
		}

		if (isServedFromSiteRepository(offering)) {
			return null;
		}
		return repository.getOfferingSourceId();
	}

	/**
	 * The first unanswered question sets an error naming its 1-based position within its source's
	 * list and its offering; if there are three questions and the second is unanswered, the
	 * message uses 2. If no questions were fetched at all, that is also an error. Otherwise the
	 * message is cleared, which isPageComplete treats as done.
	 */
	void updateMessage() {
		boolean foundQuestion = false;
		for (Iterator iterator = this.urlToNurtureDataMap.keySet()
				.iterator(); iterator.hasNext();) {
			String url = (String) iterator.next();
			NurtureData data = (NurtureData) this.urlToNurtureDataMap
					.get(url);
			for (Iterator itor = data.mcqs.keySet().iterator(); itor
					.hasNext();) {
				List list = (List) data.mcqs.get(itor.next());
				for (int i = 0; i < list.size(); i++) {
					foundQuestion = true;
					MultipleChoiceQuestion mcq = (MultipleChoiceQuestion) list
							.get(i);
					if (!mcq.isAnswered()) {
						String msg = NLS
								.bind(
										Messages.ENurturePage_QuestionNotAnsweredError,
										Integer.valueOf(i + 1), mcq.getOffering()
												.getName());
						setMessage(msg, IMessageProvider.ERROR);
						return;
					}
				}
			}
		}
		if (!foundQuestion) {
			setMessage(Messages.ENurturePage_QuestionsNotAvailable,
					IMessageProvider.ERROR);
			return;
		}
		setMessage(""); //$NON-NLS-1$
	}

	/**
	 * Adapters that are missing leave the earlier values in place; jobs must be set before
	 * canAddPageToWizard or createControl, since both read jobs.length.
	 */
	public void init(IAdaptable adaptable) {
		Object obj;
		obj = adaptable.getAdapter(AgentJob[].class);
		if (obj != null) {
			jobs = (AgentJob[]) obj;
		}

		obj = adaptable.getAdapter(IAgentObserverRegistrar.class);
		if (obj != null) {
			agentRegistrar = (IAgentObserverRegistrar) obj;
		}
	}

	public void dispose() {
		super.dispose();
		cleanup();
	}

	/**
	 * Empties every map and list and removes the install listener; agentRegistrar itself is kept.
	 */
	private void cleanup() {
		jobs = null;
		otherRadioAndTextMap.clear();
		nurturedOfferingsList.clear();
		repositoryOfferingsMap.clear();
		urlToNurtureDataMap.clear();
		if (agentRegistrar != null) {
			agentRegistrar.removeInstallOfferingOrFixListener(this);
		}
	}

	/**
	 * When questions are needed, this fetches them and subscribes to install events, so init must
	 * already have supplied agentRegistrar.
	 */
	public boolean canAddPageToWizard() {
		boolean nurturingRequired = isNurturingRequired();
		if (nurturingRequired) {
			compileNurturingQuestions();
			agentRegistrar.addInstallOfferingOrFixListener(this);
		}
		return nurturingRequired;
	}

	/**
	 * Runs in two passes: first it groups trimmed, non-blank source ids by questions URL, then it
	 * fetches once per URL with all of that URL's sources. For example, R1(source a, URL U), R2(b,
	 * U) and R3(c, V) give U:{a,b} and V:{c}, so two fetches.
	 */
	private void compileNurturingQuestions() {
		List repositories = getRepositoryList();
		for (int i = 0; i < repositories.size(); i++) {
			// The keys come from getIwmRepository via populateIwmRepositoryMap, so the cast
			// matches what was stored.
			IwmRepository repo = (IwmRepository) repositories.get(i);
			String source = repo.getOfferingSourceId();
			if (source == null || (source = source.trim()).length() <= 0) {
				continue;
			}
			String nurturingQuestionsUrl = repo.getNurturingQuestionsUrl();
			NurtureData nurtureData = (NurtureData) this.urlToNurtureDataMap
					.get(nurturingQuestionsUrl);
			if (nurtureData == null) {
				nurtureData = new NurtureData();
				urlToNurtureDataMap.put(nurturingQuestionsUrl, nurtureData);
			}
			nurtureData.sources.add(source);
		}

		for (Iterator iterator = urlToNurtureDataMap.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String url = (String) entry.getKey();
			NurtureData nurtureData = (NurtureData) entry.getValue();
			nurtureData.mcqs = IwmUtils.fetchNurtureQuestions(url,
					nurtureData.sources);
		}

	}

	private List getRepositoryList() {
		List list = new LinkedList();
		Iterator itor = this.repositoryOfferingsMap.keySet().iterator();
		while (itor.hasNext()) {
			list.add(itor.next());
		}
		return list;
	}

	/**
	 * Returns true as soon as any mapped offering's name is missing from nurturedOfferingsList;
	 * returns false when no job maps to an IWM repository.
	 */
	private boolean isNurturingRequired() {
		populateIwmRepositoryMap();
		if (this.repositoryOfferingsMap.size() == 0) {
			return false;
		}

		for (Iterator iterator = this.repositoryOfferingsMap.values()
				.iterator(); iterator.hasNext();) {
			List list = (List) iterator.next();
			if (list.isEmpty()) {
				continue;
			}
			for (int i = 0; i < list.size(); i++) {
				IOffering offering = (IOffering) list.get(i);
				if (!this.nurturedOfferingsList.contains(offering.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Skips jobs with no offering, offerings served from the entitled site, and offerings whose
	 * repository is not an IWM repository.
	 */
	private void populateIwmRepositoryMap() {
		AgentJob[] jobs = this.jobs;
		for (int i = 0, length = jobs.length; i < length; i++) {
			AgentJob job = jobs[i];
			IOffering offering = job.getOffering();
			if (offering == null) {
				continue;
			}
			IRepository repository = getIwmRepository(offering);
			if (isServedFromSiteRepository(offering) || repository == null) {
				continue;
			}
			addToRepositoryOfferingsMap(repository, offering);
		}
	}

	/**
	 * Compares the location of the repository that actually holds the offering with the entitled
	 * repository URL.
	 */
	private boolean isServedFromSiteRepository(IOffering offering) {
		IRepository repository = getOfferingSourceRepository(offering);
		return CommonDef.Urls.EntitledRepositoryUrl.equals(repository
				.getRepositoryInfo().getLocationStr());

	}

	/**
	 * Returns the first repository in the agent's group that has the offering's identity and
	 * version, using findUpdate for update offerings and findOffering otherwise; returns null when
	 * none matches.
	 */
	private IRepository getOfferingSourceRepository(IOffering offering) {
		Iterator iterator = AgentUI.getDefault().getAgent().getRepositoryGroup()
				.getRepositories().iterator();
		NullProgressMonitor monitor = new NullProgressMonitor();

		while (iterator.hasNext()) {
			IRepository repository = (IRepository) iterator.next();

			if (UpdateOfferingUtils.isUpdate(offering)) {
				if (repository.findUpdate(offering.getIdentity(), offering
						.getVersion(), monitor) != null) {
					return repository;
				}
			} else {
				if (repository.findOffering(offering.getIdentity(), offering
						.getVersion(), monitor) != null) {
					return repository;
				}
			}
		}
		return null;
	}

	/**
	 * Each repository keeps its own list, and an offering already present is not added again.
	 */
	private void addToRepositoryOfferingsMap(IRepository repository,
			IOffering offering) {
		List list = (List) this.repositoryOfferingsMap.get(repository);
		if (list == null) {
			list = new LinkedList();
			this.repositoryOfferingsMap.put(repository, list);
		}
		if (!list.contains(offering)) {
			list.add(offering);
		}
	}

	/**
	 * JFace's single-argument setMessage sets the type to NONE, so only the cleared message from
	 * updateMessage makes the page complete.
	 */
	public boolean isPageComplete() {
		if (getMessageType() == IMessageProvider.NONE
				&& "".equals(getMessage())) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * Sends the answers for this offering's source to its repository's notify URL from every group
	 * that holds that source. The result of sendMessage goes straight to FileUtil.delete. OK is
	 * returned on every path, so the install always proceeds.
	 */
	public IStatus beforeInstallOfferingOrFix(IAgentEventManager.AgentJobEvent event) {
		IOffering offering = event.getAgentJob().getOffering();
		if (offering == null) {
			return Status.OK_STATUS;
		}

		final IwmRepository repository = getIwmRepository(offering);
		if (repository == null) {
			return Status.OK_STATUS;
		}

		String url = repository.getNotifyNurtureAnswersUrl();
		if (url == null) {
			return Status.OK_STATUS;
		}

		String source = repository.getOfferingSourceId();

		for (Iterator iterator = urlToNurtureDataMap.keySet().iterator(); iterator
				.hasNext();) {
			NurtureData data = (NurtureData) urlToNurtureDataMap.get(iterator
					.next());
			if (data.sources.contains(source) && data.mcqs.get(source) != null) {
				FileUtil.delete(IwmUtils.sendMessage(url, createResponse(source,
						(List) data.mcqs.get(source))));
			}
		}
		return Status.OK_STATUS;
	}

	private String createResponse(String source, List mcqs) {
		StringBuffer buf = new StringBuffer();
		createResponseBegin(buf, source);
		createNurutreAnswersResponse(buf, source, mcqs);
		buf.append(RESPONSE_TAG_END);
		return buf.toString();
	}

	/**
	 * The source attribute comes first, followed by each IWM message property as key="value", each
	 * with EOL; the property order follows the Properties key set.
	 */
	private void createResponseBegin(StringBuffer buf, String source) {
		Properties properties = Utils.getIwmMessageProperties();
		buf.append(RESPONSE_TAG_BEGIN).append(RESPONSE_TAG_SOURCE_ATTR)
				.append(source).append("\""); //$NON-NLS-1$
		Iterator iterator = properties.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			buf.append(" ").append(key).append("=").append("\"") //$NON-NLS-1$ //$NON-NLS-2$
					.append(properties.getProperty(key)).append("\"").append( //$NON-NLS-1$
							EOL);
		}
		buf.append(RESPONSE_TAG_BEGIN_END).append(EOL);
	}

	/**
	 * The offering name and version are written once, from the first question. Each question then
	 * gets an mcq block whose answer joins the selected choices with commas in selection order:
	 * plain answers contribute their value, not their display text, and free-text answers
	 * contribute what was typed. For example, selection [0,2] gives "v0,v2".
	 */
	private void createNurutreAnswersResponse(StringBuffer buf,
			String source, List mcqs) {
		for (int i = 0; i < mcqs.size(); i++) {
			MultipleChoiceQuestion mcq = (MultipleChoiceQuestion) mcqs.get(i);
			if (i == 0) {
				buf.append(OFFERING_NAME_TAG_BEGIN).append(
						mcq.getOffering().getName()).append(OFFERING_NAME_TAG_END).append(
						EOL).append(OFFERING_VERSION_TAG_BEGIN).append(
						mcq.getOffering().getVersion()).append(
						OFFERING_VERSION_TAG_END).append(EOL);
			}

			buf.append(MCQ_TAG_BEGIN).append(mcq.getQuestionName()).append(
					MCQ_TAG_BEGIN_END).append(EOL).append(QUESTION_TAG_BEGIN)
					.append(mcq.getQuestion().getValue()).append(
							QUESTION_TAG_END).append(EOL).append(
							ANSWER_TAG_BEGIN);

			List selection = mcq.getSelection();
			for (int j = 0; j < selection.size(); j++) {
				if (j > 0) {
					buf.append(","); //$NON-NLS-1$
				}
				Integer index = (Integer) selection.get(j);
				MultipleChoiceQuestion.LocaleSupport selectedAnswer = (MultipleChoiceQuestion.LocaleSupport) mcq
						.getAnswers().get(index.intValue());
				if (selectedAnswer.getMcq() == null) {
					buf.append(selectedAnswer.getValue());
				} else {
					buf.append(selectedAnswer.getMcq().getText());
				}
			}

			buf.append(ANSWER_TAG_END).append(EOL).append(MCQ_TAG_END).append(EOL);
		}
	}
	
	/**
	 * Only the pre-install hook does any work; the other callbacks do nothing or return OK.
	 */
	public void afterInstallOfferingOrFix(IAgentEventManager.AgentJobEvent event) {
	}

	public IStatus beforeUninstallOfferingOrFix(IAgentEventManager.AgentJobEvent event) {
		return Status.OK_STATUS;
	}

	public void afterUninstallOfferingOrFix(IAgentEventManager.AgentJobEvent event) {
	}
	
	/**
	 * Looks the offering up in the agent's repository group; callers treat a null result as "not
	 * an IWM offering".
	 */
	public static IwmRepository getIwmRepository(IOffering offering) {
		return IwmUtils.getIwmRepository(Agent.getInstance().getRepositoryGroup(), offering);
	}
}
