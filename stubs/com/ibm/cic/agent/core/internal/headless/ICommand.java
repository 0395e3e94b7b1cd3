/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * One command of an old-format input file.
 */
package com.ibm.cic.agent.core.internal.headless;

public interface ICommand {
}
