/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Fetching questions and sending answers is not there yet.
 */
package com.ibm.cic.common.core.iwm.internal.util;

import java.io.File;
import java.util.List;
import java.util.Map;

import com.ibm.cic.common.core.iwm.internal.model.IwmRepository;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;

/**
 * Nurture questions: finding the repository that asks them, fetching them and sending the answers.
 */
public class IwmUtils {

	private IwmUtils() {
	}

	/** The offering's repository if it is in the group and asks questions, otherwise null. */
	public static IwmRepository getIwmRepository(IRepositoryGroup group, IOffering offering) {
		if (group == null || offering == null)
			return null;
		IRepository repository = offering.getRepository();
		if (repository instanceof IwmRepository && group.getRepositories().contains(repository))
			return (IwmRepository) repository;
		return null;
	}

	/**
	 * Fetches the questions for the offering sources from the URL: source id to the list of its
	 * {@link com.ibm.cic.common.core.iwm.internal.model.MultipleChoiceQuestion}s.
	 */
	public static Map fetchNurtureQuestions(String url, List sources) {
		throw new UnsupportedOperationException("IwmUtils.fetchNurtureQuestions"); //$NON-NLS-1$
	}

	/** Sends the message to the URL; returns the file the reply was saved in, which the caller deletes. */
	public static File sendMessage(String url, String message) {
		throw new UnsupportedOperationException("IwmUtils.sendMessage"); //$NON-NLS-1$
	}
}
