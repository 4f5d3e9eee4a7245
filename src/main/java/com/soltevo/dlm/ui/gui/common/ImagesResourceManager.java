package com.soltevo.dlm.ui.gui.common;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The GUI's icons by name. The product's art is missing: each icon is a blank placeholder.
 */
public final class ImagesResourceManager {

    private static final ImagesResourceManager INSTANCE = new ImagesResourceManager();
    private static final Icon BLANK = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

    private ImagesResourceManager() {}

    public static ImagesResourceManager getInstance() {
        return INSTANCE;
    }

    public Icon getIcon(String name) {
        return BLANK;
    }
}
