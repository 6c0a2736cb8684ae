package com.jalnorio.splitpic.newproject.ui.components;

import com.melrerel.Melrerel;

/**
 * The app's configuration handed to Melrerel.Setup.
 */
public class MelrerelConfiguration implements Melrerel.Configuration {
}
