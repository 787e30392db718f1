/*
 * Lists three build modes, DEBUG, RELEASE and STAGING, with no other data.
 */
package jp.bralerex.card;

public enum BuildMode {
    DEBUG, RELEASE, STAGING
}
