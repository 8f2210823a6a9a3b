/*
 * An optional host hook, looked up through ServiceManager.
 */
package com.obrabex.libs.carins.service.delegate.api;

import java.util.List;

/**
 * A host's red-packet rules, registered with ServiceManager: the quote list then shows a link
 * to them, opened as a dialog of these lines under this title.
 */
public interface RedPacketTipsDelegate {
    String getTitle();

    List<String> getContentLines();
}
