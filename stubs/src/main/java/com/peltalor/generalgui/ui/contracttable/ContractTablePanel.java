// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.contracttable;

public class ContractTablePanel {
}
