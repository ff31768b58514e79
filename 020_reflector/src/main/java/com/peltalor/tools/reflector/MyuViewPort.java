/*
 * Declares a JViewport subclass that adds no behaviour of its own.
 */
package com.peltalor.tools.reflector;

import javax.swing.JViewport;

class MyuViewPort extends JViewport {

}
