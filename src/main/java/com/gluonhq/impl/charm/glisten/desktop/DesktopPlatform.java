/*
 * Desktop subclass of Glisten that declares no members of its own.
 */
package com.gluonhq.impl.charm.glisten.desktop;

import com.gluonhq.charm.glisten.Glisten;

public class DesktopPlatform extends Glisten {
}
