// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util.help;

/** A component with a help topic. */
public interface HelpProvider {
    String getHelpId();
}
