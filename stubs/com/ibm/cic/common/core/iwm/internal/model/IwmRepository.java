/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The repositories of the stand-in extend it; one whose descriptor has a <nurture> element asks nurture questions.
 */
package com.ibm.cic.common.core.iwm.internal.model;

import com.ibm.cic.common.core.repository.IRepository;

import org.eclipse.core.runtime.PlatformObject;

/**
 * A repository whose offerings come with questions for the user (nurture questions): it names
 * the source id of its offerings, where the questions are fetched and where the answers are sent.
 * A repository that names no questions URL asks none.
 */
public abstract class IwmRepository extends PlatformObject implements IRepository {

	private String offeringSourceId;
	private String nurturingQuestionsUrl;
	private String notifyNurtureAnswersUrl;

	/**
	 * @param notifyNurtureAnswersUrl where the answers are sent, or null if they are not
	 */
	protected IwmRepository(String offeringSourceId, String nurturingQuestionsUrl, String notifyNurtureAnswersUrl) {
		setNurture(offeringSourceId, nurturingQuestionsUrl, notifyNurtureAnswersUrl);
	}

	/** A repository that asks no questions until {@link #setNurture} names them. */
	protected IwmRepository() {
	}

	/** Sets what the repository's descriptor says about its questions (any may be null). */
	protected void setNurture(String offeringSourceId, String nurturingQuestionsUrl, String notifyNurtureAnswersUrl) {
		this.offeringSourceId = offeringSourceId;
		this.nurturingQuestionsUrl = nurturingQuestionsUrl;
		this.notifyNurtureAnswersUrl = notifyNurtureAnswersUrl;
	}

	public String getOfferingSourceId() {
		return offeringSourceId;
	}

	/** The URL of the questions, or null when the repository asks none. */
	public String getNurturingQuestionsUrl() {
		return nurturingQuestionsUrl;
	}

	public String getNotifyNurtureAnswersUrl() {
		return notifyNurtureAnswersUrl;
	}
}
