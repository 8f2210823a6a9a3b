/*
 * An optional host hook, looked up through ServiceManager.
 */
package com.obrabex.libs.carins.service.delegate.api;

/**
 * A host's own tips for the quote list when no insurer priced, registered with ServiceManager;
 * without one (or with no tips) the list shows its string-array.
 */
public interface QuoteErrorTipsDelegate {
    String[] getTips();
}
