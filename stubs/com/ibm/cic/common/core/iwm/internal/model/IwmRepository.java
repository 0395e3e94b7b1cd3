/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.iwm.internal.model;

import com.ibm.cic.common.core.repository.IRepository;

/**
 * A repository whose offerings come with questions for the user (nurture questions): it names
 * the source id of its offerings, where the questions are fetched and where the answers are sent.
 */
public abstract class IwmRepository implements IRepository {

	private final String offeringSourceId;
	private final String nurturingQuestionsUrl;
	private final String notifyNurtureAnswersUrl;

	/**
	 * @param notifyNurtureAnswersUrl where the answers are sent, or null if they are not
	 */
	protected IwmRepository(String offeringSourceId, String nurturingQuestionsUrl, String notifyNurtureAnswersUrl) {
		this.offeringSourceId = offeringSourceId;
		this.nurturingQuestionsUrl = nurturingQuestionsUrl;
		this.notifyNurtureAnswersUrl = notifyNurtureAnswersUrl;
	}

	public String getOfferingSourceId() {
		return offeringSourceId;
	}

	public String getNurturingQuestionsUrl() {
		return nurturingQuestionsUrl;
	}

	public String getNotifyNurtureAnswersUrl() {
		return notifyNurtureAnswersUrl;
	}
}
