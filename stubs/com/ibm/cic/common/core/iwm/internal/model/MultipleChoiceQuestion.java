/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.iwm.internal.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ibm.cic.common.core.model.IOffering;

/**
 * A question asked before an offering is installed, with its answers and the user's choice. The
 * type is {@link #SINGLE_CHOICE}, {@link #MULTIPLE_CHOICE} or {@link #FREE_TEXT}; an answer may
 * carry a free-text question of its own (an "other:" field).
 */
public class MultipleChoiceQuestion {

	public static final int SINGLE_CHOICE = 0;

	public static final int MULTIPLE_CHOICE = 1;

	public static final int FREE_TEXT = 2;

	/** A text with a value to send and a text to show in the user's language. */
	public static class LocaleSupport {

		private final String value;
		private final String displayText;
		private final MultipleChoiceQuestion mcq;

		public LocaleSupport(String value, String displayText) {
			this(value, displayText, null);
		}

		/** @param mcq the free-text question of an "other:" answer, or null */
		public LocaleSupport(String value, String displayText, MultipleChoiceQuestion mcq) {
			this.value = value;
			this.displayText = displayText;
			this.mcq = mcq;
		}

		public String getValue() {
			return value;
		}

		public String getDisplayText() {
			return displayText;
		}

		/** The free-text question of the answer, or null. */
		public MultipleChoiceQuestion getMcq() {
			return mcq;
		}
	}

	private final String questionName;
	private final int type;
	private final LocaleSupport question;
	private final List answers;
	private final List selection = new ArrayList();
	private IOffering offering;
	private String text;

	/**
	 * @param answers the {@link LocaleSupport} answers, in order
	 */
	public MultipleChoiceQuestion(String questionName, int type, LocaleSupport question, List answers) {
		this.questionName = questionName;
		this.type = type;
		this.question = question;
		this.answers = answers == null ? new ArrayList() : new ArrayList(answers);
	}

	public String getQuestionName() {
		return questionName;
	}

	public int getType() {
		return type;
	}

	public LocaleSupport getQuestion() {
		return question;
	}

	/** The {@link LocaleSupport} answers; cannot be modified. */
	public List getAnswers() {
		return Collections.unmodifiableList(answers);
	}

	/** The indexes (Integer) of the chosen answers, in the order chosen; cannot be modified. */
	public List getSelection() {
		return Collections.unmodifiableList(selection);
	}

	/** Chooses the answer at the index, once. */
	public void addAnswer(int index) {
		if (index < 0 || index >= answers.size())
			throw new IndexOutOfBoundsException(String.valueOf(index));
		Integer value = Integer.valueOf(index);
		if (!selection.contains(value))
			selection.add(value);
	}

	/** Clears the choice. */
	public void resetSelection() {
		selection.clear();
	}

	/** Unchooses the answer at the index. */
	public void resetSelection(int index) {
		selection.remove(Integer.valueOf(index));
	}

	/**
	 * A free-text question is answered when its text is not empty; another one when an answer is
	 * chosen and every chosen "other:" answer has its text.
	 */
	public boolean isAnswered() {
		if (type == FREE_TEXT)
			return text != null && text.length() > 0;
		if (selection.isEmpty())
			return false;
		for (int i = 0; i < selection.size(); i++) {
			LocaleSupport answer = (LocaleSupport) answers.get(((Integer) selection.get(i)).intValue());
			if (answer.getMcq() != null && !answer.getMcq().isAnswered())
				return false;
		}
		return true;
	}

	/** The text typed for a free-text question, or null. */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** The offering the question is asked for, or null. */
	public IOffering getOffering() {
		return offering;
	}

	public void setOffering(IOffering offering) {
		this.offering = offering;
	}
}
