/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Nurture questions are read from, and answers written to, file: URLs; no network host is contacted.
 */
package com.ibm.cic.common.core.iwm.internal.util;

import com.ibm.cic.common.core.iwm.internal.model.IwmRepository;
import com.ibm.cic.common.core.iwm.internal.model.MultipleChoiceQuestion;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Nurture questions: finding the repository that asks them, fetching them and sending the answers.
 * The questions file (see README.md, "Nurture questions"):
 *
 * <pre>
 * &lt;questions&gt;
 *   &lt;source id="offering source id"&gt;
 *     &lt;question name="id" type="single|multiple"&gt;
 *       &lt;text&gt;The question&lt;/text&gt;
 *       &lt;answer value="sent value"&gt;Shown text&lt;/answer&gt;
 *       &lt;answer value="other" other="true"&gt;Other:&lt;/answer&gt;   (with a text field the user fills)
 *     &lt;/question&gt;
 *   &lt;/source&gt;
 * &lt;/questions&gt;
 * </pre>
 */
public class IwmUtils {

	private static final Logger log = Logger.getLogger();

	private IwmUtils() {
	}

	/** The offering's repository if it is in the group and asks questions, otherwise null. */
	public static IwmRepository getIwmRepository(IRepositoryGroup group, IOffering offering) {
		if (group == null || offering == null)
			return null;
		IRepository repository = offering.getRepository();
		if (repository instanceof IwmRepository && ((IwmRepository) repository).getNurturingQuestionsUrl() != null
				&& group.getRepositories().contains(repository))
			return (IwmRepository) repository;
		return null;
	}

	/**
	 * Fetches the questions for the offering sources from the URL: source id to the list of its
	 * {@link MultipleChoiceQuestion}s. Sources the file does not name are left out; a URL that is
	 * not a file: URL or a file that cannot be read gives none (and a log entry).
	 */
	public static Map fetchNurtureQuestions(String url, List sources) {
		Map<String, List<MultipleChoiceQuestion>> result = new HashMap<String, List<MultipleChoiceQuestion>>();
		File file = file(url);
		if (file == null) {
			log.warning(com.ibm.cic.common.core.repository.AccessMessages.Nurture_notLocal, url);
			return result;
		}
		try (InputStream in = Files.newInputStream(file.toPath())) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
			for (Element source : children(root, "source")) { //$NON-NLS-1$
				String id = source.getAttribute("id").trim(); //$NON-NLS-1$
				if (sources != null && sources.contains(id)) {
					List<MultipleChoiceQuestion> questions = new ArrayList<MultipleChoiceQuestion>();
					for (Element question : children(source, "question")) { //$NON-NLS-1$
						questions.add(question(question));
					}
					result.put(id, questions);
				}
			}
		} catch (Exception e) {
			log.warning(com.ibm.cic.common.core.repository.AccessMessages.Nurture_unreadable, url, e.getMessage());
			result.clear();
		}
		return result;
	}

	private static MultipleChoiceQuestion question(Element element) {
		String name = element.getAttribute("name"); //$NON-NLS-1$
		if (name.length() == 0) {
			throw new IllegalArgumentException("a <question> needs a name"); //$NON-NLS-1$
		}
		int type = "multiple".equals(element.getAttribute("type")) ? MultipleChoiceQuestion.MULTIPLE_CHOICE //$NON-NLS-1$ //$NON-NLS-2$
				: MultipleChoiceQuestion.SINGLE_CHOICE;
		List<Element> texts = children(element, "text"); //$NON-NLS-1$
		String text = texts.isEmpty() ? name : texts.get(0).getTextContent().trim();
		List<MultipleChoiceQuestion.LocaleSupport> answers = new ArrayList<MultipleChoiceQuestion.LocaleSupport>();
		for (Element answer : children(element, "answer")) { //$NON-NLS-1$
			String shown = answer.getTextContent().trim();
			String value = answer.hasAttribute("value") ? answer.getAttribute("value") : shown; //$NON-NLS-1$ //$NON-NLS-2$
			MultipleChoiceQuestion other = null;
			if ("true".equals(answer.getAttribute("other"))) { //$NON-NLS-1$ //$NON-NLS-2$
				List<MultipleChoiceQuestion.LocaleSupport> field = new ArrayList<MultipleChoiceQuestion.LocaleSupport>();
				field.add(new MultipleChoiceQuestion.LocaleSupport("", "")); //$NON-NLS-1$ //$NON-NLS-2$
				other = new MultipleChoiceQuestion(name + '.' + value, MultipleChoiceQuestion.FREE_TEXT,
						new MultipleChoiceQuestion.LocaleSupport(value, shown), field);
			}
			answers.add(new MultipleChoiceQuestion.LocaleSupport(value, shown, other));
		}
		if (answers.isEmpty()) {
			throw new IllegalArgumentException("the question " + name + " has no answer"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new MultipleChoiceQuestion(name, type, new MultipleChoiceQuestion.LocaleSupport(text, text), answers);
	}

	/**
	 * Sends the message to the URL: for a file: URL it is added to the end of the file. There is
	 * no reply to keep, so the result (the file the reply was saved in, which the caller deletes)
	 * is null. Other URLs are not contacted.
	 */
	public static File sendMessage(String url, String message) {
		File file = file(url);
		if (file == null) {
			log.warning(com.ibm.cic.common.core.repository.AccessMessages.Nurture_notLocal, url);
			return null;
		}
		try {
			File parent = file.getParentFile();
			if (parent != null) {
				Files.createDirectories(parent.toPath());
			}
			try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8, StandardOpenOption.CREATE,
					StandardOpenOption.APPEND)) {
				out.write(message);
				out.write(System.lineSeparator());
			}
		} catch (IOException e) {
			log.warning(com.ibm.cic.common.core.repository.AccessMessages.Nurture_notWritten, url, e.getMessage());
		}
		return null;
	}

	/** The file of a file: URL; null for other URLs. */
	private static File file(String url) {
		if (url == null || !url.regionMatches(true, 0, "file:", 0, 5)) { //$NON-NLS-1$
			return null;
		}
		try {
			return new File(new URI(url));
		} catch (Exception e) {
			return new File(url.substring(5));
		}
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && tag.equals(((Element) node).getTagName())) {
				result.add((Element) node);
			}
		}
		return result;
	}
}
