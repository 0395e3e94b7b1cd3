/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Enumerations shared by the template widget definitions.
 */
package com.ibm.cic.agent.core.custompanel.api;

/**
 * Style and layout values of template widgets.
 */
public class TemplateConstants {

	private TemplateConstants() {
	}

	/** Border of an unlabelled container. */
	public enum ContainerStyle {
		NONE, BORDER
	}

	/** Rendering of a label. */
	public enum LabelStyle {
		NONE, BOLD, LINK
	}

	/** Direction in which a container places its children. */
	public enum LayoutType {
		VERTICAL, HORIZONTAL
	}

	/** Kind of input a text or property field takes. */
	public enum TextStyle {
		NONE, PASSWORD, MULTI_LINE, FILE, DIRECTORY
	}

	/** Alignment of a widget inside its cell. */
	public enum Alignment {
		BEGINNING, CENTER, END, FILL
	}
}
