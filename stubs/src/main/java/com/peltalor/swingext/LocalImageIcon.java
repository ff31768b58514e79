// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/** An ImageIcon loaded from the class path (or made as a placeholder by ImageManager). */
public class LocalImageIcon extends ImageIcon {

    public LocalImageIcon() {
        super();
    }

    public LocalImageIcon(URL url) {
        super(url != null ? url : ImageManager.getPlaceholderURL());
    }

    public LocalImageIcon(Image image) {
        super(image);
    }

    public LocalImageIcon(Image image, String description) {
        super(image, description);
    }

    public LocalImageIcon(String resourcePath) {
        this(GuiUtils.loadURL(resourcePath));
    }
}
